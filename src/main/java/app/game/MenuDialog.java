/*
 * Runs one modal game dialog whose `mode` field picks both drawing and input: 1 message box, 2
 * shortcut bar, 3 titled item list, 4 number pad, 19 scrollable message, 100 coloured row menu. An
 * init call (parseMarkup, initShortcutHint, initScrollableMessage, initTextPanel, showMessage or
 * initList) fills `lines` and the layout fields and sets `mode`. After that, paint draws each
 * frame and handleTouchDispatch reads keys and taps. Confirming runs executeAction, handleStylus,
 * confirmInput or handleKeys, which send requests through NetworkSender; cancelling runs
 * discardSelection. Most of these end in closeMenu, which nulls `lines`. `selectedIndex`,
 * `inputValue`, `action` and `pageIndex` are shared between modes and mean different things in
 * each.
 */
package app.game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Class MenuDialog.
 */
public class MenuDialog {

    /** Menu rows. */
    public String[] lines;

    /** Title of the item list. */
    private String title;

    /** Text colour. */
    private int color;

    /** Value typed on the number pad. */
    private int inputValue;

    /** Largest value accepted by the number pad. */
    private int maxValue;

    /** Selected row or slot. */
    private short selectedIndex;

    /** Shortcut page toggle (0 or 1). */
    private short toggleState;

    /** Menu mode. */
    private byte mode;

    /** Action bound to this dialog. */
    private byte action;

    /** Icon shown in the shortcut bar. */
    private short iconId;

    /** Width of the dialog, in 16 pixel units for most modes. */
    public int rowCount;

    /** Height of the dialog content. */
    public short contentHeight;

    /**
     * Set to 78 whenever a number panel is prepared, in initTextPanel and in showMessage mode 4.
     */
    private short preferredWidth;

    /** Widest text line. */
    private short maxTextWidth;

    /** Text x position. */
    private short contentX;

    /** Text y position. */
    private short contentY;

    /**
     * Palette array shared by every instance; showMessage rebuilds it through
     * GraphicsUtil.buildPalette and clears() sets it back to null.
     */
    public static int[] clearStatics;

    /** Width used to wrap the message text. */
    private int wrapWidth;

    /**
     * Scratch pixel widths: one per wrapped line in showMessage, and one per entry tag in
     * initList, where the maximum sets the width of a small panel.
     */
    private int[] itemWidths;

    /**
     * Number of entries in the list passed to initList; it bounds scrolling and the progress bar,
     * and scrollItems returns at once when it is zero.
     */
    private short itemCount;

    /**
     * Rows that fit in the list panel: the panel height minus two font heights of padding, divided
     * by the font height.
     */
    private byte visibleCount;

    /**
     * Highlighted row inside the visible window, from 0 to visibleCount - 1 (or -1 after an upward
     * wrap for kind 42); seeded from GameState.windowX so a reopened list keeps its place.
     */
    public short scrollOffset;

    /**
     * Index of the first entry shown in the window; scrollOffset + selectedPage is the absolute
     * entry index. Seeded from GameState.windowY.
     */
    public short selectedPage;

    /**
     * Entries drawn in mode 3; paintItems and initList cast each one to Record2, so every element
     * must be one.
     */
    private Vector items;

    /**
     * List kind passed to paintItems; only -53 and -54 draw rows, and handleTouchPanel reacts to
     * row taps only for -53.
     */
    public byte kind;

    /**
     * Pixels taken by the slider bar (ScrollList.barWidth) while the slider is visible, otherwise
     * 0; paintItems and paintItem subtract it from the row width.
     */
    public int shadowOffset;

    /**
     * Left edge of the title box: titleWidth centred on GameConfig.hpBonus.
     */
    private int titleX;

    /**
     * Top of the title box, set 20 pixels above panelY.
     */
    private int titleY;

    /**
     * Title text width plus four chat label widths of padding.
     */
    private int titleWidth;

    /**
     * Fixed at 32 pixels by initList; the title text is centred on half of it.
     */
    private int titleHeight;

    /**
     * Left edge of the mode 3 list panel, centring panelWidth on hpBonus.
     */
    public int panelX;

    /**
     * Top of the list panel; rows start 12 pixels below it.
     */
    public int panelY;

    /**
     * List panel width; rows are drawn 14 pixels narrower, less the slider width.
     */
    public int panelWidth;

    /**
     * List panel height, including two font heights of padding that hold no rows.
     */
    public int panelHeight;

    /** For text layout menu. */
    private TextLayout2 textLayout;

    /** For scrollable lists. */
    public ItemGrid scroller;

    /** For extra data list. */
    public Hashtable extras;

    /** Pressed number pad button, or marquee flag for the shortcut bar. */
    private int pageIndex;

    /**
     * Left edge of the shortcut grid or the scrollable box; setupKeypad also writes it, and
     * handleTouch measures slot taps from it.
     */
    private short boxX;

    /**
     * Top of the shortcut grid or scrollable box, placed a fixed distance above the bottom of
     * mpBonus by the layout methods.
     */
    private short boxY;

    /**
     * Grid height: HUD row spacing plus the row height for the shortcut bar, two HUD rows for the
     * scrollable message.
     */
    private short boxHeight;

    /**
     * Width of the scrollable message box: eight cells of the HUD base height plus 2 pixels each.
     */
    private short cellWidth;

    /** Shortcut page flag: 0 or 1. */
    private byte checkedFlag;

    /**
     * Text row height: at least 18 pixels for the shortcut bar, the font height for the scrollable
     * message.
     */
    private byte rowHeight;

    /** Marquee x position. */
    private short scrollX;

    /** Marquee text width. */
    private short scrollWidth;

    /**
     * Shortcut slots per page; slot selection wraps within 0..slotCount - 1, and the page toggle
     * tap area begins right after these slots.
     */
    private int slotCount = 8;

    static {
        // Registers the class with Static under 21 and then calls the empty cinitclone hook, once,
        // when the class loads.
        Static.regClass(21);
        cinitclone();
    }

    /**
     * Parses the markup: a row count digit followed by "#S&lt;colour&gt;F&lt;id&gt;[&lt;text&gt;]" entries.
     *
     * @param markup
     *            the markup
     */
    public void parseMarkup(String markup) {
        // rowCount is counted in 16 pixel columns here; it and maxTextWidth are reset so only this
        // markup's rows size the menu.
        this.rowCount = 0;
        this.maxTextWidth = 0;
        // Only the first character is read as the row count N, so at most 9 rows; the array holds
        // three strings per row. A markup starting with '2' gives 6 slots.
        lines = new String[(Integer.parseInt(markup.substring(0, 1))) * 3];
        markup = markup.substring(1);
        // The loop leaves through the break at its end once no markup remains. Trace of
        // "1#S3F42[Sword]": after the digit, colour "3", id "42" and text "Sword" are stored and
        // the remainder is empty.
        for (byte k = 0; k < markup.length(); k++) {
            int pos = markup.indexOf("#S");
            // The single character after "#S" is the colour code; paint mode 100 parses it as an
            // index into GameConfig.rarityColors, so it must be one decimal digit.
            lines[k * 3 + 0] = markup.substring(pos + 2, pos + 3);
            markup = markup.substring(pos + 3);

            // The id is whatever lies between the first 'F' and the first '[' of the remaining
            // markup, and the handleKeys path parses it as an int.
            int pos2a = markup.indexOf("F");
            int pos2b = markup.indexOf("[");
            lines[k * 3 + 1] = markup.substring(pos2a + 1, pos2b);

            // The visible text runs up to the next ']', and everything after it is kept for the
            // next row.
            int pos3 = markup.indexOf("]");
            lines[k * 3 + 2] = markup.substring(pos2b + 1, pos3);
            markup = markup.substring(pos3 + 1);

            // Widen the dialog to the text width in 16 pixel columns plus two spare columns: a 100
            // pixel line gives 100 / 16 + 2 = 8 columns, or 128 pixels.
            int width = GameConfig.defaultFont.stringWidth(lines[k * 3 + 2]);
            if (rowCount * 16 < width) {
                rowCount = (byte) ((width / 16) + 2);
            }
            if (maxTextWidth < width)
                maxTextWidth = (short) width;

            // Stop once the last ']' has been consumed; without this the loop would search an
            // empty string for "#S".
            if (markup.length() < 1)
                break;
        }

        // lines.length / 3 is the row count; each row takes one font height, plus 16 pixels of
        // frame padding.
        contentHeight = (short) (lines.length / 3 * GameConfig.fontHeight + 16);
        // Centre the widest text on hpBonus and the block on mpBonus, 8 pixels lower; paint draws
        // the frame and highlight from the same values.
        contentX = (short) ((GameConfig.hpBonus - this.maxTextWidth) / 2);
        contentY = (short) ((GameConfig.mpBonus - this.contentHeight) / 2 + 8);
        // Mode 100 makes paint draw the coloured rows and makes handleTouchDispatch and
        // handleScrollTouch send the id of the chosen row.
        mode = 100;
    }

    /**
     * Move selection up.
     */
    private void selectPrevious() {
        // Stops at the first row; there is no wrap.
        if (selectedIndex > 0) {
            selectedIndex--;
        }
    }

    /**
     * Move selection down.
     */
    private void selectNext() {
        // Upper bound is the last markup row, lines.length / 3 - 1, with no wrap.
        if (selectedIndex < (lines.length / 3 - 1)) {
            selectedIndex++;
        }
    }

    /**
     * Replaces "#FNAME" with the last message.
     *
     * @param text
     *            the text
     * @return the string
     */
    private String replaceFileName(String text) {
        // Only the first "#FNAME" is replaced; pos + 6 skips the six marker characters. "Save
        // #FNAME?" with lastMessage "a" becomes "Save a?". The short cast assumes the marker lies
        // within the first 32767 characters.
        short pos = (short) text.indexOf("#FNAME");
        if (pos != -1) {
            StringBuffer sb = new StringBuffer();
            sb.append(text.substring(0, pos));
            sb.append(GameState.getInstance().lastMessage);
            sb.append(text.substring(pos + 6));
            return sb.toString();
        } else {
            return text;
        }
    }

