/*
 * Draws a loading screen and animates its progress bar toward a target value that callers raise
 * with setProgress. The constructor publishes the instance for the static getInstance and runs
 * init. init hides the game panel, loads the spinner and bar sprites and wraps one randomly chosen
 * tip. Each update advances both sprites, moves the displayed percentage one step toward the
 * target, removes layer 6 once it has reached 100, and checks for a stalled connection. paint
 * draws the background, the spinner, the bar and the tip text, whose scroll position changes
 * during painting once tipTimer has run out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen loading indicator with spinning icon, progress bar,
 * and tip text.
 */

public class LoadingScreen implements GameScene {

	private static LoadingScreen instance;
	/**
	 * Percentage most recently accepted by setProgress; it only grows between calls to init.
	 */
	private int targetProgress = 0;
	/**
	 * Percentage actually drawn; update moves it toward targetProgress by progressStep per call,
	 * capped at 100.
	 */
	private int displayedProgress = 0;
	private int progressStep = 1;
	private byte spinFrame;
	/**
	 * Countdown reduced by each update's delta and reloaded with 200 once it reaches zero or
	 * below.
	 */
	private int frameTimer;
	private Sprite spinner;
	private Sprite loadingBar;
	private int barFrame;
	private String[] tipLines;
	private int tipWidth;
	/**
	 * Vertical pixel offset of the tip text inside its window; negative values move the text up.
	 */
	private int tipScroll;
	/**
	 * Delay before the tips start scrolling, reduced by delta in update.
	 */
	private int tipTimer;

	static {
		Static.regClass(26);
		cinitclone();
	}

	public LoadingScreen() {
		instance = this;
		this.init();
	}

	public void init() {
		GameScreen2.getInstance().setPanelHidden(true);
		GameScreen2.getInstance().setPanelVisible(false);
		this.targetProgress = 0;
		this.displayedProgress = 0;
		this.spinFrame = 0;
		this.frameTimer = 200;
		this.spinner = ResourceLoader.loadSprite(2, ResourceLoader.buildResourceName("loading1", "loading1"), "loading1", "loading1", "ui");
		this.spinner.setFrame(0);
		this.loadingBar = ResourceLoader.loadSprite(2, ResourceLoader.buildResourceName("loading", "loading"), "loading", "loading", "ui");
		this.barFrame = 0;
		this.loadingBar.setFrame(this.barFrame);
		if(GameState.getInstance().lineTexts != null) {
			// Picks one tip line at random, with speedA as the upper bound given to randomInRange,
			// and wraps it to the screen width minus 40 pixels, the same width as the bar.
			String tip = GameState.getInstance().lineTexts[NumberUtil.randomInRange(0, GameState.getInstance().speedA)];
			this.tipWidth = (short) (GameConfig.screenWidth - 40);
			this.tipLines = TextUtil.wrapText(tip, this.tipWidth);
			this.resetTips();
		}

		if(GameScreen2.getInstance().tipLayer != null) {
			// Layer 7 is removed only while the game screen has a tip layer.
			SceneManager.getInstance().removeLayer(7);
		}

	}

	public void onFocus(boolean hasFocus) {
	}

	public static LoadingScreen getInstance() {
		return instance;
	}

