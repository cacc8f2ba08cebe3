/*
 * Runs the game's main screen: a full-screen canvas that owns the frame loop, collects key and
 * pointer input, and draws every scene layer plus toasts, a scrolling banner and an animated
 * panel. Input events accumulate into pending fields, and once per 100 ms tick run() latches them
 * into snapshots that the scene layers query through wasPressed, isHeld, consumeTap and the
 * slot-index helpers. Each tick then updates the layers top-down in SceneManager order, repaints
 * synchronously (PAINT draws layers bottom-up), ages the toast queue and sleeps out the rest of
 * the tick. The class also holds the on-screen button geometry, draws progress bars and framed
 * panels, and loads the per-race and per-job stat tables into GameState caches.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import ixtatec.microedition.lcdui.Kalvaz;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 extends Kalvaz implements Runnable {

    // ─── 触屏输入 ───
    private int   pressX=-1, pressY=-1;   // 按下起点
    /**
     * Set to the press point on press and reset to -1 by any drag or release, so a snapshot of it
     * at or above 0 means the pointer went down and has not moved or lifted since.
     */
    private int   dragX=-1,  dragY=-1;    // 按下时的位置（拖拽或松开后置为-1）
    private int   releaseX=-1, releaseY=-1; // 松开/拖拽位置
    /**
     * Public per-tick snapshots written by captureTapState; the hit-test helpers read only these,
     * never the live event fields.
     */
    public int    tapX=-1, tapY=-1;       // 按下起点快照
    public int    heldX=-1, heldY=-1;     // dragX/dragY 快照
    private int   lastReleaseX=-1, lastReleaseY=-1; // 最后松开位置快照
    public boolean pointerDown;           // 鼠标/指针是否按下
    public boolean pointerUp;             // 松开事件标记
    public boolean hasPointer;            // 设备是否有触屏
    /**
     * Set on every tick by captureTapState, even when no pointer event happened; an idle tick
     * leaves the snapshot coordinates at -1, which fail every rectangle test starting at 0 or
     * more.
     */
    public boolean tapPending;            // 有未消费的tap事件
    public static GameScreen2 getInstance() {
        return instance;
    }

    /**
     * Set by the constructor and nulled by clears(); getInstance returns null outside that window.
     */
    private static GameScreen2 instance;

    static {
        // Runs once when the class loads, so the alternate key tables exist before any key event
        // can be mapped.
        Static.regClass(36);
        cinitclone();
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // ── Lifecycle / Initialization ──
    // ═══════════════════════════════════════════════════════════════════════════

    public GameScreen2() {

        // 获取当前设备的屏幕尺寸
        setFullScreenMode(true);
        // Full-screen mode is switched on before the size is read so the stored size covers the
        // whole display rather than the area left beside soft-key bars.
        short width = (short) getWidth();
        short height = (short) getHeight();
        // Layout values are only recomputed when the real size differs from the stored config, so
        // a matching stored size keeps any earlier-derived values untouched.
        if ((GameConfig.screenWidth != width) || (GameConfig.screenHeight != height)) {
            // 如果屏幕尺寸发生变化则修正位置
            GameConfig.screenWidth = width;
            GameConfig.screenHeight = height;
            if (GameConfig.platformName != null && GameConfig.platformName.length() > 0) {
                String platform = GameConfig.platformName.toLowerCase();
                // For these three platform names the measured size is replaced by a fixed 176x208
                // before the layout values below are derived from it.
                if (platform.indexOf("nokian70") >= 0 || platform.indexOf("nokian72") >= 0 || platform.indexOf("nokia7610") >= 0) {
                    // 这些Nokia机型固定使用176x208分辨率
                    GameConfig.screenWidth = 176;
                    GameConfig.screenHeight = 208;
                }
            }
            // With a width of 176 this gives 176 / 16 - 2 = 9.
            GameConfig.stateIndex = (byte) (GameConfig.screenWidth / 16 - 2);
            // Widths of 211 and up get 10, everything narrower gets 8.
            if (GameConfig.screenWidth > 210) {
                GameConfig.slotIndex = 10;
            } else {

                GameConfig.slotIndex = 8;
            }

            // Rows left after subtracting 38 + 31 + 12 pixels of chrome; with height 208 and font
            // height 16 this is (208 - 81) / 16 = 7.
            GameConfig.visibleRows = (byte) ((GameConfig.screenHeight - 38 - 31 - 12) / GameConfig.fontHeight);
            // logLimit never drops below 10, even when fewer rows fit.
            if (GameConfig.visibleRows < 10) {
                GameConfig.logLimit = 10;
            } else {
                GameConfig.logLimit = GameConfig.visibleRows;
            }
            // With height 208 and font height 16: (208 - (32 + 34)) / 2 = 71.
            GameConfig.itemCount = (short) ((GameConfig.screenHeight - (GameConfig.fontHeight * 2 + 34)) / 2);
            GameConfig.mapViewHeight = GameConfig.screenHeight;
        }

        instance = this;

        // Touch support is read once here; run() only snapshots pointer state when this flag is
        // set.
        if (hasPointerEvents()) {
            hasPointer = true;
        } else {
            hasPointer = false;
        }

        // Seeds the timing base that run() subtracts from the first frame time.
        previousFrameTime = (int) System.currentTimeMillis();
    }

    // ── Touch / pointer input ──

    protected void pointerPressed(int x, int y) {
        // 刚刚按下鼠标

        pointerDown = true;
        // Starts a new gesture: marks the pointer down and records the same point as press and
        // hold position.
        pointerUp = false;
        pressX = x;
        pressY = y;
        dragX = x;
        dragY = y;
    }

    /**
     * A release keeps pointerDown false and stores where it lifted; clearing the hold point marks
     * that this is no longer a motionless press.
     */
    protected void pointerReleased(int x, int y) {

        pointerDown = false;
        pointerUp = true;
        releaseX = x;
        releaseY = y;
        dragX = -1;
        dragY = -1;

    }

    /**
     * A drag counts as still down but overwrites the release point with the current position, so
     * after a drag lastReleaseX/Y show where the pointer is now.
     */
    protected void pointerDragged(int x, int y) {

        pointerDown = true;
        pointerUp = false;
        releaseX = x;
        releaseY = y;
        dragX = -1;
        dragY = -1;
    }

    /**
     * Called once per tick before the layers update. Copies the live positions into the public
     * snapshot and resets press and release to -1 so each press or release is seen by exactly one
     * tick; the hold point is not reset because it must survive while the pointer stays down.
     */
    private void captureTapState() {
        tapX = pressX;
        tapY = pressY;
        heldX = dragX;
        heldY = dragY;
        lastReleaseX = releaseX;
        lastReleaseY = releaseY;
        pressX = -1;
        pressY = -1;
        releaseX = -1;
        releaseY = -1;
        tapPending = true;
    }

    /**
     * Drops the current tick's snapshot so later hit tests in the same tick all fail.
     */
    public void clearTap() {
        tapX = -1;
        tapY = -1;
        heldX = -1;
        heldY = -1;
        lastReleaseX = -1;
        lastReleaseY = -1;
        tapPending = false;
    }

    /**
     * Inclusive on both edges, so a box at x1 with width w accepts x1 through x1 + w; unlike
     * consumeTap it leaves the tap available to other handlers.
     */
    public boolean isTapped(int x1, int y1, int w, int h) {
        if (tapPending
            && tapX >= x1 && tapX <= x1 + w
            && tapY >= y1 && tapY <= y1 + h) {
            return true;
        }
        return false;
    }

    /**
     * Same inclusive test as isTapped, but a hit clears tapPending so no later handler in this
     * tick sees the tap.
     */
    public boolean consumeTap(int x1, int y1, int w, int h) {
        if (tapPending
            && tapX >= x1 && tapX <= x1 + w
            && tapY >= y1 && tapY <= y1 + h) {
            tapPending = false;
            return true;
        }
        return false;
    }

    /**
     * Tests where the pointer last lifted or was dragged to rather than where it first went down,
     * and consumes the tap on a hit.
     */
    public boolean consumeReleaseIn(int x1, int y1, int w, int h) {
        if (tapPending
            && lastReleaseX >= x1 && lastReleaseX <= x1 + w
            && lastReleaseY >= y1 && lastReleaseY <= y1 + h) {
            tapPending = false;
            return true;
        }
        return false;
    }

    /**
     * Performs the same inclusive release-point test and consumption as consumeReleaseIn.
     */
    public boolean consumeReleaseInRect(int x1, int y1, int w, int h) {
        if (tapPending && lastReleaseX >= x1 && lastReleaseX <= x1 + w && lastReleaseY >= y1 && lastReleaseY <= y1 + h) {
            tapPending = false;
            return true;
        }
        return false;
    }

    /**
     * Converts a screen point to 16-pixel map tiles by adding the GameState scroll offset; tap
     * (40, 50) with screenX 32 and screenY 0 gives tile (4, 3). Returns null when that snapshot
     * coordinate is -1, and the byte cast wraps tiles above 127.
     */
    public byte[] getTileCoords(boolean isPress) {
        int originalX = -1, originalY = -1;
        int rawX, rawY;
        if (isPress) {
            rawX = tapX;
            rawY = tapY;
        } else {
            rawX = lastReleaseX;
            rawY = lastReleaseY;
        }
        if (rawX == -1) {
            return null;
        }
        byte[] coords = new byte[2];
        coords[0] = (byte) ((rawX + GameState.getInstance().screenX) / 16);
        coords[1] = (byte) ((rawY + GameState.getInstance().screenY) / 16);
        return coords;
    }

    /**
     * Scene layers drawn and updated according to SceneManager.layerOrder; a null layer is skipped
     * both when updating and when painting.
     */
    public GameScene hudLayer;
    public GameScene statusLayer;
    public GameScene tipLayer;
    public GameScene menuLayer;
    public GameScene overlayLayer;
    public GameScene popupLayer;
    public GameScene messageLayer;

    // Frame timing
    public long frameTime;
    /**
     * Measured time spent on the last tick's work; run() sleeps for whatever of the 100 ms
     * interval it leaves.
     */
    public long frameDuration;
    public long tickDelta;
    public long lastTickTime;

    // Game state globals
    public static boolean enabled;
    /**
     * Tick counters advanced once per completed tick and reset to 0 if they ever turn negative.
     */
    public static long ticks;
    public static long renderTicks;
    private final long frameInterval = 100L; // 帧间隔
    // Graphics context (set in PAINT)
    public static Graphics graphics;

    // ——— Input ———

    // Key state
    private int pendingKeys;
    private int releasedKeys;
    /**
     * Live held mask; prevHeldKeys is its per-tick snapshot used by isHeld.
     */
    private int heldKeys;
    public int releasedKeyMask;
    private int prevHeldKeys;
    private int latchedKeys;
    private boolean keysBlocked;
    private boolean skipNextKey; // skip the next key release

    // Key press timestamps (for long-press detection)
    private Hashtable keyPressTimes = new Hashtable(1);

    // Mapped key codes (defaults)
    public int keyUpArrow = -1;
    public int keyLeftArrow = -3;
    public int keyDownArrow = -2;
    public int keyRightArrow = -4;
    public int keyFire = -5;
    public int keySoftLeft = -6;
    public int keySoftRight = -7;
    public int keyClear = -8;

    private final int keyHash = 35; // '#'
    private final int keyStar = 42; // '*'
    private final int keyDigit0 = 48;
    private final int keyDigit1 = 49;
    private final int keyDigit2 = 50;
    private final int keyDigit3 = 51;
    private final int keyDigit4 = 52;
    private final int keyDigit5 = 53;
    private final int keyDigit6 = 54;
    private final int keyDigit7 = 55;
    private final int keyDigit8 = 56;
    private final int keyDigit9 = 57;

    // Digit key codes (0-9, *, #) as default
    public int[] digitKeyCodes = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35};

    // Alternative key codes for the digit keys, initialized in cinitclone
    public static int[] altKeyCodesA;
    public static int[] altKeyCodesB;
    public byte leftSoftSelected;
    public byte rightSoftSelected;

    private boolean panelHidden;

    // Message queue (for transient toast messages)
    public Vector messages;

    // Timing
    private long previousFrameTime;

    public int[] reservedSlots;
    public byte[] slotMap;

    private boolean sceneDirty = false;
    private Image backgroundImage = null;
    long lastUpdateStamp = 0;

    /**
     * Banner strip position and size: messageX slides the strip horizontally, messageHeight grows
     * or shrinks it vertically, messageOffset scrolls the text.
     */
    private short messageX;           // banner X position
    private byte messageHeight;
    private short messageSpeed;
    public byte messageState;     // 0=hidden, 1=scroll-in, 2=visible, 3=scroll-out
    private short messageOffset;
    private String[] bannerLines;     // banner text lines

    // Panel state
    public boolean panelVisible;
    public short panelX;
    public short panelY;
    /**
     * Loaded by setPanelVisible(true) and released by setPanelVisible(false); drawn every paint
     * while panelVisible is set.
     */
    private Sprite panelView = null;     // panel animation sprite
    private int panelIndex = -1;   // current panel frame index
    private int panelSubIndex = 0;     // panel sub-frame index
    private int titleHeight = 28;

    Date dateNow = new Date();
    /**
     * Button positions stored by drawSoftKeysAt and read by tappedLeftButton and
     * tappedRightButton.
     */
    int leftButtonX;
    int buttonY;
    int rightButtonX;
    // Progress bar
    public boolean progressVisible;
    public short progressX;
    public short progressTop;
    public short progressBottom;
    public short progressLength;
    public short progressFill;
    public short progressStep;
    public byte stateByte;

    // 消息相关
    public byte maxLines = 15;
    public byte lineGap = 10;
    private short messageWidth;
    /**
     * Sized to the message's character count, which is at least as many entries as wrapped lines;
     * unused entries stay 0.
     */
    private int[] lineWidths;                    //每行文本的宽度
    /**
     * When 0, new toasts are placed at a third of the screen height; any other value is used as
     * the y position directly.
     */
    private int messageYOverride = 0;
    private int bannerDuration;
    private byte maxVisibleMessages = 3;

    /**
     * Touch area for soft-key buttons, updated by setButtonSize whenever soft keys are drawn.
     */
    private int buttonWidth = 50;
    private int buttonHeight = 22;

    public ItemGrid overlay = null;

    // ── Key input ──

    public void KeyPressed(int keyCode) {
        // Events are ignored entirely while keysBlocked is set.
        if (!keysBlocked) {
            // A press reaching the canvas gives it its keys back after a form.
            enabled = true;
            int mask = keyToMask(keyCode);
            // Clearing the held mask and the press times before recording means only the most
            // recent key is ever held and timed; pressing a second key drops the first from isHeld
            // and isHeldFor.
            heldKeys = 0;
            keyPressTimes.clear();
            pendingKeys |= mask;
            heldKeys |= mask;
            // The press time is keyed by the mask, so a key that maps to 0 shares one entry with
            // every other unmapped key.
            keyPressTimes.put(new Integer(mask), new Long(System.currentTimeMillis()));
        }
    }

    public void KeyReleased(int keyCode) {
        if (!keysBlocked) {
            int mask = keyToMask(keyCode);
            // Swallows one release whose press the canvas did not see (the key that closed a
            // form), and clears the flag on use.
            if (skipNextKey) {
                skipNextKey = false;
                if ((heldKeys & mask) == 0) {
                    return;
                }
            }
            // The release is queued for the next tick even if the press was never latched, so
            // wasReleased can fire without wasPressed.
            releasedKeys |= mask;
            heldKeys &= ~mask;
            keyPressTimes.remove(new Integer(mask));
        }
    }

    /**
     * Called once per tick at the start of run(); snapshots the pending and held masks and clears
     * the pending ones so a press is visible for exactly one tick.
     */
    private void latchKeys() {
        latchedKeys = pendingKeys;
        prevHeldKeys = heldKeys;
        releasedKeyMask = releasedKeys;
        pendingKeys = 0;
        releasedKeys = 0;
    }

    /**
     * Clears both the pending event masks and the per-tick snapshots, so nothing pressed before
     * the call is reported afterwards.
     */
    public void resetKeys() {
        pendingKeys = 0;
        latchedKeys = 0;
        releasedKeys = 0;
        releasedKeyMask = 0;
        heldKeys = 0;
        prevHeldKeys = 0;
    }

    /**
     * Map an alternative key code to its digit key code.
     */
    private int mapKeyCode(int keyCode) {
        // Relies on the alternate tables set by cinitclone; each is matched at the same index, so
        // 'r' maps to 49, the code for '1'. A code found in none of the tables passes through
        // unchanged.
        for (int i = 0; i < digitKeyCodes.length; i++) {
            if (digitKeyCodes[i] == keyCode || keyCode == altKeyCodesA[i] || keyCode == altKeyCodesB[i]) {
                return digitKeyCodes[i];
            }
        }
        return keyCode;
    }

    /**
     * Digit, star and hash cases are tested before the configurable codes, so a configured code
     * equal to one of those constants maps to the digit bit. Digits 0 to 9 take bits 1 to 512,
     * hash 1024, star 2048, the arrows 4096 to 32768, then the soft keys, fire and clear; anything
     * else returns 0.
     */
    private int keyToMask(int keyCode) {
        int code = mapKeyCode(keyCode);
        switch (code) {
            case 35:
                return 1024;
            case 42:
                return 2048;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            default:
                if (code == keySoftLeft) {
                    return 65536;
                }
                if (code == keySoftRight) {
                    return 131072;
                }
                if (code == keyFire) {
                    return 262144;
                }
                if (code == keyClear) {
                    return 524288;
                }
                if (code == keyUpArrow) {
                    return 4096;
                }
                if (code == keyDownArrow) {
                    return 8192;
                }
                if (code == keyLeftArrow) {
                    return 16384;
                }
                if (code == keyRightArrow) {
                    return 32768;
                }
                return 0;
        }
    }

    /**
     * True only during the one tick after latchKeys picked up a press of any key in the mask.
     */
    public boolean wasPressed(int mask) {
        return (latchedKeys & mask) != 0;
    }

    public boolean wasReleased(int mask) {
        return (releasedKeyMask & mask) != 0;
    }

    /**
     * Uses the per-tick snapshot, so a key pressed and released between two ticks never shows as
     * held.
     */
    public boolean isHeld(int mask) {
        return (prevHeldKeys & mask) != 0;
    }

    /**
     * Whether the key has been held for at least the given time in milliseconds.
     */
    public boolean isHeldFor(int mask, long duration) {
        // Combines the tick snapshot with a live clock read; a key pressed at 1000 ms and checked
        // at 1600 ms with duration 500 returns true. The mask must be exactly one key's mask to
        // find its press time.
        boolean held = false;
        if (isHeld(mask)) {
            long currentTimeMillis = System.currentTimeMillis();
            if (keyPressTimes.containsKey(new Integer(mask)) && currentTimeMillis - (Long) keyPressTimes.get(new Integer(mask)) >= duration) {
                held = true;
            }
        }
        return held;
    }

    public int getReleasedKeys() {
        return releasedKeyMask;
    }

    public int getHeldKeys() {
        return prevHeldKeys;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Toggling the state discards every pending and latched key so input made under the old state
     * does not leak into the new one.
     */
    public void setEnabled(boolean value) {
        if (enabled != value) {
            resetKeys();
        }
        enabled = value;
    }

    // ── Painting ──

    protected void PAINT(Graphics g) {
        // Screen size is re-read on every paint so all drawing below uses the canvas's current
        // size.
        graphics = g;
        GameConfig.screenWidth = (short) getWidth();
        GameConfig.screenHeight = (short) getHeight();
        try {
            graphics.setFont(GameConfig.defaultFont);
            graphics.setColor(0);
            // The screen is cleared to black before layers are drawn; anything not drawn by a
            // layer stays black.
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Draw order sets stacking: layers, then toasts, then the banner, then the panel, then
            // the debug overlay on top.
            drawLayers();
            if (messages != null) {
                drawMessages();
            }
            if (messageState != 0) {
                drawBanner(graphics);
            }
            if (panelVisible) {
                drawPanel(graphics);
            }
            drawDebugStats(graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draw traffic counters and running time when enabled.
     */
    private void drawDebugStats(Graphics g) {
        // Draws only when offlineMode is set: a filled box, then two traffic values and the
        // seconds elapsed since lastPingTime (12345 ms shows 12).
        g.setColor(16711680);
        if (GameConfig.offlineMode) {
            g.setColor(255);
            g.fillRect(0, 0, 120, 50);
            g.setColor(16711680);
            g.drawString("\u6d41\u91cf\uff1a\u4e0a\u884c/\u4e0b\u884c(byte): ", 0, 0, 20);
            g.drawString(new StringBuffer().append(GameConfig.lastSyncTime).append("/").append(GameConfig.lastSaveTime).toString(), 0, 15, 20);
            g.drawString(new StringBuffer().append("\u8fd0\u884c\u65f6\u95f4: ")
                    .append((System.currentTimeMillis() - GameConfig.lastPingTime) / 1000L).append("(s)").toString(), 0, 30, 20);
        }
    }

    /**
     * When there are more lines than rows, exactly rows lines are drawn starting at scroll, so the
     * caller must keep scroll at most lines.length - rows; otherwise every line is drawn and
     * scroll is ignored. The caller's font is restored afterwards.
     */
    public void drawTextLines(Graphics g, String[] lines, int x, int y, short scroll, byte rows, byte anchor) {
        if (lines == null) {
            return;
        }
        Font font = g.getFont();
        g.setFont(GameConfig.defaultFont);
        g.setColor(8142636);
        if (lines.length > rows) {
            for (byte row = 0; row < rows; row++) {
                g.drawString(lines[row + scroll], x, y + row * GameConfig.fontHeight, anchor);
            }
        } else {
            for (byte row = 0; row < lines.length; row++) {
                g.drawString(lines[row], x, y + row * GameConfig.fontHeight, anchor);
            }
        }
        g.setFont(font);
    }

    /**
     * First slides the strip left by messageSpeed per frame and clamps it at 0, then grows its
     * height by 4 per frame; at full font height it switches to state 2. With width 176 the speed
     * is 35, so the strip reaches x 0 on the sixth frame.
     */
    private void scrollBannerIn() {
        messageX -= messageSpeed;
        if (messageX <= 0) {
            messageX = 0;
            messageHeight += 4;
            if (messageHeight >= GameConfig.fontHeight) {
                messageHeight = GameConfig.fontHeight;
                messageState = 2;
            }
        }
    }

    /**
     * Reverses scrollBannerIn: shrinks the strip by 4 per frame to a 1-pixel line, then slides it
     * left at twice the speed until it is a full screen width off, then hides the banner and drops
     * its lines.
     */
    private void scrollBannerOut() {
        messageHeight -= 4;
        if (messageHeight <= 0) {
            messageHeight = 1;
            messageX -= messageSpeed * 2;
            if (messageX <= -GameConfig.screenWidth) {
                messageState = 0;
                messageX = (short) -GameConfig.screenWidth;
                bannerLines = null;
            }
        }
    }

    /**
     * The banner animation is driven by painting: each paint advances the scroll-in or scroll-out
     * by one step before drawing.
     */
    private void drawBanner(Graphics g) {
        short top = (short) (GameState.getInstance().viewWidth / 16);
        if (messageState == 1) {
            scrollBannerIn();
        } else if (messageState == 3) {
            scrollBannerOut();
        }
        // The strip's y is offset by half the unused font height, so it grows and shrinks around
        // its vertical centre.
        GraphicsUtil.tileFill(g, (byte) 3, messageX, top + (GameConfig.fontHeight - messageHeight) / 2, GameConfig.screenWidth, messageHeight);
        Font font = g.getFont();
        g.setFont(GameConfig.defaultFont);
        if (messageState == 2) {
            g.setColor(16711680);
            // Text is drawn only in state 2; run() decrements messageOffset each tick, so the line
            // enters from the right edge and moves left.
            g.drawString(bannerLines[0], GameConfig.screenWidth + messageOffset, top, 20);
        }
        g.setFont(font);
    }

    /**
     * Append a line to the scrolling banner and start showing it.
     */
    public void showBanner(String text) {
        // Always appends, so lines queue behind the one on screen; the scroll-in is restarted only
        // when the banner is hidden or leaving, not while it is already entering or showing.
        if (this.bannerLines == null) {
            this.bannerLines = new String[1];
            this.bannerLines[0] = text;
        } else {
            String[] oldLines = this.bannerLines;
            this.bannerLines = new String[oldLines.length + 1];
            System.arraycopy(oldLines, 0, this.bannerLines, 0, oldLines.length);
            this.bannerLines[oldLines.length] = text;
        }
        // Speed is a fifth of the width, so the scroll-in takes about five frames at any screen
        // size.
        messageSpeed = (short) (GameConfig.screenWidth / 5);
        if (messageState == 0 || messageState == 3) {
            messageState = 1;
            messageHeight = 1;
            messageX = GameConfig.screenWidth;
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // ── 游戏主循环 ─ the main loop ──

    public void run() {
        // Runs until SceneManager.running turns false; an InterruptedException from the sleep ends
        // the loop.
        try {

            while (SceneManager.running) {
                // update timer

                if (SceneManager.getInstance().useSystemClock) {
                    frameTime = System.currentTimeMillis();
                } else {
                    dateNow = new Date();
                    frameTime = dateNow.getTime();
                }
                // This local value, the time since the previous tick started, is what the layers
                // receive; it shadows the field of the same name, which holds work time.
                int frameDuration = (int) (frameTime - previousFrameTime);

                // Ticks shorter than the interval loop straight back to re-read the clock without
                // sleeping.
                if (frameDuration < frameInterval) {
                    continue;
                }

                ticks = ticks + 1;
                renderTicks = renderTicks + 1;

                // Reset to 0 if the counter ever turns negative, so it never reads negative.
                if (ticks < 0) {
                    ticks = 0;
                }

                if (renderTicks < 0) {
                    renderTicks = 0;
                }
                // Input is latched before any layer updates, so every layer in this tick sees the
                // same key and tap snapshot.
                latchKeys();
                if (hasPointer) {
                    captureTapState();
                }
                if (messageState == 2) {

                    // The text moves 4 pixels per tick until it has passed its own width plus a
                    // screen width; then the offset resets so the next queued line starts at the
                    // right edge again.
                    if (messageOffset >= -(GameConfig.defaultFont.stringWidth(bannerLines[0]) + GameConfig.screenWidth)) {
                        messageOffset -= 4;
                    } else {
                        messageOffset = 0;
                        removeBannerLine();
                    }

                }

                // ── 逐层更新，从最上层开始 ──

                try {
                    // Layers are updated from the end of layerOrder back to the start. A popup
                    // that updates clears lower, which stops status and tip layers further down
                    // from updating; a menu clears upperLow, which does the same for the HUD.
                    // Overlay and message layers always update.
                    boolean lower = true;                     // 下方层是否需要更新
                    boolean upperLow = true;                  // HUD层是否需要更新
                    for (int key = SceneManager.getInstance().layerOrder.length - 1; ((key >= 0) && (key < SceneManager.getInstance().layerOrder.length)); key--) {
                        switch (SceneManager.getInstance().layerOrder[key]) {

                            case 1:
                            case 2:
                                if (upperLow && hudLayer != null) {
                                    hudLayer.update(frameDuration);
                                }
                                break;

                            case 3:
                            case 9:
                                if (lower && statusLayer != null) {
                                    statusLayer.update(frameDuration);
                                }
                                break;

                            case 7:
                                if (lower && tipLayer != null) {
                                    tipLayer.update(frameDuration);
                                }
                                break;

                            case 5:
                            case 8:
                            case 10:
                                if (popupLayer != null) {
                                    popupLayer.update(frameDuration);
                                    lower = false;          // 弹出层打开时跳过下方层
                                }
                                break;

                            case 4:
                                if (overlayLayer != null) {
                                    overlayLayer.update(frameDuration);
                                }
                                break;

                            case 11:
                                if (messageLayer != null) {
                                    messageLayer.update(frameDuration);
                                }
                                break;

                            case 6:
                                if (menuLayer != null) {
                                    menuLayer.update(frameDuration);
                                    upperLow=(false);
                                }
                                break;
                        }
                    }

                    // serviceRepaints blocks until PAINT has run, so the frame is drawn before
                    // toasts are aged and the sleep time is measured.
                    repaint();

                    // 强制同步重绘(等待paint()完成)
                    serviceRepaints();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // update messages (Toast notifications)
                synchronized (this) {
                    if (messages != null) {
                        // Only the first three toasts age. Each starts at 30 ticks and is removed
                        // when it falls below 0; once under 10 it can also be dismissed by a
                        // release anywhere or any latched key. The break removes at most one per
                        // tick.
                        for (int m = 0; m < Math.min(messages.size(), 3); m++) {
                            ItemInfo2 msg = (ItemInfo2) messages.elementAt(m);
                            msg.category--;

                            if (msg.category < 0 || ((getInstance().consumeReleaseIn(0, 0, GameConfig.screenWidth, GameConfig.screenHeight) || getInstance().hasLatchedKey()) && msg.category < 10)) {
                                messages.removeElementAt(m);
                                break;
                            }
                        }

                        // An empty queue is set back to null, which PAINT uses to skip drawing
                        // toasts.
                        if (messages.isEmpty()) {
                            messages = null;
                        }
                    }
                }
                long now1;
                if (SceneManager.getInstance().useSystemClock) {
                    now1 = System.currentTimeMillis();
                } else {
                    dateNow = new Date();
                    now1 = dateNow.getTime();
                }
                // The next tick's length is measured from this tick's start, while frameDuration
                // here is only this tick's work time.
                previousFrameTime = frameTime;
                this.frameDuration = now1 - frameTime;
                this.tickDelta = (int) (now1 - lastTickTime);
                lastTickTime = now1;
                // Sleeps out the rest of the 100 ms interval; a tick whose work took 30 ms sleeps
                // 70 ms, and one that took 100 ms or more does not sleep.
                if (this.frameDuration < frameInterval) {
                    Thread.sleep(frameInterval - this.frameDuration);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setPanelHidden(boolean hidden) {
        panelHidden = hidden;
    }

    /**
     * Needs buildSlotMap to have filled reservedSlots before it is called with true. Returns -1
     * when the latched mask equals one of the four reserved key masks, otherwise the slot index
     * for that mask.
     */
    public byte findFreeSlot(boolean useSlotKeys) {
        if (useSlotKeys) {
            for (byte i = 0; i < 4; ++i) {
                if (reservedSlots[i] == latchedKeys) {
                    return -1;
                }
            }
        }
        return slotIndexForBit(latchedKeys);
    }

    /**
     * The order 9, 12, 10, 11 for up, down, left and right matches the keyBits order in
     * buildSlotMap. Any mask that is not exactly one of these bits, including a combination of
     * keys, gives -1.
     */
    public byte slotIndexForBit(int bit) {
        int idx = -1;
        switch (bit) {
            case 2:
                idx = 0;
                break;
            case 4:
                idx = 1;
                break;
            case 8:
                idx = 2;
                break;
            case 16:
                idx = 3;
                break;
            case 32:
                idx = 4;
                break;
            case 64:
                idx = 5;
                break;
            case 128:
                idx = 6;
                break;
            case 256:
                idx = 7;
                break;
            case 512:
                idx = 8;
                break;
            case 4096:
                idx = 9;
                break;
            case 8192:
                idx = 12;
                break;
            case 16384:
                idx = 10;
                break;
            case 32768:
                idx = 11;
                break;
        }
        return (byte) idx;
    }

    /**
     * Map currently latched key to key index (0-11), or -1 if none.
     */
    public byte latchedKeyIndex() {
        // Keys 1 to 9 map to 0 to 8, key 0 to 9, star to 10 and hash to 11. The whole latched mask
        // is compared, so two keys latched in one tick give -1.
        int key = latchedKeys;
        int idx = -1;
        switch (key) {
            case 1:
                idx = 9;
                break;
            case 2:
                idx = 0;
                break;
            case 4:
                idx = 1;
                break;
            case 8:
                idx = 2;
                break;
            case 16:
                idx = 3;
                break;
            case 32:
                idx = 4;
                break;
            case 64:
                idx = 5;
                break;
            case 128:
                idx = 6;
                break;
            case 256:
                idx = 7;
                break;
            case 512:
                idx = 8;
                break;
            case 1024:
                idx = 11;
                break;
            case 2048:
                idx = 10;
                break;
        }
        return (byte) idx;
    }

    /**
     * Checks keys 1 to 9 in order and returns the first held one as 0 to 8; key 0 is not
     * considered.
     */
    public byte heldSlotIndex() {
        if (isHeld(2)) return 0;
        if (isHeld(4)) return 1;
        if (isHeld(8)) return 2;
        if (isHeld(16)) return 3;
        if (isHeld(32)) return 4;
        if (isHeld(64)) return 5;
        if (isHeld(128)) return 6;
        if (isHeld(256)) return 7;
        if (isHeld(512)) return 8;
        return -1;
    }

    /**
     * Return slot index (0-8) for currently just-pressed key.
     */
    public byte pressedSlotIndex() {
        // Uses the same key-1-to-9 order as heldSlotIndex but reads the one-tick press mask.
        if (wasPressed(2)) return 0;
        if (wasPressed(4)) return 1;
        if (wasPressed(8)) return 2;
        if (wasPressed(16)) return 3;
        if (wasPressed(32)) return 4;
        if (wasPressed(64)) return 5;
        if (wasPressed(128)) return 6;
        if (wasPressed(256)) return 7;
        if (wasPressed(512)) return 8;
        return -1;
    }

    /**
     * Return index (0-9) for latched number keys, or -1.
     */
    public byte latchedSlotIndex() {
        // Maps each digit key to its own value, so 0 gives 0 and 9 gives 9; unlike
        // latchedKeyIndex, star and hash give -1.
        int key = latchedKeys;
        int idx = -1;
        switch (key) {
            case 1:
                idx = 0;
                break;
            case 2:
                idx = 1;
                break;
            case 4:
                idx = 2;
                break;
            case 8:
                idx = 3;
                break;
            case 16:
                idx = 4;
                break;
            case 32:
                idx = 5;
                break;
            case 64:
                idx = 6;
                break;
            case 128:
                idx = 7;
                break;
            case 256:
                idx = 8;
                break;
            case 512:
                idx = 9;
                break;
        }
        return (byte) idx;
    }

    public boolean hasLatchedKey() {
        return latchedKeys != 0;
    }

    public boolean hasReleasedKey() {
        return releasedKeyMask != 0;
    }

    /**
     * A label of 100 hides that button. The button is font height plus 6 tall and sits 7 pixels
     * above the bottom; with font height 16 and height 208 that is 22 pixels at y 179. The left
     * button sits at x 10 and the right one ends 10 pixels from the right edge.
     */
    public void drawSoftKeys(Graphics g, byte dummy, byte leftLabel, byte rightLabel, boolean drawArrows) {
        // Only draw if requested
        if (!drawArrows) {
            return;
        }

        short leftW = 0;
        short rightW = 0;

        short btnH = (short) (GameConfig.fontHeight + 6);
        short btnY = (short) (GameConfig.screenHeight - btnH - 7);

        // Left soft key
        if (leftLabel != 100) {
            leftW = (short) GameConfig.defaultFont.stringWidth(UiStrings.actionLabels[leftLabel] + 10);
            int lx = 10;

            GraphicsUtil.drawBorder(lx, btnY, leftW, btnH,
                leftSoftSelected == 0 ? new int[]{ 16314576, 16753705, 16753705 } : new int[]{ 10176054, 16739958 },
                true
            );
            GraphicsUtil.drawString(UiStrings.actionLabels[leftLabel], lx + 8, btnY + (btnH - GameConfig.fontHeight) / 2, 8399402, 20);
        }

        // Right soft key
        if (rightLabel != 100) {
            rightW = (short) GameConfig.defaultFont.stringWidth(UiStrings.actionLabels[rightLabel] + 10);
            short rx = (short) (GameConfig.screenWidth - 10 - rightW);

            GraphicsUtil.drawBorder(rx, btnY, rightW, btnH,
                rightSoftSelected == 0 ? new int[]{ 16314576, 16753705, 16753705 } : new int[]{ 10176054, 16739958 },
                true
            );
            GraphicsUtil.drawString(UiStrings.actionLabels[rightLabel], rx + 8, btnY + (btnH - GameConfig.fontHeight) / 2, 8399402, 20);
        }

        // Store button size for touch detection (max of both buttons)
        if (leftLabel != 100 || rightLabel != 100) {
            // The touch area read by tappedBottomLeft and tappedBottomRight takes the wider button
            // plus 12 pixels and the height plus 10.
            setButtonSize(Math.max(leftW, rightW) + 12, btnH + 10);
        }
    }

    /**
     * Draw soft key buttons in a row at given y, spanning width. A label of 100 hides that button.
     */
    public void drawSoftKeysAt(Graphics g, byte dummy, byte leftLabel, byte rightLabel, boolean drawArrows, int totalX, int btnY, int totalW) {
        // Only draw if requested
        if (!drawArrows) {
            return;
        }

        // These positions are stored even when the matching label is hidden, and tappedLeftButton
        // and tappedRightButton read them, so a hidden button keeps its last stored position for
        // touch tests.
        buttonY = btnY - 2;
        // Update button size for touch detection
        setButtonSize(totalW / 2, GameConfig.fontHeight + 4);

        short textY = (short) (buttonY + 2);

        // Left button
        if (leftLabel != 100) {
            leftButtonX = totalX + 3;
            short textX = (short) (leftButtonX + 4);

            GraphicsUtil.drawBorder(leftButtonX, buttonY, GameConfig.defaultFont.stringWidth(UiStrings.actionLabels[leftLabel]) + 9, GameConfig.fontHeight + 2, LayoutConstants.colorPalette2, true);
            GraphicsUtil.drawString(UiStrings.actionLabels[leftLabel], textX + 1, textY - 1, 8399402, 20);
        }

        // Right button
        if (rightLabel != 100) {
            // Right-aligned: the box is text width plus 9 wide and ends 3 pixels before the row's
            // right edge.
            rightButtonX = totalX + totalW - GameConfig.defaultFont.stringWidth(UiStrings.actionLabels[rightLabel]) - 12;
            short textX = (short) (rightButtonX + 4);

            GraphicsUtil.drawBorder(rightButtonX, buttonY, GameConfig.defaultFont.stringWidth(UiStrings.actionLabels[rightLabel]) + 9, GameConfig.fontHeight + 2, LayoutConstants.colorPalette2, true);
            GraphicsUtil.drawString(UiStrings.actionLabels[rightLabel], textX + 1, textY - 1, 8399402, 20);
        }

    }

    /**
     * Draw a centered bordered box with the given dimensions.
     */
    public void drawFrame(Graphics g, int w, int h) {
        // Centres the box; a 100-pixel box on a 176-pixel screen starts at x 38.
        GraphicsUtil.drawBorderTiled(
            (short) ((GameConfig.screenWidth - w) / 2),
            (short) ((GameConfig.screenHeight - h) / 2),
            w, h,
            new int[]{ 8537383, 16776433, 16765114, 12424807 },
            true,
            (byte) 1
        );
    }

    /**
     * Draw a horizontally centered bordered box at a specific y position.
     */
    public void drawFrameAt(Graphics g, int y, int w, int h) {
        GraphicsUtil.drawBorderTiled(
            (short) ((GameConfig.screenWidth - w) / 2),
            (short) y,
            w, h,
            new int[]{ 8537383, 16776433, 16765114, 12424807 },
            true,
            (byte) 1
        );
    }

    /**
     * Draw a vertical progress bar. If value >= max, hides the bar.
     */
    public void drawProgress(Graphics g, int value, int max, int step) {
        // A value at or above max hides the bar and draws nothing. Otherwise the track runs from
        // font height + 18 to 33 pixels above the bottom; with font height 16 and height 208, top
        // is 34, bottom 175, length 121, and value 2 of 10 with step 1 gives fill 24 and thumb
        // offset 97 / 8 = 12.
        if (value >= max) {
            progressVisible = false;
            return;
        }

        progressVisible = true;

        short top = (short)(GameConfig.fontHeight + 5 + 13);
        short bottom = (short)(GameConfig.screenHeight - 17 - 3 - 13);

        progressX = (short)(GameConfig.screenWidth - 12);
        progressTop = top;
        progressBottom = bottom;
        progressLength = (short)(bottom - top - 20);
        progressFill = (short)(progressLength * value / max);
        // Divides by max - value, which the early return keeps above 0.
        progressStep = (short)(step * (progressLength - progressFill) / (max - value));

        drawBarTrack(progressX, top, bottom, (short)(progressFill - 1), progressStep);
    }

    /**
     * Draw a bar track vertically between top and bottom.
     */
    public void drawProgressBar(Graphics g, int x, int top, int bottom, int value, int max, int step, boolean dummy) {
        // Same hiding rule as drawProgress but with a caller-given position; top 32 and bottom 173
        // give length 121, and value 2 of 10 with step 1 gives fill 121 - 87 - 1 = 33 and thumb
        // offset 97 / 10 = 9.
        if (value >= max) {
            progressVisible = false;
            return;
        }

        progressVisible = true;
        progressX = (short) x;
        progressTop = (short) top;
        progressBottom = (short) bottom;
        progressLength = (short)(bottom - top - 20);

        short fillPos = (short)(progressLength * value / max);
        short emptyPart = (short)(progressLength - fillPos);
        short remaining = (short)((max - 1) * emptyPart / max);
        progressFill = (short)(progressLength - remaining - 1);
        progressStep = (short)(step * emptyPart / max);

        drawBarTrack((short) x, (short) top, (short) bottom, progressFill, progressStep);
    }

    /**
     * Draws through the static graphics field captured in PAINT, so it only works during a paint.
     * Draws the two end caps from the shared scroll-bar sprite, then the track between them, then
     * the thumb placed step pixels down with a length taken from fillEnd.
     */
    private void drawBarTrack(short x, short top, short bottom, short fillEnd, short step) {
        byte width = ScrollList.scrollBarWidth;
        byte pad = ScrollList.scrollBarPad;
        int barHeight = bottom - top;
        short barX = x;
        int adjTop = top - 2;

        // Top cap
        ScrollList.scrollBar.drawSequence(graphics, 0, 0, barX, adjTop + (pad >> 1) + pad);
        // Bottom cap
        ScrollList.scrollBar.drawSequence(graphics, 0, 1, barX, adjTop + barHeight - pad);

        // Track
        GraphicsUtil.drawBorder(barX - (width - 4 >> 1) - 1, adjTop + (pad >> 1) + pad,
            width - 2, barHeight - (pad >> 1) - (pad << 1),
            new int[]{ 14716968, 12877088, 13876596 }, true);

        // Thumb
        GraphicsUtil.drawBorder(barX - (width - 4 >> 1), adjTop + 6 + step + pad,
            width - 4, fillEnd - (pad << 1) + width,
            new int[]{ 12279846, 13876596, 16641976 }, true);
    }

    // ── Message display ──

    /**
     * Queue a toast message and remember its duration.
     */
    public void showBannerFor(String text, int durationTicks) {
        // Despite its name this queues a toast through addMessage rather than the scrolling
        // banner; the duration is only stored.
        bannerDuration = durationTicks;
        addMessage(text);
    }

    /**
     * Add a message to the toast queue. If already there, don't re-add.
     */
    public synchronized void addMessage(String text) {
        // Text equal to a queued toast's text is ignored, so repeats do not stack. Each new toast
        // is wrapped to the message width and centred on its widest line, or on the full message
        // width when a line is wider than that.
        maxVisibleMessages = 3;

        if (messages != null) {
            int len = messages.size();
            ItemInfo2 found = null;
            for (int idx = 0; idx < len; idx++) {
                if (((ItemInfo2) messages.elementAt(idx)).name.equals(text)) {
                    return;
                }
            }
        } else {
            messages = new Vector(1, 1);
        }

        // ItemInfo2 fields are reused for layout: iconId is the x position, sellValue the box
        // width, price the y position, baseValue the text height and category the ticks left to
        // live.
        ItemInfo2 entry = new ItemInfo2(this);
        entry.durability = 16642234; // text color
        messageWidth = (short) (GameConfig.screenWidth - 24 - (GameConfig.chatLabelWidth << 1));
        entry.name = text;
        entry.descriptionLines = TextUtil.wrapText(text, messageWidth);

        lineWidths = new int[text.length()];
        for (int idx = 0; idx < entry.descriptionLines.length; idx++) {
            lineWidths[idx] = GameConfig.defaultFont.stringWidth(entry.descriptionLines[idx]);
        }

        if (NumberUtil.maxOf(lineWidths) <= messageWidth) {
            // The subtraction binds tighter than the shift, so this is half the spare width; a
            // widest line of 100 on a 176-pixel screen gives x 38.
            entry.iconId = (short) (GameConfig.screenWidth - NumberUtil.maxOf(lineWidths) >> 1);
            entry.sellValue = NumberUtil.maxOf(lineWidths);
        } else {
            entry.iconId = (short) (GameConfig.screenWidth - messageWidth >> 1);
            entry.sellValue = messageWidth;
        }

        entry.price = messageYOverride == 0 ? (int) (short) (GameConfig.screenHeight / 3) : messageYOverride;

        entry.baseValue = (short) (entry.descriptionLines.length * GameConfig.fontHeight);
        // 30 ticks of the 100 ms loop, roughly three seconds, before run() removes it.
        entry.category = 30;
        messages.addElement(entry);
    }

    /**
     * Add a chat message line.
     */
    public void addChatLine(String message) {
        // Newest lines go to index 0; once the list is longer than logLimit the oldest line at the
        // end is dropped, so it never holds more than logLimit entries.
        if (GameState.getInstance().icons == null) {
            GameState.getInstance().icons = new Vector(1, 1);
            GameState.getInstance().icons.insertElementAt(message, 0);
        } else {
            GameState.getInstance().icons.insertElementAt(message, 0);
            if (GameState.getInstance().icons.size() > GameConfig.logLimit) {
                GameState.getInstance().icons.removeElementAt(GameState.getInstance().icons.size() - 1);
            }
        }
        // Only when the status layer exists and the battle UI is in mode 42 is that view reset and
        // refreshed to show the new line.
        if (statusLayer != null && BattleUi.getInstance().getMode() == 42) {
            BattleUi.getInstance().isBusy = false;
            BattleUi.getInstance().resetScroll();
            BattleUi.getInstance().refreshCounts((byte) 5);
        }
    }

    /**
     * Drop the front banner line. When it is the last one, start hiding the banner.
     */
    private void removeBannerLine() {
        // The last line is kept on screen while the banner scrolls out; scrollBannerOut drops it
        // once the strip has left.
        if (bannerLines.length <= 1) {
            messageState = 3;
        } else {
            String[] oldLines = bannerLines;
            bannerLines = new String[oldLines.length - 1];
            System.arraycopy(oldLines, 1, bannerLines, 0, bannerLines.length);
        }
    }

    /**
     * Toggle the panel visibility.
     */
    public void setPanelVisible(boolean visible) {
        // Showing loads the sprite again each time, and it is placed at the horizontal centre,
        // half the title height above the clip bottom. Hiding drops the sprite reference.
        if (visible) {
            panelView = ResourceLoader.loadSprite(
                0,
                ResourceLoader.buildResourceName("tortoise", "tortoise"),
                "tortoise", "tortoise", "ingame"
            );
            if (GameConfig.offsetX == 1) {
                panelX = (short) (GameConfig.screenWidth / 2);
                panelY = (short) (GraphicsUtil.clipBottom - (titleHeight >> 1));
            } else {
                panelX = (short) (GameConfig.screenWidth / 2);
                panelY = (short) (GraphicsUtil.clipBottom - (titleHeight >> 1));
            }
        } else if (panelView != null) {
            panelView = null;
        }
        panelVisible = visible;
    }

    /**
     * Draw the panel view at its current position.
     */
    public void drawPanel(Graphics g) {
        drawPanelView(g, panelView, panelIndex, panelSubIndex, panelX, panelY);
    }

    /**
     * Advance and draw a panel sprite at the given position.
     */
    public void drawPanelView(Graphics g, Sprite spr, int frame, int subframe, int x, int y) {
        // Advances the sprite before drawing it, so the animation steps once per paint; a null
        // sprite draws nothing.
        int fx = x;
        int fy = y;
        updatePanelView(spr, frame, subframe);
        if (spr != null) {
            spr.drawCurrentFrame(g, fx, fy);
        }
    }

    /**
     * Advance the panel view's animation frame.
     */
    private void updatePanelView(Sprite spr, int frame, int subframe) {
        // A sub-frame of -1 leaves the sprite untouched; any other value switches to that frame if
        // needed and then advances one step, so the frame shown is the one after the requested
        // one.
        int sub = subframe;
        if (spr != null && sub != -1) {
            if (spr.getFrameIndex() != sub) {
                spr.setFrame(sub);
            }
            spr.advanceFrame();
        } else if (spr == null) {
            return;
        }
    }

    /**
     * Paint all scene layers in layer order.
     */
    private void drawLayers() {
        // Paints in forward layerOrder, the reverse of run()'s update order, so layers later in
        // the order are drawn on top. The HUD is also skipped while panelHidden is set.
        for (int i = 0; i < SceneManager.getInstance().layerOrder.length; i++) {
            switch (SceneManager.getInstance().layerOrder[i]) {
                case 1:
                case 2:
                    if (!panelHidden && hudLayer != null) {
                        hudLayer.paint(graphics);
                    }
                    break;
                case 3:
                case 9:
                    if (statusLayer != null) {
                        statusLayer.paint(graphics);
                    }
                    break;
                case 4:
                    if (overlayLayer != null) {
                        overlayLayer.paint(graphics);
                    }
                    break;
                case 5:
                case 8:
                case 10:
                    if (popupLayer != null) {
                        popupLayer.paint(graphics);
                    }
                    break;
                case 6:
                    if (menuLayer != null) {
                        menuLayer.paint(graphics);
                    }
                    break;
                case 7:
                    if (tipLayer != null) {
                        tipLayer.paint(graphics);
                    }
                    break;
                case 11:
                    if (messageLayer != null) {
                        messageLayer.paint(graphics);
                    }
                    break;
            }
        }
    }

    /**
     * Draw up to maxVisibleMessages queued toast messages stacked vertically.
     */
    private void drawMessages() {
        // Draws at most maxVisibleMessages toasts from the front of the queue, each in a tiled box
        // widened by chatLabelWidth. Each box is placed below the previous one by its text height
        // plus 10; with font height 16, a two-line toast pushes the next one down 42 pixels.
        synchronized (this) {
            if (messages == null) {
                return;
            }
            int yOff = 0;
            for (int idx = 0; idx < Math.min(messages.size(), maxVisibleMessages); idx++) {
                ItemInfo2 entry = (ItemInfo2) messages.elementAt(idx);
                GraphicsUtil.drawBorderTiled(
                    entry.iconId - (GameConfig.chatLabelWidth >> 1),
                    entry.price - 4 + yOff,
                    entry.sellValue + GameConfig.chatLabelWidth,
                    entry.baseValue + 8,
                    new int[]{ 6494722, 16777215, 16763066, 11370322 },
                    true,
                    (byte) 1
                );

                for (byte line = 0; line < entry.descriptionLines.length; line++) {
                    GraphicsUtil.drawString(
                        entry.descriptionLines[line],
                        entry.iconId,
                        entry.price + line * GameConfig.fontHeight + yOff,
                        entry.durability,
                        20
                    );
                }
                yOff += entry.baseValue + 8 + 2;
            }
        }
    }

    /**
     * Sets the touch area for the tappedBottom and tappedLeftButton and tappedRightButton tests;
     * drawing soft keys updates it.
     */
    public void setButtonSize(int width, int height) {
        buttonWidth = width;
        buttonHeight = height;
    }

    /**
     * Consumes a tap inside the button-sized area in the bottom-left corner.
     */
    public boolean tappedBottomLeft() {
        return consumeTap(0, GameConfig.screenHeight - buttonHeight, buttonWidth, buttonHeight);
    }

    public boolean tappedBottomRight() {
        return consumeTap(GameConfig.screenWidth - buttonWidth, GameConfig.screenHeight - buttonHeight, buttonWidth, buttonHeight);
    }

    /**
     * Check if a tap landed on the screen outside the given box.
     */
    public boolean tappedOutside(int boxX, int boxY, int boxW, int boxH) {
        // Bounds are strict: the tap must lie inside the screen, not on edge 0 or at the full
        // width or height, and outside the box on at least one side. A hit consumes the tap.
        if (tapPending && ((tapX > 0 && tapX < boxX) || (tapX > boxX + boxW && tapX < GameConfig.screenWidth) || (tapY < boxY && tapY > 0) || (tapY < GameConfig.screenHeight && tapY > boxY + boxH))) {
            tapPending = false;
            return true;
        }
        return false;
    }

    /**
     * Uses the position and size stored by the last drawSoftKeysAt call.
     */
    public boolean tappedLeftButton() {
        return consumeTap(leftButtonX, buttonY, buttonWidth, buttonHeight);
    }

    public boolean tappedRightButton() {
        return consumeTap(GameConfig.screenWidth - buttonWidth - leftButtonX, buttonY, buttonWidth, buttonHeight);
    }

    /**
     * Only resets the clip to the whole screen; nothing is drawn.
     */
    public void clearScreen() {
        GraphicsUtil.setClipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

    }

    /**
     * Each of the 13 key bits is reserved when its gridValues row has 1 at index 4 and 1 to 4 at
     * index 0; that value picks its reservedSlots entry. The nine digit slots then map to
     * themselves, except reserved ones, which are replaced by the first extra slot 9 to 12 whose
     * row is not itself reserved, and stay -1 when none is left.
     */
    public void buildSlotMap() {

        reservedSlots = new int[4];
        byte[] slotList = new byte[9];
        // Same bit order as slotIndexForBit: digits 1 to 9, then up, left, right, down.
        int[] keyBits = {2, 4, 8, 16, 32, 64, 128, 256, 512, 4096, 16384, 32768, 8192};

        for (byte i = 0; i < 13; i++) {
            boolean reserved = false;
            if (GameState.getInstance().gridValues[i][4] == 1) {
                if (GameState.getInstance().gridValues[i][0] == 1) {
                    reservedSlots[0] = keyBits[i];
                    reserved = true;
                } else if (GameState.getInstance().gridValues[i][0] == 2) {
                    reservedSlots[1] = keyBits[i];
                    reserved = true;
                } else if (GameState.getInstance().gridValues[i][0] == 3) {
                    reservedSlots[2] = keyBits[i];
                    reserved = true;
                } else if (GameState.getInstance().gridValues[i][0] == 4) {
                    reservedSlots[3] = keyBits[i];
                    reserved = true;
                }
            }
            if (i < 9) {
                slotList[i] = reserved ? (byte) -1 : i;
            }
        }

        // Replace reserved entries with free extra slots (9-12)
        byte nextIndex = 0;
        for (byte i = 0; i < 9; i++) {
            if (slotList[i] == -1) {
                for (; nextIndex < 4; nextIndex++) {
                    // If digit slot 1 is reserved and extra slot 9 is taken but 10 is free,
                    // slotList[1] becomes 10. Each extra slot is given out at most once because
                    // nextIndex only moves forward.
                    if (GameState.getInstance().gridValues[nextIndex + 9][0] != 1
                        && GameState.getInstance().gridValues[nextIndex + 9][0] != 4
                        && GameState.getInstance().gridValues[nextIndex + 9][0] != 2
                        && GameState.getInstance().gridValues[nextIndex + 9][0] != 3) {
                        slotList[i] = (byte) (nextIndex + 9);
                        // The break skips the loop's own increment, so nextIndex must be advanced
                        // here.
                        nextIndex++;
                        break;
                    }
                }
            }
        }

        slotMap = slotList;
    }

    /**
     * Fills the background, then draws a vertical bar from panelY + 16 down to 35 pixels above the
     * bottom, 12 pixels in from the right edge.
     */
    public void drawHeaderPanel(Graphics g, int barMax, int panelY, int barStep, int barValue) {
        // 背景
        UiRenderer.getInstance().drawBackground(13866046);

        // 进度条
        drawProgressBar(
            g,
            GameConfig.screenWidth - 12,
            panelY + 16,
            GameConfig.screenHeight - 35,
            barValue,
            barMax,
            barStep,
            false
        );
    }

    /**
     * Draws the header panel and then the title centred at y 10, using the Graphics HCENTER and
     * TOP anchor flags.
     */
    public void drawTitledPanel(Graphics g, String title, int titleColor, int barValue, int barMax, int barStep) {
        drawHeaderPanel(g, 0, GameConfig.fontHeight, barMax, barStep);
        g.setColor(titleColor);
        g.drawString(title, GameConfig.screenWidth / 2, 10, 17);
        drawProgress(g, barStep, barValue, barMax);
    }

    public void drawTitledPanelWithBack(Graphics g, String title, int titleColor, int barValue, int barMax, int barStep) {
        drawHeader(g, title);
        drawProgressBar(
            g,
            GameConfig.screenWidth - 12,
            GameConfig.fontHeight + 16,
            GameConfig.screenHeight - 35,
            barStep,
            0,
            barMax,
            false
        );
        g.setColor(titleColor);
        drawProgress(g, barStep, barValue, barMax);
    }

    /**
     * Draws the background, a 30-pixel title bar and a body panel starting at y 38 that stops 31
     * pixels above the bottom; with height 208 the body is 139 pixels tall.
     */
    public void drawHeader(Graphics g, String title) {
        UiRenderer.getInstance().drawBackground(13866046);

        int x = 0;
        int y = 38;
        short w = GameConfig.screenWidth;
        int h = GameConfig.screenHeight - y - 31;

        // Title bar
        UiRenderer.getInstance().drawTitleBar(
            g,
            title,
            9263661,
            LayoutConstants.dialogX,
            0,
            LayoutConstants.innerRightX,
            30
        );

        // Body panel
        UiRenderer.getInstance().drawPanel(
            x, y, w, h,
            new int[]{ 8142636, 14995858, 16314576 }
        );
    }

    /**
     * Marks the next key release to be checked by KeyReleased.
     */
    @Override
    public void showNotify() {
        // Back from a native form: the release of the soft key that closed it comes here next.
        skipNextKey = true;
    }

    @Override
    public void hideNotify() {

    }

    // ── Initialize state table with default values (-1). ──

    public void initStateTable() {
        // The table is allocated once and refilled with -1 on every call; readStateTable relies on
        // it already being allocated.
        int instances = 2;
        int rows = 2;
        if (GameState.gridCache == null) {
            GameState.gridCache = new int[instances][rows][StateTables.stateKeys.length][2];
        }
        for (int si = 0; si < instances; si++) {
            for (int si2 = 0; si2 < rows; si2++) {
                for (int key = 0; key < StateTables.stateKeys.length; key++) {
                    GameState.gridCache[si][si2][key][0] = -1;
                    GameState.gridCache[si][si2][key][1] = -1;
                }
            }
        }
    }

    // ── Read the state table from a binary stream. ──

    public void readStateTable(DataInputStream stream) {
        // Skips one leading byte, then reads exactly four blocks, each a 1-based row byte and
        // column byte followed by a low and high short per state key. Any read failure is rethrown
        // unchanged without being wrapped.
        try {
            stream.readByte();
            for (int ti = 0; ti < 4; ti++) {
                byte row = (byte) (stream.readByte() - 1);
                byte col = (byte) (stream.readByte() - 1);
                for (int key = 0; key < StateTables.stateKeys.length; key++) {
                    // Stored as [col][row]. applyStateTable reads [race - 1][gender - 1], so the
                    // column byte corresponds to race and the row byte to gender. initStateTable
                    // must have allocated the table first.
                    GameState.gridCache[col][row][key][0] = stream.readShort();
                    GameState.gridCache[col][row][key][1] = stream.readShort();
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // ── Apply state table values to a combatant. ──

    public void applyStateTable(Combatant c) {
        // c.race and c.gender are 1-based and must be 1 or 2. A null combatant is ignored.
        if (c != null) {
            for (int i = 0; i < StateTables.stateKeys.length; i++) {
                c.setStat(
                    (short) StateTables.stateKeys[i],
                    (short) GameState.gridCache[c.race - 1][c.gender - 1][i][0],
                    (short) GameState.gridCache[c.race - 1][c.gender - 1][i][1]
                );
            }
        }
    }

    // ── Initialize count table with default values (-1). ──

    public void initCountTable() {
        // The four job rows are allocated once and refilled with -1 on every call, so
        // readCountTable must come after this.
        int rows = 4;
        if (GameState.pathCache == null) {
            GameState.pathCache = new int[rows][StateTables.countKeys.length][2];
        }

        for (int si = 0; si < rows; si++) {
            for (int key = 0; key < StateTables.countKeys.length; key++) {
                GameState.pathCache[si][key][0] = -1;
                GameState.pathCache[si][key][1] = -1;
            }
        }
    }

    // ── Read count table from stream. ──

    public void readCountTable(DataInputStream stream) {
        // The block count comes from the stream. Each block has a 1-based job byte and a pair of
        // shorts per count key; keys whose id is -1 or 2 carry one extra byte, which is read and
        // discarded.
        try {
            byte typeCount = stream.readByte();
            for (int ti = 0; ti < typeCount; ti++) {
                byte idx = stream.readByte();
                for (int key = 0; key < StateTables.countKeys.length; key++) {
                    GameState.pathCache[idx - 1][key][0] = stream.readShort();
                    GameState.pathCache[idx - 1][key][1] = stream.readShort();
                    if (StateTables.countKeys[key] == -1 || StateTables.countKeys[key] == 2) {
                        stream.readByte();
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // ── Apply count table values to a combatant. ──

    public void applyCountTable(Combatant c) {
        // c.job is 1-based and must be 1 to 4.
        if (c != null) {
            for (int i = 0; i < StateTables.countKeys.length; i++) {
                c.setStat(
                    (short) StateTables.countKeys[i],
                    (short) GameState.pathCache[c.job - 1][i][0],
                    (short) GameState.pathCache[c.job - 1][i][1]
                );
            }
        }
    }

    /**
     * Sets the static defaults when the class loads: input enabled and the two alternate code
     * tables that mapKeyCode checks, index for index with digitKeyCodes.
     */
    public static void cinitclone() {
        enabled = true;

        // 数字键的备用字符码
        altKeyCodesA = new int[]{ 'm', 'r', 't', 'y', 'f', 'g', 'h', 'v', 'b', 'n', 'u', 'j' };
        // Same as the first table except at index 3, so both 'y' and 'z' map to the digit 3 code.
        altKeyCodesB = new int[]{ 'm', 'r', 't', 'z', 'f', 'g', 'h', 'v', 'b', 'n', 'u', 'j' };
    }

    /**
     * Resets every static so getInstance returns null and key mapping can no longer be used until
     * cinitclone runs again.
     */
    public static void clears() {
        instance = null;

        enabled = false;
        ticks = 0;
        renderTicks = 0;
        graphics = null;

        altKeyCodesA = null;
        altKeyCodesB = null;
    }

    /**
     * Throws the given throwable unchanged, checked or not, because the cast to T is erased and
     * not checked at run time. The declared return type lets callers write throw rethrow(t), which
     * satisfies the compiler without wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
