/*
 * Draws a titled panel with three soft keys and fills it with plain wrapped text, a WrappedText
 * page, or colored rows built from BattleScreen message queues. It routes key and pointer input to
 * scrolling, a left action or a confirm action. The last object constructed is kept in a static
 * that getInstance returns and reset clears. GameState.soundOn selects the content mode: setText
 * clears it so paint draws plain lines, while setWrappedText and countItems set it so paint draws
 * the WrappedText page for screen type -53 or the queue rows for other types. Scrolling moves
 * scrollOffset and InventoryGrid.rowPhase in step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen2
{
    /**
     * Set by each constructor call and cleared by reset, initStatics and clearStatics, so it is
     * null whenever no screen is active.
     */
    private static MenuScreen2 instance;
    /**
     * Selects the branch taken in paint, activateAction and onConfirm. The constructor also checks
     * it to choose the center soft key.
     */
    public byte screenType;
    private WrappedText textWrapper;
    /**
     * Filled by setText and drawn by paintLines.
     */
    private String[] lines;
    /**
     * Filled by setWrappedText, but only its length is used; drawing goes through
     * textWrapper.drawPage.
     */
    private String[] wrappedLines;
    /**
     * Three codes in the order left, center, right, passed as they are to drawSoftKeys on each
     * paint.
     */
    private byte[] softKeyCodes;
    private String title;
    private int titleX;
    /**
     * Number of rows available for scrolling. setText and setWrappedText overwrite it, while
     * countItems adds to it.
     */
    private byte itemCount;
    /**
     * Index of the first visible row, kept between 0 and itemCount minus visibleRows by scrollUp
     * and scrollDown.
     */
    private byte scrollOffset;
    
    public static MenuScreen2 getInstance() {
        return MenuScreen2.instance;
    }
    
    /**
     * Hides the scroll indicator so the pointer scroll areas in handleKeys stay inactive until
     * other code shows it. Type -36 gets center code 100 and every other type gets 0.
     */
    public MenuScreen2(final String tt, final int x, final byte sType) {
        GameScreen2.getInstance().progressVisible = false;
        MenuScreen2.instance = this;
        this.screenType = sType;
        this.scrollOffset = 0;
        this.title = tt;
        this.titleX = x;
        this.softKeyCodes = new byte[3];
        if (this.screenType == -36) {
            this.setSoftKeys(1, 100, 2);
        }
        else {
            this.setSoftKeys(1, 0, 2);
        }
    }
    
    /**
     * Also clears softKeyCodes, and paint reads that array, so the object must not be painted
     * after reset. Resets rowPhase to match a fresh scroll position and turns off the map and
     * stats flags that paintItems may have set.
     */
    public void reset() {
        MenuScreen2.instance = null;
        this.softKeyCodes = null;
        InventoryGrid.rowPhase = 0;
        GameState.getInstance().showMap = false;
        GameState.getInstance().showStats = false;
        this.textWrapper = null;
    }
    
    /**
     * Tag markup is parsed out before wrapping. The wrap width is the panel bottom value minus the
     * scroll bar width, so text never runs under the bar.
     */
    public void setText(final String text) {
        GameState.getInstance().soundOn = false;
        final String cleaned = TextUtil.parseTags(text);
        this.lines = TextUtil.wrapText(cleaned, TextUtil.getPanelBottom() - ScrollList.scrollBarWidth);
        this.itemCount = (byte)this.lines.length;
    }
    
    /**
     * Reuses an existing WrappedText instead of making a new one, and lays text out from position
     * 0 with the same width as setText.
     */
    public void setWrappedText(final String text) {
        GameState.getInstance().soundOn = true;
        if (this.textWrapper == null) {
            this.textWrapper = new WrappedText();
        }
        final String cleaned = TextUtil.parseTags(text);
        this.textWrapper.layout(cleaned, 0, TextUtil.getPanelBottom() - ScrollList.scrollBarWidth);
        this.wrappedLines = this.textWrapper.getLines();
        this.itemCount = (byte)this.wrappedLines.length;
    }
    
    /**
     * Counts one row per entry across all queues, not one per queue, and adds that count to the
     * current itemCount without zeroing it first. For example, queues of sizes 2 and 3 add 5.
     */
    public void countItems() {
        GameState.getInstance().soundOn = true;
        for (byte i = 0; i < BattleScreen.getInstance().messageQueues.length; ++i) {
            for (byte j = 0; j < BattleScreen.getInstance().messageQueues[i].size(); ++j) {
                final byte kind = ((ItemInfo3)BattleScreen.getInstance().messageQueues[i].elementAt(j)).quality;
                ++this.itemCount;
            }
        }
    }
    
    /**
     * Values are narrowed to byte, so codes must fit in -128 to 127.
     */
    public void setSoftKeys(final int left, final int center, final int right) {
        this.softKeyCodes[0] = (byte)left;
        this.softKeyCodes[1] = (byte)center;
        this.softKeyCodes[2] = (byte)right;
    }
    
    /**
     * Soft keys are drawn after the content so they sit on top of it.
     */
    public void paint(final Graphics g) {
        if (!GameState.getInstance().soundOn) {
            this.paintLines(g);
        }
        else if (this.screenType == -53) {
            this.paintText(g);
        }
        else {
            this.paintItems(g);
        }
        GameScreen2.getInstance().drawSoftKeys(g, this.softKeyCodes[0], this.softKeyCodes[1], this.softKeyCodes[2], true);
    }
    
    /**
     * Content starts half a font height below 38 pixels. For example, with a 16-pixel font it
     * starts at 46. Nothing is drawn if setWrappedText was never called.
     */
    public void paintText(final Graphics g) {
        GameScreen2.getInstance().drawTitledPanelWithBack(g, this.title, this.titleX, this.itemCount, this.scrollOffset, GameConfig.visibleRows);
        final int contentTop = 38 + GameConfig.fontHeight / 2;
        if (this.textWrapper != null) {
            this.textWrapper.drawPage(g, 12, contentTop, (short)this.scrollOffset, GameConfig.visibleRows);
        }
    }
    
    /**
     * Uses the same origin as paintText and passes anchor 20 for each line.
     */
    public void paintLines(final Graphics g) {
        GameScreen2.getInstance().drawTitledPanelWithBack(g, this.title, this.titleX, this.itemCount, this.scrollOffset, GameConfig.visibleRows);
        final int contentTop = 38 + GameConfig.fontHeight / 2;
        GameScreen2.getInstance().drawTextLines(g, this.lines, 12, contentTop, (short)this.scrollOffset, GameConfig.visibleRows, (byte)20);
    }
    
    /**
     * Each queue is one logical row, and each entry in it is a text segment drawn after the
     * previous one, using the entry's price as its color.
     */
    public void paintItems(final Graphics p) {
        GameScreen2.getInstance().drawTitledPanelWithBack(p, this.title, this.titleX, this.itemCount, this.scrollOffset, GameConfig.visibleRows);
        p.setColor(0);
        // Clips drawing to the visible rows: visibleRows rows of fontHeight, plus 12 pixels of
        // margin.
        p.setClip(0, GameConfig.fontHeight + 25, GameConfig.screenWidth - 12, GameConfig.visibleRows * GameConfig.fontHeight + 12);
        // With more rows than fit, the visible window starts at queue scrollOffset. Otherwise
        // every row from 0 is drawn at a slightly different x of 24 and y of plus 27.
        if (this.itemCount > GameConfig.visibleRows) {
            for (byte i = 0; i < GameConfig.visibleRows; ++i) {
                // Skips window slots past the last queue, for example when itemCount was raised by
                // countItems beyond the number of queues.
                if (i + this.scrollOffset < BattleScreen.getInstance().messageQueues.length) {
                    int x = 14;
                    int y = GameConfig.fontHeight + 25 + i * GameConfig.fontHeight;
                    for (byte j = 0; j < BattleScreen.getInstance().messageQueues[i + this.scrollOffset].size(); ++j) {
                        final int color = ((ItemInfo3)BattleScreen.getInstance().messageQueues[i + this.scrollOffset].elementAt(j)).price;
                        final String name = ((ItemInfo3)BattleScreen.getInstance().messageQueues[i + this.scrollOffset].elementAt(j)).name;
                        final byte quality = ((ItemInfo3)BattleScreen.getInstance().messageQueues[i + this.scrollOffset].elementAt(j)).quality;
                        p.setColor(color);
                        p.drawString(name, x, y, 20);
                        // A quality-2 entry hands off to BattleUi: with stats shown it lays the
                        // panel out at this row's y, and otherwise it marks the map as shown and
                        // draws the relation panel.
                        if (quality == 2) {
                            if (GameState.getInstance().showStats) {
                                BattleUi.getInstance().layoutPanel(y, false);
                            }
                            if (!GameState.getInstance().showStats) {
                                GameState.getInstance().showMap = true;
                                BattleUi.getInstance().drawRelationPanel(p);
                            }
                        }
                        // quality 1 ends the line
                        if (quality == 1) {
                            y += GameConfig.fontHeight;
                            x = 12;
                        }
                        else {
                            // Advances by the segment's pixel width in the default font so the
                            // next segment follows on the same line.
                            x += GameConfig.defaultFont.stringWidth(name);
                        }
                    }
                }
            }
        }
        else {
            for (byte k = 0; k < this.itemCount; ++k) {
                if (k < BattleScreen.getInstance().messageQueues.length) {
                    int x = 24;
                    final int y = GameConfig.fontHeight + 27 + k * GameConfig.fontHeight;
                    for (byte j = 0; j < BattleScreen.getInstance().messageQueues[k].size(); ++j) {
                        final int color = ((ItemInfo3)BattleScreen.getInstance().messageQueues[k].elementAt(j)).price;
                        final byte quality = ((ItemInfo3)BattleScreen.getInstance().messageQueues[k].elementAt(j)).quality;
                        final String name = ((ItemInfo3)BattleScreen.getInstance().messageQueues[k].elementAt(j)).name;
                        // In the non-scrolling layout the BattleUi panel is skipped while its mode
                        // reads -127. Before layout, its data comes from the script table at the
                        // selected menu index in mode 1, or else from the item table at the
                        // selected item's value when an item is selected.
                        if (quality == 2 && BattleUi.getInstance().getMode() != -127) {
                            if (GameState.getInstance().showStats) {
                                if (BattleUi.getInstance().mode == 1) {
                                    BattleUi.getInstance().setData(GameState.getInstance().scriptTable, GameState.getInstance().activeMenu.getSelectedIndex());
                                }
                                else if (GameState.getInstance().selectedItem != null) {
                                    BattleUi.getInstance().setData(GameState.getInstance().itemTable, GameState.getInstance().selectedItem.value);
                                }
                                BattleUi.getInstance().layoutPanel(y, false);
                            }
                            if (!GameState.getInstance().showStats) {
                                GameState.getInstance().showMap = true;
                                BattleUi.getInstance().drawRelationPanel(p);
                            }
                        }
                        p.setColor(color);
                        p.drawString(name, x, y, 20);
                        x += GameConfig.defaultFont.stringWidth(name);
                    }
                }
            }
        }
        GameScreen2.getInstance().clearScreen();
    }
    
    /**
     * Only one key branch runs per call. A press marks the soft key as highlighted, and the
     * matching release runs the action and clears the highlight. The right mask confirms, either
     * left mask activates, and the up and down masks scroll. Pointer handling below runs
     * afterwards in the same call.
     */
    public void handleKeys(final int keyCode) {
        if (GameScreen2.getInstance().wasReleased(131072)) {
            this.onConfirm();
            GameScreen2.getInstance().rightSoftSelected = 0;
        }
        else if (GameScreen2.getInstance().wasPressed(131072)) {
            GameScreen2.getInstance().rightSoftSelected = 1;
        }
        else if (GameScreen2.getInstance().wasReleased(65536) || GameScreen2.getInstance().wasReleased(262144)) {
            this.activateAction();
            GameScreen2.getInstance().leftSoftSelected = 0;
        }
        else if (GameScreen2.getInstance().wasPressed(65536) || GameScreen2.getInstance().wasPressed(262144)) {
            GameScreen2.getInstance().leftSoftSelected = 1;
        }
        else if (GameScreen2.getInstance().wasPressed(4096)) {
            this.scrollUp();
        }
        else if (GameScreen2.getInstance().wasPressed(8192)) {
            this.scrollDown();
        }
        if (GameScreen2.getInstance().hasPointer && GameScreen2.getInstance().pointerDown) {
            // Soft-key taps win over the scroll areas. Scroll areas only react while the indicator
            // is visible.
            if (GameScreen2.getInstance().tappedBottomLeft()) {
                this.activateAction();
            }
            else if (GameScreen2.getInstance().tappedBottomRight()) {
                this.onConfirm();
            }
            else if (GameScreen2.getInstance().progressVisible) {
                // upper half of the scroll area scrolls up, lower half scrolls down
                final byte barWidth = ScrollList.scrollBarWidth;
                final byte barPad = ScrollList.scrollBarPad;
                final short areaX = GameScreen2.getInstance().progressX;
                final short areaTop = GameScreen2.getInstance().progressTop;
                final int areaHeight = GameScreen2.getInstance().progressBottom - GameScreen2.getInstance().progressTop;
                // Each hit box is three bar widths wide, starting one bar width left of the
                // indicator, and extends barPad above its half. For example, a 100-pixel area
                // gives halves of 50, with the lower box starting at areaTop plus 50 minus barPad.
                // Release hits are checked before taps.
                final int hitWidth = barWidth * 3;
                final int halfHeight = areaHeight >> 1;
                if (GameScreen2.getInstance().consumeReleaseInRect(areaX - barWidth, areaTop - barPad, hitWidth, halfHeight + barPad)) {
                    this.scrollUp();
                }
                else if (GameScreen2.getInstance().consumeReleaseInRect(areaX - barWidth, areaTop + halfHeight - barPad, hitWidth, halfHeight + barPad)) {
                    this.scrollDown();
                }
                else if (GameScreen2.getInstance().consumeTap(areaX - barWidth, areaTop - barPad, hitWidth, halfHeight + barPad)) {
                    this.scrollUp();
                }
                else if (GameScreen2.getInstance().consumeTap(areaX - barWidth, areaTop + halfHeight - barPad, hitWidth, halfHeight + barPad)) {
                    this.scrollDown();
                }
            }
        }
    }
    
    /**
     * Runs on a left soft key release or tap. Types -53 and -90 ignore it, type 61 passes it to
     * BattleUi, and any other type except 8 simply closes the screen.
     */
    public void activateAction() {
        switch (this.screenType) {
            // Left key on type 8 does what confirm does for type 8: return to scene 3, load each
            // pending item's "prop" image, then send event 8.
            case 8: {
                this.reset();
                BattleUi.getInstance().clearSelection();
                SceneManager.getInstance().removeLayer(3);
                Item2 rec = null;
                // The Item2 made on each pass is replaced at once by the pending entry, whose code
                // is loaded as a prop image.
                for (int j = 0; j < GameState.getInstance().pending.size(); ++j) {
                    rec = new Item2();
                    rec = (Item2)GameState.getInstance().pending.elementAt(j);
                    BattleScreen.getInstance().loadImage(rec.code, "prop");
                }
                SceneManager.getInstance().showLayer((byte)7);
                BattleScreen.getInstance().handleEvent((byte)8);
                break;
            }
            case 61: {
                BattleUi.getInstance().handleMenuCommand();
                break;
            }
            case -53:
            case -90: {
                break;
            }
            default: {
                this.reset();
                break;
            }
        }
    }
    
    /**
     * All type-specific handling happens only when GameConfig.offsetX is 1. The screen is reset at
     * the end in every case, and type 8 resets a second time inside its branch.
     */
    public void onConfirm() {
        if (GameConfig.offsetX == 1) {
            if (BattleScreen.getInstance().messageQueues != null) {
                // Drops the message queues and leaves plain-line mode before the screen closes, so
                // no queue rows outlive it.
                BattleScreen.getInstance().messageQueues = null;
            }
            GameState.getInstance().soundOn = false;
            switch (this.screenType) {
                // Types -91 and -90 fall through to -8, so they also clear the BattleUi selection.
                case -91:
                case -90:
                    // The area-map info and NPC list were opened on layer 3: back closes it too.
                    SceneManager.getInstance().removeLayer(3);
                case -8: {
                    BattleUi.getInstance().clearSelection();
                    break;
                }
                case -53: {
                    BattleUi.getInstance().clearSelection();
                    // The activity's text was opened on layer 3 (TradeScreen, -53): back closes it.
                    SceneManager.getInstance().removeLayer(3);
                    SceneManager.getInstance().removeLayer(4);
                    SceneManager.getInstance().showLayer((byte)7);
                    // Reopens the list from GameState.queueList under the same type -53.
                    TradeScreen.getInstance().openList((byte)(-53), "活动", GameState.getInstance().queueList, (byte)3, true);
                    break;
                }
                case -36: {
                    // The reward at BattleUi's slot count is claimed only once. The claim is sent,
                    // the entry is marked claimed, and the mail list for that slot is reopened. An
                    // already claimed reward does nothing.
                    if (!((Reward)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).claimed) {
                        final int rewardId = ((Reward)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).id;
                        NetworkSender.getInstance().sendClaim((byte)0, rewardId);
                        ((Reward)GameState.getInstance().actionQueue.elementAt(BattleUi.getInstance().getSlotCount())).claimed = true;
                        BattleUi.getInstance().openMailList(BattleUi.getInstance().getSlotCount());
                        break;
                    }
                    break;
                }
                case 8: {
                    this.reset();
                    BattleUi.getInstance().clearSelection();
                    SceneManager.getInstance().removeLayer(3);
                    Item2 rec = null;
                    for (int j = 0; j < GameState.getInstance().pending.size(); ++j) {
                        rec = new Item2();
                        rec = (Item2)GameState.getInstance().pending.elementAt(j);
                        BattleScreen.getInstance().loadImage(rec.code, "prop");
                    }
                    SceneManager.getInstance().showLayer((byte)7);
                    BattleScreen.getInstance().handleEvent((byte)8);
                    break;
                }
                case 61: {
                    // Type 61 only hides the BattleUi detail view if it is open.
                    if (BattleUi.getInstance().detailShown) {
                        BattleUi.getInstance().detailShown = false;
                        break;
                    }
                    break;
                }
            }
        }
        this.reset();
    }
    
    /**
     * Records direction 1 for GameScreen2 even when nothing can scroll, and does nothing else when
     * every row fits.
     */
    public void scrollUp() {
        GameScreen2.getInstance().stateByte = 1;
        if (GameConfig.visibleRows > this.itemCount) {
            return;
        }
        --InventoryGrid.rowPhase;
        --this.scrollOffset;
        // Clamps at the top and puts InventoryGrid.rowPhase back in step with the offset.
        if (this.scrollOffset <= 0) {
            this.scrollOffset = 0;
            InventoryGrid.rowPhase = 0;
        }
    }
    
    /**
     * Records direction 2. When itemCount equals visibleRows the limit is 0, so the offset stays
     * put.
     */
    public void scrollDown() {
        GameScreen2.getInstance().stateByte = 2;
        if (GameConfig.visibleRows > this.itemCount) {
            return;
        }
        // The offset stops at itemCount minus visibleRows. For example, 10 items with 4 visible allow
        // offsets 0 to 6.
        if (this.scrollOffset < this.itemCount - GameConfig.visibleRows) {
            ++this.scrollOffset;
            ++InventoryGrid.rowPhase;
        }
    }
    
    /**
     * Also run by the static initializer right after the class registers itself with Static under
     * number 18.
     */
    public static void initStatics() {
        instance = null;
    }
    
    public static void clearStatics() {
        instance = null;
    }
    
    static {
        Static.regClass(18);
        initStatics();
    }
}