	public void paint(Graphics graphics) {
		// Background and border cover the whole screen on every paint, before the spinner and the
		// bar.
		GraphicsUtil.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 13866046);
		GraphicsUtil.drawRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 8612165);
		this.paintSpinner(graphics);
		this.paintProgress(graphics);
	}

	private void paintSpinner(Graphics graphics) {
		if(this.spinner != null) {
			// The spinner frame is drawn at the screen centre.
			this.spinner.drawFrame(graphics, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
		}

	}

	private void updateSpinner() {
		if(this.spinner != null) {
			this.spinner.advanceFrame();
		}

		if(this.spinner == null) {
			return;
		}

	}

	private void paintProgress(Graphics graphics) {
		int barX = 20;
		// The bar sits two thirds of the way down the screen, inset 20 pixels on each side and 20
		// pixels tall.
		short barY = (short) (GameConfig.screenHeight / 3 * 2);
		short barWidth = (short) (GameConfig.screenWidth - 40);
		int barHeight = 20;
		// The fill width scales the inner width by the percentage. With a 240-pixel screen the bar
		// is 200 wide, and 50 percent gives 190 * 50 / 100 = 95 pixels.
		short fillWidth = (short) ((barWidth - 10) * this.displayedProgress / 100);
		// Keeps the fill width from going below zero.
		if(fillWidth < 0) {
			fillWidth = 0;
		}

		GraphicsUtil.drawRoundRect(barX, barY, barWidth, barHeight, 4, 4, 16777215);
		GraphicsUtil.fillRoundRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2, 4, 4, 8612165);
		GraphicsUtil.drawRoundRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2, 4, 4, 13866046);
		// Draws the fill, then a highlight line near the top and a shadow line near the bottom,
		// each ending at the fill width.
		GraphicsUtil.fillRect(barX + 2, barY + 2, fillWidth - 3, barHeight - 3, 1819385);
		GraphicsUtil.drawLine(barX + 2, barY + 3, barX + fillWidth - 2, barY + 3, 5830653);
		GraphicsUtil.drawLine(barX + 2, barY + barHeight - 2, barX + fillWidth - 2, barY + barHeight - 2, 556194);
		if(this.loadingBar != null) {
			// The bar's animated sprite follows the right edge of the fill, 5 pixels past it and
			// 20 pixels below the bar top.
			this.loadingBar.drawFrame(graphics, barX + fillWidth + 5, barY + 20);
		}

		// Tips are painted here because paintTips places them just below the bar.
		this.paintTips();
	}

	private void updateBar() {
		if(this.loadingBar != null) {
			this.loadingBar.advanceFrame();
		} else {
			return;
		}
	}

	public void update(int delta) {
		this.updateSpinner();
		this.updateBar();
		// frameTimer drops by delta until it is zero or below, then reloads 200 and moves
		// spinFrame through 0, 1, 2, 3 and back to 0.
		if(this.frameTimer > 0) {
			this.frameTimer -= delta;
		} else {
			this.frameTimer = 200;
			++this.spinFrame;
			if(this.spinFrame > 3) {
				this.spinFrame = 0;
			}
		}

		int previousProgress = this.displayedProgress;
		// The displayed value climbs one progressStep per update, so with target 60 and displayed
		// 58 it takes two updates to reach 60. Layer 6 is removed only after it has caught up with
		// the target and reached 100.
		if(this.displayedProgress < this.targetProgress) {
			int step = this.progressStep;
			this.displayedProgress += step;
			if(this.displayedProgress > 100) {
				this.displayedProgress = 100;
			}
		} else if(this.displayedProgress >= 100) {
			SceneManager.getInstance().removeLayer(6);
		}

		// Runs the stalled-connection check on every update.
		this.checkTimeout();
		if(this.tipTimer > 0) {
			this.tipTimer -= delta;
		}

	}

	public void release() {
		// Clearing the static reference makes getInstance return null afterwards.
		instance = null;
	}

	public void setProgress(int progress) {
		// Values smaller than or equal to the current target are ignored. When the target rises,
		// the displayed value first jumps to the old target, so only the newest step animates:
		// with target 30 and displayed 10, setProgress(60) gives displayed 30 and target 60.
		if(this.targetProgress < progress) {
			this.displayedProgress = this.targetProgress;
			this.targetProgress = progress;
		}

	}

	public void checkTimeout() {
		// Acts only when offsetX is not 1 and the connection has counted no bytes. If a flush is
		// pending and more than 60000 ms have passed since startTime, the connection is set to
		// retry on close and its pending work is handled.
		if(GameConfig.offsetX != 1 && ConnectionManager.getInstance().byteCount == 0L) {
			long elapsed = System.currentTimeMillis() - ConnectionManager.getInstance().startTime;
			if(ConnectionManager.getInstance().flushPending && elapsed > 60000L) {
				ConnectionManager.getInstance().retryOnClose = true;
				ConnectionManager.getInstance().handlePending();
			}
		}

	}

	public void resetTips() {
		this.tipScroll = 0;
		// The scroll delay is xIndex times 1000, counted down by the delta values passed to
		// update.
		this.tipTimer = GameState.getInstance().xIndex * 1000;
	}

	public void paintTips() {
		if(this.tipLines == null) {
			return;
		} else {
			// The tip window starts 20 pixels below the bar top plus a twentieth of the screen
			// height, so it clears the 20-pixel bar.
			int tipY = GameConfig.screenHeight / 3 * 2 + 20 + GameConfig.screenHeight / 20;
			int centerX = GameConfig.screenWidth >> 1;
			int doubleFont = GameConfig.fontHeight << 1;
			GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// Clipping to two font heights shows two lines at a time, and the rest of the text
			// scrolls through this window.
			GraphicsUtil.setClipRect(0, tipY, GameConfig.screenWidth, GameConfig.fontHeight << 1);
			// Scrolling starts only after tipTimer has run out, and only if the wrapped text is
			// taller than two lines. The text moves up 2 pixels per paint. Once all of it has
			// passed above the window, it restarts two lines down, just below the window.
			if(this.tipTimer <= 0 && this.tipLines.length * GameConfig.fontHeight > doubleFont) {
				this.tipScroll -= 2;
				if(this.tipScroll < -(this.tipLines.length * GameConfig.fontHeight)) {
					this.tipScroll = doubleFont;
				}
			}

			for(int line = 0; line < this.tipLines.length; ++line) {
				// Anchor 17 is HCENTER | TOP, so each line is centred on the screen and hangs from
				// its y position.
				GraphicsUtil.drawString(this.tipLines[line], centerX, tipY + line * GameConfig.fontHeight + this.tipScroll, 0, 17);
			}

			// Restores the full-screen clip for later drawing.
			GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		// Drops the static instance, the same as release.
		instance = null;
	}
}
