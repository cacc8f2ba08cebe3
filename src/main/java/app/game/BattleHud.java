/*
 * Paints one frame of the in-game view: the map, everything standing on it, the HUD on top, and
 * finally a minimap overlay in the top-right area. paintWorld has MapView paint the map first. It
 * then walks each visible tile row and draws the contents of the GameState tables in a fixed
 * order, so later rows cover earlier ones. After that come debug rectangles, the scheduler, touch
 * buttons, bars, lists, popups and dialogs, with paintOverlay last. loadImages fills the sprite
 * fields and the button coordinates that the paint methods read, so it has to run before painting.
 * The code shares state through the GameState and MapView singletons and PlayerHero.instance.
 */
package app.game;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class BattleHud implements Drawable, GameScreen {
   private final String labelUnit = "\u79d2";
   public final String unknownText = "\uff1f";
   public final String deathPromptText = "\u4f60\u5df2\u6b7b\u4ea1\uff0c\u662f\u5426\u5728\u6700\u8fd1\u7684\u590d\u6d3b\u70b9\u91cd\u751f\uff1f";
   public final String chatHistoryTitle = "\u804a\u5929\u8bb0\u5f55";
   public final String viewLabel = "\u67e5\u3000\u3000\u770b";
   public final String privateChatLabel = "\u79c1\u3000\u3000\u804a";
   public final String addFriendText = "\u52a0\u4e3a\u597d\u53cb";
   public final String teamInviteLabel = "\u961f\u4f0d\u9080\u8bf7";
   private final String cannotMoveText = "\u65e0\u6cd5\u79fb\u52a8";
   private final String duelStartText = "\u79d2\u540e\u5f00\u59cb\u51b3\u6597";
   private final String duelEndText = "\u51b3\u6597\u7ed3\u675f";
   private final String battleStartLabel = "\u51b3\u6597\u5f00\u59cb\uff01";
   /**
    * A value of 1, together with enabled, lets the two touch buttons paint even when tickCount is
    * 0 and the hero is inactive.
    */
   public byte pendingAction;
   public boolean enabled = false;
   /**
    * When non-null, paintWorld calls paintFloatTexts each frame.
    */
   private int[][] floatTexts;
   /**
    * markerCol and markerRow are the tile cell of markerImage; a markerRow of -1 stops paintWorld
    * drawing it.
    */
   private byte markerCol;
   private byte markerRow;
   /**
    * Recomputed from tileWidth / 16 in paintBackground. paintWorld computes the overlay x before
    * paintOverlay refreshes this field, so that x uses the width left over from the previous frame
    * (0 on the first frame).
    */
   private int mapWidthTiles = 0;
   private int mapHeightTiles = 0;
   /**
    * Incremented once per paintOverlay call; paintMarkers uses it for its blink timing.
    */
   private int frameCount = 0;
   public byte bottomMargin;
   public short barHeight2;
   public byte listPad;
   public byte offsetX2;
   public byte baseHeight;
   public byte rowSpacing;
   public byte columnGap;
   public short panelX;
   public short panelHeight2;
   SpriteAnimation leftPanel;
   SpriteAnimation mailButton;
   SpriteAnimation sceneRenderer;
   SpriteAnimation minimapFrame;
   SpriteAnimation markerImage = null;
   private int markerX = -1;
   private int markerY;
   /**
    * Five radar icon sprites: paintMarkers uses indices 0 to 3 for route kinds 0 to 3, and index 4
    * marks quest NPCs and the hero on the minimap.
    */
   SpriteAnimation[] effects;
   /**
    * Two skill bar sprites, set to sequences 1 and 2 in loadImages.
    */
   public SpriteAnimation[] panelFrames;
   public SpriteAnimation chatButton;
   private String touchKey = "touch";
   private int chatX;
   private int chatY;
   public int chatBtnX;
   public int chatBtnY;
   private int collapseBtnX;
   private int friendBtnX;
   private int levelX;
   private int levelY;
   private int goldX;
   private int friendBtnY;
   public SpriteAnimation digitRenderer;
   private String levelKey = "playerlevelnum";
   private boolean popupShown;

   /**
    * Draws the world in layers: map, then name text, then a marker, then each tile row from
    * visibleTopRow up to a clamped last row, then the HUD and the overlay. Painting order decides
    * overlap, so moving a step changes what covers what.
    */
   private void paintWorld(Graphics graphics) {
      MapView.getInstance().paintAll(graphics);
      // Name text appears only after the first tick. weatherType picks which GameState object
      // supplies the position: 2 and 3 use mapLoader with its own flag, 1 uses spriteLoader, 5
      // uses soundManager, and 4 uses textRenderer with type fixed at 1.
      if(GameState.getInstance().tickCount > 0) {
         if(GameState.getInstance().weatherType == 2) {
            if(GameState.getInstance().mapLoader != null) {
               this.drawNameText(graphics, GameState.getInstance().mapLoader.x, GameState.getInstance().mapLoader.y, GameState.getInstance().mapLoader.type, GameState.getInstance().mapLoader.flag);
            }
         } else if(GameState.getInstance().weatherType == 3) {
            if(GameState.getInstance().mapLoader != null) {
               this.drawNameText(graphics, GameState.getInstance().mapLoader.x, GameState.getInstance().mapLoader.y, GameState.getInstance().mapLoader.type, GameState.getInstance().mapLoader.flag);
            }
         } else if(GameState.getInstance().weatherType == 1) {
            if(GameState.getInstance().spriteLoader != null) {
               this.drawNameText(graphics, GameState.getInstance().spriteLoader.x, GameState.getInstance().spriteLoader.y, GameState.getInstance().spriteLoader.type, false);
            }
         } else if(GameState.getInstance().weatherType == 5) {
            if(GameState.getInstance().soundManager != null) {
               this.drawNameText(graphics, GameState.getInstance().soundManager.x, GameState.getInstance().soundManager.y, GameState.getInstance().soundManager.type, false);
            }
         } else if(GameState.getInstance().weatherType == 4 && GameState.getInstance().textRenderer != null) {
            this.drawNameText(graphics, GameState.getInstance().textRenderer.x, GameState.getInstance().textRenderer.y, (byte)1, false);
         }
      }

      if(this.markerRow != -1) {
         // mapWidth and mapHeight act as the camera offset here. x sits at the tile's horizontal
         // centre and y at its bottom edge; for example, col 3 and mapWidth 20 give 48 - 20 + 8 =
         // 36.
         GameScreen2.getInstance().drawAnimationAt(graphics, this.markerImage, this.markerX, this.markerY, this.markerCol * 16 - GameState.getInstance().mapWidth + 8, (this.markerRow + 1) * 16 - GameState.getInstance().mapHeight);
      }

      // The row range reaches routeSpeed rows past the visible bottom and is capped at gridRows.
      // For example, bottom 10 with routeSpeed 3 gives 13, which a gridRows of 12 clamps to 12.
      byte lastRow = (byte)(MapView.getInstance().visibleBottomRow + MapView.getInstance().routeSpeed);
      if(lastRow > MapView.getInstance().gridRows) {
         lastRow = MapView.getInstance().gridRows;
      }

      // entities are drawn row by row so that lower rows overlap upper ones
      for(byte row = MapView.getInstance().visibleTopRow; row < lastRow; ++row) {
         // Each table gets its own try block, so an exception in one table is printed and the
         // remaining tables in the same row still draw.
         try {
            if(GameState.getInstance().npcTable != null && !GameState.getInstance().npcTable.isEmpty() && GameState.getInstance().npcTable != null) {
               Enumeration fighters = GameState.getInstance().npcTable.elements();

               while(fighters.hasMoreElements()) {
                  Fighter fighter = (Fighter)fighters.nextElement();
                  // This first fighter pass draws only sequence 0 of the fighter's sprite, and
                  // only for the hero unless showAll is set. The full fighter body is drawn later
                  // in the same row, after paintRow.
                  if(MapView.getInstance().isVisible(fighter) && (GameConfig2.showAll || !GameConfig2.showAll && PlayerHero.instance.id == fighter.id) && fighter.tileY == row && fighter.visible && fighter.state < 2 && MapView.getInstance().overlapsView(fighter.x, fighter.height, fighter.y, fighter.width) && fighter.active && fighter.sprite != null) {
                     int screenX = fighter.x - GameState.getInstance().mapWidth;
                     int screenY = fighter.y - GameState.getInstance().mapHeight;
                     fighter.sprite.paintSequenceAt(graphics, 0, 0, screenX + 0, screenY + 0);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            if(GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
               Enumeration items = GameState.getInstance().itemTable.elements();

               while(items.hasMoreElements()) {
                  BagItem item = (BagItem)items.nextElement();
                  // Items need tileY on this row, the visible flag and MapView visibility; unlike
                  // fighters, they have no state or overlap test.
                  if(item.tileY == row && item.visible && MapView.getInstance().isVisible(item)) {
                     item.drawBag(graphics);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            if(GameState.getInstance().skillTable != null && !GameState.getInstance().skillTable.isEmpty()) {
               Enumeration npcs = GameState.getInstance().skillTable.elements();

               while(npcs.hasMoreElements()) {
                  Npc npc = (Npc)npcs.nextElement();
                  if(npc.tileY == row && MapView.getInstance().isVisible(npc)) {
                     npc.draw(graphics);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            if(GameState.getInstance().monsterTable != null && !GameState.getInstance().monsterTable.isEmpty()) {
               Enumeration effectList = GameState.getInstance().monsterTable.elements();

               while(effectList.hasMoreElements()) {
                  Effect effect = (Effect)effectList.nextElement();
                  if(effect.tileY == row && effect.visible && MapView.getInstance().isVisible(effect)) {
                     effect.draw(graphics);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            if(GameState.getInstance().questTable != null && !GameState.getInstance().questTable.isEmpty()) {
               Enumeration npcSprites = GameState.getInstance().questTable.elements();

               while(npcSprites.hasMoreElements()) {
                  NpcSprite npcSprite = (NpcSprite)npcSprites.nextElement();
                  // NPCs with a task state get extra room for the marker above them
                  if(npcSprite.tileY == row && MapView.getInstance().overlapsView(npcSprite.x, npcSprite.taskState == 0 ? (int)npcSprite.height : npcSprite.height + 34, npcSprite.y, npcSprite.width)) {
                     npcSprite.draw(graphics, GameConfig2.frameDelay);
                     npcSprite.paint(graphics);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // prepareSprites runs once per row, between the quest NPCs and the map actors.
         this.prepareSprites();

         try {
            if(GameState.getInstance().mapTable != null && !GameState.getInstance().mapTable.isEmpty()) {
               Enumeration actors = GameState.getInstance().mapTable.elements();

               while(actors.hasMoreElements()) {
                  MapActor actor = (MapActor)actors.nextElement();
                  // Only actors with state below 2 draw. Bubble, title and badge are each drawn
                  // only when their field is non-null.
                  if(actor.tileY == row && actor != null && actor.state < 2 && MapView.getInstance().isVisible(actor)) {
                     actor.draw(graphics, GameConfig2.frameDelay);
                     actor.paint(graphics);
                     if(actor.bubble != null) {
                        actor.drawTop(graphics);
                     }

                     if(actor.titleImage != null) {
                        actor.drawInfo(graphics);
                     }

                     if(actor.statusIcon != null) {
                        actor.drawBadge(graphics);
                     }
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The map's own row layer is painted after actors and before monsters and full fighters,
         // so those two groups appear over it.
         MapView.getInstance().paintRow(graphics, row);

         try {
            if(GameState.getInstance().shopTable != null && !GameState.getInstance().shopTable.isEmpty()) {
               Enumeration monsters = GameState.getInstance().shopTable.elements();

               while(monsters.hasMoreElements()) {
                  Monster monster = (Monster)monsters.nextElement();
                  if(monster.tileY == row && MapView.getInstance().isVisible(monster)) {
                     monster.draw(graphics);
                  }
               }
            }

            // Routes are drawn per row only once MapView reports them ready.
            if(MapView.getInstance().routesReady) {
               MapView.getInstance().paintRoutes(graphics, row);
            }

            // The inner try catches fighter failures on their own; the outer catch covers the shop
            // table and the routes.
            try {
               if(GameState.getInstance().npcTable != null && !GameState.getInstance().npcTable.isEmpty() && GameState.getInstance().npcTable != null) {
                  Enumeration fighters = GameState.getInstance().npcTable.elements();

                  while(fighters.hasMoreElements()) {
                     Fighter fighter = (Fighter)fighters.nextElement();
                     // This skips a fighter unless showAll is set or it is the hero, and it is on
                     // this row, visible, with state below 2, and inside the view.
                     if(!GameConfig2.showAll && (GameConfig2.showAll || PlayerHero.instance.id != fighter.id) || fighter.tileY != row || !fighter.visible || fighter.state >= 2 || !MapView.getInstance().isVisible(fighter)) {
                        continue;
                     }

                     fighter.draw(graphics, GameConfig2.frameDelay);
                     fighter.paint(graphics);
                     if(fighter.bubble != null) {
                        fighter.drawTop(graphics);
                     }

                     if(fighter.titleImage != null) {
                        fighter.drawInfo(graphics);
                     }

                     if(fighter.statusIcon != null) {
                        fighter.drawBadge(graphics);
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if(GameConfig.isDebugMode) {
         // computeBounds returns tile x, y, width and height, scaled by 16 to pixels. The outer
         // 14-by-14 box is shifted 5 px down and shrunk by 10 px each way.
         int[] bounds = this.computeBounds(7, 7, true);
         graphics.setColor(255);
         graphics.drawRect(bounds[0] * 16 - GameState.getInstance().mapWidth, bounds[1] * 16 - GameState.getInstance().mapHeight, bounds[2] * 16, bounds[3] * 16);
         int[] outerBounds = this.computeBounds(14, 14, false);
         graphics.setColor(65280);
         graphics.drawRect(outerBounds[0] * 16 - GameState.getInstance().mapWidth, outerBounds[1] * 16 - GameState.getInstance().mapHeight + 5, outerBounds[2] * 16 - 10, outerBounds[3] * 16 - 10);
      }

      if(GameState.getInstance().scheduler != null) {
         GameState.getInstance().scheduler.paint(graphics);
      }

      // Touch buttons need pointer support and enabled to be set, plus either a running tick, an
      // active hero, or pendingAction 1.
      if(GameScreen2.getInstance().hasPointerEvents && ((GameState.getInstance().tickCount > 0 || PlayerHero.instance.active) && this.enabled || this.pendingAction == 1 && this.enabled)) {
         this.chatButton.paintSequenceAt(graphics, 0, 0, this.chatX, this.chatY);
         this.chatButton.paintSequenceAt(graphics, 1, 0, this.levelX, this.levelY);
      }

      // HUD layers paint after the world so they cover it; dialogs come next to last, and only the
      // overlay paints over them.
      this.paintStatusBar(graphics);
      this.paintSkillBar(graphics);
      if(GameState.getInstance().messageQueue != null) {
         this.paintTeamList(graphics);
      }

      if(PlayerHero.instance.stateType == 4 && PlayerHero.instance.stateActive) {
         this.paintStateIcon(graphics);
      }

      if(this.floatTexts != null) {
         this.paintFloatTexts(graphics);
      }

      if(this.popupShown) {
         this.paintPopup(graphics);
      }

      this.paintDialogs(graphics);
      // The overlay is right-aligned 2 px inside GameConfig.hpBonus at y = 2, with one pixel per
      // map cell. For example, hpBonus 240 and 40 tiles give x = 198.
      this.paintOverlay(graphics, GameConfig.hpBonus - this.mapWidthTiles - 2, 2);
   }

   /**
    * Background goes first so the markers, dots and clock drawn after it stay visible. frameCount
    * advances here, once per frame.
    */
   private void paintOverlay(Graphics graphics, int x, int y) {
      ++this.frameCount;
      this.paintBackground(graphics, x, y);
      this.paintMarkers(graphics, x, y);
      this.paintMonsterDots(graphics, x, y);
      this.paintNpcDots(graphics, x, y);
      this.paintPlayerDots(graphics, x, y);
      this.paintClock(graphics, x, y);
   }

   /**
    * Calls update on all five radar icons; it relies on effects holding the five entries that
    * loadImages creates.
    */
   public void releaseRadarIcons() {
      if(this.effects != null) {
         for(int i = 0; i < 5; ++i) {
            this.effects[i].update();
         }
      }

   }

   private void paintMarkers(Graphics graphics, int x, int y) {
      // blink between two colours
      if(this.frameCount % 8 > 4) {
         graphics.setColor(15982228);
      } else {
         graphics.setColor(15584346);
      }

      // Each carryCells entry holds x and y offsets inside the overlay, drawn as a 2-by-2 square.
      if(MapView.getInstance().carryCells != null) {
         for(byte i = 0; i < MapView.getInstance().carryCells.length; ++i) {
            graphics.fillRect(x + MapView.getInstance().carryCells[i][0], y + MapView.getInstance().carryCells[i][1], 2, 2);
         }
      }

      if(MapView.getInstance().routeTable != null) {
         Enumeration keys = MapView.getInstance().routeTable.keys();

         while(keys.hasMoreElements()) {
            short key = ((Short)keys.nextElement()).shortValue();
            // Element 2 of each route table value is an index into routeCells and routeKinds.
            // Hashtable lookups need an object key, and Short matches by value.
            short routeIndex = ((short[])MapView.getInstance().routeTable.get(new Short(key)))[2];
            short cellX = MapView.getInstance().routeCells[routeIndex][0];
            short cellY = MapView.getInstance().routeCells[routeIndex][1];
            byte kind = MapView.getInstance().routeKinds[routeIndex];
            // Kinds 0 to 3 use the radar icon with the same index, kind 3 shifted 2 px left; any
            // other kind draws nothing.
            if(kind == 0) {
               this.effects[0].paintSequence(graphics, x + cellX, y + cellY);
               continue;
            }

            if(kind == 1) {
               this.effects[1].paintSequence(graphics, x + cellX, y + cellY);
               continue;
            }

            if(kind == 2) {
               this.effects[2].paintSequence(graphics, x + cellX, y + cellY);
               continue;
            }

            if(kind == 3) {
               this.effects[3].paintSequence(graphics, x + cellX - 2, y + cellY);
            }
         }
      }

   }

   /**
    * The frame adds 2 px on every side, so its size is the tile count plus 4. For example, a
    * tileWidth of 640 gives 40 tiles and a frame 44 wide. Anchor 24 is Graphics.RIGHT |
    * Graphics.TOP, so the message is right-aligned at hpBonus - 2, just below the frame.
    */
   private void paintBackground(Graphics graphics, int x, int y) {
      this.mapWidthTiles = GameState.getInstance().tileWidth / 16;
      this.mapHeightTiles = GameState.getInstance().tileHeight / 16;
      GraphicsUtil.drawRoundedFrame(x - 2, y - 2, this.mapWidthTiles + 2 + 2, this.mapHeightTiles + 2 + 2, new int[]{5845015, 15463901, 14976785}, false);
      GraphicsUtil.fillTiled(graphics, (byte)1, x, y, this.mapWidthTiles, this.mapHeightTiles);
      TextRenderer.drawOutlinedText(graphics, MapView.getInstance().message, GameConfig.hpBonus - 2, this.mapHeightTiles + 2 + 2, 16777214, 6693397, 24);

      // mark blocked cells
      for(int row = 0; row < MapView.getInstance().cellState.length; ++row) {
         for(int col = 0; col < MapView.getInstance().cellState[0].length; ++col) {
            if(MapView.getInstance().cellState[row][col] < 0) {
               GraphicsUtil.fillRect(x + col, y + row, 1, 1, 7175012);
            }
         }
      }

   }

   /**
    * Draws a 2-by-2 dot for each quest table sprite. Sprites that are active with taskState 1 to 3
    * also get radar icon 4, using frame currentTaskIndex. The previous colour is restored
    * afterwards.
    */
   private void paintMonsterDots(Graphics graphics, int x, int y) {
      int previousColor = graphics.getColor();
      graphics.setColor(16701448);
      if(GameState.getInstance().questTable != null && !GameState.getInstance().questTable.isEmpty()) {
         Enumeration npcSprites = GameState.getInstance().questTable.elements();

         while(npcSprites.hasMoreElements()) {
            NpcSprite npcSprite = (NpcSprite)npcSprites.nextElement();
            graphics.fillRect(x + npcSprite.tileX, y + npcSprite.tileY, 2, 2);
            if(npcSprite.active && npcSprite.taskState > 0 && npcSprite.taskState < 4) {
               this.effects[4].paintSequenceAt(graphics, npcSprite.currentTaskIndex, 0, x + npcSprite.tileX, y + npcSprite.tileY);
            }
         }
      }

      graphics.setColor(previousColor);
   }

   /**
    * Leaves its colour set on graphics, which paintPlayerDots always replaces before drawing.
    */
   private void paintNpcDots(Graphics graphics, int x, int y) {
      graphics.setColor(15807279);
      if(GameState.getInstance().mapTable != null && !GameState.getInstance().mapTable.isEmpty()) {
         Enumeration actors = GameState.getInstance().mapTable.elements();

         while(actors.hasMoreElements()) {
            MapActor actor = (MapActor)actors.nextElement();
            if(actor != null) {
               graphics.fillRect(x + actor.tileX, y + actor.tileY, 2, 2);
            }
         }
      }

   }

   /**
    * With showAll set, other fighters get one colour if their name matches a label in messageQueue
    * and another colour if not. The hero's own entry, or every fighter when showAll is off,
    * instead redraws the hero's dot, the hero's coordinates and radar icon 4.
    */
   private void paintPlayerDots(Graphics graphics, int x, int y) {
      if(GameState.getInstance().npcTable != null && GameState.getInstance().npcTable != null && !GameState.getInstance().npcTable.isEmpty() && GameState.getInstance().npcTable != null) {
         Enumeration fighters = GameState.getInstance().npcTable.elements();

         while(fighters.hasMoreElements()) {
            Fighter fighter = (Fighter)fighters.nextElement();
            if(fighter == null) {
               continue;
            }

            if(fighter.id != PlayerHero.instance.id && GameConfig2.showAll) {
               boolean inList = false;
               if(GameState.getInstance().messageQueue != null) {
                  Enumeration entries = GameState.getInstance().messageQueue.elements();

                  while(entries.hasMoreElements()) {
                     // This is a linear scan of messageQueue that stops at the first label equal
                     // to the fighter's name.
                     if(((Item2)entries.nextElement()).label.equals(fighter.name)) {
                        inList = true;
                        break;
                     }
                  }
               }

               if(inList) {
                  graphics.setColor(1631485);
                  graphics.fillRect(x + fighter.tileX, y + fighter.tileY, 2, 2);
                  continue;
               }

               graphics.setColor(65280);
               graphics.fillRect(x + fighter.tileX, y + fighter.tileY, 2, 2);
               continue;
            }

            graphics.setColor(9556779);
            graphics.fillRect(x + PlayerHero.instance.tileX, y + PlayerHero.instance.tileY, 2, 2);
            byte tileX = PlayerHero.instance.tileX;
            byte tileY = PlayerHero.instance.tileY;
            // The coordinates sit one font line below the map message, right-aligned with it.
            TextRenderer.drawOutlinedText(graphics, "(" + tileX + "," + tileY + ")", GameConfig.hpBonus - 2, this.mapHeightTiles + 2 + 2 + GameConfig.fontHeight, 16777214, 6693397, 24);
            this.effects[4].paintSequence(graphics, x + PlayerHero.instance.tileX, y + PlayerHero.instance.tileY);
         }
      }
   }

   /**
    * startTime is read as milliseconds and shown as mm:ss once at least one second has passed. For
    * example, 125000 ms gives 125 s, which shows as 02:05. The clock sits two font lines below the
    * message, and splashImage is drawn 2 px to the left of the text.
    */
   private void paintClock(Graphics graphics, int x, int y) {
      if(GameState.startTime / 1000L > 0L) {
         int totalSeconds = (int)GameState.startTime / 1000;
         short minutes = (short)(totalSeconds / 60);
         byte seconds = (byte)(totalSeconds % 60);
         if(minutes >= 0 && seconds >= 0 && GameState.splashImage != null) {
            String text = ArrayUtil.zeroPad(minutes, 2) + ":" + ArrayUtil.zeroPad(seconds, 2);
            int textWidth = GameConfig.defaultFont.stringWidth(text);
            int right = GameConfig.hpBonus - 2;
            int top = this.mapHeightTiles + 2 + 2 + 2 * GameConfig.fontHeight;
            graphics.drawImage(GameState.splashImage, GameConfig.hpBonus - 2 - textWidth - 2, top, 24);
            TextRenderer.drawOutlinedText(graphics, text, GameConfig.hpBonus - 2, top, 15326509, 7290894, 24);
         }
      }

   }

   /**
    * ImageLoader.init runs before any load. Radar icons load only when effects is null, so
    * repeated calls keep them, and they get sequences 6 to 10. All layout fields read by the paint
    * methods are set here.
    */
   private void loadImages() {
      ImageLoader.init();
      this.panelFrames = new SpriteAnimation[2];
      this.chatButton = ImageLoader.load(3, ImageLoader.buildPath(this.touchKey, this.touchKey), this.touchKey, this.touchKey, ScreenManager.getPanelPath());
      this.digitRenderer = ImageLoader.load(3, ImageLoader.buildPath(this.levelKey, this.levelKey), this.levelKey, this.levelKey, "ingame");

      for(int i = 0; i < this.panelFrames.length; ++i) {
         this.panelFrames[i] = ImageLoader.load(3, ImageLoader.buildPath("skillbar", i + "skillbar"), "skillbar", "skillbar", ScreenManager.getSkillPath());
      }

      this.panelFrames[0].setSequence(1);
      this.panelFrames[1].setSequence(2);
      this.leftPanel = ImageLoader.load(3, ImageLoader.buildPath("role", "role"), "role", "role", "ui");
      this.sceneRenderer = ImageLoader.load(3, ImageLoader.buildPath("team", "team"), "team", "team", "ui");
      this.mailButton = ImageLoader.load(3, ImageLoader.buildPath("newmail", "newmail"), "newmail", "newmail", "ui");
      this.minimapFrame = ImageLoader.load(3, ImageLoader.buildPath("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");
      if(this.effects == null) {
         this.effects = new SpriteAnimation[5];

         for(int i = 0; i < this.effects.length; ++i) {
            this.effects[i] = ImageLoader.load(3, ImageLoader.buildPath("radaricon", i + ""), "radaricon", "radaricon", "ingame");
         }

         for(int i = 0; i < 5; ++i) {
            this.effects[i].setSequence(6 + i);
         }
      }

      this.baseHeight = 22;
      this.rowSpacing = 23;
      this.columnGap = 1;
      this.bottomMargin = GameConfig.menuTabA;
      this.offsetX2 = 0;
      this.barHeight2 = 21;
      this.panelHeight2 = 202;
      // panelX centres nine 22 px slots and then adds half a slot. For example, hpBonus 240 gives
      // (240 - 198) >> 1 = 21, plus 11, for 32.
      this.panelX = (short)((GameConfig.hpBonus - ((22 + this.offsetX2) * 9 - this.offsetX2) >> 1) + 11);
      this.chatX = 26;
      this.chatBtnX = this.chatX + 10;
      // With mpBonus 320 and menuTabA 20, chatBtnY is 320 - 20 - 23 - 16 - 5 = 256 and chatY is
      // 256 - 37 = 219.
      this.chatBtnY = GameConfig.mpBonus - GameConfig.menuTabA - 23 - 16 - 5;
      this.chatY = this.chatBtnY - 32 - 5;
      // Right-side buttons are placed from hpBonus: with 240, levelX is 214, goldX 204 and
      // friendBtnX 204 - 37 = 167.
      this.levelX = GameConfig.hpBonus - 10 - 16;
      this.levelY = this.chatY;
      this.goldX = this.levelX - 10;
      this.friendBtnY = this.chatBtnY;
      this.collapseBtnX = this.chatBtnX + 32 + 5;
      this.friendBtnX = this.goldX - 32 - 5;
      this.listPad = -17;
   }

   /**
    * Calls update on both skill bar sprites; it expects the two entries that loadImages fills.
    */
   private void releaseSkillBars() {
      if(this.panelFrames != null) {
         this.panelFrames[0].update();
         this.panelFrames[1].update();
      }

   }
}
