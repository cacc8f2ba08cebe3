/*
 * Extends Actor with a monster whose spawn reads its size from data keyed by kind, loads a sprite
 * with a fallback plus a death sprite, and takes its facing from cellsH. walk, idle and exit set
 * the actor state. animate runs the blinking exit sequence that ends in detach, which drops the
 * cached grids and removes the monster from BattleScreen. queueAction stores a pending action that
 * processAction carries out, such as returning to a saved tile or removing the monster after a
 * short wait. drawBase draws either a health bar or a label chosen by the map mode, plus any popup
 * text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Non-player actor with state handling for walking, standing, dying
 * and queued actions.
 */
public class Monster extends Actor {

	/**
	 * Tile restored by pending action 1.
	 */
	public byte restoreX;
	public byte restoreY;
	/**
	 * Tile moved to by pending action 5.
	 */
	public byte returnX;
	public byte returnY;

	public boolean removeOnExit;
	/**
	 * Selects the brighter label colours while the monster is selected.
	 */
	public boolean highlighted;
	/**
	 * Popup text from setPopupText; while hasPopupText is true it is shown instead of wrappedText.
	 */
	private String[] popupLines;
	private boolean hasPopupText;
	public boolean visible;
	/**
	 * Index into GameConfig.rankNames for label mode 2.
	 */
	public byte labelIndex;
	public boolean attacking;
	/**
	 * Set by exit and prepare; nothing in this class clears it.
	 */
	public boolean hasSpawned;
	/**
	 * Action code stored by queueAction and read by processAction; action 1 resets it to 0.
	 */
	public byte pendingAction;
	public short speed;

	public Monster() {
		// moveSpeed stays 4 until walk applies a value from setMoveSpeed.
		entityType = 3;
		moveSpeed = 4;
		// The action queue starts with room for one entry and grows one entry at a time.
		actionQueue = new Vector(1, 1);
		dirty = true;
		// Fallback sprite ids, used when spawn cannot load the sprite.
		fallbackId = 280;
		defaultId = 280;
	}

	public void spawn(int id, short kind, short extra) {
		this.id = id;
		this.kindId = kind;
		this.variant = kind;
		this.spriteName = "orge";
		this.resourceType = 3;
		// Footprint and height are packed into kind and unpacked with readData.
		this.cellsW = decodeSize((byte) ResourceLoader.readData(kind, 3));
		this.cellsH = decodeSize((byte) ResourceLoader.readData(kind, 5));
		this.width = (short) (this.cellsW * 16);
		this.height = ResourceLoader.readData(kind, 4);
		this.sprite = ResourceLoader.loadSprite(3, this.frameDirectory(this.kindId), this.kindId + "", this.variant + "", this.spriteName, false, false);
		// If either the frame set or the image resource fails to load, the sprite is rebuilt from
		// id and kindId.
		if(this.sprite.loadFrameSet() == null || this.sprite.loadImageResource() == null) {
			this.useFallback = true;
			this
					.sprite = ResourceLoader.loadSprite(this.resourceType, ResourceLoader.buildResourceName(this.id + "", this.kindId + ""), this.defaultId + "", this.fallbackId
							+ "", this.spriteName);
		}

		this.deadSprite = ResourceLoader.loadSprite(3, this.resolvePath("deadman"), "deadman", "deadman", "ingame");
		this.deadSprite.setFrame(0);
		this.currentMap = GameState.getInstance().iconSprite;
		this.facing = this.toDirection(this.cellsH);
		this.drawOffsetX = 0;
		// drawBase adds this offset, so labels and popups are placed height pixels above pixelY.
		this.drawOffsetY = (short) (-this.height);
		this.setFrameState((byte) -1, this.direction);
		this.resetTicks(0);
	}

	public void setLabelText(String text) {
		// Wrapped to half the screen width; it is shown as the popup when no setPopupText text is
		// active.
		this.wrappedText = TextUtil.wrapText(text, GameConfig.screenWidth / 2);
	}

