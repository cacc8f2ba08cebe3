package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements LayoutConstants, GameScene {
   private final String goToPrompt = "是否前往";
   public final String questionMark = "？";
   public final String deathRevivePrompt = "你已死亡，是否在最近的复活点重生？";
   public final String reviveRequestPrompt = "想要复活你，是否接收？";
   public final String addFriendText = "加为好友";
   public final String teamInviteText = "队伍邀请";
   private final String cannotMoveText = "无法移动";
   public byte autoMode;
   public byte[] autoSkillIds;
   public String lastItemName = null;
   public short cooldownTicks = 0;
   public boolean active;
   public int y;
   public int z;
   public byte actionPhase;
   private SpriteAnimation flagAnimation;
   private short[][] worldPoints;
   public byte[][] routeData;
   private short[] mapIds;
   private String[] mapNames;
   public byte actionIndex;
   public byte defaultIndex;
   public short[] mapCursor;
   public short selectedId;
   public boolean chatActive;
   private byte destX;
   private byte destY;
   private byte moveTick;
   private static long moveCounter;
   public byte defaultSide;
   public static TipBubble hoverEffect;
   private boolean skipShortcutsCheck = false;
   private boolean resetFlagsCheck = false;
   private boolean skipAutoExecCheck = false;
   private boolean skipResetCheck = false;
   public byte panelHeight;
   public short slotRowX;
   public byte panelOffset;
   public byte move;
   public byte extraCols;
   public short slotStartX;
   private int gameDirection;
   private int drawPosX;
   private int drawPosY;
   public int btnX;
   public int bottomRowY2;
   private int markerXA;
   private int friendX;
   private int hintX;
   private int hintY;
   private int chatX;
   private int buttonY;
   private boolean isSlidingOpen;
   private float someScore;

   public void handleInput() {
      // These flags are cleared on every call, so each one reflects only this frame's input.
      skipShortcutsCheck = false;
      resetFlagsCheck = false;
      skipAutoExecCheck = false;
      skipResetCheck = false;
      if (ClientConfig.smartMove && BattleUnit.instance.battleMode == 1 && !getInstance().active && !GameConfig.isLoadingMap) {
         skipShortcutsCheck = true;
      }

      // Mode 0 is normal play; mode 1 is map browsing, which handleAction enters and exitMap
      // leaves.
      switch(autoMode) {
         case 0:
            if (handleKey(GameScreen2.getInstance().getHeldKeys())) {
               return;
            }

            if (GameScreen2.getInstance().wasReleased(131072)) {
               GameScreen2.getInstance().rightSoftSelected = 0;
               BattleUnit.instance.handleSkillState();
            } else if (GameScreen2.getInstance().wasPressed(131072)) {
               GameScreen2.getInstance().rightSoftSelected = 1;
            } else if (!GameScreen2.getInstance().wasReleased(65536) && !GameScreen2.getInstance().wasReleased(262144)) {
               if (!GameScreen2.getInstance().wasPressed(2048) && (!GameScreen2.getInstance().wasReleased(262144) || GameState.getInstance().pendingCount > 0)) {
                  if (GameScreen2.getInstance().wasPressed(512)) {
                     cycleSubMode();
                  } else if (GameScreen2.getInstance().wasPressed(1024)) {
                     skipAutoExecCheck = true;
                  } else if (GameScreen2.getInstance().wasPressed(1)) {
                     SceneManager.getInstance().changeScene((byte)3);
                     chatActive = true;
                     BattleUi.getInstance().showMessage((byte)42, "聊天记录");
                     BattleUi.getInstance().chatVisible = true;
                     BattleUi.getInstance().open();
                  } else {
                     activateSlot((int)GameScreen2.getInstance().pressedSlotIndex());
                     useSlot((int)GameScreen2.getInstance().heldSlotIndex());
                  }
               } else {
                  resetFlagsCheck = true;
               }
            } else if (getInstance().isCurrentSession(-30)) {
               BattleUnit.instance.handleSceneInput();
            } else if (GameScreen2.getInstance().wasReleased(65536)) {
               if (getInstance().autoMode != 0 || BattleUnit.instance.busy) {
                  BattleUnit.instance.handleSceneInput();
               } else {
                  // The pending queue is replaced before the -30 request goes out, so replies land
                  // in a fresh queue.
                  GameState.getInstance().pendingQueue = new Vector(1, 1);
                  getInstance().pendingState = 1;
                  SceneManager.getInstance().changeScene((byte)4);
                  ActionSender.getInstance().send((byte)-30);
               }
            } else if (GameScreen2.getInstance().wasReleased(262144)) {
               if (GameState.getInstance().dialogState == 0) {
                  resetFlagsCheck = true;
               } else {
                  BattleUnit.instance.handleSceneInput();
               }
            }
            break;
         case 1:
            if (!GameScreen2.getInstance().wasReleased(65536) && !GameScreen2.getInstance().wasReleased(262144)) {
               if (!GameScreen2.getInstance().wasPressed(65536) && !GameScreen2.getInstance().wasReleased(262144)) {
                  if (GameScreen2.getInstance().wasReleased(131072)) {
                     handleAction(131072);
                     GameScreen2.getInstance().rightSoftSelected = 0;
                  } else if (GameScreen2.getInstance().wasPressed(131072)) {
                     GameScreen2.getInstance().rightSoftSelected = 1;
                  } else {
                     byte status = findAvailableDirection();
                     if (status != -1) {
                        handleAction(status);
                     }
                  }
               } else {
                  GameScreen2.getInstance().leftSoftSelected = 1;
               }
            } else {
               // Mode 1 has no break after this block; it falls into an empty default, which does
               // nothing.
               handleAction(65536);
               GameScreen2.getInstance().leftSoftSelected = 0;
            }
         default:
      }
   }

   public boolean tryMoveTo(byte x, byte y) {
      boolean status = false;
      if ((BattleUnit.instance.canMove || BattleUnit.instance.battleMode == 1) && !BattleUnit.instance.busy) {
         // resetPath drops any old route before the new one is searched, so a failed search leaves
         // no path at all.
         if (BattleUnit.instance.pathReady) {
            BattleUnit.instance.resetPath((byte)1);
            PathFinder pf = new PathFinder(
               BattleUnit.instance.startX,
               BattleUnit.instance.startY,
               x,
               y,
               (byte)0,
               (byte)0
            );
            byte[] proposed = pf.findPath();
            // A null path returns false with no bubble; only a blocked unit or an unready path
            // shows one.
            if (proposed != null) {
               // hasPending marks the route as coming from the path finder, which lets queueStep
               // replace it.
               BattleUnit.instance.hasPending = true;
               BattleUnit.instance.targetX = x;
               BattleUnit.instance.targetY = y;

               for (int i = 0; i < proposed.length; i++) {
                  BattleUnit.instance.addPathStep((byte)1, proposed[i]);
               }

               status = true;
            }
         } else {
            getInstance().addBubble("无法寻路");
         }
      } else {
         getInstance().addBubble("无法寻路");
      }

      return status;
   }

   public void cycleSubMode() {
      // Toggles between 0 and 1, which selects the half of tileTable used by the slot row.
      defaultSide++;
      if (defaultSide > 1) {
         defaultSide = 0;
      }

      if (ClientConfig.resetOnPrompt) {
         cooldownTicks = 0;
         lastItemName = null;
      }
   }

   private void handleAction(int event) {
      // 65536 confirms and 131072 goes back, matching the left and right soft keys set in
      // handleInput. Any other value is treated as a cursor direction.
      if (event == 65536) {
         if (actionPhase == 1 && actionIndex != -1) {
            SceneManager.getInstance().changeScene((byte)8);
            sendCommand((byte)-4, LayoutConstants.menuLabels, (byte)8);
         } else if (actionPhase == 2 && actionIndex != -1) {
            // Confirming on the world map drops to the area view. The map is entered at once only
            // when the selected id is already the travel target; otherwise a request is sent.
            autoMode = 1;
            actionPhase = 1;
            // selectedId is cut to a byte here, so ids above 127 compare as negative values in
            // isTargetTile.
            if (isTargetTile((byte)1, (byte)selectedId)) {
               enterMap();
            } else {
               GameScreen2.getInstance().setPanelVisible(true);
               NetworkSender.getInstance().sendMessage((byte)5, GameMap.getInstance().count, (byte)(actionIndex + 1), 0);
               getInstance().handleEvent((byte)4);
            }
         }
      } else if (event == 131072) {
         if (actionPhase == 1) {
            exitMap();
         } else if (actionPhase == 2) {
            actionPhase = 1;
            enterMap();
         }
      } else if (actionPhase == 1 || actionPhase == 2) {
         short focusX = 0;
         short focusY = 0;
         if (actionPhase == 1) {
            focusX = GameMap.getInstance().markX;
            focusY = GameMap.getInstance().markY;
         } else if (actionPhase == 2) {
            focusX = GameMap.getInstance().lastX;
            focusY = GameMap.getInstance().lastY;
         }

         // Keys move the cursor in steps of 10 and then look for a marker within 25.
         GameMap.getInstance().moveCursor(event, worldPoints, mapCursor, focusX, focusY, 10);
         byte markerIdx = (byte)GameMap.getInstance().findHit(worldPoints, mapCursor, (byte)25);
         if (markerIdx != -1) {
            if (markerIdx != actionIndex) {
               actionIndex = markerIdx;
               selectedId = mapIds[actionIndex];
               short zx = (short)(worldPoints[actionIndex][0] - GameState.getInstance().mapOffsetX);
               short zy = (short)(worldPoints[actionIndex][1] - GameState.getInstance().mapOffsetY);
               if (hoverEffect == null) {
                  hoverEffect = new TipBubble();
                  hoverEffect.setVisible(true);
               }

               hoverEffect.show(new String[]{mapNames[actionIndex]}, zx, zy);
            }

            setColorRgb(0, 4, 2);
         } else {
            if (hoverEffect != null) {
               hoverEffect.setVisible(false);
               hoverEffect = null;
            }

            actionIndex = -1;
            selectedId = -1;
            setColorRgb(0, 100, 2);
         }
      }
   }

   public void enterMap() {
      if (flagAnimation == null) {
         flagAnimation = ResourceLoader.loadSprite(3, "flag", "flag", "flag", "ingame");
      }

      // The icon array always has 4 entries. drawIcons draws them only when buttonRects also has
      // exactly 4 rows.
      if (GameMap.getInstance().sysIcons == null) {
         GameMap.getInstance().sysIcons = new Image[4];

         for (int i = 0; i < GameMap.getInstance().sysIcons.length; i++) {
            GameMap.getInstance().sysIcons[i] = ResourceLoader.loadImage(LayoutConstants.buttonRects[i][5] + "", "sys");
         }
      }

      routeData = (byte[][])null;
      // Phase 1 loads the area map around the current map id (count); phase 2 loads the world map
      // around rotation.
      if (actionPhase == 1) {
         GameMap.getInstance().smPath = ResourceLoader.loadSprite(
            3,
            "AreaMap/" + GameMap.getInstance().pixelHeight,
            GameMap.getInstance().pixelHeight + "",
            GameMap.getInstance().pixelWidth + "",
            "ingame"
         );
         worldPoints = GameMap.getInstance().tileIds;
         mapIds = GameMap.getInstance().ids;
         mapNames = GameMap.getInstance().names;
         actionIndex = -1;

         for (int i = 0; i < mapIds.length; i++) {
            if (mapIds[i] == GameMap.getInstance().count) {
               actionIndex = (byte)i;
               defaultIndex = actionIndex;
               selectedId = mapIds[i];
               break;
            }
         }

         // When the current map is not listed, the cursor starts on entry 0 and defaultIndex is
         // -1. mapIds must not be empty, or index 0 throws.
         if (actionIndex == -1) {
            actionIndex = 0;
            defaultIndex = -1;
            selectedId = mapIds[actionIndex];
         }

         // The cursor starts on the chosen marker, and the tip bubble is placed at that marker
         // minus the map offset.
         mapCursor = new short[]{worldPoints[actionIndex][0], worldPoints[actionIndex][1]};
         GameMap.getInstance().setViewBounds(worldPoints[actionIndex][0], worldPoints[actionIndex][1], GameMap.getInstance().markX, GameMap.getInstance().markY);
         short zx = (short)(worldPoints[actionIndex][0] - GameState.getInstance().mapOffsetX);
         short zy = (short)(worldPoints[actionIndex][1] - GameState.getInstance().mapOffsetY);
         hoverEffect = new TipBubble();
         hoverEffect.show(new String[]{mapNames[actionIndex]}, zx, zy);
         hoverEffect.setVisible(true);
         if (flagAnimation != null) {
            flagAnimation.setFrame(0);
         }

         setColorRgb(0, 4, 2);
      } else if (actionPhase == 2) {
         GameMap.getInstance().biroMap = ResourceLoader.loadSprite(
            3,
            "WorldMap/" + GameMap.getInstance().originY,
            GameMap.getInstance().originY + "",
            GameMap.getInstance().originX + "",
            "ingame"
         );
         worldPoints = GameMap.getInstance().palette;
         mapIds = GameMap.getInstance().costs;
         mapNames = GameMap.getInstance().labels;
         actionIndex = -1;

         for (int i = 0; i < mapIds.length; i++) {
            if (mapIds[i] == GameMap.getInstance().rotation) {
               actionIndex = (byte)i;
               defaultIndex = actionIndex;
               selectedId = mapIds[i];
               break;
            }
         }

         if (actionIndex == -1) {
            actionIndex = 0;
            defaultIndex = -1;
            selectedId = mapIds[actionIndex];
         }

         mapCursor = new short[]{worldPoints[actionIndex][0], worldPoints[actionIndex][1]};
         GameMap.getInstance().setViewBounds(worldPoints[actionIndex][0], worldPoints[actionIndex][1], GameMap.getInstance().lastX, GameMap.getInstance().lastY);
         short zx = (short)(worldPoints[actionIndex][0] - GameState.getInstance().mapOffsetX);
         short zy = (short)(worldPoints[actionIndex][1] - GameState.getInstance().mapOffsetY);
         hoverEffect = new TipBubble();
         hoverEffect.show(new String[]{mapNames[actionIndex]}, zx, zy);
         hoverEffect.setVisible(true);
         if (flagAnimation != null) {
            flagAnimation.setFrame(0);
         }

         setColorRgb(0, 27, 2);
      }
   }

   private void releaseFlag() {
      if (flagAnimation != null) {
         flagAnimation.advanceFrame();
      }
   }

   private void drawIcons(Graphics g) {
      if (actionPhase == 2 || actionPhase == 1) {
         for (int i = 0; i < LayoutConstants.buttonRects.length; i++) {
            if (GameMap.getInstance().sysIcons != null
               && GameMap.getInstance().sysIcons.length == LayoutConstants.buttonRects.length
               && GameMap.getInstance().sysIcons[i] != null) {
               GraphicsUtil.drawImageFlags(
                  GameMap.getInstance().sysIcons[i],
                  LayoutConstants.buttonRects[i][0],
                  LayoutConstants.buttonRects[i][1],
                  LayoutConstants.buttonRects[i][2],
                  LayoutConstants.buttonRects[i][3],
                  (short)3
               );
            }
         }
      }
   }

   private void queueStep(byte index) {
      if (BattleUnit.instance.pathReady) {
         // A step is queued only into an empty path, or in place of a route from tryMoveTo. A
         // manually queued step is kept and this index is dropped.
         if (BattleUnit.instance.pathSteps.size() < 1) {
            BattleUnit.instance.addPathStep((byte)1, index);
         } else if (BattleUnit.instance.hasPending) {
            BattleUnit.instance.hasPending = false;
            BattleUnit.instance.resetPath((byte)1);
            BattleUnit.instance.addPathStep((byte)1, index);
         }
      } else {
         getInstance().addBubble("无法移动");
      }
   }

   public void exitMap() {
      if (GameScreen2.getInstance().statusLayer != null) {
         SceneManager.getInstance().closeScene(3);
      }

      if (GameMap.getInstance().smPath != null) {
         GameMap.getInstance().smPath = null;
      }

      if (GameMap.getInstance().biroMap != null) {
         GameMap.getInstance().biroMap = null;
      }

      if (flagAnimation != null) {
      }

      if (GameMap.getInstance().sysIcons != null) {
         for (int i = 0; i < GameMap.getInstance().sysIcons.length; i++) {
            GameMap.getInstance().sysIcons[i] = null;
         }

         GameMap.getInstance().sysIcons = null;
      }

      if (hoverEffect != null) {
         hoverEffect.setVisible(false);
         hoverEffect = null;
      }

      // Clears the browsing state before chooseAutoSkill so it sees normal mode 0.
      autoMode = 0;
      actionPhase = 0;
      worldPoints = (short[][])null;
      mapNames = null;
      mapIds = null;
      routeData = (byte[][])null;
      chooseAutoSkill();
   }

   public boolean isTargetTile(byte mode, byte id) {
      boolean status = false;
      if (mode == 1) {
         // Both ids are bytes. Mode 1 matches only when the id equals rotation and targetMapId,
         // targetMapId is nonzero, and dirty is set.
         if (id == GameMap.getInstance().rotation && GameMap.getInstance().dirty && GameMap.getInstance().targetMapId != 0 && id == GameMap.getInstance().targetMapId) {
            status = true;
         }
      } else if (mode == 2 && GameMap.getInstance().worldTravelReady) {
         status = true;
      }

      return status;
   }

   public void loadImage(short id, String resPath) {
      if (GameState.getInstance().imageCache == null) {
         GameState.getInstance().imageCache = new Hashtable();
      }

      // Failed loads are not cached, so the same id is tried again on the next call.
      if (!GameState.getInstance().imageCache.containsKey(new Integer(id))) {
         Image cached = ResourceLoader.loadImage(id + "", resPath);
         if (cached != null) {
            GameState.getInstance().imageCache.put(new Integer(id), cached);
         }
      }
   }

   public Image getImage(int id) {
      Image image = null;
      if (GameState.getInstance().imageCache != null && GameState.getInstance().imageCache.containsKey(new Integer(id))) {
         image = (Image)GameState.getInstance().imageCache.get(new Integer(id));
      }

      // Missing or failed ids fall back to defaultImage, so this returns null only if defaultImage
      // is null.
      if (image == null) {
         image = GameState.getInstance().defaultImage;
      }

      return image;
   }

   public void autoMove() {
      if ((BattleUnit.instance.canMove || BattleUnit.instance.battleMode == 1) && !BattleUnit.instance.busy) {
         byte[] target = GameScreen2.getInstance().getTileCoords(true);
         if (target != null) {
            boolean moved = false;
            int distance = (int)NumberUtil.power(7, 2);
            // An in-range tap is first tried as a direct move. If that sets pendingPath, the
            // target switches to it and the path finder runs with isSaving marking that case.
            if (isInRange(target[0], target[1], false)) {
               moved = BattleUnit.instance.handleMove(target[0], target[1], true, false, (byte)0);
               if (BattleUnit.instance.pendingPath != null && moved) {
                  target = BattleUnit.instance.pendingPath;
                  moved = false;
                  GameConfig.isSaving = true;
               }
            }

            if (!moved && BattleUnit.instance.pathReady) {
               if (target != null) {
                  if (tryMoveTo(target[0], target[1])) {
                     if (ClientConfig.skipConfirm && BattleUnit.instance.autoCancel) {
                        BattleUnit.instance.autoCancel = false;
                        BattleUnit.instance.selectedSlot = -1;
                     }

                     moveTick = 0;
                     destX = target[0];
                     destY = target[1];
                     // The counter is bumped before updateDirection, so each successful move flips
                     // the facing variant.
                     moveCounter += 1L;
                     updateDirection();
                     if (GameConfig.isSaving) {
                        GameConfig.isLoadingMap = true;
                     }
                  }

                  BattleUnit.instance.pendingPath = null;
               }

               // isSaving is cleared on every path attempt, whether or not it succeeded.
               GameConfig.isSaving = false;
            }
         }
      }
   }

   // Faces the tap point; each direction has two values that alternate on every new move.
   private void updateDirection() {
      int dx = GameScreen2.getInstance().tapX;
      int dy = GameScreen2.getInstance().tapY;
      int px = BattleUnit.instance.posX - GameState.getInstance().camX;
      // The -16 and +15 offsets net to one pixel above posY, so the comparison point is the unit's
      // screen position shifted up by one.
      int py = BattleUnit.instance.posY - GameState.getInstance().camY - 16 + 15;
      // A tap straight above or below would divide by zero; the large slope sends it to the
      // vertical branch instead.
      if (dx == px) {
         someScore = 999999.0F;
      } else {
         someScore = (float)(dy - py) / (float)(dx - px);
      }

      // A slope between -1 and 1 means the horizontal distance is at least the vertical one. For
      // example, a tap 30 px right and 10 px below gives 10/30 = 0.33, so the unit faces right (7
      // or 6, depending on the parity of moveCounter).
      if (someScore >= -1.0F && someScore <= 1.0F) {
         if (dx < px) {
            if (moveCounter % 2L == 0L) {
               gameDirection = 5;
            } else {
               gameDirection = 4;
            }
         } else if (dx >= px) {
            if (moveCounter % 2L == 0L) {
               gameDirection = 7;
            } else {
               gameDirection = 6;
            }
         }
      } else if (dy > py) {
         if (moveCounter % 2L == 0L) {
            gameDirection = 3;
         } else {
            gameDirection = 2;
         }
      } else if (dy <= py) {
         if (moveCounter % 2L == 0L) {
            gameDirection = 1;
         } else {
            gameDirection = 0;
         }
      }
   }

   public void handleTouch() {
      switch(autoMode) {
         case 0:
            // The order of these checks matters: the first rectangle that consumes the tap wins.
            // The two hint buttons respond only while something is pending or the unit is busy.
            if ((GameState.getInstance().pendingCount > 0 || BattleUnit.instance.busy)
               && GameScreen2.getInstance().consumeTap(hintX - 16, hintY - 16, 32, 32)) {
               if (getInstance().autoSkillIds[2] == 2) {
                  BattleUnit.instance.handleSkillState();
               }
            } else if ((GameState.getInstance().pendingCount > 0 || BattleUnit.instance.busy)
               && GameScreen2.getInstance().consumeTap(drawPosX - 16, drawPosY - 16, 32, 32)) {
               BattleUnit.instance.handleSceneInput();
            } else if (GameScreen2.getInstance().consumeTap(btnX - 16, bottomRowY2 - 16, 32, 32)) {
               GameScreen2.getInstance().rightSoftSelected = 1;
               GameScreen2.getInstance().rightSoftSelected = 0;
               BattleUnit.instance.handleSkillState();
            } else if (GameScreen2.getInstance().consumeTap(friendX - 16, buttonY - 16, 32, 32)) {
               resetFlagsCheck = true;
            } else if (GameScreen2.getInstance().consumeTap(chatX - 16, buttonY - 16, 32, 32)) {
               SceneManager.getInstance().changeScene((byte)3);
               chatActive = true;
               BattleUi.getInstance().showMessage((byte)42, "聊天记录");
               BattleUi.getInstance().chatVisible = true;
               BattleUi.getInstance().open();
            } else if (GameScreen2.getInstance().consumeTap(markerXA - 16, bottomRowY2 - 16, 32, 32)) {
               isSlidingOpen = !isSlidingOpen;
            } else if (!isSlidingOpen
               && GameScreen2.getInstance()
                  .consumeTap(
                     slotStartX - 11 + 176,
                     GameConfig.manaPoints - GameConfig.bottomMargin - 27,
                     26,
                     27
                  )) {
               cycleSubMode();
            } else if (!isSlidingOpen
               && GameScreen2.getInstance()
                  .consumeTap(
                     slotStartX - 10, GameConfig.manaPoints - GameConfig.bottomMargin - 23, 8 * (extraCols + move) + 22, GameConfig.slotBarHeight
                  )) {
               // The cycle button (26 px wide, at slotStartX + 165) sits inside the slot bar, so
               // taps right of it are shifted left by 26 to keep slot numbering continuous.
               int px = GameScreen2.getInstance().tapX;
               if (GameScreen2.getInstance().tapX > slotStartX - 11 + 176 + 26) {
                  px -= 26;
               }

               // Each slot is 22 px, counted from slotStartX - 11. For example, with slotStartX
               // 20, a tap at x 53 gives (53 - 20 + 11) / 22 = 2. A tap at x 230 is past the
               // button, becomes 204 and gives 8. The result indexes slotMap directly, so the tap
               // rectangle width must not reach past the slotMap length.
               byte slot = (byte)((px - slotStartX + 11) / 22);
               activateSlot((int)GameScreen2.getInstance().slotMap[slot]);
               useSlot((int)GameScreen2.getInstance().slotMap[slot]);
            } else if (GameScreen2.getInstance().tapY <= GameConfig.hitPoints) {
               byte cursor = findTouchedCell();
               if (cursor == -1) {
                  autoMove();
               } else if (tryAutoSkill((byte)3, (byte)1)) {
                  DialogManager.getInstance().requestDialog(cursor);
               }
            }
            break;
         case 1:
            if (GameScreen2.getInstance().tappedBottomLeft()) {
               handleAction(65536);
               break;
            }

            if (GameScreen2.getInstance().tappedLeft()) {
               handleAction(131072);
               break;
            }

            // Slot-row taps always break, so they never reach the map-hit or button checks below.
            if (GameScreen2.getInstance().consumeTap(slotRowX, GameConfig.manaPoints - panelHeight + panelOffset, 9 * (extraCols + move), 22)) {
               // The rectangle is 9 cells of (extraCols + move) px, so the index runs from 0 to 8.
               // For example, with a cell width of 20, a tap 45 px into the row gives 2.
               byte relativeIdx = (byte)((GameScreen2.getInstance().tapX - slotRowX) / (extraCols + move));
               int absoluteIdx = GameScreen2.getInstance().slotMap[relativeIdx];
               // defaultSide is only ever 0 or 1, so this picks the first or second block of 13
               // rows in tileTable.
               if (GameState.getInstance().tileTable[absoluteIdx + 13 * defaultSide][4] == 1
                  && GameState.getInstance().tileTable[absoluteIdx + 13 * defaultSide][0] == 8) {
                  handleAction(65536);
               }
               break;
            }

            // Screen tap coordinates become map coordinates by adding the map offset. The same
            // conversion is reversed when the tip bubble is placed.
            if (worldPoints != null && GameScreen2.getInstance().consumeTap(0, 0, GameConfig.screenWidth, GameConfig.manaPoints)) {
               mapCursor[0] = (short)(GameScreen2.getInstance().tapX + GameState.getInstance().mapOffsetX);
               mapCursor[1] = (short)(GameScreen2.getInstance().tapY + GameState.getInstance().mapOffsetY);
               // Touch uses a hit radius of 10, tighter than the 25 used for key-driven cursor
               // movement in handleAction.
               byte hitIdx = (byte)GameMap.getInstance().findHit(worldPoints, mapCursor, (byte)10);
               short pinX = 0;
               short pinY = 0;
               if (actionPhase == 1) {
                  pinX = GameMap.getInstance().markX;
                  pinY = GameMap.getInstance().markY;
               } else if (actionPhase == 2) {
                  pinX = GameMap.getInstance().lastX;
                  pinY = GameMap.getInstance().lastY;
               }

               GameMap.getInstance().setViewBounds(mapCursor[0], mapCursor[1], pinX, pinY);
               if (hitIdx != -1) {
                  // Tapping the marker that is already selected confirms it, the same as the left
                  // soft key.
                  if (hitIdx != actionIndex) {
                     actionIndex = hitIdx;
                     selectedId = mapIds[actionIndex];
                     short zx = (short)(worldPoints[actionIndex][0] - GameState.getInstance().mapOffsetX);
                     short zy = (short)(worldPoints[actionIndex][1] - GameState.getInstance().mapOffsetY);
                     if (hoverEffect == null) {
                        hoverEffect = new TipBubble();
                        hoverEffect.setVisible(true);
                     }

                     hoverEffect.show(new String[]{mapNames[actionIndex]}, zx, zy);
                  } else {
                     handleAction(65536);
                  }

                  setColorRgb(0, 4, 2);
               } else {
                  hoverEffect = null;
                  actionIndex = -1;
                  selectedId = -1;
                  setColorRgb(0, 100, 2);
               }
            }

            // Runs after the map check without a break, so a tap inside a button rectangle that is
            // also in the map area may still hit the button if the map check did not consume it.
            if (actionPhase == 2 || actionPhase == 1) {
               for (int i = 0; i < LayoutConstants.buttonRects.length; i++) {
                  if (GameScreen2.getInstance()
                     .consumeTap(
                        LayoutConstants.buttonRects[i][0],
                        LayoutConstants.buttonRects[i][1],
                        LayoutConstants.buttonRects[i][2],
                        LayoutConstants.buttonRects[i][3]
                     )) {
                     // Column 4 of each button rectangle is the event passed to handleAction, such
                     // as a soft-key code or a cursor direction.
                     handleAction(LayoutConstants.buttonRects[i][4]);
                  }
               }
            }
            break;
         default:
            break;
      }
   }
}
