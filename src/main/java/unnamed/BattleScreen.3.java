package unnamed;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements Colors, Renderable {

   public static SceneBattle overlayEffect;
   private Sprite flagAnimation;

   public byte overlayMode;

   // ボタン等
   public byte defaultSide;
   public byte defaultIndex;
   public byte effectIndex;

   //移動位置 x,yの順で二次元配列になっています。
   private short[][] pathPoints;
   public short[] cursorPos;

   public byte scaleX;
   public byte cols;
   public byte defaultLevel;
   public short menuX;

   //画像
   Sprite buffSprites;
   public Sprite[] sideSprites;
   Sprite healthBar;
   Sprite cornerSprite;
   public Sprite frameSprite;

   public int btnX;
   public int bottomRowY2;
   private int markerXA;
   private int friendX;
   private int chatX;
   private int buttonY;
   private int barOffsetY;

   private byte hudY = 34;
   int hudOffsetX = 0;
   private short[] sideIcons;

   private final String secondsLabel = "秒";

   public boolean cursorActive = false;
   public final String placeholderText = "？";
   public final String deadNotice = "你已死亡，是否在最近的复活点重生？";
   public final String reviveOfferText = "想要复活你，是否接收？";
   public final String chatLogTitle = "聊天记录";
   public final String viewButton = "查　　看";
   public final String privateChatLabel = "私　　聊";

   public Hashtable cachedEffects;
   private short gaugeWidth;

   public byte[] autoSkillIds;
   /**
    * -1 means no highlight box is drawn in the HUD.
    */
   public byte dialogMode = -1;

   public short labelX;
   private void drawBottomBar(Graphics graphics) {


      int barTop;
      barTop = Layout.manaPoints - Layout.menuStart;


      drawPart(graphics, menuX, barTop + 23 + barOffsetY - Layout.menuCount);
      drawSkillSlots(graphics, menuX, barTop + barOffsetY, defaultSide);

         final int segments;
         byte filled;
         byte cellWidth;
         short rowHeight;
         short startX;
	     short drawX=0;
         int fillWidth = 0;
      //バトル画面下のバトルゲージ



      barTop = barTop - Layout.menuCount;

      Draw.drawBorder(0, Layout.manaPoints - Layout.menuStart, Layout.hitPoints - 0, Layout.menuStart, new int[]{7292680, 7292680}, true);


      segments = 10;
      // The long cast keeps segments * experience from overflowing int. With experience 450 of
      // 1000 this gives 4 filled cells, clamped to 10.
      filled = (byte) ((long) segments * BattleUnit.instance.experience / BattleUnit.instance.maxExperience);
      if (filled >= segments) {
         filled = (byte) segments;
      }
      // Ten cells with nine 3 px gaps share the width. With hitPoints 240: (240 - 27) / 10 = 21 px
      // per cell.
      cellWidth = (byte) ((Layout.hitPoints - 3 * (segments - 1) - 0) / segments);
      rowHeight = (short) (Layout.menuStart - 2);
      // This centres the row: (240 - (24 * 10 - 3)) / 2 = 1.
      startX = (short) ((Layout.hitPoints - ((cellWidth + 3) * segments - 3)) / 2 + 0);
      graphics.setColor(3547651);

      drawX = startX;
      for (int i = 0; i < segments; i++) {
         graphics.fillRect(drawX, Layout.manaPoints - rowHeight - 1, cellWidth, rowHeight);
         drawX += 3 + cellWidth;
      }

      // Fill width adds 3 px for each full cell so the bar also spans the gaps it has passed. With
      // hitPoints 240, experience 450 of 1000: 4 * 3 + 210 * 450 / 1000 = 106.
      fillWidth = (int) (filled * 3 + (long) (Layout.hitPoints - segments * 3) * BattleUnit.instance.experience / BattleUnit.instance.maxExperience);
      // At or above the maximum, no fill is drawn.
      if (BattleUnit.instance.experience >= BattleUnit.instance.maxExperience) {
         fillWidth = 0;
      }

      if (fillWidth > 0) {
         graphics.setColor(16770198);
         graphics.fillRect(startX, Layout.manaPoints - Layout.menuStart + 1, fillWidth, rowHeight);
         graphics.setColor(12156208);
         graphics.drawLine(startX, Layout.manaPoints - Layout.menuStart + 1, fillWidth - startX, Layout.manaPoints - Layout.menuStart + 1);
         graphics.setColor(16500270);
         graphics.drawLine(startX, Layout.manaPoints - Layout.menuStart + 2, fillWidth - startX, Layout.manaPoints - Layout.menuStart + 2);
      }
      graphics.setColor(7292680);
      drawX = startX;

      // The separators are painted after the fill, so the gap colour overwrites the fill and
      // splits it into cells. Drawing them first would let the fill cover the gaps.
      for (int i = 0; i < segments; i++) {
         graphics.fillRect(drawX + cellWidth, Layout.manaPoints - rowHeight - 1, 3, rowHeight);
         drawX += 3 + cellWidth;
      }


      // touch buttons
      if (Input.getInstance().hasPointer) {
         // Touch buttons are drawn only on devices with a pointer.
         frameSprite.drawSequence(graphics, 2, 0, btnX, bottomRowY2);
         frameSprite.drawSequence(graphics, 5, 0, markerXA, bottomRowY2);
         frameSprite.drawSequence(graphics, 3, 0, friendX, buttonY);
         frameSprite.drawSequence(graphics, 4, 0, chatX, buttonY);
      }
   }
 public void drawPart(Graphics graphics, int x, int y) {
    drawPartFrame(graphics, x, y, (byte) -1);
   }

 public void drawPartFrame(Graphics graphics, int x, int y, byte frame) {
    // A negative frame falls back to defaultSide.
    if (frame < 0) {
       frame = defaultSide;
    }
    if (frame == 0) {
       sideSprites[0].drawFrame(graphics, x + (22 + scaleX) * 8, y);
    } else {
       sideSprites[1].drawFrame(graphics, menuX + (22 + scaleX) * 8, y);
    }
   }

 private void drawBuffIcon(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    // A value of 0 still runs but clips the icon to nothing. The debuff version skips 0.
    if (value >= 0) {
       w = 12;
       h = 25;
       // The clip starts len px down, so the icon fills up from the bottom. value 30 of 100 with h
       // 25 gives len 18, showing the lower 7 px.
       len = h - value * h / width;

       Draw.setClipRect(2 + x, 3 + len, w, h);
       buffSprites.drawSequence(graphics, 1, 0, x, y);
       // This resets the clip to the full Layout.hitPoints x Layout.manaPoints area so later
       // drawing is not cut off.
       graphics.setClip(0, 0, Layout.hitPoints, Layout.manaPoints);
    }
   }

 private void drawDebuffIcon(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    if (value > 0) {
       w = 12;
       h = 25;
       len = h - value * h / width;
       Draw.setClipRect(28 + x, 3 + len, w, h);
       buffSprites.drawSequence(graphics, 2, 0, x, y);
       graphics.setClip(0, 0, Layout.hitPoints, Layout.manaPoints);
    }
   }

 private void drawItemIcon(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    if (value >= 0) {
       w = 11;
       h = 24;
       len = h - value * h / width;
       Draw.setClipRect(0 + x, 0 + y + len, w, h);
       healthBar.drawSequence(graphics, 1, 0, x, y);
       graphics.setClip(0, 0, Layout.hitPoints, Layout.manaPoints);
    }
   }

 private void drawItemIconFixed(Graphics graphics, int value, int width, int x, int y) {
    int len;
    int w;
    int h;
    if (value > 0) {
       w = 11;
       h = 24;
       len = h - value * h / width;
       Draw.setClipRect(24, 0 + y + len, w, h);
       healthBar.drawSequence(graphics, 2, 0, x, y);
       graphics.setClip(0, 0, Layout.hitPoints, Layout.manaPoints);
    }
   }
 
 //SkillSlots绘制
 public void drawSkillSlots(Graphics graphics, int x, int y, byte group) {
    int px = x;
    byte index;
    int id;

    for (index = 0; index < 8; ++index) {
       sideSprites[0].drawSequence(graphics, 0, 0, px, y);
       px += cols + scaleX;
    }

    int slotXStart = x - (cols / 2 - 3);
    int slotY = y - 23;
    px = slotXStart;
    for (index = 0; index < 8; ++index) {
       final int alignBottom = 16;
       // Each group takes 13 consecutive ids, so group 1 with slotMap value 2 reads id 15.
       id = Input.getInstance().slotMap[index] + group * 13;

       // An exception in one slot is printed and the loop moves on to the next slot.
       try {
          if (GameState.getInstance().stateTable[id][4] == 2) {
             int posX;
             int availH;
             posX = slotXStart + index * (cols + scaleX) + defaultLevel;
             // The count image is rendered once and cached in textImages. It is only created while
             // the count is positive.
             if (GameState.getInstance().textImages[id] == null && GameState.getInstance().textValues[id] > 0) {
                GameState.getInstance().textImages[id] = ResourceLoader.renderText(GameState.getInstance().textValues[id] + "", Navigator.getNormalFont());
             }
             Draw.drawImage(GameState.getInstance().textImages[id], posX - 1, slotY + 3, 20);

             StatRecord r = (StatRecord) GameState.getInstance().items.elementAt(GameState.getInstance().stateTable[id][3]);
             // The slot's own cooldown is shown while it is at least the shared skill cooldown.
             // Otherwise the shared cooldown is shown against a 1500 ms span. So the longer of the
             // two sets the shade.
             if (r.y > 0 && r.y >= BattleUnit.instance.skillCooldown) {
                // The shade height scales to 16 px from the bottom. With 750 left of 1500 it is 8
                // px.
                availH = (r.y * alignBottom) / r.x;
                // drawRGB reads 16 px wide rows from pixels with alpha blending. It starts availH
                // above the slot bottom, so the shade shrinks downward as the cooldown ends.
                graphics.drawRGB(GameState.getInstance().pixels, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             } else if (BattleUnit.instance.skillCooldown > 0) {
                availH = (BattleUnit.instance.skillCooldown * alignBottom) / 1500;
                graphics.drawRGB(GameState.getInstance().pixels, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             }
          } else if (GameState.getInstance().stateTable[id][4] == 3) {
             int posX;
             int availH;
             posX = slotXStart + index * (cols + scaleX) + defaultLevel;
             if (GameState.getInstance().textImages[id] == null && GameState.getInstance().textValues[id] > 0) {
                GameState.getInstance().textImages[id] = ResourceLoader.renderText(GameState.getInstance().textValues[id] + "", Navigator.getNormalFont());
             }
             Draw.drawImage(GameState.getInstance().textImages[id], posX - 1, slotY + 3, 20);

             if (GameState.getInstance().stateTable[id][1] > 0 && GameState.getInstance().stateTable[id][1] >= BattleUnit.instance.itemCooldown) {
                availH = (GameState.getInstance().stateTable[id][1] * alignBottom) / GameState.getInstance().stateTable[id][2];
                graphics.drawRGB(GameState.getInstance().pixels, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             } else if (BattleUnit.instance.itemCooldown > 0) {
                availH = (BattleUnit.instance.itemCooldown * alignBottom) / 1500;
                graphics.drawRGB(GameState.getInstance().pixels, 0, alignBottom, posX - 1, slotY + alignBottom - availH + 3, alignBottom, availH, true);
             }

             // A zero in column 5 lays the overlay tile over this item slot.
             if (GameState.getInstance().stateTable[id][5] == 0) {
                Draw.tileFill(Input.slotOverlay, (byte) 2, posX - 1, slotY + 3 + 1, alignBottom, alignBottom);
             }
          } else if (GameState.getInstance().stateTable[id][4] == 1) {
             //技能栏处显示
             int posX;
             if (GameState.getInstance().stateTable[id][0] != 0) {
                posX = slotXStart + index * (cols + scaleX) + defaultLevel;
                if (GameState.getInstance().textImages[id] == null && GameState.getInstance().textValues[id] > 0) {
                   GameState.getInstance().textImages[id] = ResourceLoader.renderText(GameState.getInstance().textValues[id] + "", Navigator.getSmallFont());
                }
                Draw.drawImage(GameState.getInstance().textImages[id], posX - 1, slotY + 3, 20);
             }
          }
       } catch (Exception ex) {
          ex.printStackTrace();
       }

    }
    
    //标签显示
    px = slotXStart;
    for (index = 0; index < 9; ++index) {
       int px2 = px + index * (cols + scaleX) + defaultLevel;
       drawGlyphOffset(graphics, Input.getInstance().slotMap[index], px2 - 1, slotY + 2);
    }
 }

 
 public void drawProgressBar(Graphics graphics, int x, int y, int len, int width, int color1, int color2) {
    // x and y are the bar's centre. The track is drawn from 12 px left and 5 px up.
    x -= 12;
    y -= 5;
    graphics.setColor(14540253);
    graphics.fillRect(x, y, 25, 2);
    graphics.setColor(7816243);
    graphics.drawRect(x - 1, y - 1, 26, 3);
    if (len > 0) {
       // The fill spans up to 24 px of the 25 px track. len 50 of 100 gives 12.
       int x2 = len * 24 / width;
       graphics.setColor(color1);
       graphics.drawLine(x, y, x + x2, y);
       graphics.setColor(color2);
       graphics.drawLine(x, y + 1, x + x2, y + 1);
    }
   }
 
 public void drawOverlay(Graphics graphics) {

    // The overlay needs the map sprite for the current mode and a flag animation. Otherwise
    // nothing is drawn, including the cursor.
    if (((overlayMode == 1 && GameMap.getInstance().sprite != null)
          || (overlayMode == 2 && GameMap.getInstance().auxSprite != null))
          && flagAnimation != null) {


       if (overlayMode == 1) {

          // Drawing at minus the scroll offset places world coordinates on screen. cursorPos and
          // pathPoints are handled the same way.
          GameMap.getInstance().sprite.drawSequence(graphics, 0, 0, -GameState.getInstance().scrollX, -GameState.getInstance().scrollY);
       } else if (overlayMode == 2) {
          GameMap.getInstance().auxSprite.drawSequence(graphics, 0, 0, -GameState.getInstance().scrollX, -GameState.getInstance().scrollY);
       }

       if (pathPoints != null && (overlayMode == 1 || overlayMode == 2)) {
          //矢印、ラベル表示
          int px = cursorPos[0] - GameState.getInstance().scrollX;
          int py = cursorPos[1] - GameState.getInstance().scrollY;

          if (flagAnimation != null
                && flagAnimation.getFrameIndex() != -1) {
             flagAnimation.drawFrame(graphics, px, py);
          }

          //技能動画表示
          if (effectIndex != -1 && overlayEffect != null) {
             overlayEffect.paint(graphics);
          }

          if (defaultIndex >= 0) {
             px = pathPoints[defaultIndex][0] - GameState.getInstance().scrollX;
             py = pathPoints[defaultIndex][1] - GameState.getInstance().scrollY;
             if (GameState.getInstance().iconSheet != null && ((BattleUnit) BattleUnit.instance).skillIndex >= 0) {
                GameState.getInstance().iconSheet.drawSequence(graphics, ((BattleUnit) BattleUnit.instance).skillIndex, 0, px, py);
             }
          }

       }
       // autoSkillIds must hold at least three entries.
       Input.getInstance().drawCursor(graphics, autoSkillIds[0], autoSkillIds[1], autoSkillIds[2], cursorActive);
    }
   }

 private void drawPartList(Graphics graphics) {
    final int spacing = 34;
    short x = 1;
    short y = 34;
    byte counter;
    Entry wf;

    if (GameState.getInstance().slotIndices != null) {
       for (byte i = 0; i < GameState.getInstance().slotIndices.length; i++) {
          counter = GameState.getInstance().slotIndices[i];
          wf = (Entry) GameState.getInstance().entries.elementAt(counter);
          drawPlayerRow(graphics, wf, x, y, (byte) 20);
          // The small number is skipped when facing is 1 or state is -1.
          if (wf.facing != 1 && wf.state != -1) {
             drawSmallNumber(graphics, wf.state, x, y);
          }
          // Rows are 34 px apart, starting at y 34.
          y += spacing;
       }
    }

   }

 private void drawImageRow(Graphics graphics, int x, int y) {
    Object backup = null;
    Object temp = null;
    Image icon;
    if (sideIcons != null) {
       for (int i = 0; i < sideIcons.length; i++) {
          icon = getStatusImage(sideIcons[i]);
          if (icon != null) {
             Draw.drawImage(icon, x, y, 20);
          }
          // x advances even for a missing image, so each icon keeps its fixed 10 px slot.
          x += 10;
       }
    }
   }

 private void drawRedBar(Graphics graphics, int current, int max, int x, int y) {
   if (current != 0) {
         int barHeight = 39;
         int w;
         // The bar grows leftward from x, up to 39 px. 50 of 100 gives 19 px. A current of 0 draws
         // nothing, not even the frame.
         w = current * barHeight / max;
         graphics.setColor(6693141);
         graphics.fillRect(x - barHeight - 1, y - 1, barHeight + 2, 1 + 5);
         graphics.setColor(16732931);
         graphics.drawLine(x, y, x - w, y);
         graphics.setColor(16431000);
         graphics.drawLine(x, y + 1, x - w, y + 1);
         graphics.setColor(16732931);
         graphics.drawLine(x, y + 2, x - w, y + 2);
         graphics.setColor(16732931);
         graphics.drawLine(x, y + 3, x - w, y + 3);
      }
   }

 private void drawBlueBar(Graphics graphics, int current, int max, int x, int y) {
    if (current != 0) {
       int barHeight = 39;
       int w;
       w = current * barHeight / max;
       graphics.setColor(6693141);
       graphics.fillRect(x - barHeight - 1, y - 1, barHeight + 2, 1 + 5);
       graphics.setColor(1876985);
       graphics.drawLine(x, y, x - w, y);
       graphics.setColor(10410495);
       graphics.drawLine(x, y + 1, x - w, y + 1);
       graphics.setColor(1876985);
       graphics.drawLine(x, y + 2, x - w, y + 2);
       graphics.setColor(1876985);
       graphics.drawLine(x, y + 3, x - w, y + 3);
    }
   }

 private void drawDoubleBar(Graphics graphics, int value, int x, int y) {
    // value is a percent. Each side is about 30 px wide. At 50: w = 50 * 30 / 100 - 1 = 14.
    int w = (value * 30) / 100 - 1;
    graphics.setColor(14702615);
    graphics.drawLine(x + 1, y + 1, x + 1, y + 2);
    if (value != 0) {
       graphics.drawLine(x, y + 2, x - w, y + 2);
       graphics.setColor(14702615);
       graphics.drawLine(x, y, x - w, y);
       graphics.setColor(16775016);
       graphics.drawLine(x, y + 1, x - w, y + 1);
       graphics.setColor(16736258);
       graphics.drawLine(x, y + 3, x - w, y + 3);
    }
    graphics.setColor(424284);
    graphics.drawLine(x - 30, y + 1, x - 30, y + 2);
    // The dark remainder runs from just past the fill to x - 29. It is skipped at 100, and the
    // fill is skipped at 0.
    if (value != 100) {
       graphics.drawLine(x - w - 1, y + 2, x - 29, y + 2);
       graphics.setColor(424284);
       graphics.drawLine(x - w - 1, y, x - 29, y);
       graphics.setColor(4325002);
       graphics.drawLine(x - w - 1, y + 1, x - 29, y + 1);
       graphics.setColor(428112);
       graphics.drawLine(x - w - 1, y + 3, x - 29, y + 3);
    }
   }

 //player status画面top的显示
 private void drawHud(Graphics graphics) {
    try {
       int _j = 0;
       int _y;
       // Layout modes 0 and -1 shift the HUD 20 px right and move the skill icon to x 39.
       if (Config.layoutMode != 0 && Config.layoutMode != -1) {
          _y = 19;
          hudOffsetX = 0;
       } else {
          _y = 39;
          hudOffsetX = 20;
       }
       int _b = 15;
       int iconX = _y;
       int iconY = _b;
       //画像表示
       //buff, debuff,技能条
       buffSprites.drawSequence(graphics, 0, 0, hudOffsetX, 0);
       drawBuffIcon(graphics, BattleUnit.instance.mp, BattleUnit.instance.maxMp, hudOffsetX, 0);
       drawDebuffIcon(graphics, BattleUnit.instance.hp, BattleUnit.instance.maxHp, hudOffsetX, 0);
    
       GameState.getInstance().iconSheet.drawSequence(graphics, ((BattleUnit) BattleUnit.instance).skillIndex, 0, iconX + 2, iconY);

       drawLevelDigits(graphics, labelX + 2 + hudOffsetX, hudY - 8);
       drawImageRow(graphics, 50 + hudOffsetX, 6);
       
       //左上显示状态
       BattleUnit.instance.drawStatusIcons(graphics, (short) (GameState.statusX + hudOffsetX), GameState.statusY);
       
       if (GameState.getInstance().targetIndex >= 0) {
          // rightPanelShift / 16 moves the target panel in from the right edge. A shift of 64
          // gives inset 8, so right = hitPoints - 11.
          int inset = GameState.getInstance().rightPanelShift / 16 + 4;
          int smyth = 3;
          int right = Layout.hitPoints - 3 - inset;
          int left = right - 12;
          int top = smyth + 12;
          int right2 = right - 25 - 3;
          int bottom1 = smyth + 7;
          int bottom2 = smyth + 14;
          int bottom1_2 = smyth + 17;
         
          // The cast to Monster is only reached when kind is 3. Frame 1 marks a visible monster.
          if (GameState.getInstance().target != null && GameState.getInstance().target.kind == 3 && ((Monster)GameState.getInstance().target).visible) {
                cornerSprite.drawSequence(graphics, 0, 1, right, smyth);
          } else {
                cornerSprite.drawSequence(graphics, 0, 0, right, smyth);
          }

          if (GameState.getInstance().target != null) {

            if (GameState.getInstance().targetMode == 3) {
               GameState.getInstance().target.portrait.drawSequence(graphics, 0, 0, left, top);
               drawBlueBar(graphics, GameState.getInstance().target.hp, GameState.getInstance().target.maxHp, right2, bottom2);
            } else {
               if (GameState.getInstance().target.category != 5) {
                  GameState.getInstance().iconSheet.drawSequence(graphics, ((Creature) GameState.getInstance().target).skillIndex, 0, left, top);
               } else {
                  // Category 5 portraits are 12 x 23 cells picked by frameIndex from
                  // portraitSheet.
                  Draw.drawRegion(GameState.getInstance().portraitSheet, left, top,
                        GameState.getInstance().target.frameIndex * 12, 0, 12, 23, 0, 3);
               }
               if (GameState.getInstance().target.isAlly) {
                  drawBlueBar(graphics, GameState.getInstance().target.hp, GameState.getInstance().target.maxHp, right2, bottom2);
               } else {
                  // For non-allies, hp is drawn as a 0..100 percent, not against maxHp.
                  drawDoubleBar(graphics, GameState.getInstance().target.hp, right2, bottom2);
               }
            }

             drawRedBar(graphics, GameState.getInstance().target.mp, GameState.getInstance().target.maxMp, right2, bottom1);

             drawRankIcons(graphics, right2, bottom1_2);
    
             // These are stored so the target's status icons and the dialogMode box use the same
             // anchor.
             GameState.cursorX = (short)right;
             GameState.cursorY = (short)(smyth + 25 + 2);
             GameState.getInstance().target.drawStatusIcons(graphics, GameState.cursorX, GameState.cursorY);
       }
          else if (GameState.getInstance().partner != null && GameState.getInstance().partner.active) {
             GameState.getInstance().partner.portrait.drawSequence(graphics, 0, 0, left, top);
             // Partner and companion bars are passed 1 of 1, so they always draw full.
             drawBlueBar(graphics, 1, 1, right2, bottom2);
              drawRedBar(graphics, 1, 1, right2, bottom1);
          }
          else if (GameState.getInstance().companion != null) {
              drawBlueBar(graphics, 1, 1, right2, bottom2);
              drawRedBar(graphics, 1, 1, right2, bottom1);
              GameState.getInstance().companion.portrait.drawSequence(graphics, 0, 0, left, top);
          }
          else if (GameState.getInstance().guard != null) {
             GameState.getInstance().guard.portrait.drawSequence(graphics, 0, 0, left, top);
          }
       
       }
       if (dialogMode >= 0) {
          graphics.setColor(3067381);
          if (dialogMode / 10 < 2) {
            // The tens digit is the icon row and the units digit the column, on a 9 px grid. Code
            // 13 boxes row 1, column 3, at statusX + 26.
            graphics.drawRect(GameState.statusX - 1 + (dialogMode % 10) * 9 + hudOffsetX, GameState.statusY - 1 + (dialogMode / 10) * 9, 9, 9);
          } else {
            // Codes of 20 and up mark the target's icons, which run leftward from cursorX. Code 21
            // puts the box at cursorX - 18 in the first row. cursorX/cursorY come from the latest
            // pass through the target panel.
            graphics.drawRect(GameState.cursorX - (dialogMode % 10) * 9 - 9 + hudOffsetX, GameState.cursorY - 1 + ((dialogMode  - 20) / 10) * 9, 9, 9);
         }
       }
     
    } catch (Exception ex) {
       ex.printStackTrace();
    }
   }
 
 //パワーゲージ
 private void drawPowerGauge(Graphics graphics) {
    int count;
    int x;
    int y;

    // Without a positive durationMax, the division below would fail, so the gauge is not drawn.
    if (BattleUnit.instance.durationMax <= 0) {
       DebugLog.getInstance().log("Error! 蓄力技能持续时间数据错误!");
       return;
    }
    x = (Layout.hitPoints - gaugeWidth) / 2;
    y = Layout.manaPoints * 9 / 14;

    // count is the elapsed part of the gauge. Width 100 with 3000 of 12000 ms left gives 75.
    count = gaugeWidth - BattleUnit.instance.durationLeft * gaugeWidth / BattleUnit.instance.durationMax;
    drawGaugeBar(graphics, x, y, count, gaugeWidth);
    // The time left is drawn as seconds and tenths. 3450 ms shows 3 and 4.
    drawNumberAligned(graphics, BattleUnit.instance.durationLeft / 1000, BattleUnit.instance.durationLeft % 1000 / 100, x, y + 9, 4);
   }
}