    /**
     * Inits the shortcut hint.
     *
     * @param text
     *            the text
     * @param destId
     *            the icon id
     * @param textColor
     *            the text color
     * @param mode
     *            the action
     */
    public void initShortcutHint(String text, short destId, int textColor, byte mode) {
        // Start on the first shortcut page and the first slot, with the page flag cleared.
        toggleState = 0;
        selectedIndex = 0;
        checkedFlag = 0;
        this.iconId = destId;
        this.color = textColor;
        // The hint text must be in lines[0] before layoutShortcut, which measures it to decide on
        // the marquee.
        lines = new String[1];
        lines[0] = text;
        layoutShortcut();
        // action decides what handleStylus binds to the chosen slot; mode 2 draws the shortcut
        // bar.
        this.action = mode;
        this.mode = 2;
    }

    /**
     * Stores the table and passes it on to the scroller when one exists; paintScrollable also
     * hands extras to scroller.draw on every frame.
     */
    public void setExtras(Hashtable tab) {
        this.extras = tab;
        if (this.scroller != null) {
            this.scroller.setData(this.extras);
        }
    }

    /**
     * Inits the scrollable message.
     *
     * @param message
     *            the message
     * @param actionId
     *            the icon id
     * @param textColor
     *            the text color
     * @param textMode
     *            the action
     */
    public void initScrollableMessage(String message, short actionId, int textColor, byte textMode) {
        // Same reset as the shortcut hint: first page, first slot, page flag off.
        toggleState = 0;
        selectedIndex = 0;
        checkedFlag = 0;
        this.iconId = actionId;
        this.color = textColor;
        this.lines = new String[1];
        this.lines[0] = message;
        // layoutMenu sets boxX, boxY, cellWidth and boxHeight, which the ItemGrid below is built
        // from, so it must run first.
        this.layoutMenu();
        this.action = textMode;
        this.mode = 19;
        // The grid fills the box laid out above; mode 19 key handling moves it and handleStylus
        // reads its current index for action 61.
        this.scroller = new ItemGrid(this.boxX, this.boxY, this.cellWidth, this.boxHeight, 16, true);
    }

    /**
     * Initializes the number input panel.
     *
     * @param message
     *            the message
     * @param maxValue
     *            the largest accepted value
     * @param actionMode
     *            the action
     * @param value
     *            the value
     * @param selectedIndex
     *            the selected index
     */
    public void initTextPanel(String message, int maxValue, byte actionMode, int value, short selectedIndex) {
        // Number input starts empty at 0; the value argument does not seed it.
        preferredWidth = 78;
        this.action = actionMode;
        this.inputValue = 0;
        this.selectedIndex = selectedIndex;
        maxTextWidth = 0;
        // A message wider than selectionIndex - 2 columns but narrower than mapIndex - 2 columns
        // sizes the panel to the text plus two label margins; any other width uses selectionIndex
        // columns. With chatLabelWidth 8, a 200 pixel message in range gives (200 + 16) / 16 + 1 =
        // 14 columns.
        if (GameConfig.defaultFont.stringWidth(message) > (GameConfig.selectionIndex - 2) * 16
                && GameConfig.defaultFont.stringWidth(message) < (GameConfig.mapIndex - 2) * 16) {
            this.rowCount = (byte) ((GameConfig.defaultFont.stringWidth(message) + GameConfig.chatLabelWidth * 2) / 16 + 1);
        } else {
            this.rowCount = GameConfig.selectionIndex;
        }
        // Wrapping always uses selectionIndex columns less one label margin, whatever rowCount was
        // chosen above.
        this.lines = TextRenderer.wrapText(message, GameConfig.selectionIndex * 16 - GameConfig.chatLabelWidth);
        for (short i = 0; i < this.lines.length; i++) {
            if (GameConfig.defaultFont.stringWidth(this.lines[i]) > this.maxTextWidth) {
                this.maxTextWidth = (short) GameConfig.defaultFont.stringWidth(this.lines[i]);
            }
        }

        // One font height per wrapped line plus 30 pixels of extra room for the count badge under
        // the text.
        this.contentHeight = (short) (this.lines.length * GameConfig.fontHeight + 30);
        this.maxValue = maxValue;
        // Mode 4 routes keys and taps to the digit handlers and confirmInput; setupKeypad then
        // places the number pad.
        this.mode = 4;
        this.setupKeypad(this.mode);
        // The panel is centred at column width rowCount * 16, then the widest line is centred
        // inside it. For hpBonus 240, 10 columns and a 100 pixel line: (240 - 160) / 2 + (160 -
        // 100) / 2 = 40 + 30 = 70.
        this.contentY = (short) ((GameConfig.mpBonus - this.contentHeight) / 2 + 16);
        this.contentX = (short) ((GameConfig.hpBonus - this.rowCount * 16 >> 1) + ((this.rowCount * 16) - this.maxTextWidth >> 1));
    }

    /**
     * Shows a message dialog.
     *
     * @param message
     *            the message
     * @param textColor
     *            the text color
     * @param index
     *            the selected index
     * @param actionMode
     *            the action
     * @param dialogMode
     *            the dialog mode
     * @param value
     *            the initial value
     * @return the x position right of the widest line
     */
    public short showMessage(String message, int textColor, short index, byte actionMode, byte dialogMode, int value) {
        // For actions 10 and 36 to 39, executeAction later reads -1, 1 or 2 from inputValue to
        // pick which request to send.
        this.inputValue = value;
        this.color = textColor;
        this.selectedIndex = index;
        this.action = actionMode;
        // The file name is substituted before layout, so the measured widths include it.
        String text = replaceFileName(message);
        maxTextWidth = 0;
        clearStatics = new int[4];
        // The palette lands in the static clearStatics, shared with any other dialog.
        clearStatics = GraphicsUtil.buildPalette(2, 2, 11370322, 127);
        // The layout object is created once per dialog and reused on later calls.
        if (textLayout == null) {
            textLayout = new TextLayout2();
        }
        // A first layout at half of hpBonus tests whether the text is short enough for a narrow
        // box.
        int halfWidth = GameConfig.hpBonus >> 1;
        String prepared = TextRenderer.prepareText(text);
        textLayout.layout(prepared, textColor, halfWidth);
        lines = textLayout.getLines();
        // wide layout when the half width text is too tall
        if (lines.length * GameConfig.fontHeight + 38 <= GameConfig.mpBonus >> 1) {
            // Narrow box: the half-width lines plus 38 pixels of frame fit within half of mpBonus.
            wrapWidth = halfWidth;
        } else {
            // Wide box: full width less 24 pixels and two label margins, e.g. 240 - 24 - 16 = 200
            // with chatLabelWidth 8.
            wrapWidth = (short) (GameConfig.hpBonus - 24 - (GameConfig.chatLabelWidth << 1));
        }
        itemWidths = new int[text.length()];
        // Second layout at the chosen width gives the lines actually drawn; its line widths fill
        // itemWidths.
        textLayout.layout(prepared, textColor, wrapWidth);
        lines = textLayout.getLines();
        for (int i = 0; i < lines.length; i++) {
            itemWidths[i] = GameConfig.defaultFont.stringWidth(lines[i]);
        }
        if (MathUtil.maxOf(itemWidths) <= wrapWidth) {
            rowCount = wrapWidth;
        } else {
            rowCount = wrapWidth;
        }
        // maxTextWidth becomes the widest drawn line; it centres the text below and sets the
        // returned x.
        for (byte i = 0; i < lines.length; i++) {
            if (GameConfig.defaultFont.stringWidth(lines[i]) > maxTextWidth) {
                maxTextWidth = (short) GameConfig.defaultFont.stringWidth(lines[i]);
            }
        }
        // dialogMode chooses the height or a hand-off; it is stored as mode at the end, so paint
        // and key handling follow it afterwards.
        switch (dialogMode) {
            case 1:
                // Message box: 38 pixels of frame and button room around the lines.
                contentHeight = (short) (lines.length * GameConfig.fontHeight + 38);
                break;
            case 2:
                // Mode 2 reuses the shortcut bar layout from the first page and slot.
                toggleState = 0;
                this.selectedIndex = 0;
                layoutShortcut();
                break;
            case 3:
                // Modes 3 and 5 close this dialog and pass control to DialogController straight
                // away; the layout after the switch is still computed and mode is still stored.
                closeMenu();
                DialogController.getInstance().open((byte) 20);
                break;
            case 4: {
                // The number limit comes from the last rank list record's cell for this row and
                // the current stage.
                preferredWidth = 78;
                Record cell = ((Record) GameState.getInstance().rankList.elementAt(GameState.getInstance().rankList.size() - 1))
                        .cells[this.selectedIndex][GameState.getInstance().stageId];
                if (GameState.getInstance().cacheTable == null) {
                    // Without a cache table, initTextPanel builds the whole panel, including
                    // rowCount in 16 pixel columns.
                    initTextPanel(text, cell.limit, this.action, this.inputValue, index);
                } else {
                    UnitData item = (UnitData) GameState.getInstance().cacheTable.get(new Integer(ChatManager.getInstance().getSelectedId()));
                    // A limit of -1 means the selected item bounds the input: its cost when
                    // positive, otherwise its level.
                    if (cell.limit == -1) {
                        maxValue = item.cost > 0 ? (int) item.cost : (int) item.level;
                    } else {
                        maxValue = cell.limit;
                    }
                    // paint mode 4 reads rowCount in 16-pixel units, as initTextPanel sets it.
                    rowCount = (rowCount + GameConfig.chatLabelWidth * 2) / 16 + 1;
                }
                // Same height rule as initTextPanel; setupKeypad then places the pad at half of
                // mpBonus.
                contentHeight = (short) (lines.length * GameConfig.fontHeight + 30);
                setupKeypad(dialogMode);
                break;
            }
            case 5:
                closeMenu();
                // Mode 5 opens DialogController's text view with an empty string after closing
                // this dialog.
                DialogController.getInstance().showText("");
                break;
            default:
                // Plain messages get 16 pixels of padding.
                contentHeight = (short) (lines.length * GameConfig.fontHeight + 16);
                break;
        }
        // Every mode uses the same vertical placement: centred on mpBonus, 16 pixels lower.
        contentY = (short) ((GameConfig.mpBonus - contentHeight) / 2 + 16);
        // Centre a box rowCount + chatLabelWidth + 4 wide, then the widest line inside it; paint
        // mode 1 centres its frame with the same width.
        contentX = (short) ((GameConfig.hpBonus - (rowCount + GameConfig.chatLabelWidth + 4) >> 1)
                + (rowCount + GameConfig.chatLabelWidth + 4 - maxTextWidth >> 1));
        this.mode = dialogMode;
        // Returns the x just right of the widest line plus 3 pixels, so a caller can place
        // something after the text.
        return (short) (contentX + maxTextWidth + 3);
    }

