/*
 * Drives the in-game scene's input and the map-selection mode. In mode 0 it turns keys and taps
 * into player actions: soft-key attack and target calls, page toggling, skill-slot presses, chat
 * opening and tap-to-walk through a path search. In mode 1 it runs a point picker over an area map
 * (mapType 1) or a world map (mapType 2). Keys move a cursor and taps hit-test the map's points. A
 * floating name label follows the selection, and confirming travels or opens a further scene.
 * `loadMap` fills the point tables used while picking, and `resetMapState` releases them and
 * returns to mode 0.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneManager implements PanelLayout, GameScreen{
	// state
	public byte mode;
	public byte[] cursorPos;
	public String hoverName = null;
	public short hintTimer = 0;
	public boolean active;
	public int attackCount;
	public int scrollY;
	public byte mapType;
	/**
	 * Loaded once by loadMap and kept across map openings; reset to frame 0 each time a map is
	 * shown.
	 */
	private AnimatedSprite flagAnimation;
	// points of the current map
	private short [][] areaPoints;
	public byte[][] routeTiles;
	private short[] pointIds;
	private String [] pointNames;
	/**
	 * Index of the selected point in areaPoints, or -1 when nothing is under the cursor.
	 */
	public byte effectIndex;
	/**
	 * Index of the point matching the current location when the map was loaded, or -1 if none
	 * matched.
	 */
	public byte lastIndex2;
	/**
	 * Cursor position in map coordinates, not screen coordinates.
	 */
	public short[] selectedPosition;
	public short selectedId;
	public boolean chatOpen;
	/**
	 * targetMapX and flashState receive the x and y of the last tile a tap walked to, and
	 * flashTimer is zeroed then.
	 */
	private byte targetMapX;
	private byte flashState;
	private byte flashTimer;
	/**
	 * Static and only incremented, so its parity alternates between successive successful taps and
	 * picks between two arrow frames.
	 */
	private static long frameCounter2;
	public byte currentSide;
	/**
	 * Static label showing the selected point's name, placed at the point's screen position; null
	 * while nothing is selected.
	 */
	public static MessageBox effectPlayer;
	private boolean nearbyEnabled = false;
	private boolean prevSelect = false;

	private boolean meleeEnabled = false;
	private boolean pendingClose = false;

	// layout coordinates
	public byte layoutA;
	public short hpValue;
	public byte layoutC;
	public byte columnCount;
	public byte iconIndexA;
	public short layoutX;



	// confirmation dialog
	private final String goPromptText = "是否前往";
	public final String questionMarkText = "？";
	public final String reviveRequestText = "想要复活你，是否接收？";
	public final String addFriendText = "加为好友";
	public final String teamInviteText = "队伍邀请";
	private int arrowDirection;

	// move restriction banner
	private final String cannotMoveText = "无法移动";
	// navigation tap zone positions
	private int hotspotX1, hotspotY1;
	public int centerX3, centerY2;
	private int hotspotX2, hotspotX3, hotspotX4, bottomY2;
	private int hotspotX5, hotspotY3;
	private boolean panelHidden;
	private float slope;








	/**
	 * These four flags are cleared on every call, so each holds only for the frame in which this
	 * input pass set it. nearbyEnabled is set when the feature is on, the player is in state 1 and
	 * nothing is active or busy.
	 */
	public void handleInput() {
		nearbyEnabled = false;
		prevSelect = false;
		meleeEnabled = false;
		pendingClose = false;
		if (Config.featureEnabled) {
			if (BattlePlayer.instance.state == 1) {
				if (!getInstance().active && !GameConfig.isBusy) {
					nearbyEnabled = true;
				}
			}
		}
		switch (mode) {
			case 0:
				// handleKey gets the held-key mask first; if it reports the input handled, no
				// other mode-0 key is looked at this frame.
				if (handleKey(GameScreen2.getInstance().getHeldMask())) return;
				// Releasing the right soft key fires the attack update, and pressing it only marks
				// the key as down for drawing.
				if (GameScreen2.getInstance().isKeyReleased(131072)) {
					GameScreen2.getInstance().rightSoftState = 0;
					BattlePlayer.instance.updateAttackState();
				} else if (GameScreen2.getInstance().isKeyPressed(131072)) {
					GameScreen2.getInstance().rightSoftState = 1;
				} else if (GameScreen2.getInstance().isKeyReleased(65536) || GameScreen2.getInstance().isKeyReleased(262144)) {
					// Scene -30 routes both keys to the target update. Otherwise the left soft key
					// opens scene 4 with a fresh item list, but only in mode 0 while the player is
					// idle. The other key sets prevSelect only at quality 0.
					if (getInstance().isCurrentScene(-30)) {
						BattlePlayer.instance.updateTargetState();
					} else {
						if (GameScreen2.getInstance().isKeyReleased(65536)) {
							if (getInstance().mode == 0 && !BattlePlayer.instance.isBusy) {
								GameState.getInstance().itemList = new Vector(1, 1);
								getInstance().selectionMode = 1;
								ScreenController.getInstance().changeScene((byte) 4);
								BattleNotifier.getInstance().notifyEvent((byte) -30);
							} else {
								BattlePlayer.instance.updateTargetState();
							}
						} else if (GameScreen2.getInstance().isKeyReleased(262144)) {
							if (GameState.getInstance().quality == 0) {
								prevSelect = true;
							} else {
								BattlePlayer.instance.updateTargetState();
							}
						}
					}
				} else if ((GameScreen2.getInstance().isKeyPressed(2048) || (GameScreen2.getInstance().isKeyReleased(262144) && GameState.getInstance().lineCount <= 0))) {
					prevSelect = true;
				} else {
					if (GameScreen2.getInstance().isKeyPressed(512)) {
						togglePage();
					} else if (GameScreen2.getInstance().isKeyPressed(1024)) {
						meleeEnabled = true;
					} else if (GameScreen2.getInstance().isKeyPressed(1)) {
						ScreenController.getInstance().changeScene((byte) 3);
						chatOpen = true;
						BattleUi.getInstance().showMessage((byte) 42, "聊天记录");
						BattleUi.getInstance().chatVisible = true;
						BattleUi.getInstance().refresh();
					} else {
						// Direction keys do double duty as slot keys: the pressed direction
						// activates a slot and the held direction is passed to the slot-press
						// handler.
						activateSlot((int) GameScreen2.getInstance().pressedDirection());
						handleSlotPress((int) GameScreen2.getInstance().heldDirection());
					}
				}
				break;
			case 1:
				// In the picker, release of either confirm key performs the confirm, and press
				// only sets selectedIndex for the pressed look; a direction of -1 means no
				// direction key this frame.
				if (GameScreen2.getInstance().isKeyReleased(65536) || GameScreen2.getInstance().isKeyReleased(262144)) {
					handleKeyAction(65536);
					GameScreen2.getInstance().selectedIndex = 0;
				} else if (GameScreen2.getInstance().isKeyPressed(65536) || GameScreen2.getInstance().isKeyPressed(262144)) {
					GameScreen2.getInstance().selectedIndex = 1;
				} else if (GameScreen2.getInstance().isKeyReleased(131072)) {
					handleKeyAction(131072);
					GameScreen2.getInstance().rightSoftState = 0;
				} else if (GameScreen2.getInstance().isKeyPressed(131072)) {
					GameScreen2.getInstance().rightSoftState = 1;
				} else {
					byte direction = pressedDirection();
					if (direction != -1) handleKeyAction(direction);
				}
				break;

			default:
				break;
		}

	}
	/**
	 * Works only when the player can act (or is in state 1), is not busy and may move. It clears
	 * movement queue 1 and searches a path from the player's tile to (x, y). Every step of a found
	 * path is queued, and the target is recorded. Returns true only when a path was found and
	 * queued; a failed search returns false silently, while a blocked player also gets a message.
	 */
	public boolean requestMove(byte x,byte y) {
		boolean move=false;
		if ((BattlePlayer.instance.canAct || BattlePlayer.instance.state==1) && !BattlePlayer.instance.isBusy) {
			if (BattlePlayer.instance.canUseItems) {
				BattlePlayer.instance.clearPath((byte)1);
				byte []d =new PathFinder(BattlePlayer.instance.tileX,BattlePlayer.instance.tileY,x,y,(byte)0,(byte)0).findPath();
				if (d != null) {
					BattlePlayer.instance.hasPendingPath=true;
					BattlePlayer.instance.targetX=x;
					BattlePlayer.instance.targetY=y;
					for (int i=0;i<d.length;i++) {
						BattlePlayer.instance.addPathStep((byte) 1, d[i]);
					}
					move=true;
				}
			} else {
				getInstance().showMessage("无法寻路");
			}
		} else {
			getInstance().showMessage("无法寻路");
		}
		return move;
	}
	/**
	 * currentSide cycles 0, 1, 0; the slot bar uses it to pick which 13 hit-box entries are shown.
	 */
	public void togglePage() {
		currentSide++;
		if (currentSide > 1) currentSide = 0;
		if (Config.hintEnabled) { hintTimer = 0; hoverName = null; }
	}
	/**
	 * Key 65536 confirms and 131072 backs out, as the soft-key comments in handlePointer show; any
	 * other value is treated as a cursor direction.
	 */
	private void handleKeyAction(int key) {
		if (key ==65536){
			// Confirming on the area map opens scene 8. On the world map it returns to area-map
			// mode and reloads when isTargetValid accepts the id. Otherwise it dispatches travel
			// to point effectIndex+1 and opens dialog 4.
			if (mapType==1 && effectIndex!=-1){
				ScreenController.getInstance().changeScene((byte) 8);
				sendCommand((byte) -4,PanelLayout.menuLabels,(byte) 8);
			}else if (mapType==2 && effectIndex!=-1){
				mode=1;
				mapType=1;
				if (isTargetValid((byte)1,(byte)selectedId)) {
					loadMap();
				}else{
					GameScreen2.getInstance().setInGame(true);
					GameScreen3.getInstance().dispatch((byte)5, WorldMap.getInstance().totalTiles,(byte)(effectIndex+1),0);
					getInstance().handleDialog((byte)4);
				}
			}
		}else if (key==131072) {
			// Back from the area map leaves the picker entirely, while back from the world map
			// steps down to the area map.
			if (mapType==1){
				resetMapState();
			}else if (mapType==2){
				mapType=1;
				loadMap();
			}
		}else if (mapType==1 || mapType==2) {
			// Cursor clamping uses the offsets of the map being shown: offsetX/offsetY for the
			// area map, minX/minY for the world map.
			short offsetX=0,offsetY=0;
			if (mapType==1) {
				offsetX=WorldMap.getInstance().offsetX;offsetY=WorldMap.getInstance().offsetY;
			}else if (mapType==2) {
				offsetX=WorldMap.getInstance().minX;offsetY=WorldMap.getInstance().minY;
			}
			WorldMap.getInstance().moveCursor(key, areaPoints, selectedPosition,offsetX, offsetY, 10);
			// Keyboard hit radius is 25 against 10 for taps, so the key cursor snaps to points
			// from farther away.
			byte hit = (byte) WorldMap.getInstance().findHit(areaPoints, selectedPosition, (byte)25);
			if (hit != -1) {
				// The label is re-placed only when the hit changes, so holding the cursor on one
				// point does not rebuild it each frame.
				if (hit != effectIndex) {
					effectIndex = hit;
					selectedId = pointIds[effectIndex];
					// Label position is the point's map coordinates minus the view origin; e.g. a
					// point at (300, 120) with mapX 200 and mapY 100 is labelled at screen (100,
					// 20).
					int c = areaPoints[effectIndex][0] - GameState.getInstance().mapX;
					int d = areaPoints[effectIndex][1] - GameState.getInstance().mapY;
					if (effectPlayer == null) {
						effectPlayer = new MessageBox();
						effectPlayer.setVisible(true);
					}
					effectPlayer.show(new String[]{ pointNames[effectIndex]}, (short) c, (short) d);
				}
				setRgb(0, 4, 2);
			} else {
				if (effectPlayer != null) {
					effectPlayer.setVisible(false);
					effectPlayer = null;

				}
				effectIndex = -1;
				selectedId=-1;
				setRgb(0, 100, 2);
			}
		}

	}
	/**
	 * The flag sprite and the four nav-button images are loaded once and reused. Each later call
	 * rebuilds the point tables for mapType and preselects a point. It needs navButtons to have at
	 * least four rows and the chosen point table to be non-empty.
	 */
	public void loadMap() {
		if (flagAnimation == null)
			flagAnimation = SpriteFactory.loadSprite(3, "flag", "flag", "flag", "ingame");// 加载该动画

		if (WorldMap.getInstance().tileImages == null) {
			WorldMap.getInstance().tileImages = new Image[4];
			for (int i = 0; i < WorldMap.getInstance().tileImages.length; i++) {
				WorldMap.getInstance().tileImages[i] = SpriteFactory.loadImage(navButtons[i][5]+"", "sys");
			}
		}
		routeTiles=null;
		if (mapType==1) {
			WorldMap.getInstance().mapSprite=SpriteFactory.loadSprite(3,"AreaMap/"+WorldMap.getInstance().viewHeight,(WorldMap.getInstance().viewHeight+""),(WorldMap.getInstance().viewWidth+""),"ingame");
			areaPoints=WorldMap.getInstance().cellValues;
			pointIds =WorldMap.getInstance(). rowIndex;
			pointNames=WorldMap.getInstance().nameList;
			effectIndex=-1;
			// Preselects the point whose id equals the current area id (totalTiles); lastIndex2
			// remembers it.
			for (int i=0;i<pointIds.length;i++) {
				if (pointIds[i]== WorldMap.getInstance().totalTiles){
					effectIndex =(byte)i;
					lastIndex2 =effectIndex;
					selectedId =pointIds[i];
					selectedPosition =new short[] {areaPoints[effectIndex][0],areaPoints[effectIndex][1]};
					break;
				}
			}
			// When no point matches, the first point is selected and lastIndex2 is set to -1 to
			// record that the player is not on this map.
			if (effectIndex ==-1) {
				effectIndex =0;
				lastIndex2 =-1;
				selectedId =pointIds[effectIndex];
				selectedPosition =new short[] {areaPoints[effectIndex][0],areaPoints[effectIndex][1]};
			}
			// Scrolls the view so the selected point is in sight before the label's screen
			// position is computed from mapX/mapY.
			WorldMap.getInstance().clampView(areaPoints[effectIndex][0],areaPoints[effectIndex][1],WorldMap.getInstance().offsetX,WorldMap.getInstance().offsetY);
			int c=areaPoints[effectIndex][0]-GameState.getInstance().mapX,d=areaPoints[effectIndex][1]-GameState.getInstance().mapY;
			effectPlayer=new MessageBox();
			effectPlayer.show(new String[] {pointNames[effectIndex]},(short)c,(short)d);
			effectPlayer.setVisible(true);
			if (flagAnimation!=null)flagAnimation.setFrame(0);
			setRgb(0,4,2);
		}else if (mapType==2) {
			WorldMap.getInstance().overlaySprite=SpriteFactory.loadSprite(3,"WorldMap/"+WorldMap.getInstance().cameraY,(WorldMap.getInstance().cameraY+""),(WorldMap.getInstance().cameraX+""),"ingame");
			areaPoints=WorldMap.getInstance().spawnTable;
			pointIds =WorldMap.getInstance(). colIndex;
			pointNames=WorldMap.getInstance().labelList;
			effectIndex=-1;
			// Same preselection as the area map, but matched against scale with the world map's
			// tables and bounds.
			for (int i=0;i<pointIds.length;i++) {
				if (pointIds[i]== WorldMap.getInstance().scale){
					effectIndex =(byte)i;
					lastIndex2 =effectIndex;
					selectedId =pointIds[i];
					selectedPosition =new short[] {areaPoints[effectIndex][0],areaPoints[effectIndex][1]};
					break;
				}
			}
			if (effectIndex ==-1) {
				effectIndex =0;
				lastIndex2 =-1;
				selectedId =pointIds[effectIndex];
				selectedPosition =new short[] {areaPoints[effectIndex][0],areaPoints[effectIndex][1]};
			}
			WorldMap.getInstance().clampView(areaPoints[effectIndex][0],areaPoints[effectIndex][1],WorldMap.getInstance().minX,WorldMap.getInstance().minY);
			int c=areaPoints[effectIndex][0]-GameState.getInstance().mapX,d=areaPoints[effectIndex][1]-GameState.getInstance().mapY;
			effectPlayer=new MessageBox();
			effectPlayer.show(new String[] {pointNames[effectIndex]},(short)c,(short)d);
			effectPlayer.setVisible(true);
			if (flagAnimation!=null)flagAnimation.setFrame(0);
			setRgb(0,27,2);
		}

	}
	private void stopFlagAnimation() {
		if (flagAnimation!=null)flagAnimation.update();
	}
	/**
	 * Drawing is skipped unless the image array exists and has exactly one image per nav button,
	 * so a half-loaded or released array draws nothing.
	 */
	private void drawMapIcons(Graphics g) {
		if (mapType==2 || mapType==1){
			for (int i=0;i< navButtons.length;i++) {
				if (WorldMap.getInstance().tileImages!=null && WorldMap.getInstance().tileImages.length== navButtons.length && WorldMap.getInstance().tileImages[i]!=null)
					Draw.drawImage(WorldMap.getInstance().tileImages[i], navButtons[i][0], navButtons[i][1], navButtons[i][2], navButtons[i][3],(short)(Graphics.HCENTER|Graphics.VCENTER));
			}
		}
	}
	/**
	 * A key step is queued only when the queue is empty. If steps already exist, they are replaced
	 * only when they came from a path search (hasPendingPath). Extra key presses therefore never
	 * stack behind a queued key step.
	 */
	private void enqueueMove(byte direction) {
		if (BattlePlayer.instance.canUseItems) {
			if (BattlePlayer.instance.pathSteps.size()<1) {
				BattlePlayer.instance.addPathStep((byte)1,direction);
			}else {
				if (BattlePlayer.instance.hasPendingPath) {
					BattlePlayer.instance.hasPendingPath=false;
					BattlePlayer.instance.clearPath((byte)1);
					BattlePlayer.instance.addPathStep((byte)1,direction);
				}
			}
		} else {
			getInstance().showMessage(cannotMoveText);
		}
	}
	/**
	 * Drops every sprite, image and label loadMap created, so the next loadMap reloads them. It
	 * returns to mode 0, clears the point tables and then calls chooseAutoAction.
	 */
	public void resetMapState() {
		if (GameScreen2.getInstance().mapPanel!=null) {
			ScreenController.getInstance().switchTo(3);
		}
		if (WorldMap.getInstance().mapSprite != null) {
			WorldMap.getInstance().mapSprite = null;
		}
		if (WorldMap.getInstance().overlaySprite != null) {
			WorldMap.getInstance().overlaySprite = null;
		}
		if (flagAnimation != null) {
		}
		if (WorldMap.getInstance().tileImages != null) {
			for (int i = 0; i < WorldMap.getInstance().tileImages.length; i++) {
				WorldMap.getInstance().tileImages[i] = null;// 这里会置空
			}
			WorldMap.getInstance().tileImages = null;// 数组引用也置空
		}
		if (effectPlayer != null) {
			effectPlayer.setVisible(false);
			effectPlayer = null;
		}

		mode = 0; // 切回普通模式
		mapType = 0; // 清空地图类型标记
		areaPoints = null; // 地图点数组置空
		pointNames = null; // 点名称数组置空
		pointIds = null; // 点 ID 数组置空
		routeTiles=null;

		chooseAutoAction();


	}
	/**
	 * Mode 1 accepts sc only when it equals both scale and a non-zero zoom while dirty is set.
	 * Mode 2 depends only on visible, and any other mode returns false.
	 */
	public boolean isTargetValid(byte mo,byte sc) {
		boolean s=false;
		if (mo==1) {
			if (sc == WorldMap.getInstance().scale && WorldMap.getInstance().dirty && WorldMap.getInstance().zoom != 0 && sc == WorldMap.getInstance().zoom) {
				s = true;
			}
		}else if(mo==2) {
			if (WorldMap.getInstance().visible) {
				s=true;
			}
		}
		return s;
	}
	/**
	 * Loads each id at most once into the shared eventMap. A load that returns null is not stored,
	 * so the same id is tried again on the next call.
	 */
	public void cacheImage(short id,String s) {
		if (GameState.getInstance().eventMap==null)GameState.getInstance().eventMap=new Hashtable();
		if (!GameState.getInstance().eventMap.containsKey(new Integer(id))) {
			Image img=SpriteFactory.loadImage(id+"",s);
			if (img!=null)GameState.getInstance().eventMap.put(new Integer(id),img);
		}
	}
	public Image getCachedImage(int id) {
		Image c = null;
		if (GameState.getInstance().eventMap != null && GameState.getInstance(). eventMap.containsKey(new Integer(id))) {
			c = (Image) GameState.getInstance(). eventMap.get(new Integer(id));
		}
		// Falls back to overlayImage for ids never cached or not yet loaded, so callers get a null
		// only if overlayImage is null too.
		if (c==null)c=GameState.getInstance().overlayImage;
		return c;
	}

	/**
	 * Turns a tap into either a target action or a walk. In range, findTarget gets first chance.
	 * If it succeeds while a pendingMoveTarget exists, the tap walks to that tile instead, and
	 * isLoading marks it so that a successful walk also sets isBusy.
	 */
	public void handleTap() {
		if ((BattlePlayer.instance.canAct || BattlePlayer.instance.state==1) && !BattlePlayer.instance.isBusy ) {
			byte[] tile = GameScreen2.getInstance().getTouchTile(true);
			if (tile != null) {
				boolean targetFound=false;
				int a = 7, b = 2;
				int hp = (int) ArrayUtil.randomRange(a, b);

				// Only taps within range are offered to findTarget; taps out of range go straight
				// to path finding.
				if (isWithinRange(tile[0],tile[1],false)) {
					targetFound=BattlePlayer.instance.findTarget(tile[0],tile[1],true,false,(byte)0);
					if (BattlePlayer.instance.pendingMoveTarget!=null){
						if (targetFound) {
							tile=BattlePlayer.instance.pendingMoveTarget;
							targetFound=false;
							GameConfig.isLoading=true;
						}
					}
				}
				if (!targetFound && BattlePlayer.instance.canUseItems) {
					if (tile != null) {
						boolean move = requestMove(tile[0], tile[1]);
						if (move) {
							if (Config.autoTargetEnabled && BattlePlayer.instance.autoMove){
								BattlePlayer.instance.autoMove=false;
								BattlePlayer.instance.autoTargetId=-1;
							}

							flashTimer = 0;
							targetMapX = tile[0];
							flashState = tile[1];
							// Incremented before updateDirection so the arrow frame alternates
							// between consecutive successful taps.
							frameCounter2 += 1;
							updateDirection();

							if (GameConfig.isLoading)GameConfig.isBusy=true;
						}
						// Cleared after any move attempt, successful or not, so a stale redirect
						// cannot carry over to the next tap.
						BattlePlayer.instance.pendingMoveTarget=null;
					}
					GameConfig.isLoading = false;
				}
			}
		}

	}
	// picks the arrow frame from the tap position relative to the player
	private void updateDirection() {
		// Compares the tap with the player's on-screen position, one pixel above pixelY. Slope in
		// [-1, 1] means a mostly horizontal tap and picks the left or right frames; steeper taps
		// pick down or up. E.g. tap (100, 50) and player (80, 60) give slope -10/20 = -0.5, x is
		// right of the player, so frame 7 on even counts and 6 on odd.
		int x=GameScreen2.getInstance().tapX,y=GameScreen2.getInstance().tapY;
		int x2=BattlePlayer.instance.pixelX-GameState.getInstance().viewX,y2=BattlePlayer.instance.pixelY-GameState.getInstance().viewY-16+15;
		if (x==x2) {
			// A vertical tap would divide by zero, so a huge slope stands in and forces the
			// vertical branch.
			slope=999999f;
		}else {
			slope=(float)(y-y2)/(x-x2);
		}
		if (slope>=-1 && slope<=1){
			if (x<x2) {
				if (frameCounter2%2==0)arrowDirection=5;else arrowDirection=4;
			}else if (x>=x2) {
				if (frameCounter2%2==0)arrowDirection=7;else arrowDirection=6;
			}
		}else {
			if (y>y2) {
				if (frameCounter2%2==0)arrowDirection=3;else arrowDirection=2;
			}
			else if (y<=y2) {
				if (frameCounter2%2==0)arrowDirection=1;else arrowDirection=0;
			}
		}
	}
	/**
	 * Each hotspot is a 32-by-32 square centred on its coordinates, b being the half-width. The
	 * first rectangle that consumes the tap wins, so the order of these checks decides overlaps.
	 */
	public void handlePointer() {
		switch(mode){
			case 0:
				int b = 16;
				// The two hotspots tested first respond only while lineCount is positive or the
				// player is busy; otherwise a tap there falls through to later checks.
				if ((GameState.getInstance().lineCount > 0 || BattlePlayer.instance.isBusy) && GameScreen2.getInstance().consumeTapInRect(hotspotX4 - b, bottomY2 - b, 2 * b, 2 * b)) {
					if (getInstance().cursorPos[2] == 2) {
						BattlePlayer.instance.updateAttackState();
					}
				} else if ((GameState.getInstance().lineCount > 0 || BattlePlayer.instance.isBusy) && GameScreen2.getInstance().consumeTapInRect(hotspotX1 - b, hotspotY1 - b, 2 * b, 2 * b)) {
					BattlePlayer.instance.updateTargetState();
				} else if (GameScreen2.getInstance().consumeTapInRect(centerX3 - b, centerY2 - b, 2 * b, 2 * b)) {
					GameScreen2.getInstance().rightSoftState = 1; // 设置状态为按下
					GameScreen2.getInstance().rightSoftState = 0; // 触发清空
					BattlePlayer.instance.updateAttackState();
				} else if (GameScreen2.getInstance().consumeTapInRect(hotspotX3 - b, hotspotY3 - b, 2 * b, 2 * b)) {
					prevSelect = true;
				} else if (GameScreen2.getInstance().consumeTapInRect(hotspotX5 - b, hotspotY3 - b, 2 * b, 2 * b)) {
					ScreenController.getInstance().changeScene((byte) 3);
					chatOpen = true;
					BattleUi.getInstance().showMessage((byte) 42, "聊天记录");
					BattleUi.getInstance().chatVisible = true;
					BattleUi.getInstance().refresh();
				} else if (GameScreen2.getInstance().consumeTapInRect(hotspotX2 - b, centerY2 - b, 2 * b, 2 * b)) {
					panelHidden = !panelHidden;
				} else if (!panelHidden && GameScreen2.getInstance().consumeTapInRect(layoutX - 11 + 176, GameConfig.weaponMax - GameConfig.rowGapA - 27, 26, 27)) {
					togglePage();
				} else if (!panelHidden && GameScreen2.getInstance().consumeTapInRect(layoutX - 10, GameConfig.weaponMax - GameConfig.rowGapA - 23, 8*(iconIndexA + columnCount)  + 22, GameConfig.columnSize)) {
					int px = GameScreen2.getInstance().tapX;
					if (GameScreen2.getInstance().tapX > layoutX - 11 + 176 + 26) {
						px -= 26;
					}
					byte index = (byte) ((px - layoutX + 11) / 22);
					activateSlot((int) GameScreen2.getInstance().slotOrder[index]);
					handleSlotPress((int) GameScreen2.getInstance().slotOrder[index]);
				} else if (GameScreen2.getInstance().tapY <= GameConfig.ringMax) {
					//按下小人
					byte tap = getTouchedCell();
					if (tap != -1) {
						if (requestDialog((byte) 3, (byte) 1)) {
							TradeScreen.getInstance().clearTimers(tap);
						}
					} else {
						handleTap();
					}
				}
				break;
			case 1:
				if (GameScreen2.getInstance().isBottomLeftTapped()) {
					handleKeyAction(65536); // 点击左软键
				}else if (GameScreen2.getInstance().isBottomRightTapped()) {
					handleKeyAction(131072); // 点击右软键
				}else if (GameScreen2.getInstance().consumeTapInRect(hpValue, GameConfig.weaponMax-layoutA+layoutC, 9*(iconIndexA+columnCount),22)) {
					// The slot only confirms when its hit box on the current side has field 4
					// equal to 1 and field 0 equal to 8; side 1 adds 13, so slot 4 there reads
					// entry 17.
					byte index=(byte)((GameScreen2.getInstance().tapX-hpValue)/(iconIndexA+columnCount));
					if (GameState.getInstance().hitBoxes[GameScreen2.getInstance().slotOrder[index]+13*currentSide][4]==1 && GameState.getInstance().hitBoxes[GameScreen2.getInstance().slotOrder[index]+13*currentSide][0]==8) {
						handleKeyAction(65536);
					}
				} else {
					if (areaPoints!=null && GameScreen2.getInstance().consumeTapInRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax)) {// 点击地图
						byte hit;
						// The tap is converted to map coordinates by adding the view origin and
						// becomes the new cursor; the view is then clamped around it.
						selectedPosition[0] = (short) (GameScreen2.getInstance().tapX + GameState.getInstance().mapX);
						selectedPosition[1] = (short) (GameScreen2.getInstance().tapY + GameState.getInstance().mapY);
						hit = (byte) WorldMap.getInstance().findHit(areaPoints, selectedPosition, (byte) 10);
						short x = 0, y = 0;
						if (mapType == 1) {
							x = WorldMap.getInstance().offsetX;
							y = WorldMap.getInstance().offsetY;
						} else if (mapType == 2) {
							x = WorldMap.getInstance().minX;
							y = WorldMap.getInstance().minY;
						}
						WorldMap.getInstance().clampView(selectedPosition[0], selectedPosition[1], x, y);
						// A first tap on a point selects it and moves the label; a second tap on
						// the already selected point confirms, just like the left soft key.
						if (hit != -1) {
							if (hit != effectIndex) {
								effectIndex = hit;
								selectedId = pointIds[effectIndex];
								int c = areaPoints[effectIndex][0] - GameState.getInstance().mapX;
								int d = areaPoints[effectIndex][1] - GameState.getInstance().mapY;
								if (effectPlayer == null) {
									effectPlayer = new MessageBox();
									effectPlayer.setVisible(true);
								}
								effectPlayer.show(new String[]{ pointNames[effectIndex]}, (short) c, (short) d);
							}else {
								handleKeyAction(65536);// 点击确定按钮
							}
							setRgb(0, 4, 2);
						} else {
							if (effectPlayer != null) {
								effectPlayer.setVisible(false);
								effectPlayer = null;
							}
							effectIndex=-1;
							selectedId=-1;
							setRgb(0,100, 2);
						}
					}

					// 点击区域跳转
					if (mapType==2 || mapType==1) {
						for (int i = 0; i < navButtons.length; i++) {
							if (GameScreen2.getInstance().consumeTapInRect(navButtons[i][0], navButtons[i][1], navButtons[i][2], navButtons[i][3])) {
								handleKeyAction(navButtons[i][4]);
							}
						}
					}
				}

				break;
			default:
				break;
		}
	}


}
