/*
 * Holds the state of a tabbed character-info screen: a ScrollMenu tab strip across the top, and
 * one content view for whichever tab is selected, held in a ScrollList, plus a list of SaveRecord
 * entries built from the player's two name lists and an event counter. openMainMenu creates the
 * tab strip, the grid frame and the input handler, then builds tab 0. After that, rebuildView
 * picks a builder from mode2, and each builder sizes its view from GameConfig.mpBonus,
 * GameConfig.hpBonus, GameConfig.fontHeight and layout.rowEnd. paintContent reads the selected tab
 * back from layout each frame and draws the matching view from the fields the builders left
 * behind. actionCode decides whether the scroll and page-rotation methods act at all, and
 * executeAction sends a shop request and then switches to a screen whose code those methods
 * recognise.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;


/**
 * Methods pass nearly everything through fields rather than parameters, so a builder must run
 * before the paint methods read actionHandler, boxX, boxHeight or visibleRows.
 */
public class ChatManager implements Renderable {

   public boolean active = false;

   /**
    * Fixed captions kept on the instance; being final, they cannot be reassigned.
    */
   public final String chatLabel        = "Trò chuyện riêng tư";
   public final String inviteTeam       = "Đội mời";
   public final String labelBlacklist   = "Danh sách đen";
   public final String setLover         = "Đặt người yêu";

   public final String disengageLabel    = "Disengage";
   public final String leaveTeam         = "Rời khỏi đội";
   public final String appointAssistant  = "Trợ lý bổ nhiệm";
   public final String cancelAssistant   = "Hủy trợ lý";
   public final String changeLeaderLabel = "Chuyển đội trưởng";

   public final String deletePlayerLabel = "Xóa người chơi";

   public final String chat              = "Trò chuyện";
   public final String sendMessageLabel  = "Gửi tin nhắn";
   public final String deleteInfo        = "Xóa thông tin";
   public final String reply             = "Trả lời";
   public final String acceptQuest       = "Chấp nhận nhiệm vụ";
   public final String inlay             = "Khảm nạm";
   public final String buyLabel          = "Mua hàng";

   /**
    * cursorIndex and scrollOffset are handed to drawItemList for the tab 3 list; visibleRows is
    * always a whole number of fontHeight rows, computed by whichever builder ran last.
    */
   public short cursorIndex;
   public short scrollOffset;
   public byte  visibleRows;

   private boolean compact = false;

   /**
    * A nonzero value, together with a null wrappedLines, makes updateScroll and startWait return
    * without touching the scroll speed.
    */
   public byte busyState;
   /**
    * Gates behaviour: -44 enables the scroll-speed logic, and 10 or 36 to 39 enable page rotation;
    * these are the same codes executeAction passes to showScreen.
    */
   public byte actionCode;
   /**
    * startWait resets this to 0; updateScroll holds off while it is positive and the busy guard
    * applies.
    */
   private int scrollDelay;
   /**
    * updateScroll derives scrollSpeed from this value alone: below 0 gives -4, 2 or more gives 2,
    * and 0 or 1 gives 0.
    */
   private short scrollOffset2;
   public byte scrollSpeed;
   /**
    * Chooses which of the ten cursor fields below moveCursorUp and moveCursorDown change, numbered
    * 0 to 9.
    */
   private byte focusColumn;

   public int scrollbarWidth;
   public String[] currentItems;
   private String pendingText = "";
   public String[] wrappedLines;
   public short itemCount2;
   /**
    * Ten slots written by syncCursors, each one more than its cursor, so the stored values are
    * 1-based.
    */
   private byte[] colorCodes;
   /**
    * One cursor per focus column; each one indexes a UiConfig label array or, for cursorScroll,
    * the even values 2, 4 and 6.
    */
   private byte cursorItems;
   private byte cursorActions;
   private byte cursorMenus;
   private byte cursorSlots;
   private byte cursorPages;
   private byte agilityFieldIndex;
   private byte cursorFriends;
   private byte cursorGroups;
   private byte cursorScroll;
   private byte cursorIcons;
   public byte currentTab;
   /**
    * Text given to every ScrollList that a builder creates.
    */
   private String fullText;
   public byte actionMode;
   /**
    * Tab strip; its rowEnd is the y coordinate just below the tabs, and every content view
    * measures from it.
    */
   public ScrollMenu layout = new ScrollMenu();
   /**
    * Replaced by each builder and painted by paintContent; it is never built lazily.
    */
   public ScrollList actionHandler;
   private String[] buttonLabels;
   /**
    * Selected tab, 0 to 3: rebuildView dispatches on it, and paintContent overwrites it from
    * layout.getSelected() on every paint.
    */
   public byte mode2;

