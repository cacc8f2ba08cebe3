/*
 * Drives the game's modal dialogs. A dialog is described by a type code (eventType), an optional
 * sub-selector (eventParam) and a screen mode (screenMode). Text and list content live in an
 * OptionPanel held in popup. update routes key and pointer input each frame to confirmAction or
 * cancelAction, which act per type by sending requests through GameScreen3, changing GameState and
 * usually closing scene layer 7. Screen mode -3 draws a paged list of timed records from
 * GameState.eventQueue, and mode 9 draws a two-sided trade screen that buildLayout lays out and
 * whose focus moves through five stages. A countdown kept in GameState static fields confirms type
 * 6 or cancels type 102 when it runs out.
 */
package game;

import game.game.CMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * enter must run before anything calls setCursorState, because the cursorState array is only
 * allocated there. Most methods also read the current dialog through the fields below, so
 * handleAction, openVectorPanel or computeListSize must set them before draw and update can do
 * anything useful.
 */
public class DialogManager
        implements GameScreen {
    /**
     * Assigned by the constructor. It is cleared by exit and by clears, so getInstance returns
     * null from then until a new instance is built.
     */
    public static DialogManager instance;
    private final String dealTitle = "Giao dịch";
    private final String distributeTitle = "Phân bổ vật phẩm";
    public final String enterAmountTitle = "Nhập số tiền giao dịch";
    /**
     * Passed as the option list to GameHud.showDialog when a type 8 dialog is confirmed while the
     * right soft-key state is 4.
     */
    public final String[] lockOptions = new String[]{"Lắc", "Từ bỏ"};
    /**
     * update returns at once while this is false, so a dialog that has not received focus through
     * setFocus ignores all input and timers.
     */
    private boolean active = false;
    /**
     * In screen mode -3, held-key scrolling runs only when this is 0 or when the right soft-key
     * state is 100.
     */
    public byte modeFlag;
    /**
     * Holds the second text line of an item detail, the title text of a trade screen, or the
     * header text passed to drawTitleBar. paintPages draws the item lines only while this is
     * non-empty.
     */
    private String infoText = "";
    /**
     * Wrapped lines drawn by paintPages and scrolled vertically by updateScroll. When null,
     * paintPages draws nothing.
     */
    public String[] pageLines;
    /**
     * Only its length is read, by the held-key scroll code, to choose whether the page offset or
     * the list offset sets the scroll direction.
     */
    private String[] itemLines;
    /**
     * Type code that picks the branch in confirmAction, cancelAction and parts of update and
     * handleInput. handleAction writes it after building the dialog.
     */
    public byte eventType;
    /**
     * Sub-selector that only type 102 reads, in both confirmAction and cancelAction.
     */
    public byte eventParam;
    /**
     * draw and update handle only -3, 2, 3 and 9. Any other value draws nothing and takes no key
     * input, although pointer taps are still checked.
     */
    public byte screenMode;
    /**
     * Row of the highlighted entry inside the visible window. scrollIndex plus scrollOffset gives
     * the absolute entry index that getSelectedIndex returns.
     */
    public byte scrollIndex;
    /**
     * Index of the first entry shown in the window. It lies between 0 and the entry count minus
     * visibleCount.
     */
    public byte scrollOffset;
    /**
     * Number of list rows that fit on screen. computeListSize sets it from the screen height, and
     * showItemDetail forces it to 10.
     */
    private byte visibleCount;
    /**
     * Cycles from 0 to 7 each frame while a type 10 dialog is open. Holding key code 256 sets it
     * to 20.
     */
    private byte tick;
    /**
     * Three bytes: left soft-key state, right soft-key state and cursor/scroll state. A right
     * value of 100 makes confirmAction do nothing, and a third value of 100 makes cancelAction do
     * nothing.
     */
    private byte[] cursorState;
    /**
     * Name shown at the top of the screen, with selectedColor, when the right soft-key state is
     * 100 in screen mode -3.
     */
    private String selectedName = "";
    private int selectedColor;
    private int pageScroll;
    /**
     * Millisecond countdown. It starts at 15000 for prompt types 11, 12, 13 and 18, which answer
     * themselves at zero, and at 3000 in resetScroll as the pause before auto-scrolling begins.
     */
    private int timerRemaining;
    public byte actionCode;
    /**
     * Current text or list panel. In screen mode 9 a non-null value means the trade option menu is
     * open, and it then takes all key input.
     */
    public OptionPanel popup;
    /**
     * Outer trade layout. Cell (1,1) holds gridSub, cell (2,1) the tab bar and cell (3,1) the
     * inventory grid stored in GameState.popup.
     */
    private GridTable gridMain;
    /**
     * Inner layout placed in gridMain cell (1,1). Cells (2,1) and (2,3) hold the two item lists,
     * (3,1) and (3,3) the amount labels, (1,1) and (1,3) the names, and (2,2) the trade sprite.
     */
    private GridTable gridSub;
    public InventoryGrid listMain;
    public InventoryGrid listSub;
    /**
     * Which trade region has focus: 0 listMain, 1 listSub, 2 the amount cell under listMain, 3 the
     * tab bar, 4 the inventory grid in GameState.popup. changeStage and updateStage keep the
     * active flags of these regions in step with it.
     */
    public byte tradeStage;
    public final byte MODE_BROWSE = 0;
    public final byte MODE_SELL = 1;
    public final byte MODE_BUY = 2;
    private final byte MODE_LOCKED = 3;
    public final byte MODE_ITEMS = 4;
    public final String MENU_VIEW_ATTRIBUTES = "Xem thuộc tính";
    public final String MENU_ADD_PAGE = "Thêm mục";
    public final String MENU_RECALL_GOODS = "Thu hồi hàng hóa";
    public final String MENU_ENTER_GOLD = "Nhập tiền vàng";
    public final String MENU_LOCKED_TRADE = "Giao dịch bị khóa";
    public final String MENU_CONFIRM_TRADE = "Xác định giao dịch";
    /**
     * Sprite loaded by buildLayout, drawn each frame at the centre of gridSub cell (2,2), and
     * dropped by releaseLayout.
     */
    Sprite tradeDialog;
    /**
     * Tab index that applyPlayerMode last acted on. A request is sent only when the selected tab
     * differs from it.
     */
    public byte lastMode;
    /**
     * When true, the listMain column is shaded and framed, and every trade option menu shrinks to
     * the single confirm entry.
     */
    public boolean locked = false;
    /**
     * When true, the listSub column is shaded and framed, and the option menus of stages 0, 1, 2
     * and 4 offer only the lock and confirm entries.
     */
    public boolean tradeLocked = false;
    /**
     * Vertical spacing set to 12 by buildLayout. Half of it is added to the list origins, and the
     * whole of it to the inventory panel's y.
     */
    int panelGap = 0;
    /**
     * 1 while waiting for timerRemaining to run out, 2 while auto-scrolling. Only resetScroll sets
     * it to 1.
     */
    private byte scrollState;
    /**
     * Pixels subtracted from the scroll offsets on each updateScroll call. A negative value moves
     * the text back down.
     */
    private byte scrollStep;
    private short pageScrollX;
    private short listScrollY;
    /**
     * Height of the scroll window. Content taller than this scrolls, and an offset that runs past
     * the top wraps back to this value.
     */
    private short scrollLimit;
    private short panelWidth;
    private short panelHeight;

    /**
     * Publishes this object as the shared instance. cursorState stays null until enter runs.
     */
    public DialogManager() {
        instance = this;
    }

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * Resets the title scroll value and allocates the three-entry soft-key state that draw and the
     * input handlers read.
     */
    public void enter() {
        this.pageScroll = 0;
        this.cursorState = new byte[3];
    }

    /**
     * Sets the countdown fields back to -1 and the prefix to empty. -1 is the inactive marker,
     * because update runs the countdown only while lastSyncTime is above zero.
     */
    public void exit() {
        instance = null;
        GameState.lastLoadTime = -1L;
        GameState.lastSyncTime = -1L;
        GameState.lastPingTime = -1L;
        GameState.dataPath = "";
    }

    /**
     * Called by the screen owner. Input and timers in update run only while this is true.
     */
    public void setFocus(boolean focused) {
        this.active = focused;
    }

    /**
     * Narrows each value to a byte. Values such as 100 act as markers that confirmAction,
     * cancelAction and draw test for.
     */
    public void setCursorState(int softLeft, int softRight, int cursor) {
        this.cursorState[0] = (byte) softLeft;
        this.cursorState[1] = (byte) softRight;
        this.cursorState[2] = (byte) cursor;
    }

    /**
     * Renders the current dialog; the item-detail panel, when open, draws instead.
     *
     * @param graphics the {@link Graphics} context to paint onto
     */
    public void draw(Graphics graphics) {
        // Delegate entirely to the item-detail panel when one is active
        if (ListPanel.getInstance() != null) {
            // An open list panel takes over the whole frame, so none of the mode drawing below
            // runs while it exists.
            ListPanel.getInstance().paint(graphics);
            return;
        }

        // Only modes -3, 2, 3 and 9 draw anything. Modes 2 and 3 differ only in where the soft
        // keys sit relative to the popup.
        switch (screenMode) {
            case -3:
                GameScreen2.getInstance().drawCenteredBox(graphics, panelWidth, panelHeight);
                // The panel is centred and the content inset by 16 px horizontally and 8 px
                // vertically. For example, armorMax 240 and panelWidth 120 give x = (240 - 120) /
                // 2 + 16 = 76.
                short offsetX1 = (short) ((GameConfig.armorMax - panelWidth) / 2 + 16);
                short offsetY1 = (short) ((GameConfig.weaponMax - panelHeight) / 2 + 8);

                if (GameState.getInstance().costTable != null) {
                    // Paints the highlight buffer behind the selected row. Rows are fontHeight +
                    // 12 px apart, so with fontHeight 12 the third row (scrollIndex 2) starts 48
                    // px below offsetY1, shifted up 4 px.
                    graphics.drawRGB(GameState.getInstance().costTable, 0, panelWidth - 28,
                            offsetX1 - 4, offsetY1 + scrollIndex * (GameConfig.fontHeight + 12),
                            panelWidth - 28, GameConfig.fontHeight + 8, true);
                }

                // Draw paged rows
                if (GameState.getInstance().eventQueue.size() > visibleCount) {
                    // More entries than fit: draw visibleCount rows starting at scrollOffset.
                    // Otherwise the else branch draws every entry from index 0.
                    for (byte i = 0; i < visibleCount; i++) {
                        RecordData entry = (RecordData) GameState.getInstance().eventQueue.elementAt(i + scrollOffset);
                        paintItem(graphics, entry, offsetX1, (short) (offsetY1 + i * (GameConfig.fontHeight + 12)), (byte) 20);
                    }
                } else {
                    for (byte i = 0; i < GameState.getInstance().eventQueue.size(); i++) {
                        RecordData entry = (RecordData) GameState.getInstance().eventQueue.elementAt(i);
                        paintItem(graphics, entry, offsetX1, (short) (offsetY1 + i * (GameConfig.fontHeight + 12)), (byte) 20);
                    }
                }

                // Scroll indicator
                short scrollX = (short) ((GameConfig.armorMax + panelWidth) / 2 - 14);
                // The progress bar runs from the content top to the bottom inner edge of the panel
                // and marks the absolute selected index out of the queue size.
                short scrollTopY = (short) ((GameConfig.weaponMax + panelHeight) / 2 - 8);
                GameScreen2.getInstance().drawProgressBar(graphics, scrollX, offsetY1, scrollTopY, visibleCount, GameState.getInstance().eventQueue.size(), (byte) (scrollIndex + scrollOffset), true);

                // Header section (confirmation mode)
                if (cursorState[1] == 100) {
                    // A right soft-key state of 100 marks the detail view. The title bar, the
                    // centred name and the wrapped pages are drawn over the list, with pages
                    // clipped to the height bossId - 26.
                    GameHud.getInstance().drawTitleBar(graphics, "", infoText, pageScroll, "");
                    graphics.setColor(selectedColor);
                    graphics.drawString(selectedName, GameConfig.armorMax / 2, 2, 17);
                    paintPages(graphics, (short) (GameConfig.bossId - 26));
                }

                GameScreen2.getInstance().drawSoftKeys(graphics, cursorState[0], cursorState[1], cursorState[2], active);
                break;
            case 2:
                popup.paint(graphics);
                // The soft keys are centred under the popup. Their x is shifted left by half of
                // chatLabelWidth plus 2, and their width is widened by chatLabelWidth + 4 so they
                // cover the popup's colCount width.
                GameScreen2.getInstance().drawSoftKeysAt(graphics, cursorState[0], cursorState[1], cursorState[2], active,
                        (GameConfig.armorMax - popup.colCount) / 2 - (GameConfig.chatLabelWidth >> 1) - 2,
                        (GameConfig.weaponMax - popup.panelHeightText) / 2 + popup.panelHeightText - GameConfig.fontHeight - 2,
                        popup.colCount + GameConfig.chatLabelWidth + 4);
                break;
            case 3:
                popup.paint(graphics);
                // In mode 3 the soft keys sit inside the popup's own panel bounds, on its bottom
                // text line.
                GameScreen2.getInstance().drawSoftKeysAt(graphics, cursorState[0], cursorState[1], cursorState[2], active,
                        popup.panelX,
                        popup.panelY + popup.panelHeight - GameConfig.fontHeight - 2,
                        popup.panelWidth);
                break;
            case 9:
                // The trade screen is painted onto GameScreen2.screenGraphics rather than the
                // graphics argument, and the option menu, when open, is painted over it.
                showTradeScreen();

                if (popup != null) {
                    popup.paint(graphics);
                }

                GameScreen2.getInstance().drawSoftKeys(graphics, cursorState[0], cursorState[1], cursorState[2], active);
                GameState.config.draw(graphics);

                break;
            default:
                break;
        }
    }

    /**
     * Builds every trade-screen component from the current screen size. It must run before
     * showTradeScreen, changeStage or updateStage, which dereference gridMain, gridSub and both
     * lists without null checks. It is called from handleAction for type 9.
     */
    private void buildLayout() {
        short shopX = (short) (GameConfig.armorMax - 28);
        // Leaves 46 px at the top and 47 px at the bottom of the screen for the grid, and a 14 px
        // margin on each side (width armorMax - 28).
        short shopY = (short) (GameConfig.weaponMax - 46 - 47);
        this.gridMain = new GridTable((short) 14, (short) 46, shopX, shopY,
                (short) 3, (short) 1,
                new short[]{(short) 50, (short) 17, (short) 31},
                new short[]{(short) 100});

        // gridSub is inset 2 px on every side of gridMain cell (1,1). A cell 200 px wide yields an
        // inner width of 196.
        short shopX1 = (short) (this.gridMain.getCell((short) 1, (short) 1).getX() + 2);
        short shopY1 = (short) (this.gridMain.getCell((short) 1, (short) 1).getY() + 2);
        short shopX2 = (short) (this.gridMain.getCell((short) 1, (short) 1).getWidth() - 4);
        short itemHeight = (short) (this.gridMain.getCell((short) 1, (short) 1).getHeight() - 4);
        // Set before the lists are created, because half of it shifts each list origin down.
        this.panelGap = 12;
        this.gridSub = new GridTable(shopX1, shopY1, shopX2, itemHeight,
                (short) 3, (short) 3,
                new short[]{(short) 25, (short) 48, (short) 15},
                new short[]{(short) 38, (short) 24, (short) 38});

        int listW = 70;
        // Paints the listMain background once during layout. showTradeScreen paints it again each
        // frame.
        Draw.fillPanel(this.gridSub.getCell((short) 2, (short) 1).getX(), this.gridSub.getCell((short) 2, (short) 1).getY(),
                this.gridSub.getCell((short) 2, (short) 1).getWidth(), this.gridSub.getCell((short) 2, (short) 1).getHeight(),
                PanelLayout.shadowColors, true);

        // Centres a 70 px list in its cell. The shift binds looser than subtraction, so a 100 px
        // cell gives an offset of (100 - 70) >> 1 = 15. The y uses a fixed 46 px content height in
        // the same way.
        int listX1 = this.gridSub.getCell((short) 2, (short) 1).getX() + (this.gridSub.getCell((short) 2, (short) 1).getWidth() - listW >> 1);
        int listY1 = this.gridSub.getCell((short) 2, (short) 1).getY() + (this.gridSub.getCell((short) 2, (short) 1).getHeight() - 46 >> 1);
        this.listMain = new InventoryGrid(listX1, listY1 + (this.panelGap >> 1) + 2,
                listW, this.gridSub.getCell((short) 2, (short) 1).getHeight(), 6, false);

        int listX2 = this.gridSub.getCell((short) 2, (short) 3).getX() + (this.gridSub.getCell((short) 2, (short) 3).getWidth() - listW >> 1);
        int listY2 = this.gridSub.getCell((short) 2, (short) 3).getY() + (this.gridSub.getCell((short) 2, (short) 3).getHeight() - 46 >> 1);
        this.listSub = new InventoryGrid(listX2, listY2 + (this.panelGap >> 1) + 2,
                listW, this.gridSub.getCell((short) 2, (short) 3).getHeight(), 6, false);

        // The shared tab bar is placed 5 px below the top of gridMain cell (2,1), 30 px tall, with
        // four tab labels, and starts on tab 0.
        BattleUi.getInstance().tabBar.init(
                this.gridMain.getCell((short) 2, (short) 1).getX(),
                (short) (this.gridMain.getCell((short) 2, (short) 1).getY() + 5),
                this.gridMain.getCell((short) 2, (short) 1).getWidth(), (short) 30,
                new String[]{"Thiết bị", "Thuốc", "Chất liệu", "Kho báu"}, (byte) 0);

        short shopX3 = this.gridMain.getCell((short) 3, (short) 1).getX();
        // Despite its name, this is a y coordinate: the cell top plus 4. The grid's slot count
        // comes from playerLevel and is refreshed every frame in showTradeScreen.
        int shopW1 = this.gridMain.getCell((short) 3, (short) 1).getY() + 4;
        GameState.getInstance().popup = new InventoryGrid(shopX3, shopW1 + (this.panelGap >> 1) + 2,
                this.gridMain.getCell((short) 3, (short) 1).getWidth(), this.gridMain.getCell((short) 3, (short) 1).getHeight(),
                GameState.getInstance().playerLevel, true);

        // The trade sprite's drawing depends on this load. releaseLayout drops it.
        this.tradeDialog = SpriteFactory.load((byte) 1, "deal", "deal", "deal", "ui");

        setCursorState(1, 4, 2);

        // Focus starts on the inventory grid. Its active flag is not set here, so highlighting
        // follows the grid's own default until the user moves.
        this.tradeStage = 4;
    }

    /**
     * Drops the trade layout and both item tables held in GameState. After this, showTradeScreen
     * and changeStage would dereference null fields until buildLayout runs again.
     */
    private void releaseLayout() {
        this.tradeDialog = null;
        this.listSub = null;
        this.listMain = null;
        this.gridSub = null;
        this.gridMain = null;
        GameState.getInstance().langMap = null;
        GameState.getInstance().stringMap = null;
    }

    /**
     * Draws one frame of the trade screen in a fixed order: title, outer panel, the listMain side
     * (name, list from stringMap, goldAmount), the listSub side (name, list from langMap,
     * expGain), shading for locked sides, the centre sprite, the tab bar, the inventory grid from
     * pageTable, and the footer.
     */
    private void showTradeScreen() {
        GameScreen2.getInstance().drawTitleBar(GameScreen2.screenGraphics, "Giao dịch");

        Draw.fillPanel(this.gridMain.getCell((short) 1, (short) 1).getX(), this.gridMain.getCell((short) 1, (short) 1).getY(),
                this.gridMain.getCell((short) 1, (short) 1).getWidth(), this.gridMain.getCell((short) 1, (short) 1).getHeight(),
                PanelLayout.disabledColors, true);

        Draw.drawOutlinedText(BattlePlayer.instance.name, this.gridSub.getCell((short) 1, (short) 1).getX(),
                this.gridSub.getCell((short) 1, (short) 1).getY(), 8142636, 0);

        Draw.fillPanel(this.gridSub.getCell((short) 2, (short) 1).getX(), this.gridSub.getCell((short) 2, (short) 1).getY(),
                this.gridSub.getCell((short) 2, (short) 1).getWidth(), this.gridSub.getCell((short) 2, (short) 1).getHeight(),
                PanelLayout.shadowColors, true);

        this.listMain.drawGrid(GameState.getInstance().stringMap);

        GameHud.getInstance().drawNameLabel(GameScreen2.screenGraphics, GameState.getInstance().goldAmount, this.gridSub.getCell((short) 3, (short) 1).getX(),
                this.gridSub.getCell((short) 3, (short) 1).getY() + 7, this.gridSub.getCell((short) 3, (short) 1).getWidth(), this.gridSub.getCell((short) 3, (short) 1).getHeight(), true);

        // Stage 2 focus is shown as an animated frame around the amount cell under listMain.
        if (this.tradeStage == 2) {
            UiRenderer.getInstance().drawAnimatedFrame(GameScreen2.screenGraphics, this.gridSub.getCell((short) 3, (short) 1).getX(),
                    this.gridSub.getCell((short) 3, (short) 1).getY() + 7, this.gridSub.getCell((short) 3, (short) 1).getWidth(), this.gridSub.getCell((short) 3, (short) 1).getHeight());
        }

        // The shade covers listMain's column at the full height of gridMain cell (1,1), so the
        // name and amount cells are covered as well as the list.
        if (this.locked) {
            Draw.fillShade(GameScreen2.screenGraphics, (byte) 0, this.gridSub.getCell((short) 2, (short) 1).getX(), this.gridMain.getCell((short) 1, (short) 1).getY(),
                    this.gridSub.getCell((short) 2, (short) 1).getWidth(), this.gridMain.getCell((short) 1, (short) 1).getHeight());
            Draw.drawFrame(this.gridSub.getCell((short) 2, (short) 1).getX(), this.gridMain.getCell((short) 1, (short) 1).getY(),
                    this.gridSub.getCell((short) 2, (short) 1).getWidth(), this.gridMain.getCell((short) 1, (short) 1).getHeight(), 8050176);
        }

        Draw.drawOutlinedText(GameState.getInstance().playerName, this.gridSub.getCell((short) 1, (short) 3).getX(),
                this.gridSub.getCell((short) 1, (short) 3).getY(), 8142636, 0);

        Draw.fillPanel(this.gridSub.getCell((short) 2, (short) 3).getX(), this.gridSub.getCell((short) 2, (short) 3).getY(),
                this.gridSub.getCell((short) 2, (short) 3).getWidth(), this.gridSub.getCell((short) 2, (short) 3).getHeight(),
                PanelLayout.shadowColors, true);

        this.listSub.drawGrid(GameState.getInstance().langMap);

        GameHud.getInstance().drawNameLabel(GameScreen2.screenGraphics, GameState.getInstance().expGain, this.gridSub.getCell((short) 3, (short) 3).getX(),
                this.gridSub.getCell((short) 3, (short) 3).getY() + 7, this.gridSub.getCell((short) 3, (short) 3).getWidth(), this.gridSub.getCell((short) 3, (short) 3).getHeight(), true);

        if (this.tradeLocked) {
            Draw.fillShade(GameScreen2.screenGraphics, (byte) 0, this.gridSub.getCell((short) 2, (short) 3).getX(), this.gridMain.getCell((short) 1, (short) 1).getY(),
                    this.gridSub.getCell((short) 2, (short) 3).getWidth(), this.gridMain.getCell((short) 1, (short) 1).getHeight());
            Draw.drawFrame(this.gridSub.getCell((short) 2, (short) 3).getX(), this.gridMain.getCell((short) 1, (short) 1).getY(),
                    this.gridSub.getCell((short) 2, (short) 3).getWidth(), this.gridMain.getCell((short) 1, (short) 1).getHeight(), 8050176);
        }

        this.tradeDialog.drawSequence(GameScreen2.screenGraphics, 0, 0,
                this.gridSub.getCell((short) 2, (short) 2).getCenterX(), this.gridSub.getCell((short) 2, (short) 2).getCenterY());

        BattleUi.getInstance().tabBar.draw(GameScreen2.screenGraphics);

        Draw.fillPanel(this.gridMain.getCell((short) 3, (short) 1).getX(), this.gridMain.getCell((short) 3, (short) 1).getY() + this.panelGap,
                this.gridMain.getCell((short) 3, (short) 1).getWidth(), this.gridMain.getCell((short) 3, (short) 1).getHeight(),
                PanelLayout.disabledColors, true);
        // Resizes the inventory grid to the current playerLevel before drawing, so a level change
        // shows more or fewer slots without rebuilding the layout.
        GameState.getInstance().popup.setSlotCount(GameState.getInstance().playerLevel);
        GameState.getInstance().popup.drawGrid(GameState.getInstance().pageTable);

        // The footer is drawn 18 px above the bottom of the screen.
        BattleUi.getInstance().drawFooter(GameScreen2.screenGraphics, BattlePlayer.sessionTick, -1, GameConfig.weaponMax - 18, true);
    }

    /**
     * Moves trade focus for key codes 1 to 4, which update derives from key codes 4096, 8192,
     * 16384 and 32768. Code 5 (confirm) builds an option list that depends on the stage, locked,
     * tradeLocked and whether the focused grid holds an item. That list opens as a type 9 menu
     * through GameHud.showDialog. Code 6 releases the layout after the stage handling.
     */
    private void changeStage(byte key) {
        String[] options = null;
        switch (this.tradeStage) {
            case 0:
                switch (key) {
                    case 1:
                        this.listMain.moveUp();
                        break;
                    case 2:
                        // Down on the last row leaves the list for the amount cell (stage 2). Up
                        // has no matching exit and stays in the list.
                        if (this.listMain.getAbsoluteRow() < this.listMain.getPageCount() - 1) {
                            this.listMain.moveDown();
                        } else {
                            this.listMain.setActive(false);
                            BattleUi.getInstance().tabBar.focused = false;
                            this.tradeStage = 2;
                        }
                        break;
                    case 3:
                        this.listMain.moveLeft();
                        break;
                    case 4:
                        // Right on the last column hands focus to listSub.
                        if (this.listMain.getCursorCol() < this.listMain.getColumns() - 1) {
                            this.listMain.moveRight();
                        } else {
                            this.listMain.setActive(false);
                            this.listSub.setActive(true);
                            this.tradeStage = 1;
                        }
                        break;
                    case 5:
                        // The checks run in order: a fully locked trade offers only confirm, a
                        // locked other side adds the lock entry, and an occupied slot adds view
                        // and recall.
                        if (this.locked) {
                            options = new String[]{"Xác định giao dịch"};
                            break;
                        }
                        if (this.tradeLocked) {
                            options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
                            break;
                        }
                        if (this.listMain.hasItemAt(GameState.getInstance().stringMap)) {
                            options = new String[]{"Xem thuộc tính", "Thu hồi hàng hóa", "Giao dịch bị khóa", "Xác định giao dịch"};
                            break;
                        }
                        options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case 1:
                        this.listSub.moveUp();
                        break;
                    case 2:
                        if (this.listSub.getAbsoluteRow() < this.listSub.getPageCount() - 1) {
                            this.listSub.moveDown();
                        } else {
                            this.listSub.setActive(false);
                            BattleUi.getInstance().tabBar.focused = false;
                            this.tradeStage = 2;
                        }
                        break;
                    case 3:
                        // Left from column 0 returns focus to listMain, mirroring the right-edge
                        // move in stage 0.
                        if (this.listSub.getCursorCol() > 0) {
                            this.listSub.moveLeft();
                        } else {
                            this.listSub.setActive(false);
                            this.listMain.setActive(true);
                            this.tradeStage = 0;
                        }
                        break;
                    case 4:
                        this.listSub.moveRight();
                        break;
                    case 5:
                        if (this.locked) {
                            options = new String[]{"Xác định giao dịch"};
                            break;
                        }
                        if (this.tradeLocked) {
                            options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
                            break;
                        }
                        if (this.listSub.hasItemAt(GameState.getInstance().langMap)) {
                            // Offers view but not recall, since recall is only built for listMain
                            // in stage 0.
                            options = new String[]{"Xem thuộc tính", "Giao dịch bị khóa", "Xác định giao dịch"};
                            break;
                        }
                        options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (key) {
                    case 1:
                        // Up from the amount cell always returns to listMain, even if stage 2 was
                        // entered from listSub.
                        this.listMain.setActive(true);
                        this.tradeStage = 0;
                        break;
                    case 2:
                        BattleUi.getInstance().tabBar.focused = true;
                        this.tradeStage = 3;
                        break;
                    case 5:
                        if (this.locked) {
                            options = new String[]{"Xác định giao dịch"};
                            break;
                        }
                        if (this.tradeLocked) {
                            options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
                            break;
                        }
                        // The amount cell's menu adds the gold-entry option when neither side is
                        // locked.
                        options = new String[]{"Nhập tiền vàng", "Giao dịch bị khóa", "Xác định giao dịch"};
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case 1:
                        BattleUi.getInstance().tabBar.focused = false;
                        this.tradeStage = 2;
                        break;
                    case 2:
                        BattleUi.getInstance().tabBar.focused = false;
                        GameState.getInstance().popup.setActive(true);
                        this.tradeStage = 4;
                        break;
                    case 3:
                        BattleUi.getInstance().tabBar.movePrev();
                        break;
                    case 4:
                        BattleUi.getInstance().tabBar.moveNext();
                        break;
                    case 5:
                        if (this.locked) {
                            options = new String[]{"Xác định giao dịch"};
                            break;
                        }
                        // Stage 3 tests only locked, so the lock entry stays even when tradeLocked
                        // is set.
                        options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
                        break;
                    default:
                        break;
                }
                // Runs after every tab-bar key, so a left or right move that changes the tab
                // immediately requests that tab's contents.
                applyPlayerMode();
                break;
            case 4:
                switch (key) {
                    case 1:
                        // Up on the top row of the inventory moves focus back to the tab bar. Down
                        // stops at the last row.
                        if (GameState.getInstance().popup.getAbsoluteRow() > 0) {
                            GameState.getInstance().popup.moveUp();
                        } else {
                            GameState.getInstance().popup.setActive(false);
                            BattleUi.getInstance().tabBar.focused = true;
                            this.tradeStage = 3;
                        }
                        break;
                    case 2:
                        if (GameState.getInstance().popup.getAbsoluteRow() < GameState.getInstance().popup.getPageCount() - 1) {
                            GameState.getInstance().popup.moveDown();
                        }
                        break;
                    case 3:
                        GameState.getInstance().popup.moveLeft();
                        break;
                    case 4:
                        GameState.getInstance().popup.moveRight();
                        break;
                    case 5:
                        if (this.locked) {
                            options = new String[]{"Xác định giao dịch"};
                            break;
                        }
                        if (this.tradeLocked) {
                            options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
                            break;
                        }
                        if (GameState.getInstance().popup.hasItemAt(GameState.getInstance().pageTable)) {
                            options = new String[]{"Xem thuộc tính", "Thêm mục", "Giao dịch bị khóa", "Xác định giao dịch"};
                            break;
                        }
                        options = new String[]{"Giao dịch bị khóa", "Xác định giao dịch"};
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if ((options != null) && (!options.equals(""))) {
            // Shows the options as dialog type 9 in mode 8. cancelAction for type 9 closes just
            // this menu when popup is set.
            GameHud.getInstance().showDialog((byte) 9, options, (byte) 8);
        }
        if (key == 6) {
            releaseLayout();
        }
    }

    /**
     * Pointer hit-testing for the trade screen. The listMain test stands alone, and the rest form
     * an else-if chain, so at most one other region claims the tap. Each hit switches tradeStage
     * and resets every region's active flag. A second tap on the amount cell opens the option menu
     * through confirmAction.
     */
    private void updateStage() {
        if (GameScreen2.getInstance().consumeTapInRect(this.listMain.getOriginX(), this.listMain.getOriginY(),
                this.listMain.getContentWidth(), this.listMain.getContentHeight())) {
            if (this.tradeStage != 0) {
                this.tradeStage = 0;
                this.listMain.setActive(true);
                this.listSub.setActive(false);
                BattleUi.getInstance().tabBar.focused = false;
                GameState.getInstance().popup.setActive(false);
            }
        }

        if (GameScreen2.getInstance().consumeTapInRect(this.listSub.getOriginX(), this.listSub.getOriginY(),
                this.listSub.getContentWidth(), this.listSub.getContentHeight())) {
            if (this.tradeStage != 1) {
                this.tradeStage = 1;
                this.listMain.setActive(false);
                this.listSub.setActive(true);
                BattleUi.getInstance().tabBar.focused = false;
                GameState.getInstance().popup.setActive(false);
            }
        } else if (GameScreen2.getInstance().consumeTapInRect(this.gridSub.getCell((short) 3, (short) 1).getX(), this.gridSub.getCell((short) 3, (short) 1).getY(),
                this.gridSub.getCell((short) 3, (short) 1).getWidth(), this.gridSub.getCell((short) 3, (short) 1).getHeight())) {
            if (this.tradeStage != 2) {
                this.tradeStage = 2;
                this.listMain.setActive(false);
                this.listSub.setActive(false);
                BattleUi.getInstance().tabBar.focused = false;
                GameState.getInstance().popup.setActive(false);
            } else {
                confirmAction();
            }
        } else if (GameScreen2.getInstance().consumeTapInRect(this.gridMain.getCell((short) 2, (short) 1).getX(), this.gridMain.getCell((short) 2, (short) 1).getY(),
                this.gridMain.getCell((short) 2, (short) 1).getWidth(), this.gridMain.getCell((short) 2, (short) 1).getHeight())) {
            if (this.tradeStage != 3) {
                this.tradeStage = 3;
                this.listMain.setActive(false);
                this.listSub.setActive(false);
                BattleUi.getInstance().tabBar.focused = true;
                GameState.getInstance().popup.setActive(false);
            }
            // Tabs are handled on every tap inside the tab area, not only the first, and
            // applyPlayerMode then requests the newly chosen tab.
            BattleUi.getInstance().tabBar.handlePointer();
            applyPlayerMode();
        } else if (GameScreen2.getInstance().consumeTapInRect(GameState.getInstance().popup.getOriginX(), GameState.getInstance().popup.getOriginY(),
                GameState.getInstance().popup.getContentWidth(), GameState.getInstance().popup.getContentHeight())) {
            if (this.tradeStage != 4) {
                this.tradeStage = 4;
                this.listMain.setActive(false);
                this.listSub.setActive(false);
                BattleUi.getInstance().tabBar.focused = false;
                GameState.getInstance().popup.setActive(true);
            }
        }
        // Both lists always receive the pointer, but the inventory grid only while it has focus.
        this.listSub.handlePointer();
        this.listMain.handlePointer();

        if (this.tradeStage == 4) {
            GameState.getInstance().popup.handlePointer();
        }
    }

    /**
     * Sends a tab request only when the selected tab differs from lastMode. The chosen tab index
     * is stored in cursorRow and sent with lineHeight. For example, switching from tab 0 to tab 2
     * stores 2 in lastMode and cursorRow and sends (lineHeight, 2). An index outside 0 to 3
     * updates lastMode without sending.
     */
    public void applyPlayerMode() {
        if (this.lastMode != BattleUi.getInstance().tabBar.getSelectedTab()) {
            this.lastMode = BattleUi.getInstance().tabBar.getSelectedTab();
            switch (this.lastMode) {
                case 0:
                    GameScreen2.getInstance().setInGame(true);
                    GameState.getInstance().cursorRow = 0;
                    GameScreen3.getInstance().sendTradeTab(GameState.getInstance().lineHeight, GameState.getInstance().cursorRow);
                    break;
                case 1:
                    GameScreen2.getInstance().setInGame(true);
                    GameState.getInstance().cursorRow = 1;
                    GameScreen3.getInstance().sendTradeTab(GameState.getInstance().lineHeight, GameState.getInstance().cursorRow);
                    break;
                case 2:
                    GameScreen2.getInstance().setInGame(true);
                    GameState.getInstance().cursorRow = 2;
                    GameScreen3.getInstance().sendTradeTab(GameState.getInstance().lineHeight, GameState.getInstance().cursorRow);
                    break;
                case 3:
                    GameScreen2.getInstance().setInGame(true);
                    GameState.getInstance().cursorRow = 3;
                    GameScreen3.getInstance().sendTradeTab(GameState.getInstance().lineHeight, GameState.getInstance().cursorRow);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Duplicates a record field by field and takes scale from newIndex. The payload is shared only
     * when slot is not negative. It first asks GameHud to load the prop image named by flags.
     */
    public void addItemCopy(Hashtable toTable, RecordData source, short newIndex) {
        RecordData copy = new RecordData();
        copy.subtitle = source.subtitle;
        copy.flags = source.flags;
        GameHud.getInstance().loadImage(copy.flags, "prop");
        copy.scale = newIndex;
        copy.cost = source.cost;
        copy.label = source.label;
        copy.slot = source.slot;
        copy.width = source.width;
        copy.tier = source.tier;
        copy.defense = source.defense;
        copy.active = source.active;
        copy.stage = source.stage;
        copy.timestamp = source.timestamp;
        copy.attack = source.attack;
        copy.marginY = source.marginY;
        copy.level = source.level;
        copy.extraBytes = source.extraBytes;
        copy.extraShorts = source.extraShorts;
        if (source.slot >= 0) {
            copy.payload = source.payload;
        }
        copy.version = source.version;
        // Store the copy under the first free key from 0 to 5
        for (byte b = 0; b < 6; b = (byte) (b + 1)) {
            // With keys 0, 1 and 3 present, the copy is stored under 2 with recordId 2. If all six
            // keys are taken, the copy is discarded and the table is unchanged.
            if (!toTable.containsKey(new Integer(b))) {
                copy.recordId = b;
                toTable.put(new Integer(b), copy);

                return;
            }
        }
    }

    /**
     * Closes the popup and restores the soft keys used by the list view.
     */
    public void backToMain() {
        this.popup = null;
        setCursorState(0, 4, 2);
    }

    /**
     * Restarts page scrolling: a 3000 ms pause in state 1, then scrolling 2 px per frame inside a
     * window of bossId - 26 px.
     */
    private void resetScroll() {
        this.scrollState = 1;
        this.timerRemaining = 3000;
        this.pageScrollX = 0;
        this.listScrollY = 0;
        this.scrollStep = 2;
        this.scrollLimit = (short) (GameConfig.bossId - 26);
    }

    /**
     * Draws the wrapped pages clipped below the title area, with pageScrollX added to the first
     * line's y. It then draws the action-queue lines in a second clip, and only while infoText is
     * set and the game is paused.
     */
    private void paintPages(Graphics g, short height) {
        if (this.pageLines == null) {
            return;
        }
        short top = (short) (GameConfig.fontHeight + 16);
        g.setClip(0, top, GameConfig.armorMax, height);
        GameHud.getInstance().drawLines(g, this.pageLines, 12, top + this.pageScrollX, (byte) 20);
        GameScreen2.getInstance().clearScreen();
        if ((!this.infoText.equals("")) && (GameState.getInstance().isPaused)) {
            // Places the second block below two text rows and the pages area. With fontHeight 12
            // and bossId 100: (12 + 3) * 2 + 100 + 3 + 13 = 146.
            top = (short) ((GameConfig.fontHeight + 3) * 2 + GameConfig.bossId + 3 + 13);
            g.setClip(0, top, GameConfig.armorMax, height + 3);

            paintItemLines(g, top, height);
            GameScreen2.getInstance().clearScreen();
        }
    }

    /**
     * Each actionQueue entry is one line made of Rank segments. The segments are drawn left to
     * right from x = 12, each in its own color, with x advanced by the segment's string width.
     * Lines are fontHeight apart and shifted by listScrollY.
     */
    public void paintItemLines(Graphics graphics, short top, short height) {
        graphics.setClip(0, top, GameConfig.armorMax, height + 2);
        for (byte b = 0; b < GameHud.getInstance().actionQueue.length; b = (byte) (b + 1)) {
            int i = 12;
            int j = top + b * GameConfig.fontHeight + this.listScrollY;
            for (byte b1 = 0; b1 < GameHud.getInstance().actionQueue[b].size(); b1 = (byte) (b1 + 1)) {
                int k = ((Rank) GameHud.getInstance().actionQueue[b].elementAt(b1)).color;
                String str = ((Rank) GameHud.getInstance().actionQueue[b].elementAt(b1)).text;
                graphics.setColor(k);
                graphics.drawString(str, i, j, 20);
                i += GameConfig.font.stringWidth(str);
            }
        }
        GameScreen2.getInstance().clearScreen();
    }

    /**
     * Moves the scroll offsets once per frame. In state 1 it only counts the pause down, and state
     * 2 starts when the pause has run out. Content is scrolled only when its height exceeds
     * scrollLimit. For example, 5 lines of 12 px (60) against a limit of 40 move up 2 px per
     * frame, and once the offset passes -60 it restarts at 40.
     */
    private void updateScroll(int elapsedMs) {
        if (this.scrollState == 1) {
            if (this.timerRemaining > 0) {
                this.timerRemaining -= elapsedMs;
            } else {
                this.scrollState = 2;
            }
        } else if (this.scrollState == 2) {
            if ((this.pageLines != null) &&
                    (this.pageLines.length * GameConfig.fontHeight > this.scrollLimit)) {
                this.pageScrollX = ((short) (this.pageScrollX - this.scrollStep));
                if (this.pageScrollX < -(this.pageLines.length * GameConfig.fontHeight))
                    this.pageScrollX = this.scrollLimit;
            }
            // The action-queue lines scroll only after the pause has reached zero. A held scroll
            // key forces this by setting timerRemaining to 0.
            if (this.timerRemaining <= 0) {
                if ((GameHud.getInstance().actionQueue != null) &&
                        (GameHud.getInstance().actionQueue.length * GameConfig.fontHeight > this.scrollLimit)) {
                    this.listScrollY = ((short) (this.listScrollY - this.scrollStep));
                    if (this.listScrollY < -(GameHud.getInstance().actionQueue.length * GameConfig.fontHeight))
                        this.listScrollY = this.scrollLimit;
                }
            }
        }
    }

    /**
     * Absolute index into eventQueue. It is computed in bytes, so the list is assumed to stay
     * within byte range.
     */
    public byte getSelectedIndex() {
        return (byte) (this.scrollIndex + this.scrollOffset);
    }

    public void update(int elapsedMs) {
        if (!this.active) {
            return;
        }
        // Priority order: an open list panel, then an open item-detail panel, then the dialog's
        // own modes. Only the last path runs the countdown and key handling.
        if (ListPanel.getInstance() != null) {
            ListPanel.getInstance().handleInput(elapsedMs);
        } else if (ItemDetailPanel.getInstance() != null) {
            ItemDetailPanel.getInstance().update(elapsedMs);
            // The detail panel can close itself during its update. When it does, the soft keys
            // return to the list-view state.
            if (ItemDetailPanel.getInstance() == null) {
                setCursorState(1, 7, 2);
            }
        } else {
            // Countdown shown for prompts that answer themselves when time runs out
            if ((GameState.lastSyncTime > 0L) && ((this.eventType == 6) || (this.eventType == 102))) {
                // Reuses lastPingTime: first the milliseconds elapsed since lastLoadTime, then the
                // whole seconds left. With lastSyncTime 120000 and 30500 ms elapsed, (120000 -
                // 30500) / 1000 gives 89. The text shown is the stored prefix, the number and a
                // suffix.
                if (GameState.lastPingTime > 0L) {
                    GameState.lastPingTime = (System.currentTimeMillis() - GameState.lastLoadTime);
                    GameState.lastPingTime = Math.max(0L, (GameState.lastSyncTime - GameState.lastPingTime) / 1000L);
                    String str = new StringBuffer().append(GameState.lastPingTime).append("(秒)").toString();
                    showText(new StringBuffer().append(GameState.dataPath).append(str).toString());
                }
                // At zero, type 6 confirms and type 102 cancels. All three fields then go back to
                // -1 so the action fires only once.
                if (GameState.lastPingTime == 0L) {
                    if (this.eventType == 6)
                        confirmAction();
                    else if (this.eventType == 102)
                        cancelAction();
                    GameState.lastLoadTime = -1L;
                    GameState.lastPingTime = -1L;
                    GameState.lastSyncTime = -1L;
                }
            }
            short s2;
            switch (this.screenMode) {
                case -3:
                    s2 = 0;
                    // Ages every record by the frame time. The first record found at or below zero
                    // is removed, and the scan stops there, so at most one expires per frame.
                    if (GameState.getInstance().eventQueue != null) {
                        s2 = (short) GameState.getInstance().eventQueue.size();
                        for (short s3 = 0; s3 < s2; s3++) {
                            RecordData record = (RecordData) GameState.getInstance().eventQueue.elementAt(s3);
                            if (record.timestamp <= 0) {
                                removeEntry(s3);
                                break;
                            }
                            record.timestamp -= elapsedMs;
                        }
                    }
                    // Auto-scroll runs only while the cursor state is 2, the state for text that
                    // scrolls.
                    if (this.cursorState[2] == 2) {
                        updateScroll(elapsedMs);
                    }
                    // Actions fire on key release. A press only records the pressed look in
                    // selectedIndex or rightSoftState, which the release resets.
                    if ((GameScreen2.getInstance().isKeyReleased(65536)) || (GameScreen2.getInstance().isKeyReleased(262144))) {
                        confirmAction();
                        GameScreen2.getInstance().selectedIndex = 0;
                    } else if ((GameScreen2.getInstance().isKeyPressed(65536)) || (GameScreen2.getInstance().isKeyPressed(262144))) {
                        GameScreen2.getInstance().selectedIndex = 1;
                    } else if (GameScreen2.getInstance().isKeyReleased(131072)) {
                        cancelAction();
                        GameScreen2.getInstance().rightSoftState = 0;
                    } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
                        GameScreen2.getInstance().rightSoftState = 1;
                    } else if (GameScreen2.getInstance().isKeyPressed(4096)) {
                        // Up at the top of the window scrolls the window. Past the first entry it
                        // wraps to the end. With 15 entries and 10 visible, the offset becomes 5
                        // and the index 9, which selects entry 14.
                        if (this.scrollIndex <= 0) {
                            this.scrollIndex = 0;
                            this.scrollOffset = ((byte) (this.scrollOffset - 1));
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = ((byte) (this.visibleCount < s2 ? s2 - this.visibleCount : 0));
                                this.scrollIndex = ((byte) (this.visibleCount < s2 ? this.visibleCount - 1 : s2 - 1));
                            }
                        } else {
                            this.scrollIndex = ((byte) (this.scrollIndex - 1));
                        }
                        GameScreen2.getInstance().alignMode = 1;
                    } else if (GameScreen2.getInstance().isKeyPressed(8192)) {
                        // Down at the window's last row scrolls the window and wraps to the top
                        // once the offset passes its limit. With 15 entries and 10 visible, offset
                        // 6 reaches 15 - 10 + 1 and both values reset to 0. With 4 entries the
                        // move from row 3 also resets to 0.
                        if (this.scrollIndex < (this.visibleCount < s2 ? this.visibleCount - 1 : s2 - 1)) {
                            this.scrollIndex = ((byte) (this.scrollIndex + 1));
                        } else {
                            this.scrollIndex = ((byte) (this.visibleCount - 1));
                            this.scrollOffset = ((byte) (this.scrollOffset + 1));
                            if (this.scrollOffset >= s2 - this.visibleCount + 1) {
                                this.scrollIndex = (this.scrollOffset = 0);
                            }
                        }
                        GameScreen2.getInstance().alignMode = 2;
                    } else if (GameScreen2.getInstance().isKeyHeld(4)) {
                        // Held scrolling applies only in the detail view or when modeFlag is 0.
                        // Otherwise update returns without handling pointer input this frame.
                        if ((this.cursorState[1] != 100) && (this.modeFlag != 0))
                            return;
                        this.timerRemaining = 0;
                        byte b1 = -1;
                        byte b2 = -1;
                        if (this.pageLines != null) {
                            b1 = (byte) this.pageLines.length;
                        }
                        if (this.itemLines != null) {
                            b2 = (byte) this.itemLines.length;
                        }
                        // The longer of the two text blocks picks which offset steers. A negative
                        // offset gives step -4, which moves the text back down. An offset of 0 or
                        // 1 stops it, and anything higher keeps the normal upward step of 2.
                        short s1 = b1 > b2 ? this.pageScrollX : this.listScrollY;

                        if (s1 < 0)
                            this.scrollStep = -4;
                        else if (s1 < 2)
                            this.scrollStep = 0;
                        else
                            this.scrollStep = 2;
                    } else if (GameScreen2.getInstance().isKeyHeld(256)) {
                        if ((this.cursorState[1] != 100) && (this.modeFlag != 0))
                            return;
                        this.timerRemaining = 0;
                        // Scrolls upward at double speed while the key is held.
                        this.scrollStep = 4;
                        this.tick = 20;
                    } else {
                        // With no key pressed, shortcut keys are checked and the scroll speed
                        // returns to normal.
                        checkInteraction();
                        this.scrollStep = 2;
                    }
                    break;
                case 2:
                    // Prompt types 11, 12, 13 and 18 expire after the 15000 ms set in
                    // handleAction. They send the same negative answer as cancelAction and close
                    // the dialog layer.
                    if ((this.eventType == 13) || (this.eventType == 12) || (this.eventType == 11) || (this.eventType == 18)) {
                        if (this.timerRemaining > 0) {
                            this.timerRemaining -= elapsedMs;
                        } else {
                            if (this.eventType == 13) {
                                GameScreen3.getInstance().answerTargetedRequest(GameState.getInstance().packetLength, (byte) 3);
                            } else if (this.eventType == 12) {
                                GameScreen3.getInstance().answerRequest((byte) 0);
                            } else if (this.eventType == 11) {
                                GameScreen3.getInstance().answerInvite((byte) 0);
                            } else if (this.eventType == 18) {
                                if (GameState.getInstance().isFullscreen) {
                                    GameScreen3.getInstance().answerTimedPrompt((byte) 6, GameState.getInstance().timeLeft);
                                } else {
                                    GameScreen3.getInstance().answerTimedPrompt((byte) 5, GameState.getInstance().timeLeft);
                                }
                            }
                            SceneManager.getInstance().closeLayer(7);
                        }
                    }
                    if (GameScreen2.getInstance().isKeyReleased(131072)) {
                        cancelAction();
                        GameScreen2.getInstance().rightSoftState = 0;
                    } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
                        GameScreen2.getInstance().rightSoftState = 1;
                    } else if ((GameScreen2.getInstance().isKeyReleased(65536)) || (GameScreen2.getInstance().isKeyReleased(262144))) {
                        confirmAction();
                        GameScreen2.getInstance().selectedIndex = 0;
                    } else if ((GameScreen2.getInstance().isKeyPressed(65536)) || (GameScreen2.getInstance().isKeyPressed(262144))) {
                        GameScreen2.getInstance().selectedIndex = 1;
                    } else {
                        checkInteraction();
                    }
                    // For item details, each direction asks GameHud for the next cell, and the
                    // detail text is rebuilt for it. A result of -1 leaves the text unchanged.
                    if (this.eventType == 3) {
                        if (GameScreen2.getInstance().isKeyPressed(4096)) {
                            showItemDetail(GameHud.getInstance().moveCursor((byte) 1));
                        } else if (GameScreen2.getInstance().isKeyPressed(16384)) {
                            showItemDetail(GameHud.getInstance().moveCursor((byte) 3));
                        } else if (GameScreen2.getInstance().isKeyPressed(32768)) {
                            showItemDetail(GameHud.getInstance().moveCursor((byte) 4));
                        } else if (GameScreen2.getInstance().isKeyPressed(8192)) {
                            showItemDetail(GameHud.getInstance().moveCursor((byte) 2));
                        }
                    } else if (this.eventType == 10) {
                        this.tick = ((byte) (this.tick + 1));
                        if (this.tick >= 8)
                            this.tick = 0;
                    }
                    break;
                case 3:
                    if (GameScreen2.getInstance().isKeyReleased(131072)) {
                        cancelAction();
                        GameScreen2.getInstance().rightSoftState = 0;
                    } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
                        GameScreen2.getInstance().rightSoftState = 1;
                    } else if ((GameScreen2.getInstance().isKeyReleased(65536)) || (GameScreen2.getInstance().isKeyReleased(262144))) {
                        confirmAction();
                        GameScreen2.getInstance().selectedIndex = 0;
                    } else if ((GameScreen2.getInstance().isKeyPressed(65536)) || (GameScreen2.getInstance().isKeyPressed(262144))) {
                        GameScreen2.getInstance().selectedIndex = 1;
                    } else if (GameScreen2.getInstance().isKeyPressed(8192)) {
                        // Up and down scroll the popup's text in mode 3.
                        if (this.popup != null) {
                            this.popup.scroll((byte) 2);
                        }
                    } else if ((GameScreen2.getInstance().isKeyPressed(4096)) &&
                            (this.popup != null)) {
                        this.popup.scroll((byte) 1);
                    }
                    break;
                case 9:
                    // While the trade option menu is open, it takes all key input and the stage
                    // keys are ignored.
                    if (this.popup != null) {
                        this.popup.handleInput();
                        break;
                    }

                    if ((GameScreen2.getInstance().isKeyReleased(65536)) || (GameScreen2.getInstance().isKeyReleased(262144))) {
                        // Confirm opens the stage's option menu. The arrows are translated into
                        // the codes 1 to 4 that changeStage expects.
                        changeStage((byte) 5);
                        GameScreen2.getInstance().selectedIndex = 0;
                    } else if ((GameScreen2.getInstance().isKeyPressed(65536)) || (GameScreen2.getInstance().isKeyPressed(262144))) {
                        GameScreen2.getInstance().selectedIndex = 1;
                    } else if (GameScreen2.getInstance().isKeyReleased(131072)) {
                        cancelAction();
                        GameScreen2.getInstance().rightSoftState = 0;
                    } else if (GameScreen2.getInstance().isKeyPressed(131072)) {
                        GameScreen2.getInstance().rightSoftState = 1;
                    } else if (GameScreen2.getInstance().isKeyPressed(8192)) {
                        changeStage((byte) 2);
                    } else if (GameScreen2.getInstance().isKeyPressed(4096)) {
                        changeStage((byte) 1);
                    } else if (GameScreen2.getInstance().isKeyPressed(16384)) {
                        changeStage((byte) 3);
                    } else if (GameScreen2.getInstance().isKeyPressed(32768)) {
                        changeStage((byte) 4);
                    } else if (GameScreen2.getInstance().isKeyPressed(32)) {
                    }
                    break;
                default:
                    break;
            }
        }
        // Pointer taps are handled after the keys on every frame in which the pointer is down.
        // Mode 3 checks the popup buttons and lets list types -54 and -53 scroll. Mode 2 checks
        // its buttons unless the dialog is a type 10 message. Any mode other than 2 then also
        // checks the bottom corner buttons, and every mode except 3 finally passes the tap to
        // handleInput.
        if ((GameScreen2.getInstance().hasPointer) && (GameScreen2.getInstance().pointerDown)) {
            if (this.screenMode == 3) {
                if (GameScreen2.getInstance().isLeftBtnTapped()) {
                    confirmAction();
                } else if (GameScreen2.getInstance().isRightBtnTapped()) {
                    cancelAction();
                }
                switch (this.eventType) {
                    case -54:
                    case -53:
                        if (this.popup != null) {
                            this.popup.handleScroll();
                        }
                        break;
                    default:
                        break;
                }
            }

            if (this.screenMode == 2) {
                if (this.eventType != 10) {
                    if (GameScreen2.getInstance().isLeftBtnTapped()) {
                        confirmAction();
                    } else if (GameScreen2.getInstance().isRightBtnTapped()) {
                        cancelAction();
                    }
                }
            } else if (GameScreen2.getInstance().isBottomLeftTapped()) {
                confirmAction();
            } else if (GameScreen2.getInstance().isBottomRightTapped()) {
                cancelAction();
            } else if (this.screenMode != 3) {
                handleInput();
            }
        }
    }

    /**
     * Opens the item-detail view for a cell code as a mode 2, type 3 dialog. The right soft-key
     * state 100 makes confirm do nothing, so only cancel closes it.
     */
    public void startTrade(int itemCode) {
        showItemDetail(itemCode);
        setCursorState(0, 100, 2);
        this.screenMode = 2;
        this.eventType = 3;
    }

    /**
     * Closes an open item detail when the owner of the shown item drops it. Cursor indexes below
     * 20 belong to BattlePlayer.instance. Indexes of 20 and above belong to GameState's
     * sceneManager, and they also close when sceneManager is null.
     */
    public void onItemRemoved(int ownerId) {
        if ((this.screenMode == 2) && (this.eventType == 3)
                && (((GameHud.getInstance().cursorIndex < 20) && (ownerId == BattlePlayer.instance.id))
                || ((GameHud.getInstance().cursorIndex >= 20) && ((GameState.getInstance().sceneManager == null)
                || ((GameState.getInstance().sceneManager != null) && (GameState.getInstance().sceneManager.id == ownerId)))))) {
            cancelAction();
        }
    }

    /**
     * Keeps an open item detail consistent after an item is removed. If the shown name contains
     * the removed item's name, the dialog closes. Otherwise, when the removed code is in the same
     * group of ten and earlier in it, the cursor steps back one. For example, cursorIndex 14 with
     * itemCode 12 becomes 13, and on the other side 25 with itemCode 3 becomes 24.
     */
    public void onChatMessage(int ownerId, String itemName, int itemCode) {
        if ((this.screenMode != 2) || (this.eventType != 3)) {
            return;
        }
        if ((ownerId == BattlePlayer.instance.id) && (GameHud.getInstance().cursorIndex < 20)) {
            if (this.selectedName.indexOf(itemName) != -1) {
                cancelAction();
            } else if ((itemCode / 10 == GameHud.getInstance().cursorIndex / 10) && (GameHud.getInstance().cursorIndex > itemCode)) {
                GameHud.getInstance().cursorIndex--;
            }
        } else if ((GameHud.getInstance().cursorIndex >= 20) && (GameState.getInstance().sceneManager != null) && (GameState.getInstance().sceneManager.id == ownerId)) {
            if (this.selectedName.indexOf(itemName) != -1) {
                cancelAction();
            } else if ((itemCode / 10 == (GameHud.getInstance().cursorIndex - 20) / 10) && (GameHud.getInstance().cursorIndex - 20 > itemCode)) {
                GameHud.getInstance().cursorIndex--;
            }
        }
    }

    private void showItemDetail(int itemCode) {
        if (itemCode == -1) {
            return;
        }
        String str = "";
        // The tens digit selects the owner and item group, the units digit the slot
        byte b = (byte) (itemCode % 10);
        if (itemCode / 10 == 0) {
            str = BattlePlayer.instance.itemTexts[b][0];
            if (BattlePlayer.instance.itemData[b][5] > 1) {
                str = new StringBuffer().append(str).append("(").append(BattlePlayer.instance.itemData[b][5]).append(")").toString();
            }
            this.infoText = BattlePlayer.instance.itemTexts[b][1];
        } else if (itemCode / 10 == 1) {
            str = BattlePlayer.instance.extraItemTexts[b][0];
            if (BattlePlayer.instance.extraItemData[b][5] > 1) {
                str = new StringBuffer().append(str).append("(").append(BattlePlayer.instance.extraItemData[b][5]).append(")").toString();
            }
            this.infoText = BattlePlayer.instance.extraItemTexts[b][1];
        } else if (itemCode / 10 == 2) {
            // Codes 20 to 39 read sceneManager without a null check, so it must be set whenever
            // such a code can be chosen.
            str = GameState.getInstance().sceneManager.itemTexts[b][0];
            if (GameState.getInstance().sceneManager.itemData[b][5] > 1) {
                str = new StringBuffer().append(str).append("(").append(GameState.getInstance().sceneManager.itemData[b][5]).append(")").toString();
            }
            this.infoText = GameState.getInstance().sceneManager.itemTexts[b][1];
        } else if (itemCode / 10 == 3) {
            str = GameState.getInstance().sceneManager.extraItemTexts[b][0];
            if (GameState.getInstance().sceneManager.extraItemData[b][5] > 1) {
                str = new StringBuffer().append(str).append("(").append(GameState.getInstance().sceneManager.extraItemData[b][5]).append(")").toString();
            }
            this.infoText = GameState.getInstance().sceneManager.extraItemTexts[b][1];
        }
        this.selectedName = str;
        this.visibleCount = 10;
        // The popup shows the name and the description on separate lines.
        showText(new StringBuffer().append(this.selectedName).append("\n").append(this.infoText).toString());
    }

    /**
     * Clears the countdown state unless the incoming dialog type uses the countdown (6 and 102).
     *
     * @param type the incoming dialog type
     */
    private void clearTimers(byte type) {
        if ((type != 6) && (type != 102)) {
            GameState.lastLoadTime = -1L;
            GameState.lastSyncTime = -1L;
            GameState.lastPingTime = -1L;
            GameState.dataPath = "";
        }
    }

    /**
     * Only list types -54 and -53 build a panel, and they differ only in the right soft-key state.
     * Any other type leaves popup null while still recording the mode and type.
     */
    public void openVectorPanel(byte type, String title, Vector items, byte mode, boolean forceLock) {
        this.popup = null;
        this.screenMode = mode;
        this.eventType = type;
        switch (type) {
            case -54:
                openVectorList(type, items, title, forceLock);
                setCursorState(1, 0, 2);
                break;
            case -53:
                openVectorList(type, items, title, forceLock);
                setCursorState(1, 7, 2);
                break;
            default:
                break;
        }
    }

    public void showMessage(byte type, String text, byte mode) {
        // A message has no sub-selector, so -1 is stored as eventParam.
        handleAction(type, (byte) -1, text, mode);
    }

    /**
     * Opens a dialog of the given type; type, parameter and mode are stored afterwards.
     *
     * @param type  dialog type code
     * @param param secondary selector used by some types
     * @param text  dialog text
     * @param mode  screen mode of the dialog
     */
    public void handleAction(byte type, byte param, String text, byte mode) {
        // Runs first, so opening a type 6 or 102 dialog keeps a countdown already under way.
        clearTimers(type);

        this.popup = null;
        switch (type) {
            case -91:
            case -50:
            case -48:
            case -36:
            case -33:
            case -32:
            case -31:
            case -10:
            case 14:
            case 17:
            case 19:
            case 26:
            case 34:
            case 35:
            case 63:
            case 66:
            case 101:
            case 102:
            case 103:
            case 104:
            case 115:
                // These types store their text as the countdown prefix. Only types 6 and 102 run
                // the countdown, so for 102 the remaining seconds are shown after this text.
                GameState.dataPath = text;
                showText(text);
                setCursorState(0, 0, 2);
                break;
            case -21:
                showText(text);
                setCursorState(0, 0, 2);
                break;
            case -20:
                showText(text);
                setCursorState(0, 30, 29);
                break;
            case -9:
            case -8:
                showText(text);
                setCursorState(0, 0, 1);
                break;
            case 11:
            case 12:
            case 13:
            case 18:
                // Falls through into type 1: these timed prompts share its display and differ only
                // by the 15000 ms limit.
                timerRemaining = 15000;
            case 1:
                showText(text);
                setCursorState(0, 0, 2);
                break;
            case 3:
            case 5:
                showText(text);
                setCursorState(0, 100, 2);
                break;
            case 4:
                showText(text);
                setCursorState(0, 100, 2);
                break;
            case 6:
                // A death prompt starts a 120000 ms countdown only when GameHud has no title set.
                // It uses its own prefix text and its own cursor state.
                if (GameHud.getInstance().title == null) {
                    GameState.lastLoadTime = GameState.serverTime;
                    GameState.lastSyncTime = 120000L;
                    GameState.lastPingTime = GameState.lastSyncTime;
                    GameState.dataPath = "Bạn đã chết, bạn có tái sinh ở điểm phục sinh gần đây không?";
                }
                showText(text);
                if (GameHud.getInstance().title == null) {
                    setCursorState(0, 11, 25);
                    break;
                }
                setCursorState(0, 11, 12);
                break;
            case 7:
                showText(text);
                setCursorState(0, 0, 100);
                break;
            case 8:
                showText(text);
                setCursorState(0, 4, 2);
                break;
            case 9:
                // Type 9 builds no popup. It stores the title text, sets the list position, marks
                // goldAmount as -1 and lays out the trade screen.
                this.infoText = text;
                this.scrollIndex = 0;
                this.scrollOffset = 1;
                GameState.getInstance().goldAmount = -1;
                buildLayout();
                break;
            case 10:
                showText(text);
                setCursorState(0, 100, 100);
                break;
            case 15:
                showText(text);
                setCursorState(0, 0, 21);
                break;
            case 22:
                showText(text);
                setCursorState(0, 27, 31);
                break;
            case 61:
                showText(text);
                setCursorState(0, 0, 2);
                break;
            case 100:
                showText(text);
                setCursorState(0, 0, 2);
                break;
            case 109:
            case 112:
            case 113:
            case 114:
            case 121:
                showText(text);
                setCursorState(0, 0, 2);
                break;
            case 110:
                showText(text);
                setCursorState(0, 0, 100);
                break;
            case 120:
                showText(text);
                setCursorState(0, 0, 2);
                break;
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
                showText(text);
                setCursorState(0, 0, 2);
                break;
            default:
                break;
        }
        this.eventType = type;
        this.eventParam = param;
        this.screenMode = mode;
    }

    /**
     * Dismisses the current dialog as a refusal, per type, then closes layer 7. A cursor state of
     * 100 blocks the dismissal entirely.
     */
    private void cancelAction() {
        if (this.cursorState[2] == 100) {
            return;
        }
        // Layer 7 is closed after every case except type 102 with param 0, which closes it itself
        // before opening the menu, and the type 9 step that closes only the trade option menu.
        boolean closeAfter = true;
        switch (this.eventType) {
            case -53:
                // For list type -53, updateAttackState is called when isDead is set, and the
                // activity list is closed otherwise. isDead and reportList are cleared either way.
                if (GameState.getInstance().isDead) {
                    BattlePlayer.instance.updateAttackState();
                }
                if (!GameState.getInstance().isDead) {
                    GameScreen3.getInstance().closeActivityList();
                }
                GameState.getInstance().isDead = false;
                GameState.getInstance().reportList = null;
                break;
            case -21:
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().answerPlayerRequest(GameState.getInstance().deltaX, GameState.getInstance().deltaY, (byte) 0);
                break;
            case -20:
                GameScreen3.getInstance().answerLocationRequest(GameConfig.hpMax, GameConfig.mpMax, GameConfig.expRate, (byte) 2);
                break;
            case -10:
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().answerPlayerRequest(GameState.getInstance().totalWeight, GameState.getInstance().weight, (byte) 0);
                break;
            case -9:
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().sendOption((byte) 2, (byte) 0);
                break;
            case -8:
                GameScreen3.getInstance().answerLocationRequest(GameState.getInstance().startTime, GameState.getInstance().endTime, GameState.getInstance().phase, (byte) 0);
                break;
            case 3:
                // Item-detail types clear the HUD cursor or selection and return the HUD to mode
                // 0.
                GameHud.getInstance().cursorIndex = -1;
                GameHud.getInstance().mode = 0;
                break;
            case 4:
                GameHud.getInstance().clearSelection();
                GameHud.getInstance().mode = 0;
                break;
            case 6:
                // The cancel answer to the death prompt replaces this dialog with a loading
                // message before asking to revive. It revives in town when no title is set, and at
                // the stored revive map and position otherwise.
                showMessage((byte) 10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte) 2);
                GameScreen2.getInstance().setInGame(true);
                if (GameHud.getInstance().title == null) {
                    GameScreen3.getInstance().reviveInTown();
                    break;
                }
                GameScreen3.getInstance().reviveAt(GameHud.getInstance().reviveMapId, GameHud.getInstance().reviveZone, GameHud.getInstance().reviveX, GameHud.getInstance().reviveY);
                break;
            case 8:
                // In the list view with cursor state 7, the right key opens the selected record.
                // Its name, color and wrapped label fill the header. If its label is empty, item
                // info is requested before a list panel of type 8 opens. If it has text, the panel
                // is loaded with that text and the current type. A record with a negative slot
                // only clears the header text.
                if (this.cursorState[2] == 7) {
                    resetScroll();
                    this.selectedName =
                            ((RecordData) GameState.getInstance().eventQueue.elementAt(getSelectedIndex())).subtitle;
                    this.selectedColor =
                            ((RecordData) GameState.getInstance().eventQueue.elementAt(getSelectedIndex())).cost;

                    this.pageLines = TextRenderer.wrap(((RecordData) GameState.getInstance().eventQueue.elementAt(getSelectedIndex())).label, TextRenderer.defaultWidth());
                    RecordData record = null;
                    if (((RecordData) GameState.getInstance().eventQueue.elementAt(getSelectedIndex())).slot > -1) {
                        record = (RecordData) GameState.getInstance().eventQueue.elementAt(getSelectedIndex());
                    }
                    if (record != null) {
                        String description = record.label;
                        if (description.equals("")) {
                            GameState.getInstance().needsRedraw = true;
                            GameHud.getInstance().requestItemInfo(record);
                            GameState.getInstance().needsRedraw = false;
                            SceneManager.getInstance().openLayer((byte) 3);
                            new ListPanel(record.subtitle, record.cost, (byte) 8);
                            ListPanel.getInstance().countItems();
                            ListPanel.getInstance().setState(1, 100, 2);
                        } else {
                            SceneManager.getInstance().openLayer((byte) 3);
                            new ListPanel(record.subtitle, record.cost, this.eventType);
                            ListPanel.getInstance().loadLines(description);
                            ListPanel.getInstance().setState(1, 100, 2);
                        }
                    } else {
                        this.pageScroll = 0;
                        this.infoText = "";
                        this.itemLines = null;
                    }

                    setCursorState(1, 100, 2);
                    break;
                }
                // From the scrolling view, the right key returns to the list-view cursor state 7.
                if (this.cursorState[2] == 2) {
                    setCursorState(0, 4, 7);
                }
                break;
            case 9:
                // A first cancel while the trade menu is open closes only the menu. A cancel with
                // no menu clears the trade tables, sends trade command 6 and shows a toast.
                if (this.popup != null) {
                    this.popup = null;
                    setCursorState(1, 4, 2);
                    closeAfter = false;
                    break;
                }
                GameState.getInstance().costTable = null;
                GameState.getInstance().eventMap = null;
                GameScreen3.getInstance().sendTradeCommand((byte) 6, GameState.getInstance().lineHeight);
                GameScreen2.getInstance().addToastMessage("Hủy giao dịch");
                SceneManager.getInstance().closeLayer(7);
                break;
            case 11:
                GameScreen3.getInstance().answerInvite((byte) 0);
                break;
            case 12:
                GameScreen3.getInstance().answerRequest((byte) 0);
                break;
            case 13:
                GameScreen3.getInstance().answerTargetedRequest(GameState.getInstance().packetLength, (byte) 3);
                break;
            case 15:
                CMidlet.getInstance().exitGame();
                break;
            case 18:
                if (GameState.getInstance().isFullscreen) {
                    GameScreen3.getInstance().answerTimedPrompt((byte) 6, GameState.getInstance().timeLeft);
                    break;
                }
                GameScreen3.getInstance().answerTimedPrompt((byte) 5, GameState.getInstance().timeLeft);
                break;
            case 22:
                GameState.getInstance().isReady = true;
                GameScreen2.getInstance().setEnabled(false);
                ChatComposeForm.getInstance().openAccountForm("Ràng buộc điện thoại", (byte) 2);
                break;
            case 26:
                GameScreen3.getInstance().sendLogout();
                ServerConnection.getInstance().paused = true;
                DataReader.getInstance().close();
                GameScreen2.getInstance().release();
                CMidlet.getInstance().exitGame();
                break;
            case 102:
                // Each sub-selector of type 102 has its own refusal. Parameter 0 opens menu 6 in
                // place of the usual layer close, and parameter 5 resets the reader and shows
                // layer 4.
                switch (this.eventParam) {
                    case 0:
                        SceneManager.getInstance().closeLayer(7);
                        GameHud.getInstance().openMenu((byte) 6);
                        closeAfter = false;
                        break;
                    case 1:
                    case 6:
                    case 7:
                        GameHud.getInstance().pendingSlot = -1;
                        break;
                    case 2:
                        GameScreen3.getInstance().rejectOffer();
                        break;
                    case 3:
                    case 4:
                        GameScreen3.getInstance().rejectTransfer();
                        break;
                    case 5:
                        SceneManager.getInstance().closeLayer(9);
                        SceneManager.getInstance().closeLayer(3);
                        DataReader.getInstance().reset();
                        SceneManager.getInstance().openLayer((byte) 4);
                        BattleNotifier.getInstance().post((byte) -18);
                        SceneManager.getInstance().closeLayer(7);
                        GameState.getInstance().password = null;
                        break;
                    case 8:
                        GameScreen3.getInstance().answerChoice((byte) 0);
                        break;
                    default:
                        break;
                }
                break;
            case 114:
                // Restores the BattleUi soft keys and resets the shared multiplier, matching what
                // confirm does for this type.
                BattleUi.getInstance().setCursorState(1, 4, 2);
                GameState.getInstance().multiplier = 1;
                break;
            default:
                break;
        }
        if (closeAfter) {
            SceneManager.getInstance().closeLayer(7);
        }
    }

    /**
     * Carries out the current dialog as an acceptance, per type, usually closing layer 7
     * afterwards. A right soft-key state of 100 blocks it, which makes the item-detail view
     * cancel-only.
     */
    public void confirmAction() {
        if (this.cursorState[1] == 100) {
            return;
        }
        switch (this.eventType) {
            case -53:
                // The non-short-circuit & evaluates both null checks either way. The list position
                // is saved in lastHp and lastMp, and the panel opens before the activity info is
                // requested.
                if ((GameState.getInstance().reportList != null) & (this.popup != null)) {
                    int index = this.popup.scrollOffset + this.popup.scrollIndex;
                    GameState.getInstance().lastHp = this.popup.scrollOffset;
                    GameState.getInstance().lastMp = this.popup.scrollIndex;
                    int activityId = ((Rank) GameState.getInstance().reportList.elementAt(index)).id;
                    SceneManager.getInstance().openLayer((byte) 3);
                    new ListPanel("Mô tả hoạt động", 0, this.eventType);
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().requestActivityInfo(activityId);
                }
                SceneManager.getInstance().closeLayer(7);
                break;
            case -50:
                GameScreen3.getInstance().sendOption((byte) 2, GameState.getInstance().nextScene.code);
                SceneManager.getInstance().closeLayer(7);
                break;
            case -48: {
                BattleMember targetUnit = (BattleMember) BattleUi.getInstance().entries.elementAt(
                        BattleUi.getInstance().resolveIndex((byte) BattleUi.getInstance().listMode, BattleUi.getInstance().entries));
                // Member kind 1 sends action 2 with no id. Kind 2 sends action 3 with the member's
                // id. Any other kind sends nothing but still closes the dialog.
                if (targetUnit.kind == 1) {
                    GameScreen3.getInstance().sendMemberAction((byte) 2, -1);
                } else if (targetUnit.kind == 2) {
                    GameScreen3.getInstance().sendMemberAction((byte) 3, targetUnit.id);
                }
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case -36: {
                // The mail is removed from the local list and its row in BattleUi after the
                // request is sent. The list field becomes null once it is empty.
                int mailId = ((Mail) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex())).id;
                GameScreen3.getInstance().sendMailAction((byte) 2, mailId);
                GameState.getInstance().sequenceList.removeElementAt(BattleUi.getInstance().getSelectedIndex());
                if (GameState.getInstance().sequenceList.isEmpty()) {
                    GameState.getInstance().sequenceList = null;
                }
                BattleUi.getInstance().removeRow(BattleUi.getInstance().getSelectedIndex());
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case -33:
            case -32:
            case -31: {
                // Lists are paged by 20 rows
                int slotIndex = (GameState.getInstance().staminaMax - 1) * 20 + BattleUi.getInstance().getSelectedIndex();
                // Page 2 (staminaMax 2) with row 3 selected gives slot 23. Types -31, -32 and -33
                // map to removal modes 1, 2 and 3.
                String slotName = ((BattleMember) GameState.getInstance().sequenceList.elementAt(slotIndex)).name;

                int mode = 0;
                if (this.eventType == -31) {
                    mode = 1;
                } else if (this.eventType == -32) {
                    mode = 2;
                } else {
                    mode = 3;
                }
                GameScreen3.getInstance().sendListRemoval((byte) 3, (byte) mode, ((BattleMember) GameState.getInstance().sequenceList.elementAt(slotIndex)).name);
                GameState.getInstance().sequenceList.removeElementAt(slotIndex);
                if (BattleUi.getInstance().isPaged()) {
                    // Counts the rows left on the current page. With 40 entries left and page 3,
                    // 40 - 40 = 0, so the view goes back a page and the page counters drop by one
                    // but not below 1. Between 1 and 20 rows, the row count shrinks and the
                    // selection is adjusted.
                    short remaining = (short) (GameState.getInstance().sequenceList.size() -
                            (GameState.getInstance().staminaMax - 1) * 20);
                    if (remaining > 20) {
                        BattleUi.getInstance().rowCount = 20;
                    } else if (remaining > 0) {
                        BattleUi.getInstance().rowCount = remaining;
                        BattleUi.getInstance().adjustSelection(remaining, BattleUi.getInstance().getSelectedIndex(), (short) BattleUi.getInstance().selectedRow);
                    } else {
                        BattleUi.getInstance().prevPage();
                        if (GameState.getInstance().manaCur > 1) {
                            GameState.getInstance().manaCur--;
                        }
                        if (GameState.getInstance().staminaMax > 1) {
                            GameState.getInstance().staminaMax--;
                        }
                        BattleUi.getInstance().rowCount = 20;
                    }
                }
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(new StringBuffer().append("Bạn đã đặt").append(slotName).append("Xóa").toString());
                BattleUi.getInstance().setCursorState(1, 4, 2);
                SceneManager.getInstance().closeLayer(7);
                GameScreen2.getInstance().addToastMessage(stringBuffer.toString());
                break;
            }
            case -21:
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().answerPlayerRequest(GameState.getInstance().deltaX, GameState.getInstance().deltaY, (byte) 1);
                SceneManager.getInstance().closeLayer(7);
                break;
            case -20:
                GameScreen3.getInstance().answerLocationRequest(GameConfig.hpMax, GameConfig.mpMax, GameConfig.expRate, (byte) 1);
                SceneManager.getInstance().closeLayer(7);
                break;
            case -10:
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().answerPlayerRequest(GameState.getInstance().totalWeight, GameState.getInstance().weight, (byte) 1);
                SceneManager.getInstance().closeLayer(7);
                break;
            case -9:
                GameScreen3.getInstance().sendOption((byte) 2, (byte) 1);
                SceneManager.getInstance().closeLayer(7);
                break;
            case -8:
                GameScreen3.getInstance().answerLocationRequest(GameState.getInstance().startTime, GameState.getInstance().endTime, GameState.getInstance().phase, (byte) 1);
                SceneManager.getInstance().closeLayer(7);
                break;
            case 1:
                // Shows the loading message before starting the scene change. showMessage replaces
                // popup and the dialog type with type 10.
                showMessage((byte) 10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte) 2);
                GameScreen2.getInstance().setInGame(true);
                BattlePlayer.instance.prepareSceneChange();
                BattlePlayer.instance.changeScene((byte) 3, (byte) 1);
                break;
            case 3:
                GameHud.getInstance().cursorIndex = -1;
                SceneManager.getInstance().closeLayer(7);
                break;
            case 6:
                showMessage((byte) 10, "Vui lòng đợi trong khi tải tài nguyên ...", (byte) 2);
                GameScreen2.getInstance().setInGame(true);
                GameHud.getInstance().title = null;
                // The revive request is wrapped in a reader batch, and the HUD title is cleared so
                // the next death prompt starts its own countdown.
                DataReader.getInstance().beginBatch();
                GameScreen3.getInstance().reviveNearby();
                DataReader.getInstance().endBatch();
                break;
            case 7:
                SceneManager.getInstance().goBack();
                break;
            case 8:
                // A type 8 list in the state with right key 4 opens the two lock options. In other
                // states confirm does nothing for this type.
                if (this.cursorState[1] == 4) {
                    GameHud.getInstance().showDialog(this.screenMode, this.lockOptions, (byte) 8);
                }
                break;
            case 9:
                changeStage((byte) 5);
                break;
            case 11:
                GameScreen3.getInstance().answerInvite((byte) 1);
                SceneManager.getInstance().closeLayer(7);
                break;
            case 12:
                GameScreen3.getInstance().answerRequest((byte) 1);
                SceneManager.getInstance().closeLayer(7);
                break;
            case 13:
                GameScreen3.getInstance().answerTargetedRequest(GameState.getInstance().packetLength, (byte) 2);
                SceneManager.getInstance().closeLayer(7);
                break;
            case 14:
                // Chains into a type 15 dialog. Confirming that one saves settings, logs out,
                // opens the home URL and exits, and cancelling it exits.
                showMessage((byte) 15, "Bạn vào trang web chính thức?", (byte) 2);
                break;
            case 15:
                Config.saveSettings((byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1);
                GameScreen3.getInstance().sendLogout();
                ServerConnection.getInstance().paused = true;
                DataReader.getInstance().close();
                GameScreen2.getInstance().release();
                Launcher.openUrl(CMidlet.getInstance(), GameConfig.homeUrl);
                CMidlet.getInstance().exitGame();
                break;
            case 17:
                BattlePlayer.instance.resetStatus();
                GameScreen3.getInstance().sendStatusCommand((byte) 6);
                SceneManager.getInstance().closeLayer(7);
                GameHud.getInstance().refreshStatus();
                break;
            case 18:
                if (GameState.getInstance().isFullscreen) {
                    GameScreen3.getInstance().answerTimedPrompt((byte) 4, GameState.getInstance().timeLeft);
                } else {
                    GameScreen3.getInstance().answerTimedPrompt((byte) 3, GameState.getInstance().timeLeft);
                }
                SceneManager.getInstance().closeLayer(7);
                break;
            case 19:
                GameScreen2.getInstance().setInGame(true);
                BattleUi.getInstance().waiting = false;
                if (BattleUi.getInstance().listTab == 0) {
                    GameScreen3.getInstance().sendActorRequest(1, ((ActorState) GameState.getInstance().logList.elementAt(BattleUi.getInstance().getSelectedIndex())).id);
                } else {
                    GameScreen3.getInstance().sendActorRequest(1, ((ActorState) GameState.getInstance().warnList.elementAt(BattleUi.getInstance().getSelectedIndex())).id);
                }
                SceneManager.getInstance().closeLayer(7);
                break;
            case 22:
                // cancelAction for type 22 disables GameScreen2 while the account form is open. A
                // confirm in that disabled state only re-enables it and leaves the dialog open.
                if (GameScreen2.getInstance().isEnabled()) {
                    GameScreen2.getInstance().setInGame(true);
                    if (Config.bindAccount != null) {
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendBinding(Config.bindAccount, Config.bindCode, (byte) 2);
                    }
                    SceneManager.getInstance().closeLayer(7);
                    break;
                }
                GameScreen2.getInstance().setEnabled(true);
                break;
            case 26:
                GameScreen3.getInstance().sendLogout();
                ServerConnection.getInstance().paused = true;
                DataReader.getInstance().close();
                GameScreen2.getInstance().release();
                CMidlet.getInstance().exitGame();
                break;
            case 34: {
                BattleMember member = (BattleMember) GameState.getInstance().sequenceList.elementAt(BattleUi.getInstance().getSelectedIndex());
                // GameState.mode picks the group action. Modes 1 to 3 send the selected member's
                // id, and modes 0 and 4 send fixed values. Any other mode only closes the dialog.
                switch (GameState.getInstance().mode) {
                    case 0:
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendGroupAction((byte) 5, (byte) 2, 1);
                        break;
                    case 1:
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendGroupAction((byte) 4, (byte) 2, member.id);
                        break;
                    case 2:
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendGroupAction((byte) 4, (byte) 1, member.id);
                        break;
                    case 3:
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendGroupAction((byte) 3, (byte) 2, member.id);
                        break;
                    case 4:
                        GameScreen2.getInstance().setInGame(true);
                        GameScreen3.getInstance().sendGroupAction((byte) 7, (byte) 0, 0);
                        break;
                    default:
                        break;
                }
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case 35: {
                BattleMember member = (BattleMember) GameState.getInstance().drawQueue.elementAt(
                        BattleUi.getInstance().resolveIndex(BattleUi.getInstance().formationTab, GameState.getInstance().drawQueue));
                int position;
                // Tab 0 moves members to position 2 and the other tab to position 1. keyBuffer[1]
                // and keyBuffer[0] hold the member counts for positions 2 and 1.
                if (BattleUi.getInstance().formationTab == 0) {
                    position = 2;
                } else {
                    position = 1;
                }
                if (member.slot == position) {
                    GameScreen2.getInstance().addToastMessage("Đã có trong đội hình");
                    break;
                }
                // At most five members per side
                if (position == 2 && GameState.keyBuffer[1] >= 5 || position == 1 && GameState.keyBuffer[0] >= 5) {
                    GameScreen2.getInstance().addToastMessage("Đội đầy đủ");
                    break;
                }
                GameScreen2.getInstance().setInGame(true);
                int memberId = ((BattleMember) GameState.getInstance().drawQueue.elementAt(
                        BattleUi.getInstance().resolveIndex(BattleUi.getInstance().formationTab, GameState.getInstance().drawQueue))).id;
                GameScreen3.getInstance().sendFormationChange(memberId, (byte) position);
                String str = ((BattleMember) GameState.getInstance().drawQueue.elementAt(
                        BattleUi.getInstance().resolveIndex(BattleUi.getInstance().formationTab, GameState.getInstance().drawQueue))).name;
                SceneManager.getInstance().closeLayer(7);
                GameScreen2.getInstance().addToastMessage(new StringBuffer().append("Bạn đã thay đổi thành công").append(str).append("Địa điểm").toString());
                break;
            }
            case 61:
                SceneManager.getInstance().closeLayer(7);
                if (BattleUi.getInstance().listTab == 0) {
                    GameScreen3.getInstance().sendActorRequest(0, ((ActorState) GameState.getInstance().logList.elementAt(BattleUi.getInstance().getSelectedIndex())).id);
                    break;
                }
                if (BattleUi.getInstance().listTab == 1) {
                    GameScreen3.getInstance().sendActorRequest(0, ((ActorState) GameState.getInstance().warnList.elementAt(BattleUi.getInstance().getSelectedIndex())).id);
                }
                break;
            case 63: {
                int itemUid = ((ItemData2) BattleUi.getInstance().entries.elementAt(BattleUi.getInstance().getSelectedIndex())).id;
                GameScreen2.getInstance().setInGame(true);
                DataReader.getInstance().beginBatch();
                GameScreen3.getInstance().sendMapAction((byte) 3, itemUid);
                DataReader.getInstance().endBatch();
                break;
            }
            case 66: {
                SceneManager.getInstance().closeLayer(7);
                GameScreen2.getInstance().setInGame(true);
                byte groupCount = (byte) GameState.getInstance().choiceGroups.size();
                // The value comes from the first group at the selected row, while the group id
                // comes from the last group in the list.
                int value = ((ChoiceGroup) GameState.getInstance().choiceGroups.elementAt(0)).values[BattleUi.getInstance().getSelectedIndex()];
                byte groupId = ((ChoiceGroup) GameState.getInstance().choiceGroups.elementAt(groupCount - 1)).groupId;
                GameScreen3.getInstance().sendTargetAction(GameState.getInstance().target.id, groupId, value, (byte) 1);
                break;
            }
            case 100:
                LoginScreen.getInstance().deleteAccount();
                SceneManager.getInstance().closeLayer(7);
                break;
            case 101: {
                byte sceneIndex = (byte) GameState.getInstance().sequenceId;
                // The key is the version of the pageTable record at the inventory grid's selected
                // slot.
                int sceneKey = ((RecordData) GameState.getInstance().pageTable.get(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()))).version;
                byte extraByte = BattleUi.getInstance().gemGrid.getSelectedIndex();
                GameState.getInstance().isVisible = true;
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().sendSlotAction(sceneIndex, (byte) 1, sceneKey, (byte) extraByte);
                SceneManager.getInstance().closeLayer(7);
                BattleUi.getInstance().openPage((byte) 11, "Đá quý");
                break;
            }
            case 102:
                switch (this.eventParam) {
                    case 0:
                        SceneManager.getInstance().closeLayer(7);
                        GameHud.getInstance().openPanel((byte) 7, (byte) 6, (byte) 0, (byte) 0, (byte) 0);
                        break;
                    case 1:
                        if (GameHud.getInstance().mode == 1) {
                            SceneManager.getInstance().closeLayer(7);
                            GameHud.getInstance().openPanel((byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                            break;
                        }
                        SceneManager.getInstance().closeLayer(7);
                        GameHud.getInstance().openPanel((byte) 4, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                        break;
                    case 2:
                        GameScreen3.getInstance().prepareOffer();
                        GameScreen3.getInstance().acceptOffer();
                        SceneManager.getInstance().closeLayer(7);
                        break;
                    case 3:
                        GameState.offerAccepted = true;
                        // The transfer is accepted only once both flags are set. Both are then
                        // cleared, so a later offer needs both again.
                        if (GameState.offerAccepted && GameState.offerReady) {
                            GameScreen3.getInstance().acceptTransfer();
                            GameState.offerAccepted = false;
                            GameState.offerReady = false;
                        }
                        SceneManager.getInstance().closeLayer(7);
                        break;
                    case 4:
                        // Transfer type 1 connects to the stored host and port before accepting,
                        // and type 2 accepts directly. Any other type leaves the dialog open.
                        if (GameState.transferType == 1) {
                            byte transferMode = GameState.transferMode;
                            ServerConnection.getInstance().connect(GameState.transferHost, GameState.transferPort, GameState.transferToken, transferMode);
                            GameScreen3.getInstance().acceptTransfer();
                            SceneManager.getInstance().closeLayer(7);
                            break;
                        }
                        if (GameState.transferType == 2) {
                            GameScreen3.getInstance().acceptTransfer();
                            SceneManager.getInstance().closeLayer(7);
                        }
                        break;
                    case 5:
                        SceneManager.getInstance().closeLayer(9);
                        SceneManager.getInstance().closeLayer(3);
                        DataReader.getInstance().reset();
                        SceneManager.getInstance().openLayer((byte) 4);
                        BattleNotifier.getInstance().post((byte) -18);
                        SceneManager.getInstance().closeLayer(7);
                        GameState.getInstance().password = null;
                        break;
                    case 6:
                        // Parameters 6 and 7 send a batched server action without closing layer 7.
                        // Parameter 7 does nothing when no slot is pending.
                        GameScreen2.getInstance().setInGame(true);
                        DataReader.getInstance().beginBatch();
                        GameScreen3.getInstance().sendServerAction((byte) 8, GameHud.getInstance().activeSlot, SessionInfo.getInstance().serverId, SessionInfo.getInstance().channel);
                        DataReader.getInstance().endBatch();
                        break;
                    case 7:
                        if (GameHud.getInstance().pendingSlot >= 0) {
                            GameScreen2.getInstance().setInGame(true);
                            DataReader.getInstance().beginBatch();
                            GameScreen3.getInstance().sendServerAction((byte) 6, GameHud.getInstance().pendingSlot, SessionInfo.getInstance().serverId, 0);
                            DataReader.getInstance().endBatch();
                            GameHud.getInstance().pendingSlot = -1;
                        }
                        break;
                    case 8:
                        GameScreen3.getInstance().answerChoice((byte) 1);
                        SceneManager.getInstance().closeLayer(7);
                        break;
                    default:
                        SceneManager.getInstance().closeLayer(7);
                        break;
                }
                break;
            case 103: {
                // The record is removed from the table before the selected slot is read and the
                // request is sent.
                BattleUi.getInstance().removeFromTable(GameState.getInstance().pageTable, GameState.getInstance().popup.getSelectedIndex());
                byte selected = GameState.getInstance().popup.getSelectedIndex();
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().sendSlotAction(selected, (byte) 0, 0, (byte) 0);
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case 104:
                SpriteFactory.releaseAll();
                CMidlet.getInstance().exitGame();
                break;
            case 109: {
                int groupId = 0;
                byte optionIndex = 0;
                // A reward claim needs an entry for the current tab and the selected slot. The
                // entry's category, read into optionIndex, decides whether the BattleUi soft keys
                // return to state 4 (above 0) or 22.
                if ((GameState.getInstance().ruleTable != null) && (GameState.getInstance().ruleTable.containsKey(
                        new Integer(BattleUi.getInstance().tabBar.getSelectedTab())))) {
                    Hashtable table = (Hashtable) GameState.getInstance().ruleTable.get(new Integer(BattleUi.getInstance().tabBar.getSelectedTab()));
                    int ruleId = ((RecordData) table.get(new Integer(
                            GameState.getInstance().popup.getSelectedIndex()))).version;
                    optionIndex = ((RecordData) table.get(new Integer(
                            GameState.getInstance().popup.getSelectedIndex()))).category;
                    GameScreen2.getInstance().setInGame(true);
                    GameScreen3.getInstance().sendRewardClaim(ruleId, (byte) GameState.getInstance().multiplier);
                } else {
                    GameScreen2.getInstance().addToastMessage("Mục này đã được chấp nhận");
                }
                GameState.getInstance().multiplier = 1;
                SceneManager.getInstance().closeLayer(7);
                if (optionIndex > 0) {
                    BattleUi.getInstance().setCursorState(1, 4, 2);
                    break;
                }
                BattleUi.getInstance().setCursorState(1, 22, 2);
                break;
            }
            case 110:
            case 120:
                Launcher.openUrl(CMidlet.getInstance(), GameConfig.uniPayUrl);
                CMidlet.getInstance().exitGame();
                break;
            case 112: {
                GameState.getInstance();
                // The second element of the selected entry is parsed as a byte, so it must be a
                // decimal string within byte range.
                byte shortScene = Byte.parseByte(((String[]) GameState.globalQueue.elementAt(BattleUi.getInstance().getSelectedIndex()))[1]);
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().sendSelection((byte) 1, shortScene);
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case 113:
                BattleUi.getInstance().closeMenu();
                BattleNotifier.getInstance().post((byte) -19);
                SceneManager.getInstance().closeLayer(7);
                break;
            case 114:
                GameScreen3.getInstance().sendRewardRequest((short) 0, (short) 0, (int) (byte) GameState.getInstance().multiplier);
                SceneManager.getInstance().closeLayer(7);
                BattleUi.getInstance().setCursorState(1, 4, 2);
                GameState.getInstance().multiplier = 1;
                break;
            case 115:
                SceneManager.getInstance().closeLayer(7);
                GameHud.getInstance().openScreen((byte) -87, "Quản lý ảnh chụp màn hình");
                break;
            case 121:
                if ((GameState.getInstance().propTable != null) && (GameState.getInstance().propTable.containsKey(
                        new Integer(BattleUi.getInstance().propGrid.getSelectedIndex())))) {
                    GameScreen2.getInstance().setInGame(true);
                    int propType = ((RecordData) GameState.getInstance().propTable.get(new Integer(BattleUi.getInstance().propGrid.getSelectedIndex()))).version;
                    GameScreen3.getInstance().sendPropClaim(BattleUi.getInstance().propGrid.getSelectedIndex(), propType);
                    BattleUi.getInstance().selectedProp = -1;
                    BattleUi.getInstance().refreshProps();
                } else {
                    GameScreen2.getInstance().addToastMessage("Mục này đã được chấp nhận");
                }
                SceneManager.getInstance().closeLayer(7);
                break;
            case 122: {
                int uid;
                // Storage mode 1 takes the item from the inventory page table. Any other mode
                // takes it from mapTable at storageIndex. The view is then refreshed from
                // propTable when pageType is -35 or -72, and from pageTable otherwise.
                if (BattleUi.getInstance().storageMode == 1) {
                    uid = ((RecordData) GameState.getInstance().pageTable.get(
                            new Integer(GameState.getInstance().popup.getSelectedIndex()))).version;
                    GameState.getInstance().pageTable.remove(
                            new Integer(GameState.getInstance().popup.getSelectedIndex()));
                    GameScreen3.getInstance().sendItemRequest((byte) 6, GameState.getInstance().popup.getSelectedIndex(), uid);
                } else {
                    uid = ((RecordData) GameState.getInstance().mapTable.get(
                            new Integer(BattleUi.getInstance().storageIndex))).version;
                    GameState.getInstance().mapTable.remove(new Integer(BattleUi.getInstance().storageIndex));
                    GameScreen3.getInstance().sendItemRequest((byte) 3, BattleUi.getInstance().storageIndex, uid);
                }
                BattleUi.getInstance().refreshStorage(BattleUi.getInstance().pageType != -35 &&
                        BattleUi.getInstance().pageType != -72 ?
                        GameState.getInstance().pageTable : GameState.getInstance().propTable,
                        GameState.getInstance().popup.getSelectedIndex());
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case 123: {
                // Types 123 to 126 share one pattern: read the selected record's version, remove
                // the record locally, send the request and refresh the grid. Type 127 sends
                // without removing.
                int itemId = ((RecordData) GameState.getInstance().pageTable.get(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()))).version;
                GameState.getInstance().pageTable.remove(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()));
                GameScreen3.getInstance().sendItemUse((byte) 4, GameState.getInstance().popup.getSelectedIndex(), itemId);
                BattleUi.getInstance().refreshTable(GameState.getInstance().pageTable,
                        GameState.getInstance().popup.getSelectedIndex());
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case 124: {
                int itemId = ((RecordData) GameState.getInstance().pageTable.get(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()))).version;
                GameState.getInstance().pageTable.remove(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()));
                GameScreen3.getInstance().sendItemSell((byte) 2, GameState.getInstance().popup.getSelectedIndex(), itemId);
                BattleUi.getInstance().refreshTable(GameState.getInstance().pageTable,
                        GameState.getInstance().popup.getSelectedIndex());
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case 125: {
                int id = ((RecordData) GameState.getInstance().pageTable.get(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()))).version;
                GameState.getInstance().pageTable.remove(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()));
                GameScreen3.getInstance().sendItemStore((byte) 4, GameState.getInstance().popup.getSelectedIndex(), id);
                BattleUi.getInstance().refreshTable(GameState.getInstance().pageTable,
                        GameState.getInstance().popup.getSelectedIndex());
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case 126: {
                int id = ((RecordData) GameState.getInstance().pageTable.get(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()))).version;
                GameState.getInstance().pageTable.remove(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()));
                GameScreen3.getInstance().sendItemMove((byte) 4, GameState.getInstance().popup.getSelectedIndex(), id, -1, (byte) 0);
                BattleUi.getInstance().refreshTable(GameState.getInstance().pageTable,
                        GameState.getInstance().popup.getSelectedIndex());
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            case 127: {
                int id = ((RecordData) GameState.getInstance().pageTable.get(
                        new Integer(GameState.getInstance().popup.getSelectedIndex()))).version;
                GameScreen2.getInstance().setInGame(true);
                GameScreen3.getInstance().sendItemRequest((byte) 4, GameState.getInstance().popup.getSelectedIndex(), id);
                SceneManager.getInstance().closeLayer(7);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sizes the timed-record list and switches into it. The width is the widest name plus 52 px,
     * but at least chatLabelWidth * 5 + 52. Each row is fontHeight + 12 px tall. It also sets
     * GameConfig.bossId, builds the highlight buffer and sets mode -3, type 8 and cursor state (0,
     * 4, 7).
     */
    public void computeListSize() {
        this.panelWidth = 0;
        this.panelHeight = 0;
        short count = (short) GameState.getInstance().eventQueue.size();
        short minWidth = (short) (GameConfig.chatLabelWidth * 5 + 20 + 32);
        for (byte i = 0; i < count; i = (byte) (i + 1)) {
            String str1 = ((RecordData) GameState.getInstance().eventQueue.elementAt(i)).subtitle;

            if (GameConfig.font.stringWidth(str1) + 20 + 32 > this.panelWidth) {
                this.panelWidth = ((short) (GameConfig.font.stringWidth(str1) + 20 + 32));
            }
        }
        if (minWidth > this.panelWidth) {
            this.panelWidth = minWidth;
        }
        // With weaponMax 320 and fontHeight 12, 320 / 24 - 4 gives 9 visible rows. Three entries
        // then give a panel 3 * 24 + 16 = 88 px tall.
        this.visibleCount = ((byte) (GameConfig.weaponMax / (GameConfig.fontHeight + 2 + 4 + 6) - 4));

        if (this.visibleCount > count) {
            this.panelHeight = ((short) (count * (GameConfig.fontHeight + 2 + 4 + 6) + 16));
        } else {
            this.panelHeight = ((short) (this.visibleCount * (GameConfig.fontHeight + 2 + 4 + 6) + 16));
        }
        this.pageLines = TextRenderer.wrap("Phân bổ vật phẩm", GameConfig.iconId * 16 - GameConfig.chatLabelWidth * 2);

        // bossId is a shared GameConfig value. Changing it here moves the page window used by
        // paintPages and resetScroll.
        GameConfig.bossId = ((short) ((GameConfig.weaponMax - (GameConfig.fontHeight * 2 + 34)) / 2));
        GameState.getInstance().costTable = Draw.createRgbBuffer(this.panelWidth - 28, GameConfig.fontHeight + 8, 1144385017);
        this.screenMode = -3;
        this.eventType = 8;
        setCursorState(0, 4, 7);
    }

    /**
     * Removes one record and reports whether the list became empty. When empty, the dialog layer
     * closes, the queue and highlight buffer become null, and menu 6 opens if the player's status
     * code is 5. Otherwise the selection is pulled back into range and the panel is resized.
     */
    public boolean removeEntry(short index) {
        GameState.getInstance().eventQueue.removeElementAt(index);
        if (GameState.getInstance().eventQueue.isEmpty()) {
            SceneManager.getInstance().closeLayer(7);
            GameState.getInstance().eventQueue = null;
            GameState.getInstance().costTable = null;
            if (BattlePlayer.instance.statusCode == 5) {
                GameHud.getInstance().openMenu((byte) 6);
            }
            return true;
        }
        short size = (short) GameState.getInstance().eventQueue.size();
        // If the selection now points past the end, the window or the row moves back by one. With
        // 5 entries left, index 4 and offset 1, the offset becomes 0.
        if (this.scrollIndex + this.scrollOffset > size - 1) {
            if (this.scrollOffset > 0) {
                this.scrollOffset = ((byte) (this.scrollOffset - 1));
            } else if (this.scrollIndex > 0) {
                this.scrollIndex = ((byte) (this.scrollIndex - 1));
            }
        }
        short maxOffset = (short) Math.max(0, size - this.visibleCount);
        // Clamps the offset so the window stays full, moving the excess into the row so the same
        // absolute entry stays selected.
        if (this.scrollOffset > maxOffset) {
            this.scrollIndex = ((byte) (this.scrollIndex + this.scrollOffset - maxOffset));
            this.scrollOffset = ((byte) maxOffset);
        }
        computeListSize();
        return false;
    }

    /**
     * Pointer input when no mode-specific tap handled the frame. The bottom corner buttons come
     * first. Without a popup, a type 8 list selects the tapped row, a trade screen hit-tests its
     * regions, and other types check the shortcut bar. With a popup, item details follow the
     * touched cell.
     */
    private void handleInput() {
        if (GameScreen2.getInstance().isBottomLeftTapped()) {
            confirmAction();
        } else if (GameScreen2.getInstance().isBottomRightTapped()) {
            cancelAction();
        } else if (this.popup == null) {
            switch (this.eventType) {
                case 8:
                    short left = (short) ((GameConfig.armorMax - this.panelWidth) / 2 + 8);
                    short top = (short) ((GameConfig.weaponMax - this.panelHeight) / 2 + 8);
                    if (GameScreen2.getInstance().consumeTapInRect(left, top, this.panelWidth, this.panelHeight - 16)) {
                        // The row comes from the tap height. With top 50, tapY 80 and fontHeight
                        // 12, (80 - 50) / 24 selects row 1.
                        this.scrollIndex = ((byte) ((GameScreen2.getInstance().tapY - top) / (GameConfig.fontHeight + 12)));
                    }
                    break;
                case 9:
                    if (this.popup == null) {
                        updateStage();
                    }
                    break;
                default:
                    checkListClick();
                    break;
            }
        } else {
            if (this.eventType == 3) {
                byte b = GameHud.getInstance().getTouchedCell();
                if (b != -1) {
                    showItemDetail(b);
                }
            }
            checkListClick();
        }
    }

    /**
     * A null text leaves popup unchanged. handleAction has already set it to null, so the dialog
     * then shows no panel.
     */
    private void showText(String text) {
        if (text == null) return;

        this.popup = new OptionPanel();
        this.popup.layoutText(text, -1, (short) this.scrollIndex, this.screenMode, (byte) 1, -1);
    }

    private void openVectorList(byte type, Vector itemList, String title, boolean forceLock) {
        this.popup = new OptionPanel();
        this.popup.initList(type, itemList, title, this.screenMode, forceLock);
    }

    public void openTextPanel(String text, int memberId, int param, byte scroll) {
        this.popup = new OptionPanel();

        // Ids of 1000000000 or more are shown as 999999999.
        if (memberId >= 1000000000) memberId = 999999999;
        this.popup.initMessage(text, memberId, this.screenMode, param, (short) scroll);

        setCursorState(1, 0, 2);
    }

    /**
     * Shortcut keys work only during a death prompt or the timed-record list, and never while a
     * list panel is open. Key code 1 switches the shortcut page.
     */
    private void checkInteraction() {
        if (ListPanel.getInstance() != null) return;
        if ((this.eventType == 6) || (this.screenMode == -3)) {
            if (GameScreen2.getInstance().isKeyPressed(1)) {
                GameHud.getInstance().switchShortcutPage();
            } else {
                byte b = GameScreen2.getInstance().getPressedShortcut();
                if (b == -1) return;
                // Thirteen shortcut slots per page
                byte b1 = (byte) (GameHud.getInstance().shortcutPage * 13 + b);
                // Pages hold 13 slots, so page 1, key 4 reads entry 17. The shortcut fires only
                // when that entry's field 4 is 1 and its field 0 is 5 or 9.
                if (GameState.getInstance().hitBoxes[b1][4] == 1) {
                    if ((GameState.getInstance().hitBoxes[b1][0] == 5) || (GameState.getInstance().hitBoxes[b1][0] == 9)) {
                        GameHud.getInstance().useShortcut((int) b);
                    }
                }
            }
        }
    }

    /**
     * Taps on the shortcut bar. The 22 px button near the right edge switches page. Taps on the
     * nine-slot strip map to a slot by x position and go through the same hitBoxes checks as
     * checkInteraction.
     */
    private void checkListClick() {
        if (GameScreen2.getInstance().consumeTapInRect(
                GameConfig.armorMax - GameHud.getInstance().shortcutBarX - 22,
                GameConfig.weaponMax - GameHud.getInstance().shortcutBarHeight + GameHud.getInstance().shortcutBarOffsetY,
                GameHud.getInstance().shortcutSlotSize,
                22)) {
            GameHud.getInstance().switchShortcutPage();
            return;
        }
        if (GameScreen2.getInstance().consumeTapInRect(
                GameHud.getInstance().shortcutBarX,
                GameConfig.weaponMax - GameHud.getInstance().shortcutBarHeight + GameHud.getInstance().shortcutBarOffsetY,
                9 * (GameHud.getInstance().shortcutSlotSize + GameHud.getInstance().shortcutSlotGap),
                22)) {
            // With barX 10, slot size 20, gap 4 and tapX 60, (60 - 10) / 24 gives slot 2. The slot
            // is then mapped through GameScreen2.shortcutSlots before the page offset is added.
            byte b1 = (byte) ((GameScreen2.getInstance().tapX - GameHud.getInstance().shortcutBarX) / (GameHud.getInstance().shortcutSlotSize + GameHud.getInstance().shortcutSlotGap));

            byte b2 = GameScreen2.getInstance().shortcutSlots[b1];

            byte b3 = (byte) (GameHud.getInstance().shortcutPage * 13 + b2);
            if (GameState.getInstance().hitBoxes[b3][4] == 1) {
                if ((GameState.getInstance().hitBoxes[b3][0] == 5) || (GameState.getInstance().hitBoxes[b3][0] == 9)) {
                    GameHud.getInstance().useShortcut((int) GameScreen2.getInstance().shortcutSlots[b1]);
                }
            }
        }
    }

    /**
     * Draws a timed record only when its icon image is cached. The name is drawn 20 px right of
     * the icon.
     */
    private void paintItem(Graphics graphics, RecordData record, short x, short y, byte anchor) {
        Image image = GameHud.getInstance().getCachedImage(record.flags);
        if (image != null) {
            GameHud.getInstance().drawCenteredImage(graphics, image, x, y, anchor);
            // Remaining-time bar under the name
            int i = record.timestamp * (GameConfig.font.stringWidth(record.subtitle) + 20) / record.recordId;
            // The bar's full width is the name width plus 20, and its filled part is timestamp /
            // recordId of that. For example, 3000 / 6000 of 80 px fills 40.
            GameHud.getInstance().drawBar(graphics, x, y + GameConfig.fontHeight + 2, i, GameConfig.font.stringWidth(record.subtitle) + 20);
            graphics.setColor(record.cost);
            graphics.drawString(record.subtitle, x + 20, y, anchor);
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Drops the shared reference, like exit does, but leaves the countdown fields untouched.
        instance = null;
    }

    static {
        // Runs once when the class loads: it calls Static.regClass with 24, then the empty
        // cinitclone hook.
        Static.regClass(24);
        cinitclone();
    }
}