    /**
     * Sets up the mode 3 list. The window position is restored from GameState.windowX and windowY,
     * which handleTouchPanel stores before it opens a description.
     */
    public void initList(byte kind, Vector list, String title, byte mode, boolean largePanel) {
        this.scrollOffset = GameState.getInstance().windowX;
        this.selectedPage = GameState.getInstance().windowY;
        this.mode = mode;
        this.items = list;
        this.kind = kind;
        this.title = title;
        // Title box: the title text plus four label widths of padding, 32 pixels high, centred on
        // hpBonus.
        this.titleWidth = GameConfig.defaultFont.stringWidth(title) + (GameConfig.chatLabelWidth << 2);
        this.titleHeight = 32;
        this.titleX = GameConfig.hpBonus - this.titleWidth >> 1;
        // A large panel is 90% by 70% of hpBonus and mpBonus, one eleventh of the height from the
        // top: 240 by 320 gives 216 by 224 at x 12, y 29.
        if (largePanel) {
            this.panelWidth = GameConfig.hpBonus * 9 / 10;
            this.panelHeight = GameConfig.mpBonus * 7 / 10;
            this.panelX = GameConfig.hpBonus - (this.panelWidth) >> 1;
            this.panelY = GameConfig.mpBonus / 11;
        } else {
            // A small panel fits the widest entry tag plus two label margins, and one row per
            // entry plus two rows of padding; the list must be non-null on this path.
            String[] snmt = new String[this.items.size()];
            this.itemWidths = new int[this.items.size()];
            for (int i = 0; i < this.items.size(); i++) {
                snmt[i] = ((Record2) this.items.elementAt(i)).tag;
            }
            for (int i = 0; i < snmt.length; i++) {
                this.itemWidths[i] = (GameConfig.defaultFont.stringWidth(snmt[i]));
            }
            this.panelWidth = MathUtil.maxOf(this.itemWidths) + (GameConfig.chatLabelWidth << 1);
            this.panelHeight = this.items.size() * GameConfig.fontHeight + (GameConfig.fontHeight << 1);
            this.panelX = GameConfig.hpBonus - (this.panelWidth) >> 1;
            this.panelY = (GameConfig.mpBonus - this.panelHeight) / 2;
        }
        // The title box sits 20 pixels above the panel top.
        this.titleY = this.panelY - 20;

        if (list != null) {
            this.itemCount = (short) list.size();
            // Take away the two padding rows: a 224 pixel panel with 16 pixel rows gives (224 -
            // 32) / 16 = 12 visible rows.
            this.visibleCount = (byte) ((this.panelHeight - (GameConfig.fontHeight << 1)) / GameConfig.fontHeight);
        }
    }

    /**
     * Draws the current mode each frame; top lifts the text 5 pixels above contentY. Any
     * exception, such as one from a null lines after closeMenu, is printed and goes no further.
     */
    public void paint(Graphics g) {
        short top = (short) (contentY - 5);
        try {
            switch (mode) {
                case 1: {
                    int k1 = 0;
                    // the gem selection prompt is drawn one panel lower
                    if (lines[0].equals("Vui l\u00f2ng ch\u1ecdn \u0111\u00e1 qu\u00fd b\u1ea1n mu\u1ed1n \u0111\u1eb7t.")) {
                        k1 = contentHeight;
                    }
                    // The frame width is the same rowCount + label width + 4 that showMessage used
                    // to centre contentX.
                    GraphicsUtil.drawRoundedFrameTiled(
                            GameConfig.hpBonus - (rowCount + GameConfig.chatLabelWidth + 4) >> 1,
                            ((GameConfig.mpBonus - contentHeight) / 2) + k1,
                            rowCount + GameConfig.chatLabelWidth + 4, contentHeight,
                            new int[]{6494722, 16777215, 16763066, 11370322}, true, (byte) 1);
                    // A colour of -1 means the TextLayout2 object draws the lines in their own
                    // colours.
                    if (this.color != -1) {
                        TextRenderer.drawColoredLines(g, this.lines, this.contentX, top + k1, this.color);
                    } else if (this.textLayout != null)
                        this.textLayout.draw(g, this.contentX, top + k1);

                    break;
                }
                case 2:
                    paintShortcutBar(g);
                    break;
                case 3: {
                    // Mode 3 draws the panel frame, the title box with its centred title, then the
                    // visible rows from 8 pixels in and 12 down.
                    GraphicsUtil.drawRoundedFrameTiled(panelX, this.panelY, panelWidth, panelHeight,
                            new int[]{6179098, 6179098, 14020057, 6179098, 12818766, 12818766, 12818766, 12818766},
                            true, (byte) 3);
                    UiRenderer.getInstance().drawTitledBox(g, "", 9263661, titleX, titleY, titleWidth, titleHeight);
                    GraphicsUtil.drawTextAligned(title, titleX, titleY, (titleX + (titleWidth >> 1)), titleY + (titleHeight >> 1),
                            titleWidth, titleHeight, (short) 0, 9263661);
                    this.paintItems(g, kind, items, (short) (panelX + 8), (short) (this.panelY + 12), this.scrollOffset,
                            this.selectedPage, this.visibleCount, GameConfig.fontHeight);
                    // Progress bar on the panel's right edge, from the panel top to just above the
                    // last padding row; its position is the absolute index scrollOffset +
                    // selectedPage out of itemCount.
                    int x1 = panelX + panelWidth - (ScrollList.barWidth >> 1);
                    int y1 = this.panelY, y4 = this.panelY + this.panelHeight - GameConfig.fontHeight - 2;
                    GameScreen2.getInstance().drawProgressBar(g, x1, y1, y4, this.visibleCount, this.itemCount,
                            this.scrollOffset + this.selectedPage, false);
                    break;
                }
                case 4: {
                    // Mode 4 anchors the panel's bottom edge at half of mpBonus, so it grows
                    // upwards with contentHeight; rowCount is read as 16 pixel columns here.
                    short c9 = (short) (GameConfig.mpBonus >> 1);
                    GameScreen2.getInstance().drawPanelAtY(g, c9 - this.contentHeight, rowCount * 16, contentHeight);
                    g.setColor(16314576);
                    for (byte i = 0; i < this.lines.length; i++) {
                        g.drawString(this.lines[i], this.contentX, c9 - contentHeight + i * GameConfig.fontHeight, 20);
                    }
                    // c11 - contentHeight is the panel top plus all text lines, so the 77 pixel
                    // count badge sits right under the last line.
                    short c11 = (short) (c9 + this.lines.length * GameConfig.fontHeight);

                    paintCountBadge(g, inputValue, c11 - contentHeight, 77);
                    // The pad is drawn from the state NumberPadPanel.setup stored in setupKeypad.
                    NumberPadPanel.getInstance().draw(g);
                    break;
                }
                case 19:
                    paintScrollable(g);
                    break;
                case 100: {
                    // Mode 100: a frame rowCount * 16 wide centred on hpBonus, a filled highlight
                    // under the selected row, then each row's text in the rarity colour named by
                    // its first triple entry.
                    short c10 = (short) ((GameConfig.hpBonus - rowCount * 16) / 2);
                    GraphicsUtil.drawRoundedFrame(c10, (short) ((GameConfig.mpBonus - this.contentHeight) / 2),
                            rowCount * 16, this.contentHeight, new int[]{8399402, 8399402, 16314576}, true);
                    UiRenderer.getInstance().drawFilledPanel(c10 + 4, this.contentY + this.selectedIndex * GameConfig.fontHeight,
                            rowCount * 16 - 8, GameConfig.fontHeight);
                    for (byte i = 0; i < this.lines.length / 3; i++) {
                        g.setColor(GameConfig.rarityColors[Integer.parseInt(this.lines[i * 3])]);
                        g.drawString(this.lines[i * 3 + 2], this.contentX, this.contentY + i * GameConfig.fontHeight, 20);
                    }
                    break;
                }
                default:
                    break;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends the id of the selected row.
     */
    private void handleKeys() {
        // Resets the left soft button look, then sends the id from the middle entry of the
        // selected triple: selectedIndex 1 reads lines[4].
        GameScreen2.getInstance().leftButtonStyle = 0;
        int id = Integer.parseInt(lines[selectedIndex * 3 + 1]);
        GameScreen2.getInstance().setIngame(true);
        NetworkSender.getInstance().sendIndex(id);
    }

    /**
     * Execute action.
     */
    private void executeAction() {
        // Three paths in priority order: a pending lastMessage is sent with the selected record id
        // and map flag, otherwise a login request when one is needed, otherwise a request chosen
        // by action. closeMenu runs after every path.
        GameScreen2.getInstance().leftButtonStyle = 0;
        if (GameState.getInstance().lastMessage != null) {
            // The map flag comes from the last rank list record and the id from the first record's
            // ids at the chat selection index.
            byte len = (byte) GameState.getInstance().rankList.size();
            int id1 = ((Record) GameState.getInstance().rankList.elementAt(0)).ids[ChatManager.getInstance().getSelectedIndex()];
            byte mapId = ((Record) GameState.getInstance().rankList.elementAt(len - 1)).flagC;
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().send(GameState.getInstance().spriteLoader.spriteId,
                    mapId, id1, (byte) ChatManager.getInstance().getSelectedIndex(), GameState.getInstance().lastMessage);

        } else if (ChatManager.getInstance().needsLogin) {
            GameScreen2.getInstance().setIngame(true);
            NetworkSender.getInstance().sendRequest(GameState.getInstance().spriteLoader.spriteId, ChatManager.getInstance().mapId,
                    ChatManager.getInstance().itemType, (byte) 1);
        } else {
            switch (action) {
                // Action -35 resets the hero's death state, shows screen 3, sends mode 6 and
                // resets the battle HUD.
                case -35:
                    PlayerHero.instance.resetDeath();
                    ScreenManager.getInstance().show(3);
                    NetworkSender.getInstance().sendMode((byte) 6);
                    BattleHud.getInstance().resetHud();
                    break;
                case 1: {
                    GameScreen2.getInstance().setIngame(true);
                    byte len = (byte) GameState.getInstance().rankList.size();
                    int id1 = ((Record) GameState.getInstance().rankList.elementAt(0)).ids[ChatManager.getInstance().getSelectedIndex()];
                    byte mapId = ((Record) GameState.getInstance().rankList.elementAt(len - 1)).flagC;
                    NetworkSender.getInstance().sendRequest(GameState.getInstance().spriteLoader.spriteId,
                            mapId, id1, (byte) 1);
                    break;
                }
                // Action 10 with list type 1: inputValue -1 removes the confirmed cache entry and
                // sends update 6 with its revision, 1 sends code 56, 2 sends update 4 while
                // keeping the entry.
                case 10:
                    if (ChatManager.getInstance().listType == 1) {
                        if (this.inputValue == -1) {
                            int price = ((UnitData) GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().confirmDialog.getId()))).revision;
                            GameState.getInstance().cacheTable.remove(new Integer(GameState.getInstance().confirmDialog.getId()));
                            NetworkSender.getInstance().sendUpdate((byte) 6, GameState.getInstance().confirmDialog.getId(), price);
                        } else if (this.inputValue == 1) {
                            GameScreen2.getInstance().setIngame(true);
                            NetworkSender.getInstance().send((byte) 1, (byte) 56);
                        } else if (this.inputValue == 2) {
                            int price1 = ((UnitData) GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().confirmDialog.getId()))).revision;
                            GameScreen2.getInstance().setIngame(true);
                            NetworkSender.getInstance().sendUpdate((byte) 4, GameState.getInstance().confirmDialog.getId(), price1);
                        }
                        break;
                    }
                    // With any other list type the entry comes from serverTable, keyed by the
                    // selected server id, and is removed before update 3 is sent with its
                    // revision.
                    int price2 = ((UnitData) GameState.getInstance().serverTable.get(new Integer(ChatManager.getInstance().selectedServerId))).revision;
                    GameState.getInstance().serverTable.remove(new Integer(ChatManager.getInstance().selectedServerId));
                    NetworkSender.getInstance().sendUpdate((byte) 3, ChatManager.getInstance().selectedServerId, price2);
                    break;

                // Actions 36, 37 and 39 share one shape: with inputValue -1 the selected cache
                // entry's revision is read, the entry is removed, a request is sent and
                // removeEntry runs; any other value sends code 1 with the action.
                case 36:
                    if (inputValue == -1) {
                        int price3 = ((UnitData) GameState.getInstance().cacheTable.get(new Integer(ChatManager.getInstance().getSelectedId()))).revision;
                        GameState.getInstance().cacheTable.remove(new Integer(ChatManager.getInstance().getSelectedId()));
                        NetworkSender.getInstance().send((byte) 4, ChatManager.getInstance().getSelectedId(), price3);
                        ChatManager.getInstance().removeEntry(GameState.getInstance().cacheTable, ChatManager.getInstance().getSelectedId());
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().send((byte) 1, action);
                    }
                    break;
                case 37:
                    if (inputValue == -1) {
                        int price4 = ((UnitData) GameState.getInstance().cacheTable.get(new Integer(ChatManager.getInstance().getSelectedId()))).revision;
                        GameState.getInstance().cacheTable.remove(new Integer(ChatManager.getInstance().getSelectedId()));
                        NetworkSender.getInstance().sendRequest((byte) 2, ChatManager.getInstance().getSelectedId(), price4);
                        ChatManager.getInstance().removeEntry(GameState.getInstance().cacheTable, ChatManager.getInstance().getSelectedId());
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().send((byte) 1, action);
                    }
                    break;
                // Action 38 always removes the selected cache entry and sends its revision,
                // whatever inputValue holds.
                case 38: {
                    int price5 = ((UnitData) GameState.getInstance().cacheTable.get(new Integer(ChatManager.getInstance().getSelectedId()))).revision;
                    GameState.getInstance().cacheTable.remove(new Integer(ChatManager.getInstance().getSelectedId()));
                    NetworkSender.getInstance().sendQuery((byte) 4, ChatManager.getInstance().getSelectedId(), price5);
                    ChatManager.getInstance().removeEntry(GameState.getInstance().cacheTable, ChatManager.getInstance().getSelectedId());
                    break;
                }
                case 39:
                    if (inputValue == -1) {
                        int price6 = ((UnitData) GameState.getInstance().cacheTable.get(new Integer(ChatManager.getInstance().getSelectedId()))).revision;
                        GameState.getInstance().cacheTable.remove(new Integer(ChatManager.getInstance().getSelectedId()));
                        NetworkSender.getInstance().send((byte) 4, ChatManager.getInstance().getSelectedId(), price6, -1, (byte) 0);
                        ChatManager.getInstance().removeEntry(GameState.getInstance().cacheTable, ChatManager.getInstance().getSelectedId());
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        NetworkSender.getInstance().send((byte) 1, action);
                    }
                    break;

                // Action 61 takes the sprite from the NPC list when targetType is 0 and from the
                // monster list otherwise, at the chat selection index.
                case 61:
                    GameScreen2.getInstance().setIngame(true);
                    ChatManager.getInstance().waitingForReply = false;
                    if (ChatManager.getInstance().targetType == 0) {
                        NetworkSender.getInstance().sendRequest(1,
                                ((Sprite2) GameState.getInstance().npcList.elementAt(ChatManager.getInstance().getSelectedIndex())).id);
                        break;
                    }
                    NetworkSender.getInstance().sendRequest(1,
                            ((Sprite2) GameState.getInstance().monsterList.elementAt(ChatManager.getInstance().getSelectedIndex())).id);
                    break;
                // Action 63 requests the selected history entry and drops any pending trade while
                // a chat panel is open.
                case 63:
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendRequest((byte) 3,
                            ((ObjectInfo) GameState.getInstance().historyList.elementAt(ChatManager.getInstance().getSelectedIndex())).itemId);
                    if (GameScreen2.getInstance().chatPanel != null && ChatManager.getInstance().pendingTrade != null) {
                        ChatManager.getInstance().pendingTrade = null;
                    }
                    break;
                default:
                    break;
            }
        }

