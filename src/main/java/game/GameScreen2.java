package game;

import game.ixtatec.microedition.lcdui.Kalvaz;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main canvas: key and pointer input, the frame loop and shared UI drawing.
public class GameScreen2 extends Kalvaz implements Runnable {

    // ---------- Singleton / loop state ----------

    private static GameScreen2 instance;

    public long cur;
    public long frameTime;
    public long frameInterval;
    public long lastFrameMillis;

    public static boolean active;
    public static long tickCount;
    public static long frameCount;

    private final long minFrame = 100L; // ms per main-loop tick (10 Hz)
    // ---------- Sub-panels ----------

    public GameScreen sessionPanel;
    public GameScreen mapPanel;
    public GameScreen chatPanel;
    public GameScreen menuPanel;
    public GameScreen statusPanel;
    public GameScreen dialogPanel;
    public GameScreen tipPanel;
    public static Graphics screenGraphics;

    // ---------- Keypad bookkeeping ----------

    private int pressedKeys;
    private int releasedKeys;
    private int heldKeys;
    public int prevReleasedKeys;
    private int prevHeldKeys;
    private int prevPressedKeys;
    private boolean keysLocked;
    private boolean skipNextRelease;
    private Hashtable keyPressTimes = new Hashtable(1);

    public int keyA = -1;
    public int keyB = -3;
    public int keyC = -2;
    public int keyD = -4;
    public int keyE = -5;
    public int keyF = -6;
    public int keyG = -7;
    public int keyH = -8;

    // Key codes of the digits, * and #
    private final int keyPound = '#';
    private final int keyStar = '*';
    private final int key0 = '0';
    private final int key1 = '1';
    private final int key2 = '2';
    private final int key3 = '3';
    private final int key4 = '4';
    private final int key5 = '5';
    private final int key6 = '6';
    private final int key7 = '7';
    private final int key8 = '8';
    private final int key9 = '9';

    public int[] keyCodes = {key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyStar, keyPound};
    public static int[] altKeyCodesA;
    public static int[] altKeyCodesB;

    // ---------- Selection state ----------

    public byte selectedIndex;
    public byte rightSoftState;

    private boolean sessionHidden;

    // ---------- Toast notifications ----------

    public Vector toasts; // of ItemInfo

    // ---------- Slot layout ----------

    private long lastTickMillis;
    public int[] equippedIds;
    public byte[] slotOrder;

    private int pointerDownX = -1;
    private int pointerDownY = -1;
    private int pointerX = -1;
    private int pointerY = -1;
    private int releaseX = -1;
    private int releaseY = -1;
    public int tapX = -1;
    public int tapY = -1;
    public int dragX = -1;
    public int dragY = -1;
    private int lastReleaseX = -1;
    private int lastReleaseY = -1;
    public boolean pointerDown;
    public boolean pointerUp;
    public boolean hasPointer;
    public boolean tapPending;

    // ---------- Banner state ----------

    private boolean wideLayout = false;
    private Image backgroundImage = null;
    long inputSource = 0L;
    private short scrollOffset;
    private short scrollSpeed;
    private byte bannerY;
    private short bannerTextX;
    public byte bannerState;
    private String[] bannerLines;
    public boolean inGame;
    public short panelX;
    public short panelY;
    private Sprite mainSprite = null;
    private int spriteX = -1;
    private int spriteY = 0;
    private int spriteHeight = 28;
    Date clock = new Date();
    int leftBtnX;
    int btnY;
    int rightBtnX;
    public boolean scrollBarVisible;
    public short barX;
    public short barTop;
    public short barBottom;
    public short barLength;
    public short thumbLength;
    public short thumbOffset;
    public byte alignMode;
    public byte paddingX = 15;
    public byte paddingY = 10;
    private short toastWidth;
    private int[] toastLineWidths;
    private int toastYOverride = 0;
    private int messageDuration;
    private byte maxToasts = 3;
    private int buttonWidth = 50;
    private int buttonHeight = 22;

    public ItemGrid overlay = null;

    static {
        Static.regClass(36);
        cinitclone();
    }

    // ---------- Ctor ----------

    public GameScreen2() {
        setFullScreenMode(true);

        short width = (short) getWidth();
        short height = (short) getHeight();

        if (GameConfig.armorMax != width || GameConfig.weaponMax != height) {
            GameConfig.armorMax = width;
            GameConfig.weaponMax = height;

            if (GameConfig.platform != null && GameConfig.platform.length() > 0) {
                String platformName = GameConfig.platform.toLowerCase();
                // Force 176x208 on Nokia N70, N72 and 7610.
                if (platformName.indexOf("nokian70") >= 0
                        || platformName.indexOf("nokian72") >= 0
                        || platformName.indexOf("nokia7610") >= 0) {
                    GameConfig.armorMax = 176;
                    GameConfig.weaponMax = 208;
                }
            }

            short armorW = GameConfig.armorMax;
            short weaponH = GameConfig.weaponMax;

            GameConfig.mapId = (byte) ((GameConfig.armorMax / 16) - 2);
            if (armorW > 210) {
                GameConfig.iconId = 10;
            } else {
                GameConfig.iconId = 8;
            }
            GameConfig.weaponType = (byte) ((GameConfig.weaponMax - 38 - 31 - 12) / GameConfig.fontHeight);
            GameConfig.armorType = (GameConfig.weaponType < 10) ? (byte) 10 : GameConfig.weaponType;
            GameConfig.bossId = (short) ((GameConfig.weaponMax - (GameConfig.fontHeight << 1) - 34) / 2);
            GameConfig.ringMax = GameConfig.weaponMax;
        }

        instance = this;
        if (hasPointerEvents()) {
            hasPointer = true;
        } else {
            hasPointer = false;
        }
        lastTickMillis = (int) System.currentTimeMillis();
    }

