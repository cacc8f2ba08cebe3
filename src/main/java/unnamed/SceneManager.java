package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import game.CMidlet;

/**
 * The scene navigator. It keeps the open layers of GameScreen2 as a list of layer codes in
 * layerOrder, which GameScreen2's loop updates from the end and paints from the start. A code
 * is also the layer's stacking height, so layerOrder is kept in ascending order and a scene can
 * sit at more than one height: 1 the title screen and 2 the map HUD (hudLayer), 3 and 9 BattleUi
 * (statusLayer), 4 ActionPanel (overlayLayer), 5, 8 and 10 MenuPanel (popupLayer), 6
 * LoadingScreen (menuLayer), 7 TradeScreen (tipLayer), 11 InputScreen (messageLayer). The top
 * layer has the focus.
 */
public class SceneManager {
    private static SceneManager instance;
    /**
     * GameScreen2's loop runs while this is set; start sets it and destroyApp clears it.
     */
    public static boolean running;
    public boolean useSystemClock;
    public boolean devMode;
    public int[] layerOrder;
    /**
     * The next free row handed out by allocateSlots.
     */
    private short nextSlot;

    static {
        Static.regClass(19);
        cinitclone();
    }

    public SceneManager() {
        this.layerOrder = new int[0];
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /**
     * Starts the loop with the title screen, at its splash (mode 0).
     */
    public void start() {
        running = true;
        showLayer((byte) 1);
        StartScreen.getInstance().setMode((byte) 0);
    }

    /**
     * Makes a form or the game canvas current.
     */
    public void showScreen(Displayable screen) {
        Display.getDisplay(CMidlet.getInstance()).setCurrent(screen);
    }

    /**
     * The scene held by the GameScreen2 slot of a code, or null.
     */
    private GameScene sceneAt(int code) {
        GameScreen2 screen = GameScreen2.getInstance();
        switch (code) {
            case 1:
            case 2:
                return screen.hudLayer;
            case 3:
            case 9:
                return screen.statusLayer;
            case 4:
                return screen.overlayLayer;
            case 5:
            case 8:
            case 10:
                return screen.popupLayer;
            case 6:
                return screen.menuLayer;
            case 7:
                return screen.tipLayer;
            case 11:
                return screen.messageLayer;
        }
        return null;
    }

    private void setSceneAt(int code, GameScene scene) {
        GameScreen2 screen = GameScreen2.getInstance();
        switch (code) {
            case 1:
            case 2:
                screen.hudLayer = scene;
                break;
            case 3:
            case 9:
                screen.statusLayer = scene;
                break;
            case 4:
                screen.overlayLayer = scene;
                break;
            case 5:
            case 8:
            case 10:
                screen.popupLayer = scene;
                break;
            case 6:
                screen.menuLayer = scene;
                break;
            case 7:
                screen.tipLayer = scene;
                break;
            case 11:
                screen.messageLayer = scene;
                break;
        }
    }

    /**
     * Builds the scene of a code. LoadingScreen runs init in its own constructor.
     */
    private GameScene createScene(int code) {
        GameScene scene = null;
        switch (code) {
            case 1:
                scene = new StartScreen();
                break;
            case 2:
                scene = BattleScreen.getInstance();
                break;
            case 3:
            case 9:
                scene = BattleUi.getInstance();
                break;
            case 4:
                scene = ActionPanel.getInstance();
                break;
            case 5:
            case 8:
            case 10:
                scene = MenuPanel.getInstance();
                break;
            case 6:
                return new LoadingScreen();
            case 7:
                scene = new TradeScreen();
                break;
            case 11:
                scene = new InputScreen();
                break;
        }
        if (scene != null) {
            scene.init();
        }
        return scene;
    }

    private boolean isOpen(int code) {
        for (int i = 0; i < this.layerOrder.length; i++) {
            if (this.layerOrder[i] == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while another open code uses the same GameScreen2 slot as code.
     */
    private boolean slotShared(int code) {
        for (int i = 0; i < this.layerOrder.length; i++) {
            if (this.layerOrder[i] != code && sceneAt(this.layerOrder[i]) == sceneAt(code)) {
                return true;
            }
        }
        return false;
    }

    private GameScene topScene() {
        if (this.layerOrder.length == 0) {
            return null;
        }
        return sceneAt(this.layerOrder[this.layerOrder.length - 1]);
    }

    /**
     * Opens the layer of a code. A scene already open at another height of the same slot is kept
     * and moves to this height; a closed one is built and initialised.
     */
    public void showLayer(byte code) {
        if (isOpen(code)) {
            return;
        }
        GameScene oldTop = topScene();
        GameScene scene = sceneAt(code);
        // The HUD slot holds the title screen at 1 and the map HUD at 2.
        if (scene == null || (code == 1 && !(scene instanceof StartScreen)) || (code == 2 && !(scene instanceof BattleScreen))) {
            setSceneAt(code, createScene(code));
        }
        if (code == 3 || code == 9) {
            // BattleUi's sendPending closes the layer its screen was opened on.
            BattleUi.getInstance().layerCode = code;
        }
        int[] order = new int[this.layerOrder.length + 1];
        int j = 0;
        boolean placed = false;
        for (int i = 0; i < this.layerOrder.length; i++) {
            if (!placed && this.layerOrder[i] > code) {
                order[j++] = code;
                placed = true;
            }
            order[j++] = this.layerOrder[i];
        }
        if (!placed) {
            order[j] = code;
        }
        this.layerOrder = order;
        GameScene newTop = topScene();
        if (oldTop != newTop) {
            if (oldTop != null) {
                oldTop.onFocus(false);
            }
            if (newTop != null) {
                newTop.onFocus(true);
            }
        }
    }

    /**
     * Closes the layer of a code. Its scene is released unless another open code shares its
     * slot.
     */
    public void removeLayer(int code) {
        if (!isOpen(code)) {
            return;
        }
        GameScene oldTop = topScene();
        boolean shared = slotShared(code);
        int[] order = new int[this.layerOrder.length - 1];
        int j = 0;
        for (int i = 0; i < this.layerOrder.length; i++) {
            if (this.layerOrder[i] != code) {
                order[j++] = this.layerOrder[i];
            }
        }
        this.layerOrder = order;
        GameScene scene = sceneAt(code);
        if (!shared && scene != null) {
            scene.onFocus(false);
            setSceneAt(code, null);
            scene.release();
        }
        GameScene newTop = topScene();
        if (newTop != null && newTop != oldTop) {
            newTop.onFocus(true);
            // The key that closed the layer is spent: the layer below, updated later in the same
            // frame, does not take it again.
            GameScreen2.getInstance().resetKeys();
        }
        // The loading screen and the full-screen panels hide the map layer while open (their
        // init); it paints again once none of them is open.
        if (!isOpen(3) && !isOpen(6) && !isOpen(9)) {
            GameScreen2.getInstance().setPanelHidden(false);
        }
    }

    /**
     * Closes the top layer.
     */
    public void popScene() {
        if (this.layerOrder.length > 0) {
            removeLayer(this.layerOrder[this.layerOrder.length - 1]);
        }
    }

    /**
     * Closes every layer above the base one (1 or 2).
     */
    public void reset() {
        for (int i = this.layerOrder.length - 1; i >= 0; i--) {
            if (i < this.layerOrder.length && this.layerOrder[i] > 2) {
                removeLayer(this.layerOrder[i]);
            }
        }
    }

    /**
     * Starts a new map: the rows handed out by allocateSlots begin again at 0.
     */
    public void reload() {
        this.nextSlot = 0;
    }

    /**
     * Gives the focus to the top layer only, after the game layers have been opened.
     */
    public void initLayers() {
        GameScene top = topScene();
        for (int i = 0; i < this.layerOrder.length; i++) {
            GameScene scene = sceneAt(this.layerOrder[i]);
            if (scene != null) {
                scene.onFocus(scene == top);
            }
        }
    }

    /**
     * Reserves count consecutive rows and returns the first.
     */
    public short allocateSlots(short count) {
        short first = this.nextSlot;
        this.nextSlot = (short) (this.nextSlot + count);
        return first;
    }

    /**
     * Shows a server notice in the dialog layer.
     */
    public void showNotice(String title, String text, byte eventCode, byte eventArg, byte[] extra) {
        showLayer((byte) 7);
        TradeScreen.getInstance().openEvent(eventCode, eventArg, text, (byte) 2);
    }

    /**
     * Resource folders of the in-game art.
     */
    public static String getTouchPackage() {
        return "ui";
    }

    public static String getSkillbarPackage() {
        return "ui";
    }

    public static String getPalette() {
        return "ui";
    }

    public static String getAltPalette() {
        return "ingame";
    }

    public static String getTitleKey() {
        return "title";
    }

    /**
     * Fonts for text drawn into images.
     */
    public static Font getNormalFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public static Font getSmallFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void cinitclone() {
        instance = null;
        running = false;
    }

    public static void clears() {
        instance = null;
        running = false;
    }
}
