package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleUi implements GameScene {

   public boolean enabled = false;
   public final String addBlacklistText = "Th\u00eam t\u00ean m\u00e0u \u0111en";
   public boolean isBusy;
   public boolean drawHighlight;
   private final String genderLabel = "Gi\u1edbi t\u00ednh3:";
   public final String removeItemsText = "Lo\u1ea1i b\u1ecf c\u00e1c m\u1ee5c";
   public final String backText = "Tr\u1edf v\u1ec1";
   public final String upgradeSkillText = "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng";
   public final String setShortcutText = "\u0110\u1eb7t ph\u00edm t\u1eaft";
   public final String discardText = "V\u1ee9t b\u1ecf";
   public final String writeMessageText = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";
   public final String myPostsText = "B\u00e0i vi\u1ebft c\u1ee7a t\u00f4i";
   public final String featuredPostsText = "B\u00e0i vi\u1ebft tinh t\u00fay";
   public final String privateChatText = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
   public final String teamInviteText = "\u0110\u1ed9i m\u1eddi";
   public final String addItemText = "Th\u00eam m\u1ee5c";
   public final String viewDetailsText = "Xem chi ti\u1ebft";
   public final String addEnemyText = "Th\u00eam k\u1ebb th\u00f9";
   public final String addBlacklistText2 = "Th\u00eam t\u00ean m\u00e0u \u0111en";
   public final String addBlacklistText3 = "Th\u00eam t\u00ean m\u00e0u \u0111en";
   public final String leaveTeamText = "R\u1eddi kh\u1ecfi \u0111\u1ed9i";
   public final String appointAssistantText = "Tr\u1ee3 l\u00fd b\u1ed5 nhi\u1ec7m";
   public final String cancelAssistantText = "H\u1ee7y tr\u1ee3 l\u00fd";
   public final String removePlayerText = "X\u00f3a ng\u01b0\u1eddi ch\u01a1i";
   public final String purchaseText = "Mua h\u00e0ng";
   public short selectedIndex;
   public short scrollOffset3;
   public byte visibleRows;
   public byte itemCount2;
   private byte itemTotal;
   public byte state;
   public byte mode;
   private int timer;
   private short scrollOffset4;
   public int scrollbarWidth;
   private byte[] packetData;
   public String title = "";
   private String pendingText = "";
   public String[] itemNames;
   public String messageText;
   public String[] lines;
   public short itemCount3;
   public byte column;
   public WrappedText session;
   public Vector items;
   public TabBar cursor = new TabBar();
   private ContentView contentView;
   public MenuList menuList;
   public byte currentTab2;
   int panelX;
   int panelY;
   int listY;
   int panelWidth;
   int panelHeight;
   int gridRowHeight;
   int contentY;
   int contentHeight;
   String optionsLabel = "T\u00f9y ch\u1ecdn:";
   String pressZeroHint = "Nh\u1ea5n 0 \u0111\u1ec3 xem c\u00e1c thu\u1ed9c t\u00ednh";
   String doubleTapHint = "Nh\u1ea5p \u0111\u00fap chu\u1ed9t v\u00e0o m\u1ee5c \u0111\u1ec3 xem c\u00e1c thu\u1ed9c t\u00ednh";
   int attributesY;
   int optionsY;
   private boolean dialogOpen = false;
   Hashtable optionEntries;
   Hashtable attributeEntries;
   private boolean closing;

   public void drawPanel(Graphics graphics) {
      int color = 16711680;
      Input.getInstance().drawTitle(graphics, this.title);
      GraphicsUtil.drawGradientPanel(this.panelX, this.panelY, this.panelWidth, this.panelHeight, new int[]{12026667, 14995858, 16642234}, true);
      GraphicsUtil.drawGradientPanel(this.panelX, this.listY, this.panelWidth, this.panelHeight - 4, new int[]{12026667, 14995858, 16642234}, true);
      int x = 14;
      int panelY = this.panelY;
      graphics.setClip(0, GameConfig.lineHeight + 25, GameConfig.screenWidth, this.visibleRows * GameConfig.lineHeight);
      if(this.contentView != null) {
         this.contentView.draw(graphics, x, panelY + 2, this.panelHeight - 8);
      }

      GraphicsUtil.setClipRect(this.panelX, this.listY, this.panelWidth, this.panelHeight - 8);
      int startY = this.contentY;
      int y = this.contentY;
      if(GameState.getInstance().objectiveTexts != null && !GameState.getInstance().objectiveTexts.isEmpty()) {
         String label = "M\u1ee5c ti\u00eau:";
         for(byte i = 0; i < GameState.getInstance().objectiveTexts.size(); ++i) {
            if(y > GameConfig.lineHeight + 16 && y < GameConfig.screenHeight - 17 - 16 && this.selectedIndex == i) {
               UiRenderer.getInstance().drawDefaultPanel(12, y, TextWrapper.contentWidth(), GameConfig.lineHeight);
            }

            if(i == 0) {
               graphics.setColor(16711680);
               graphics.drawString(label, x, y, 20);
            }

            ItemInfo3 info = (ItemInfo3)GameState.getInstance().objectiveTexts.elementAt(i);
            graphics.setColor(info.color);
            graphics.drawString(info.text, x + GameConfig.font.stringWidth(label), y, 20);
            y += GameConfig.lineHeight;
         }
      }

      graphics.setColor(color);
      if(this.itemNames != null) {
         for(short i = 0; i < this.itemNames.length; ++i) {
            graphics.drawString(this.itemNames[i], 14, y, 20);
            y += GameConfig.lineHeight + 2;
         }
      }

      if(GameState.getInstance().inventoryGrid != null && this.attributeEntries != null) {
         this.attributesY = y;
         if(GameState.getInstance().inventoryGrid.top != y) {
            GameState.getInstance().inventoryGrid.top = y;
            if(GameState.getInstance().inventoryGrid.isActive()) {
               GameState.getInstance().inventoryGrid.relayout();
            }
         }

         GameState.getInstance().inventoryGrid.render(this.attributeEntries);
         y += this.gridRowHeight;
      }

      if(GameState.getInstance().optionGrid != null && this.optionEntries != null) {
         GraphicsUtil.drawText(this.optionsLabel, x, y, color, 20);
         int optionsTop = y + GameConfig.lineHeight;
         this.optionsY = optionsTop;
         if(GameState.getInstance().optionGrid.top != optionsTop) {
            GameState.getInstance().optionGrid.top = optionsTop;
            if(GameState.getInstance().optionGrid.isActive()) {
               GameState.getInstance().optionGrid.relayout();
            }
         }

         GameState.getInstance().optionGrid.render(this.optionEntries);
         y = optionsTop + this.gridRowHeight;
      }

      this.contentHeight = y - this.contentY;
      if(this.contentHeight != 0 && this.gridRowHeight != 0) {
         Input.getInstance().drawScrollBar(graphics, GameConfig.screenWidth - 18, this.listY, this.listY + this.panelHeight - 8, 1, this.contentHeight / this.gridRowHeight + 1 - this.panelHeight / this.gridRowHeight + 1, (this.listY - this.contentY) / this.gridRowHeight, false);
      }

      GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(GameState.getInstance().inventoryGrid != null && GameState.getInstance().inventoryGrid.isActive() || GameState.getInstance().optionGrid != null && GameState.getInstance().optionGrid.isActive()) {
         if(Input.getInstance().hasPointer) {
            GraphicsUtil.drawText(this.doubleTapHint, (GameConfig.screenWidth >> 1) - (GameConfig.font.stringWidth(this.doubleTapHint) >> 1), GameConfig.screenHeight - 30, 16777215, 20);
         } else {
            GraphicsUtil.drawText(this.pressZeroHint, (GameConfig.screenWidth >> 1) - (GameConfig.font.stringWidth(this.pressZeroHint) >> 1), GameConfig.screenHeight - 30, 16777215, 20);
         }
      }

      Input.getInstance().clearScreen();
   }

   public void showTextMessage(String text, int value, short width, byte kind, int extra) {
      this.session = new WrappedText();
      this.session.showMessage(text, value, width, this.mode, kind, extra);
      this.setRgb(1, 0, 2);
   }

   public void showText(String text) {
      this.session = new WrappedText();
      this.session.showText(text);
      this.setRgb(1, 0, 2);
   }

   public void showWithWidth(String text, short width, int value) {
      this.session = new WrappedText();
      this.session.showWithWidth(text, width, value, this.mode);
      this.setRgb(1, 0, 2);
   }

   public void showWrapped(String text, short width, int value) {
      this.session = new WrappedText();
      this.session.showWrapped(text, width, value, this.mode);
      this.setRgb(1, 0, 2);
   }

   public void showSized(String text, int value, int extra, byte size) {
      this.session = new WrappedText();
      this.session.showSized(text, value, this.mode, extra, (short)size);
      this.setRgb(1, 0, 2);
   }

   private void openPrompt(String text) {
      this.dialogOpen = true;
      this.session = new WrappedText();
      this.session.showMessage(text, -1, (short)0, this.mode, (byte)1, -1);
   }

   public void clearState() {
      this.session = null;
      this.dialogOpen = false;
      GameState.getInstance().selectionIndex = 0;
      switch(this.mode) {
      case -72:
      case -35:
         this.selectItem(GameState.getInstance().rankTable, this.menuList.getSelectedIndex());
         break;
      case -70:
      case 36:
      case 37:
      case 38:
         this.selectItem(GameState.getInstance().skillTable, GameState.getInstance().activeMenu.getSelectedIndex());
         break;
      case -48:
         if(this.items != null) {
            this.setRgb(1, 4, 2);
         } else {
            this.setRgb(1, 100, 2);
         }
         break;
      case -43:
         break;
      case -39: {
         Object id = null;
         Object skill = null;
         int selection = 0;
         switch(GameConfig.listType) {
         case 2: {
            byte tab = GameState.getInstance().tabBar.getSelectedIndex();
            this.selectItem((Hashtable)GameState.getInstance().shopTable.get(new Integer((int)tab)), GameState.getInstance().dialogTarget.getSelectedIndex());
            return;
         }
         case 3: {
            String name = GameState.getInstance().statNames[getInstance().cursor.getSelectedIndex()];
            this.selectItem((Hashtable)GameState.getInstance().nameTable.get(name), GameState.getInstance().activeMenu.getSelectedIndex());
            return;
         }
         default:
            return;
         }
      }
      case -31:
         this.setRgb(1, 4, 2);
         break;
      case -11:
         this.selectItem(GameState.getInstance().skillTable, GameState.getInstance().activeMenu.getSelectedIndex());
         break;
      case 10:
         this.refreshCurrent();
         break;
      case 35:
      case 42:
         this.setRgb(1, 4, 2);
         break;
      case 61:
         if(this.currentTab2 == 0) {
            this.setRgb(1, 4, 2);
         }
         break;
      case 63:
         if(this.currentTab2 == 0) {
            if(GameState.getInstance().pendingPanel != null) {
               this.setRgb(1, 4, 2);
            } else {
               this.setRgb(1, 100, 2);
            }
         }
         break;
      default:
         if(GameState.getInstance().lastPage != null) {
            this.setRgb(1, 4, 2);
         } else if(GameState.getInstance().pageStack != null) {
            this.setRgb(1, 0, 2);
         } else {
            this.setRgb(1, 100, 2);
         }
         break;
      }

   }

   public void showInfo(String title, String body) {
      this.openScreen((byte)1, title);
      if(GameState.getInstance().sessionRecord != null) {
         GameConfig.portraitWidth = GameState.getInstance().sessionRecord.width;
         GameConfig.portraitHeight = GameState.getInstance().sessionRecord.height;
         GameConfig.portraitY = (short)(24 + (GameConfig.portraitHeight >> 1));
         GameConfig.portraitRight = (short)(40 + GameConfig.portraitWidth + 20);
      }

      GameState.getInstance().flagReady = true;
      GameState.getInstance().overlayBar = GraphicsUtil.createOverlay(TextWrapper.contentWidth(), (short)GameConfig.lineHeight, 1144385017);
      GameConfig.dialogX = (short)(GameConfig.portraitY + 12 + (GameConfig.portraitHeight >> 1));
      GameConfig.dialogY = 52;
      GameConfig.dialogWidth = GameConfig.screenWidth - GameConfig.dialogX - 12 - 6;
      GameConfig.dialogHeight = GameConfig.lineHeight * 3;
      if(body == null) {
         this.lines = null;
      } else {
         this.lines = TextWrapper.wrap(TextWrapper.parseTags(body), GameConfig.dialogWidth - 6);
      }

      this.setRgb(1, 100, 2);
      this.clearSelection2();
      GameState.getInstance().activeSkin = null;
      GameState.getInstance().dialogTarget = null;
      GameState.getInstance().dialogStep = 0;
      GameState.getInstance().dialogTarget = null;
   }

   public void selectLast() {
      GameState.getInstance().selectedPane = 0;
      byte count = (byte)GameState.getInstance().pageStack.size();
      GameRecord record = (GameRecord)GameState.getInstance().pageStack.elementAt(count - 1);
      if(count - 1 != 0) {
         this.lines = TextWrapper.wrap(TextWrapper.parseTags(record.text), GameConfig.dialogWidth - 6 - 2);
         GameState.overlay.layout(TextWrapper.parseTags(record.text), (GameConfig.screenWidth >> 2) - 12, 40, (GameConfig.screenWidth >> 2) - 12, GameConfig.portraitWidth);
      }

      if(record.resourceIds != null && record.resourceIds[0] != 0) {
         for(byte i = 0; i < record.resourceIds.length; ++i) {
            SceneManager.getInstance().loadResource(record.resourceIds[i], "prop");
         }
      }

      this.selectedIndex = (short)record.selectedIndex;
      this.scrollOffset3 = (short)record.scrollOffset;
      if(record.options != null) {
         this.setOptions(record.options, record.message, (byte)0);
      } else {
         this.itemCount3 = 0;
         this.itemNames = null;
         this.setRgb(1, 100, 2);
      }

      this.resetScroll();
   }

   public void setOptions(String[] names, String message, byte index) {
      this.setText(names[index], (short)(GameConfig.screenWidth - 38));
      this.itemNames = names;
      this.messageText = message;
      this.itemCount3 = (short)names.length;
      this.computeLayout();
      this.adjustScroll(names.length, this.getSlotCount(), (short)this.itemCount2);
      this.setRgb(1, 0, 2);
   }

   public void refreshCounts(byte mode) {
      int limit = 0;
      int total;
      switch(mode) {
      case 0:
         total = 6;
         break;
      case 1:
         total = 1;
         break;
      case 2:
         total = 3;
         break;
      case 3:
         total = 5;
         break;
      case 4:
         total = 4;
         break;
      case 5:
         total = 7;
         break;
      case 10:
         total = 2;
         break;
      case 12:
         total = 7;
         break;
      case 20:
         total = 8;
         break;
      default:
         total = 0;
         break;
      }

      byte count = 0;
      if(GameState.getInstance().tabMode == 0) {
         if(GameState.getInstance().listA != null) {
            count = (byte)GameState.getInstance().listA.size();
         }
      } else if(GameState.getInstance().tabMode == 6) {
         if(GameState.getInstance().listB != null) {
            count = (byte)GameState.getInstance().listB.size();
         }
      } else if(GameState.getInstance().tabMode == 2) {
         if(GameState.getInstance().listC != null) {
            count = (byte)GameState.getInstance().listC.size();
         }
      } else if(GameState.getInstance().tabMode == 5) {
         if(GameState.getInstance().listD != null) {
            count = (byte)GameState.getInstance().listD.size();
         }
      } else if(GameState.getInstance().tabMode == 4) {
         if(GameState.getInstance().listE != null) {
            count = (byte)GameState.getInstance().listE.size();
         }
      } else if(GameState.getInstance().tabMode == 1) {
         if(GameState.getInstance().listA != null) {
            count = (byte)GameState.getInstance().listA.size();
         }
      } else if(GameState.getInstance().tabMode == 3) {
         if(GameState.getInstance().listF != null) {
            count = (byte)GameState.getInstance().listF.size();
         }
      } else if(GameState.getInstance().tabMode == 8) {
         if(GameState.getInstance().listG != null) {
            count = (byte)GameState.getInstance().listG.size();
         }
      } else if(GameState.getInstance().tabMode == 7 && GameState.getInstance().listH != null) {
         count = (byte)GameState.getInstance().listH.size();
      }

      if(total == GameState.getInstance().tabMode) {
         if(count >= 20) {
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
            } else if(this.scrollOffset3 > 0) {
               --this.scrollOffset3;
            } else {
               this.scrollOffset4 = 0;
            }
         } else if(this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }
      }

   }

   private void drawList(Graphics graphics, Vector rows, int top) {
      short selectedWidth = 0;
      int clipTop = 6 + this.cursor.tabRight;
      int clipWidth = GameConfig.screenWidth - 24;
      int clipHeight = GameConfig.screenHeight - clipTop - 31;
      this.itemTotal = (byte)rows.size();
      int offset = 0;
      byte shown;
      if(this.itemTotal > this.visibleRows) {
         shown = this.visibleRows;
      } else {
         shown = this.itemTotal;
      }

      int rowTop = top;
      this.scrollbarWidth = Input.getInstance().progressVisible?(int)ScrollList.scrollBarWidth:0;
      if(this.selectedIndex != -1) {
         UiRenderer.getInstance().drawDefaultPanel(12, rowTop + this.selectedIndex * GameConfig.lineHeight, TextWrapper.contentWidth() - this.scrollbarWidth, GameConfig.lineHeight);
      }

      GraphicsUtil.setClipRect(12, clipTop, clipWidth - this.scrollbarWidth, clipHeight);
      if(GameState.getInstance().tabMode != 7 && GameState.getInstance().tabMode != 8) {
         for(byte row = 0; row < shown; ++row) {
            Vector parts = (Vector)rows.elementAt(row + this.scrollOffset3);
            int x = 12;
            int y = rowTop + row * GameConfig.lineHeight;

            for(byte i = 0; i < parts.size(); ++i) {
               ItemInfo3 info = (ItemInfo3)parts.elementAt(i);
               if(info.type == 2) {
                  if(this.selectedIndex == row) {
                     selectedWidth = (short)(selectedWidth + 14);
                     GameState.getInstance().iconRenderer.drawIcon(graphics, info.iconId, 0, x + this.scrollOffset4 + 7, y + 7);
                  } else {
                     GameState.getInstance().iconRenderer.drawIcon(graphics, info.iconId, 0, x + 7, y + 7);
                  }

                  x += 14;
               } else if(info.type == 1) {
                  graphics.setColor(info.color);
                  if(this.selectedIndex == row) {
                     GraphicsUtil.drawText(info.text, x + this.scrollOffset4, y, info.color, 20);
                     selectedWidth = (short)(selectedWidth + GameConfig.font.stringWidth(info.text));
                  } else {
                     GraphicsUtil.drawText(info.text, x, y, info.color, 20);
                  }

                  x += GameConfig.font.stringWidth(info.text);
               }
            }
         }
      } else {
         for(byte row = 0; row < shown; ++row) {
            String text = (String)rows.elementAt(row + this.scrollOffset3);
            int x = 12;
            if(this.selectedIndex == row) {
               x = this.scrollOffset4 + 12;
               selectedWidth = (short)GameConfig.font.stringWidth(text);
            }

            GraphicsUtil.drawText(text, x, rowTop + row * GameConfig.lineHeight, 16711680, 20);
         }
      }

      // scroll the selected row's text when it is wider than the list
      if(selectedWidth > TextWrapper.contentWidth()) {
         this.scrollOffset4 -= SceneManager.getInstance().scrollStep;
         if(-this.scrollOffset4 > selectedWidth) {
            this.scrollOffset4 = (short)(GameConfig.screenWidth - 12);
         }
      }

      Input.getInstance().clearScreen();
   }

   public short getSlotCount() {
      return (short)(this.selectedIndex + this.scrollOffset3);
   }

   public byte findIndex(byte index, Vector units) {
      byte matches = 0;
      byte offset = 0;
      boolean found = false;
      Enumeration elements = units.elements();

      while(elements.hasMoreElements()) {
         UnitStats unit = (UnitStats)elements.nextElement();
         if(this.mode == 35) {
            if(unit.groupId == index + 1) {
               ++matches;
            }
         } else if(this.mode == -48 && unit.categoryId == index + 1) {
            ++matches;
         }

         if(matches == this.getSlotCount() + 1) {
            found = true;
            break;
         }

         ++offset;
      }

      if(found) {
         return offset;
      } else {
         return -1;
      }
   }

   public byte getRowY() {
      return (byte)(this.column + this.getSlotCount() * GameConfig.rowHeight);
   }

   public void update(int delta) {

      if(!this.enabled) {
         return;
      }

      if(this.timer > 0) {
         this.timer -= delta;
      }

      SceneManager.getInstance().updateFrame();
      if(MenuScreen2.getInstance() != null) {
         MenuScreen2.getInstance().handleKeys(delta);
      } else if(!this.dialogOpen && this.session != null) {
         this.session.update();
      } else if(ItemInventoryPanel.getInstance() != null) {
         ItemInventoryPanel.getInstance().update(delta);
      } else {
         if(GameState.getInstance().sessionRecord != null) {
            if(!GameState.getInstance().flagReady) {
               if(GameState.getInstance().autoCloseTimer > 0) {
                  GameState.getInstance().autoCloseTimer -= delta;
               } else {
                  GameState.getInstance().flagReady = true;
                  this.setRgb(1, 0, 2);
               }
            } else if(this.closing && GameState.getInstance().autoCloseTimer <= 0) {
               this.finishClosing();
            }
         }

         if(!Input.getInstance().wasReleased(65536) && !Input.getInstance().wasReleased(262144)) {
            if(Input.getInstance().wasPressed(65536) || Input.getInstance().wasReleased(262144)) {
               Input.getInstance().leftSoftSelected = 1;
            } else if(Input.getInstance().wasReleased(131072)) {
               Input.getInstance().rightSoftSelected = 0;
               this.handleMenuCommand();
            } else if(Input.getInstance().wasPressed(131072)) {
               Input.getInstance().rightSoftSelected = 1;
            } else if(Input.getInstance().wasPressed('\u1000')) {
               if(this.state == 0) {
                  this.handleKeyPressed();
               } else if(this.mode == -127 && this.state == 3) {
                  this.navigate((byte)1);
               }
            } else if(Input.getInstance().wasPressed('\u2000')) {
               if(this.state == 0) {
                  this.handleKeyReleased();
               } else if(this.mode == -127 && this.state == 3) {
                  this.navigate((byte)2);
               }
            } else if(Input.getInstance().wasPressed('\u4000')) {
               if(this.state == 0) {
                  this.handleKeyRepeated();
               } else if(this.mode == -127 && this.state == 3) {
                  this.navigate((byte)3);
               }
            } else if(Input.getInstance().wasPressed('\u8000')) {
               if(this.state == 0) {
                  this.updateScrollDirection();
               } else if(this.mode == -127 && this.state == 3) {
                  this.navigate((byte)4);
               }
            } else if(Input.getInstance().isHeld('\u0004')) {
               if(this.state == 0) {
                  this.resetScrollTimer();
               }
            } else if(Input.getInstance().isHeld('\u0100')) {
               if(this.state == 0) {
                  this.clearSelection();
               }
            } else if(Input.getInstance().wasPressed(' ')) {
               if(this.state == 0) {
                  this.sortDescending();
               }
            } else if(Input.getInstance().wasPressed(2)) {
               if(this.state == 0) {
                  this.sortAscending();
               }
            } else if(Input.getInstance().wasPressed(8)) {
               if(this.state == 0) {
                  this.onKey8Pressed();
               }
            } else if(Input.getInstance().wasPressed(1)) {
               this.handleSelectionAction();
            } else {
               this.clearHighlight();
            }
         } else {
            Input.getInstance().leftSoftSelected = 0;
            this.handleInput();
         }

         // touch input: soft-key areas at the bottom corners, otherwise a tap on the screen
         if(Input.getInstance().hasPointer && Input.getInstance().pointerDown) {
            if(Input.getInstance().tappedBottomLeft()) {
               if(this.packetData[1] != 100) {
                  if(MenuScreen2.getInstance() != null) {
                     MenuScreen2.getInstance().activateAction();
                  } else {
                     this.handleInput();
                  }
               }
            } else if(Input.getInstance().tappedBottomRight()) {
               if(this.packetData[2] != 100) {
                  if(MenuScreen2.getInstance() != null) {
                     MenuScreen2.getInstance().onConfirm();
                  } else {
                     this.handleMenuCommand();
                  }
               }
            } else if(Input.getInstance().isTapped(0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
               this.processCommand();
            }
         }

         if(GameState.getInstance().animator != null) {
            GameState.getInstance().animator.update(0);
            GameState.getInstance().animator.dispose();
         }

         this.tickMode(delta);
      }
   }

}
