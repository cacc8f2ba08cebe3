/*
 * Shows a full-screen loading view: a centred spinner sprite, a progress bar whose fill and marker
 * sprite follow a percentage, and a wrapped hint that scrolls inside a two-line band below the
 * bar. Construction stores the object as the static instance and runs load, which resets progress
 * and loads both sprites. Each update advances the sprites and moves progress toward the target
 * given to setProgressTarget. Once progress reaches 100 with no higher target pending, update
 * switches to screen 6. Update also runs the idle reconnect check and counts down the delay that
 * drawHints waits out before scrolling.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

// Loading / splash screen — animated spinner + progress bar
public class LoadingScreen implements GameScreen {
    /**
     * Set by the constructor and cleared by release and clears, so getInstance returns null once
     * the screen is released.
     */
    private static LoadingScreen instance;
    /**
     * setProgressTarget only raises it and load resets it to 0; progress climbs toward it one step
     * per update.
     */
    private int progressTarget = 0;       // target progress
    private int progress = 0;       // current progress (0-100)
    private int progressStep = 1;   // progress step per tick
    /**
     * Cycles 0 to 3, moving on each time spinTimer runs out in update.
     */
    private byte spinFrame;     // spinner frame index
    private int spinTimer;     // spinner timer
    private SpriteAnimation spinner;       // spinner sprite animation
    private SpriteAnimation progressBar;   // progress bar sprite animation
    private int barFrame;       // progress bar animation sequence
    private String[] hintLines;        // hint text lines (wrapped)
    private int hintWidth;        // hint wrap width
    /**
     * Vertical pixel offset of the hint text inside its band; drawHints moves it up 2 px per draw
     * once scrolling starts.
     */
    private int hintScroll;       // hint scroll position
    /**
     * Delay before hint scrolling starts, set from windowMode times 1000 and reduced by each
     * update's delta.
     */
    private int hintTimer;        // hint display timer

    static {
        // Registers the class under id 26 with Static and runs cinitclone when the class is first
        // loaded.
        Static.regClass(26);
        cinitclone();
    }
    
    public LoadingScreen() {
        instance = this;
        load();
    }
    
    public void load() {
        GameScreen2.getInstance().setLayerAHidden(true);
        GameScreen2.getInstance().setIngame(false);
        progressTarget = 0;
        progress = 0;
        spinFrame = 0;
        spinTimer = 200;
        spinner = ImageLoader.loadSprite(2, 
            ImageLoader.buildPath("loading1", "loading1"), "loading1", "loading1", "ui");
        spinner.setSequence(0);
        progressBar = ImageLoader.loadSprite(2, 
            ImageLoader.buildPath("loading", "loading"), "loading", "loading", "ui");
        barFrame = 0;
        progressBar.setSequence(barFrame);
        // Pick a random hint and wrap it to the bar width
        if (GameState.getInstance().windowLabels != null) {
            // The hint label is picked with a random index from 0 bounded by windowWidth, and it
            // is wrapped to hpBonus minus 40, the same width as the progress bar.
            String hint = GameState.getInstance().windowLabels[MathUtil.randomInt(0, GameState.getInstance().windowWidth)];
            hintWidth = (short) (GameConfig.hpBonus - 40);
            hintLines = TextRenderer.wrapText(hint, hintWidth);
            resetHints();
        }
        // When a dialog layer exists, screen 7 is also requested through ScreenManager.
        if (GameScreen2.getInstance().dialogLayer != null) {
            ScreenManager.getInstance().show(7);
        }
    }
    
    public void setActive(boolean active) {}
    
    public static LoadingScreen getInstance() { return instance; }
    
    public void render(Graphics g) {
        // Background fill and border cover the whole hpBonus by mpBonus area before the spinner
        // and bar are drawn over them.
        GraphicsUtil.fillRect(0, 0, GameConfig.hpBonus, GameConfig.mpBonus, 13866046);
        GraphicsUtil.drawRect(0, 0, GameConfig.hpBonus, GameConfig.mpBonus, 8612165);
        drawSpinner(g);
        drawProgressBar(g);
    }
    
    private void drawSpinner(Graphics g) {
        // Paint spinner at screen center
        if (spinner != null) {
            spinner.paintSequence(g, GameConfig.hpBonus / 2, GameConfig.mpBonus / 2);
        }
    }

    private void updateSpinner() {
        if (spinner != null) {
            spinner.update();
        }
        if (spinner == null) return;
    }
    
    private void drawProgressBar(Graphics g) {
        // Bar is at y = 2/3 height, fill width = (barWidth-10)*progress/100
        int barX = 20;
        // Example: with hpBonus 240 and mpBonus 320 the bar sits at y 212 and is 200 px wide; at
        // progress 50 the fill is 190 * 50 / 100 = 95 px.
        short barY = (short) ((GameConfig.mpBonus / 3) * 2);
        short barWidth = (short) (GameConfig.hpBonus - 40);
        int barHeight = 20;
        short fillWidth = (short) (((barWidth - 10) * progress) / 100);
        if (fillWidth < 0) fillWidth = 0;
        GraphicsUtil.drawRoundRect(barX, barY, barWidth, barHeight, 4, 4, 0xffffff);
        GraphicsUtil.fillRoundRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2, 4, 4, 8612165);
        GraphicsUtil.drawRoundRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2, 4, 4, 13866046);
        GraphicsUtil.fillRect(barX + 2, barY + 2, fillWidth - 3, barHeight - 3, 1819385);
        GraphicsUtil.drawLine(barX + 2, barY + 3, barX + fillWidth - 2, barY + 3, 5830653);
        GraphicsUtil.drawLine(barX + 2, barY + barHeight - 2, barX + fillWidth - 2, barY + barHeight - 2, 0x087ca2);
        if (progressBar != null) {
            // The marker sprite follows the right edge of the fill, 5 px past it and 20 px below
            // the bar's top.
            progressBar.paintSequence(g, barX + fillWidth + 5, barY + 20);
        }
        // Hints are drawn as part of the bar so they sit in the band just below it.
        drawHints();
    }
    
    private void updateProgressBar() {
        if (progressBar != null) {
            progressBar.update();
            return;
        }
    }
    
    public void update(int delta) {
        updateSpinner();
        updateProgressBar();
        // Advance spinner frames
        if (spinTimer > 0) {
            spinTimer -= delta;
        } else {
            spinTimer = 200;
            spinFrame++;
            if (spinFrame > 3) spinFrame = 0;
        }
        int currentProgress = progress;
        // Progress moves toward the target step by step
        if (progress < progressTarget) {
            progress += progressStep;
            if (progress > 100) progress = 100;
        } else if (progress >= 100) {
            // Progress complete: show screen 6
            ScreenManager.getInstance().show(6);
        }
        checkIdleTimeout();
        // Decrement hint timer
        if (hintTimer > 0) hintTimer -= delta;
    }
    
    public void release() { instance = null; }
    
    /**
     * Only raises the target. Before raising, progress jumps to the previous target, so an
     * unfinished climb completes at once. Example: progress 12 and target 30, then a call with 60
     * gives progress 30 and target 60, reached after 30 updates at step 1.
     */
    public void setProgressTarget(int target) {
        if (progressTarget < target) {
            progress = progressTarget;
            progressTarget = target;
        }
    }
    
    // Reconnects when no data has arrived for more than 60 seconds
    public void checkIdleTimeout() {
        // The whole check is skipped when GameConfig.offsetX is 1.
        if (GameConfig.offsetX == 1) return;
        if (ServerConnection.getInstance().receivedBytes == 0) {
            // sentBytes is subtracted from the current time in milliseconds, so it serves here as
            // a timestamp; the reconnect runs only when receivedBytes is 0, pendingAction is set
            // and more than 60000 ms have passed.
            long elapsed = System.currentTimeMillis() - ServerConnection.getInstance().sentBytes;
            if (ServerConnection.getInstance().pendingAction && elapsed > 60000L) {
                ServerConnection.getInstance().loginPending = true;
                ServerConnection.getInstance().handleReconnect();
            }
        }
    }
    
    public void resetHints() {
        hintScroll = 0;
        // Scroll restarts at the top, and drawHints waits windowMode * 1000 in delta units before
        // moving the text.
        hintTimer = GameState.getInstance().windowMode * 1000;
    }
    
    public void drawHints() {
        if (hintLines == null) return;
        // The band starts 20 px below the bar's top plus a twentieth of the screen height, and the
        // second clip limits text to two font lines.
        int hintY = (GameConfig.mpBonus / 3) * 2 + 20 + GameConfig.mpBonus / 20;
        int centerX = GameConfig.hpBonus >> 1;
        int pairHeight = GameConfig.fontHeight << 1;
        GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        GraphicsUtil.setClip(0, hintY, GameConfig.hpBonus, GameConfig.fontHeight << 1);
        // Scroll the hint when it is taller than two lines
        if (hintTimer <= 0 && hintLines.length * GameConfig.fontHeight > pairHeight) {
            hintScroll -= 2;
            if (hintScroll < -(hintLines.length * GameConfig.fontHeight)) {
                hintScroll = pairHeight;
            }
        }
        for (int line = 0; line < hintLines.length; line++) {
            GraphicsUtil.drawText(hintLines[line], centerX, hintY + line * GameConfig.fontHeight + hintScroll, 0, 0x11);
        }
        // Clip is restored to the full screen so later drawing is not confined to the hint band.
        GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
    }

    public static void cinitclone() { }
    /**
     * Drops the static instance and leaves the other fields as they are.
     */
    public static void clears() { 
        instance = null;
    }
}
