/*
 * Runs a full-screen game canvas driven by a fixed-interval loop in run(). Each tick it copies key
 * and pointer input gathered by the callbacks into per-tick snapshots, scrolls the banner, updates
 * the layers named in ScreenManager's layerOrder, repaints synchronously, ages the toast queue and
 * sleeps out the rest of the 100 ms interval. PAINT clears the screen and draws the layers,
 * toasts, banner, animation and debug box in that order. Helper methods draw soft buttons, scroll
 * bars and panels, and hit-test taps against them. Other helpers decode rank and slot tables from
 * a DataInputStream into GameState arrays, and the matching reset method must run first because it
 * allocates those arrays.
 */
package app.game;

import c.ixtatec.microedition.lcdui.Kalvaz;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor stores the one live instance in a static field; the static initializer sets the
 * alternate key tables, and clears() wipes all static state.
 */
public class GameScreen2 extends Kalvaz implements Runnable {
	private static GameScreen2 instance;
	/**
	 * Timestamp taken at the start of the current tick, from the system clock or from a new Date,
	 * depending on ScreenManager's useSystemTime.
	 */
	public long frameStartTime;
	/**
	 * Time the current tick took to process, from frameStartTime to the end of the tick; the sleep
	 * at the end of run() uses it.
	 */
	public long frameDelta;
	public long tickDelta;
	public long lastTickTime;
	public static boolean active;
	/**
	 * tickCount and frameCount both grow by one per tick and are reset to 0 if they wrap negative.
	 */
	public static long tickCount;
	public static long frameCount;
	/**
	 * Minimum spacing of ticks in milliseconds, which gives at most about ten ticks per second.
	 */
	private final long frameInterval = 100L;
	/**
	 * The seven layers are chosen by the codes in ScreenManager's layerOrder; run() and drawLayers
	 * use the same code-to-layer table.
	 */
	public GameScreen hudLayer;
	public GameScreen menuLayer;
	public GameScreen dialogLayer;
	public GameScreen popupLayer;
	public GameScreen effectLayer;
	public GameScreen bannerLayer;
	public GameScreen overlayLayer;
	public static Graphics currentGraphics;
	/**
	 * Key masks: the pending fields collect events between ticks, and shiftKeyState copies them
	 * into pressedKeys and releasedKeys once per tick; heldKeys is live, and prevHeldKeys is its
	 * per-tick snapshot.
	 */
	private int pendingPressed;
	private int pendingReleased;
	private int heldKeys;
	public int releasedKeys;
	private int prevHeldKeys;
	private int pressedKeys;
	/**
	 * When true, KeyPressed and KeyReleased ignore every event.
	 */
	private boolean inputLocked;
	/**
	 * When true, the next key release is swallowed and the flag cleared.
	 */
	private boolean skipNextRelease;
	/**
	 * Maps an Integer mask to the Long press time; KeyPressed clears it before each put, so it
	 * holds at most one entry.
	 */
	private Hashtable keyPressTimes = new Hashtable(1);
	/**
	 * Device key codes tested in the default branch of keyCodeToMask; A, C, B and D map to masks
	 * 4096, 8192, 16384 and 32768, and F, G, E and H to 65536 through 524288.
	 */
	public int keyCodeA = -1;
	public int keyCodeB = -3;
	public int keyCodeC = -2;
	public int keyCodeD = -4;
	public int keyCodeE = -5;
	public int keyCodeF = -6;
	public int keyCodeG = -7;
	public int keyCodeH = -8;
	private final int keyHash = 35;
	private final int keyStar = 42;
	private final int key0 = 48;
	private final int key1 = 49;
	private final int key2 = 50;
	private final int key3 = 51;
	private final int key4 = 52;
	private final int key5 = 53;
	private final int key6 = 54;
	private final int key7 = 55;
	private final int key8 = 56;
	private final int key9 = 57;
	/**
	 * The character codes of '0' to '9', '*' and '#'; each index lines up with the same index in
	 * altKeyCodesA and altKeyCodesB.
	 */
	public int[] numericKeyCodes = new int[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35 };
	/**
	 * Alternate codes that normalizeKeyCode folds onto numericKeyCodes; they are filled by
	 * cinitclone, and the two tables differ only at index 3.
	 */
	public static int[] altKeyCodesA;
	public static int[] altKeyCodesB;
	public byte leftButtonStyle;
	public byte rightButtonStyle;
	private boolean layerAHidden;
	/**
	 * Queue of ItemData toasts, set to null whenever it empties; every read and write happens
	 * under synchronized(this).
	 */
	public Vector toasts;
	private long lastFrameStart;
	/**
	 * The four masks chosen as special slots and the nine-entry digit-to-slot table, both built by
	 * buildSlotMapping.
	 */
	public int[] slotItems;
	public byte[] slotMapping;
	/**
	 * Raw pointer coordinates, with -1 meaning no event; latchTapState copies them once per tick
	 * into the public tap, down and up fields.
	 */
	private int pressX = -1;
	private int pressY = -1;
	private int dragX = -1;
	private int dragY = -1;
	private int releaseX = -1;
	private int releaseY = -1;
	public int tapX = -1;
	public int tapY = -1;
	public int downX = -1;
	public int downY = -1;
	private int upX = -1;
	private int upY = -1;
	public boolean pointerDown;
	public boolean releaseFlag;
	public boolean hasPointerEvents;
	public boolean tapPending;
	private boolean bannerEnabled = false;
	private Image backgroundImage = null;
	long pausedTime = 0L;
	private short bannerX;
	private byte bannerY;
	private short bannerSpeed;
	/**
	 * Banner state: 0 hidden, 1 sliding in, 2 showing and scrolling text, 3 sliding out.
	 */
	public byte bannerState;
	/**
	 * Scroll offset of the banner text, measured from the right screen edge; it becomes more
	 * negative as the text moves left.
	 */
	private short bannerTextX;
	private String[] bannerTexts;
	public boolean ingame;
	/**
	 * Screen position where the in-game animation is painted; setIngame sets it.
	 */
	public short panelX;
	public short panelY;
	private SpriteAnimation animation = null;
	private int animationSlot = -1;
	/**
	 * Passed as the sequence to updateAnimation; -1 would stop the animation from advancing.
	 */
	private int animationFrame = 0;
	private int animationWidth = 28;
	Date clock = new Date();
	/**
	 * Geometry of the popup buttons, stored by drawPopupButtons so the tap tests can reuse it.
	 */
	int leftButtonX;
	int buttonY;
	int rightButtonX;
	/**
	 * Scroll bar geometry saved by drawSlider and drawProgressBar each time they draw.
	 */
	public boolean sliderVisible;
	public short sliderX;
	public short sliderTop;
	public short sliderBottom;
	public short sliderTrack;
	public short sliderFill;
	public short sliderThumb;
	public byte alignment;
	public byte maxLinesPerBox = 15;
	public byte maxCharsPerLine = 10;
	/**
	 * Maximum toast text width, and per-line pixel widths used to size the toast box.
	 */
	private short textWidthLimit;
	private int[] lineWidths;
	/**
	 * 0 means toasts are placed at one third of the screen height.
	 */
	private int defaultToastY = 0;
	private int messageDuration;
	/**
	 * Only this many toasts, counted from the front of the queue, are drawn and aged.
	 */
	private byte maxToasts = 3;
	/**
	 * Hit box for the soft buttons; setButtonSize updates it whenever the buttons are drawn.
	 */
	private int buttonWidth = 50;
	private int buttonHeight = 22;
	public GridTable menuPanel = null;

