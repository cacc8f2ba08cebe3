/*
 * Shows a numbered list of text entries over the current scene, moves a selection through it by
 * keys or taps, and runs the chosen entry's action. A caller gets the shared panel from
 * getInstance, calls init, then open with the layer to drop afterwards, a menu type and the
 * labels. open measures the labels into panelBounds and innerBounds and picks the soft-key codes.
 * Each frame, paint draws the frame, rows and soft keys, and update turns key and pointer events
 * into scrolling, closing or executeMenuItem. executeMenuItem switches on menuType, matches label
 * text, acts on shared game state, sends network requests or opens other screens, and then
 * normally removes the return layer.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one menu at a time. The static instance is shared, so other screens reach the open menu
 * through getInstance rather than keeping their own reference.
 */
public class MenuPanel implements GameScene {
   /**
    * Focus flag set by onFocus and handed to drawSoftKeys on every paint; nothing else in this
    * class reads it.
    */
   public boolean highlighted;
   private final String tooFarText;
   private final String issuedText;
   private final String inviteText;
   private final String blockText;
   private final String cannotEquipText;
   private final String levelTooLowText;
   private final String stateUnavailableText;
   private final String bagFullText;
   private final String upgradeCostText;
   private final String pointsBonusText;
   private final String lackMaterialText;
   private final String tradeText;
   /**
    * Decides the soft-key codes in open and which case of executeMenuItem runs. Negative and
    * positive values both name menus, and the value is also passed on to MenuScreen2 and
    * TradeScreen confirmations.
    */
   public byte menuType;
   /**
    * Cursor row inside the visible window, not the item index; the item under the cursor is
    * selectedIndex + scrollOffset.
    */
   public byte selectedIndex;
   /**
    * Index of the item drawn in the first row. It only moves away from 0 when the list is longer
    * than visibleRows.
    */
   private byte scrollOffset;
   /**
    * Copied once from GameConfig in the constructor, so a later change to GameConfig.visibleRows
    * does not reach a panel that already exists.
    */
   private byte visibleRows;
   /**
    * After setMenuItems it holds [0] panel height, [1] width of the widest numbered label, [2] y
    * of the first row and [3] x of the label text. init gives it three slots, but setMenuItems
    * always replaces the array with four before anything reads index 3.
    */
   public short[] panelBounds;
   /**
    * Frame rectangle as x, y, width, height from computeBounds. update closes the menu on any tap
    * that tappedOutside reports for this rectangle.
    */
   public short[] innerBounds;
   public String[] menuItems;
   /**
    * Left, middle and right soft-key codes for drawSoftKeys. Only init allocates the array and
    * only open writes it, so init must come first.
    */
   private byte[] optionCodes;
   /**
    * Layer handed to SceneManager.removeLayer whenever the menu closes, whether by key, by tap or
    * after an action. A submenu reopen sets it to 5.
    */
   private byte returnScreen;
   private final byte maxRows = 5;
   /**
    * Set by the constructor and cleared by release and by the two static reset methods;
    * getInstance builds a new panel whenever it is null.
    */
   public static MenuPanel instance;
   public final int accentColor;
   public final int whiteColor;

   /**
    * The constructor stores itself in instance, so the result of new can be discarded here and the
    * new panel is still what this returns.
    */
   public static MenuPanel getInstance() {
      if (instance == null) {
         new MenuPanel();
      }

      return instance;
   }

   /**
    * Each construction replaces instance, so a second new MenuPanel silently becomes the shared
    * panel. The text fields get fixed labels, and the row count is copied from GameConfig as it is
    * at this moment.
    */
   public MenuPanel() {
      this.tooFarText = "Khoảng cách quá xa";
      this.issuedText = "Ban hành";
      this.inviteText = "Lời mời";
      this.blockText = "Từ bỏ";
      this.cannotEquipText = "Không thể Trang bị";
      this.levelTooLowText = "Trình độ của bạn không đủ";
      this.stateUnavailableText = "Trạng thái hiện tại không thể được đúc";
      this.bagFullText = "Ba lô của bạn đã đầy";
      this.upgradeCostText = "Nâng cấp sẽ có giá";
      this.pointsBonusText = "Điểm, tăng 8";
      this.lackMaterialText = "Thiếu nguyên liệu";
      this.tradeText = "Trao đổi";
      this.highlighted = false;
      this.accentColor = 4631237;
      this.whiteColor = 16777215;
      instance = this;
      this.visibleRows = GameConfig.visibleRows;
   }

   /**
    * Must run before open. open writes optionCodes, which only this method allocates, and after
    * release that array is null. It also puts the cursor and the window back on the first item.
    * executeMenuItem calls it before reopening the same panel with a submenu, so the submenu
    * starts at its top entry.
    */
   public void init() {
      this.selectedIndex = 0;
      this.scrollOffset = 0;
      this.optionCodes = new byte[3];
      this.panelBounds = new short[3];
      this.innerBounds = new short[4];
   }

   /**
    * Clears the shared reference and drops the label and code arrays. Before this object can paint
    * or open again, init and open must run again; innerBounds is left as it was.
    */
   public void release() {
      instance = null;
      this.optionCodes = null;
      this.panelBounds = null;
      this.menuItems = null;
   }

   /**
    * Arguments are narrowed to byte. The codes used by open are 0, 1, 2 and 100.
    */
   private void setOptionCodes(int left, int middle, int right) {
      this.optionCodes[0] = (byte)left;
      this.optionCodes[1] = (byte)middle;
      this.optionCodes[2] = (byte)right;
   }

   /**
    * The labels are stored and measured first, which also fills panelBounds and innerBounds. Then
    * the soft keys are chosen: types -3 and -4 get 0, 0, 2, type -1 gets 1, 100, 100, and every
    * other type gets 1, 0, 2. The cursor and scroll position are left untouched, so callers reset
    * them with init beforehand.
    */
   public void open(byte returnScreen, byte menuType, String[] items) {
      this.returnScreen = returnScreen;
      this.setMenuItems(items);
      this.menuType = menuType;
      if (menuType != -3 && menuType != -4) {
         if (menuType == -1) {
            this.setOptionCodes(1, 100, 100);
         } else {
            this.setOptionCodes(1, 0, 2);
         }
      } else {
         this.setOptionCodes(0, 0, 2);
      }

   }

   /**
    * Draws in layers: the frame, then the rows, then the soft keys on top. drawItems and drawFrame
    * need panelBounds from setMenuItems, so paint only works after open.
    */
   public void paint(Graphics graphics) {
      this.drawFrame(graphics);
      this.drawItems(graphics);
      GameScreen2.getInstance().drawSoftKeys(graphics, this.optionCodes[0], this.optionCodes[1], this.optionCodes[2], this.highlighted);
   }

   /**
    * Stores the focus state that paint passes to the soft-key drawing.
    */
   public void onFocus(boolean highlighted) {
      this.highlighted = highlighted;
   }