   /**
    * Shared by all instances; executeAction and openAction read indices 0, 1, 3 and 4, so it needs
    * at least five entries.
    */
   public static String[] actionNames;

   public BagPanel actionButton;
   /**
    * Only matters when actionMode is 4, where it changes the panel chosen in refreshWithSelection.
    */
   private boolean confirmPending;
   /**
    * Grid whose cell (2,1) gives the left edge and width of the content column; createLayout must
    * have run before any builder reads it.
    */
   private GridTable frame;
   /**
    * Button and title positions, filled by layoutMainMenu or layoutSubMenu from the screen width
    * and fontHeight.
    */
   private short btnX;
   private short btnY;
   private short btnRightX;
   private short btnSubY;
   private short rowHeight;
   private short padding;
   private short footerY;
   private short titleX;
   private short titleY;
   private String[] captions;
   private int textWidth2;
   /**
    * Rectangle of the portrait box in tab 0, computed by buildListView and drawn by paintContent;
    * in compact mode the text list sits to its right, otherwise below it.
    */
   private short boxX;
   private short boxY;
   private short boxWidth;
   private short boxHeight;

   /**
    * Entry counts copied from the lengths of the player's two name arrays when loadSocialLists
    * fills the queue.
    */
   private byte friendCount;
   private byte blacklistCount;
   /**
    * Top of the tab 3 rows, one header row (fontHeight + 4) below the tab strip.
    */
   private int listTop;
   private short bottomX;

   private void updateScroll() {
      switch (actionCode) {
         case -44:
            if (GameState.getInstance().todoList == null)
               return;

            // Skips the update while busy with no wrapped text and a delay still pending;
            // startWait clears that delay, which lifts this guard.
            if (busyState != 0 && wrappedLines == null && scrollDelay > 0)
               return;

            if (scrollOffset2 < 0)
               scrollSpeed = -4;
            else if (scrollOffset2 >= 2)
               scrollSpeed = 2;
            else
               scrollSpeed = 0;

            break;
         default:
            break;
      }
   }

   private void startWait() {
      switch (actionCode) {
         case -44:
            if (GameState.getInstance().todoList == null)
               return;

            if (busyState != 0 && wrappedLines == null)
               return;

            scrollSpeed = 4;
            scrollDelay = 0;
            break;
      }
   }

   private void handleIdle() {
      switch (actionCode) {
         default:
            return;
      }
   }

   /**
    * When pageMode is 1, 2, 3 or 4, the new BagPanel.gridRows becomes 4, 3, 1 or 2; any other
    * pageMode leaves gridRows alone but still resets the page state. gridRows is static, so every
    * BagPanel sees the change.
    */
   public void rotateTabLeft() {
      switch (actionCode) {
         case 10:
         case 36:
         case 37:
         case 38:
         case 39:
            if (GameState.getInstance().inputHandler != null) {
               switch (GameState.getInstance().inputHandler.pageMode) {
                  case 1:
                     BagPanel.gridRows = 4;
                     break;
                  case 2:
                     BagPanel.gridRows = 3;
                     break;
                  case 3:
                     BagPanel.gridRows = 1;
                     break;
                  case 4:
                     BagPanel.gridRows = 2;
                     break;
               }

               // The handler's page state is reset to page 0 with the new row count, so this call
               // must come after gridRows is set.
               GameState.getInstance().inputHandler.setPageState((byte) 0, (byte) BagPanel.gridRows, (byte) 1);
            }
      }
   }

   /**
    * Reverse of rotateTabLeft's map (1 to 3, 2 to 4, 3 to 2, 4 to 1), so a value taken left and
    * then right comes back where it started: for example 2 goes left to 3, and 3 goes right to 2.
    */
   public void rotateTabRight() {
      switch (actionCode) {
         case 10:
         case 36:
         case 37:
         case 38:
         case 39:
            if (GameState.getInstance().inputHandler != null) {
               if (GameState.getInstance().inputHandler != null) {
                  switch (GameState.getInstance().inputHandler.pageMode) {
                     case 1:
                        BagPanel.gridRows = 3;
                        break;
                     case 2:
                        BagPanel.gridRows = 4;
                        break;
                     case 3:
                        BagPanel.gridRows = 2;
                        break;
                     case 4:
                        BagPanel.gridRows = 1;
                        break;
                  }

                  GameState.getInstance().inputHandler.setPageState((byte) 0, (byte) BagPanel.gridRows, (byte) 1);
               }
            }
      }
   }