	public GameScreen2() {
		// Width and height are read after switching to full-screen mode.
		this.setFullScreenMode(true);
		short width = (short) this.getWidth();
		short height = (short) this.getHeight();
		// Layout globals are recomputed only when the measured size differs from the stored size;
		// GameConfig.hpBonus and mpBonus hold the screen width and height.
		if (GameConfig.hpBonus != width || GameConfig.mpBonus != height) {
			GameConfig.hpBonus = width;
			GameConfig.mpBonus = height;
			if (GameConfig.platformName != null && GameConfig.platformName.length() > 0) {
				String platform = GameConfig.platformName.toLowerCase();
				// fixed screen size for these Nokia models
				if (platform.indexOf("nokian70") >= 0 || platform.indexOf("nokian72") >= 0
						|| platform.indexOf("nokia7610") >= 0) {
					// These values replace the measured ones, so every figure derived below uses
					// 176×208 on the matching platforms.
					GameConfig.hpBonus = 176;
					GameConfig.mpBonus = 208;
				}
			}

			short screenWidth = GameConfig.hpBonus;
			short screenHeight = GameConfig.mpBonus;
			// Width in 16-pixel tiles minus two; for example 176 / 16 - 2 = 9.
			GameConfig.mapIndex = (byte) (GameConfig.hpBonus / 16 - 2);
			if (screenWidth > 210) {
				GameConfig.selectionIndex = 10;
			} else {
				GameConfig.selectionIndex = 8;
			}

			// Rows that fit between a 38-pixel top, a 31-pixel bottom and a 12-pixel margin; for
			// example, with height 208 and font height 16, (208 - 81) / 16 = 7.
			GameConfig.rowCount = (byte) ((GameConfig.mpBonus - 38 - 31 - 12) / GameConfig.fontHeight);
			// Never below 10, so 7 becomes 10; addLogLine uses this value as its line cap.
			GameConfig.colCount = (byte) (GameConfig.rowCount < 10 ? 10 : GameConfig.rowCount);
			// For example, with height 208 and font height 16: (208 - (32 + 34)) / 2 = 71.
			GameConfig.scrollOffset = (short) ((GameConfig.mpBonus - (GameConfig.fontHeight * 2 + 34)) / 2);
			GameConfig.expBonus = GameConfig.mpBonus;
		}

		instance = this;
		// Cached so run() latches tap state only on devices that report pointer support.
		if (this.hasPointerEvents()) {
			this.hasPointerEvents = true;
		} else {
			this.hasPointerEvents = false;
		}

		this.lastFrameStart = (int) System.currentTimeMillis();
	}

	public static GameScreen2 getInstance() {
		return instance;
	}

	/**
	 * The press point also becomes the drag start, which latchTapState exposes as downX and downY.
	 */
	protected void pointerPressed(int x, int y) {
		this.pointerDown = true;
		this.releaseFlag = false;
		this.pressX = x;
		this.pressY = y;
		this.dragX = x;
		this.dragY = y;
	}

	/**
	 * A release clears the drag start, so downX and downY read -1 after the next latch.
	 */
	protected void pointerReleased(int x, int y) {
		this.pointerDown = false;
		this.releaseFlag = true;
		this.releaseX = x;
		this.releaseY = y;
		this.dragX = -1;
		this.dragY = -1;
	}

	/**
	 * The current drag point is stored in the release coordinates, so consumeReleaseInside sees
	 * the latest drag position.
	 */
	protected void pointerDragged(int x, int y) {
		this.pointerDown = true;
		this.releaseFlag = false;
		this.releaseX = x;
		this.releaseY = y;
		this.dragX = -1;
		this.dragY = -1;
	}

	/**
	 * Called once per tick. tapPending is set on every tick, even when nothing was touched;
	 * consumers recognise "no tap" by the -1 coordinates, which fall outside any box that starts
	 * at 0 or more. The drag start is not reset here, so it lasts until the next release.
	 */
	private void latchTapState() {
		this.tapX = this.pressX;
		this.tapY = this.pressY;
		this.downX = this.dragX;
		this.downY = this.dragY;
		this.upX = this.releaseX;
		this.upY = this.releaseY;
		this.pressX = -1;
		this.pressY = -1;
		this.releaseX = -1;
		this.releaseY = -1;
		this.tapPending = true;
	}

	public void clearTapState() {
		this.tapX = -1;
		this.tapY = -1;
		this.downX = -1;
		this.downY = -1;
		this.upX = -1;
		this.upY = -1;
		this.tapPending = false;
	}

	/**
	 * Bounds are inclusive on both sides, so a box at x 10 with w 20 accepts tapX from 10 to 30;
	 * the tap is not consumed.
	 */
	public boolean isTapInside(int x, int y, int w, int h) {
		return this.tapPending && this.tapX >= x && this.tapX <= x + w && this.tapY >= y && this.tapY <= y + h;
	}

