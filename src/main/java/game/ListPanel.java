/*
 * A scrollable panel showing wrapped text or rows of colored attribute segments, with one live
 * panel at a time held in a shared static instance. The constructor installs the panel and its
 * soft-key state. One of loadLines, loadWrappedLines or countItems fills the content and sets
 * GameState's isPaused flag, and paint reads that flag and actionCode to pick a drawing path.
 * handleInput turns key and pointer events into scrolling, onConfirm or onBack, which branch on
 * actionCode. onBack always finishes with reset, which drops the shared instance and clears shared
 * focus and scroll state; onConfirm calls reset only in its default and 8 cases.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class ListPanel
{
    /**
     * Wrapped text drawn by paintLines; only loadLines fills it.
     */
    private String[] lines;
    private int slot;
    private String title;
    /**
     * Row count used for scrolling limits and by paintList; stored as a byte, so a length above
     * 127 wraps to a negative value through the cast.
     */
    private byte lineCount;
    /**
     * Index of the first visible row, kept in step with ScrollState.scrollOffset by both scroll
     * methods.
     */
    private byte scrollOffset;
    /**
     * Selects the drawing path in paint, the soft-key values in the constructor and the branches
     * of onConfirm and onBack.
     */
    public byte actionCode;
    private String[] wrappedLines;
    private TextWrapper textBlock;
    /**
     * Three soft-key values, in order, passed to drawSoftKeys on every paint.
     */
    private byte[] actionState;
    private static ListPanel instance;

    // register the class with the runtime and reset the shared instance
    static {
        Static.regClass(18);
        cinitclone();
    }
    
    /**
     * Returns null before any panel is constructed and after reset, cinitclone or clears.
     */
    public static ListPanel getInstance() {
		return instance;
	}
    
    /**
     * Replaces any earlier shared instance and turns off pointer-driven scrolling. Action code -36
     * gets a middle soft-key value of 100; every other code gets 0.
     */
    public ListPanel(final String title, final int slot, final byte actionCode) {
        Input.getInstance().pointerEnabled = false;
        instance = this;
        this.actionCode = actionCode;
        this.scrollOffset = 0;
        this.title = title;
        this.slot = slot;
        this.actionState = new byte[3];
        if (this.actionCode == -36) { this.setState(1, 100, 2); }

        else { this.setState(1, 0, 2); }
    }
    
    /**
     * Clears shared state and the instance, but leaves this object's own scrollOffset and content
     * untouched.
     */
    public void reset() {
        instance = null;
        this.actionState = null;
        ScrollState.scrollOffset = 0;
        GameState.getInstance().isFocused = false;
        GameState.getInstance().isEnabled = false;
        this.textBlock = null;
    }
    
    /**
     * Clearing isPaused makes paint use paintLines; the wrap width leaves buttonWidth pixels free
     * on the right.
     */
    public void loadLines(final String s) {
        GameState.getInstance().isPaused = false;
        this.lines = TextUtil.wrapLines(TextUtil.normalize(s), TextUtil.getWidth() - FontMetrics.buttonWidth);
        this.lineCount = (byte)this.lines.length;
    }
    
    /**
     * Setting isPaused makes paint use paintWrapped, but only when actionCode is -53; any other
     * code draws paintList instead. The TextWrapper is created once and reused on later calls.
     */
    public void loadWrappedLines(final String s) {
        GameState.getInstance().isPaused = true;
        if (this.textBlock == null) {
            this.textBlock = new TextWrapper();
        }
        final String normalize = TextUtil.normalize(s);
        this.textBlock.wrap(normalize, 0, TextUtil.getWidth() - FontMetrics.buttonWidth);
        this.wrappedLines = this.textBlock.getLines();
        this.lineCount = (byte)this.wrappedLines.length;
    }
    
    /**
     * Adds one to lineCount for every element in every actionQueue row, without zeroing it first,
     * so repeated calls keep adding; rows of 3 and 2 elements raise a count of 0 to 5. Each
     * element is cast to Attribute.
     */
    public void countItems() {
        GameState.getInstance().isPaused = true;
        for (byte b = 0; b < SceneManager.getInstance().actionQueue.length; ++b) {
            for (byte b2 = 0; b2 < SceneManager.getInstance().actionQueue[b].size(); ++b2) {
                final byte kind = ((Attribute)SceneManager.getInstance().actionQueue[b].elementAt(b2)).kind;
                ++this.lineCount;
            }
        }
    }
    
    /**
     * Each argument is truncated to a byte, so values must fit in -128..127 to pass through
     * unchanged.
     */
    public void setState(final int n, final int n2, final int n3) {
        this.actionState[0] = (byte)n;
        this.actionState[1] = (byte)n2;
        this.actionState[2] = (byte)n3;
    }
    
    /**
     * Soft keys are drawn after the content so they sit on top of it.
     */
    public void paint(final Graphics graphics) {
        if (!GameState.getInstance().isPaused) {
            this.paintLines(graphics);
        }
        else if (this.actionCode == -53) {
            this.paintWrapped(graphics);
        }
        else {
            this.paintList(graphics);
        }
        Input.getInstance().drawSoftKeys(graphics, this.actionState[0], this.actionState[1], this.actionState[2], true);
    }
    
    public void paintWrapped(final Graphics graphics) {
        Input.getInstance().drawTitledPanel(graphics, this.title, this.slot, this.lineCount, this.scrollOffset, Layout.visibleRows);
        // Start y for the first text row; a lineHeight of 20 gives 48.
        final int n = 38 + Layout.lineHeight / 2;
        if (this.textBlock != null) {
            // Draws at most visibleRows lines from scrollOffset, left edge at x 12.
            this.textBlock.drawLines(graphics, 12, n, (short)this.scrollOffset, Layout.visibleRows);
        }
    }
    
    public void paintLines(final Graphics graphics) {
        Input.getInstance().drawTitledPanel(graphics, this.title, this.slot, this.lineCount, this.scrollOffset, Layout.visibleRows);
        final int n = 38 + Layout.lineHeight / 2;
        // Anchor 20 is TOP|LEFT in MIDP Graphics.
        Input.getInstance().drawLines(graphics, this.lines, 12, n, (short)this.scrollOffset, Layout.visibleRows, (byte)20);
    }
    
    public void paintList(final Graphics graphics) {
        Input.getInstance().drawTitledPanel(graphics, this.title, this.slot, this.lineCount, this.scrollOffset, Layout.visibleRows);
        graphics.setColor(0);
        // Clips drawing to the list area just below the title, visibleRows rows tall plus 12
        // pixels.
        graphics.setClip(0, Layout.lineHeight + 25, Layout.panelWidth - 12, Layout.visibleRows * Layout.lineHeight + 12);
        // When the rows overflow the view, rows are drawn from scrollOffset; otherwise every row
        // from 0 is drawn with a larger indent (x 24) and y start.
        if (this.lineCount > Layout.visibleRows) {
            for (byte b = 0; b < Layout.visibleRows; ++b) {
                // Guards against reading past the queue when scrollOffset plus the row exceeds its
                // length.
                if (b + this.scrollOffset < SceneManager.getInstance().actionQueue.length) {
                    int n = 14;
                    int n2 = Layout.lineHeight + 25 + b * Layout.lineHeight;
                    // Segments of one row are laid left to right. A kind-1 segment moves the
                    // following segments of the same row down one line and back to x 12, and each
                    // row's own y is recomputed from its index.
                    for (byte b2 = 0; b2 < SceneManager.getInstance().actionQueue[b + this.scrollOffset].size(); ++b2) {
                        final int color = ((Attribute)SceneManager.getInstance().actionQueue[b + this.scrollOffset].elementAt(b2)).color;
                        final String text = ((Attribute)SceneManager.getInstance().actionQueue[b + this.scrollOffset].elementAt(b2)).text;
                        final byte kind = ((Attribute)SceneManager.getInstance().actionQueue[b + this.scrollOffset].elementAt(b2)).kind;
                        graphics.setColor(color);
                        graphics.drawString(text, n, n2, 20);
                        // A kind-2 segment hands its y to Account for row selection when isEnabled
                        // is set; otherwise it sets isFocused and lets Account draw its info
                        // panel.
                        if (kind == 2) {
                            if (GameState.getInstance().isEnabled) {
                                Account.getInstance().selectRow(n2, false);
                            }
                            if (!GameState.getInstance().isEnabled) {
                                GameState.getInstance().isFocused = true;
                                Account.getInstance().drawInfo(graphics);
                            }
                        }
                        if (kind == 1) {
                            n2 += Layout.lineHeight;
                            n = 12;
                        }
                        else {
                            n += Layout.font.stringWidth(text);
                        }
                    }
                }
            }
        }
        else {
            for (byte b3 = 0; b3 < this.lineCount; ++b3) {
                if (b3 < SceneManager.getInstance().actionQueue.length) {
                    int n3 = 24;
                    int n4 = Layout.lineHeight + 27 + b3 * Layout.lineHeight;
                    for (byte b4 = 0; b4 < SceneManager.getInstance().actionQueue[b3].size(); ++b4) {
                        final int color2 = ((Attribute)SceneManager.getInstance().actionQueue[b3].elementAt(b4)).color;
                        final byte kind2 = ((Attribute)SceneManager.getInstance().actionQueue[b3].elementAt(b4)).kind;
                        final String text2 = ((Attribute)SceneManager.getInstance().actionQueue[b3].elementAt(b4)).text;
                        // In this branch the kind-2 handling also requires an account status other
                        // than -127. When enabled, the detail is loaded first: from pageTable by
                        // popup id in mode 1, otherwise from mapTable by the selected item's name
                        // when one exists.
                        if (kind2 == 2 && Account.getInstance().getStatus() != -127) {
                            if (GameState.getInstance().isEnabled) {
                                if (Account.getInstance().mode == 1) {
                                    Account.getInstance().loadDetail(GameState.getInstance().pageTable, GameState.getInstance().popup.getId());
                                }
                                else if (Account.getInstance().selectedItem != null) {
                                    Account.getInstance().loadDetail(GameState.getInstance().mapTable, Account.getInstance().selectedItem.getName());
                                }
                                Account.getInstance().selectRow(n4, false);
                            }
                            if (!GameState.getInstance().isEnabled) {
                                GameState.getInstance().isFocused = true;
                                Account.getInstance().drawInfo(graphics);
                            }
                        }
                        // Here the segment text is drawn after the kind-2 handling, the reverse of
                        // the scrolled branch, so the text lands on top of anything drawInfo drew.
                        graphics.setColor(color2);
                        graphics.drawString(text2, n3, n4, 20);
                        n3 += Layout.font.stringWidth(text2);
                    }
                }
            }
        }
        Input.getInstance().endPaint();
    }
    
    /**
     * The else-if chain handles only the first matching key per call. Presses of the soft-key
     * codes only set highlight state (softKeyState, focusIndex), and the action fires on release.
     */
    public void handleInput(final int n) {
        if (Input.getInstance().isKeyReleased(131072)) {
            this.onBack();
            Input.getInstance().softKeyState = 0;
        }
        else if (Input.getInstance().isKeyPressed(131072)) {
            Input.getInstance().softKeyState = 1;
        }
        else if (Input.getInstance().isKeyReleased(65536) || Input.getInstance().isKeyReleased(262144)) {
            this.onConfirm();
            Input.getInstance().focusIndex = 0;
        }
        else if (Input.getInstance().isKeyPressed(65536) || Input.getInstance().isKeyPressed(262144)) {
            Input.getInstance().focusIndex = 1;
        }
        else if (Input.getInstance().isKeyPressed(4096)) {
            this.scrollUp();
        }
        else if (Input.getInstance().isKeyPressed(8192)) {
            this.scrollDown();
        }
        // Pointer handling runs apart from the key chain, so a key and a tap can both act in one
        // call. Soft-key taps are checked before any scroll area.
        if (Input.getInstance().pointerActive && Input.getInstance().pointerDown) {
            if (Input.getInstance().isLeftSoftPressed()) {
                this.onConfirm();
            }
            else if (Input.getInstance().isRightSoftPressed()) {
                this.onBack();
            }
            else if (Input.getInstance().pointerEnabled) {
                final byte buttonWidth = FontMetrics.buttonWidth;
                final byte buttonPadding = FontMetrics.buttonPadding;
                final short pointerX = Input.getInstance().pointerX;
                final short pointerY = Input.getInstance().pointerY;
                // n2 is the distance from the pointer to pointerBottom. Its halves form an upper
                // scroll-up rectangle and a lower scroll-down rectangle, each three buttonWidths
                // wide and padded by buttonPadding. With pointerY 100, pointerBottom 180 and
                // padding 4, the upper area starts at y 96 and the lower at y 136, each 44 high.
                final int n2 = Input.getInstance().pointerBottom - Input.getInstance().pointerY;
                final int n3 = buttonWidth * 3;
                if (Input.getInstance().isTapInRect(pointerX - buttonWidth, pointerY - buttonPadding, n3, (n2 >> 1) + buttonPadding)) {
                    this.scrollUp();
                }
                else if (Input.getInstance().isTapInRect(pointerX - buttonWidth, pointerY + (n2 >> 1) - buttonPadding, n3, (n2 >> 1) + buttonPadding)) {
                    this.scrollDown();
                }
                else if (Input.getInstance().consumeTapInRect(pointerX - buttonWidth, pointerY - buttonPadding, n3, (n2 >> 1) + buttonPadding)) {
                    this.scrollUp();
                }
                else if (Input.getInstance().consumeTapInRect(pointerX - buttonWidth, pointerY + (n2 >> 1) - buttonPadding, n3, (n2 >> 1) + buttonPadding)) {
                    this.scrollDown();
                }
            }
        }
    }
    
    /**
     * Codes -53 and -90 leave the panel open, 61 confirms the dialog without resetting, and
     * unlisted codes just reset.
     */
    public void onConfirm() {
        switch (this.actionCode) {
            case -53: {
                break;
            }
            case -90: {
                break;
            }
            default: {
                this.reset();
                break;
            }
            // Resets first, then adds each event queue item's flags to the scene as "prop"
            // entries. Only after that does it navigate to 7 and hand dialog 8 to the scene.
            case 8: {
                this.reset();
                Account.getInstance().closeDialog();
                Navigator.getInstance().showScreen(3);
                Item2 item = null;
                for (int i = 0; i < GameState.getInstance().eventQueue.size(); ++i) {
                    item = new Item2();
                    item = (Item2)GameState.getInstance().eventQueue.elementAt(i);
                    SceneManager.getInstance().addItem(item.flags, "prop");
                }
                Navigator.getInstance().navigate((byte)7);
                SceneManager.getInstance().handleDialog((byte)8);
                break;
            }
            case 61: {
                Account.getInstance().confirmDialog();
                break;
            }
        }
    }
    
    /**
     * The code-specific work runs only in layout mode 1, after dropping the action queue and
     * clearing isPaused; reset at the end runs in every mode.
     */
    public void onBack() {
        if (Layout.layoutMode == 1) {
            if (SceneManager.getInstance().actionQueue != null) {
                SceneManager.getInstance().actionQueue = null;
            }
            GameState.getInstance().isPaused = false;
            switch (this.actionCode) {
                case -53: {
                    Account.getInstance().closeDialog();
                    Navigator.getInstance().showScreen(4);
                    Navigator.getInstance().navigate((byte)7);
                    // Code -53 goes back by reopening the report list in a new vector panel.
                    DialogManager.getInstance().openVectorPanel((byte)(-53), "\u6d3b\u52a8", GameState.getInstance().reportList, (byte)3, true);
                    break;
                }
                case -90: {
                    Account.getInstance().closeDialog();
                    break;
                }
                case -91: {
                    Account.getInstance().closeDialog();
                    break;
                }
                case -8: {
                    Account.getInstance().closeDialog();
                    break;
                }
                default: {
                    break;
                }
                case 8: {
                    // Same sequence as onConfirm's case 8; reset then runs again after the switch,
                    // which only repeats its field clears.
                    this.reset();
                    Account.getInstance().closeDialog();
                    Navigator.getInstance().showScreen(3);
                    Item2 item = null;
                    for (int i = 0; i < GameState.getInstance().eventQueue.size(); ++i) {
                        item = new Item2();
                        item = (Item2)GameState.getInstance().eventQueue.elementAt(i);
                        SceneManager.getInstance().addItem(item.flags, "prop");
                    }
                    Navigator.getInstance().navigate((byte)7);
                    SceneManager.getInstance().handleDialog((byte)8);
                    break;
                }
                case -36: {
                    // Claims the selected reward only once: it dispatches action 0 with the reward
                    // id, marks the entry claimed and refreshes its row. An already claimed entry
                    // is left alone.
                    if (!((RewardEntry)GameState.getInstance().sequenceList.elementAt(Account.getInstance().getSelected())).claimed) {
                        final int rewardId = ((RewardEntry)GameState.getInstance().sequenceList.elementAt(Account.getInstance().getSelected())).rewardId;
                        ActionDispatcher.getInstance().dispatch((byte)0, rewardId);
                        ((RewardEntry)GameState.getInstance().sequenceList.elementAt(Account.getInstance().getSelected())).claimed = true;
                        Account.getInstance().refreshRow(Account.getInstance().getSelected());
                    }
                    break;
                }
                case 61: {
                    // Code 61 only clears Account's pendingAction flag when it is set.
                    if (Account.getInstance().pendingAction) {
                        Account.getInstance().pendingAction = false;
                        break;
                    }
                    break;
                }
            }
        }
        this.reset();
    }
    
    /**
     * Scrolls only when the rows do not all fit, and clamps both offsets at 0. With 10 rows and 6
     * visible, the offset can move from 4 down to 0.
     */
    public void scrollUp() {
        Input.getInstance().scrollDirection = 1;
        if (Layout.visibleRows > this.lineCount) {
            return;
        }
        --ScrollState.scrollOffset;
        --this.scrollOffset;
        if (this.scrollOffset <= 0) {
            this.scrollOffset = 0;
            ScrollState.scrollOffset = 0;
        }
    }
    
    public void scrollDown() {
        Input.getInstance().scrollDirection = 2;
        if (Layout.visibleRows > this.lineCount) {
            return;
        }
        // Caps the offset at lineCount minus visibleRows; with 10 rows and 6 visible, the offset
        // stops at 4. When the counts are equal, the cap is 0, so nothing moves.
        if (this.scrollOffset < this.lineCount - Layout.visibleRows) {
            ++this.scrollOffset;
            ++ScrollState.scrollOffset;
        }
    }

    /**
     * Nulls only the shared instance, without the flag and scroll clearing that reset does.
     */
    public static void cinitclone() {
        instance = null;
    }

    public static void clears() {
        instance = null;
    }
	
}