	public void setPopupText(String text) {
		this.popupLines = TextUtil.wrapText(text, GameConfig.screenWidth / 2);
		this.hasPopupText = true;
		// popupTicks restarts at 0, and drawBase shows a popup only while it is above 0.
		this.popupTicks = 0;
	}

	protected void walk(byte dir) {
		this.moving = false;
		this.direction = dir;
		this.setState((byte) 1);
		this.idleTicks = 0;
		this.animStep = 16;
		// A speed set through setMoveSpeed takes effect at the start of the next walk and is then
		// consumed.
		if(this.nextMoveSpeed != 0) {
			this.moveSpeed = this.nextMoveSpeed;
			this.nextMoveSpeed = 0;
		}

		// Direction codes are 1 up, 2 down, 3 left and 4 right. The step happens only when the
		// target tile is passable, and moving records whether it did.
		if(this.direction == 1) {
			if(GameMap.getInstance().isPassable(this.tileX, this.tileY - 1)) {
				this.move(0, -1);
				this.moving = true;
			}
		} else if(this.direction == 2) {
			if(GameMap.getInstance().isPassable(this.tileX, this.tileY + 1)) {
				this.move(0, 1);
				this.moving = true;
			}
		} else if(this.direction == 3) {
			if(GameMap.getInstance().isPassable(this.tileX - 1, this.tileY)) {
				this.move(-1, 0);
				this.moving = true;
			}
		} else if(this.direction == 4) {
			if(GameMap.getInstance().isPassable(this.tileX + 1, this.tileY)) {
				this.move(1, 0);
				this.moving = true;
			}
		}

		// When the monster's rectangle is not visible, its pixel position is pushed a full
		// animStep of 16 pixels in the walking direction and the state drops back to 0, so an
		// off-screen step ends within this call.
		if(!GameMap.getInstance().isRectVisible(this.pixelX, this.width, this.pixelY, this.height)) {
			this.dirty = true;
			if(this.direction == 1) {
				this.pixelY -= this.animStep;
			} else if(this.direction == 2) {
				this.pixelY += this.animStep;
			} else if(this.direction == 4) {
				this.pixelX += this.animStep;
			} else if(this.direction == 3) {
				this.pixelX -= this.animStep;
			}

			this.resetPosition();
			this.finishStep();
			this.moving = false;
			this.setState((byte) 0);
		}

		this.refresh();
	}

	protected void idle(byte dir) {
		this.setState((byte) 0);
		this.dirty = true;
		this.idleTicks = 0;
		this.moving = false;
		this.direction = dir;
		// Logs frame details for one particular sprite name only.
		if(this.sprite.name.equals("1712/207")) {
			DebugLog.getInstance().log("Stand" + this.sprite.getFrameIndex() + "/" + this.sprite.getSubFrame());
		}

		this.refresh();
	}

	protected void exit(byte dir) {
		this.setState((byte) 5);
		this.idleTicks = 0;
		this.direction = dir;
		this.phaseTicks = 0;
		// exit drops the cached path and grids before the death sequence starts.
		this.cachedPath = null;
		this.cellGrid = (int[][]) null;
		this.textGrid = (String[][]) null;
		this.pathGrid = (int[][]) null;
		this.nameGrid = (String[][]) null;
		if(TradeScreen.getInstance() != null) {
			TradeScreen.getInstance().onItemLost(this.id);
		}

		// If this monster is the target in turn phase 3 (turnCount equals its id), the battle
		// unit's target is reset.
		if(GameState.getInstance().turnPhase == 3 && GameState.getInstance().turnCount == this.id) {
			BattleUnit.instance.resetTarget();
		}

		if(!this.hasSpawned) {
			this.hasSpawned = true;
		}

		// An off-screen monster is detached at once instead of waiting for the blink sequence.
		if(!GameMap.getInstance().isRectVisible(this.pixelX, this.width, this.pixelY, this.height)) {
			this.detach();
		}

		this.refresh();
		// phaseEnd is the tick count of the death sprite's sequence 1 plus 5. It is stored in a
		// byte, so the sum must stay below 128.
		this.phaseEnd = (byte) (this.sequenceTicks(this.deadSprite, 1) + 5);
	}