    public static GameScreen2 getInstance() {
        return instance;
    }


    // ---------- Pointer / input capture ----------

    protected void pointerPressed(int x, int y) {
        pointerDown = true;
        pointerUp = false;
        pointerDownX = x;
        pointerDownY = y;
        pointerX = x;
        pointerY = y;
    }

    protected void pointerReleased(int x, int y) {
        pointerDown = false;
        pointerUp = true;
        releaseX = x;
        releaseY = y;
        pointerX = -1;
        pointerY = -1;
    }

    protected void pointerDragged(int x, int y) {
        pointerDown = true;
        pointerUp = false;
        releaseX = x;
        releaseY = y;
        pointerX = -1;
        pointerY = -1;
    }

    private void snapshotPointer() {
        tapX = pointerDownX;
        tapY = pointerDownY;
        dragX = pointerX;
        dragY = pointerY;
        lastReleaseX = releaseX;
        lastReleaseY = releaseY;
        pointerDownX = -1;
        pointerDownY = -1;
        releaseX = -1;
        releaseY = -1;
        tapPending = true;
    }

    public void clearPointer() {
        tapX = -1;
        tapY = -1;
        dragX = -1;
        dragY = -1;
        lastReleaseX = -1;
        lastReleaseY = -1;
        tapPending = false;
    }

    public boolean isTapInRect(int x, int y, int w, int h) {
        if ((tapPending && tapX >= x && tapX <= x + w && tapY >= y && tapY <= y + h)) {
            return true;
        }
        return false;
    }

    public boolean consumeTapInRect(int x, int y, int w, int h) {
        if (tapPending && tapX >= x && tapX <= x + w && tapY >= y && tapY <= y + h) {
            tapPending = false;
            return true;
        }
        return false;
    }

    public boolean consumeReleaseInRect(int x, int y, int w, int h) {
        if (tapPending && lastReleaseX >= x && lastReleaseX <= x + w && lastReleaseY >= y && lastReleaseY <= y + h) {
            tapPending = false;
            return true;
        }
        return false;
    }

    public boolean consumeReleaseInArea(int x, int y, int w, int h) {
        if (tapPending && lastReleaseX >= x && lastReleaseX <= x + w && lastReleaseY >= y && lastReleaseY <= y + h) {
            tapPending = false;
            return true;
        }
        return false;
    }

    /** Convert a tap coordinate into a tile (screen/16). */
    public byte[] getTouchTile(boolean useTap) {
        int px = -1;
        int py = -1;
        if (useTap) {
            px = tapX;
            py = tapY;
        } else {
            px = lastReleaseX;
            py = lastReleaseY;
        }
        if (px == -1) {
            return null;
        }
        byte[] rc = new byte[2];
        rc[0] = (byte) ((px + GameState.getInstance().viewX) / 16);
        rc[1] = (byte) ((py + GameState.getInstance().viewY) / 16);
        return rc;
    }

    // ---------- Keypad helpers ----------

    public void KeyPressed(int keyCode) {
        if (keysLocked) {
            return;
        }
        int mask = keyToMask(keyCode);
        heldKeys = 0;
        keyPressTimes.clear();
        pressedKeys |= mask;
        heldKeys |= mask;
        keyPressTimes.put(new Integer(mask), new Long(System.currentTimeMillis()));
    }

    public void KeyReleased(int keyCode) {
        if (keysLocked) {
            return;
        }
        if (skipNextRelease) {
            skipNextRelease = false;
            return;
        }
        int mask = keyToMask(keyCode);
        releasedKeys |= mask;
        heldKeys &= ~mask;
        keyPressTimes.remove(new Integer(mask));
    }