        // closeMenu clears lines; paint then has nothing to draw for this dialog.
        closeMenu();
    }

    /**
     * Cancels the dialog and restores the selected entry.
     */
    private void discardSelection() {
        // Cancel path: resets the right button look and, for actions 10 and 36 to 39, calls
        // ChatManager.removeEntry on the table that holds the entry being confirmed; action 10
        // uses serverTable unless listType is 1.
        GameScreen2.getInstance().rightButtonStyle = 0;
        switch (action) {
            case 10:
                if (ChatManager.getInstance().listType == 1) {
                    ChatManager.getInstance().removeEntry(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getId());
                    break;
                }
                ChatManager.getInstance().removeEntry(GameState.getInstance().serverTable, ChatManager.getInstance().selectedServerId);
                break;
            case 36:
            case 37:
            case 38:
            case 39:
                ChatManager.getInstance().removeEntry(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getId());
                break;
            default:
                break;
        }
        closeMenu();
    }

    /**
     * Assigns the selection to the chosen shortcut slot.
     */
    private void handleStylus() {
        GameScreen2.getInstance().leftButtonStyle = 0;

        // key is the chosen slot mapped through slotMapping, plus 13 on the second page: slot 2
        // mapping to 5 gives 5 on page 0 and 18 on page 1.
        byte key = (byte) (GameScreen2.getInstance().slotMapping[selectedIndex] + toggleState * 13);
        switch (action) {
            // Action -81 binds the chat selection's slot code to key and clears the selection.
            case -81: {
                byte code = ChatManager.getInstance().slotCodes[ChatManager.getInstance().getSelectedIndex()];
                BattleHud.getInstance().assignShortcut(key, code);
                ChatManager.getInstance().clearSelection();
                break;
            }
            // Actions 36, 38 and 39 bind the confirmed item id to key and then remove that entry
            // from cacheTable.
            case 36:
            case 38:
            case 39:
                BattleHud.getInstance().setItemState(new Integer(GameState.getInstance().confirmDialog.getId()), key);
                ChatManager.getInstance().removeEntry(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getId());
                break;

            // Action 61: targetType 2 sets the target from the scroller's current index; types 0
            // and 1 bind the selected NPC or monster's room index, only while a chat panel is open
            // and selectedAction is 61; other types bind nothing.
            case 61: {
                if (ChatManager.getInstance().targetType != 0 && ChatManager.getInstance().targetType != 1) {
                    if (ChatManager.getInstance().targetType == 2) {
                        ChatManager.getInstance().setTarget(this.scroller.getCurrentIndex(), (byte) ChatManager.getInstance().getSelectedIndex());
                    }
                    break;
                }
                short id = ChatManager.getInstance().getSelectedIndex();
                if (GameScreen2.getInstance().chatPanel != null && ChatManager.getInstance().selectedAction == 61
                        && ChatManager.getInstance().targetType == 1) {
                    Sprite2 object = ((Sprite2) GameState.getInstance().monsterList.elementAt(id));
                    int index = ChatManager.indexOfRoom(GameState.getInstance().roomList, object.id);
                    BattleHud.getInstance().setSkillState(index, key);
                    break;
                }
                if (GameScreen2.getInstance().chatPanel != null && ChatManager.getInstance().selectedAction == 61
                        && ChatManager.getInstance().targetType == 0) {
                    Sprite2 object = ((Sprite2) GameState.getInstance().npcList.elementAt(id));
                    int index = ChatManager.indexOfRoom(GameState.getInstance().roomList, object.id);
                    BattleHud.getInstance().setSkillState(index, key);
                }
                break;
            }
            default:
                break;
        }
        closeMenu();
    }

    /**
     * Handles keys and touches for the current mode.
     */
    public void handleTouchDispatch() {
        // Each mode checks keys in the same order: a release of 65536 or 262144 confirms; a press
        // of either only sets the left button look; a release of 131072 cancels and a press of it
        // sets the right button look; mode-specific keys come last. A confirm release therefore
        // wins over every other key in the same frame.
        switch (this.mode) {
            case 1:
                if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
                    if (!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
                        if (GameScreen2.getInstance().isKeyReleased(131072)) {
                            discardSelection();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 1;
                        }
                        break;
                    }
                    GameScreen2.getInstance().leftButtonStyle = 1;
                    break;
                }
                executeAction();
                break;
            case 2:
                if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
                    if (!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
                        if (GameScreen2.getInstance().isKeyReleased(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 0;
                            closeMenu();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 1;
                            break;
                        }
                        // 16384 and 32768 step the slot left and right, wrapping within slotCount.
                        if (GameScreen2.getInstance().isKeyPressed(16384)) {
                            movePrevPage();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(32768)) {
                            moveNextPage();
                            break;
                        }
                        // Only a press of 512, with neither 4096 nor 8192 pressed, flips the
                        // shortcut page between 0 and 1.
                        if (GameScreen2.getInstance().isKeyPressed(4096) || GameScreen2.getInstance().isKeyPressed(8192)
                                || !GameScreen2.getInstance().isKeyPressed(512)) {
                            break;
                        }
                        if (checkedFlag == 0) {
                            checkedFlag = 1;
                            toggleState = 1;
                            break;
                        }
                        if (checkedFlag == 1) {
                            checkedFlag = 0;
                            toggleState = 0;
                        }
                        break;
                    }
                    GameScreen2.getInstance().leftButtonStyle = 1;
                    break;
                }
                handleStylus();
                break;
            case 4:
                if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
                    if (!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
                        if (GameScreen2.getInstance().isKeyReleased(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 0;
                            closeMenu();
                            NumberPadPanel.getInstance().dispose();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 1;
                            break;
                        }
                        // In mode 4, 16384 deletes the last digit and 32768 jumps to maxValue.
                        if (GameScreen2.getInstance().isKeyReleased(16384)) {
                            deleteDigit();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyReleased(32768)) {
                            resetValue();
                            break;
                        }
                        // Any other frame tries a digit key (-1 means none); key states are then
                        // cleared so one press adds one digit.
                        appendDigit((int) GameScreen2.getInstance().getDigitKey());
                        GameScreen2.getInstance().clearKeyStates();
                        break;
                    }
                    GameScreen2.getInstance().leftButtonStyle = 1;
                    break;
                }
                confirmInput();
                break;
            case 19:
                if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
                    if (!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
                        if (GameScreen2.getInstance().isKeyReleased(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 0;
                            closeMenu();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 1;
                            break;
                        }
                        // Mode 19 moves the scroller left and right, and up or down only while the
                        // row stays within 0..getRowCount() - 1.
                        if (GameScreen2.getInstance().isKeyPressed(16384)) {
                            scroller.moveLeft();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(32768)) {
                            scroller.moveRight();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(4096)) {
                            if (scroller.getRow() > 0) {
                                scroller.previousPosition();
                            }
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(8192) && scroller.getRow() < scroller.getRowCount() - 1) {
                            scroller.nextPosition();
                        }
                        break;
                    }
                    GameScreen2.getInstance().leftButtonStyle = 1;
                    break;
                }
                handleStylus();
                break;
            case 100:
                if (!GameScreen2.getInstance().isKeyReleased(65536) && !GameScreen2.getInstance().isKeyReleased(262144)) {
                    if (!GameScreen2.getInstance().isKeyPressed(65536) && !GameScreen2.getInstance().isKeyPressed(262144)) {
                        if (GameScreen2.getInstance().isKeyReleased(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 0;
                            closeMenu();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyPressed(131072)) {
                            GameScreen2.getInstance().rightButtonStyle = 1;
                            break;
                        }
                        // Mode 100 moves the row highlight on releases of 4096 and 8192, stopping
                        // at both ends.
                        if (GameScreen2.getInstance().isKeyReleased(4096)) {
                            selectPrevious();
                            break;
                        }
                        if (GameScreen2.getInstance().isKeyReleased(8192)) {
                            selectNext();
                        }
                        break;
                    }
                    GameScreen2.getInstance().leftButtonStyle = 1;
                    break;
                }
                handleKeys();
                break;
            default:
                break;
        }
        // Touch input runs after keys, only on a pointer release with touch enabled: the left soft
        // button confirms, the right soft button cancels, and other taps go to the mode's tap
        // handler.
        if (GameScreen2.getInstance().touchEnabled && GameScreen2.getInstance().pointerReleased) {
            if (GameScreen2.getInstance().isLeftSoftTapped()) {
                switch (mode) {
                    case 1:
                        executeAction();
                        break;
                    case 2:
                        handleStylus();
                        break;
                    case 4:
                        confirmInput();
                        break;
                    default:
                        break;
                }
                // Action 61 with targetType 2 also confirms through handleStylus, whatever the
                // mode.
                if (action == 61 && ChatManager.getInstance().targetType == 2) {
                    handleStylus();
                }
            } else if (GameScreen2.getInstance().isRightSoftTapped()) {
                switch (mode) {
                    case 1:
                        discardSelection();
                        break;
                    case 2:
                        GameScreen2.getInstance().rightButtonStyle = 0;
                        closeMenu();
                        break;
                    case 4:
                        // Cancelling mode 4 by touch also puts the chat back in mode (1, 4, 2) and
                        // resets zoomLevel to 1.
                        ChatManager.getInstance().setMode(1, 4, 2);
                        GameState.getInstance().zoomLevel = 1;
                        GameScreen2.getInstance().rightButtonStyle = 0;
                        closeMenu();
                        break;
                    default:
                        break;
                }
                if (action == 61 && ChatManager.getInstance().targetType == 2) {
                    discardSelection();
                }
            } else if (mode != 2 && mode != 4 && mode != -19) {
                if (mode == 100) {
                    handleScrollTouch();
                } else if (action == 61 && ChatManager.getInstance().targetType == 2) {
                    scroller.handleTouch();
                }
            } else {
                // Modes 2, 4 and -19 use handleTouch; in -19 the typed value is copied as text
                // into the active one of the two input fields after each tap.
                handleTouch();
                if (mode == -19) {
                    if (GameState.getInstance().activeInputField == 0) {
                        GameState.getInstance().firstInputText = new StringBuffer().append("").append(inputValue).toString();
                    } else {
                        GameState.getInstance().secondInputText = new StringBuffer().append("").append(inputValue).toString();
                    }
                }
            }
        }
    }

    /**
     * Delete digit.
     */
    private void deleteDigit() {
        // Drops the last decimal digit: 123 becomes 12, and a one-character value becomes 0.
        String tmp = Integer.toString(inputValue);
        if (tmp.length() >= 2) {
            inputValue = Integer.parseInt(tmp.substring(0, tmp.length() - 1));
        } else {
            inputValue = 0x0;
        }
        pageIndex = 0x9;
    }

    /**
     * Sets the input to the largest value.
     */
    private void resetValue() {
        inputValue = maxValue;
    }

    /**
     * Append digit.
     *
     * @param digit
     *            the digit, or -1 for none
     */
    private void appendDigit(int digit) {
        // -1 means no digit key this frame, so nothing changes.
        if (digit == -1) {
            return;
        }
        // Appends the digit as text and parses again: 12 then 3 gives 123. A parse that overflows
        // int falls back to maxValue, and any result above maxValue is clamped, so with maxValue
        // 500, 12 then 9 gives 129 but 129 then 9 gives 500.
        String strValue = Integer.toString(inputValue);
        strValue = strValue + digit;
        int value = 0;
        try {
            value = Integer.parseInt(strValue);
        } catch (Exception ex) {
            value = maxValue;
        }
        if (value > maxValue) {
            inputValue = maxValue;
        } else {
            inputValue = value;
        }
        // pageIndex records digit - 1, or 10 for digit 0.
        pageIndex = (byte) ((digit - 1) < 0 ? 0xa : (digit - 1));
    }

    /**
     * Confirm input.
     */
    private void confirmInput() {
        // Nothing is sent unless inputValue is positive; 11 is also the pad cell index that calls
        // this method from handleTouch.
        pageIndex = 0x0b;
        GameScreen2.getInstance().leftButtonStyle = 0;
        if (this.inputValue > 0) {
            // With a sprite loader, -43 sends the amount for the selected slot; any other action
            // stores the value as zoomLevel and starts a trade.
            if (GameState.getInstance().spriteLoader != null) {
                if (action == -43) {
                    GameScreen2.getInstance().setIngame(true);
                    NetworkSender.getInstance().sendItem((short) ((byte) this.selectedIndex), (short) 0, this.inputValue);
                    ScreenManager.getInstance().show(7);
                    ChatManager.getInstance().setMode(1, 4, 2);
                    closeMenu();
                } else {
                    GameState.getInstance().zoomLevel = this.inputValue;
                    NumberPadPanel.getInstance().dispose();
                    ScreenManager.getInstance().show(7);
                    closeMenu();
                    ChatManager.getInstance().startTrade();
                }
            } else {
                // Without a sprite loader, action picks the effect.
                switch (action) {
                    case -43:
                    case -39:
                        NetworkSender.getInstance().sendItem(this.selectedIndex, (short) 0, this.inputValue);
                        ScreenManager.getInstance().show(7);
                        ChatManager.getInstance().setMode(1, 4, 2);
                        closeMenu();
                        break;

                    // -35 is a sale driven by GameState.stageId. Stage 0 stores the quantity in
                    // stageTimer, moves to stage 1 and reopens the panel for the total price.
                    // Stage 1 lists part of the stack, stage 3 prices a pending item, and any
                    // other stage lists the whole stack.
                    case -35:
                        if (GameState.getInstance().stageId == 0x0) {
                            GameState.getInstance().stageTimer = this.inputValue;
                            GameState.getInstance().stageId = 0x1;
                            // initTextPanel sets inputValue back to 0 for the price, which may go
                            // up to 999999999.
                            initTextPanel("Vui l\u00f2ng nh\u1eadp t\u1ed5ng gi\u00e1 c\u1ee7a m\u1eb7t h\u00e0ng \u0111\u1ec3 b\u00e1n:",
                                    999999999, action, -1, this.selectedIndex);

                        } else if (GameState.getInstance().stageId != 0x3) {
                            // The new entry copies the confirmed cache item field by field, is
                            // enabled, and takes its mode from the item id.
                            UnitData tm2 = ((UnitData) GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().confirmDialog.getId())));
                            UnitData tm1 = new UnitData();
                            tm1.revision = tm2.revision;
                            tm1.flags = tm2.flags;
                            tm1.seed = tm2.seed;
                            tm1.hp = tm2.hp;
                            tm1.height = tm2.height;
                            tm1.title = tm2.title;
                            tm1.author = tm2.author;
                            tm1.description = tm2.description;
                            tm1.scriptPath = tm2.scriptPath;
                            tm1.level = tm2.level;
                            tm1.exp = tm2.exp;
                            tm1.element = tm2.element;
                            tm1.tier = tm2.tier;
                            tm1.race = tm2.race;
                            tm1.slotA = tm2.slotA;
                            tm1.maxHp = tm2.maxHp;
                            tm1.maxMp = tm2.maxMp;
                            tm1.status = tm2.status;
                            tm1.payload = tm2.payload;
                            tm1.nameKey = tm2.nameKey;
                            tm1.iconKey = tm2.iconKey;
                            tm1.sex = tm2.sex;
                            tm1.skin = tm2.skin;
                            tm1.hint = tm2.hint;
                            tm1.note = tm2.note;
                            tm1.tags = tm2.tags;
                            tm1.stats = tm2.stats;
                            tm1.enabled = true;
                            tm1.mode = (byte) tm2.id;
                            if (GameState.getInstance().stageId == 0x1) {
                                // sell only part of the stack
                                short i20 = tm2.cost;
                                tm1.cost = (short) GameState.getInstance().stageTimer;
                                tm1.parentId = this.inputValue;
                                ChatManager.getInstance().addItemEntry(tm1, tm1.slotA);

                                // A stack of 10 selling 4 keeps the entry with cost 6; selling all
                                // 10 removes it. stageId then returns to 0.
                                if (i20 == GameState.getInstance().stageTimer) {
                                    GameState.getInstance().cacheTable.remove(new Integer(GameState.getInstance().confirmDialog.getId()));
                                } else {
                                    tm2.cost -= GameState.getInstance().stageTimer;
                                }
                                GameState.getInstance().stageId = 0x0;
                            } else {
                                // Whole stack: the listing keeps the full cost and the cache entry
                                // is removed.
                                tm1.cost = tm2.cost;
                                tm1.parentId = this.inputValue;
                                ChatManager.getInstance().addItemEntry(tm1, tm1.slotA);
                                GameState.getInstance().cacheTable.remove(new Integer(GameState.getInstance().confirmDialog.getId()));
                            }
                            closeMenu();
                        }

                        // Stage 3 edits a pending item: an enabled one takes the price locally, a
                        // disabled one sends it with its revision.
                        if (GameState.getInstance().stageId == 0x3) {
                            UnitData item2 = (UnitData) GameState.getInstance().pendingTable.get(new Integer(ChatManager.getInstance().pendingTarget.getId()));

                            if (item2.enabled) {
                                item2.parentId = this.inputValue;
                            } else {
                                GameScreen2.getInstance().setIngame(true);
                                NetworkSender.getInstance().send(ChatManager.getInstance().pendingTarget.getId(), item2.revision,
                                        this.inputValue);
                            }

                            closeMenu();
                        }
                        break;
                    // -11 stores the amount as zoomLevel and buys only when GameConfig.netState is
                    // at least seed times the amount: seed 50 and amount 3 need 150. Otherwise, or
                    // without a session entry for the NPC group, a toast is shown.
                    case -11:
                        GameState.getInstance().zoomLevel = this.inputValue;
                        ScreenManager.getInstance().show(7);
                        ChatManager.getInstance().setMode(1, 4, 2);
                        closeMenu();
                        if (GameState.getInstance().sessionTable != null
                                && GameState.getInstance().sessionTable.containsKey(new Integer(ChatManager.getInstance().selectedNpc.getGroupId()))) {
                            Hashtable ss1 = (Hashtable) GameState.getInstance().sessionTable.get(new Integer(ChatManager.getInstance().selectedNpc.getGroupId()));
                            int seed = ((UnitData) ss1.get(new Integer(GameState.getInstance().confirmDialog.getId()))).seed;

                            if (GameConfig.netState >= (seed * GameState.getInstance().zoomLevel)) {
                                ChatManager.getInstance().confirmPurchase();
                            } else {
                                GameScreen2.getInstance().addToast("Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m, vui l\u00f2ng n\u1ea1p ti\u1ec1n trong trung t\u00e2m th\u01b0\u01a1ng m\u1ea1i, b\u1ea1n c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c gi\u1ea3m gi\u00e1 nhi\u1ec1u h\u01a1n");
                            }
                        } else {
                            GameScreen2.getInstance().addToast("M\u1ee5c n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c ch\u1ea5p nh\u1eadn");
                        }
                        break;
                    case 9:
                        // Action 9, trade state 2: an amount up to PlayerHero.instanceCount is
                        // sent and kept as timeout; a larger one shows a toast.
                        if (TradeScreen.getInstance().tradeState == 2) {
                            if (this.inputValue <= PlayerHero.instanceCount) {
                                NetworkSender.getInstance().sendAmount(this.inputValue);
                                GameState.getInstance().timeout = this.inputValue;
                                closeMenu();
                            } else {
                                GameScreen2.getInstance().addToast("Thi\u1ebfu ti\u1ec1n");
                            }
                        } else if (TradeScreen.getInstance().tradeState == 4) {
                            // Trade state 4 adds the confirmed item to stringTable, created on
                            // first use and capped at 6 entries, then resyncs the trade menu.
                            UnitData item3 = (UnitData) GameState.getInstance().cacheTable.get(new Integer(GameState.getInstance().confirmDialog.getId()));

                            if (GameState.getInstance().stringTable == null) {
                                GameState.getInstance().stringTable = new Hashtable<>();
                            }
                            if (GameState.getInstance().stringTable.size() < 6) {
                                NetworkSender.getInstance().send(GameState.getInstance().bagCapacity, item3.revision, (short) item3.id, (short) this.inputValue);
                                TradeScreen.getInstance().addCopy(GameState.getInstance().stringTable, item3, (short) this.inputValue);
                                TradeScreen.getInstance().lastMenu = -1;
                                TradeScreen.getInstance().syncMenu();
                                closeMenu();
                            } else {
                                GameScreen2.getInstance().addToast("Kh\u00f4ng c\u00f3 th\u00eam m\u1ee5c \u0111\u1ec3 th\u00eam");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Close menu.
     */
    private void closeMenu() {
        // Closes whichever panel owns this dialog, chat before trade, then clears lines; code that
        // still runs afterwards must not assume lines is set.
        if (GameScreen2.getInstance().chatPanel != null) {
            ChatManager.getInstance().closeChat();
        } else if (GameScreen2.getInstance().tradePanel != null) {
            TradeScreen.getInstance().closePopup();
        }
        this.lines = null;
    }

    /**
     * Setup keypad.
     *
     * @param action
     *            the action
     */
    private void setupKeypad(byte action) {
        // boxX centres a 65 pixel width (113 - 48); the pad itself is placed at half of mpBonus
        // and pageIndex starts at 0.
        this.boxX = (short) ((GameConfig.hpBonus - (113 - 48)) / 2);

        this.pageIndex = 0;
        short posY = (short) (GameConfig.mpBonus >> 1);
        NumberPadPanel.getInstance().setup(posY);
    }

    /**
     * Handles touches on the number pad or the shortcut bar.
     */
    private void handleTouch() {
        // Modes 4 and -19 test the number pad cells; mode 2 tests the slot row and the page
        // toggle; other modes ignore taps here.
        if (this.mode != 4 && this.mode != -19) {
            if (this.mode == 2) {
                // menuWidth is hpBonus less both side margins and one slot width; it is the tap
                // width of both the slot row and the toggle area.
                int menuWidth = GameConfig.hpBonus - this.boxX * 2 - (BattleHud.getInstance().baseHeight +
                        BattleHud.getInstance().offsetX2);
                int gridWidth = BattleHud.getInstance().baseHeight + BattleHud.getInstance().offsetX2;
                int menuHeight = 22;
                if (GameScreen2.getInstance().consumeTapInside(this.boxX, this.boxY, menuWidth - 1, menuHeight)) {
                    // Slot index from the tap x: boxX 20 with 24 pixel slots and a tap at x 70
                    // gives (70 - 20) / 24 = 2. A second tap on the selected slot confirms it.
                    byte index = (byte) ((GameScreen2.getInstance().tapX - this.boxX) / gridWidth);
                    if (this.selectedIndex != index) {
                        this.selectedIndex = index;
                    } else {
                        handleStylus();
                    }
                }
                // The page toggle area starts right after the slotCount slots and flips the page
                // between 0 and 1.
                if (GameScreen2.getInstance().consumeTapInside(this.boxX + (this.slotCount * gridWidth),
                        this.boxY, menuWidth - 1, menuHeight)) {
                    if (this.checkedFlag == 0) {
                        this.checkedFlag = 0x1;
                        this.toggleState = 0x1;
                    } else if (this.checkedFlag == 0x1) {
                        this.checkedFlag = 0x0;
                        this.toggleState = 0x0;
                    }
                }
            }

        } else {
            // Cell index i maps to the pad: 0 to 2 append 1 to 3, 3 deletes, 4 to 6 append 4 to 6,
            // 7 appends 0, 8 to 10 append 7 to 9, and 11 confirms.
            for (int i = 0; i < NumberPadPanel.getInstance().buttonSize; i++) {
                if (GameScreen2.getInstance().consumeTapInside(NumberPadPanel.getInstance().layout.getCell(NumberPadPanel.getInstance().cellPositions[i][0], NumberPadPanel.getInstance().cellPositions[i][1]).getX(),
                        NumberPadPanel.getInstance().layout.getCell(NumberPadPanel.getInstance().cellPositions[i][0], NumberPadPanel.getInstance().cellPositions[i][1]).getY(),
                        NumberPadPanel.getInstance().layout.getCell(NumberPadPanel.getInstance().cellPositions[i][0], NumberPadPanel.getInstance().cellPositions[i][1]).getWidth(),
                        NumberPadPanel.getInstance().layout.getCell(NumberPadPanel.getInstance().cellPositions[i][0], NumberPadPanel.getInstance().cellPositions[i][1]).getHeight())) {
                    this.pageIndex = i;
                    NumberPadPanel.getInstance().selected = i;
                    if (pageIndex < 3) {
                        appendDigit(pageIndex + 1);
                    }

                    if (this.pageIndex == 3) {
                        this.deleteDigit();
                    } else if (this.pageIndex == 4 || this.pageIndex == 5 || this.pageIndex == 6) {
                        appendDigit(this.pageIndex);
                    } else if (this.pageIndex == 7) {
                        appendDigit(0);
                    } else if (this.pageIndex >= 8 && this.pageIndex <= 10) {
                        appendDigit(this.pageIndex - 1);
                    } else if (this.pageIndex == 11) {
                        this.confirmInput();
                        // Confirming returns at once, so the remaining cells are not tested.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Handles touches on the text menu rows.
     */
    private void handleScrollTouch() {
        // The hit area is the widest row text across all rows; the row is (tapY - contentY) /
        // fontHeight, so a tap 40 pixels below contentY with 16 pixel rows picks row 2. Tapping
        // the selected row again sends it.
        if (GameScreen2.getInstance().consumeTapInside(this.contentX, this.contentY,
                this.maxTextWidth, this.lines.length / 3 * GameConfig.fontHeight - 1)) {

            byte index = (byte) ((GameScreen2.getInstance().tapY - this.contentY) / GameConfig.fontHeight);

            if (this.selectedIndex == index) {
                handleKeys();
            } else {
                this.selectedIndex = index;
            }
        }
    }

    /**
     * Paint count badge.
     *
     * @param g
     *            the g
     * @param quantity
     *            the quantity
     * @param y
     *            the y
     * @param width
     *            the width
     */
    private void paintCountBadge(Graphics g, int quantity, int y, int width) {
        // Badge centred on hpBonus, one pixel left, 17 high; the number is right-aligned 4 pixels
        // inside its right edge and drawn only when positive, so an empty input shows a blank
        // badge.
        short x = (short) (((GameConfig.hpBonus - width) / 2) - 1);
        GraphicsUtil.drawRoundedFrame(x, y, width, 17, new int[]{16777215, 15768897, 16314576}, true);
        if (quantity > 0) {
            paintNumber(g, quantity, (x + width - 4), y + 4);
        }
    }

    /**
     * Lays out the shortcut bar.
     */
    private void layoutShortcut() {
        // Slot pitch is the HUD base height plus offsetX2; the grid is centred for 9 pitches, room
        // for slotCount slots and the page toggle after them.
        int slotWidth = BattleHud.getInstance().baseHeight + BattleHud.getInstance().offsetX2;
        this.boxX = (short) ((GameConfig.hpBonus - 9 * slotWidth) / 2);
        this.rowHeight = GameConfig.fontHeight > 18 ? GameConfig.fontHeight : (byte) 18;
        this.boxHeight = (short) (BattleHud.getInstance().rowSpacing + this.rowHeight);
        // The bar sits 42 pixels (30 + 12) above the bottom of mpBonus.
        this.boxY = (short) (GameConfig.mpBonus - this.boxHeight - 30 - 12);

        // The caption with the hint, plus 18 pixels for the icon, is measured; when wider than
        // hpBonus, pageIndex 1 turns on the marquee, starting at the right edge.
        int shortcutWidth = GameConfig.defaultFont.stringWidth("\u0110\u1eb7t ph\u00edm t\u1eaft []" + lines[0]) + (18);
        // text wider than the screen scrolls as a marquee
        if (shortcutWidth > GameConfig.hpBonus) {
            this.scrollWidth = (short) shortcutWidth;
            this.scrollX = GameConfig.hpBonus;
            this.pageIndex = 1;
        } else {
            this.pageIndex = 0;
        }
    }

    /**
     * Lays out the scrollable message.
     */
    private void layoutMenu() {
        // The box is two HUD rows high (rowSpacing + 2 each), eight cells wide, centred, and 52
        // pixels (10 + 30 + 12) above the bottom.
        this.boxHeight = (short) (2 * (BattleHud.getInstance().rowSpacing + 2));
        this.cellWidth = (short) (8 * (BattleHud.getInstance().baseHeight + 2));
        this.boxX = (short) ((GameConfig.hpBonus - this.cellWidth) / 2);
        this.boxY = (short) (GameConfig.mpBonus - this.boxHeight - 10 - 30 - 12);
        this.rowHeight = GameConfig.fontHeight;
        // Same marquee rule as the shortcut bar, measured on the bare message plus 18 pixels.
        int scrollWidth = GameConfig.defaultFont.stringWidth(lines[0]) + 18;
        if (scrollWidth > GameConfig.hpBonus) {
            this.scrollWidth = (short) scrollWidth;
            this.scrollX = GameConfig.hpBonus;
            this.pageIndex = 1;
        } else {
            this.pageIndex = 0;
        }
    }

    /**
     * Paint shortcut bar.
     *
     * @param g
     *            the g
     */
    private void paintShortcutBar(Graphics g) {
        // The caption row sits rowHeight above the grid; drawing is clipped to caption plus grid
        // across the full width.
        int y = (this.boxY - rowHeight);

        g.setClip(0, y, GameConfig.hpBonus, this.boxHeight + rowHeight);
        int MarginX = 8;
        GraphicsUtil.drawRoundedFrame(MarginX, y, GameConfig.hpBonus - (2 * MarginX), this.boxHeight + rowHeight, new int[]{15768897, 16641976}, true);

        // checkedFlag selects which of the two shortcut pages the grid shows.
        paintGrid(g, this.boxX, this.boxY, this.checkedFlag);

        // scrollX offsets the caption; in marquee mode it moves left each frame.
        int pos = scrollX + 2 + MarginX;
        g.setColor(0);
        g.drawString("C\u00e0i \u0111\u1eb7t [", pos, y + 4, 20);
        pos += GameConfig.defaultFont.stringWidth("C\u00e0i \u0111\u1eb7t [");
        Image image = BattleHud.getInstance().getCachedImage(iconId);
        if (image != null) {
            BattleHud.getInstance().drawCenteredImage(g, image, (short) pos, (short) (y + 4), (byte) 20);
        }
        // 18 pixels are kept for the icon, the same width layoutShortcut adds when measuring.
        pos += 18;
        g.setColor(this.color);
        // lines can already be null after closeMenu, so the hint text is skipped.
        if (lines == null) {
            return;
        }

        g.drawString(lines[0], pos, y + 4, 20);
        pos += GameConfig.defaultFont.stringWidth(lines[0]);
        g.setColor(0);
        g.drawString("] ph\u00edm t\u1eaft", pos, y + 4, 20);

        GameScreen2.getInstance().clearScreen();
        // The marquee advances once per painted frame.
        if (this.pageIndex == 1) {
            this.scrollMarquee();
        }
    }

    /**
     * Paint the scrollable message.
     *
     * @param g
     *            the g
     */
    private void paintScrollable(Graphics g) {
        // Frame: hpBonus less 8 pixel margins, box plus row plus 20 pixels high, 42 pixels above
        // the bottom; the scroller draws extras inside it, then lines[0] is drawn over it.
        int MarginX = 8;
        int width = GameConfig.hpBonus - (2 * MarginX);
        int frameHeight = this.boxHeight + rowHeight + 20;
        int textY = GameConfig.mpBonus - frameHeight - 30 - 12;

        g.setClip(MarginX, textY, width, frameHeight);
        GraphicsUtil.drawRoundedFrame(MarginX, textY, width, frameHeight, new int[]{15768897, 16641976}, true);
        if (scroller != null) {
            scroller.draw(extras);
        }
        g.setColor(0);
        g.setColor(color);
        if (lines != null) {
            GraphicsUtil.drawTextFlags(lines[0], MarginX, textY + 10, width, rowHeight, (short) 3, 0);
        }
        GameScreen2.getInstance().clearScreen();
        GameState.resourceCache.paint(g);
    }

    /**
     * Scroll marquee.
     */
    private void scrollMarquee() {
        // Moves 4 pixels left per frame and restarts at the right edge once the whole text has
        // gone: with scrollWidth 300 it wraps when scrollX drops below -300.
        this.scrollX -= 0x4;
        if (this.scrollX < -this.scrollWidth) {
            this.scrollX = GameConfig.hpBonus;
        }
    }

    /**
     * Paint grid.
     *
     * @param g
     *            the g
     * @param x
     *            the x
     * @param y
     *            the y
     * @param slotIndex
     *            the shortcut page
     */
    private void paintGrid(Graphics g, int x, int y, int slotIndex) {
        // Slot backgrounds start half a base height in from x and step by one slot pitch, at y +
        // rowSpacing; eight are always drawn.
        int startX = x, startY2 = y, startY = x + BattleHud.getInstance().baseHeight / 2;
        int spacing = BattleHud.getInstance().baseHeight + BattleHud.getInstance().offsetX2;

        for (byte index = 0; index < 8; index++) {
            BattleHud.getInstance().panelFrames[0].draw(g, 0, 0, startY, y + BattleHud.getInstance().rowSpacing);
            startY += spacing;
        }
        // Selection frame, 22 by 23 pixels, over the selected slot, drawn on
        // GameScreen2.currentGraphics.
        UiRenderer.getInstance().drawChooseFrame(GameScreen2.currentGraphics,
                startX + selectedIndex * spacing + BattleHud.getInstance().columnGap, startY2,
                22, 23);
        int g1 = 0, g2 = 0;
        // Each slot's mapped index, plus 13 per page, picks its statValues row: state 2 or 3
        // always draws the button image, state 1 only when the first value is nonzero.
        for (byte index = 0; index < slotCount; index++) {
            int slotIndex1 = GameScreen2.getInstance().slotMapping[index] + slotIndex * 13;
            g1 = startX + index * spacing + BattleHud.getInstance().columnGap + 2;
            g2 = startY2 + 3;

            if (GameState.getInstance().statValues[slotIndex1][4] == 0x2) {
                GraphicsUtil.drawImage(GameState.getInstance().buttonImages[slotIndex1], g1, g2, 20);
            } else if (GameState.getInstance().statValues[slotIndex1][4] == 0x3) {
                GraphicsUtil.drawImage(GameState.getInstance().buttonImages[slotIndex1], g1, g2, 20);
            } else if (GameState.getInstance().statValues[slotIndex1][4] == 0x1 && GameState.getInstance().statValues[slotIndex1][0] != 0) {
                GraphicsUtil.drawImage(GameState.getInstance().buttonImages[slotIndex1], g1, g2, 20);
            }
        }
        BattleHud.getInstance().drawSlot(g, startX + BattleHud.getInstance().baseHeight / 2, startY2 + BattleHud.getInstance().rowSpacing);

        // slotCount + 1 index labels are drawn, so slotMapping needs at least slotCount + 1
        // entries.
        for (byte index = 0; index < slotCount + 1; index++) {
            int size = startX + index * spacing + BattleHud.getInstance().columnGap;
            BattleHud.getInstance().drawIndexed(g, GameScreen2.getInstance().slotMapping[index], size + 3, g2 + 3);
        }
    }

    /**
     * Move to the previous slot, wrapping around.
     */
    private void movePrevPage() {
        // Wraps from slot 0 to the last slot, slotCount - 1 (7).
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = (short) (slotCount - 1);
        }
    }

    /**
     * Move to the next slot, wrapping around.
     */
    private void moveNextPage() {
        // Wraps from the last slot back to 0.
        selectedIndex++;
        if (selectedIndex > slotCount - 1) {
            selectedIndex = 0x0;
        }
    }

    /**
     * Paints a decimal number right-aligned at x using digit glyphs.
     *
     * @param g
     *            the g
     * @param value
     *            the value
     * @param x
     *            the right edge
     * @param y
     *            the y
     */
    private void paintNumber(Graphics g, int value, int x, int y) {
        // Each glyph is 5 pixels wide with 2 pixels of spacing, 7 per digit; x moves left by 7 per
        // digit so the digits end at the given edge: 123 at x 100 starts at 79.
        StringBuffer digitString = new StringBuffer(Integer.toString(value));
        x = x - digitString.length() * 5 - digitString.length() * 2;
        for (int i = 0; i < digitString.length(); i++) {
            // The glyph for digit d is the 5 by 8 region at x = d * 5 in logoImage, so values are
            // expected to be non-negative.
            int digit = digitString.charAt(i) - '0';
            GraphicsUtil.drawImageRegion(GameState.getInstance().logoImage,
                    x, y + 0, digit * 5, 0, 5, 8, 0, 20);
            x += 7;
        }
    }

    /**
     * Draw item list body.
     *
     * @param g
     *            graphics context
     * @param type
     *            list kind
     * @param dataList
     *            the entries
     * @param x
     *            the x
     * @param y
     *            the y
     * @param top
     *            the highlighted row
     * @param left
     *            index of the first visible entry
     * @param rows
     *            visible row count
     * @param fontH
     *            row height
     */
    public void paintItems(Graphics g, byte type, Vector dataList, short x, short y, short top, short left, byte rows, int fontH) {
        // A null or empty list draws nothing, not even the highlight.
        if (dataList == null)
            return;
        if (dataList.isEmpty())
            return;
        short i = left;
        shadowOffset = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        // The highlight is drawn at row top, the window-relative highlighted row, narrowed by the
        // slider when it is visible.
        UiRenderer.getInstance().drawFilledPanel(x, y + top * fontH, panelWidth - 14 - shadowOffset, fontH);
        short textX = (short) (x + 2);
        int count = rows;
        byte itemHeight = GameConfig.fontHeight;
        // When every entry fits, all are drawn from index 0 and left is ignored.
        if (count > dataList.size()) {
            count = dataList.size();
            i = 0;
            itemHeight = 0;
        }

        for (short c = 0; c < count; c++) {
            if (itemHeight == 0) {
                itemHeight = GameConfig.fontHeight;
            }

            // Only kinds -54 and -53 draw rows; the entry index is c + i, the window start plus
            // the row.
            switch (type) {
                case -54:
                case -53:
                    paintItem(g, (Record2) dataList.elementAt(c + i), textX,
                            (short) (y + c * itemHeight), c, top);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draw a single item entry.
     *
     * @param g
     *            graphics context
     * @param entry
     *            the entry
     * @param x
     *            top-left x
     * @param y
     *            top-left y
     * @param index
     *            row index
     * @param selectedIndex
     *            highlighted row
     */
    public void paintItem(Graphics g, Record2 entry, short x, short y, short index, short selectedIndex) {
        // Draws the tag and the entry's hp as the right-hand value, highlighted when index equals
        // selectedIndex.
        shadowOffset = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;

        String text = entry.tag;
        int price = entry.hp;
        TextRenderer.drawAlignedText(text, x, y, panelWidth - 14 - shadowOffset, price, 1, selectedIndex == index);
    }

    /**
     * Move selection inside pagination by direction.
     *
     * @param direction
     *            1 up, 2 down
     */
    public void scrollItems(byte direction) {
        // Direction 2 moves down: the highlight walks the window and then the window advances;
        // past the end both return to the top. With 10 entries and 4 visible, offsets go 0 to 3,
        // pages 1 to 6, and one more step wraps to page 0, offset 0.
        short count = itemCount;
        if (count == 0)
            return;
        if (direction == 0x2) {
            if (scrollOffset < (visibleCount < count ? visibleCount - 1 : count - 1)) {
                scrollOffset++;
            } else {
                scrollOffset = (short) (visibleCount - 1);
                selectedPage++;

                if (this.selectedPage >= count - visibleCount + 1) {
                    this.selectedPage = 0;
                    scrollOffset = 0;
                }
            }
        } else {
            // Moving up from the top row moves the window back one entry; before page 0 it wraps
            // to the last page with the highlight on its last row, or on -1 for kind 42.
            if (scrollOffset <= 0) {
                scrollOffset = 0;
                selectedPage--;
                if (this.selectedPage < 0) {
                    this.selectedPage = (short) ((visibleCount < count) ? (count - visibleCount) : (0));
                    scrollOffset = kind == 42 ? (short) -1 : (short) ((visibleCount < count) ? (visibleCount - 1) : (count - 1));
                }
            } else {
                scrollOffset--;
            }
        }
    }

    /**
     * List touch handling. For kind -53 a tap selects a row; a tap on the selected row saves the
     * window to GameState, opens a description TextMenu and requests that log entry's description.
     * The slider halves then scroll up or down.
     */
    public void handleTouchPanel() {
        switch (kind) {
            case -53: {
                int startY1 = panelY + 12;
                // The hit height covers the rows shown: every entry, or visibleCount rows when
                // there are more.
                short height1 = (short) ((itemCount > visibleCount ? (short) visibleCount : itemCount) * GameConfig.fontHeight);
                if (GameScreen2.getInstance().consumeTapInside(panelX + 8, startY1, panelWidth - 14, height1 - 2)) {
                    short index = (short) ((GameScreen2.getInstance().tapY - startY1) / (GameConfig.fontHeight));
                    if (this.scrollOffset == index) {
                        if (GameState.getInstance().logList != null) {
                            // Absolute entry index = highlighted row + first visible entry.
                            int typeMap = this.scrollOffset + this.selectedPage;
                            GameState.getInstance().windowX = this.scrollOffset;
                            GameState.getInstance().windowY = this.selectedPage;
                            int id1 = ((Record2) GameState.getInstance().logList.elementAt(typeMap)).mp;
                            ScreenManager.getInstance().show((byte) 3);
                            new TextMenu("M\u00f4 t\u1ea3 ho\u1ea1t \u0111\u1ed9ng", 0, this.kind);
                            GameScreen2.getInstance().setIngame(true);
                            NetworkSender.getInstance().requestDescription(id1);
                        }
                        // Screen 7 is shown whether or not logList exists.
                        ScreenManager.getInstance().show(7);
                        break;
                    }
                    this.scrollOffset = index;
                }
                break;
            }
            default:
                break;
        }

        // The upper half of the slider scrolls up and the lower half scrolls down; each box is
        // three bar widths wide and widened by barPadding, and release boxes are tested before
        // taps.
        if (GameScreen2.getInstance().sliderVisible) {
            byte xOff = ScrollList.barWidth;
            byte yOff = ScrollList.barPadding;
            short x = GameScreen2.getInstance().sliderX, y1 = GameScreen2.getInstance().sliderTop;
            int h = GameScreen2.getInstance().sliderBottom - GameScreen2.getInstance().sliderTop;
            int w = xOff * 3;
            if (GameScreen2.getInstance().consumeReleaseInBox(x - xOff, y1 - yOff, w, (h >> 1) + yOff)) {
                scrollItems((byte) 0x1);
            } else if (GameScreen2.getInstance().consumeReleaseInBox(x - xOff, y1 + (h >> 1) - yOff, w, (h >> 1) + yOff)) {
                scrollItems((byte) 0x2);
            } else if (GameScreen2.getInstance().consumeTapInside(x - xOff, y1 - yOff, w, (h >> 1) + yOff)) {
                scrollItems((byte) 0x1);
            } else if (GameScreen2.getInstance().consumeTapInside(x - xOff, y1 + (h >> 1) - yOff, w, (h >> 1) + yOff)) {
                scrollItems((byte) 0x2);
            }
        }
    }

    /**
     * Empty hook called from the static initializer.
     */
    public static void cinitclone() {}

    /**
     * Drops the shared palette; the next showMessage builds a new one.
     */
    public static void clears() {
        clearStatics = null;
    }
}