	/**
	 * A hit clears tapPending, so a second test in the same tick fails even if the boxes overlap.
	 */
	public boolean consumeTapInside(int x, int y, int w, int h) {
		if (this.tapPending && this.tapX >= x && this.tapX <= x + w && this.tapY >= y && this.tapY <= y + h) {
			this.tapPending = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests the release point rather than the press point, and consumes the tap on a hit.
	 */
	public boolean consumeReleaseInside(int x, int y, int w, int h) {
		if (this.tapPending && this.upX >= x && this.upX <= x + w && this.upY >= y && this.upY <= y + h) {
			this.tapPending = false;
			return true;
		} else {
			return false;
		}
	}

	public boolean consumeReleaseInBox(int x, int y, int w, int h) {
		if (this.tapPending && this.upX >= x && this.upX <= x + w && this.upY >= y && this.upY <= y + h) {
			this.tapPending = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Converts a screen point to a 16-pixel map cell by adding the map offsets; for example, x 40
	 * with mapWidth 100 gives (40 + 100) / 16 = 8. Returns null only when x is -1.
	 */
	public byte[] getTapCell(boolean fromPress) {
		int column = -1;
		int row = -1;
		int x;
		int y;
		if (fromPress) {
			x = this.tapX;
			y = this.tapY;
		} else {
			x = this.upX;
			y = this.upY;
		}

		if (x == -1) {
			return null;
		} else {
			byte[] cell = new byte[2];
			cell[0] = (byte) ((x + GameState.getInstance().mapWidth) / 16);
			cell[1] = (byte) ((y + GameState.getInstance().mapHeight) / 16);
			return cell;
		}
	}

	/**
	 * Only one key is tracked as held at a time: a new press clears heldKeys and the timestamps
	 * first. Presses between ticks are ORed into pendingPressed, so two quick presses both show up
	 * in the next tick. An unmapped code gives mask 0.
	 */
	public void KeyPressed(int keyCode) {
		if (!this.inputLocked) {
			int mask = this.keyCodeToMask(keyCode);
			this.heldKeys = 0;
			this.keyPressTimes.clear();
			this.pendingPressed |= mask;
			this.heldKeys |= mask;
			this.keyPressTimes.put(new Integer(mask), new Long(System.currentTimeMillis()));
		}
	}

	/**
	 * A release removes the key's bit and timestamp; the bit is also queued in pendingReleased for
	 * the next tick.
	 */
	public void KeyReleased(int keyCode) {
		if (!this.inputLocked) {
			if (this.skipNextRelease) {
				this.skipNextRelease = false;
			} else {
				int mask = this.keyCodeToMask(keyCode);
				this.pendingReleased |= mask;
				this.heldKeys &= ~mask;
				this.keyPressTimes.remove(new Integer(mask));
			}
		}
	}

	/**
	 * After this runs, the pending masks are zero, so a press or release is visible through
	 * isKeyPressed or isKeyReleased for exactly one tick.
	 */
	private void shiftKeyState() {
		this.pressedKeys = this.pendingPressed;
		this.prevHeldKeys = this.heldKeys;
		this.releasedKeys = this.pendingReleased;
		this.pendingPressed = 0;
		this.pendingReleased = 0;
	}

	/**
	 * keyPressTimes is left as it is, but isKeyHeldFor still fails because prevHeldKeys is zero.
	 */
	public void resetKeys() {
		this.pendingPressed = 0;
		this.pressedKeys = 0;
		this.pendingReleased = 0;
		this.releasedKeys = 0;
		this.heldKeys = 0;
		this.prevHeldKeys = 0;
	}

	/**
	 * Returns the canonical digit, '*' or '#' code for a code found in any of the three tables;
	 * other codes are returned unchanged. altKeyCodesA and altKeyCodesB must be non-null, which
	 * cinitclone ensures and clears() undoes.
	 */
	private int normalizeKeyCode(int keyCode) {
		for (int index = 0; index < this.numericKeyCodes.length; ++index) {
			if (this.numericKeyCodes[index] == keyCode || keyCode == altKeyCodesA[index]
					|| keyCode == altKeyCodesB[index]) {
				return this.numericKeyCodes[index];
			}
		}

		return keyCode;
	}

	/**
	 * Digits '0' to '9' map to bits 0 to 9 (1 to 512), '#' to 1024 and '*' to 2048; for example
	 * '5' (53) gives 32. Other codes are matched against the keyCode fields, and 0 is returned
	 * when nothing matches.
	 */
	private int keyCodeToMask(int keyCode) {
		int mask = 0;
		int key = this.normalizeKeyCode(keyCode);
		switch (key) {
		case 35:
			mask = 1024;
			break;
		case 42:
			mask = 2048;
			break;
		case 48:
			mask = 1;
			break;
		case 49:
			mask = 2;
			break;
		case 50:
			mask = 4;
			break;
		case 51:
			mask = 8;
			break;
		case 52:
			mask = 16;
			break;
		case 53:
			mask = 32;
			break;
		case 54:
			mask = 64;
			break;
		case 55:
			mask = 128;
			break;
		case 56:
			mask = 256;
			break;
		case 57:
			mask = 512;
			break;
		default:
			if (key == this.keyCodeF) {
				mask = 65536;
			} else if (key == this.keyCodeG) {
				mask = 131072;
			} else if (key == this.keyCodeE) {
				mask = 262144;
			} else if (key == this.keyCodeH) {
				mask = 524288;
			} else if (key == this.keyCodeA) {
				mask = 4096;
			} else if (key == this.keyCodeC) {
				mask = 8192;
			} else if (key == this.keyCodeB) {
				mask = 16384;
			} else if (key == this.keyCodeD) {
				mask = 32768;
			}
		}

		return mask;
	}

	public boolean isKeyPressed(int mask) {
		return (this.pressedKeys & mask) != 0;
	}

	public boolean isKeyReleased(int mask) {
		return (this.releasedKeys & mask) != 0;
	}

	/**
	 * Reads the per-tick snapshot, so it stays steady within a tick even if a release arrives
	 * during it.
	 */
	public boolean isKeyHeld(int mask) {
		return (this.prevHeldKeys & mask) != 0;
	}

	/**
	 * The mask must equal the single stored mask exactly, because the timestamp is keyed by it.
	 * For example, a key pressed at time t with duration 500 returns true from t + 500 on, while
	 * it is still held.
	 */
	public boolean isKeyHeldFor(int mask, long duration) {
		boolean heldLongEnough = false;
		if (this.isKeyHeld(mask)) {
			long now = System.currentTimeMillis();
			if (this.keyPressTimes.containsKey(new Integer(mask))
					&& now - ((Long) this.keyPressTimes.get(new Integer(mask))).longValue() >= duration) {
				heldLongEnough = true;
			}
		}

		return heldLongEnough;
	}

	public int getReleasedKeys() {
		return this.releasedKeys;
	}

	public int getHeldKeys() {
		return this.prevHeldKeys;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Keys are cleared only when the state actually changes, so input pressed before the switch
	 * does not carry over.
	 */
	public void setActive(boolean value) {
		if (active != value) {
			this.resetKeys();
		}

		active = value;
	}

	/**
	 * The stored width and height are refreshed on every paint. Any exception is printed and ends
	 * only this paint, so the draws after the failing step are skipped until the next frame.
	 */
	protected void PAINT(Graphics graphics) {
		currentGraphics = graphics;
		GameConfig.hpBonus = (short) this.getWidth();
		GameConfig.mpBonus = (short) this.getHeight();

		try {
			currentGraphics.setFont(GameConfig.defaultFont);
			currentGraphics.setColor(0);
			currentGraphics.fillRect(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
			this.drawLayers();
			// run() and addToast change the queue, so the null check and drawing share their lock.
			synchronized (this) {
				if (this.toasts != null) {
					this.drawToasts();
				}
			}

			if (this.bannerState != 0) {
				this.drawBanner(currentGraphics);
			}

			if (this.ingame) {
				this.drawAnimation(currentGraphics);
			}

			this.drawDebugInfo(currentGraphics);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws only while GameConfig.hasPendingLogin is set: a 120×50 box with two stored counters
	 * and the seconds since timeStampC, so 65000 ms shows as 65.
	 */
	private void drawDebugInfo(Graphics graphics) {
		graphics.setColor(16711680);
		if (GameConfig.hasPendingLogin) {
			graphics.setColor(255);
			graphics.fillRect(0, 0, 120, 50);
			graphics.setColor(16711680);
			graphics.drawString("\u6d41\u91cf\uff1a\u4e0a\u884c/\u4e0b\u884c(byte): ", 0, 0, 20);
			graphics.drawString(GameConfig.timeStampA + "/" + GameConfig.timeStampB, 0, 15, 20);
			graphics.drawString("\u8fd0\u884c\u65f6\u95f4: " + (System.currentTimeMillis() - GameConfig.timeStampC) / 1000L + "(s)", 0, 30, 20);
		}

	}

	/**
	 * When there are more lines than maxLines, it draws a window of maxLines starting at
	 * firstLine, so firstLine + maxLines must not exceed lines.length. Otherwise it draws every
	 * line and ignores firstLine. The font is restored afterwards, but the colour is not.
	 */
	public void drawTextLines(Graphics graphics, String[] lines, int x, int y, short firstLine, byte maxLines, byte anchor) {
		if (lines != null) {
			byte line = 0;
			Font oldFont = graphics.getFont();
			graphics.setFont(GameConfig.defaultFont);
			graphics.setColor(8142636);
			if (lines.length > maxLines) {
				for (line = 0; line < maxLines; ++line) {
					graphics.drawString(lines[line + firstLine], x, y + line * GameConfig.fontHeight, anchor);
				}
			} else {
				for (line = 0; line < lines.length; ++line) {
					graphics.drawString(lines[line], x, y + line * GameConfig.fontHeight, anchor);
				}
			}

			graphics.setFont(oldFont);
		}

	}

	/**
	 * First slides the strip left by bannerSpeed until x reaches 0, then grows its height by 4 per
	 * call until it reaches fontHeight, then switches to state 2. For width 176 the speed is 35: x
	 * goes 141, 106, 71, 36, 1, 0, then height 5, 9, 13, 17, which is clamped to 16.
	 */
	private void slideBannerIn() {
		this.bannerX -= this.bannerSpeed;
		if (this.bannerX <= 0) {
			this.bannerX = 0;
			this.bannerY += 4;
			if (this.bannerY >= GameConfig.fontHeight) {
				this.bannerY = (byte) GameConfig.fontHeight;
				this.bannerState = 2;
			}
		}

	}

	/**
	 * Reverses slideBannerIn: shrinks the height to 1, then slides left at double speed until the
	 * whole width is off screen, then drops the texts and returns to state 0.
	 */
	private void slideBannerOut() {
		this.bannerY -= 4;
		if (this.bannerY <= 0) {
			this.bannerY = 1;
			this.bannerX -= this.bannerSpeed * 2;
			if (this.bannerX <= -GameConfig.hpBonus) {
				this.bannerState = 0;
				this.bannerX = (short) -GameConfig.hpBonus;
				this.bannerTexts = null;
			}
		}

	}

	/**
	 * The slide steps run inside drawing, so the slide speed follows the paint rate. The strip is
	 * centred vertically inside a band one font height tall, and the text starts at the right edge
	 * offset by bannerTextX.
	 */
	private void drawBanner(Graphics graphics) {
		short y = (short) (GameState.getInstance().tileWidth / 16);
		if (this.bannerState == 1) {
			this.slideBannerIn();
		} else if (this.bannerState == 3) {
			this.slideBannerOut();
		}

		GraphicsUtil.fillTiled(graphics, (byte) 3, this.bannerX, y + (GameConfig.fontHeight - this.bannerY) / 2, GameConfig.hpBonus, this.bannerY);
		Font oldFont = graphics.getFont();
		graphics.setFont(GameConfig.defaultFont);
		if (this.bannerState == 2) {
			graphics.setColor(16711680);
			graphics.drawString(this.bannerTexts[0], GameConfig.hpBonus + this.bannerTextX, y, 20);
		}

		graphics.setFont(oldFont);
	}

	/**
	 * Texts queue up: a new text is appended, and the slide-in restarts only when the banner is
	 * hidden or leaving. While it slides in or shows, the new text waits for the ones before it.
	 */
	public void addBannerText(String text) {
		if (this.bannerTexts == null) {
			this.bannerTexts = new String[1];
			this.bannerTexts[0] = text;
		} else {
			String[] oldTexts = this.bannerTexts;
			this.bannerTexts = new String[oldTexts.length + 1];
			System.arraycopy(oldTexts, 0, this.bannerTexts, 0, oldTexts.length);
			this.bannerTexts[oldTexts.length] = text;
		}

		this.bannerSpeed = (short) (GameConfig.hpBonus / 5);
		if (this.bannerState == 0 || this.bannerState == 3) {
			this.bannerState = 1;
			this.bannerY = 1;
			this.bannerX = (short) GameConfig.hpBonus;
		}

	}

	/**
	 * Newest line first; the oldest is dropped once the list exceeds colCount. The chat view is
	 * refreshed and switched to mode 5 only while it is in mode 42.
	 */
	public void addLogLine(String line) {
		if (GameState.getInstance().skillList == null) {
			GameState.getInstance().skillList = new Vector(1, 1);
			GameState.getInstance().skillList.insertElementAt(line, 0);
		} else {
			GameState.getInstance().skillList.insertElementAt(line, 0);
			if (GameState.getInstance().skillList.size() > GameConfig.colCount) {
				GameState.getInstance().skillList.removeElementAt(GameState.getInstance().skillList.size() - 1);
			}
		}

		if (this.menuLayer != null && ChatManager.getInstance().getMode() == 42) {
			ChatManager.getInstance().modeLocked = false;
			ChatManager.getInstance().refresh();
			ChatManager.getInstance().setMode((byte) 5);
		}

	}

	/**
	 * With one text left, only the state changes to 3; the text stays for drawing until
	 * slideBannerOut clears the queue.
	 */
	private void removeBannerText() {
		if (this.bannerTexts.length <= 1) {
			this.bannerState = 3;
		} else {
			String[] oldTexts = this.bannerTexts;
			this.bannerTexts = new String[oldTexts.length - 1];
			System.arraycopy(oldTexts, 1, this.bannerTexts, 0, this.bannerTexts.length);
		}

	}

	/**
	 * Both branches give the same position: horizontally centred, and half of animationWidth (14)
	 * above GraphicsUtil.lastClipY.
	 */
	public void setIngame(boolean ingame) {
		if (ingame) {
			this.animation = ImageLoader.createAnimation(0, ImageLoader.loadData("tortoise", "tortoise"),"tortoise", "tortoise", "ingame");
			if (GameConfig.offsetX == 1) {
				this.panelX = (short) (GameConfig.hpBonus / 2);
				this.panelY = (short) (GraphicsUtil.lastClipY - (this.animationWidth >> 1));
			} else {
				this.panelX = (short) (GameConfig.hpBonus / 2);
				this.panelY = (short) (GraphicsUtil.lastClipY - (this.animationWidth >> 1));
			}
		} else if (this.animation != null) {
			this.animation = null;
		}

		this.ingame = ingame;
	}

	public void drawAnimation(Graphics graphics) {
		this.drawAnimationAt(graphics, this.animation, this.animationSlot, this.animationFrame, this.panelX, this.panelY);
	}

	/**
	 * The animation is advanced before it is painted, so each paint moves it one step.
	 */
	public void drawAnimationAt(Graphics graphics, SpriteAnimation anim, int slot, int sequence, int x, int y) {
		int drawX = x;
		int drawY = y;
		this.updateAnimation(anim, slot, sequence);
		if (anim != null) {
			anim.paintCurrentFrame(graphics, drawX, drawY);
		}

	}

	/**
	 * A sequence of -1 leaves the animation untouched; otherwise the sequence is set only when it
	 * differs, and then the animation is advanced.
	 */
	private void updateAnimation(SpriteAnimation anim, int slot, int sequence) {
		int targetSequence = sequence;
		if (anim == null || targetSequence == -1) {
			if (anim == null) {
				return;
			}
		} else {
			if (anim.getSequence() != targetSequence) {
				anim.setSequence(targetSequence);
			}

			anim.update();
		}

	}

	/**
	 * Keeps looping while ScreenManager.running is true; an InterruptedException from the sleep
	 * ends the loop.
	 */
	public void run() {
		try {
			while (ScreenManager.running) {
				if (ScreenManager.getInstance().useSystemTime) {
					frameStartTime = System.currentTimeMillis();
				} else {
					clock = new Date();
					frameStartTime = clock.getTime();
				}

				// Time since the previous tick started; the same value is passed to every layer
				// update.
				int deltaMs = (int) (frameStartTime - lastFrameStart);

				// wait until a full frame interval has passed
				if (deltaMs < frameInterval) {
					// Loops again without sleeping until 100 ms have passed since the last tick
					// started.
					continue;
				}

				// Update counters
				++tickCount;
				++frameCount;
				if (tickCount < 0L) {
					tickCount = 0L;
				}
				if (frameCount < 0L) {
					frameCount = 0L;
				}

				// Input processing
				this.shiftKeyState();
				if (this.hasPointerEvents) {
					this.latchTapState();
				}

				// Banner animation
				if (this.bannerState == 2) {
					// The text moves 4 pixels per tick until it has passed the left edge by its
					// own width; for width 176 and text width 100, that takes 276 / 4 = 69 steps
					// before the next text starts.
					if (this.bannerTextX >= -(GameConfig.defaultFont.stringWidth(this.bannerTexts[0]) + GameConfig.hpBonus)) {
						this.bannerTextX -= 4;
					} else {
						this.bannerTextX = 0;
						this.removeBannerText();
					}
				}

				// Update layers from the topmost one down
				try {
					// Layers are updated from the last entry to the first. An updated banner layer
					// stops menu and dialog updates, and a popup stops the hud update, but only
					// for layers that come earlier in layerOrder.
					boolean render = true;
					boolean render2 = true;
					for (int i = ScreenManager.getInstance().layerOrder.length - 1; i >= 0 && i < ScreenManager.getInstance().layerOrder.length; --i) {
						switch (ScreenManager.getInstance().layerOrder[i]) {
						case 1:
						case 2:
							if (render2 && this.hudLayer != null) {
								this.hudLayer.update(deltaMs);
							}
							break;
						case 3:
						case 9:
							if (render && this.menuLayer != null) {
								this.menuLayer.update(deltaMs);
							}
							break;
						case 4:
							if (this.effectLayer != null) {
								this.effectLayer.update(deltaMs);
							}
							break;
						case 5:
						case 8:
						case 10:
							if (this.bannerLayer != null) {
								this.bannerLayer.update(deltaMs);
								render = false;
							}
							break;
						case 6:
							if (this.popupLayer != null) {
								this.popupLayer.update(deltaMs);
								render2 = false;
							}
							break;
						case 7:
							if (render && this.dialogLayer != null) {
								this.dialogLayer.update(deltaMs);
							}
							break;
						case 11:
							if (this.overlayLayer != null) {
								this.overlayLayer.update(deltaMs);
							}
							break;
						default:
							break;
						}
					}

					// serviceRepaints forces the paint to finish within this tick, before the
					// toasts age.
					this.repaint();
					this.serviceRepaints();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Toast updates
				synchronized (this) {
					if (this.toasts != null) {
						// Each tick lowers the level of the first maxToasts toasts. A toast is
						// removed when its level drops below 0 (30 ticks), or once it is below 10
						// (after 21 ticks) if a release point or a key press arrives. At most one
						// toast is removed per tick because of the break.
						for (int ti = 0; ti < Math.min(this.toasts.size(), (int) this.maxToasts); ++ti) {
							ItemData toast = (ItemData) this.toasts.elementAt(ti);
							--toast.level;
							// consumeReleaseInside clears tapPending, so the tap that dismisses a
							// toast is not seen by other code in the same tick.
							if (toast.level < 0 || (((GameScreen2) getInstance()).consumeReleaseInside(0, 0, GameConfig.hpBonus, GameConfig.mpBonus) || ((GameScreen2) getInstance()).hasPressedKey())
									&& toast.level < 10) {
								this.toasts.removeElementAt(ti);
								break;
							}
						}

						if (this.toasts.isEmpty()) {
							this.toasts = null;
						}
					}
				}

				// Measure elapsed time and sleep the rest of the frame
				if (ScreenManager.getInstance().useSystemTime) {
					long now = System.currentTimeMillis();
					this.lastFrameStart = this.frameStartTime;
					this.frameDelta = now - this.frameStartTime;
					this.tickDelta = (int) (now - this.lastTickTime);
					this.lastTickTime = now;
				} else {
					clock = new Date();
					long now = clock.getTime();
					this.lastFrameStart = this.frameStartTime;
					this.frameDelta = now - this.frameStartTime;
					this.tickDelta = (int) (now - this.lastTickTime);
					this.lastTickTime = now;
				}

				long elapsedNow = this.frameDelta;
				// Sleeps the rest of the interval; for example, a tick that took 30 ms sleeps 70
				// ms.
				if (elapsedNow < frameInterval) {
					Thread.sleep(frameInterval - elapsedNow);
				}
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	public void setLayerAHidden(boolean hidden) {
		this.layerAHidden = hidden;
	}

	/**
	 * With checkAssigned set, it returns -1 when the pressed mask equals one of the four
	 * slotItems, which requires buildSlotMapping to have run. Otherwise it maps the mask through
	 * bitToSlot.
	 */
	public byte findFreeSlot(boolean checkAssigned) {
		if (checkAssigned) {
			for (byte slot = 0; slot < 4; ++slot) {
				if (this.slotItems[slot] == this.pressedKeys) {
					return -1;
				}
			}
		}

		return this.bitToSlot(this.pressedKeys);
	}

	/**
	 * Only single-bit masks match: digits 1 to 9 give 0 to 8, masks 4096, 16384, 32768 and 8192
	 * give 9 to 12, and digit 0 or any combined mask gives -1. buildSlotMapping's keyMasks uses
	 * the same order.
	 */
	public byte bitToSlot(int mask) {
		byte slot = -1;
		switch (mask) {
		case 2:
			slot = 0;
			break;
		case 4:
			slot = 1;
			break;
		case 8:
			slot = 2;
			break;
		case 16:
			slot = 3;
			break;
		case 32:
			slot = 4;
			break;
		case 64:
			slot = 5;
			break;
		case 128:
			slot = 6;
			break;
		case 256:
			slot = 7;
			break;
		case 512:
			slot = 8;
			break;
		case 4096:
			slot = 9;
			break;
		case 8192:
			slot = 12;
			break;
		case 16384:
			slot = 10;
			break;
		case 32768:
			slot = 11;
			break;
		default:
			slot = -1;
		}

		return slot;
	}

	/**
	 * Like bitToSlot but for digits only: '0' gives 9, '*' gives 10 and '#' gives 11.
	 */
	public byte pressedBitToSlot() {
		byte slot = -1;
		switch (this.pressedKeys) {
		case 1:
			slot = 9;
			break;
		case 2:
			slot = 0;
			break;
		case 4:
			slot = 1;
			break;
		case 8:
			slot = 2;
			break;
		case 16:
			slot = 3;
			break;
		case 32:
			slot = 4;
			break;
		case 64:
			slot = 5;
			break;
		case 128:
			slot = 6;
			break;
		case 256:
			slot = 7;
			break;
		case 512:
			slot = 8;
			break;
		case 1024:
			slot = 11;
			break;
		case 2048:
			slot = 10;
			break;
		default:
			slot = -1;
		}

		return (byte) slot;
	}

	/**
	 * Unlike the switch-based mappers, it still gives an answer when several keys are held by
	 * taking the lowest digit from 1 upward; digit 0 is not checked.
	 */
	public byte findHeldSlot() {
		return (byte) (this.isKeyHeld(2) ? 0
				: (this.isKeyHeld(4) ? 1
						: (this.isKeyHeld(8) ? 2
								: (this.isKeyHeld(16) ? 3
										: (this.isKeyHeld(32) ? 4
												: (this.isKeyHeld(64) ? 5
														: (this.isKeyHeld(128) ? 6
																: (this.isKeyHeld(256) ? 7
																		: (this.isKeyHeld(512) ? 8 : -1)))))))));
	}

	public byte findPressedSlot() {
		return (byte) (this.isKeyPressed(2) ? 0
				: (this.isKeyPressed(4) ? 1
						: (this.isKeyPressed(8) ? 2
								: (this.isKeyPressed(16) ? 3
										: (this.isKeyPressed(32) ? 4
												: (this.isKeyPressed(64) ? 5
														: (this.isKeyPressed(128) ? 6
																: (this.isKeyPressed(256) ? 7
																		: (this.isKeyPressed(512) ? 8 : -1)))))))));
	}

	/**
	 * Returns the digit's own value, so '0' gives 0 and '9' gives 9; -1 for anything else or for
	 * combined presses.
	 */
	public byte pressedBitToIndex() {
		byte index = -1;
		switch (this.pressedKeys) {
		case 1:
			index = 0;
			break;
		case 2:
			index = 1;
			break;
		case 4:
			index = 2;
			break;
		case 8:
			index = 3;
			break;
		case 16:
			index = 4;
			break;
		case 32:
			index = 5;
			break;
		case 64:
			index = 6;
			break;
		case 128:
			index = 7;
			break;
		case 256:
			index = 8;
			break;
		case 512:
			index = 9;
			break;
		default:
			index = -1;
		}

		return (byte) index;
	}

	public boolean hasPressedKey() {
		return this.pressedKeys != 0;
	}

	public boolean hasReleasedKey() {
		return this.releasedKeys != 0;
	}

	/**
	 * A label of 100 means no button on that side. The buttons sit 7 pixels above the bottom edge,
	 * so with font height 16 they are 22 tall at y height - 29. The tap hit box then grows to the
	 * wider button plus 12 and the height plus 10.
	 */
	public void drawSideButtons(Graphics graphics, byte mode, byte leftLabel, byte rightLabel, boolean visible) {
		if (visible) {
			short leftWidth = 0;
			short rightWidth = 0;
			short buttonH = (short) (GameConfig.fontHeight + 6);
			short buttonTop = (short) (GameConfig.mpBonus - buttonH - 7);
			if (leftLabel != 100) {
				leftWidth = (short) GameConfig.defaultFont.stringWidth(UiConfig.menuActions[leftLabel] + 10);
				short leftX = 10;
				GraphicsUtil.drawRoundedFrame(leftX, buttonTop, leftWidth, buttonH, (int[]) (this.leftButtonStyle == 0 ? new int[] { 16314576, 16753705, 16753705 } : new int[] { 10176054, 16739958 }), true);
				GraphicsUtil.drawText(UiConfig.menuActions[leftLabel], leftX + 8, buttonTop + (buttonH - GameConfig.fontHeight) / 2, 8399402, 20);
			}

			if (rightLabel != 100) {
				rightWidth = (short) GameConfig.defaultFont.stringWidth(UiConfig.menuActions[rightLabel] + 10);
				short rightX = (short) (GameConfig.hpBonus - 10 - rightWidth);
				GraphicsUtil.drawRoundedFrame(rightX, buttonTop, rightWidth, buttonH, (int[]) (this.rightButtonStyle == 0 ? new int[] { 16314576, 16753705, 16753705 } : new int[] { 10176054, 16739958 }), true);
				GraphicsUtil.drawText(UiConfig.menuActions[rightLabel], rightX + 8, buttonTop + (buttonH - GameConfig.fontHeight) / 2, 8399402, 20);
			}

			if (leftLabel != 100 || rightLabel != 100) {
				this.setButtonSize(Math.max(leftWidth, rightWidth) + 12, buttonH + 10);
			}
		}

	}

	/**
	 * Saves the button x and y in fields so the popup tap tests hit the same place; the hit width
	 * is set to half the popup width.
	 */
	public void drawPopupButtons(Graphics graphics, byte mode, byte leftLabel, byte rightLabel, boolean visible, int x, int y, int width) {
		if (visible) {
			this.buttonY = y - 2;
			this.setButtonSize(width / 2, GameConfig.fontHeight + 4);
			short textY = (short) (this.buttonY + 2);
			if (leftLabel != 100) {
				this.leftButtonX = x + 3;
				short textX = (short) (this.leftButtonX + 4);
				GraphicsUtil.drawRoundedFrame(this.leftButtonX, this.buttonY, GameConfig.defaultFont.stringWidth(UiConfig.menuActions[leftLabel]) + 9, GameConfig.fontHeight + 2, Drawable.tabBorderColors, true);
				GraphicsUtil.drawText(UiConfig.menuActions[leftLabel], textX + 1, textY - 1, 8399402, 20);
			}

			if (rightLabel != 100) {
				this.rightButtonX = x + width - GameConfig.defaultFont.stringWidth(UiConfig.menuActions[rightLabel]) - 12;
				short textX = (short) (this.rightButtonX + 4);
				GraphicsUtil.drawRoundedFrame(this.rightButtonX, this.buttonY, GameConfig.defaultFont.stringWidth(UiConfig.menuActions[rightLabel]) + 9, GameConfig.fontHeight + 2, Drawable.tabBorderColors, true);
				GraphicsUtil.drawText(UiConfig.menuActions[rightLabel], textX + 1, textY - 1, 8399402, 20);
			}

		}
	}

	/**
	 * Hidden when everything fits. For height 208 and font height 16: top 34, bottom 175, track
	 * 121; with 5 of 20 visible, fill 30, and at offset 5, thumb 5 × 91 / 15 = 30. The divisor
	 * total - visible is positive on this branch.
	 */
	public void drawSlider(Graphics graphics, int visible, int total, int offset) {
		if (visible >= total) {
			this.sliderVisible = false;
		} else {
			this.sliderVisible = true;
			short top = (short) (GameConfig.fontHeight + 5 + 13);
			short bottom = (short) (GameConfig.mpBonus - 17 - 3 - 13);
			this.sliderX = (short) (GameConfig.hpBonus - 12);
			this.sliderTop = top;
			this.sliderBottom = bottom;
			this.sliderTrack = (short) (bottom - top - 20);
			this.sliderFill = (short) (this.sliderTrack * visible / total);
			this.sliderThumb = (short) (offset * (this.sliderTrack - this.sliderFill) / (total - visible));
			this.drawScrollBar(this.sliderX, top, bottom, (short) (this.sliderFill - 1), this.sliderThumb);
		}
	}

	/**
	 * For a track of 100 with 5 of 20 visible: visiblePart 25, rest 75, restScaled 19 × 75 / 20 =
	 * 71, so the thumb length is 100 - 71 - 1 = 28, and the thumb moves offset × 75 / 20 pixels.
	 */
	public void drawProgressBar(Graphics graphics, int x, int top, int bottom, int visible, int total, int offset, boolean flag) {
		if (visible >= total) {
			this.sliderVisible = false;
		} else {
			this.sliderVisible = true;
			this.sliderX = (short) x;
			this.sliderTop = (short) top;
			this.sliderBottom = (short) bottom;
			this.sliderTrack = (short) (bottom - top - 20);
			short visiblePart = (short) (this.sliderTrack * visible / total);
			short rest = (short) (this.sliderTrack - visiblePart);
			short restScaled = (short) ((total - 1) * rest / total);
			this.sliderFill = (short) (this.sliderTrack - restScaled - 1);
			this.sliderThumb = (short) (offset * rest / total);
			this.drawScrollBar((short) x, (short) top, (short) bottom, this.sliderFill, this.sliderThumb);
		}
	}

	/**
	 * Draws two sprite end caps, the track frame and the thumb on currentGraphics, so it must only
	 * be called while a paint is in progress.
	 */
	private void drawScrollBar(short x, short top, short bottom, short thumbLength, short thumbOffset) {
		byte barWidth = ScrollList.barWidth;
		byte barPadding = ScrollList.barPadding;
		int length = bottom - top;
		int y = top - 2;
		ScrollList.scrollBarSprite.paintFrame(currentGraphics, 0, 0, x, y + (barPadding >> 1) + barPadding);
		ScrollList.scrollBarSprite.paintFrame(currentGraphics, 0, 1, x, y + length - barPadding);
		GraphicsUtil.drawRoundedFrame(x - (barWidth - 4 >> 1) - 1, y + (barPadding >> 1) + barPadding, barWidth - 2, length - (barPadding >> 1) - (barPadding << 1), new int[] { 14716968, 12877088, 13876596 }, true);
		GraphicsUtil.drawRoundedFrame(x - (barWidth - 4 >> 1), y + 6 + thumbOffset + barPadding, barWidth - 4, thumbLength - (barPadding << 1) + barWidth, new int[] { 12279846, 13876596, 16641976 }, true);
	}

	/**
	 * The duration is stored, but the toast still ages with the fixed level set by addToast.
	 */
	public void showMessage(String text, int duration) {
		this.messageDuration = duration;
		this.addToast(text);
	}

	public void setButtonSize(int width, int height) {
		this.buttonWidth = width;
		this.buttonHeight = height;
	}

	/**
	 * Centres the frame on screen; for example, a 100-wide panel on a 176-wide screen starts at x
	 * 38.
	 */
	public void drawCenteredPanel(Graphics graphics, int width, int height) {
		GraphicsUtil.drawRoundedFrameTiled((short) ((GameConfig.hpBonus - width) / 2), (short) ((GameConfig.mpBonus - height) / 2), width, height, new int[] { 8537383, 16776433, 16765114, 12424807 }, true, (byte) 1);
	}

	public void drawPanelAtY(Graphics graphics, int y, int width, int height) {
		GraphicsUtil.drawRoundedFrameTiled((short) ((GameConfig.hpBonus - width) / 2), (short) y, width, height, new int[] { 8537383, 16776433, 16765114, 12424807 }, true, (byte) 1);
	}

	/**
	 * The bar sits 12 pixels in from the right edge and 16 pixels below top.
	 */
	public void drawSidePanel(Graphics graphics, int total, int top, int offset, int visible) {
		UiRenderer.getInstance().drawBackground(13866046);
		this.drawProgressBar(graphics, GameConfig.hpBonus - 12, top + 16, GameConfig.mpBonus - 35, visible, total, offset, false);
	}

	/**
	 * Anchor 17 is TOP | HCENTER, so the title is centred on the screen width, 10 pixels from the
	 * top.
	 */
	public void drawTitledPanel(Graphics graphics, String title, int color, int total, int offset, int visible) {
		this.drawSidePanel(graphics, 0, GameConfig.fontHeight, offset, visible);
		graphics.setColor(color);
		graphics.drawString(title, GameConfig.hpBonus / 2, 10, 17);
		this.drawSlider(graphics, visible, total, offset);
	}

	public void drawTitledPanelBottom(Graphics graphics, String title, int color, int total, int offset, int visible) {
		this.drawHeader(graphics, title);
		this.drawProgressBar(graphics, GameConfig.hpBonus - 12, GameConfig.fontHeight + 16, GameConfig.mpBonus - 35, visible, 0, offset, false);
		graphics.setColor(color);
		this.drawSlider(graphics, visible, total, offset);
	}

	/**
	 * The content panel runs from y 38 down to 31 pixels above the bottom edge, across the full
	 * width.
	 */
	public void drawHeader(Graphics graphics, String title) {
		UiRenderer.getInstance().drawBackground(13866046);
		int left = 0;
		int top = 38;
		short width = (short) GameConfig.hpBonus;
		int height = GameConfig.mpBonus - top - 31;
		UiRenderer.getInstance().drawTitledBox(graphics, title, 9263661, Drawable.centerX, 0, Drawable.panelHeight, 30);
		UiRenderer.getInstance().drawPanel(left, top, width, height, new int[] { 8142636, 14995858, 16314576 });
	}

	public void showNotify() {
	}

	public void hideNotify() {
	}

	/**
	 * Allocates the table only once; -1 in both fields marks an empty entry.
	 */
	public void resetRankTable() {
		if (GameState.gridData == null) {
			GameState.gridData = new int[2][2][Tables.rankEntryIds.length][2];
		}

		for (int row = 0; row < 2; ++row) {
			for (int column = 0; column < 2; ++column) {
				for (int entry = 0; entry < Tables.rankEntryIds.length; ++entry) {
					GameState.gridData[row][column][entry][0] = -1;
					GameState.gridData[row][column][entry][1] = -1;
				}
			}
		}

	}

	/**
	 * Must follow resetRankTable, which allocates gridData. After one skipped byte, exactly four
	 * blocks follow; each has a 1-based column and row, then two shorts per rank entry. Any error,
	 * including an out-of-range index, is rethrown unchecked.
	 */
	public void readRankTable(DataInputStream stream) {
		try {
			stream.readByte();

			byte column;
			byte row;
			for (int block = 0; block < 4; ++block) {
				column = (byte) (stream.readByte() - 1);
				row = (byte) (stream.readByte() - 1);

				for (int entry = 0; entry < Tables.rankEntryIds.length; ++entry) {
					GameState.gridData[row][column][entry][0] = stream.readShort();
					GameState.gridData[row][column][entry][1] = stream.readShort();
				}
			}

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Uses the player's 1-based tableRow and tableColumn to pick which block to copy.
	 */
	public void applyRankTable(Player player) {
		if (player != null) {
			for (int entry = 0; entry < Tables.rankEntryIds.length; ++entry) {
				player.setEntry((short) Tables.rankEntryIds[entry], (short) GameState.gridData[player.tableRow - 1][player.tableColumn - 1][entry][0], (short) GameState.gridData[player.tableRow - 1][player.tableColumn - 1][entry][1]);
			}
		}

	}

	/**
	 * Four tables are allocated on first use and then filled with -1.
	 */
	public void resetSlotTable() {
		int tableCount = 4;
		if (GameState.gridLayers == null) {
			GameState.gridLayers = new int[tableCount][Tables.slotEntryIds.length][2];
		}

		for (int table = 0; table < tableCount; ++table) {
			for (int entry = 0; entry < Tables.slotEntryIds.length; ++entry) {
				GameState.gridLayers[table][entry][0] = -1;
				GameState.gridLayers[table][entry][1] = -1;
			}
		}

	}

	/**
	 * The block count comes from the stream, and each block has a 1-based table id from 1 to 4.
	 * Entries whose id is -1 or 2 carry one extra byte that is read and discarded to stay aligned.
	 */
	public void readSlotTable(DataInputStream stream) {
		try {
			byte count = stream.readByte();

			for (int block = 0; block < count; ++block) {
				byte tableId = stream.readByte();

				for (int entry = 0; entry < Tables.slotEntryIds.length; ++entry) {
					GameState.gridLayers[tableId - 1][entry][0] = stream.readShort();
					GameState.gridLayers[tableId - 1][entry][1] = stream.readShort();
					if (Tables.slotEntryIds[entry] == -1 || Tables.slotEntryIds[entry] == 2) {
						stream.readByte();
					}
				}
			}

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * slotTableIndex is 1-based, like the table ids in the stream.
	 */
	public void applySlotTable(Player player) {
		if (player != null) {
			for (int entry = 0; entry < Tables.slotEntryIds.length; ++entry) {
				player.setEntry((short) Tables.slotEntryIds[entry], (short) GameState.gridLayers[player.slotTableIndex - 1][entry][0], (short) GameState.gridLayers[player.slotTableIndex - 1][entry][1]);
			}
		}

	}

	/**
	 * For each of the 13 stat rows with column 4 equal to 1, column 0 (1 to 4) chooses which
	 * slotItems position gets that row's key mask. A digit row taken this way is marked -1 in the
	 * mapping. Each -1 is then replaced by the next extra row (9 to 12) that is not itself
	 * assigned. For example, if row 2 is assigned and row 9 is free, mapping[2] becomes 9.
	 */
	public void buildSlotMapping() {
		this.slotItems = new int[4];
		byte[] mapping = new byte[9];
		int[] keyMasks = new int[] { 2, 4, 8, 16, 32, 64, 128, 256, 512, 4096, 16384, 32768, 8192 };

		for (byte index = 0; index < 13; ++index) {
			boolean assigned = false;
			if (GameState.getInstance().statValues[index][4] == 1) {
				if (GameState.getInstance().statValues[index][0] == 1) {
					this.slotItems[0] = keyMasks[index];
					assigned = true;
				} else if (GameState.getInstance().statValues[index][0] == 2) {
					this.slotItems[1] = keyMasks[index];
					assigned = true;
				} else if (GameState.getInstance().statValues[index][0] == 3) {
					this.slotItems[2] = keyMasks[index];
					assigned = true;
				} else if (GameState.getInstance().statValues[index][0] == 4) {
					this.slotItems[3] = keyMasks[index];
					assigned = true;
				}
			}

			if (index < 9) {
				if (!assigned) {
					mapping[index] = index;
				} else {
					mapping[index] = -1;
				}
			}
		}

		byte nextExtra = 0;

		for (byte slot = 0; slot < 9; ++slot) {
			if (mapping[slot] == -1) {
				for (; nextExtra < 4; ++nextExtra) {
					if (GameState.getInstance().statValues[nextExtra + 9][0] != 1
							&& GameState.getInstance().statValues[nextExtra + 9][0] != 4
							&& GameState.getInstance().statValues[nextExtra + 9][0] != 2
							&& GameState.getInstance().statValues[nextExtra + 9][0] != 3) {
						mapping[slot] = (byte) (nextExtra + 9);
						++nextExtra;
						break;
					}
				}
			}
		}

		this.slotMapping = mapping;
	}

	/**
	 * Only the clip is reset to the full screen; nothing is drawn.
	 */
	public void clearScreen() {
		GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
	}

	/**
	 * A text that is already queued is ignored. The text is wrapped to the screen width minus 24
	 * and twice chatLabelWidth, and the box is centred on its widest line. The toast starts at
	 * level 30, which lets it live 30 ticks in run().
	 */
	public synchronized void addToast(String text) {
		this.maxToasts = 3;
		if (this.toasts != null) {
			int size = this.toasts.size();
			ItemData existing = null;

			for (int index = 0; index < size; ++index) {
				existing = (ItemData) this.toasts.elementAt(index);
				if (existing.title.equals(text)) {
					return;
				}
			}
		} else {
			this.toasts = new Vector(1, 1);
		}

		ItemData toast = new ItemData(this, (GameScreen2) null);
		toast.value = 16642234;
		this.textWidthLimit = (short) (GameConfig.hpBonus - 24 - (GameConfig.chatLabelWidth << 1));
		toast.title = text;
		toast.lines = TextRenderer.wrapText(text, this.textWidthLimit);
		this.lineWidths = new int[text.length()];

		for (int line = 0; line < toast.lines.length; ++line) {
			this.lineWidths[line] = GameConfig.defaultFont.stringWidth(toast.lines[line]);
		}

		if (MathUtil.maxOf(this.lineWidths) <= this.textWidthLimit) {
			// The shift applies to the whole difference, so width 176 and a 100-pixel line give x
			// 38.
			toast.weight = (short) (GameConfig.hpBonus - MathUtil.maxOf(this.lineWidths) >> 1);
			toast.speed = MathUtil.maxOf(this.lineWidths);
		} else {
			toast.weight = (short) (GameConfig.hpBonus - this.textWidthLimit >> 1);
			toast.speed = this.textWidthLimit;
		}

		int toastY = this.defaultToastY == 0 ? GameConfig.mpBonus / 3 : this.defaultToastY;
		toast.attack = toastY;
		toast.defense = (short) (toast.lines.length * GameConfig.fontHeight);
		toast.level = 30;
		this.toasts.addElement(toast);
	}

	/**
	 * Toasts stack downward: each box is its lines times font height plus 8 tall, with a 2-pixel
	 * gap before the next box.
	 */
	private void drawToasts() {
		synchronized (this.toasts) {
			int offsetY = 0;

			for (int index = 0; index < Math.min(this.toasts.size(), (int) this.maxToasts); ++index) {
				ItemData toast = (ItemData) this.toasts.elementAt(index);
				GraphicsUtil.drawRoundedFrameTiled(toast.weight - (GameConfig.chatLabelWidth >> 1), toast.attack - 4 + offsetY, toast.speed + GameConfig.chatLabelWidth, toast.defense + 8, new int[] { 6494722, 16777215, 16763066, 11370322 }, true, (byte) 1);

				for (byte line = 0; line < toast.lines.length; ++line) {
					GraphicsUtil.drawText(toast.lines[line], toast.weight, toast.attack + line * GameConfig.fontHeight + offsetY, toast.value, 20);
				}

				offsetY += toast.defense + 8 + 2;
			}

		}
	}

	/**
	 * The hit box is buttonWidth × buttonHeight in the bottom-left corner, sized by the last
	 * button draw.
	 */
	public boolean isLeftButtonTapped() {
		return this.consumeTapInside(0, GameConfig.mpBonus - this.buttonHeight, this.buttonWidth, this.buttonHeight);
	}

	public boolean isRightButtonTapped() {
		return this.consumeTapInside(GameConfig.hpBonus - this.buttonWidth, GameConfig.mpBonus - this.buttonHeight, this.buttonWidth, this.buttonHeight);
	}

	/**
	 * True when the tap lies inside the screen but outside the box on any side. Coordinates of 0
	 * or -1 never count, and a hit consumes the tap.
	 */
	public boolean isTapOutsideBox(int x, int y, int w, int h) {
		if (this.tapPending && (this.tapX > 0 && this.tapX < x || this.tapX > x + w && this.tapX < GameConfig.hpBonus || this.tapY < y && this.tapY > 0 || this.tapY < GameConfig.mpBonus && this.tapY > y + h)) {
			this.tapPending = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the position saved by drawPopupButtons, so the popup must be drawn before the tap is
	 * tested.
	 */
	public boolean isPopupLeftTapped() {
		return this.consumeTapInside(this.leftButtonX, this.buttonY, this.buttonWidth, this.buttonHeight);
	}

	public boolean isPopupRightTapped() {
		return this.consumeTapInside(GameConfig.hpBonus - this.buttonWidth - this.leftButtonX, this.buttonY, this.buttonWidth, this.buttonHeight);
	}

	/**
	 * Draws from the first layerOrder entry to the last, so later entries paint on top; run()
	 * updates in the opposite order. The hud is skipped while layerAHidden is set.
	 */
	private void drawLayers() {
		for (int index = 0; index < ScreenManager.getInstance().layerOrder.length; ++index) {
			switch (ScreenManager.getInstance().layerOrder[index]) {
			case 1:
			case 2:
				if (!this.layerAHidden && this.hudLayer != null) {
					this.hudLayer.render(currentGraphics);
				}
				break;
			case 3:
			case 9:
				if (this.menuLayer != null) {
					this.menuLayer.render(currentGraphics);
				}
				break;
			case 4:
				if (this.effectLayer != null) {
					this.effectLayer.render(currentGraphics);
				}
				break;
			case 5:
			case 8:
			case 10:
				if (this.bannerLayer != null) {
					this.bannerLayer.render(currentGraphics);
				}
				break;
			case 6:
				if (this.popupLayer != null) {
					this.popupLayer.render(currentGraphics);
				}
				break;
			case 7:
				if (this.dialogLayer != null) {
					this.dialogLayer.render(currentGraphics);
				}
				break;
			case 11:
				if (this.overlayLayer != null) {
					this.overlayLayer.render(currentGraphics);
				}
			}
		}

	}

	/**
	 * Runs from the static initializer, so the alternate key tables exist before any key event is
	 * handled.
	 */
	public static void cinitclone() {
		active = true;
		altKeyCodesA = new int[] { 109, 114, 116, 121, 102, 103, 104, 118, 98, 110, 117, 106 };
		altKeyCodesB = new int[] { 109, 114, 116, 122, 102, 103, 104, 118, 98, 110, 117, 106 };
	}

	/**
	 * After this call, getInstance returns null, and key handling needs cinitclone again before
	 * the alternate tables can be used.
	 */
	public static void clears() {
		instance = null;
		active = false;
		tickCount = 0L;
		frameCount = 0L;
		currentGraphics = null;
		altKeyCodesA = null;
		altKeyCodesB = null;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call sites, so callers can write throw
		// rethrow(e); the method itself always throws.
		throw (T) thrown;
	}

	static {
		Static.regClass(36);
		cinitclone();
	}
}