   /**
    * keyCode is not read; input comes from GameScreen2's pressed and released flags. Key handling
    * is one else-if chain, so at most one key action happens per call. Pointer handling follows in
    * the same call whenever a pointer is down, so a single call can run both a key action and a
    * tap.
    */
   public void update(int keyCode) {
      byte rowLimit;
      byte itemCount;
      // A release of either of the first two codes runs the item under the cursor. A press of them
      // only marks the left soft key as held, so the action fires on release and not on press.
      if (!GameScreen2.getInstance().wasReleased(65536) && !GameScreen2.getInstance().wasReleased(262144)) {
         if (!GameScreen2.getInstance().wasPressed(65536) && !GameScreen2.getInstance().wasPressed(262144)) {
            // Release of this code closes the menu without running anything, and its press only
            // marks the right soft key as held.
            if (GameScreen2.getInstance().wasReleased(131072)) {
               GameScreen2.getInstance().rightSoftSelected = 0;
               SceneManager.getInstance().removeLayer(this.returnScreen);
            } else if (GameScreen2.getInstance().wasPressed(131072)) {
               GameScreen2.getInstance().rightSoftSelected = 1;
            } else {
               // Moving down steps the cursor until the last visible row, then scrolls the window.
               // With 5 rows and 8 items the cursor goes from 0 to 4, then scrollOffset goes from
               // 1 to 3. The next press makes scrollOffset 4, which reaches 8 - 5 + 1, so both
               // wrap back to 0.
               if (GameScreen2.getInstance().wasPressed(8192)) {
                  rowLimit = this.visibleRows;
                  itemCount = (byte)this.menuItems.length;
                  // The bound is the last visible row: rowLimit - 1 when the list is longer than
                  // the window, otherwise the last item.
                  if (this.selectedIndex < (rowLimit < itemCount ? rowLimit - 1 : itemCount - 1)) {
                     ++this.selectedIndex;
                  } else {
                     // On a short list this step briefly puts the cursor past the end. With 3
                     // items and 5 rows, at row 2 the cursor becomes 4 and scrollOffset 1, but 1
                     // >= 3 - 5 + 1 holds, so both reset to 0 before anything is drawn.
                     this.selectedIndex = (byte)(rowLimit - 1);
                     ++this.scrollOffset;
                     if (this.scrollOffset >= itemCount - rowLimit + 1) {
                        this.scrollOffset = 0;
                        this.selectedIndex = 0;
                     }
                  }
               } else if (GameScreen2.getInstance().wasPressed(4096)) {
                  // Moving up steps the cursor toward row 0. At the top the window scrolls back,
                  // and below offset 0 it wraps to the end. With 8 items and 5 rows the wrap gives
                  // scrollOffset 3 and cursor 4, which is item 7; with 3 items it gives offset 0
                  // and cursor 2.
                  rowLimit = this.visibleRows;
                  itemCount = (byte)this.menuItems.length;
                  if (this.selectedIndex <= 0) {
                     this.selectedIndex = 0;
                     --this.scrollOffset;
                     if (this.scrollOffset < 0) {
                        this.scrollOffset = (byte)(rowLimit < itemCount ? itemCount - rowLimit : 0);
                        this.selectedIndex = (byte)(rowLimit < itemCount ? rowLimit - 1 : itemCount - 1);
                     }
                  } else {
                     --this.selectedIndex;
                  }
               } else {
                  // With no key event, findFreeSlot(false) is read as the index of a tapped item.
                  // Negative values and values past the list are ignored.
                  byte tapped = GameScreen2.getInstance().findFreeSlot(false);
                  if (tapped >= 0 && tapped < this.menuItems.length) {
                     GameScreen2.getInstance().leftSoftSelected = 0;
                     // A tapped item beyond the window moves the window so the cursor sits on the
                     // last row. The action is still run with tapped itself, not with the
                     // recomputed selectedIndex + scrollOffset.
                     if (tapped > this.visibleRows) {
                        this.selectedIndex = (byte)(this.visibleRows - 1);
                        this.scrollOffset = (byte)(tapped - this.visibleRows);
                     } else {
                        this.selectedIndex = tapped;
                        this.scrollOffset = 0;
                     }

                     this.executeMenuItem(tapped);
                  }
               }
            }
         } else {
            GameScreen2.getInstance().leftSoftSelected = 1;
         }
      } else {
         GameScreen2.getInstance().leftSoftSelected = 0;
         this.executeMenuItem((byte)(this.selectedIndex + this.scrollOffset));
      }

      // Pointer handling. Type -1 gets two extra 54 by 24 soft-key boxes at the left and right
      // screen edges, placed menuStart + 53 pixels above the bottom. The left box runs the
      // selection and the right box closes the menu.
      if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
         if (this.menuType == -1) {
            if (GameScreen2.getInstance().consumeTap(0, GameConfig.screenHeight - GameConfig.menuStart - 27 - 26, 54, 24)) {
               GameScreen2.getInstance().leftSoftSelected = 0;
               this.executeMenuItem((byte)(this.selectedIndex + this.scrollOffset));
            } else if (GameScreen2.getInstance().consumeTap(GameConfig.screenWidth - 54, GameConfig.screenHeight - GameConfig.menuStart - 27 - 26, 54, 24)) {
               GameScreen2.getInstance().rightSoftSelected = 0;
               SceneManager.getInstance().removeLayer(this.returnScreen);
            }
         }

         // The shared bottom soft-key areas come next. Bottom-left runs the selection, and
         // bottom-right or a tap outside innerBounds closes the menu. A tap inside the frame goes
         // to the rows through handlePointer.
         if (GameScreen2.getInstance().tappedBottomLeft()) {
            GameScreen2.getInstance().leftSoftSelected = 0;
            this.executeMenuItem((byte)(this.selectedIndex + this.scrollOffset));
         } else if (!GameScreen2.getInstance().tappedBottomRight() && !GameScreen2.getInstance().tappedOutside(this.innerBounds[0], this.innerBounds[1], this.innerBounds[2], this.innerBounds[3])) {
            this.handlePointer();
         } else {
            GameScreen2.getInstance().rightSoftSelected = 0;
            SceneManager.getInstance().removeLayer(this.returnScreen);
         }
      }

   }

   // Runs the action of the chosen entry; which action depends on the menu type and the entry text.
   private void executeMenuItem(byte index) {
      // Each branch ends by closing the menu unless it sets this to false. Only the two submenu
      // branches do that, because they reopen this same panel with new labels.
      boolean closeAfter = true;
      // Stored labels carry the "n." prefix added by setMenuItems, so every test uses indexOf and
      // not equals. Because indexOf matches anywhere in the label, a label that contains a text
      // tested earlier takes that earlier branch, so the order of the tests matters.
      String item = this.menuItems[index];
      // The chosen index is stored in GameState before any branch runs, so it is already set when
      // a branch opens a dialog or another screen.
      GameState.getInstance().menuState = index;
      // The switch is on menuType as set by open. Most cases read the selection of the screen that
      // opened the menu, such as activeMenu, cursor, effect or getSlotCount, rather than this
      // panel's own rows. Server requests are usually preceded by setPanelVisible(true).
      switch(this.menuType) {
      // Type -127: the accept entry removes BattleUi's selected entry at (0, 0) and removes layer
      // 3. Every other entry only closes the menu.
      case -127:
         if (item.indexOf("Ch\u1ea5p nh\u1eadn nhi\u1ec7m v\u1ee5") != -1) {
            BattleUi.getInstance().removeSelected((byte)0, (byte)0);
            SceneManager.getInstance().removeLayer(3);
         }
         break;
      case -85: {
         // Type -85: the post record is the actionQueue element at the index BattleUi.getSlotCount
         // returns.
         ItemInfo post = null;
         if (GameState.getInstance().actionQueue != null) {
            post = (ItemInfo)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount());
         }
         // Viewing shows the panel and sends the post title to the server. Replying fills the
         // reply form with the post's title, subtitle and footer.
         if (item.indexOf("Ki\u1ec3m tra") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendViewPost(post.title);
            break;
         }
         if (item.indexOf("B\u00e0i vi\u1ebft") != -1) {
            ChatMessageForm.getInstance().openArticle();
            break;
         }
         if (item.indexOf("Tr\u1ea3 l\u1eddi") != -1) {
            ChatMessageForm.getInstance().openReply(post.title, post.subtitle, post.footer);
            break;
         }
         if (item.indexOf("B\u00e0i vi\u1ebft c\u1ee7a t\u00f4i") != -1) {
            break;
         }
         if (item.indexOf("B\u00e0i vi\u1ebft tinh t\u00fay") != -1) {
         }
         break;
      }
      case -72:
      case -35: {
         // Types -72 and -35 share the stall menu. This first test is outside the else-if chain
         // below, so a label matching it still goes through those tests.
         if (item.indexOf("M\u1eb7t h\u00e0ng mua") != -1) {
            BattleUi.getInstance().proposeSpend();
         }

         // Refusals are collected here and shown once at the end. null means the branch needed no
         // message.
         String message = null;
         if (item.indexOf("M\u1edf c\u1eeda h\u00e0ng") != -1) {
            // Opening needs at least one entry in eventTable and a closed stall. A null table and
            // an empty one both get the nothing-to-sell message.
            if (GameState.getInstance().eventTable != null && !GameState.getInstance().eventTable.isEmpty()) {
               if (BattleUnit.instance.shopOpen) {
                  message = "C\u1eeda h\u00e0ng c\u1ee7a b\u1ea1n \u0111ang m\u1edf";
               } else {
                  GameScreen2.getInstance().setPanelVisible(true);
                  NetworkSender.getInstance().sendOpenStall();
               }
            } else {
               message = "Kh\u00f4ng c\u00f3 m\u1eb7t h\u00e0ng trong gian h\u00e0ng c\u1ee7a b\u1ea1n.";
            }
         } else if (item.indexOf("\u0110\u00f3ng c\u1eeda h\u00e0ng") != -1) {
            // Closing goes through BattleScreen event 17, and only when BattleUnit reports the
            // stall open.
            if (BattleUnit.instance.shopOpen) {
               BattleScreen.getInstance().handleEvent((byte)17);
            } else {
               message = "C\u1eeda h\u00e0ng c\u1ee7a b\u1ea1n kh\u00f4ng m\u1edf";
            }
         } else if (item.indexOf("Thay \u0111\u1ed5i t\u00ean c\u1eeda h\u00e0ng") != -1) {
            // Renaming hands over to ChatMessageForm in mode -101.
            ChatMessageForm.getInstance().applyMode((byte)-101);
         } else if (item.indexOf("Xem thu\u1ed9c t\u00ednh") != -1) {
            // viewMode 0 reads the stall's eventTable at nameInput's selection, and viewMode 2
            // reads the bag's scriptTable at activeMenu's selection; other modes show nothing. An
            // empty description means the details come from loadSquadFromTable and
            // MenuScreen2.countItems instead of plain text.
            if (BattleUi.getInstance().viewMode == 0) {
               String description = ((Item2)GameState.getInstance().eventTable.get(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()))).description;
               String title = ((Item2)GameState.getInstance().eventTable.get(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()))).title;
               int price = ((Item2)GameState.getInstance().eventTable.get(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()))).price;
               if (description.equals("")) {
                  BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().eventTable, BattleUi.getInstance().nameInput.getSelectedIndex());
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().countItems();
               } else {
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().setText(description);
               }
            } else if (BattleUi.getInstance().viewMode == 2) {
               String description = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).description;
               String title = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title;
               int price = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price;
               if (description.equals("")) {
                  BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().countItems();
               } else {
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().setText(description);
               }
            }
         } else if (item.indexOf("Thay \u0111\u1ed5i gi\u00e1") != -1) {
            // weaponIndex is set to 3 before the number pad opens with a ceiling of 999999999. The
            // menu index is passed as the pad's last argument.
            String title = ((Item2)GameState.getInstance().eventTable.get(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()))).title;
            StringBuffer buffer = new StringBuffer();
            buffer.append("Vui l\u00f2ng nh\u1eadp");
            buffer.append(title);
            buffer.append("Thay \u0111\u1ed5i gi\u00e1:");
            GameState.getInstance().weaponIndex = 3;
            BattleUi.getInstance().showSized(buffer.toString(), 999999999, -1, index);
         } else if (item.indexOf("Thu h\u1ed3i h\u00e0ng h\u00f3a") != -1) {
            // Records flagged tradable are removed locally: the entry goes, inputMode drops by
            // one, and an emptied table becomes null, which the open-stall test treats like no
            // entries. Other records are recalled through the server with their timestamp. Both
            // paths reset selectedMenuIndex to -1 and refresh the selection.
            Item2 record = (Item2)GameState.getInstance().eventTable.get(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()));
            if (record.tradable) {
               GameState.getInstance().eventTable.remove(new Integer(BattleUi.getInstance().nameInput.getSelectedIndex()));
               --BattleUi.getInstance().inputMode;
               if (GameState.getInstance().eventTable.isEmpty()) {
                  GameState.getInstance().eventTable = null;
               }

               BattleUi.getInstance().selectItem(GameState.getInstance().eventTable, BattleUi.getInstance().nameInput.getSelectedIndex());
            } else {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendRecallItem(BattleUi.getInstance().nameInput.getSelectedIndex(), record.timestamp);
            }

            BattleUi.getInstance().selectedMenuIndex = -1;
            BattleUi.getInstance().updateSelection();
         } else if (item.indexOf("K\u1ec7 h\u00e0ng h\u00f3a") != -1) {
            // inputMode counts the entries already shelved. Once it reaches marginGap nothing more
            // can be added.
            if (BattleUi.getInstance().inputMode >= GameState.getInstance().marginGap) {
               GameScreen2.getInstance().addMessage("Kh\u00f4ng c\u00f3 th\u00eam m\u1ee5c \u0111\u1ec3 th\u00eam");
            } else {
               Item2 record = (Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
               // Only records with element 0 may be shelved. A stack of more than one first asks
               // for a quantity up to its count, with weaponIndex 0. A single item goes straight
               // to the total-price prompt, with weaponIndex 2 and a ceiling of 999999999.
               if (record.element == 0) {
                  short count = record.count;
                  if (count > 1) {
                     GameState.getInstance().weaponIndex = 0;
                     BattleUi.getInstance().showSized("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng b\u1ed5 sung:", count, -1, (byte)0);
                  } else {
                     GameState.getInstance().weaponIndex = 2;
                     BattleUi.getInstance().showSized("Nh\u1eadp t\u1ed5ng gi\u00e1 c\u1ee7a m\u1eb7t h\u00e0ng \u0111\u1ec3 b\u00e1n:", 999999999, -1, (byte)-1);
                  }
               } else {
                  GameScreen2.getInstance().addMessage("M\u1eb7t h\u00e0ng n\u00e0y kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c giao d\u1ecbch");
               }
            }
         }

         if (message != null) {
            GameScreen2.getInstance().addMessage(message);
         }
         break;
      }
      case -51:
         // Type -51 is a category browser whose rows are string arrays: field [0] holds the id,
         // [2] the kind and [3] the row type, all as decimal text. Byte.parseByte throws
         // NumberFormatException on anything else. Nothing happens unless both blacklist and
         // subOptions are set.
         if (GameState.getInstance().blacklist != null && GameState.getInstance().subOptions != null) {
            // In subCategoryMode the index picks a row from subOptions. Otherwise it picks from
            // subSubOptions, and subCategoryMode is switched on before the query is sent.
            if (BattleUi.getInstance().subCategoryMode) {
               byte categoryKind = Byte.parseByte(((String[])GameState.getInstance().subOptions.elementAt(index))[2]);
               byte categoryId = Byte.parseByte(((String[])GameState.getInstance().subOptions.elementAt(index))[0]);
               BattleUi.getInstance().arrowRight = categoryId;
               byte rowType = Byte.parseByte(((String[])GameState.getInstance().subOptions.elementAt(index))[3]);
               // Row type 0 with id 1 is a friend request for the blacklist entry at the selected
               // slot. It is refused when that nickname equals the player's own name.
               if (rowType == 0 && categoryId == 1) {
                  UnitStats player = (UnitStats)GameState.getInstance().blacklist.elementAt(BattleUi.getInstance().getSlotCount());
                  if (player.nickname.equals(BattleUnit.instance.name)) {
                     GameScreen2.getInstance().addMessage("Kh\u00f4ng th\u1ec3 th\u00eam b\u1ea1n l\u00e0m b\u1ea1n");
                     break;
                  }
                  NetworkSender.getInstance().sendRelation((byte)2, (byte)1, player.nickname);
                  break;
               }
               // Row type 0 with any other id asks the server for that category. arrowLeft is sent
               // as the first level and the new id, just stored in arrowRight, as the second.
               if (rowType == 0 && categoryId != 1) {
                  GameScreen2.getInstance().setPanelVisible(true);
                  NetworkSender.getInstance().sendCategoryQuery((byte)1, categoryKind, BattleUi.getInstance().arrowLeft, categoryId, (byte)0);
                  break;
               }
               // Row type 1 opens the next level in place. The labels are field [1] of the
               // subTable rows for this id, as many as subSubOptions holds, and the panel reopens
               // itself on return layer 5 instead of closing.
               if (rowType == 1) {
                  BattleUi.getInstance().subCategoryMode = false;
                  if (GameState.getInstance().subSubOptions != null) {
                     Vector rows = (Vector)GameState.getInstance().subTable.get(new Integer(categoryId));
                     String[] labels = new String[GameState.getInstance().subSubOptions.size()];

                     for(int i = 0; i < labels.length; ++i) {
                        labels[i] = ((String[])rows.elementAt(i))[1];
                     }

                     closeAfter = false;
                     this.init();
                     this.open((byte)5, this.menuType, labels);
                  }
               }
               break;
            }
            // Second-level picks send both stored levels plus this sub id.
            BattleUi.getInstance().subCategoryMode = true;
            byte categoryKind = Byte.parseByte(((String[])GameState.getInstance().subSubOptions.elementAt(index))[2]);
            byte subCategoryId = Byte.parseByte(((String[])GameState.getInstance().subSubOptions.elementAt(index))[0]);
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendCategoryQuery((byte)1, categoryKind, BattleUi.getInstance().arrowLeft, BattleUi.getInstance().arrowRight, subCategoryId);
         }
         break;
      case -50:
         // Type -50: the partner menu, with names taken from GameState.partner. Two entries send
         // marriage action codes 4 and 3, and the breakup entry only opens a confirmation on layer
         // 7.
         if (item.indexOf("\u0110\u1eb7t ng\u01b0\u1eddi y\u00eau") != -1) {
            ChatMessageForm.getInstance().subject = "Th\u00eam";
            ChatMessageForm.getInstance().applyMode((byte)20);
         } else if (item.indexOf("Tuy\u00ean b\u1ed1 k\u1ebft h\u00f4n") != -1) {
            new MenuScreen2("Quan h\u1ec7 h\u00f4n nh\u00e2n", 0, this.menuType);
            MenuScreen2.getInstance().setText("L\u1eddi khuy\u00ean v\u1ec1 h\u00f4n nh\u00e2n: Xin ch\u00e0o, sau khi gi\u00e1 tr\u1ecb t\u00ecnh y\u00eau \u0111\u1ea1t 3000, b\u1ea1n c\u00f3 th\u1ec3 mang nh\u1eabn c\u01b0\u1edbi v\u00e0 nh\u00f3m ng\u01b0\u1eddi y\u00eau c\u1ee7a b\u1ea1n \u0111i t\u00ecm \u00f4ng gi\u00e0 \u0111\u1ec3 \u0111\u0103ng k\u00fd v\u00e0 k\u1ebft h\u00f4n.");
         } else if (item.indexOf("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0") != -1) {
            ChatMessageForm.getInstance().openStartChat(GameState.getInstance().partner.name);
         } else if (item.indexOf("Chia tay") != -1) {
            SceneManager.getInstance().showLayer((byte)7);
            TradeScreen.getInstance().openMessage(this.menuType, (new StringBuffer()).append("B\u1ea1n ch\u1eafc ch\u1eafn").append(GameState.getInstance().partner.name).append("Chia tay?").toString(), (byte)2);
         } else if (item.indexOf("\u0110\u1ed9i m\u1eddi") != -1) {
            NetworkSender.getInstance().sendTeamInvite(GameState.getInstance().partner.name);
         } else if (item.indexOf("Chuy\u1ec3n kho\u1ea3n") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendMarriageAction((byte)4);
         } else if (item.indexOf("Bu\u1ed9c ly h\u00f4n") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendMarriageAction((byte)3);
         }
         break;
      case -48:
         // Type -48: the player is found in BattleUi.entries by findIndex with tradeExp cast to
         // byte. Viewing sends hp when the entry is flagged selected, and the nickname otherwise.
         if (BattleUi.getInstance().entries != null) {
            UnitStats player = (UnitStats)BattleUi.getInstance().entries.elementAt(BattleUi.getInstance().findIndex((byte)BattleUi.getInstance().tradeExp, BattleUi.getInstance().entries));
            if (item.indexOf("Ki\u1ec3m tra") != -1) {
               new MenuScreen2("D\u1eef li\u1ec7u nh\u00e2n v\u1eadt", 0, this.menuType);
               GameScreen2.getInstance().setPanelVisible(true);
               if (player.selected) {
                  NetworkSender.getInstance().sendViewPlayer((byte)1, player.hp, "");
               } else {
                  NetworkSender.getInstance().sendViewPlayerByName(player.nickname);
               }
            } else if (item.indexOf("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0") != -1) {
               ChatMessageForm.getInstance().openStartChat(player.nickname);
            } else if (item.indexOf("\u0110\u1ed9i m\u1eddi") != -1) {
               NetworkSender.getInstance().sendTeamInvite(player.nickname);
            } else if (item.indexOf("T\u1eeb b\u1ecf") != -1) {
               // Both abandon labels open the same confirmation on layer 7 and pass this menuType
               // along with the message.
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage(this.menuType, (new StringBuffer()).append("B\u1ea1n c\u00f3 mu\u1ed1n").append(player.nickname).append("T\u1eeb m\u1ed1i quan h\u1ec7 c\u1ed1 v\u1ea5n?").toString(), (byte)2);
            } else if (item.indexOf("Disengage") != -1) {
               new StringBuffer();
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage(this.menuType, (new StringBuffer()).append("B\u1ea1n c\u00f3 mu\u1ed1n").append(player.nickname).append("T\u1eeb m\u1ed1i quan h\u1ec7 c\u1ed1 v\u1ea5n?").toString(), (byte)2);
            }
         }
         break;
      case -45:
         // Type -45: every entry sends the same request for the id of GameState.bagIcon.
         NetworkSender.getInstance().sendRequestInfo(GameState.getInstance().bagIcon.id);
         break;
      case -44:
         if (item.indexOf("Ki\u1ec3m tra") != -1) {
            // Type -44: records come from actionQueue at the selected slot. Viewing opens
            // MenuScreen2 with the title, posX in the second position and the record text.
            String title = ((RecordData)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).title;
            int posX = ((RecordData)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).posX;
            String text = ((RecordData)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).text;
            new MenuScreen2(title, posX, this.menuType);
            MenuScreen2.getInstance().setText(text);
         } else if (item.indexOf("Trao \u0111\u1ed5i") != -1) {
            // The exchange entry is refused when posY is 0 or less. The other entries send the
            // slot action at once. The action carries this panel's cursor row and scroll offset,
            // not the combined item index.
            if (((RecordData)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).posY <= 0) {
               GameScreen2.getInstance().addMessage("Thi\u1ebfu nguy\u00ean li\u1ec7u");
            } else {
               NetworkSender.getInstance().sendSlotAction((short)this.selectedIndex, (short)this.scrollOffset, 0);
            }
         } else {
            NetworkSender.getInstance().sendSlotAction((short)this.selectedIndex, (short)this.scrollOffset, 0);
         }
         break;
      case -43: {
         // Type -43: storage. GameConfig.selectedTab decides where the record comes from. Tab 10
         // reads langTable at auxMenu's selection, and tabs 21 to 25 read the sceneTable entry
         // named by hints at BattleUi.cursor, at activeMenu's selection. Any other tab, or a
         // missing key, leaves record null and slot 0.
         Hashtable table = null;
         Item2 record = null;
         byte slot = 0;
         switch(GameConfig.selectedTab) {
         case 10:
            table = GameState.getInstance().langTable;
            slot = GameState.getInstance().auxMenu.getSelectedIndex();
            if (table != null && table.containsKey(new Integer(slot))) {
               record = (Item2)table.get(new Integer(slot));
            }
            break;
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
            String shopKey = GameState.getInstance().hints[BattleUi.getInstance().cursor.getSelectedIndex()];
            table = (Hashtable)GameState.getInstance().sceneTable.get(shopKey);
            slot = GameState.getInstance().activeMenu.getSelectedIndex();
            if (table != null && table.containsKey(new Integer(slot))) {
               record = (Item2)table.get(new Integer(slot));
            }
            break;
         default:
            break;
         }

         // Attributes are shown only when a record was found.
         if (item.indexOf("Xem thu\u1ed9c t\u00ednh") != -1) {
            if (record != null) {
               String title = record.title;
               int color;
               // A needLevel of 0 puts a fixed value in the color argument. Otherwise the record's
               // price is passed in that position.
               if (record.needLevel == 0) {
                  color = 6579300;
               } else {
                  color = record.price;
               }

               String description = record.description;
               byte classType = record.classType;
               // With an empty description the title gets a " +N" suffix when classType is
               // positive, so classType 3 appends " +3", and the details come from
               // loadSquadFromTable. With a description there is no suffix and the text is shown
               // as is.
               if (description.equals("")) {
                  BattleScreen.getInstance().loadSquadFromTable(table, slot);
                  new MenuScreen2((new StringBuffer()).append(title).append(classType > 0 ? (new StringBuffer()).append(" +").append(classType).toString() : "").toString(), color, this.menuType);
                  MenuScreen2.getInstance().countItems();
               } else {
                  new MenuScreen2(title, color, this.menuType);
                  MenuScreen2.getInstance().setText(description);
               }
            }
         } else if (item.indexOf("\u0110\u01b0a ra") != -1) {
            // The storage cell taken out goes with the count (the number pad sends it as its index).
            if (record.count > 1) {
               // Stacks of more than one open the number pad up to BattleUi.quantity. A single
               // item is sent at once with count 1.
               BattleUi.getInstance().showSized("S\u1ed1 l\u01b0\u1ee3ng \u0111\u1ea7u v\u00e0o", BattleUi.getInstance().quantity, 0, slot);
            } else {
               NetworkSender.getInstance().sendRequest((short)slot, (short)0, 1);
            }
         } else if (item.indexOf("G\u1eedi ti\u1ec1n") != -1) {
            // The last element of GameState.rows decides between the letter attachment and a
            // normal deposit. Vector.lastElement throws NoSuchElementException when rows is empty.
            GameRecord page = (GameRecord)GameState.getInstance().rows.lastElement();
            if (page.count == 800001) {
               // The NPC's panel the letter's "Th\u00eam ti\u1ec1n" asked for (its id, 800001): the bag cell
               // chosen, all of it, is the letter's attachment (-102), which takes a role name of up to 6.
               GameState.getInstance().scriptTable = table;
               GameState.getInstance().hitCount = record.count;
               GameState.getInstance().subtitle = page.text;
               GameState.getInstance().selectedSlot = 6;
               ChatMessageForm.getInstance().applyMode((byte)-102);
            // A bag cell deposited is sent after the storage's cells (lastSceneId of them).
            } else if (record.count > 1) {
               // With lastSceneId 40 and bag slot 2, the deposit index is 42.
               BattleUi.getInstance().showSized("S\u1ed1 l\u01b0\u1ee3ng \u0111\u1ea7u v\u00e0o", BattleUi.getInstance().quantity, 0, (byte)(GameState.getInstance().lastSceneId + slot));
            } else {
               NetworkSender.getInstance().sendRequest((short)(GameState.getInstance().lastSceneId + slot), (short)0, 1);
            }
         }
         break;
      }
      case -39: {
         if (item.indexOf("Xem thu\u1ed9c t\u00ednh") != -1) {
            // Type -39: shop and bag. Tab 2 reads rowTable at tabBar's selection, then the slot at
            // auxMenu's selection. Tab 3 reads the hinted sceneTable at activeMenu's slot. Other
            // tabs find no record and show nothing.
            Hashtable table = null;
            Item2 record = null;
            byte slot = 0;
            switch(GameConfig.selectedTab) {
            case 2:
               byte tab = GameState.getInstance().tabBar.getSelectedIndex();
               table = (Hashtable)GameState.getInstance().rowTable.get(new Integer(tab));
               slot = GameState.getInstance().auxMenu.getSelectedIndex();
               if (table != null && table.containsKey(new Integer(slot))) {
                  record = (Item2)table.get(new Integer(slot));
               }
               break;
            case 3:
               String shopKey = GameState.getInstance().hints[BattleUi.getInstance().cursor.getSelectedIndex()];
               table = (Hashtable)GameState.getInstance().sceneTable.get(shopKey);
               slot = GameState.getInstance().activeMenu.getSelectedIndex();
               if (table != null && table.containsKey(new Integer(slot))) {
                  record = (Item2)table.get(new Integer(slot));
               }
               break;
            default:
               break;
            }

            if (record != null) {
               String title = record.title;
               int color;
               // Same color and title rules as the storage menu.
               if (record.needLevel == 0) {
                  color = 6579300;
               } else {
                  color = record.price;
               }

               String description = record.description;
               byte classType = record.classType;
               if (description.equals("")) {
                  BattleScreen.getInstance().loadSquadFromTable(table, slot);
                  new MenuScreen2((new StringBuffer()).append(title).append(classType > 0 ? (new StringBuffer()).append(" +").append(classType).toString() : "").toString(), color, this.menuType);
                  MenuScreen2.getInstance().countItems();
               } else {
                  new MenuScreen2(title, color, this.menuType);
                  MenuScreen2.getInstance().setText(description);
               }
            }
         } else if (item.indexOf("C\u1ea7n b\u00e1n") != -1) {
            // Single sell and single buy go straight to confirmTransaction. The bulk entries open
            // the number pad up to BattleUi.quantity with index 0.
            BattleUi.getInstance().confirmTransaction();
         } else if (item.indexOf("B\u00e1n nhi\u1ec1u") != -1) {
            BattleUi.getInstance().showSized("S\u1ed1 l\u01b0\u1ee3ng \u0111\u1ea7u v\u00e0o", BattleUi.getInstance().quantity, 0, (byte)0);
         } else if (item.indexOf("Mua h\u00e0ng") != -1) {
            BattleUi.getInstance().confirmTransaction();
         } else if (item.indexOf("Mua nhi\u1ec1u") != -1) {
            BattleUi.getInstance().showSized("S\u1ed1 l\u01b0\u1ee3ng \u0111\u1ea7u v\u00e0o", BattleUi.getInstance().quantity, 0, (byte)0);
         }

         // The tip bubble is hidden after every entry of this menu, including entries that match
         // nothing.
         GameState.tipBubble.setVisible(false);
         break;
      }
      case -36:
         // Type -36: mail. Viewing opens the mail at the selected slot and hides BattleScreen's
         // pointer, and deleting only asks for confirmation on layer 7. A reply is addressed to
         // the sender of the actionQueue record, with the player's own name placed before the
         // reply text.
         if (item.indexOf("Ki\u1ec3m tra") != -1) {
            BattleUi.getInstance().openMail(BattleUi.getInstance().getSlotCount());
            BattleScreen.getInstance().pointerVisible = false;
         } else if (item.indexOf("Vi\u1ebft m\u1ed9t tin nh\u1eafn") != -1) {
            ChatMessageForm.getInstance().openMessage("", "");
         } else if (item.indexOf("X\u00f3a") != -1) {
            SceneManager.getInstance().showLayer((byte)7);
            TradeScreen.getInstance().openMessage(this.menuType, "B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n x\u00f3a tin nh\u1eafn n\u00e0y?", (byte)2);
         } else if (item.indexOf("Tr\u1ea3 l\u1eddi") != -1) {
            String sender = ((Reward)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).name;
            StringBuffer buffer = new StringBuffer();
            buffer.append(BattleUnit.instance.name);
            buffer.append("Tr\u1ea3 l\u1eddi");
            ChatMessageForm.getInstance().openMessage(sender, buffer.toString());
         }
         break;
      case -33:
      case -32:
      case -31: {
         // These lists are paged by 20, and damage holds the 1-based page. Page 2 with slot 3
         // gives row (2 - 1) * 20 + 3 = 23 in actionQueue.
         int row = (GameState.getInstance().damage - 1) * 20 + BattleUi.getInstance().getSlotCount();
         if (item.indexOf("Ki\u1ec3m tra") != -1) {
            new MenuScreen2("D\u1eef li\u1ec7u nh\u00e2n v\u1eadt", 0, this.menuType);
            GameScreen2.getInstance().setPanelVisible(true);
            if (((UnitStats)GameState.getInstance().actionQueue.elementAt(row)).selected) {
               NetworkSender.getInstance().sendViewPlayer((byte)1, ((UnitStats)GameState.getInstance().actionQueue.elementAt(row)).hp, "");
            } else {
               NetworkSender.getInstance().sendViewPlayerByName(((UnitStats)GameState.getInstance().actionQueue.elementAt(row)).nickname);
            }
         } else if (item.indexOf("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0") != -1) {
            ChatMessageForm.getInstance().openStartChat(((UnitStats)GameState.getInstance().actionQueue.elementAt(row)).nickname);
         } else if (item.indexOf("G\u1eedi th\u01b0") != -1) {
            String nickname = ((UnitStats)GameState.getInstance().actionQueue.elementAt(row)).nickname;
            ChatMessageForm.getInstance().openMessage(nickname, "");
         } else if (item.indexOf("Th\u00eam m\u1ed9t ng\u01b0\u1eddi b\u1ea1n") == -1 && item.indexOf("Th\u00eam k\u1ebb th\u00f9") == -1 && item.indexOf("Th\u00eam t\u00ean m\u00e0u \u0111en") == -1) {
            // Labels other than the three add labels are tested here. Those three fall to the
            // final else, which opens the add form in mode 20.
            if (item.indexOf("X\u00f3a") != -1) {
               String nickname = ((UnitStats)GameState.getInstance().actionQueue.elementAt(row)).nickname;
               StringBuffer buffer = new StringBuffer();
               buffer.append((new StringBuffer()).append("N\u00f3 s\u1ebd").append(nickname).append("X\u00f3a?").toString());
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage(this.menuType, buffer.toString(), (byte)2);
            } else if (item.indexOf("\u0110\u1ed9i m\u1eddi") != -1) {
               NetworkSender.getInstance().sendTeamInvite(((UnitStats)GameState.getInstance().actionQueue.elementAt(row)).nickname);
            } else if (item.indexOf("Th\u00eam bi\u1ec7t danh") != -1) {
               // The nickname form opens only when GameState.rows is set. Otherwise a message to
               // that player is started instead.
               String nickname = ((UnitStats)GameState.getInstance().actionQueue.elementAt(row)).nickname;
               if (GameState.getInstance().rows != null) {
                  ChatMessageForm.getInstance().openNicknameForm(nickname);
                  BattleUi.getInstance().clearSelection();
               } else {
                  ChatMessageForm.getInstance().openMessage(nickname, "");
               }
            }
         } else {
            ChatMessageForm.getInstance().subject = "Th\u00eam";
            ChatMessageForm.getInstance().applyMode((byte)20);
         }
         break;
      }
      case -11: {
         // Type -11: the points shop. The category table is flagTable at BattleUi.cursor, and
         // records are looked up at activeMenu's selection.
         Hashtable tab = (Hashtable)GameState.getInstance().flagTable.get(new Integer(BattleUi.getInstance().cursor.getSelectedIndex()));
         if (item.indexOf("Mua m\u1ed9t") != -1) {
            GameState.getInstance().multiplier = 1;
            int cost = ((Item2)tab.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).slot;
            // Buying one sets multiplier to 1, and spends only when GameConfig.pageIndex is at
            // least the record's slot value.
            if (GameConfig.pageIndex >= cost) {
               BattleUi.getInstance().spendPoints();
            } else {
               GameScreen2.getInstance().addMessage("Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m, vui l\u00f2ng n\u1ea1p ti\u1ec1n trong trung t\u00e2m th\u01b0\u01a1ng m\u1ea1i, b\u1ea1n c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c gi\u1ea3m gi\u00e1 nhi\u1ec1u h\u01a1n");
            }
         } else if (item.indexOf("Mua nhi\u1ec1u") != -1) {
            // Bulk buying caps the number pad at the record's subtype.
            byte limit = ((Item2)tab.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).subtype;
            BattleUi.getInstance().showSized("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng mua", limit, 0, index);
         }
         break;
      }
      case -6:
         if (item.indexOf("Xem thu\u1ed9c t\u00ednh") != -1) {
            // Type -6: attributes of the actorTable record at BattleUi.effect's selection. The
            // price is passed in the color position without the needLevel rule.
            Item2 record = (Item2)GameState.getInstance().actorTable.get(new Integer(BattleUi.getInstance().effect.getSelectedIndex()));
            if (record.description.equals("")) {
               BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().actorTable, BattleUi.getInstance().effect.getSelectedIndex());
               new MenuScreen2((new StringBuffer()).append(record.title).append(record.classType > 0 ? (new StringBuffer()).append(" +").append(record.classType).toString() : "").toString(), record.price, this.menuType);
               MenuScreen2.getInstance().countItems();
            } else {
               new MenuScreen2(record.title, record.price, this.menuType);
               MenuScreen2.getInstance().setText(record.description);
            }
         }
         break;
      case -4:
         // Type -4: the map menu. Every request carries selectedId and the current map phase, and
         // its leading byte is 1, 2, 3 or 4 depending on the matched label. The view and NPC
         // entries also show layer 3 and open a BattleUi screen, -90 or -91.
         if (item.indexOf("Xem") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendMapRequest((byte)1, BattleScreen.getInstance().selectedId, GameMap.getInstance().phase, 0);
            SceneManager.getInstance().showLayer((byte)3);
            BattleUi.getInstance().openScreen((byte)-90, "B\u1ea3n \u0111\u1ed3");
         } else if (item.indexOf("Nh\u1eadp") != -1) {
            // Entering is refused when selectedId already equals GameMap.count. Otherwise
            // targetMapId remembers which map was requested.
            if (BattleScreen.getInstance().selectedId != GameMap.getInstance().count) {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendMapRequest((byte)2, BattleScreen.getInstance().selectedId, GameMap.getInstance().phase, 0);
               BattleScreen.getInstance().targetMapId = BattleScreen.getInstance().selectedId;
            } else {
               GameScreen2.getInstance().addMessage("\u0110\u00e3 \u1edf c\u1ea3nh hi\u1ec7n t\u1ea1i");
            }
         } else if (item.indexOf("T\u00ecm NPC") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendMapRequest((byte)3, BattleScreen.getInstance().selectedId, GameMap.getInstance().phase, 0);
            SceneManager.getInstance().showLayer((byte)3);
            BattleUi.getInstance().openScreen((byte)-91, "B\u1ea3n \u0111\u1ed3");
         } else if (item.indexOf("Tr\u1edf v\u1ec1") != -1) {
            SceneManager.getInstance().removeLayer(5);
         } else if (item.indexOf("B\u1ea3n \u0111\u00f2 th\u1ebf gi\u1edbi") != -1) {
            // The world-map entry sets menuIndex to 2 first. When isTargetTile says no, it
            // requests type 4 and raises event 4; otherwise enterMap runs at once.
            BattleScreen.getInstance().menuIndex = 2;
            if (!BattleScreen.getInstance().isTargetTile((byte)2, GameMap.getInstance().phase)) {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendMapRequest((byte)4, BattleScreen.getInstance().selectedId, GameMap.getInstance().phase, 0);
               BattleScreen.getInstance().handleEvent((byte)4);
            } else {
               BattleScreen.getInstance().enterMap();
            }
         }
         break;
      case -3: {
         // Type -3: choice is 1 for the first lockChoices label, and 0 for the second label and
         // for any other label. The record's timestamp is narrowed to short for the send, then
         // TradeScreen removes the item at the same index.
         int choice = 0;
         if (item.indexOf(TradeScreen.getInstance().lockChoices[0]) != -1) {
            choice = 1;
            GameScreen2.getInstance().setPanelVisible(true);
         } else if (item.indexOf(TradeScreen.getInstance().lockChoices[1]) != -1) {
            choice = 0;
         }

         NetworkSender.getInstance().sendRewardChoice((short)((Item2)GameState.getInstance().actionQueue.elementAt(TradeScreen.getInstance().selectedIndex())).timestamp, (byte)choice);
         TradeScreen.getInstance().removeItem((short)TradeScreen.getInstance().selectedIndex());
         break;
      }
      case -1:
         // Type -1: actions on GameState.actor. The stall entry sends a browse request followed by
         // stall mode 1.
         if (item.indexOf("M\u1edf c\u1eeda h\u00e0ng") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendBrowseStall();
            NetworkSender.getInstance().sendStallMode((byte)1);
         } else if (item.indexOf("Ki\u1ec3m tra") != -1) {
            SceneManager.getInstance().showLayer((byte)3);
            BattleUi.getInstance().openScreen((byte)-6, GameState.getInstance().actor.name);
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendInspectPlayer(GameState.getInstance().actor.id);
         } else if (item.indexOf("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0") != -1) {
            ChatMessageForm.getInstance().openStartChat(GameState.getInstance().actor.name);
         } else if (item.indexOf("Giao d\u1ecbch") != -1) {
            // Trading needs the actor within range 6 on its layer. The notice is joined from three
            // fixed parts before the request is sent with code 1; out of range only the distance
            // message appears.
            if (BattleUnit.instance.isWithinRange(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, (byte)6, GameState.getInstance().actor.layer)) {
               StringBuffer buffer = new StringBuffer();
               buffer.append("Ban h\u00e0nh");
               buffer.append("Giao d\u1ecbch");
               buffer.append("L\u1eddi m\u1eddi");
               GameScreen2.getInstance().addMessage(buffer.toString());
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendTradeRequest((byte)1, GameState.getInstance().actor.id);
            } else {
               GameScreen2.getInstance().addMessage("Kho\u1ea3ng c\u00e1ch qu\u00e1 xa");
            }
         } else if (item.indexOf("\u0110\u1ea5u tay \u0111\u00f4i") != -1) {
            // Duels are allowed only when GameMap.unitKind is 1 or 3, and then need the same range
            // check as trading.
            if (GameMap.getInstance().unitKind != 1 && GameMap.getInstance().unitKind != 3) {
               GameScreen2.getInstance().addMessage("B\u1ea3n \u0111\u1ed3 kh\u00f4ng th\u1ec3 \u0111\u1ea5u tay \u0111\u00f4i");
            } else if (BattleUnit.instance.isWithinRange(GameState.getInstance().actor.tileX, GameState.getInstance().actor.tileY, (byte)6, GameState.getInstance().actor.layer)) {
               StringBuffer buffer = new StringBuffer();
               buffer.append("Ban h\u00e0nh");
               buffer.append("\u0110\u1ea5u tay \u0111\u00f4i");
               buffer.append("L\u1eddi m\u1eddi");
               GameScreen2.getInstance().addMessage(buffer.toString());
               NetworkSender.getInstance().sendDuelRequest(GameState.getInstance().actor.id, (byte)1);
            } else {
               GameScreen2.getInstance().addMessage("Kho\u1ea3ng c\u00e1ch qu\u00e1 xa");
            }
         } else if (item.indexOf("Th\u00eam l\u00e0m b\u1ea1n") != -1) {
            NetworkSender.getInstance().sendRelation((byte)2, (byte)1, GameState.getInstance().actor.name);
         } else if (item.indexOf("L\u1eddi m\u1eddi c\u1ee7a \u0111\u1ed9i") != -1) {
            NetworkSender.getInstance().sendTeamInvite(GameState.getInstance().actor.name);
         } else if (item.indexOf("Gi\u00e1o vi\u00ean") != -1) {
            // Both mentor entries show a banner before sending; the request codes 2 and 1 select
            // the two kinds.
            GameScreen2.getInstance().showBannerFor((new StringBuffer()).append("\u0110\u00e3").append(GameState.getInstance().actor.name).append("\u0110\u01b0a ra y\u00eau c\u1ea7u cho gi\u00e1o vi\u00ean").toString(), 16642234);
            NetworkSender.getInstance().sendMentorRequest((byte)2, GameState.getInstance().actor.id);
         } else if (item.indexOf("Tuy\u1ec3n d\u1ee5ng") != -1) {
            GameScreen2.getInstance().showBannerFor((new StringBuffer()).append("\u0110\u00e3").append(GameState.getInstance().actor.name).append("\u0110\u01b0a ra l\u1eddi m\u1eddi").toString(), 16642234);
            NetworkSender.getInstance().sendMentorRequest((byte)1, GameState.getInstance().actor.id);
         } else if (item.indexOf("M\u1eddi gi\u00fap \u0111\u1ee1") != -1) {
            NetworkSender.getInstance().sendGuildInvite(GameState.getInstance().actor.name);
         } else if (item.indexOf("Danh s\u00e1ch \u0111en") != -1) {
            NetworkSender.getInstance().sendRelation((byte)2, (byte)2, GameState.getInstance().actor.name);
         }
         break;
      case 9:
         if (item.indexOf("Xem thu\u1ed9c t\u00ednh") != -1) {
            // Type 9: the trade window. tabState 0 reads the player's offer in valueTable at
            // myGrid, 1 reads the partner's attrTable at partnerGrid, and 4 reads the bag's
            // scriptTable at activeMenu.
            if (TradeScreen.getInstance().tabState == 0) {
               String description = ((Item2)GameState.getInstance().valueTable.get(new Integer(TradeScreen.getInstance().myGrid.getSelectedIndex()))).description;
               String title = ((Item2)GameState.getInstance().valueTable.get(new Integer(TradeScreen.getInstance().myGrid.getSelectedIndex()))).title;
               int price = ((Item2)GameState.getInstance().valueTable.get(new Integer(TradeScreen.getInstance().myGrid.getSelectedIndex()))).price;
               if (description.equals("")) {
                  BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().valueTable, TradeScreen.getInstance().myGrid.getSelectedIndex());
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().countItems();
               } else {
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().setText(description);
               }
            } else if (TradeScreen.getInstance().tabState == 1) {
               String description = ((Item2)GameState.getInstance().attrTable.get(new Integer(TradeScreen.getInstance().partnerGrid.getSelectedIndex()))).description;
               String title = ((Item2)GameState.getInstance().attrTable.get(new Integer(TradeScreen.getInstance().partnerGrid.getSelectedIndex()))).title;
               int price = ((Item2)GameState.getInstance().attrTable.get(new Integer(TradeScreen.getInstance().partnerGrid.getSelectedIndex()))).price;
               if (description.equals("")) {
                  BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().attrTable, TradeScreen.getInstance().partnerGrid.getSelectedIndex());
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().countItems();
               } else {
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().setText(description);
               }
            } else if (TradeScreen.getInstance().tabState == 4) {
               String description = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).description;
               String title = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title;
               int price = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price;
               if (description.equals("")) {
                  BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().countItems();
               } else {
                  new MenuScreen2(title, price, this.menuType);
                  MenuScreen2.getInstance().setText(description);
               }
            }
         } else if (item.indexOf("Th\u00eam m\u1ee5c") != -1) {
            Item2 record = (Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
            // Offering a bag record: with rankIndex 0 its element must be 0, and otherwise its
            // maxStack must be 1.
            boolean tradable = true;
            if (GameState.getInstance().rankIndex == 0) {
               if (record.element != 0) {
                  tradable = false;
               }
            } else if (record.maxStack != 1) {
               tradable = false;
            }

            if (tradable) {
               // Stacks ask for a quantity up to their count. A single item is added at once, with
               // valueTable created on demand and capped at 6 entries. The server is told first,
               // then the record goes into the local table, and lastTab is set to -1 before
               // syncTab.
               if (record.count > 1) {
                  TradeScreen.getInstance().showTextPopup("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng giao d\u1ecbch", record.count, 1, (byte)0);
               } else {
                  if (GameState.getInstance().valueTable == null) {
                     GameState.getInstance().valueTable = new Hashtable();
                  }

                  if (GameState.getInstance().valueTable.size() < 6) {
                     NetworkSender.getInstance().sendTradeAddItem(GameState.getInstance().rankIndex, record.timestamp, (short)record.version, (short)1);
                     TradeScreen.getInstance().addRecord(GameState.getInstance().valueTable, record, (short)1);
                     TradeScreen.getInstance().lastTab = -1;
                     TradeScreen.getInstance().syncTab();
                  } else {
                     GameScreen2.getInstance().addMessage("Kh\u00f4ng c\u00f3 th\u00eam m\u1ee5c \u0111\u1ec3 th\u00eam");
                  }
               }
            } else {
               GameScreen2.getInstance().addMessage("M\u1eb7t h\u00e0ng n\u00e0y kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c giao d\u1ecbch");
            }
         } else if (item.indexOf("Thu h\u1ed3i h\u00e0ng h\u00f3a") != -1) {
            // Withdrawing needs the selected key in valueTable. It sends the removal, deletes the
            // entry locally and turns an emptied table into null.
            if (GameState.getInstance().valueTable != null && GameState.getInstance().valueTable.containsKey(new Integer(TradeScreen.getInstance().myGrid.getSelectedIndex()))) {
               Item2 record = (Item2)GameState.getInstance().valueTable.get(new Integer(TradeScreen.getInstance().myGrid.getSelectedIndex()));
               NetworkSender.getInstance().sendTradeRemoveItem(record.timestamp, (short)TradeScreen.getInstance().myGrid.getSelectedIndex());
               GameState.getInstance().valueTable.remove(new Integer(TradeScreen.getInstance().myGrid.getSelectedIndex()));
               if (GameState.getInstance().valueTable.isEmpty()) {
                  GameState.getInstance().valueTable = null;
               }

               TradeScreen.getInstance().lastTab = -1;
               TradeScreen.getInstance().syncTab();
            }
         } else if (item.indexOf("Nh\u1eadp ti\u1ec1n v\u00e0ng") != -1) {
            // Gold offers use BattleUnit.clearCounter as the ceiling and are refused when it is 0.
            if (BattleUnit.clearCounter == 0) {
               GameScreen2.getInstance().addMessage("Ti\u1ec1n l\u00e0 0");
            } else {
               TradeScreen.getInstance().showTextPopup("Nh\u1eadp s\u1ed1 ti\u1ec1n giao d\u1ecbch", BattleUnit.clearCounter, 1, (byte)0);
            }
         } else if (item.indexOf("Giao d\u1ecbch b\u1ecb kh\u00f3a") != -1) {
            // Locking sets selfConfirmed before the request goes out. Confirming needs both
            // selfConfirmed and partnerConfirmed, then sends code 5 with GameState.score.
            TradeScreen.getInstance().selfConfirmed = true;
            NetworkSender.getInstance().sendTradeLock();
         } else if (item.indexOf("X\u00e1c \u0111\u1ecbnh giao d\u1ecbch") != -1) {
            if (!TradeScreen.getInstance().selfConfirmed) {
               GameScreen2.getInstance().addMessage("Vui l\u00f2ng kh\u00f3a giao d\u1ecbch tr\u01b0\u1edbc");
            } else if (!TradeScreen.getInstance().partnerConfirmed) {
               GameScreen2.getInstance().addMessage("B\u00ean kia kh\u00f4ng b\u1ecb kh\u00f3a, vui l\u00f2ng \u0111\u1ee3i");
            } else {
               NetworkSender.getInstance().sendTradeRequest((byte)5, GameState.getInstance().score);
            }
         }
         break;
      case 10:
         // Type 10: equipment. selectedTab 1 acts on the bag record in scriptTable at activeMenu;
         // any other tab acts on the worn record in itemTable at BattleUi.effect.
         if (BattleUi.getInstance().selectedTab == 1) {
            // Attribute and detail labels skip this block and reach the shared viewer below it.
            if (item.indexOf("Xem thu\u1ed9c t\u00ednh") == -1 && item.indexOf("Xem chi ti\u1ebft") == -1) {
               if (item.indexOf("Trang b\u1ecb") != -1) {
                  Item2 record = (Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
                  // Records with growth 1 are refused outright, before any wearability check.
                  if (record.growth == 1) {
                     GameScreen2.getInstance().addMessage("Kh\u00f4ng th\u1ec3 trang b\u1ecb con d\u1ea5u");
                     break;
                  }

                  DebugLog.getInstance().log((new StringBuffer()).append("byteEquipType:").append(record.equipSlot).toString());
                  // wearable starts false. A positive grade asks canWearArmor, then an equipSlot
                  // of 10 or more asks canWieldWeapon, whose answer replaces the first. A record
                  // with grade 0 and a slot below 10 stays unwearable.
                  boolean wearable = false;
                  if (record.grade > 0) {
                     wearable = Actor.canWearArmor(BattleUnit.instance.job, record.grade);
                  }

                  if (record.equipSlot >= 10) {
                     wearable = Actor.canWieldWeapon(BattleUnit.instance.job, record.equipSlot);
                  }

                  if (wearable) {
                     // A level above the player's is refused. maxStack 2 with element 0 asks for
                     // confirmation with code 127 first; anything else sends equip action 4 with
                     // the bag slot and timestamp.
                     if (record.level > BattleUnit.instance.level) {
                        GameScreen2.getInstance().addMessage("Tr\u00ecnh \u0111\u1ed9 c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7");
                        break;
                     }

                     if (record.maxStack == 2 && record.element == 0) {
                        SceneManager.getInstance().showLayer((byte)7);
                        TradeScreen.getInstance().openMessage((byte)127, "R\u00e0ng bu\u1ed9c sau thi\u1ebft b\u1ecb, x\u00e1c \u0111\u1ecbnh thi\u1ebft b\u1ecb?", (byte)2);
                     } else {
                        GameScreen2.getInstance().setPanelVisible(true);
                        NetworkSender.getInstance().sendEquipAction((byte)4, GameState.getInstance().activeMenu.getSelectedIndex(), record.timestamp);
                     }
                  } else {
                     // The refusal names the kind by grade 1 to 3, otherwise by equipSlot 1 to 5.
                     // Other values leave only the base text.
                     StringBuffer buffer = new StringBuffer();
                     buffer.append("Kh\u00f4ng th\u1ec3 Trang b\u1ecb");
                     if (record.grade == 1) {
                        buffer.append("V\u1ea3i");
                     } else if (record.grade == 2) {
                        buffer.append("\u00c1o gi\u00e1p nh\u1eb9");
                     } else if (record.grade == 3) {
                        buffer.append("\u00c1o gi\u00e1p n\u1eb7ng");
                     } else if (record.equipSlot == 1) {
                        buffer.append("Dao g\u0103m");
                     } else if (record.equipSlot == 2) {
                        buffer.append("B\u00faa");
                     } else if (record.equipSlot == 3) {
                        buffer.append("Nh\u00e2n vi\u00ean");
                     } else if (record.equipSlot == 4) {
                        buffer.append("Cung v\u00e0 m\u0169i t\u00ean");
                     } else if (record.equipSlot == 5) {
                        buffer.append("Ki\u1ebfm");
                     }

                     GameScreen2.getInstance().addMessage(buffer.toString());
                  }
               } else if (item.indexOf("V\u1ee9t b\u1ecf") != -1) {
                  // The prompt joins a trimmed copy of the discard label, the item title and a
                  // full-width question mark. This menu confirms with code 122; the bag menus 36
                  // to 39 build the same prompt with codes 123 to 126.
                  StringBuffer buffer = new StringBuffer();
                  buffer.append("V\u1ee9t b\u1ecf".substring(0, 1));
                  buffer.append("V\u1ee9t b\u1ecf".substring(3));
                  buffer.append(" ");
                  buffer.append(((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title);
                  buffer.append(" ");
                  buffer.append("\uff1f");
                  SceneManager.getInstance().showLayer((byte)7);
                  TradeScreen.getInstance().openMessage((byte)122, buffer.toString(), (byte)2);
               } else if (item.indexOf("Th\u00eam") == -1 && item.indexOf("Th\u00eam m\u1ee5c") == -1) {
                  if (item.indexOf("\u0110\u1ee5c l\u1ed7") != -1) {
                     // Without recipesReady the request goes straight to the server. With it, a
                     // confirmation is built locally.
                     if (GameState.recipesReady) {
                        byte[] holes = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).reserved;
                        // Filled holes are the non-zero bytes in the record's reserved array, and
                        // the cost is GameState.levels at that count. With 2 filled, the prompt
                        // names hole 3 and shows levels[2]. From the tenth hole on, the second
                        // prompt text is used.
                        int filled = 0;

                        for(int i = 0; i < holes.length; ++i) {
                           if (holes[i] != 0) {
                              ++filled;
                           }
                        }

                        byte stoneCount = GameState.getInstance().punchStones;
                        int cost = GameState.getInstance().levels[filled];
                        SceneManager.getInstance().showLayer((byte)7);
                        if (filled + 1 < 10) {
                           TradeScreen.getInstance().openMessage((byte)103, (new StringBuffer()).append("V\u1ecb tr\u00ed \u0111\u1ea5m hi\u1ec7n t\u1ea1i l\u00e0 v\u1ecb tr\u00ed \u0111\u1ea7u ti\u00ean").append(filled + 1).append("L\u1ed7, c\u1ea7n 1 l\u1ed7 \u0111\u1ee5c \u0111\u00e1, c\u1ea7n ti\u1ec1n").append(cost).append(",\u6253\u5b54\u6210\u529f\u7387100%\uff0c\u786e\u5b9a\u7ee7\u7eed\u5417\uff1f").toString(), (byte)2);
                        } else {
                           TradeScreen.getInstance().openMessage((byte)103, (new StringBuffer()).append("V\u1ecb tr\u00ed \u0111\u1ea5m hi\u1ec7n t\u1ea1i l\u00e0 v\u1ecb tr\u00ed \u0111\u1ea7u ti\u00ean").append(filled + 1).append("L\u1ed7, c\u1ea7n 1 l\u1ed7 \u0111\u1ee5c \u0111\u00e1, c\u1ea7n ti\u1ec1n").append(cost).append(",#S3\u6253\u5b54\u6709\u5931\u8d25\u51e0\u7387\uff0c\u5982\u5931\u8d25\u4f1a\u5931\u53bb\u5f53\u524d\u88c5\u5907#E\uff0c\u786e\u5b9a\u7ee7\u7eed\u5417\uff1f").toString(), (byte)2);
                        }
                     } else {
                        GameScreen2.getInstance().setPanelVisible(true);
                        NetworkSender.getInstance().sendPunchHole();
                     }
                  } else if (item.indexOf("Kh\u1ea3m n\u1ea1m") != -1) {
                     // Inlay and removal store the bag slot in optionCount and set
                     // BattleUi.tradeType to 1 or 2 before opening screen 11.
                     GameState.getInstance().optionCount = GameState.getInstance().activeMenu.getSelectedIndex();
                     BattleUi.tradeType = 1;
                     BattleUi.getInstance().openScreen((byte)11, "\u0110\u00e1 qu\u00fd");
                  } else if (item.indexOf("Th\u00e1o g\u1ee1") != -1) {
                     GameState.getInstance().optionCount = GameState.getInstance().activeMenu.getSelectedIndex();
                     BattleUi.tradeType = 2;
                     BattleUi.getInstance().openScreen((byte)11, "\u0110\u00e1 qu\u00fd");
                  }
               } else {
                  // The add labels insert a tag for the selected tab and slot into the chat form.
                  ChatMessageForm.getInstance().insertChannelTag(BattleUi.getInstance().selectedTab, GameState.getInstance().activeMenu.getSelectedIndex());
               }
               break;
            }

            // Shared viewer with the same rules as elsewhere, except that each field is looked up
            // in scriptTable again rather than read from one record.
            String title = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title;
            int color;
            if (((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).needLevel == 0) {
               color = 6579300;
            } else {
               color = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price;
            }

            String description = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).description;
            byte classType = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).classType;
            if (description.equals("")) {
               BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
               new MenuScreen2((new StringBuffer()).append(title).append(classType > 0 ? (new StringBuffer()).append(" +").append(classType).toString() : "").toString(), color, this.menuType);
               MenuScreen2.getInstance().countItems();
            } else {
               new MenuScreen2(title, color, this.menuType);
               MenuScreen2.getInstance().setText(description);
            }
         } else {
            Item2 record = (Item2)GameState.getInstance().itemTable.get(new Integer(BattleUi.getInstance().effect.getSelectedIndex()));
            if (item.indexOf("Xem thu\u1ed9c t\u00ednh") != -1) {
               if (record.description.equals("")) {
                  BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().itemTable, BattleUi.getInstance().effect.getSelectedIndex());
                  new MenuScreen2((new StringBuffer()).append(record.title).append(record.classType > 0 ? (new StringBuffer()).append(" +").append(record.classType).toString() : "").toString(), record.price, this.menuType);
                  MenuScreen2.getInstance().countItems();
               } else {
                  new MenuScreen2(record.title, record.price, this.menuType);
                  MenuScreen2.getInstance().setText(record.description);
               }
            } else if (item.indexOf("D\u1ee1 b\u1ecf") != -1) {
               // Unequipping is refused when the bag already holds keyState or more records. A
               // null or empty bag never counts as full.
               if (GameState.getInstance().scriptTable != null && !GameState.getInstance().scriptTable.isEmpty() && GameState.getInstance().scriptTable.size() >= GameState.getInstance().keyState) {
                  GameScreen2.getInstance().addMessage("Ba l\u00f4 c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u1ea7y");
               } else {
                  GameScreen2.getInstance().setPanelVisible(true);
                  NetworkSender.getInstance().sendEquipAction((byte)2, BattleUi.getInstance().effect.getSelectedIndex(), record.timestamp);
               }
            } else if (item.indexOf("Th\u00eam") != -1 || item.indexOf("Th\u00eam m\u1ee5c") != -1) {
               ChatMessageForm.getInstance().insertChannelTag(BattleUi.getInstance().selectedTab, BattleUi.getInstance().effect.getSelectedIndex());
            }
         }
         break;
      case 34:
         if (GameState.getInstance().actionQueue != null) {
            // Type 34: guild members. The member is the actionQueue element at the selected slot,
            // and nothing runs when actionQueue is null.
            UnitStats member = (UnitStats)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount());
            if (item.indexOf("Ki\u1ec3m tra") != -1) {
               new MenuScreen2("D\u1eef li\u1ec7u nh\u00e2n v\u1eadt", 0, this.menuType);
               if (member.selected) {
                  NetworkSender.getInstance().sendViewPlayer((byte)1, member.hp, "");
               } else {
                  NetworkSender.getInstance().sendViewPlayerByName(member.nickname);
               }
            } else if (item.indexOf("Th\u00eam th\u00e0nh vi\u00ean") != -1) {
               ChatMessageForm.getInstance().subject = "Th\u00eam th\u00e0nh vi\u00ean";
               ChatMessageForm.getInstance().applyMode((byte)20);
            } else if (item.indexOf("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0") != -1) {
               ChatMessageForm.getInstance().openStartChat(member.nickname);
            } else if (item.indexOf("\u0110\u1ed9i m\u1eddi") != -1) {
               NetworkSender.getInstance().sendTeamInvite(member.nickname);
            } else if (item.indexOf("Th\u00eam l\u00e0m b\u1ea1n") != -1) {
               NetworkSender.getInstance().sendRelation((byte)2, (byte)1, member.nickname);
            } else if (item.indexOf("Th\u00eam t\u00ean m\u00e0u \u0111en") != -1) {
               NetworkSender.getInstance().sendRelation((byte)2, (byte)2, member.nickname);
            } else if (item.indexOf("Qu\u1ea3n l\u00fd b\u0103ng \u0111\u1ea3ng") != -1) {
               // Management builds its own submenu from guildRank, and rank 1 is refused. Rank 3
               // gets promote for state 1 and demote for state 2, the leave/expel label for anyone
               // but the player, and always upgrade. Rank 2 gets only the leave/expel label. The
               // panel then reopens on return layer 5.
               if (BattleUnit.instance.guildRank == 1) {
                  GameScreen2.getInstance().addMessage("B\u1ea1n kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p");
               } else {
                  Vector options = new Vector();
                  if (BattleUnit.instance.guildRank == 3) {
                     if (!member.nickname.equals(BattleUnit.instance.name)) {
                        if (member.state == 1) {
                           options.addElement("V\u1ecb tr\u00ed th\u0103ng ti\u1ebfn");
                        }

                        if (member.state == 2) {
                           options.addElement("V\u1ecb tr\u00ed th\u1ea5p h\u01a1n");
                        }

                        options.addElement("Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng");
                     }

                     options.addElement("N\u00e2ng c\u1ea5p b\u0103ng \u0111\u1ea3ng");
                  } else if (BattleUnit.instance.guildRank == 2) {
                     options.addElement("Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng");
                  }

                  String[] labels = new String[options.size()];

                  for(short i = 0; i < options.size(); ++i) {
                     labels[i] = (String)options.elementAt(i);
                  }

                  closeAfter = false;
                  this.init();
                  this.open((byte)5, this.menuType, labels);
               }
            } else if (item.indexOf("Th\u00f4ng tin b\u0103ng \u0111\u1ea3ng") != -1) {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendGuildRequest((byte)8, (byte)0, 0);
            // Leaving follows the guild info in a member's menu; in the management menu the same words expel.
            } else if (item.indexOf("Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng") != -1 && index > 0 && this.menuItems[index - 1].indexOf("Th\u00f4ng tin b\u0103ng \u0111\u1ea3ng") != -1) {
               // The guild confirmations record their action in lastOption, as 0 to 4 in the order
               // of these branches, before or alongside the dialog on layer 7.
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage(this.menuType, (new StringBuffer()).append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n b\u1ecf thu\u1ed1c l\u00e1").append(BattleUnit.instance.guildName).append("Ph\u1ea3i kh\u00f4ng").toString(), (byte)2);
               GameState.getInstance().lastOption = 0;
            } else if (item.indexOf("V\u1ecb tr\u00ed th\u0103ng ti\u1ebfn") != -1) {
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage(this.menuType, (new StringBuffer()).append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n \u0111\u1eb7t").append(member.nickname).append("C\u00f3 ph\u1ea3i l\u00e0 m\u1ed9t ph\u00f3 ch\u00faa?").toString(), (byte)2);
               GameState.getInstance().lastOption = 1;
            } else if (item.indexOf("V\u1ecb tr\u00ed th\u1ea5p h\u01a1n") != -1) {
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage(this.menuType, (new StringBuffer()).append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n \u0111\u1eb7t").append(member.nickname).append("\u0110\u1eb7t \u0111\u1ec3 gi\u00fap c\u00f4ng ch\u00fang?").toString(), (byte)2);
               GameState.getInstance().lastOption = 2;
            } else if (item.indexOf("Tho\u00e1t kh\u1ecfi b\u0103ng \u0111\u1ea3ng") != -1) {
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage(this.menuType, (new StringBuffer()).append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n \u0111\u1eb7t").append(member.nickname).append("\u0110\u00e1nh b\u1eadt b\u0103ng \u0111\u1ea3ng?").toString(), (byte)2);
               GameState.getInstance().lastOption = 3;
            } else if (item.indexOf("N\u00e2ng c\u1ea5p b\u0103ng \u0111\u1ea3ng") != -1) {
               // Upgrades stop at guildLevel 3. The prompt reads the member limit and the cost at
               // index guildLevel - 1, so level 2 shows entry 1 of each array.
               if (BattleUnit.instance.guildLevel >= 3) {
                  GameScreen2.getInstance().addMessage("\u0110\u00e3 \u0111\u1ea1t \u0111\u1ebfn c\u1ea5p cao nh\u1ea5t c\u1ee7a b\u0103ng \u0111\u1ea3ng");
               } else {
                  SceneManager.getInstance().showLayer((byte)7);
                  TradeScreen.getInstance().openMessage(this.menuType, (new StringBuffer()).append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n n\u00e2ng c\u1ea5p b\u0103ng \u0111\u1ea3ng l\u00ean").append(BattleUnit.instance.guildLevel + 1).append("C\u1ea5p").append(BattleUnit.instance.guildMemberLimits[BattleUnit.instance.guildLevel - 1]).append("Ng\u01b0\u1eddi)").append("Chi ph\u00ed").append(BattleUnit.instance.guildUpgradeCosts[BattleUnit.instance.guildLevel - 1]).append("Ti\u1ec1n v\u00e0ng?").toString(), (byte)2);
                  GameState.getInstance().lastOption = 4;
               }
            }
         }
         break;
      case 35: {
         UnitStats member = null;
         // Type 35: team. The member is found in GameState.events by findIndex with tradeSlot. The
         // team actions send codes 5, 7, 3 and 4 with the member's hp value.
         if (GameState.getInstance().events != null) {
            member = (UnitStats)GameState.getInstance().events.elementAt(BattleUi.getInstance().findIndex(BattleUi.getInstance().tradeSlot, GameState.getInstance().events));
         }

         if (item.indexOf("Ki\u1ec3m tra") != -1) {
            new MenuScreen2("D\u1eef li\u1ec7u nh\u00e2n v\u1eadt", 0, this.menuType);
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendViewPlayer((byte)1, member.hp, "");
         } else if (item.indexOf("\u0110\u1ed9i m\u1eddi") != -1) {
            ChatMessageForm.getInstance().subject = "\u0110\u1ed9i m\u1eddi";
            ChatMessageForm.getInstance().applyMode((byte)20);
         } else if (item.indexOf("Chuy\u1ec3n \u0111\u1ed9i tr\u01b0\u1edfng") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendTeamAction((byte)5, member.hp);
         } else if (item.indexOf("X\u00f3a ng\u01b0\u1eddi ch\u01a1i") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendTeamAction((byte)7, member.hp);
         } else if (item.indexOf("R\u1eddi kh\u1ecfi \u0111\u1ed9i") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendLeaveTeam();
         } else if (item.indexOf("Tr\u1ee3 l\u00fd b\u1ed5 nhi\u1ec7m") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendTeamAction((byte)3, member.hp);
         } else if (item.indexOf("H\u1ee7y tr\u1ee3 l\u00fd") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendTeamAction((byte)4, member.hp);
         } else if (item.indexOf("V\u1ecb tr\u00ed ng\u01b0\u1eddi ch\u01a1i") != -1) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Thay \u0111\u1ed5i \u0111\u1ed9i h\u00ecnh c\u1ea7u th\u1ee7 hi\u1ec7n t\u1ea1i?");
            SceneManager.getInstance().showLayer((byte)7);
            TradeScreen.getInstance().openMessage(this.menuType, buffer.toString(), (byte)2);
         } else if (item.indexOf("Th\u00eam l\u00e0m b\u1ea1n") != -1) {
            NetworkSender.getInstance().sendRelation((byte)2, (byte)1, member.nickname);
         } else if (item.indexOf("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0") != -1) {
            ChatMessageForm.getInstance().openStartChat(member.nickname);
         }
         break;
      }
      case 36: {
         // Type 36: usable bag items. The use request carries the slot and timestamp, the shortcut
         // entry passes title, code and price, and discard confirms with code 123.
         if (item.indexOf("Xem thu\u1ed9c t\u00ednh") == -1 && item.indexOf("Xem chi ti\u1ebft") == -1) {
            if (item.indexOf("S\u1eed d\u1ee5ng") != -1) {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendUseItem((byte)2, GameState.getInstance().activeMenu.getSelectedIndex(), ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp);
            } else if (item.indexOf("\u0110\u1eb7t ph\u00edm t\u1eaft") != -1) {
               BattleUi.getInstance().showWithWidth(((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title, ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).code, ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price);
            } else if (item.indexOf("V\u1ee9t b\u1ecf") != -1) {
               StringBuffer buffer = new StringBuffer();
               buffer.append("V\u1ee9t b\u1ecf".substring(0, 1));
               buffer.append("V\u1ee9t b\u1ecf".substring(3));
               buffer.append(" ");
               buffer.append(((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title);
               buffer.append(" ");
               buffer.append("\uff1f");
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage((byte)123, buffer.toString(), (byte)2);
            } else if (item.indexOf("Th\u00eam m\u1ee5c") != -1) {
               ChatMessageForm.getInstance().insertTypedTag(this.menuType, GameState.getInstance().activeMenu.getSelectedIndex());
            }
            break;
         }

         String title = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title;
         int color;
         if (((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).needLevel == 0) {
            color = 6579300;
         } else {
            color = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price;
         }

         String description = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).description;
         byte classType = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).classType;
         if (description.equals("")) {
            BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
            new MenuScreen2((new StringBuffer()).append(title).append(classType > 0 ? (new StringBuffer()).append(" +").append(classType).toString() : "").toString(), color, this.menuType);
            MenuScreen2.getInstance().countItems();
         } else {
            new MenuScreen2(title, color, this.menuType);
            MenuScreen2.getInstance().setText(description);
         }
         break;
      }
      case 37: {
         // Type 37: bag items without use or shortcut entries. Discard confirms with code 124, and
         // the attribute labels reach the viewer below.
         if (item.indexOf("Xem thu\u1ed9c t\u00ednh") == -1 && item.indexOf("Xem chi ti\u1ebft") == -1) {
            if (item.indexOf("V\u1ee9t b\u1ecf") != -1) {
               StringBuffer buffer = new StringBuffer();
               buffer.append("V\u1ee9t b\u1ecf".substring(0, 1));
               buffer.append("V\u1ee9t b\u1ecf".substring(3));
               buffer.append(" ");
               buffer.append(((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title);
               buffer.append(" ");
               buffer.append("\uff1f");
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage((byte)124, buffer.toString(), (byte)2);
            } else if (item.indexOf("Th\u00eam m\u1ee5c") != -1) {
               ChatMessageForm.getInstance().insertTypedTag(this.menuType, GameState.getInstance().activeMenu.getSelectedIndex());
            }
            break;
         }

         String title = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title;
         int color;
         if (((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).needLevel == 0) {
            color = 6579300;
         } else {
            color = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price;
         }

         String description = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).description;
         byte classType = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).classType;
         if (description.equals("")) {
            BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
            new MenuScreen2((new StringBuffer()).append(title).append(classType > 0 ? (new StringBuffer()).append(" +").append(classType).toString() : "").toString(), color, this.menuType);
            MenuScreen2.getInstance().countItems();
         } else {
            new MenuScreen2(title, color, this.menuType);
            MenuScreen2.getInstance().setText(description);
         }
         break;
      }
      case 38: {
         // Type 38: the record is read once up front. Use goes through sendUseSpecialItem, and
         // discard confirms with code 125.
         Item2 record = (Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()));
         if (item.indexOf("Xem thu\u1ed9c t\u00ednh") == -1 && item.indexOf("Xem chi ti\u1ebft") == -1) {
            if (item.indexOf("S\u1eed d\u1ee5ng") != -1) {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendUseSpecialItem((byte)2, GameState.getInstance().activeMenu.getSelectedIndex(), record.timestamp);
            } else if (item.indexOf("\u0110\u1eb7t ph\u00edm t\u1eaft") != -1) {
               BattleUi.getInstance().showWithWidth(record.title, record.code, record.price);
            } else if (item.indexOf("V\u1ee9t b\u1ecf") != -1) {
               StringBuffer buffer = new StringBuffer();
               buffer.append("V\u1ee9t b\u1ecf".substring(0, 1));
               buffer.append("V\u1ee9t b\u1ecf".substring(3));
               buffer.append(" ");
               buffer.append(record.title);
               buffer.append(" ");
               buffer.append("\uff1f");
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage((byte)125, buffer.toString(), (byte)2);
            } else if (item.indexOf("Th\u00eam m\u1ee5c") != -1) {
               ChatMessageForm.getInstance().insertTypedTag(this.menuType, GameState.getInstance().activeMenu.getSelectedIndex());
            }
            break;
         }

         String title = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title;
         int color;
         if (((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).needLevel == 0) {
            color = 6579300;
         } else {
            color = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price;
         }

         String description = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).description;
         byte classType = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).classType;
         if (description.equals("")) {
            BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
            new MenuScreen2((new StringBuffer()).append(title).append(classType > 0 ? (new StringBuffer()).append(" +").append(classType).toString() : "").toString(), color, this.menuType);
            MenuScreen2.getInstance().countItems();
         } else {
            new MenuScreen2(title, color, this.menuType);
            MenuScreen2.getInstance().setText(description);
         }
         break;
      }
      case 39: {
         // Type 39: use targets BattleUnit.targetId with a trailing 3, and discard confirms with
         // code 126.
         if (item.indexOf("Xem thu\u1ed9c t\u00ednh") == -1 && item.indexOf("Xem chi ti\u1ebft") == -1) {
            if (item.indexOf("S\u1eed d\u1ee5ng") != -1) {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender sender = NetworkSender.getInstance();
               byte slot = GameState.getInstance().activeMenu.getSelectedIndex();
               int timestamp = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).timestamp;
               sender.sendUseItemOn((byte)2, slot, timestamp, BattleUnit.instance.targetId, (byte)3);
            } else if (item.indexOf("\u0110\u1eb7t ph\u00edm t\u1eaft") != -1) {
               BattleUi.getInstance().showWithWidth(((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title, ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).code, ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price);
            } else if (item.indexOf("V\u1ee9t b\u1ecf") != -1) {
               StringBuffer buffer = new StringBuffer();
               buffer.append("V\u1ee9t b\u1ecf".substring(0, 1));
               buffer.append("V\u1ee9t b\u1ecf".substring(3));
               buffer.append(" ");
               buffer.append(((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title);
               buffer.append(" ");
               buffer.append("\uff1f");
               SceneManager.getInstance().showLayer((byte)7);
               TradeScreen.getInstance().openMessage((byte)126, buffer.toString(), (byte)2);
            } else if (item.indexOf("Th\u00eam m\u1ee5c") != -1) {
               ChatMessageForm.getInstance().insertTypedTag(this.menuType, GameState.getInstance().activeMenu.getSelectedIndex());
            }
            break;
         }

         String title = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).title;
         int color;
         if (((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).needLevel == 0) {
            color = 6579300;
         } else {
            color = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).price;
         }

         String description = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).description;
         byte classType = ((Item2)GameState.getInstance().scriptTable.get(new Integer(GameState.getInstance().activeMenu.getSelectedIndex()))).classType;
         if (description.equals("")) {
            BattleScreen.getInstance().loadSquadFromTable(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
            new MenuScreen2((new StringBuffer()).append(title).append(classType > 0 ? (new StringBuffer()).append(" +").append(classType).toString() : "").toString(), color, this.menuType);
            MenuScreen2.getInstance().countItems();
         } else {
            new MenuScreen2(title, color, this.menuType);
            MenuScreen2.getInstance().setText(description);
         }
         break;
      }
      case 42: {
         // Type 42: the chat entry menu. Every person action uses shopName when it is non-empty,
         // and shopOwner otherwise.
         String target;
         // The longer private-chat label is tested before the shorter chat label, so it never
         // reaches the plain chat branch.
         if (item.indexOf("Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            ChatMessageForm.getInstance().openStartChat(target);
         } else if (item.indexOf("Tr\u00f2 chuy\u1ec7n") != -1) {
            ChatMessageForm.getInstance().applyMode((byte)40);
         } else if (item.indexOf("N\u00f3i k\u00eanh") != -1) {
            int channel = 0;
            // flagByte maps to a chat channel: 6 to 0, 4 to 4, 2 to 10, 5 to 3, 3 to 2 and 1 to 1;
            // any other value leaves 0. The result is stored in lastKind before the form opens.
            if (GameState.getInstance().flagByte == 6) {
               channel = 0;
            } else if (GameState.getInstance().flagByte == 4) {
               channel = 4;
            } else if (GameState.getInstance().flagByte == 2) {
               channel = 10;
            } else if (GameState.getInstance().flagByte == 5) {
               channel = 3;
            } else if (GameState.getInstance().flagByte == 3) {
               channel = 2;
            } else if (GameState.getInstance().flagByte == 1) {
               channel = 1;
            }

            GameState.getInstance().lastKind = (byte)channel;
            ChatMessageForm.getInstance().applyMode((byte)40);
         } else if (item.indexOf("Th\u00eam l\u00e0m b\u1ea1n") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            NetworkSender.getInstance().sendRelation((byte)2, (byte)1, target);
         } else if (item.indexOf("Th\u00eam t\u00ean m\u00e0u \u0111en") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            NetworkSender.getInstance().sendRelation((byte)2, (byte)2, target);
         } else if (item.indexOf("Th\u00eam v\u00e0o nh\u01b0 m\u1ed9t k\u1ebb th\u00f9") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            // The relation requests differ only in their second byte, 1, 2 or 3.
            NetworkSender.getInstance().sendRelation((byte)2, (byte)3, target);
         } else if (item.indexOf("\u0110\u1ed9i m\u1eddi") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            NetworkSender.getInstance().sendTeamInvite(target);
         } else if (item.indexOf("Th\u00eam th\u00e0nh vi\u00ean") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            NetworkSender.getInstance().sendGuildInvite(target);
         } else if (item.indexOf("Xem c\u00e1c m\u1ee5c") != -1) {
            // The notice's first character is read as a number. 0 or 1 marks an item link whose id
            // sits between the first "F" and the first "[", so a link starting "1F123[" asks for
            // item 123. Larger values show the text as it is.
            String link = "";
            if (BattleUi.getInstance().shopNotice != null && !BattleUi.getInstance().shopNotice.equals("")) {
               link = BattleUi.getInstance().shopNotice;
            }

            if (Integer.parseInt(link.substring(0, 1)) <= 1) {
               GameScreen2.getInstance().setPanelVisible(true);
               int itemId = Integer.parseInt(link.substring(link.indexOf("F") + 1, link.indexOf("[")));
               NetworkSender.getInstance().sendViewLinkedItem(itemId);
            } else {
               BattleUi.getInstance().showText(link);
            }
         } else if (item.indexOf("G\u1eedi th\u01b0") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            ChatMessageForm.getInstance().openMessage(target, "");
         } else if (item.indexOf("Tr\u1ea3 l\u1eddi") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            ChatMessageForm.getInstance().openGmHelp(target);
         } else if (item.indexOf("Ki\u1ec3m tra") != -1) {
            if (BattleUi.getInstance().shopName != null && !BattleUi.getInstance().shopName.equals("")) {
               target = BattleUi.getInstance().shopName;
            } else {
               target = BattleUi.getInstance().shopOwner;
            }

            new MenuScreen2("D\u1eef li\u1ec7u nh\u00e2n v\u1eadt", 0, this.menuType);
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendViewPlayer((byte)2, 0, target);
         } else if (item.indexOf("G\u1eedi tin nh\u1eafn") != -1) {
            ChatMessageForm.getInstance().applyMode((byte)40);
         } else if (item.indexOf("X\u00f3a th\u00f4ng tin") != -1) {
            // flagByte picks the single GameState list to set to null. Values 0 to 8 each have
            // their own list, and other values clear nothing.
            if (GameState.getInstance().flagByte == 0) {
               if (GameState.getInstance().chatLog != null) {
                  GameState.getInstance().chatLog = null;
               }
            } else if (GameState.getInstance().flagByte == 2) {
               if (GameState.getInstance().buffs != null) {
                  GameState.getInstance().buffs = null;
               }
            } else if (GameState.getInstance().flagByte == 6) {
               if (GameState.getInstance().sprites != null) {
                  GameState.getInstance().sprites = null;
               }
            } else if (GameState.getInstance().flagByte == 5) {
               if (GameState.getInstance().nodes != null) {
                  GameState.getInstance().nodes = null;
               }
            } else if (GameState.getInstance().flagByte == 4) {
               if (GameState.getInstance().edges != null) {
                  GameState.getInstance().edges = null;
               }
            } else if (GameState.getInstance().flagByte == 1) {
               if (GameState.getInstance().effects != null) {
                  GameState.getInstance().effects = null;
               }
            } else if (GameState.getInstance().flagByte == 3) {
               if (GameState.getInstance().bubbles != null) {
                  GameState.getInstance().bubbles = null;
               }
            } else if (GameState.getInstance().flagByte == 8) {
               if (GameState.getInstance().texts != null) {
                  GameState.getInstance().texts = null;
               }
            } else if (GameState.getInstance().flagByte == 7 && GameState.getInstance().icons != null) {
               GameState.getInstance().icons = null;
            }
         }
         break;
      }
      case 61:
         // Type 61: skills. Any detail view still open is closed and reset before the entry runs.
         if (BattleUi.getInstance().detailShown) {
            BattleUi.getInstance().detailShown = false;
            MenuScreen2.getInstance().reset();
         }

         if (item.indexOf("Ki\u1ec3m tra") != -1) {
            // shopMode 0 reads GameState.lines and 1 reads marks. Mode 2 shows a book from buffs
            // only when the slot falls inside that list.
            if (BattleUi.getInstance().shopMode == 0) {
               new MenuScreen2(((Unit)GameState.getInstance().lines.elementAt(BattleUi.getInstance().getSlotCount())).name, 0, this.menuType);
               MenuScreen2.getInstance().setText(((Unit)GameState.getInstance().lines.elementAt(BattleUi.getInstance().getSlotCount())).title);
               MenuScreen2.getInstance().setSoftKeys(1, 4, 2);
               BattleUi.getInstance().detailShown = true;
            } else if (BattleUi.getInstance().shopMode == 1) {
               new MenuScreen2(((Unit)GameState.getInstance().marks.elementAt(BattleUi.getInstance().getSlotCount())).name, 0, this.menuType);
               MenuScreen2.getInstance().setText(((Unit)GameState.getInstance().marks.elementAt(BattleUi.getInstance().getSlotCount())).title);
               MenuScreen2.getInstance().setSoftKeys(1, 4, 2);
               BattleUi.getInstance().detailShown = true;
            } else if (BattleUi.getInstance().shopMode == 2) {
               new MenuScreen2("M\u00f4 t\u1ea3 c\u1ee7a cu\u1ed1n s\u00e1ch", 0, this.menuType);
               MenuScreen2.getInstance().setSoftKeys(1, 100, 2);
               short row = BattleUi.getInstance().getSlotCount();
               if (GameState.getInstance().buffs != null && GameState.getInstance().buffs.size() > row) {
                  Item2 book = (Item2)GameState.getInstance().buffs.elementAt(row);
                  MenuScreen2.getInstance().setText(book.description);
               }
            }
         } else if (item.indexOf("\u0110\u1eb7t ph\u00edm t\u1eaft") != -1) {
            if (BattleUi.getInstance().shopMode == 0) {
               BattleUi.getInstance().showWithWidth(((Unit)GameState.getInstance().lines.elementAt(BattleUi.getInstance().getSlotCount())).name, ((Unit)GameState.getInstance().lines.elementAt(BattleUi.getInstance().getSlotCount())).attack, 0);
            } else {
               BattleUi.getInstance().showWithWidth(((Unit)GameState.getInstance().marks.elementAt(BattleUi.getInstance().getSlotCount())).name, ((Unit)GameState.getInstance().marks.elementAt(BattleUi.getInstance().getSlotCount())).attack, 0);
            }
         } else if (item.indexOf("S\u1eed d\u1ee5ng") != -1) {
            // Using a skill is refused while the stall is open. The layer in BattleUi.layerCode is
            // removed only when useSkill returns true.
            if (!BattleUnit.instance.shopOpen) {
               if (BattleUnit.instance.useSkill(BattleUi.getInstance().getSlotCount())) {
                  SceneManager.getInstance().removeLayer(BattleUi.getInstance().layerCode);
               }
            } else {
               GameScreen2.getInstance().addMessage("Tr\u1ea1ng th\u00e1i hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c \u0111\u00fac");
            }
         } else if (item.indexOf("N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng") != -1) {
            // Upgrade mode turns on the highlight, resets text scrolling and switches BattleUi's
            // soft keys to 1, 0, 2.
            BattleUi.getInstance().drawHighlight = true;
            TextUtil.resetScroll();
            BattleUi.getInstance().setSoftKeys(1, 0, 2);
         } else if (item.indexOf("Tr\u1edf v\u1ec1") != -1) {
            SceneManager.getInstance().showLayer((byte)7);
            TradeScreen.getInstance().openMessage(this.menuType, "B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n s\u1eed d\u1ee5ng n\u00f3?", (byte)2);
         } else if (item.indexOf("Kh\u1ea3m N\u1ea1m Thi\u00ean Th\u01b0") != -1) {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendInscribeBook(0, (byte)BattleUi.getInstance().getSlotCount());
         }
         break;
      case 63:
         if (item.indexOf("Ki\u1ec3m tra") != -1) {
            // Type 63: tasks. Checking clears actionQueue, saves BattleUi's selectedIndex and
            // scrollOffset3, sets ready, sends queries 1 and 2 for the task's map id, and opens
            // screen -127 titled with the task name.
            GameState.getInstance().actionQueue = null;
            BattleUi.getInstance().savedPrimaryDelay = (byte)BattleUi.getInstance().selectedIndex;
            BattleUi.getInstance().savedSecondaryDelay = (byte)BattleUi.getInstance().scrollOffset3;
            GameState.getInstance().ready = true;
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendQueryTask((byte)1, ((PlayerData)GameState.getInstance().waitQueue.elementAt(BattleUi.getInstance().getSlotCount())).mapId);
            NetworkSender.getInstance().sendQueryTask((byte)2, ((PlayerData)GameState.getInstance().waitQueue.elementAt(BattleUi.getInstance().getSlotCount())).mapId);
            BattleUi.getInstance().openScreen((byte)-127, ((PlayerData)GameState.getInstance().waitQueue.elementAt(BattleUi.getInstance().getSlotCount())).name);
         } else if (item.indexOf("T\u1eeb b\u1ecf") != -1) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("T\u1eeb b\u1ecf");
            buffer.append(" ");
            buffer.append(((PlayerData)GameState.getInstance().waitQueue.elementAt(BattleUi.getInstance().getSlotCount())).name);
            buffer.append(" ");
            buffer.append("\uff1f");
            // The abandon prompt is colored by colorForLevel of the task's level, and the menu
            // index goes along as a short.
            BattleUi.getInstance().showTextMessage(buffer.toString(), BattleUi.getInstance().colorForLevel(((PlayerData)GameState.getInstance().waitQueue.elementAt(BattleUi.getInstance().getSlotCount())).level), (short)index, (byte)1, -1);
         } else if (item.indexOf("Chuy\u1ec3n kho\u1ea3n") != -1) {
            // Teleporting is refused while BattleScreen is active. ObjectReader is paused around
            // the send and resumed right after it.
            if (BattleScreen.getInstance().active) {
               GameScreen2.getInstance().addMessage("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ea3i trong tr\u1eadn chi\u1ebfn");
            } else {
               GameScreen2.getInstance().setPanelVisible(true);
               ObjectReader.getInstance().pause();
               NetworkSender.getInstance().sendTeleport((byte)1, ((PlayerData)GameState.getInstance().waitQueue.elementAt(BattleUi.getInstance().getSlotCount())).mapId);
               ObjectReader.getInstance().resume();
            }
         }
         break;
      default:
         break;
      }

      // Closing uses returnScreen as it is now. Branches that reopened a submenu set closeAfter to
      // false, so the new menu stays up.
      if (closeAfter) {
         SceneManager.getInstance().removeLayer(this.returnScreen);
      }

   }

   /**
    * Prefixes each label with its 1-based number and a dot, tracks the widest result in the
    * default font, then derives the layout from the count and that width.
    */
   public void setMenuItems(String[] items) {
      this.menuItems = new String[items.length];
      int maxWidth = 0;

      short[] bounds;
      for(byte i = 0; i < this.menuItems.length; ++i) {
         // Because stored labels carry this prefix, an equals test against the plain label text
         // would fail, which is why executeMenuItem matches with indexOf.
         this.menuItems[i] = (new StringBuffer()).append(i + 1).append(".").append(items[i]).toString();
         int width = GameConfig.defaultFont.stringWidth(this.menuItems[i]);
         if (maxWidth < width) {
            maxWidth = width;
         }
      }

      bounds = new short[4];
      // Rows are fontHeight + 5 apart, and the panel is one row taller than the list. With 3 items
      // and fontHeight 15 the height is 4 * 20 = 80.
      bounds[0] = (short)((this.menuItems.length + 1) * (GameConfig.fontHeight + 5));
      bounds[1] = (short)maxWidth;
      // The first row is centred on the list's own height, not the panel's, then moved 5 down. On
      // a 320-pixel screen with 3 rows of 20 this gives (320 - 60) / 2 + 5 = 135.
      bounds[2] = (short)((GameConfig.screenHeight - (short)(this.menuItems.length * (GameConfig.fontHeight + 5))) / 2 + 5);
      // The label x centres the widest label: width 100 on a 240-pixel screen gives (240 - 100) /
      // 2 = 70.
      bounds[3] = (short)((GameConfig.screenWidth - bounds[1]) / 2);
      this.panelBounds = bounds;
      // innerBounds must come after panelBounds is set, because computeBounds reads it. With the
      // numbers above it is x 45, y 120, width 150 and height 80.
      this.innerBounds = this.computeBounds();
   }

   /**
    * The frame rectangle is recomputed from panelBounds on every paint and drawn with four border
    * colors.
    */
   public void drawFrame(Graphics graphics) {
      short[] bounds = this.computeBounds();
      short width = bounds[2];
      short height = bounds[3];
      int[] colors = new int[]{6494722, 16777215, 16763066, 11370322};
      GraphicsUtil.drawBorder(bounds[0], bounds[1], width, height, colors, true);
   }

   /**
    * The frame is half again as wide as the widest label and as tall as panelBounds[0], centred on
    * the screen. It returns x, y, width, height, which is a different order from panelBounds.
    */
   public short[] computeBounds() {
      short width = (short)(this.panelBounds[1] * 3 / 2);
      short height = this.panelBounds[0];
      short x = (short)((GameConfig.screenWidth - width) / 2);
      short y = (short)((GameConfig.screenHeight - height) / 2);
      return new short[]{x, y, width, height};
   }

   /**
    * Rows start at panelBounds[2] and step by fontHeight + 5. Each gets a box that starts 5 pixels
    * left of the text and is 10 pixels wider than the widest label, with a height of
    * chatLabelWidth + 8.
    */
   public void drawItems(Graphics graphics) {
      GameScreen2.getInstance().clearScreen();
      if (this.menuItems != null) {
         byte row;
         // Long lists draw only visibleRows rows, each showing item row + scrollOffset. Short
         // lists draw every item in its own row and also tint the selected row's box.
         if (this.menuItems.length > this.visibleRows) {
            for(row = 0; row < this.visibleRows; ++row) {
               GraphicsUtil.drawBorder(this.panelBounds[3] - 5, this.panelBounds[2] + row * (GameConfig.fontHeight + 5) - 3, this.panelBounds[1] + 10, GameConfig.chatLabelWidth + 6 + 2, new int[]{9263661, 14995858}, true);
               graphics.setColor(row == this.selectedIndex ? 10944554 : 0);
               // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the given point is the text's
               // top-left corner.
               graphics.drawString(this.menuItems[row + this.scrollOffset], this.panelBounds[3], this.panelBounds[2] + row * (GameConfig.fontHeight + 5), 20);
            }
         } else {
            for(row = 0; row < this.menuItems.length; ++row) {
               GraphicsUtil.drawBorder(this.panelBounds[3] - 5, this.panelBounds[2] + row * (GameConfig.fontHeight + 5) - 3, this.panelBounds[1] + 10, GameConfig.chatLabelWidth + 6 + 2, new int[]{9263661, row == this.selectedIndex ? 16753705 : 16762219}, true);
               graphics.setColor(row == this.selectedIndex ? 10944554 : 0);
               graphics.drawString(this.menuItems[row], this.panelBounds[3], this.panelBounds[2] + row * (GameConfig.fontHeight + 5), 20);
            }
         }
      }

      GameScreen2.getInstance().clearScreen();
   }

   // A tap on the selected row runs it; a tap on another row selects it.
   public void handlePointer() {
      // Nothing is hit-tested when no labels are set, for example after release.
      if (this.menuItems == null) {
         return;
      }

      // Only visible rows are tested, using the same boxes drawItems draws, so the geometry here
      // must change together with drawItems.
      byte rows = (byte)(this.menuItems.length > this.visibleRows ? this.visibleRows : this.menuItems.length);

      for(int row = 0; row < rows; ++row) {
         if (GameScreen2.getInstance().consumeTap(this.panelBounds[3] - 5, this.panelBounds[2] + row * (GameConfig.fontHeight + 5) - 3, this.panelBounds[1] + 10, GameConfig.chatLabelWidth + 6 + 2)) {
            if (this.selectedIndex == row) {
               // The row is turned into its item by adding scrollOffset before the action runs.
               this.executeMenuItem((byte)(row + this.scrollOffset));
               return;
            }

            // Only the cursor moves here; scrolling is left to the keys.
            this.selectedIndex = (byte)row;
         }
      }

   }

   /**
    * resetStatics and clearStatics both only clear the shared instance, so the next getInstance
    * builds a fresh panel.
    */
   public static void resetStatics() {
      instance = null;
   }

   public static void clearStatics() {
      instance = null;
   }

   static {
      // When the class loads, it registers id 9 with Static and starts without an instance.
      Static.regClass(9);
      resetStatics();
   }
}
