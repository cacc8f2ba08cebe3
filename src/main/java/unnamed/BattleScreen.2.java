package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class BattleScreen implements LayoutConstants, GameScene {

	/* ---- instance state ---- */

	private final String secondsText = "\u79d2";
	public final String questionMark = "\uff1f";
	public final String revivePrompt = "\u4f60\u5df2\u6b7b\u4ea1\uff0c\u662f\u5426\u5728\u6700\u8fd1\u7684\u590d\u6d3b\u70b9\u91cd\u751f\uff1f";
	public final String chatLogText = "\u804a\u5929\u8bb0\u5f55";
	public final String viewText = "\u67e5\u3000\u3000\u770b";
	public final String privateChatText = "\u79c1\u3000\u3000\u804a";
	public final String addFriendText = "\u52a0\u4e3a\u597d\u53cb";
	public final String teamInviteText = "\u961f\u4f0d\u9080\u8bf7";
	private final String cannotMoveText = "\u65e0\u6cd5\u79fb\u52a8";
	private final String duelCountdownText = "\u79d2\u540e\u5f00\u59cb\u51b3\u6597";
	private final String duelEndText = "\u51b3\u6597\u7ed3\u675f";
	private final String duelStartText = "\u51b3\u6597\u5f00\u59cb\uff01";

	/**
	 * Null means there are no experience popups to draw.
	 */
	private int[][] expPopups;

	// 小地图宽高（格数）及闪烁计数
	private int mapWidthTiles = 0;
	private int mapHeightTiles = 0;
	private int tick = 0;




	public byte bottomMargin;


	public short labelX;
	public byte colOffset;
	public byte extraCols;
	public byte cols;
	public byte iconSizeB;
	public byte defaultLevel;


	public short menuX;
	public short panelWidth2;

	/** 角色图标 */
	Sprite buffSprites;
	/** 队伍图标 */
	Sprite healthBar;
	/** 新邮件图标 */
	Sprite mailButton;
	/** 怪物头像 */
	Sprite cornerSprite;
	Sprite skillIcon = null;

	/**
	 * Stays -1 until a position is assigned.
	 */
	private int skillIconX = -1;
	private int skillIconY;


	/** 小地图图标 */
	Sprite[] radarIcons;

	/** 技能栏精灵 */
	public Sprite[] sideSprites;
	public Sprite frameSprite;


	private String touchName = "touch";

	private int touchX;

	private int touchY;

	public int btnX;
	public int bottomRowY2;

	private int markerXA;

	private int friendX;

	private int hintX;

	private int hintY;

	private int chatX;

	private int buttonY;

	/** 等级数字精灵 */
	public Sprite glyphs;



	private String levelNumName = "playerlevelnum";



	public byte autoMode;
	public boolean active2 = false;



	private byte markerCol;
	private byte idleState;


	private boolean hasBubble;



	private void drawBackground(Graphics g) {
		GameMap.getInstance().draw(g);
		// isLoadingMap selects which locked entity gets the indicator. Values 2 and 3 both use
		// lockedTarget, and a locked item always uses indicator type 1.
		if (GameState.getInstance().isLoaded > 0) {
			if (GameState.getInstance().isLoadingMap == 2) {
				if (GameState.getInstance().lockedTarget != null) {
					drawIndicator(g, GameState.getInstance().lockedTarget.pixelX, GameState.getInstance().lockedTarget.pixelY, GameState.getInstance().lockedTarget.indicatorType, GameState.getInstance().lockedTarget.indicatorFlag);
				}
			} else if (GameState.getInstance().isLoadingMap == 3) {
				if (GameState.getInstance().lockedTarget != null) {
					drawIndicator(g, GameState.getInstance().lockedTarget.pixelX, GameState.getInstance().lockedTarget.pixelY, GameState.getInstance().lockedTarget.indicatorType, GameState.getInstance().lockedTarget.indicatorFlag);
				}
			} else if (GameState.getInstance().isLoadingMap == 1) {
				if (GameState.getInstance().lockedNpc != null) {
					drawIndicator(g, GameState.getInstance().lockedNpc.pixelX, GameState.getInstance().lockedNpc.pixelY, GameState.getInstance().lockedNpc.indicatorType, false);
				}
			} else if (GameState.getInstance().isLoadingMap == 5) {
				if (GameState.getInstance().lockedObject != null) {
					drawIndicator(g, GameState.getInstance().lockedObject.pixelX, GameState.getInstance().lockedObject.pixelY, GameState.getInstance().lockedObject.indicatorType, false);
				}
			} else if (GameState.getInstance().isLoadingMap == 4) {
				if (GameState.getInstance().lockedItem != null) {
					drawIndicator(g, GameState.getInstance().lockedItem.pixelX, GameState.getInstance().lockedItem.pixelY, (byte) 1, false);
				}
			}
		}
		// idleState -1 means no panel. Otherwise the panel points at tile column markerCol, row
		// idleState + 1, with x offset 8 to centre it on the 16-pixel tile.
		if (idleState != -1) {
			Input.getInstance().drawPanelView(g, skillIcon, skillIconX, skillIconY, (16 * markerCol - GameState.getInstance().cameraX) + 8, (16 * (idleState + 1)) - GameState.getInstance().cameraY);
		}

		// Row bound is kept in byte range, so topRow + visibleRows must not exceed 127. It is then
		// clamped to rowCount so the loop never passes the last map row.
		byte hi = (byte) (GameMap.getInstance().topRow + GameMap.getInstance().visibleRows);
		if (hi > GameMap.getInstance().rowCount) {
			hi = GameMap.getInstance().rowCount;
		}
		// 按行从上到下绘制各类对象
		for (byte ib = GameMap.getInstance().firstRow; ib < hi; ib++) {
			// Each collection has its own try/catch, so an exception in one list is printed and
			// the remaining lists and rows still draw.
			try {
				if (GameState.getInstance().combatants != null && !GameState.getInstance().combatants.isEmpty() && GameState.getInstance().combatants != null) {
					Enumeration e = GameState.getInstance().combatants.elements();
					while (e.hasMoreElements()) {
						Combatant _player = (Combatant) e.nextElement();
						// When showAllPlayers is false, only the local player's combat effect is
						// drawn. Effects are drawn first in the row so they sit beneath every
						// sprite of that row.
						if (GameMap.getInstance().isOnScreen(_player) && ((ClientConfig.showAllPlayers || (!ClientConfig.showAllPlayers && BattleUnit.player.id == _player.id))
								&& _player.tileY == ib && _player.visible && _player.lifeState < 2 && GameMap.getInstance().isAreaVisible(_player.pixelX, _player.boundWidth, _player.pixelY, _player.boundHeight)) && _player.inCombat && _player.effectSprite != null) {
							int _px = _player.pixelX - GameState.getInstance().cameraX;
							int _py = _player.pixelY - GameState.getInstance().cameraY;
							_player.effectSprite.drawSequence(g, 0, 0, 0 + _px, (int) (_py + 0));
						}
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				if (GameState.getInstance().bagIcons != null && !GameState.getInstance().bagIcons.isEmpty()) {
					Enumeration e2 = GameState.getInstance().bagIcons.elements();
					while (e2.hasMoreElements()) {
						BagIcon _fi = (BagIcon) e2.nextElement();
						if (_fi.tileY == ib && _fi.shown && GameMap.getInstance().isOnScreen(_fi)) {
							_fi.drawIcon(g);
						}
					}
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			try {
				if (GameState.getInstance().otherNpcs != null && !GameState.getInstance().otherNpcs.isEmpty()) {
					Enumeration e3 = GameState.getInstance().otherNpcs.elements();
					while (e3.hasMoreElements()) {
						Npc2 _np = (Npc2) e3.nextElement();
						if (_np.tileY == ib && GameMap.getInstance().isOnScreen(_np)) {
							_np.draw(g);
						}
					}
				}
			} catch (Exception e4) {
				e4.printStackTrace();
			}


			try {
				if (GameState.getInstance().marks != null && !GameState.getInstance().marks.isEmpty()) {
					Enumeration e4 = GameState.getInstance().marks.elements();
					while (e4.hasMoreElements()) {
						Mark _m = (Mark) e4.nextElement();
						if ((_m.tileY == ib && _m.shown) && GameMap.getInstance().isOnScreen(_m)) {
							_m.draw(g);
						}
					}
				}
			} catch (Exception e5) {
				e5.printStackTrace();
			}

			try {
				if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
					Enumeration e5 = GameState.getInstance().npcs.elements();
					while (e5.hasMoreElements()) {
						Npc _m2 = (Npc) e5.nextElement();
						// Npcs with a nonzero iconType get their visible width widened by 34
						// pixels, so the extra icon beside them is not culled early.
						if (_m2.tileY == ib && GameMap.getInstance().isAreaVisible(_m2.pixelX, _m2.iconType == 0 ? _m2.boundWidth : _m2.boundWidth + 34, _m2.pixelY, _m2.boundHeight)) {
							_m2.drawBase(g, ClientConfig.animationFrame);
							_m2.draw(g);
						}
					}
				}
			} catch (Exception e6) {
				e6.printStackTrace();
			}

			prepareMonsterLayer();
			try {
				if (GameState.getInstance().monsters != null && !GameState.getInstance().monsters.isEmpty()) {
					Enumeration e6 = GameState.getInstance().monsters.elements();
					while (e6.hasMoreElements()) {
						Monster _m3 = (Monster) e6.nextElement();
						if (_m3.tileY == ib && _m3 != null && _m3.lifeState < 2 && GameMap.getInstance().isOnScreen(_m3)) {
							_m3.drawBase(g, ClientConfig.animationFrame);
							_m3.draw(g);
							if (_m3.headEffect != null) {
								_m3.drawHeadEffect(g);
							}
							if (_m3.bodyEffect != null) {
								_m3.drawBodyEffect(g);
							}
							if (_m3.footEffect != null) {
								_m3.drawFootEffect(g);
							}
						}
					}
				}
			} catch (Exception e7) {
				e7.printStackTrace();
			}

			GameMap.getInstance().drawLayer(g, ib);
			try {
				if (GameState.getInstance().decorations != null && !GameState.getInstance().decorations.isEmpty()) {
					Enumeration e7 = GameState.getInstance().decorations.elements();
					while (e7.hasMoreElements()) {
						Decoration _de = (Decoration) e7.nextElement();
						if (_de.tileY == ib && GameMap.getInstance().isOnScreen(_de)) {
							_de.draw(g);
						}
					}
				}
				if (GameMap.getInstance().hasUpperLayer) {
					GameMap.getInstance().drawUpperLayer(g, ib);
				}
				try {
					if (GameState.getInstance().combatants != null && !GameState.getInstance().combatants.isEmpty() && GameState.getInstance().combatants != null) {
						Enumeration e8 = GameState.getInstance().combatants.elements();
						while (e8.hasMoreElements()) {
							Combatant _player2 = (Combatant) e8.nextElement();
							// Combatants are drawn last in each row, above that row's map layers
							// and decorations. A lifeState of 2 or more hides them, as it does for
							// monsters.
							if ((ClientConfig.showAllPlayers || (!ClientConfig.showAllPlayers && BattleUnit.player.id == _player2.id)) && _player2.tileY == ib && _player2.visible && _player2.lifeState < 2 && GameMap.getInstance().isOnScreen(_player2)) {
								_player2.drawBase(g, ClientConfig.animationFrame);
								_player2.draw(g);
								if (_player2.headEffect != null) {
									_player2.drawHeadEffect(g);
								}
								if (_player2.bodyEffect != null) {
									_player2.drawBodyEffect(g);
								}
								if (_player2.footEffect != null) {
									_player2.drawFootEffect(g);
								}
							}
						}
					}
				} catch (Exception e9) {
					e9.printStackTrace();
				}
			} catch (Exception e10) {
				e10.printStackTrace();
			}
		}

		// computeBounds returns tile units, so every value is scaled by 16 pixels and shifted by
		// the camera.
		if (GameConfig.debugBounds) {
			int[] rect = computeBounds(7, 7, true);
			g.setColor(255);
			g.drawRect((rect[0] * 16) - GameState.getInstance().cameraX, (rect[1] * 16) - GameState.getInstance().cameraY, rect[2] * 16, rect[3] * 16);
			int[] viewport = computeBounds(14, 14, false);
			g.setColor(65280);
			g.drawRect((viewport[0] * 16) - GameState.getInstance().cameraX, ((viewport[1] * 16) - GameState.getInstance().cameraY) + 5, (viewport[2] * 16) - 10, (viewport[3] * 16) - 10);
		}

		if (GameState.getInstance().overlayEffect != null) {
			GameState.getInstance().overlayEffect.draw(g);
		}
		// The two touch frames show only when touch input is enabled and active2 is set, and
		// either a map is loaded, the player is in combat, or autoMode is 1.
		if (Input.getInstance().touchEnabled && ((GameState.getInstance().isLoaded > 0 || BattleUnit.player.inCombat) && active2 || autoMode == 1 && active2)) {
			frameSprite.drawSequence(g, 0, 0, touchX, touchY);
			frameSprite.drawSequence(g, 1, 0, hintX, hintY);
		}


		drawBottomBar(g);
		drawHud(g);
		if (GameState.getInstance().teamMembers != null) {
			drawPartList(g);
		}


		if (BattleUnit.player.actionState == 4 && BattleUnit.player.gaugeActive) {
			drawPowerGauge(g);
		}
		if (expPopups != null) {
			drawExpPopups(g);
		}
		if (hasBubble) {
			drawBubbles(g);
		}
		drawFighting(g);


		// The minimap is right-aligned using mapWidthTiles from the previous frame, because
		// drawTerrainGrid updates it only inside drawOverlays. On the very first frame the value
		// is still 0.
		drawOverlays(g, GameConfig.screenWidth-mapWidthTiles-2, 2);






	}

	/**
	 * Draws the minimap and its text at (xX, xY). Layers go in order: terrain first, then markers
	 * and dots, with the local player's marker drawn after other combatants.
	 */
	private void drawOverlays(Graphics g, int xX, int xY) {
		// Counts overlay frames. drawMonsterMarkers uses this count for its blink.
		tick++;
		drawTerrainGrid(g, xX, xY);


		drawMonsterMarkers(g, xX, xY);
		drawMonsterDots(g, xX, xY);
		drawPlayerDots(g, xX, xY);
		drawPlayerMarkers(g, xX, xY);


		drawServerTime(g, xX, xY);


	}


	public void updateRadarIcons() {
		if (radarIcons != null) {
			for (int i = 0; i < 5; i++) {
				radarIcons[i].advanceFrame();
			}
		}
	}

	private void drawMonsterMarkers(Graphics g, int _offX, int _offY) {
		// Blink: tick % 8 is 5, 6 or 7 on three frames out of every eight, and those frames use
		// the first colour.
		if (tick % 8 > 4) {
			g.setColor(15982228);

		} else {
			g.setColor(15584346);
		}
		if (GameMap.getInstance().markerPoints != null) {
			for (byte i = 0; i < GameMap.getInstance().markerPoints.length; i++) {
				g.fillRect(_offX + GameMap.getInstance().markerPoints[i][0], _offY + GameMap.getInstance().markerPoints[i][1], 2, 2);
			}
		}
		if (GameMap.getInstance().markerTable != null) {
			Enumeration _mdii = GameMap.getInstance().markerTable.keys();
			while (_mdii.hasMoreElements()) {
				short _mdid = ((Short) _mdii.nextElement()).shortValue();
				// Element [2] of each markerTable entry indexes markerPositions and markerTypes.
				// Only types 0 to 3 are drawn, and type 3 is shifted 2 pixels left.
				short _mdiv = ((short[]) GameMap.getInstance().markerTable.get(new Short(_mdid)))[2];
				short _mdix = GameMap.getInstance().markerPositions[_mdiv][0];
				short _mdiy = GameMap.getInstance().markerPositions[_mdiv][1];
				byte _mdif = GameMap.getInstance().markerTypes[_mdiv];
				if (_mdif == 0) {
					radarIcons[0].drawFrame(g, _offX + _mdix, _offY + _mdiy);
				} else if (_mdif == 1) {
					radarIcons[1].drawFrame(g, _offX + _mdix, _offY + _mdiy);
				} else if (_mdif == 2) {
					radarIcons[2].drawFrame(g, _offX + _mdix, _offY + _mdiy);
				} else if (_mdif == 3) {
					radarIcons[3].drawFrame(g, (_offX + _mdix) - 2, _offY + _mdiy);
				}
			}
		}
	}

	private void drawTerrainGrid(Graphics g, int offX, int offY) {
		// The minimap uses one pixel per 16-pixel map tile. For example, a 640 by 480 pixel map
		// gives a 40 by 30 pixel minimap, and the border adds 2 pixels on each side.
		mapWidthTiles = GameState.getInstance().mapPixelWidth / 16;
		mapHeightTiles = GameState.getInstance().mapPixelHeight / 16;
		GraphicsUtil.drawBorder(offX - 2, offY - 2, mapWidthTiles + 2 + 2, mapHeightTiles + 2 + 2, new int[]{5845015, 15463901, 14976785}, false);
		GraphicsUtil.tileFill(g, (byte) 1, offX, offY, mapWidthTiles, mapHeightTiles);
		// Anchor 24 is Graphics.TOP | RIGHT, so the map name is right-aligned just below the
		// minimap border.
		TextWrapper.drawOutlinedText(g, GameMap.getInstance().mapName, GameConfig.screenWidth - 2, mapHeightTiles + 2 + 2, 16777214, 6693397, 24);
		// 不可通行的格子画成小点
		for (int ml2 = 0; ml2 < GameMap.getInstance().tiles.length; ml2++) {
			for (int ml1 = 0; ml1 < GameMap.getInstance().tiles[0].length; ml1++) {
				if (GameMap.getInstance().tiles[ml2][ml1] < 0) {
					GraphicsUtil.fillRect(offX + ml1 + 1, offY + ml2, 1, 1, 7175012);
				}
			}
		}
	}

	private void drawMonsterDots(Graphics g, int _offX, int _offY) {
		// The caller's colour is restored afterwards. Npcs with iconType 1 to 3 also get the
		// animated radarIcons[4] sequence.
		int omc = g.getColor();
		g.setColor(16701448);
		if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
			Enumeration moi = GameState.getInstance().npcs.elements();
			while (moi.hasMoreElements()) {
				Npc _npc = (Npc) moi.nextElement();
				g.fillRect(_offX + _npc.tileX, _offY + _npc.tileY, 2, 2);
				if (_npc.hasIcon && _npc.iconType > 0 && _npc.iconType < 4) {
					radarIcons[4].drawSequence(g, _npc.iconFrame, 0, _offX + _npc.tileX, _offY + _npc.tileY);
				}
			}
		}
		g.setColor(omc);
	}

	private void drawPlayerDots(Graphics g, int _offX, int _offY) {
		g.setColor(15807279);
		if (GameState.getInstance().monsters != null && !GameState.getInstance().monsters.isEmpty()) {
			Enumeration noi = GameState.getInstance().monsters.elements();
			while (noi.hasMoreElements()) {
				Monster _npc2 = (Monster) noi.nextElement();
				if (_npc2 != null) {
					g.fillRect(_offX + _npc2.tileX, _offY + _npc2.tileY, 2, 2);
				}
			}
		}
	}

	private void drawPlayerMarkers(Graphics g, int _offX, int _offY) {
		if (GameState.getInstance().combatants != null && GameState.getInstance().combatants != null && !GameState.getInstance().combatants.isEmpty() && GameState.getInstance().combatants != null) {
			Enumeration pli = GameState.getInstance().combatants.elements();
			while (pli.hasMoreElements()) {
				Combatant _main = (Combatant) pli.nextElement();
				if (_main != null) {
					// With showAllPlayers false, every combatant takes this branch and draws only
					// the local player's marker and coordinates. The coordinates go one lineHeight
					// below the map name.
					if (_main.id == BattleUnit.player.id || !ClientConfig.showAllPlayers) {
						g.setColor(9556779);
						g.fillRect(_offX + BattleUnit.player.tileX, _offY + BattleUnit.player.tileY, 2, 2);
						byte mpx = BattleUnit.player.tileX;
						byte mpy = BattleUnit.player.tileY;
						TextWrapper.drawOutlinedText(g, new StringBuffer().append("(").append(mpx).append(",").append(mpy).append(")").toString(), GameConfig.screenWidth - 2, mapHeightTiles + 2 + 2 + GameConfig.lineHeight, 16777214, 6693397, 24);
						radarIcons[4].drawFrame(g, _offX + BattleUnit.player.tileX, _offY + BattleUnit.player.tileY);
					} else {
						// 队友与其他玩家用不同颜色
						boolean inTeam = false;
						if (GameState.getInstance().teamMembers != null) {
							Enumeration tm = GameState.getInstance().teamMembers.elements();
							while (true) {
								if (!tm.hasMoreElements()) {
									break;
								} else if (((UnitStats) tm.nextElement()).nickname.equals(_main.name)) {
									inTeam = true;
									break;
								}
							}
						}
						if (inTeam) {
							g.setColor(1631485);
							g.fillRect(_offX + _main.tileX, _offY + _main.tileY, 2, 2);
						} else {
							g.setColor(65280);
							g.fillRect(_offX + _main.tileX, _offY + _main.tileY, 2, 2);
						}
					}
				}
			}
		}
	}

	private void drawServerTime(Graphics g, int _offX, int _offY) {
		// Nothing is shown until at least one full second is counted. Example: 125000 ms gives 125
		// s, which shows as "02:05".
		if (GameState.timerMillis / 1000 > 0) {
			int _st = (int) GameState.timerMillis / 1000;
			short _sh = (short) (_st / 60);
			byte _sm = (byte) (_st % 60);
			if (_sh >= 0 && _sm >= 0 && GameState.clockIcon != null) {
				String _stnt = new StringBuffer().append(NumberUtil.padNumber(_sh, 2)).append(":").append(NumberUtil.padNumber(_sm, 2)).toString();
				int _sttn = GameConfig.font.stringWidth(_stnt);
				int _stx = GameConfig.screenWidth - 2;
				int _sty = (mapHeightTiles + 2 + 2) + (2 * GameConfig.lineHeight);
				// The clock icon is placed left of the right-aligned text with a 2-pixel gap, on
				// the third line under the minimap.
				g.drawImage(GameState.clockIcon, (GameConfig.screenWidth - 2) - _sttn - 2, _sty, 24);
				TextWrapper.drawOutlinedText(g, _stnt, GameConfig.screenWidth - 2, _sty, 15326509, 7290894, 24);
			}
		}
	}

	private void initUi() {
		// ResourceLoader.init must run before any loadSprite call below.
		ResourceLoader.init();
		sideSprites = new Sprite[2];

		frameSprite = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId(this.touchName, this.touchName), this.touchName, this.touchName, SceneManager.getTouchPackage());
		glyphs = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId(this.levelNumName, this.levelNumName), this.levelNumName, this.levelNumName, "ingame");


		for (int i = 0; i < this.sideSprites.length; i++) {
			this.sideSprites[i] = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("skillbar", new StringBuffer().append(i).append("skillbar").toString()), "skillbar", "skillbar", SceneManager.getSkillbarPackage());
		}

		this.sideSprites[0].setFrame(1);
		this.sideSprites[1].setFrame(2);
		buffSprites = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("role", "role"), "role", "role", "ui");
		healthBar = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("team", "team"), "team", "team", "ui");
		mailButton = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("newmail", "newmail"), "newmail", "newmail", "ui");

		cornerSprite = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");


		// Radar icons load only once, and each starts at frame 6 + i. updateRadarIcons relies on
		// exactly five entries.
		if (radarIcons == null) {
			radarIcons = new Sprite[5];
			for (int i = 0; i < radarIcons.length; i++) {
				radarIcons[i] = ResourceLoader.loadSprite(3, ResourceLoader.getResourceId("radaricon", new StringBuffer().append(i).append("").toString()), "radaricon", "radaricon", "ingame");
			}
			for (int i = 0; i < 5; i++) {
				radarIcons[i].setFrame(6 + i);
			}
		}


		this.cols = 22;
		this.iconSizeB = 23;
		this.defaultLevel = 1;
		this.bottomMargin = GameConfig.softKeyHeight;
		this.extraCols = 0;
		this.labelX = 21;
		this.panelWidth2 = 202;
		// Centres a row of cols + extraCols cells at 9 pixels each, then shifts it by 11. Example:
		// 22 cells are 198 pixels wide, so a 240-pixel screen gives (42 >> 1) + 11 = 32.
		this.menuX = (short) (((GameConfig.screenWidth - ((cols + this.extraCols) * 9 - this.extraCols)) >> 1) + 11);
		this.touchX = 26;
		this.btnX = this.touchX + 10;
		// Bottom row sits 44 pixels above the soft keys, and the touch frames 37 pixels above
		// that. Example: height 320 with softKeyHeight 20 gives 256 and 219.
		this.bottomRowY2 = (GameConfig.screenHeight - GameConfig.softKeyHeight - 23) - 16 - 5;
		this.touchY = this.bottomRowY2 - 32 - 5;
		// Right-hand controls mirror the left ones, starting 26 pixels from the right screen edge.
		this.hintX = (GameConfig.screenWidth - 10) - 16;
		this.hintY = this.touchY;
		this.chatX = this.hintX - 10;
		this.buttonY = this.bottomRowY2;
		this.markerXA = this.btnX + 32 + 5;
		this.friendX = this.chatX - 32 - 5;


		this.colOffset = -17;


	}

	private void updateSkillBars() {
		// Stays a no-op until initUi has created both skill bar sprites.
		if (this.sideSprites != null) {
			this.sideSprites[0].advanceFrame();
			this.sideSprites[1].advanceFrame();
		}
	}


}