	protected void animate() {
		++this.idleTicks;
		++this.phaseTicks;
		// On ticks 1 to 4 blinkState flips each time, tick 5 forces it to true, and the first tick
		// past phaseEnd detaches the monster.
		if(this.phaseTicks < 5) {
			this.blinkState = !this.blinkState;
		} else if(this.phaseTicks == 5) {
			this.blinkState = true;
		} else if(this.phaseTicks > this.phaseEnd) {
			this.dirty = true;
			this.blinkState = false;
			this.detach();
		}

	}

	/**
	 * Called from animate, exit and pending action 2. Each call notifies TradeScreen and asks
	 * BattleScreen to drop this monster.
	 */
	private void detach() {
		this.cellGrid = (int[][]) null;
		this.textGrid = (String[][]) null;
		this.pathGrid = (int[][]) null;
		this.nameGrid = (String[][]) null;
		if(TradeScreen.getInstance() != null) {
			TradeScreen.getInstance().onItemLost(this.id);
		}

		if(this.removeOnExit) {
			;
		}

		BattleScreen.getInstance().removeMonsterEntry(this);
	}

	protected void queueAction(byte action) {
		// idle runs first to reset the state and ticks, then its state 0 and dirty flag are
		// overwritten with state 3 and false.
		this.idle(this.direction);
		this.dirty = false;
		this.setState((byte) 3);
		this.pendingAction = action;
		this.idleTicks = 0;
	}

	protected void processAction() {
		// Action 1 moves the monster back to restoreX/restoreY, clears its cached frames, path and
		// grids, sets lastCellX and lastCellY to -1 and leaves it standing.
		if(this.pendingAction == 1) {
			this.attacking = false;
			this.startX = this.anchorX;
			this.startY = this.anchorY;
			this.cachedFrames = null;
			this.cachedData = null;
			this.cachedNodes = null;
			this.lastCellX = -1;
			this.lastCellY = -1;
			this.cellGrid = (int[][]) null;
			this.textGrid = (String[][]) null;
			this.pathGrid = (int[][]) null;
			this.nameGrid = (String[][]) null;
			this.blinkState = true;
			this.cachedPath = null;
			this.pendingAction = 0;
			this.dirty = true;
			this.setPosition(this.restoreX, this.restoreY);
			this.idle(this.direction);
		} else if(this.pendingAction == 2) {
			++this.idleTicks;
			// Action 2 removes the monster after a wait. idleTicks starts at 0 from queueAction,
			// so the 11th call detaches it.
			if(this.idleTicks > 10) {
				this.idleTicks = 0;
				this.detach();
				this.dirty = true;
			}
		} else if(this.pendingAction == 3) {
			this.dirty = true;
			this.idle(this.direction);
		} else if(this.pendingAction == 4) {
			if(this.blinkState) {
				// Action 4 clears the battle target when this monster is that target, then stands.
				if(GameState.getInstance().turnPhase == 3 && GameState.getInstance().turnCount == this.id) {
					BattleUnit.instance.resetTarget();
				}

				this.blinkState = false;
			}

			this.dirty = true;
			this.idle(this.direction);
		} else if(this.pendingAction == 5) {
			if(this.blinkState) {
				this.blinkState = false;
			}

			// Action 5 moves the monster to returnX/returnY and leaves blinkState true.
			this.setPosition(this.returnX, this.returnY);
			if(!this.blinkState) {
				this.blinkState = true;
			}

			this.dirty = true;
			this.idle(this.direction);
		}

	}

	public int frameIndex(int direction, int step) {
		byte base = 0;
		int index;
		// Direction 4 reuses direction 2's frames, and direction 5 uses frame 0.
		if(direction == 4) {
			direction = 2;
		}

		if(direction == 5) {
			index = 0 + base;
		} else {
			// Steps 0 and 1 pick the two frames for a direction, and steps 2 and 3 repeat them.
			// Direction 3 gives 3 * 2 + 1 + 1 = 8 for both step 1 and step 3, and direction 4 step
			// 0 gives 2 * 2 + 1 = 5.
			if(step == 0 || step == 1) {
				index = direction * 2 + step + 1 + base;
			} else {
				index = direction * 2 + (step - 2) + 1 + base;
			}
		}

		return index;
	}