   private void clearIdle() {
      switch (actionCode) {
         default:
            return;
      }
   }

   /**
    * Each column steps back by one and wraps from 0 to the last index of its label array. Column 0
    * uses rankLabels, column 5 uses columnHeaders, and the rest use openCloseLabels; with two
    * labels, a cursor at 0 moves to 1.
    */
   private void moveCursorUp() {
      switch (focusColumn) {
         case 0:
            if (cursorFriends > 0) {
               cursorFriends--;
            } else {
               cursorFriends = (byte) (UiConfig.rankLabels.length - 1);
            }
            break;
         case 1:
            if (cursorItems > 0) {
               cursorItems--;
            } else {
               cursorItems = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 2:
            if (cursorSlots > 0) {
               cursorSlots--;
            } else {
               cursorSlots = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 3:
            if (cursorPages > 0) {
               cursorPages--;
            } else {
               cursorPages = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 4:
            if (agilityFieldIndex > 0) {
               agilityFieldIndex--;
            } else {
               agilityFieldIndex = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 5:
            if (cursorGroups > 0) {
               cursorGroups--;
            } else {
               cursorGroups = (byte) (UiConfig.columnHeaders.length - 1);
            }
            break;
         case 6:
            if (cursorActions > 0) {
               cursorActions--;
            } else {
               cursorActions = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 7:
            if (cursorMenus > 0) {
               cursorMenus--;
            } else {
               cursorMenus = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 8:
            // Column 8 moves by two and clamps instead of wrapping, so it goes 6, 4, 2 and then
            // stays at 2.
            if (cursorScroll > 2) {
               cursorScroll -= 2;
            } else {
               cursorScroll = 2;
            }
            break;
         case 9:
            if (cursorIcons > 0) {
               cursorIcons--;
            } else {
               cursorIcons = (byte) (UiConfig.openCloseLabels.length - 1);
            }
      }

      // Done after every move so colorCodes never lags behind the cursors.
      syncCursors();
   }

   /**
    * Most columns step forward and wrap past their last index back to 0, using the same label
    * arrays as moveCursorUp.
    */
   private void moveCursorDown() {
      switch (focusColumn) {
         case 0:
            ++cursorFriends;
            if (cursorFriends > UiConfig.rankLabels.length - 1) {
               cursorFriends = 0;
            }
            break;
         case 1:
            ++cursorItems;
            if (cursorItems > UiConfig.openCloseLabels.length - 1) {
               cursorItems = 0;
            }
            break;
         case 2:
            if (cursorSlots > 0) {
               --cursorSlots;
            } else {
               cursorSlots = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 3:
            if (cursorPages > 0) {
               --cursorPages;
            } else {
               cursorPages = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 4:
            if (agilityFieldIndex > 0) {
               --agilityFieldIndex;
            } else {
               agilityFieldIndex = (byte) (UiConfig.openCloseLabels.length - 1);
            }
            break;
         case 5:
            ++cursorGroups;
            if (cursorGroups > UiConfig.columnHeaders.length - 1) {
               cursorGroups = 0;
            }
            break;
         case 6:
            ++cursorActions;
            if (cursorActions > UiConfig.openCloseLabels.length - 1) {
               cursorActions = 0;
            }
            break;
         case 7:
            ++cursorMenus;
            if (cursorMenus > UiConfig.openCloseLabels.length - 1) {
               cursorMenus = 0;
            }
            break;
         case 8:
            // Clamps at 6, so from 2 the values run 4, 6, 6; together with moveCursorUp this keeps
            // cursorScroll in the range 2 to 6.
            cursorScroll = (byte) (cursorScroll + 2);
            if (cursorScroll > 6) {
               cursorScroll = 6;
            }
            break;
         case 9:
            ++cursorIcons;
            if (cursorIcons > UiConfig.openCloseLabels.length - 1) {
               cursorIcons = 0;
            }
      }

      syncCursors();
   }

   /**
    * Slot order differs from focus-column order: slot 0 holds cursorItems (column 1), and
    * cursorFriends (column 0) lands in slot 6, so callers must index colorCodes by slot, not by
    * column.
    */
   private void syncCursors() {
      colorCodes[0] = (byte) (cursorItems + 1);
      colorCodes[1] = (byte) (cursorSlots + 1);
      colorCodes[2] = (byte) (cursorPages + 1);
      colorCodes[3] = (byte) (agilityFieldIndex + 1);
      colorCodes[4] = (byte) (cursorActions + 1);
      colorCodes[5] = (byte) (cursorMenus + 1);
      colorCodes[6] = (byte) (cursorFriends + 1);
      colorCodes[7] = (byte) (cursorGroups + 1);
      colorCodes[8] = (byte) (cursorScroll + 1);
      colorCodes[9] = (byte) (cursorIcons + 1);
   }


   /**
    * mode2 is set to 0 just before the check on it, so this always builds the list view.
    */
   private void openMainMenu() {
      currentTab = 0;

      mode2 = 0;
      buttonLabels = Drawable.infoTabs;

      layout.init((short) 4, (short) 38, (short) Drawable.bottomY, (short) 32, buttonLabels, mode2);
      layout.active = true;

      // Must come before the next line, which reads a cell of frame.
      createLayout();

      // The 24 removes a 12-pixel margin on each side, the same 12 that the views add to the
      // cell's left edge.
      textWidth2 = frame.getCell(2, 1).getWidth() - 24;

      if (mode2 == 0)
         buildListView();

      // A fresh handler from PlayerHero replaces any old one, and its page state is reset to page
      // 0 using the handler's own pageMode.
      GameState.getInstance().inputHandler = PlayerHero.instance.createInputHandler();
      GameState.getInstance().inputHandler.setPageState((byte) 0, GameState.getInstance().inputHandler.pageMode, (byte) 1);

      setPanel(1, 100, 2);
   }

   /**
    * Compact layout is chosen when mpBonus is below 290, and it puts the text beside the portrait
    * box instead of below it. The rows come from the height left over after the tab strip, a
    * 31-pixel bottom strip and, when not compact, the box as well.
    */
   private void buildListView() {
      resetState2();
      if (GameConfig.mpBonus < 290)
         compact = true;

      showPage(0);

      // Simplifies to mpBonus - rowEnd - chatLabelWidth - 151; with mpBonus 320, rowEnd 40 and
      // chatLabelWidth 20 this gives 109.
      int remY = GameConfig.mpBonus - layout.rowEnd - 31
            - (layout.rowEnd + GameConfig.chatLabelWidth + 110 + 2 - layout.rowEnd)
            - 6 - 2;

      // Compact example: mpBonus 280, rowEnd 40, fontHeight 15 gives (280 - 40 - 31 - 15) / 15 =
      // 12 rows. Otherwise, the 109 above gives (109 - 4) / 15 = 7 rows.
      if (compact)
         visibleRows = (byte) ((GameConfig.mpBonus - layout.rowEnd - 31 - GameConfig.fontHeight) / GameConfig.fontHeight);
      else
         visibleRows = (byte) ((remY - 4) / GameConfig.fontHeight);

      // wrappedLines must be non-null after showPage(0), or this throws.
      itemCount2 = (short) wrappedLines.length;
      boxX = 12 + 4;
      boxY = (short) (layout.rowEnd + 8);
      // Half the screen width, less chatLabelWidth and the box's left edge and margin; with
      // hpBonus 240 and chatLabelWidth 20 this is 120 - 20 - 16 - 4 = 80.
      boxWidth = (short) ((GameConfig.hpBonus >> 1) - GameConfig.chatLabelWidth - boxX - 4);
      // The box is at least 113 tall: table heights under 105 give 113, and taller tables give
      // their height plus 8.
      boxHeight = (short) (105 > UiRenderer.getInstance().tableHeight ? 113 : UiRenderer.getInstance().tableHeight + 8);
      // The info table is placed 2 pixels right of the box and 2 below its top.
      UiRenderer.getInstance().setTable(Drawable.charInfoLabels, captions, boxX + boxWidth + 2, boxY + 2);

      // Same value as remY; it becomes the height of the non-compact list.
      int remY_2 = GameConfig.mpBonus - layout.rowEnd - 31
            - (layout.rowEnd + GameConfig.chatLabelWidth + 110 + 2 - layout.rowEnd)
            - 6 - 2;

      int panelTop = boxY + boxHeight;
      int innerX = frame.getCell(2, 1).getLeft() + 12 + 2;
      int innerY = panelTop + 2;
      int innerW = frame.getCell(2, 1).getWidth() - 24;
      if (compact) {
         // Compact list: starts at the box's right edge, runs to 10 pixels short of the screen
         // edge, and is exactly visibleRows text rows tall.
         actionHandler = new ScrollList(
               fullText,
               boxX + boxWidth, boxY,
               GameConfig.hpBonus - boxX - boxWidth - 10, visibleRows * GameConfig.fontHeight,
               8142636, (byte) 0);
      } else {
         // Non-compact list: sits 2 pixels below the box, 14 pixels inside the content cell.
         actionHandler = new ScrollList(
               fullText,
               innerX,
               innerY,
               innerW,
               remY_2,
               8142636, (byte) 0);
      }
   }

   /**
    * Full-height text list starting 4 pixels below the tab strip. For example, mpBonus 320, rowEnd
    * 40 and fontHeight 15 give (320 - 40 - 31) / 15 = 16 rows.
    */
   private void buildSimpleList() {
      resetState2();

      showPage(1);

      int rnd = layout.rowEnd + 6 - 2;
      visibleRows = (byte) ((GameConfig.mpBonus - layout.rowEnd - 31) / GameConfig.fontHeight);
      itemCount2 = (short) wrappedLines.length;

      actionHandler = new ScrollList(fullText, frame.getCell(2, 1).getLeft() + 12, rnd, frame.getCell(2, 1).getWidth() - 24, GameConfig.mpBonus - layout.rowEnd - 31, 8142636, (byte) 0);

      setPanel(1, 100, 2);
   }

   /**
    * Rebuilds the entry queue and counts it; the panel is set only when there is at least one
    * entry, so an empty list leaves the previous panel in place.
    */
   public void prepareFriends() {
      resetState2();
      itemCount2 = 0;
      loadSocialLists();

      if (GameState.getInstance().eventQueue != null && !GameState.getInstance().eventQueue.isEmpty())
         itemCount2 = (short) (byte) GameState.getInstance().eventQueue.size();

      // Rows start below a header one fontHeight plus 4 tall, which is the strip that paintContent
      // draws for tab 3.
      listTop = layout.rowEnd + GameConfig.fontHeight + 4;
      visibleRows = (byte) ((GameConfig.mpBonus - listTop - 31) / GameConfig.fontHeight);

      if (itemCount2 > 0)
         setPanel(1, 7, 2);
   }

   /**
    * Builds a new Vector on every call, so earlier entries are dropped. Entries go in as the
    * primary list (slot 1), then the secondary list (slot 2), then one event record (slot 3);
    * paintEntry reads the slot back.
    */
   private void loadSocialLists() {
      int q;

      GameState.getInstance().eventQueue = new Vector();

      // Both the names and the counts must be present; row q supplies name [q][0], detail [q][1]
      // and an id taken from counts [q][1].
      if (PlayerHero.instance.primaryNames != null && !PlayerHero.instance.primaryNames.equals("") && PlayerHero.instance.primaryCounts != null) {
         friendCount = (byte) PlayerHero.instance.primaryNames.length;

         for (q = 0; q < this.friendCount; ++q) {
            SaveRecord rec = new SaveRecord();
            rec.title = PlayerHero.instance.primaryNames[q][0];
            rec.detail = PlayerHero.instance.primaryNames[q][1];
            rec.id = PlayerHero.instance.primaryCounts[q][1];
            rec.slot = 1;
            GameState.getInstance().eventQueue.addElement(rec);
         }
      }

      if (PlayerHero.instance.secondaryNames != null && !PlayerHero.instance.secondaryNames.equals("") && PlayerHero.instance.secondaryCounts != null) {
         blacklistCount = (byte) PlayerHero.instance.secondaryNames.length;

         for (q = 0; q < this.blacklistCount; ++q) {
            SaveRecord rec = new SaveRecord();
            rec.title = PlayerHero.instance.secondaryNames[q][0];
            rec.detail = PlayerHero.instance.secondaryNames[q][1];
            rec.id = PlayerHero.instance.secondaryCounts[q][1];
            rec.slot = 2;
            GameState.getInstance().eventQueue.addElement(rec);
         }
      }

      // Only a positive eventCount adds a record; its detail is the label followed by the count.
      if (GameState.getInstance().eventCount > 0) {
         SaveRecord rec = new SaveRecord();
         rec.title = GameState.getInstance().expTimeLabel;
         rec.detail = GameState.getInstance().expTimeLabel + GameState.getInstance().eventCount;
         rec.id = GameState.getInstance().eventCount;
         rec.slot = 3;
         GameState.getInstance().eventQueue.addElement(rec);
      }
   }

   /**
    * Uses the same geometry as buildSimpleList but does not update visibleRows, itemCount2 or the
    * panel.
    */
   private void buildDetailView() {
      showPage(3);

      int rnd = layout.rowEnd + 6 - 2;
      int w = frame.getCell(2, 1).getWidth() - 24;
      int h = GameConfig.mpBonus - layout.rowEnd - 31;

      actionHandler = new ScrollList(fullText, frame.getCell(2, 1).getLeft() + 12, rnd, w, h, 8142636, (byte) 0);
   }

   /**
    * mode2 is re-read from the tab strip here, but actionHandler changes only in rebuildView, so
    * after a tab change rebuildView must run before the drawn content matches.
    */
   private void paintContent(Graphics g) {
      short lh;

      paintTitledPanel(g, "Dữ liệu");

      mode2 = layout.getSelected();

      int textX = frame.getCell(2, 1).getLeft() + 12;
      int textW = frame.getCell(2, 1).getWidth() - 24;

      // Zeroed on every paint except on tab 3, whose list scrolls by it.
      if (mode2 != 3) scrollOffset = 0;

      if (mode2 == 0) {
         int pageData = frame.getCell(2, 1).getLeft();
         int pageDataY = layout.rowEnd;
         int h = GameConfig.mpBonus - layout.rowEnd - 31;

         UiRenderer.getInstance().drawPanel(
               pageData,
               pageDataY,
               frame.getCell(2, 1).getWidth(),
               h,
               new int[] { 8142636, 14995858, 16314576 });

         GraphicsUtil.drawRoundedFrame(
               boxX,
               boxY,
               boxWidth,
               boxHeight,
               new int[] { 11301955, 14995858 },
               true);

         if (PlayerHero.instance.showCursor) {
            // Draws the cursor at the box's horizontal centre and three quarters of the way down;
            // for a box 113 tall that is 56 + 28 = 84 pixels below boxY.
            GameState.getInstance().inputHandler.drawAt(g, boxX + (boxWidth >> 1), boxY + ((boxHeight >> 1) + (boxHeight >> 2)));
         }

         // Alternating stripe fills mark each text row: even rows take the first value and odd
         // rows the second.
         if (compact) {
            for (int i = 0; i < this.visibleRows; ++i) {
               int cw = GameConfig.hpBonus - boxX - boxWidth - 10;
               GraphicsUtil.drawRoundedFrame(
                     boxX + boxWidth,
                     boxY + i * GameConfig.fontHeight,
                     cw,
                     GameConfig.fontHeight,
                     new int[] { i % 2 == 0 ? 16314576 : 15195580 },
                     true);
            }

            actionHandler.paint(g);
         } else {
            UiRenderer.getInstance().drawTable(g);

            int panelTop = boxY + boxHeight;
            // Same height formula as remY in buildListView, so this frame lines up with the list
            // built there.
            int listH = GameConfig.mpBonus - layout.rowEnd - 31 - (layout.rowEnd + GameConfig.chatLabelWidth + 110 + 2 - layout.rowEnd) - 6 - 2;
            GraphicsUtil.drawRoundedFrame(
                  textX,
                  panelTop,
                  textW,
                  listH,
                  new int[] { 12026667, 14995858, 14995858, 16642234 },
                  true);

            actionHandler.paint(g);
         }
      } else if (mode2 == 1) {
         int rnd = layout.rowEnd + 6 - 2;
         int w = frame.getCell(2, 1).getWidth() - 24;
         UiRenderer.getInstance().drawPanel(
               frame.getCell(2, 1).getLeft(),
               layout.rowEnd,
               frame.getCell(2, 1).getWidth(),
               GameConfig.mpBonus - layout.rowEnd - 31,
               new int[] { 8142636, 14995858, 16314576 });

         // Clips the stripes to the list area, 2 pixels short of its height, so rows past the
         // bottom are cut off; the clip is reset to the whole screen right after.
         GraphicsUtil.setClip(textX, rnd, w, GameConfig.mpBonus - layout.rowEnd - 31 - 2);
         short i;
         for (i = 0; i < visibleRows; ++i)
            GraphicsUtil.drawRoundedFrame(
                  textX,
                  rnd + i * GameConfig.fontHeight,
                  w,
                  GameConfig.fontHeight,
                  new int[] { i % 2 == 0 ? 16314576 : 15195580 },
                  true);

         GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);

         actionHandler.paint(g);
      } else if (mode2 == 2) {
         actionHandler.paint(g);
      } else if (mode2 == 3) {
         lh = 12;
         int ry = layout.rowEnd + GameConfig.fontHeight + 4;
         int c = 6 + (GameConfig.hpBonus - 12) - 6 - (GameConfig.chatLabelWidth << 2);
         // The header and rows are drawn only when the queue has entries, so an empty tab 3 shows
         // nothing below the tab strip.
         if (GameState.getInstance().eventQueue != null && !GameState.getInstance().eventQueue.isEmpty()) {
            GraphicsUtil.drawRoundedFrame(
                  6,
                  layout.rowEnd + 1,
                  GameConfig.hpBonus - 12,
                  GameConfig.fontHeight + 4,
                  new int[] { 15195580 },
                  true);

            // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT in MIDP Graphics, so the second heading
            // ends flush at hpBonus - 12.
            GraphicsUtil.drawText("Tên", 12, layout.rowEnd + 3, 0, 20);
            GraphicsUtil.drawText("Thời lượng", 6 + (GameConfig.hpBonus - 12) - 6, layout.rowEnd + 3, 0, 24);

            drawItemList(g, actionCode, GameState.getInstance().eventQueue, (short) lh, (short) ry, cursorIndex, (short) scrollOffset, visibleRows);
         }
      }
   }

   /**
    * Draws one row: the title on the left, highlighted only when idx equals offsetY, and a number
    * right-aligned in the right column. That column moves left by the slider's width whenever the
    * slider is visible.
    */
   public void paintEntry(Graphics g, SaveRecord e, short labelX, short labelY, short offsetY, short idx) {
      scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;

      int midX = (GameConfig.hpBonus - 12) >> 1;
      int colSize = 6 + (GameConfig.hpBonus - 12) - 6 - scrollbarWidth;
      String name = e.title;
      byte rowPos = e.slot;
      int rowName = e.id;
      // For slots 1 to 3, which covers every record loadSocialLists creates, the id is divided by
      // 1000 (125000 shows as 125, and values under 1000 show as 0); ids in any other slot are
      // shown unchanged.
      int value = rowPos != 1 && rowPos != 2 && rowPos != 3 ? rowName : rowName / 1000;
      TextRenderer.drawAlignedText(name, labelX, labelY, midX, 9263661, 1, idx == offsetY);
      GraphicsUtil.drawText(value + (rowPos != 1 && rowPos != 2 && rowPos != 3 ? "" : "Th\u1ee9 hai"), colSize, labelY, 9263661, 24);
   }

   /**
    * The count is taken from the vector's size, and a null vector counts as zero rows; margin sets
    * the rows' top just as rowEnd does in prepareFriends.
    */
   public void setItems(Vector items, int y, int margin) {
      resetState2();
      this.itemCount2 = 0;
      if (items != null)
         this.itemCount2 = (short) items.size();

      this.listTop = margin + GameConfig.fontHeight + 4;
      this.visibleRows = (byte) ((GameConfig.mpBonus - this.listTop - 31) / GameConfig.fontHeight);
   }

   /**
    * Values of mode2 outside 0 to 3 leave every view unchanged.
    */
   public void rebuildView() {
      if (mode2 == 0)
         buildListView();
      else if (mode2 == 1)
         buildSimpleList();
      else if (mode2 == 2)
         buildDetailView();
      else if (mode2 == 3)
         prepareFriends();
   }

   /**
    * With fontHeight 15, hpBonus 240 and mpBonus 320: footerY is 320 - 151 = 169, btnX is 97, btnY
    * is 36, titleY is 90, btnRightX is 52 and bottomX is 168. The scroll area then starts at 2*15
    * + 129 = 159.
    */
   private void layoutMainMenu() {

      padding = 60;
      rowHeight = 23;
      padding = 90;
      footerY = (short) (GameConfig.mpBonus - (GameConfig.fontHeight * 2 + padding + 31));
      btnX = (short) ((GameConfig.hpBonus - 46) / 2);
      btnY = (short) (GameConfig.fontHeight + 3 + (padding - 54) / 2);

      btnRightX = (short) ((GameConfig.hpBonus - 36) / 2 - 50);
      bottomX = (short) ((GameConfig.hpBonus + 36) / 2 + 30);
      btnSubY = (short) (GameConfig.fontHeight + 3 + (padding - 84) / 2);

      titleX = (short) ((GameConfig.hpBonus - 57 - 2) / 2);
      titleY = (short) (btnY + 54);

      setScrollLayout(
            (short) (GameConfig.fontHeight * 2 + 3 + padding + 36),
            footerY);
   }

   /**
    * Identical to layoutMainMenu except that the scroll area starts 15 pixels lower.
    */
   private void layoutSubMenu() {
      padding = 60;
      rowHeight = 23;
      padding = 90;
      footerY = (short) (GameConfig.mpBonus - (GameConfig.fontHeight * 2 + padding + 31));

      btnX = (short) ((GameConfig.hpBonus - 46) / 2);
      btnY = (short) (GameConfig.fontHeight + 3 + (padding - 54) / 2);

      btnRightX = (short) ((GameConfig.hpBonus - 36) / 2 - 50);
      bottomX = (short) ((GameConfig.hpBonus + 36) / 2 + 30);
      btnSubY = (short) (GameConfig.fontHeight + 3 + (padding - 84) / 2);

      titleX = (short) ((GameConfig.hpBonus - 57 - 2) / 2);
      titleY = (short) (btnY + 54);

      setScrollLayout((short) (GameConfig.fontHeight * 2 + 3 + padding + 36 + 15), footerY);
   }

   /**
    * Each mode sends its shop request before switching screens, and modes 1 to 4 also reset
    * lastTab to -1 first; mode 0 keeps lastTab. The screen codes passed (10 and 36 to 39) are the
    * actionCode values that rotateTabLeft and rotateTabRight respond to. Modes outside 0 to 4 do
    * nothing.
    */
   private void executeAction() {

      switch (actionMode) {
         case 0:
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendShopOpen((byte) 1, (byte) 0, (int) 0);
            showScreen((byte) 10, actionNames[0]);
            break;
         case 1:
            GameState.getInstance().lastTab = -1;
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendShopList((byte) 1, (byte) 0, (int) 0);
            showScreen((byte) 36, actionNames[4]);
            break;
         case 2:
            GameState.getInstance().lastTab = -1;
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendShopBuy((byte) 1, (byte) 0, (int) 0);
            showScreen((byte) 37, actionNames[3]);
            break;
         case 3:
            GameState.getInstance().lastTab = -1;
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendShopSell((byte) 1, (byte) 0, (int) 0);
            showScreen((byte) 38, actionNames[1]);
            break;
         case 4:
            GameState.getInstance().lastTab = -1;
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendSpecialShop((byte) 1, (byte) 0, (int) 0, -1, (byte) 0);
            showScreen((byte) 39, "Mặt hàng đặc biệt");
      }
   }

   /**
    * Switches to the same screens as executeAction for codes 1 to 4, but sends no request and
    * leaves lastTab alone; code 0 and any other value do nothing.
    */
   private void openAction(byte cmd) {
      switch (cmd) {
         case 1:
            showScreen((byte) 36, actionNames[4]);
            break;
         case 2:
            showScreen((byte) 37, actionNames[3]);
            break;
         case 3:
            showScreen((byte) 38, actionNames[1]);
            break;
         case 4:
            showScreen((byte) 39, "Mặt hàng đặc biệt");
      }
   }

   /**
    * A missing table or key gives panel 100. A found key gives panel 0 when a confirmation is
    * pending in mode 4, and panel 4 otherwise.
    */
   public void refreshWithSelection(Hashtable table, int selected) {
      if (table == null) {
         setPanel(1, 100, 2);
      } else {
         Object obj = table.get(new Integer(selected));
         if (obj != null) {
            if (confirmPending && actionMode == 4) {
               setPanel(1, 0, 2);
            } else {
               setPanel(1, 4, 2);
            }
         } else {
            setPanel(1, 100, 2);
         }
      }
   }

   /**
    * inputHandler must already be set, as openMainMenu does, since its headerText is read
    * directly. The card is fixed at (12, 157) and spans the screen width less 24; with mpBonus
    * 320, cardH is 132, the frame is 120 tall, and the text gets 108.
    */
   public void paintFrame(Graphics g) {
      UiRenderer.getInstance().drawBackground(13866046);
      GameScreen2.getInstance().drawHeader(g, GameState.getInstance().inputHandler.headerText);
      actionButton.paint(g, GameState.getInstance().inputHandler);
      int cardX = 12;
      int cardY = 157;
      int cardW = GameConfig.hpBonus - 2 * cardX;
      int cardH = GameConfig.mpBonus - 31 - cardY;
      GraphicsUtil.drawRoundedFrame(
            cardX,
            cardY,
            cardW,
            cardH - 12,
            new int[] { 12026667, 14995858, 14995858, 16642234 },
            true);

      drawScrollLinesAt(
            g,
            this.wrappedLines,
            (short) (cardX + 12),
            (short) (cardY + 6),
            (short) (cardH - 24));
   }

   public boolean ensureNonEmpty() {
      if (GameState.getInstance().todoList.isEmpty()) {
         this.itemCount2 = 0;
         GameState.getInstance().todoList = null;
         setPanel(1, 100, 2);
         return false;
      } else {
         return true;
      }
   }
}