    private void shiftKeyState() {
        prevPressedKeys = pressedKeys;
        prevHeldKeys = heldKeys;
        prevReleasedKeys = releasedKeys;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    public void resetKeyState() {
        pressedKeys = 0;
        prevPressedKeys = 0;
        releasedKeys = 0;
        prevReleasedKeys = 0;
        heldKeys = 0;
        prevHeldKeys = 0;
    }

    private int normalizeKey(int key) {
        for (int idx = 0; idx < keyCodes.length; ++idx) {
            if (keyCodes[idx] == key || key == altKeyCodesA[idx] || key == altKeyCodesB[idx]) {
                return keyCodes[idx];
            }
        }
        return key;
    }

    private int keyToMask(int key) {
        int code = normalizeKey(key);
        switch (code) {
            case key0:
                return 1;
            case key1:
                return 2;
            case key2:
                return 4;
            case key3:
                return 8;
            case key4:
                return 16;
            case key5:
                return 32;
            case key6:
                return 64;
            case key7:
                return 128;
            case key8:
                return 256;
            case key9:
                return 512;
            case keyStar:
                return 2048;
            case keyPound:
                return 1024;
            default:
                if (code == keyF) return 65536;
                if (code == keyG) return 131072;
                if (code == keyE) return 262144;
                if (code == keyH) return 524288;
                if (code == keyA) return 4096;
                if (code == keyC) return 8192;
                if (code == keyB) return 16384;
                if (code == keyD) return 32768;
                return 0;
        }
    }

    public boolean isKeyPressed(int mask) {
        return (prevPressedKeys & mask) != 0;
    }

    public boolean isKeyReleased(int mask) {
        return (prevReleasedKeys & mask) != 0;
    }

    public boolean isKeyHeld(int mask) {
        return (prevHeldKeys & mask) != 0;
    }

    public boolean isKeyHeldFor(int mask, long duration) {
        boolean held = false;
        if (isKeyHeld(mask)) {
            long now = System.currentTimeMillis();
            if (keyPressTimes.containsKey(new Integer(mask))
                    && now - (Long) keyPressTimes.get(new Integer(mask)) >= duration) {
                held = true;
            }
        }
        return held;
    }

    public int getReleasedMask() {
        return prevReleasedKeys;
    }

    public int getHeldMask() {
        return prevHeldKeys;
    }

    public boolean isEnabled() {
        return active;
    }

    public void setEnabled(boolean enabled) {
        if (active != enabled) {
            resetKeyState();
        }
        active = enabled;
    }

    // ---------- PAINT ----------

    protected void PAINT(Graphics graphics) {
        screenGraphics = graphics;
        GameConfig.armorMax = (short) getWidth();
        GameConfig.weaponMax = (short) getHeight();
        try {
            screenGraphics.setFont(GameConfig.font);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
            updatePanels();
            if (toasts != null) {
                drawToasts();
            }
            if (bannerState != 0) {
                drawBanner(screenGraphics);
            }
            if (inGame) {
                drawSprite(screenGraphics);
            }
            drawDebugInfo(screenGraphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void drawDebugInfo(Graphics graphics) {
        graphics.setColor(16711680);
        if (GameConfig.enableLog) {
            graphics.setColor(255);
            graphics.fillRect(0, 0, 120, 50);
            graphics.setColor(16711680);
            graphics.drawString("流量：上行/下行(byte): ", 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(new StringBuffer().append(GameConfig.lastSyncTime).append("/").append(GameConfig.lastSaveTime).toString(), 0, 15, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(new StringBuffer().append("运行时间: ").append((System.currentTimeMillis() - GameConfig.lastLoadTime) / 1000L).append("(s)").toString(), 0, 30, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawLines(Graphics graphics, String[] lines, int x, int y, short start, byte count, byte align) {
        if (lines == null) {
            return;
        }
        Font font = graphics.getFont();
        graphics.setFont(GameConfig.font);
        graphics.setColor(8142636);
        if (lines.length > count) {
            for (byte index = 0; index < count; ++index) {
                graphics.drawString(lines[(index + start)], x, y + index * GameConfig.fontHeight, align);
            }
        } else {
            for (byte index = 0; index < lines.length; ++index) {
                graphics.drawString(lines[index], x, y + index * GameConfig.fontHeight, align);
            }
        }
        graphics.setFont(font);
    }

    private void scrollBannerIn() {
        scrollOffset -= scrollSpeed;
        if (scrollOffset <= 0) {
            scrollOffset = 0;
            bannerY += 4;
            if (bannerY >= GameConfig.fontHeight) {
                bannerY = GameConfig.fontHeight;
                bannerState = 2;
            }
        }
    }

    private void scrollBannerOut() {
        bannerY -= 4;
        if (bannerY <= 0) {
            bannerY = 1;
            scrollOffset -= scrollSpeed * 2;
            if (scrollOffset <= (-GameConfig.armorMax)) {
                bannerState = 0;
                scrollOffset = (short) (-GameConfig.armorMax);
                bannerLines = null;
            }
        }
    }

    private void drawBanner(Graphics graphics) {
        short y16 = (short) (GameState.getInstance().viewWidth / 16);
        if (bannerState == 1) {
            scrollBannerIn();
        } else if (bannerState == 3) {
            scrollBannerOut();
        }
        Draw.drawStyledStrip(graphics, (byte) 3, scrollOffset, y16 + (GameConfig.fontHeight - bannerY) / 2, GameConfig.armorMax, bannerY);
        Font font = graphics.getFont();
        graphics.setFont(GameConfig.font);
        if (bannerState == 2) {
            graphics.setColor(16711680);
            graphics.drawString(bannerLines[0], GameConfig.armorMax + bannerTextX, y16, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setFont(font);
    }

    public void addBannerLine(String line) {
        if (bannerLines == null) {
            bannerLines = new String[1];
            bannerLines[0] = line;
        } else {
            String[] old = bannerLines;
            bannerLines = new String[old.length + 1];
            System.arraycopy(old, 0, bannerLines, 0, old.length);
            bannerLines[old.length] = line;
        }
        scrollSpeed = (short) (GameConfig.armorMax / 5);
        if (bannerState == 0 || bannerState == 3) {
            bannerState = 1;
            bannerY = 1;
            scrollOffset = (short) GameConfig.armorMax;
        }
    }

    public void addChatMessage(String message) {
        if (GameState.getInstance().buffList == null) {
            GameState.getInstance().buffList = new Vector(1, 1);
            GameState.getInstance().buffList.insertElementAt(message, 0);
        } else {
            GameState.getInstance().buffList.insertElementAt(message, 0);
            if (GameState.getInstance().buffList.size() > GameConfig.armorType) {
                // Newest entries are at index 0; drop the oldest one.
                GameState.getInstance().buffList.removeElementAt(GameState.getInstance().buffList.size() - 1);
            }
        }

        // Refresh the battle UI while it shows screen 42.
        if (mapPanel != null && BattleUi.getInstance().getState() == 42) {
            BattleUi.getInstance().holdScroll = false;
            BattleUi.getInstance().refresh();
            BattleUi.getInstance().show((byte) 5);
        }
    }

    private void removeBannerLine() {
        if (bannerLines.length <= 1) {
            bannerState = 3;
            return;
        }
        String[] old = bannerLines;
        bannerLines = new String[old.length - 1];
        System.arraycopy(old, 1, bannerLines, 0, bannerLines.length);
    }

    public void setInGame(boolean inGame) {
        if (inGame) {
            mainSprite = SpriteFactory.createSprite(0, SpriteFactory.loadSpriteData("tortoise", "tortoise"), "tortoise", "tortoise", "ingame");
            if (GameConfig.playerState == 1) {
                panelX = (short) (GameConfig.armorMax / 2);
                panelY = (short) (Draw.centerY - (spriteHeight >> 1));
            } else {
                panelX = (short) (GameConfig.armorMax / 2);
                panelY = (short) (Draw.centerY - (spriteHeight >> 1));
            }
        } else if (mainSprite != null) {
            mainSprite = null;
        }
        this.inGame = inGame;
    }

    public void drawSprite(Graphics graphics) {
        drawSpriteAt(graphics, mainSprite, spriteX, spriteY, panelX, panelY);
    }

    public void drawSpriteAt(Graphics graphics, Sprite sprite, int x, int frame, int drawX, int drawY) {
        int px = drawX;
        int py = drawY;
        updateSprite(sprite, x, frame);
        if (sprite != null) {
            sprite.drawAll(graphics, px, py);
        }
    }

    private void updateSprite(Sprite sprite, int x, int frame) {
        int newFrame = frame;
        if (sprite == null || newFrame == -1) {
            if (sprite == null) {
                return;
            }
            return;
        }
        if (sprite.getFrame() != newFrame) {
            sprite.setFrame(newFrame);
        }
        sprite.update();
    }

    // ---------- Main game loop ----------

    public void run() {
        try {
            while (SceneManager.running) {
                if (SceneManager.getInstance().useSystemTime) {
                    cur = System.currentTimeMillis();
                } else {
                    clock = new Date();
                    cur = clock.getTime();
                }

                int elapsed = (int) (cur - lastTickMillis);
                if (elapsed < minFrame) {
                    continue;
                }

                ++tickCount;
                ++frameCount;
                if (tickCount < 0L) tickCount = 0L;
                if (frameCount < 0L) frameCount = 0L;

                // Each tick: rotate the keypad state.
                {
                    shiftKeyState();
                    if (hasPointer) {
                        snapshotPointer();
                    }

                    if (bannerState == 2) {
                        if (bannerTextX >= (-(GameConfig.font.stringWidth(bannerLines[0]) + GameConfig.armorMax))) {
                            bannerTextX -= 4;
                        } else {
                            bannerTextX = 0;
                            removeBannerLine();
                        }
                    }
                }

                // Update each panel for the scene types, last to first.
                try {
                    boolean processOverlays = true;
                    boolean processModal = true;

                    for (int idx = SceneManager.getInstance().sceneStack.length - 1; idx >= 0 && idx < SceneManager.getInstance().sceneStack.length; --idx) {
                        switch (SceneManager.getInstance().sceneStack[idx]) {
                            case 1:
                            case 2:
                                if (processModal && sessionPanel != null) {
                                    sessionPanel.update(elapsed);
                                }
                                break;
                            case 3:
                            case 9:
                                if (processOverlays && mapPanel != null) {
                                    mapPanel.update(elapsed);
                                }
                                break;
                            case 4:
                                if (statusPanel != null) {
                                    statusPanel.update(elapsed);
                                }
                                break;
                            case 5:
                            case 8:
                            case 10:
                                if (dialogPanel != null) {
                                    dialogPanel.update(elapsed);
                                    processOverlays = false;
                                }
                                break;
                            case 6:
                                if (menuPanel != null) {
                                    menuPanel.update(elapsed);
                                    processModal = false;
                                }
                                break;
                            case 7:
                                if (processOverlays && chatPanel != null) {
                                    chatPanel.update(elapsed);
                                }
                                break;
                            case 11:
                                if (tipPanel != null) {
                                    tipPanel.update(elapsed);
                                }
                                break;
                        }
                    }

                    repaint();
                    serviceRepaints();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Toast lifecycle (timed auto-dismiss).
                synchronized (this) {
                    if (toasts != null) {
                        for (int t = 0; t < Math.min(toasts.size(), 3); ++t) {
                            ItemInfo item = (ItemInfo) toasts.elementAt(t);
                            --item.rarity;
                            if (item.rarity < 0
                                    || (getInstance().consumeReleaseInRect(0, 0, GameConfig.armorMax, GameConfig.weaponMax)
                                    || getInstance().hasPressedKey()) && item.rarity < 10) {
                                toasts.removeElementAt(t);
                                break;
                            }
                        }
                        if (toasts.isEmpty()) {
                            toasts = null;
                        }
                    }
                }

                long after;
                if (SceneManager.getInstance().useSystemTime) {
                    after = System.currentTimeMillis();
                } else {
                    clock = new Date();
                    after = clock.getTime();
                }

                lastTickMillis = cur;
                frameTime = after - cur;
                frameInterval = (int) (after - lastFrameMillis);
                lastFrameMillis = after;

                if (frameTime < minFrame) {
                    Thread.sleep(minFrame - frameTime);
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public void setSessionHidden(boolean hidden) {
        sessionHidden = hidden;
    }

    // ---------- Slot helpers ----------

    public byte findFreeSlot(boolean checkUsed) {
        if (checkUsed) {
            for (byte idx = 0; idx < 4; ++idx) {
                if (equippedIds[idx] == prevPressedKeys) {
                    return -1;
                }
            }
        }
        return slotForMask(prevPressedKeys);
    }

    public byte slotForMask(int mask) {
        int slot = -1;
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
                break;
        }
        return (byte) slot;
    }

    public byte slotForPressed() {
        int slot = -1;
        switch (prevPressedKeys) {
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
                break;
        }
        return (byte) slot;
    }


    public byte heldDirection() {
        if (isKeyHeld(2)) return '\0';
        if (isKeyHeld(4)) return '\u0001';
        if (isKeyHeld(8)) return '\u0002';
        if (isKeyHeld(16)) return '\u0003';
        if (isKeyHeld(32)) return '\u0004';
        if (isKeyHeld(64)) return '\u0005';
        if (isKeyHeld(128)) return '\u0006';
        if (isKeyHeld(256)) return '\u0007';
        if (isKeyHeld(512)) return '\b';
        return -1;
    }

    /** Direction (0..8) for the just-pressed numeric key, or -1. */
    public byte pressedDirection() {
        if (isKeyPressed(2)) return '\0';
        if (isKeyPressed(4)) return '\u0001';
        if (isKeyPressed(8)) return '\u0002';
        if (isKeyPressed(16)) return '\u0003';
        if (isKeyPressed(32)) return '\u0004';
        if (isKeyPressed(64)) return '\u0005';
        if (isKeyPressed(128)) return '\u0006';
        if (isKeyPressed(256)) return '\u0007';
        if (isKeyPressed(512)) return '\b';
        return -1;
    }

    /** Slot index (0..9) for the just-pressed digit, or -1. */
    public byte pressedSlot() {
        int slot = -1;
        switch (prevPressedKeys) {
            case 1:      // key0
                slot = 0;
                break;
            case 2:      // key1
                slot = 1;
                break;
            case 4:      // key2
                slot = 2;
                break;
            case 8:
                slot = 3;
                break;
            case 16:
                slot = 4;
                break;
            case 32:
                slot = 5;
                break;
            case 64:
                slot = 6;
                break;
            case 128:
                slot = 7;
                break;
            case 256:
                slot = 8;
                break;
            case 512:
                slot = 9;
                break;
            default:
                break;
        }
        return (byte) slot;
    }

    public boolean hasPressedKey() {
        return prevPressedKeys != 0;
    }

    public boolean hasReleasedKey() {
        return prevReleasedKeys != 0;
    }

    // ---------- Soft-key bar ----------

    public void drawSoftKeys(Graphics graphics, byte unusedByte, byte leftIndex, byte rightIndex, boolean visible) {
        if (!visible) {
            return;
        }
        short leftWidth = 0;
        short rightWidth = 0;

        short barHeight = (short) (GameConfig.fontHeight + 6);
        short barY = (short) (GameConfig.weaponMax - barHeight - 7);

        if (leftIndex != 100) {
            leftWidth = (short) GameConfig.font.stringWidth(new StringBuffer().append(DataTables.softKeyLabels[leftIndex]).append(10).toString());
            int x = 10;
            Draw.drawGradientRect(x, barY, leftWidth, barHeight,
                    selectedIndex == 0
                            ? new int[]{16314576, 16753705, 16753705}
                            : new int[]{10176054, 16739958},
                    true);
            Draw.drawColoredString(DataTables.softKeyLabels[leftIndex], x + 8, barY + (barHeight - GameConfig.fontHeight) / 2, 8399402, Graphics.TOP | Graphics.LEFT);
        }

        if (rightIndex != 100) {
            rightWidth = (short) GameConfig.font.stringWidth(new StringBuffer().append(DataTables.softKeyLabels[rightIndex]).append(10).toString());
            short rightX = (short) (GameConfig.armorMax - 10 - rightWidth);
            Draw.drawGradientRect(rightX, barY, rightWidth, barHeight,
                    rightSoftState == 0
                            ? new int[]{16314576, 16753705, 16753705}
                            : new int[]{10176054, 16739958},
                    true);
            Draw.drawColoredString(DataTables.softKeyLabels[rightIndex], rightX + 8, barY + (barHeight - GameConfig.fontHeight) / 2, 8399402, Graphics.TOP | Graphics.LEFT);
        }
        if (leftIndex != 100 || rightIndex != 100) {
            setButtonSize(Math.max(leftWidth, rightWidth) + 12, barHeight + 10);
        }
    }

    public void drawSoftKeysAt(Graphics graphics, byte unusedByte, byte leftIndex, byte rightIndex, boolean visible, int x, int y, int width) {
        if (!visible) {
            return;
        }
        btnY = y - 2;
        setButtonSize(width / 2, GameConfig.fontHeight + 4);
        short textY = (short) (btnY + 2);
        if (leftIndex != 100) {
            leftBtnX = x + 3;
            short textX = (short) (leftBtnX + 4);
            Draw.drawGradientRect(leftBtnX, btnY, GameConfig.font.stringWidth(DataTables.softKeyLabels[leftIndex]) + 9, GameConfig.fontHeight + 2, PanelLayout.selectedColors, true);
            Draw.drawColoredString(DataTables.softKeyLabels[leftIndex], textX + 1, textY - 1, 8399402, Graphics.TOP | Graphics.LEFT);
        }
        if (rightIndex != 100) {
            rightBtnX = x + width - GameConfig.font.stringWidth(DataTables.softKeyLabels[rightIndex]) - 12;
            short textX = (short) (rightBtnX + 4);
            Draw.drawGradientRect(rightBtnX, btnY, GameConfig.font.stringWidth(DataTables.softKeyLabels[rightIndex]) + 9, GameConfig.fontHeight + 2, PanelLayout.selectedColors, true);
            Draw.drawColoredString(DataTables.softKeyLabels[rightIndex], textX + 1, textY - 1, 8399402, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---------- Panels / chrome ----------

    public void drawCenteredBox(Graphics graphics, int width, int height) {
        Draw.drawFramedRect((short) ((GameConfig.armorMax - width) / 2), (short) ((GameConfig.weaponMax - height) / 2), width, height,
                new int[]{8537383, 16776433, 16765114, 12424807}, true, (byte) 1);
    }

    public void drawBoxAtY(Graphics graphics, int y, int width, int height) {
        Draw.drawFramedRect((short) ((GameConfig.armorMax - width) / 2), (short) y, width, height, new int[]{8537383, 16776433, 16765114, 12424807}, true, (byte) 1);
    }

    public void drawScrollBar(Graphics graphics, int offset, int total, int visible) {
        if (offset >= total) {
            scrollBarVisible = false;
            return;
        }
        scrollBarVisible = true;
        short top = (short) (GameConfig.fontHeight + 5 + 13);
        short bottom = (short) (GameConfig.weaponMax - 17 - 3 - 13);
        barX = (short) (GameConfig.armorMax - 12);
        barTop = top;
        barBottom = bottom;
        barLength = (short) (barBottom - barTop - 20);
        thumbLength = (short) (barLength * offset / total);
        thumbOffset = (short) (visible * (barLength - thumbLength) / (total - offset));
        drawScrollThumb(barX, barTop, barBottom, (short) (thumbLength - 1), thumbOffset);
    }

    public void drawProgressBar(Graphics graphics, int x, int top, int bottom, int offset, int total, int visible, boolean flag) {
        if (offset >= total) {
            scrollBarVisible = false;
            return;
        }
        scrollBarVisible = true;
        barX = (short) x;
        barTop = (short) top;
        barBottom = (short) bottom;
        barLength = (short) (bottom - top - 20);
        short filled = (short) (barLength * offset / total);
        short free = (short) (barLength - filled);
        short freeAdjusted = (short) ((total - 1) * free / total);
        thumbLength = (short) (barLength - freeAdjusted - 1);
        thumbOffset = (short) (visible * free / total);
        drawScrollThumb((short) x, (short) top, (short) bottom, thumbLength, thumbOffset);
    }

    private void drawScrollThumb(short x, short top, short bottom, short thumbLen, short thumbOff) {
        byte barWidth = ScrollList.barWidth;
        byte barPadding = ScrollList.barPadding;
        int length = bottom - top;
        short left = x;
        int topEdge = top - 2;
        ScrollList.scrollImages.drawCell(screenGraphics, 0, 0, left, topEdge + (barPadding >> 1) + barPadding);
        ScrollList.scrollImages.drawCell(screenGraphics, 0, 1, left, topEdge + length - barPadding);
        Draw.drawGradientRect(left - ((barWidth - 4) >> 1) - 1, topEdge + (barPadding >> 1) + barPadding, barWidth - 2, length - (barPadding >> 1) - (barPadding << 1),
                new int[]{14716968, 12877088, 13876596}, true);
        Draw.drawGradientRect(left - ((barWidth - 4) >> 1), topEdge + 6 + thumbOff + barPadding, barWidth - 4, thumbLen - (barPadding << 1) + barWidth,
                new int[]{12279846, 13876596, 16641976}, true);
    }

    public void showMessage(String text, int duration) {
        messageDuration = duration;
        addToastMessage(text);
    }

    public synchronized void addToastMessage(String text) {
        maxToasts = 3;
        if (toasts != null) {
            int size = toasts.size();
            for (int i = 0; i < size; i++) {
                if (((ItemInfo) toasts.elementAt(i)).name.equals(text)) {
                    return;
                }
            }
        } else {
            toasts = new Vector(1, 1);
        }
        ItemInfo item = new ItemInfo(this, null);
        item.buyPrice = 16642234;
        toastWidth = (short) (GameConfig.armorMax - 24 - (GameConfig.textMargin << 1));
        item.name = text;
        item.descriptionLines = TextRenderer.wrapText(text, toastWidth);
        toastLineWidths = new int[text.length()];
        for (int i = 0; i < item.descriptionLines.length; i++) {
            toastLineWidths[i] = GameConfig.font.stringWidth(item.descriptionLines[i]);
        }
        if (ArrayUtil.max(toastLineWidths) <= toastWidth) {
            item.requiredLevel = (short) (GameConfig.armorMax - ArrayUtil.max(toastLineWidths) >> 1);
            item.defenseBonus = ArrayUtil.max(toastLineWidths);
        } else {
            item.requiredLevel = (short) (GameConfig.armorMax - toastWidth >> 1);
            item.defenseBonus = toastWidth;
        }
        item.value = toastYOverride == 0 ? (int) (short) (GameConfig.weaponMax / 3) : toastYOverride;
        item.attackBonus = (short) (item.descriptionLines.length * GameConfig.fontHeight);
        item.rarity = 30;
        toasts.addElement(item);
    }

    private void drawToasts() {
        synchronized (this) {
            if (toasts == null) {
                return;
            }
            int y = 0;
            for (int t = 0; t < Math.min(toasts.size(), maxToasts); ++t) {
                ItemInfo item = (ItemInfo) toasts.elementAt(t);
                Draw.drawFramedRect(item.requiredLevel - (GameConfig.textMargin >> 1), item.value - 4 + y, item.defenseBonus + GameConfig.textMargin, item.attackBonus + 8,
                        new int[]{6494722, 16777215, 16763066, 11370322}, true, (byte) 1);
                for (byte line = 0; line < item.descriptionLines.length; ++line) {
                    Draw.drawColoredString(item.descriptionLines[line], item.requiredLevel, item.value + line * GameConfig.fontHeight + y, item.buyPrice, Graphics.TOP | Graphics.LEFT);
                }
                y += item.attackBonus + 8 + 2;
            }
        }
    }

    public void setButtonSize(int width, int height) {
        buttonWidth = width;
        buttonHeight = height;
    }

    public boolean isBottomLeftTapped() {
        return consumeTapInRect(0, GameConfig.weaponMax - buttonHeight, buttonWidth, buttonHeight);
    }

    public boolean isBottomRightTapped() {
        return consumeTapInRect(GameConfig.armorMax - buttonWidth, GameConfig.weaponMax - buttonHeight, buttonWidth, buttonHeight);
    }

    public boolean isTapOutside(int x, int y, int w, int h) {
        if (tapPending) {
            if ((tapX > 0 && tapX < x) || (tapX > x + w && tapX < GameConfig.armorMax) || (tapY < y && tapY > 0) || (tapY < GameConfig.weaponMax && tapY > y + h)) {
                tapPending = false;
                return true;
            }
        }
        return false;
    }

    public boolean isLeftBtnTapped() {
        return consumeTapInRect(leftBtnX, btnY, buttonWidth, buttonHeight);
    }

    public boolean isRightBtnTapped() {
        return consumeTapInRect(GameConfig.armorMax - buttonWidth - leftBtnX, btnY, buttonWidth, buttonHeight);
    }

    public void clearScreen() {
        Draw.clearArea(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
    }

    public void buildSlotOrder() {
        equippedIds = new int[4];
        byte[] slots = new byte[9];
        int[] masks = {2, 4, 8, 16, 32, 64, 128, 256, 512, 4096, 16384, 32768, 8192};
        for (byte b1 = 0; b1 < 13; ++b1) {
            int assigned = 0;
            if (GameState.getInstance().hitBoxes[b1][4] == 1) {
                if (GameState.getInstance().hitBoxes[b1][0] == 1) {
                    equippedIds[0] = masks[b1];
                    assigned = 1;
                } else if (GameState.getInstance().hitBoxes[b1][0] == 2) {
                    equippedIds[1] = masks[b1];
                    assigned = 1;
                } else if (GameState.getInstance().hitBoxes[b1][0] == 3) {
                    equippedIds[2] = masks[b1];
                    assigned = 1;
                } else if (GameState.getInstance().hitBoxes[b1][0] == 4) {
                    equippedIds[3] = masks[b1];
                    assigned = 1;
                }
            }
            if (b1 < 9) {
                if (assigned == 0) {
                    slots[b1] = b1;
                } else {
                    slots[b1] = -1;
                }
            }
        }
        byte nextFree = 0;
        for (byte slot = 0; slot < 9; ++slot) {
            if (slots[slot] == -1) {
                while (nextFree < 4) {
                    if (GameState.getInstance().hitBoxes[nextFree + 9][0] != 1
                            && GameState.getInstance().hitBoxes[nextFree + 9][0] != 4
                            && GameState.getInstance().hitBoxes[nextFree + 9][0] != 2
                            && GameState.getInstance().hitBoxes[nextFree + 9][0] != 3) {
                        slots[slot] = (byte) (nextFree + 9);
                        nextFree++;
                        break;
                    }
                    nextFree++;
                }
            }
        }
        slotOrder = slots;
    }

    public void drawTitleBar(Graphics graphics, String title) {
        UiRenderer.getInstance().drawBackdrop(13866046);
        int x = 0;
        int titleHeight = 38;
        short width = GameConfig.armorMax;
        int contentHeight = GameConfig.weaponMax - titleHeight - 31;
        UiRenderer.getInstance().drawTitleBar(graphics, title, 9263661,
                PanelLayout.centerOffsetX,
                0,
                PanelLayout.rightPanelX,
                30);
        UiRenderer.getInstance().drawPanel(x, titleHeight, width, contentHeight,
                new int[]{8142636, 14995858, 16314576});
    }

    public void drawTitledScreen(Graphics graphics, String title, int color, int total, int width, int height) {
        drawHeaderBackdrop(graphics, 0, GameConfig.fontHeight, width, height);
        graphics.setColor(color);
        graphics.drawString(title, GameConfig.armorMax / 2, 10, Graphics.TOP | Graphics.HCENTER);
        drawScrollBar(graphics, height, total, width);
    }

    public void drawFramedTitledScreen(Graphics graphics, String title, int color, int total, int width, int height) {
        drawTitleBar(graphics, title);
        drawProgressBar(graphics, GameConfig.armorMax - 12, GameConfig.fontHeight + 16, GameConfig.weaponMax - 35, height, 0, width, false);
        graphics.setColor(color);
        drawScrollBar(graphics, height, total, width);
    }

    public void drawHeaderBackdrop(Graphics graphics, int x, int y, int width, int height) {
        UiRenderer.getInstance().drawBackdrop(13866046);
        drawProgressBar(graphics, GameConfig.armorMax - 12, y + 16, GameConfig.weaponMax - 35, height, x, width, false);
    }

    // ---------- Lifecycle stubs ----------

    public void showNotify() {
        return;
    }

    public void hideNotify() {
        return;
    }

    public void initStatusTable() {
        if (GameState.colorTable4D == null) {
            GameState.colorTable4D = new int[2][2][StatTables.statusAttrIds.length][2];
        }
        for (int first = 0; first < 2; first++) {
            for (int second = 0; second < 2; second++) {
                for (int index = 0; index < StatTables.statusAttrIds.length; index++) {
                    GameState.colorTable4D[first][second][index][0] = -1;
                    GameState.colorTable4D[first][second][index][1] = -1;
                }
            }
        }
    }

    public void readStatusTable(DataInputStream stream) {
        try {
            // leading byte is not used
            stream.readByte();
            for (int i = 0; i < 4; i++) {
                byte b1 = (byte) (stream.readByte() - 1);
                byte b2 = (byte) (stream.readByte() - 1);

                // two values per attribute
                for (int i1 = 0; i1 < StatTables.statusAttrIds.length; i1++) {
                    GameState.colorTable4D[b2][b1][i1][0] = stream.readShort();
                    GameState.colorTable4D[b2][b1][i1][1] = stream.readShort();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void applyStatusTable(Avatar avatar) {
        if (avatar != null) {
            for (int i = 0; i < StatTables.statusAttrIds.length; i++) {
                avatar.setStat((short) StatTables.statusAttrIds[i], (short) GameState.colorTable4D[avatar.statusRow - 1][avatar.statusColumn - 1][i][0],
                        (short) GameState.colorTable4D[avatar.statusRow - 1][avatar.statusColumn - 1][i][1]);
            }
        }
    }

    public void initOtherTable() {
        if (GameState.colorTable3D == null) {
            GameState.colorTable3D = new int[4][StatTables.otherAttrIds.length][2];
        }
        for (int first = 0; first < 4; first++) {
            for (int index = 0; index < StatTables.otherAttrIds.length; index++) {
                GameState.colorTable3D[first][index][0] = -1;
                GameState.colorTable3D[first][index][1] = -1;
            }
        }
    }

    public void readOtherTable(DataInputStream stream) {
        try {
            byte count = stream.readByte();
            for (int i = 0; i < count; i++) {
                byte slot = stream.readByte();
                for (int i1 = 0; i1 < StatTables.otherAttrIds.length; i1++) {
                    GameState.colorTable3D[slot - 1][i1][0] = stream.readShort();
                    GameState.colorTable3D[slot - 1][i1][1] = stream.readShort();
                    if (StatTables.otherAttrIds[i1] == -1 || StatTables.otherAttrIds[i1] == 2) {
                        stream.readByte();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void applyOtherTable(Avatar avatar) {
        if (avatar != null) {
            for (int i = 0; i < StatTables.otherAttrIds.length; i++) {
                avatar.setStat((short) StatTables.otherAttrIds[i], (short) GameState.colorTable3D[avatar.otherRow - 1][i][0], (short) GameState.colorTable3D[avatar.otherRow - 1][i][1]);
            }
        }
    }

    // ---------- Panel-draw pass ----------

    private void updatePanels() {
        for (int i = 0; i < SceneManager.getInstance().sceneStack.length; ++i) {
            switch (SceneManager.getInstance().sceneStack[i]) {
                case 1:
                case 2:
                    if (!sessionHidden && sessionPanel != null) {
                        sessionPanel.draw(screenGraphics);
                    }
                    break;
                case 3:
                case 9:
                    if (mapPanel != null) {
                        mapPanel.draw(screenGraphics);
                    }
                    break;
                case 4:
                    if (statusPanel != null) {
                        statusPanel.draw(screenGraphics);
                    }
                    break;
                case 5:
                case 8:
                case 10:
                    if (dialogPanel != null) {
                        dialogPanel.draw(screenGraphics);
                    }
                    break;
                case 6:
                    if (menuPanel != null) {
                        menuPanel.draw(screenGraphics);
                    }
                    break;
                case 7:
                    if (chatPanel != null) {
                        chatPanel.draw(screenGraphics);
                    }
                    break;
                case 11:
                    if (tipPanel != null) {
                        tipPanel.draw(screenGraphics);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // ---------- Class statics ----------

    public static void cinitclone() {
        active = true;
        altKeyCodesA = new int[]{'m', 'r', 't', 'y', 'f', 'g', 'h', 'v', 'b', 'n', 'u', 'j'};
        altKeyCodesB = new int[]{'m', 'r', 't', 'z', 'f', 'g', 'h', 'v', 'b', 'n', 'u', 'j'};
    }

    public static void clears() {
        instance = null;
        active = false;
        tickCount = 0L;
        frameCount = 0L;
        screenGraphics = null;
        altKeyCodesA = null;
        altKeyCodesB = null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