	public int getTileCost(int x, int y) {
		// Every tile costs 0 for a monster.
		return 0;
	}

	private void setLabel(byte mode) {
		// labelMode is stored even for modes outside 0 to 4, and those modes keep the previous
		// labelText.
		this.labelMode = mode;
		switch(mode) {
		case 0:
			this.labelText = this.baseLabel;
			break;
		case 1:
			this.labelText = "LV " + this.level;
			break;
		case 2:
			this.labelText = GameConfig.rankNames[this.labelIndex];
			break;
		case 3:
			this.labelText = getLabel(this.statValue);
			break;
		case 4:
			this.labelText = null;
		}

	}

	public void drawBase(Graphics graphics, byte mapMode) {
		// The screen position is the world pixel position plus the draw offset minus the camera
		// position.
		int screenX = this.pixelX + this.drawOffsetX - GameState.getInstance().screenX;
		int screenY = this.pixelY + this.drawOffsetY - GameState.getInstance().screenY;
		// The label is recomputed only when the map mode changes.
		if(this.labelMode != mapMode) {
			this.setLabel(mapMode);
		}

		// In mode 4 a bar of hp out of maxHp is drawn instead of a label.
		if(mapMode == 4) {
			if(!this.selected) {
				BattleScreen.getInstance().drawProgressBar(graphics, screenX + 1, screenY + 1, this.hp, this.maxHp, 41445, 20114);
			} else {
				BattleScreen.getInstance().drawProgressBar(graphics, screenX + 1, screenY + 1, this.hp, this.maxHp, 15007783, 9568256);
			}
		} else if(mapMode != ClientConfig.noNameLayer) {
			if(!this.selected) {
				TextUtil.drawOutlinedText(graphics, this.labelText, screenX, screenY, 2424772, 682828, 33);
			} else if(this.highlighted) {
				TextUtil.drawOutlinedText(graphics, this.labelText, screenX + 1, screenY + 1, 16777147, 15623697, 33);
			} else {
				TextUtil.drawOutlinedText(graphics, this.labelText, screenX + 1, screenY + 1, 13762595, 16429489, 33);
			}
		}

		// The popup sits one font height above the label and uses popupLines in preference to
		// wrappedText.
		if(this.popupTicks > 0) {
			if(this.hasPopupText) {
				this.drawPopup(graphics, screenX, screenY - GameConfig.fontHeight, this.popupLines);
			} else {
				this.drawPopup(graphics, screenX, screenY - GameConfig.fontHeight, this.wrappedText);
			}
		}

	}

	private void drawPopup(Graphics graphics, int x, int y, String[] lines) {
		UiRenderer.getInstance().drawTextLines(graphics, x, y, lines, (byte) 3);
	}

	protected void updatePopup(int delta) {
		// Popup text is dropped once remainingSteps reports 0; the wrappedText from setLabelText
		// is kept.
		if(this.hasPopupText && this.remainingSteps() == 0) {
			this.hasPopupText = false;
			this.popupLines = null;
		}

	}

	public void prepare() {
		super.prepare();
		if(!this.hasSpawned) {
			this.hasSpawned = true;
		}

	}

	public void setMoveSpeed(byte speed) {
		// Clamps the index into speedTable: with a 5-entry table, 9 becomes 4 and -2 becomes 0.
		// The value is held in nextMoveSpeed until walk applies it.
		if(speed >= StateTables.speedTable.length) {
			speed = (byte) (StateTables.speedTable.length - 1);
		} else if(speed < 0) {
			speed = 0;
		}

		this.nextMoveSpeed = StateTables.speedTable[speed];
	}

	public void setPosition(byte tileX, byte tileY) {
		// The pixel position is recomputed from the new tile so the two stay consistent.
		this.tileX = tileX;
		this.tileY = tileY;
		this.pixelX = this.getPixelX();
		this.pixelY = this.getPixelY();
	}
}
