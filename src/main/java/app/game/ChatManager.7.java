/*
 * Runs a scrollable list-and-dialog screen. paintChannel stacks framed content down the screen:
 * friend targets, message lines and two optional attribute dialogs taken from GameState. update
 * polls keys and pointer taps each frame and sends them to a text menu, a modal MenuDialog, an
 * equipment panel or the list handlers. The show methods each replace chooser with a new
 * MenuDialog, and refreshMenuState closes it and picks the next panel state from actionCode. The
 * selection is split between cursorIndex (row inside the visible window) and scrollOffset (first
 * visible entry), and most other state lives in the GameState and GameConfig singletons.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Per-frame work only happens after active is set, because update returns at once while it is
 * false.
 */
public class ChatManager implements GameScreen {
    public boolean active = false;
    public final String addBlackNameLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public boolean needsRefresh;
    private final String genderLabel = "Gi\u1edbi t\u00ednh3:";
    public final String labelRemoveItems = "Lo\u1ea1i b\u1ecf c\u00e1c m\u1ee5c";
    public final String backLabel2 = "Tr\u1edf v\u1ec1";
    public final String upgradeSkillLabel = "N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng";
    public final String labelSetShortcut = "\u0110\u1eb7t ph\u00edm t\u1eaft";
    public final String discardLabel = "V\u1ee9t b\u1ecf";
    public final String writeMessageLabel = "Vi\u1ebft m\u1ed9t tin nh\u1eafn";
    public final String myPostsLabel = "B\u00e0i vi\u1ebft c\u1ee7a t\u00f4i";
    public final String articleLabel = "B\u00e0i vi\u1ebft tinh t\u00fay";
    public final String chatLabel = "Tr\u00f2 chuy\u1ec7n ri\u00eang t\u01b0";
    public final String inviteTeam = "\u0110\u1ed9i m\u1eddi";
    public final String addItemLabel = "Th\u00eam m\u1ee5c";
    public final String viewDetailsLabel = "Xem chi ti\u1ebft";
    public final String addEnemyLabel = "Th\u00eam k\u1ebb th\u00f9";
    public final String addBlackColorLabel = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public final String addBlackColorNameHint = "Th\u00eam t\u00ean m\u00e0u \u0111en";
    public final String leaveTeam = "R\u1eddi kh\u1ecfi \u0111\u1ed9i";
    public final String appointAssistant = "Tr\u1ee3 l\u00fd b\u1ed5 nhi\u1ec7m";
    public final String cancelAssistant = "H\u1ee7y tr\u1ee3 l\u00fd";
    public final String deletePlayerLabel = "X\u00f3a ng\u01b0\u1eddi ch\u01a1i";
    public final String buyLabel = "Mua h\u00e0ng";
    /**
     * Row of the highlight inside the visible window, not an absolute index; getSelectedRow adds
     * scrollOffset to it, and -1 makes drawItemList skip the highlight bar.
     */
    public short cursorIndex;
    /**
     * Index of the first entry drawn, so row r on screen shows element r + scrollOffset.
     */
    public short scrollOffset;
    /**
     * Upper bound on rows drawn by drawItemList; shorter lists draw only as many rows as they
     * hold.
     */
    public byte visibleRows;
    public byte pageSize;
    /**
     * Set from the vector size through a byte cast, so lists longer than 127 entries wrap to a
     * negative count.
     */
    private byte itemCount;
    /**
     * Only 0 lets the direction and action keys reach the list handlers; 3 together with
     * actionCode -127 turns the arrows into navigate calls.
     */
    public byte busyState;
    /**
     * Selects the branch taken by refreshMenuState and the matching field in findIndex, and is
     * handed to every MenuDialog built here.
     */
    public byte actionCode;
    /**
     * Counted down by the elapsed time passed to update; it can go below zero.
     */
    private int scrollDelay;
    /**
     * Horizontal marquee offset for the selected row only; drawItemList lowers it each draw while
     * that row is wider than the drawing area.
     */
    private short scrollOffset2;
    public int scrollbarWidth;
    /**
     * Entries 1 and 2 gate the left and right soft-button taps, where the value 100 disables the
     * button; the array must be set before pointer taps reach update.
     */
    private byte iconData[];
    public String title = "";
    private String pendingText = "";
    /**
     * Message lines painted one per row, each row font height plus 2 pixels apart.
     */
    public String[] entries2;
    public String caption;
    public String wrappedLines[];
    public short itemCount2;
    public byte baseOffset;
    /**
     * The open modal dialog; while it is non-null and blockingDialogOpen is false it takes all key
     * handling in update.
     */
    public MenuDialog chooser;
    public Vector entries;
    public ScrollMenu layout = new ScrollMenu();
    /**
     * Drawn inside the row clip only when non-null.
     */
    private TextLayout2 activeWindow;
    public ItemGrid confirmWidget;
    public byte mode2;
    /**
     * Frame geometry read by paintChannel; shortcutOffset is the y where stacked content starts
     * and contentHeight is recomputed on every paint.
     */
    int minX;
    int maxX;
    int contentTop;
    int maxY;
    int headerOffset;
    int compactRowHeight;
    int shortcutOffset;
    int contentHeight;
    String optionsLabel = "T\u00f9y ch\u1ecdn:";
    String zeroHintText = "Nh\u1ea5n 0 \u0111\u1ec3 xem c\u00e1c thu\u1ed9c t\u00ednh";
    String doubleClickHintText = "Nh\u1ea5p \u0111\u00fap chu\u1ed9t v\u00e0o m\u1ee5c \u0111\u1ec3 xem c\u00e1c thu\u1ed9c t\u00ednh";
    /**
     * Last y at which the warning dialog was placed, written each time it is painted.
     */
    int warningDialogY;
    /**
     * Last y at which the info dialog's rows start, one font height below its label.
     */
    int infoDialogY;
    /**
     * When true, chooser exists but update does not pass keys to it; refreshMenuState is the only
     * place that clears it.
     */
    private boolean blockingDialogOpen = false;
    /**
     * Passed to infoDialog.draw, and the info dialog is painted only while this is non-null.
     */
    Hashtable itemsById;
    /**
     * Passed to warningDialog.draw, and the warning dialog is painted only while this is non-null.
     */
    Hashtable itemsByKey;
    /**
     * Together with isInBattle and an expired turnCount, makes update call advanceScroll each
     * frame.
     */
    private boolean overflows;

    /**
     * Draws the header and two rounded frames, then lays content out with a running y (i1) that
     * starts at shortcutOffset: friend targets, message lines, the warning dialog, then the info
     * dialog. The distance covered becomes contentHeight, which sizes the scroll indicator.
     */
    public void paintChannel(Graphics graphics)
    {
        int color = 0xff0000;
        GameScreen2.getInstance().drawHeader(graphics, title);
        GraphicsUtil.drawRoundedFrame(minX, maxX, maxY, headerOffset, new int[] {
            0xb7832b, 0xe4d192, 0xfdf0ba
        }, true);
        GraphicsUtil.drawRoundedFrame(minX, contentTop, maxY, headerOffset - 4, new int[] {
            0xb7832b, 0xe4d192, 0xfdf0ba
        }, true);
        int i = 14;
        int j = maxX;
        // Limits the activeWindow drawing to visibleRows text rows below the header band.
        graphics.setClip(0, GameConfig.fontHeight + 25, GameConfig.hpBonus, visibleRows * GameConfig.fontHeight);
        if(activeWindow != null)
            activeWindow.drawWithRows(graphics, i, j + 2, headerOffset - 8);
        // All later content is clipped to the inner frame, so rows pushed past it by scrolling are
        // cut off.
        GraphicsUtil.setClip(minX, contentTop, maxY, headerOffset - 8);
        int k = shortcutOffset;
        // Running y for every stacked section below; each section advances it by its own height.
        int i1 = shortcutOffset;
        if(GameState.getInstance().friendList != null && !GameState.getInstance().friendList.isEmpty())
        {
            String s = "M\u1ee5c ti\u00eau:";
            for(byte index = 0; index < GameState.getInstance().friendList.size(); index++)
            {
                // The highlight bar is drawn only for the friend row equal to cursorIndex and only
                // when its y lies strictly between fontHeight + 16 and mpBonus - 33, so rows
                // scrolled out of the area get no bar.
                if(i1 > GameConfig.fontHeight + 16 && i1 < GameConfig.mpBonus - 17 - 16 && cursorIndex == index)
                    UiRenderer.getInstance().drawFilledPanel(12, i1, TextRenderer.bottomOffset(), GameConfig.fontHeight);
                // The label is drawn once beside the first row, and every name is shifted right by
                // the label's width so the names line up in one column.
                if(index == 0)
                {
                    graphics.setColor(0xff0000);
                    graphics.drawString(s, i, i1, 20);
                }
                Record2 entry = (Record2)GameState.getInstance().friendList.elementAt(index);
                // The entry's hp field is used as the text colour for its name.
                graphics.setColor(entry.hp);
                graphics.drawString(entry.name, i + GameConfig.defaultFont.stringWidth(s), i1, 20);
                i1 += GameConfig.fontHeight;
            }

        }
        graphics.setColor(color);
        if(entries2 != null)
        {
            for(short line = 0; line < entries2.length; line++)
            {
                graphics.drawString(entries2[line], 14, i1, 20);
                i1 += GameConfig.fontHeight + 2;
            }

        }
        if(GameState.getInstance().warningDialog != null && itemsByKey != null)
        {
            warningDialogY = i1;
            // The dialog is moved to the current y only when it changed, and refreshed only if it
            // has focus, so an unfocused dialog is simply repainted at its new place.
            if(GameState.getInstance().warningDialog.originY != i1)
            {
                GameState.getInstance().warningDialog.originY = i1;
                if(GameState.getInstance().warningDialog.isFocused())
                    GameState.getInstance().warningDialog.refresh();
            }
            GameState.getInstance().warningDialog.draw(itemsByKey);
            // Always advances by compactRowHeight, whatever the dialog itself drew.
            i1 += compactRowHeight;
        }
        if(GameState.getInstance().infoDialog != null && itemsById != null)
        {
            GraphicsUtil.drawText(optionsLabel, i, i1, color, 20);
            // The info dialog starts one font height lower because its options label takes the
            // first line.
            int i2 = i1 + GameConfig.fontHeight;
            infoDialogY = i2;
            if(GameState.getInstance().infoDialog.originY != i2)
            {
                GameState.getInstance().infoDialog.originY = i2;
                if(GameState.getInstance().infoDialog.isFocused())
                    GameState.getInstance().infoDialog.refresh();
            }
            GameState.getInstance().infoDialog.draw(itemsById);
            i1 = i2 + compactRowHeight;
        }
        contentHeight = i1 - shortcutOffset;
        // Skipping a zero value avoids dividing by zero. Example: contentHeight 100,
        // compactRowHeight 20 and headerOffset 60 give 100/20 + 1 - 60/20 + 1 = 4 steps, with the
        // position (contentTop - shortcutOffset)/20.
        if(contentHeight != 0 && compactRowHeight != 0)
        {
            GameScreen2.getInstance().drawProgressBar(graphics, GameConfig.hpBonus - 18, contentTop, contentTop + headerOffset - 8, 1,
                    contentHeight / compactRowHeight + 1 - headerOffset / compactRowHeight + 1, (contentTop - shortcutOffset) / compactRowHeight, false);
        }
        // Restores the full-screen clip so the hint line below the frames is not cut off.
        GraphicsUtil.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        // When either dialog has focus a hint is centred at mpBonus - 30: the doubleClickHintText
        // text on devices with pointer events, the zeroHintText text otherwise.
        if(GameState.getInstance().warningDialog != null && GameState.getInstance().warningDialog.isFocused() || GameState.getInstance().infoDialog != null && GameState.getInstance().infoDialog.isFocused())
            if(GameScreen2.getInstance().hasPointerEvents)
                GraphicsUtil.drawText(doubleClickHintText, (GameConfig.hpBonus >> 1) - (GameConfig.defaultFont.stringWidth(doubleClickHintText) >> 1), GameConfig.mpBonus - 30, 0xffffff, 20);
            else
                GraphicsUtil.drawText(zeroHintText, (GameConfig.hpBonus >> 1) - (GameConfig.defaultFont.stringWidth(zeroHintText) >> 1), GameConfig.mpBonus - 30, 0xffffff, 20);
        GameScreen2.getInstance().clearScreen();
    }

    /**
     * Like the other show methods, discards any open dialog, builds a new MenuDialog tagged with
     * the current actionCode and resets the panel state with setPanelState(1, 0, 2).
     */
    public void showDialog(String s, int i, short word1, byte byte0, int j)
    {
        chooser = new MenuDialog();
        chooser.layoutText(s, i, word1, actionCode, byte0, j);
        setPanelState(1, 0, 2);
    }

    public void showMessage(String s)
    {
        chooser = new MenuDialog();
        chooser.parseMarkup(s);
        setPanelState(1, 0, 2);
    }

    public void showConfirm(String s, short word1, int i)
    {
        chooser = new MenuDialog();
        chooser.initShortcutHint(s, word1, i, actionCode);
        setPanelState(1, 0, 2);
    }

    public void showChoice(String s, short word1, int i)
    {
        chooser = new MenuDialog();
        chooser.initScrollableMessage(s, word1, i, actionCode);
        setPanelState(1, 0, 2);
    }

    public void showNotice(String s, int i, int j, byte byte0)
    {
        chooser = new MenuDialog();
        chooser.initTextPanel(s, i, actionCode, j, (short)byte0);
        setPanelState(1, 0, 2);
    }

    /**
     * Unlike the show methods it leaves the panel state alone and sets blockingDialogOpen, so the
     * dialog is drawn but update never passes keys to it until refreshMenuState runs.
     */
    private void showBlockingDialog(String s)
    {
        blockingDialogOpen = true;
        chooser = new MenuDialog();
        chooser.layoutText(s, -1, (short)0, actionCode, (byte)1, -1);
    }

    /**
     * Closes the current dialog, clears requestState and then restores the view behind it.
     * Depending on actionCode it sets state 4 when a list exists or 100 when none does, or
     * re-selects an entry with selectItem from the table matching the action.
     */
    public void refreshMenuState()
    {
        chooser = null;
        blockingDialogOpen = false;
        GameState.getInstance().requestState = 0;
        switch(actionCode)
        {
        case -48: // '\320'
            if(entries != null)
                setPanelState(1, 4, 2);
            else
                setPanelState(1, 100, 2);
            break;

        case 10: // '\n'
            refreshList2();
            break;

        // Written in the middle of the switch, this branch is still taken only when no other case
        // label matches.
        default:
            if(GameState.getInstance().todoList != null)
                setPanelState(1, 4, 2);
            else
            if(GameState.getInstance().rankList != null)
                setPanelState(1, 0, 2);
            else
                setPanelState(1, 100, 2);
            break;

        // Sub-branch on loginState: state 2 looks up rankTable by the current page number boxed as
        // an Integer, state 3 looks up rewardTable by the button label at the layout's selected
        // index, and other states do nothing.
        case -39: // '\331'
        {
            Object first = null;
            Object second = null;
            int count = 0;
            switch(GameConfig.loginState)
            {
            case 2: // '\002'
            {
                byte pageIndex = GameState.getInstance().pageList.getPage();
                selectItem((Hashtable)GameState.getInstance().rankTable.get(new Integer(pageIndex)), GameState.getInstance().errorDialog.getCurrentIndex());
                return;
            }

            case 3: // '\003'
            {
                String s = GameState.getInstance().buttonLabels[getInstance().layout.getSelected()];
                selectItem((Hashtable)GameState.getInstance().rewardTable.get(s), GameState.getInstance().confirmDialog.getCurrentIndex());
                return;
            }

            default:
                return;
            }
        }

        case 36: // '$'
        case 37: // '%'
        case 38: // '&'
        case -70: // '\272'
            selectItem(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getCurrentIndex());
            break;

        case 35: // '#'
        case 42: // '*'
            setPanelState(1, 4, 2);
            break;

        // This action needs nothing beyond closing the dialog.
        case -43: // '\325'
            break;

        case -31:
            setPanelState(1, 4, 2);
            break;

        case -35:
        case -72: // '\270'
            selectItem(GameState.getInstance().pendingTable, confirmWidget.getCurrentIndex());
            break;

        case -11: // '\365'
            selectItem(GameState.getInstance().cacheTable, GameState.getInstance().confirmDialog.getCurrentIndex());
            break;

        case 63: // '?'
            // A non-zero mode2 leaves the panel state unchanged after the dialog closes.
            if(mode2 == 0)
                if(GameState.getInstance().historyList != null)
                    setPanelState(1, 4, 2);
                else
                    setPanelState(1, 100, 2);
            break;

        case 61: // '='
            if(mode2 == 0)
                setPanelState(1, 4, 2);
            break;
        }
    }

    /**
     * Opens screen 1 with title s and derives the detail layout from the sprite size. Example with
     * height 60 and width 40: minX 60, minY 40, maxX 24 + 20 = 44, maxY 120, tempCountA 44 + 12 +
     * 20 = 76; with hpBonus 240, lastSeqA = 240 - 76 - 18 = 146 and the text wraps at 140.
     */
    public void openDetailView(String s, String s1)
    {
        showScreen((byte)1, s);
        if(GameState.getInstance().spriteLoader != null)
        {
            // The sprite's height goes into minX and its width into minY, and the derived values
            // below use them in that order.
            GameConfig.minX = GameState.getInstance().spriteLoader.height;
            GameConfig.minY = GameState.getInstance().spriteLoader.width;
            GameConfig.maxX = (short)(24 + (GameConfig.minY >> 1));
            GameConfig.maxY = (short)(40 + GameConfig.minX + 20);
        }
        GameState.getInstance().isInBattle = true;
        GameState.getInstance().hpValues = GraphicsUtil.createTextFrame(TextRenderer.bottomOffset(), (short)GameConfig.fontHeight, 0x4435edf9);
        GameConfig.tempCountA = (short)(GameConfig.maxX + 12 + (GameConfig.minY >> 1));
        GameConfig.tempCountB = 52;
        GameConfig.lastSeqA = GameConfig.hpBonus - GameConfig.tempCountA - 12 - 6;
        GameConfig.lastSeqB = GameConfig.fontHeight * 3;
        // A null body clears any earlier wrapped text instead of keeping it.
        if(s1 == null)
            wrappedLines = null;
        else
            wrappedLines = TextRenderer.wrapText(TextRenderer.parseTags(s1), GameConfig.lastSeqA - 6);
        setPanelState(1, 100, 2);
        resetState2();
        GameState.getInstance().itemIds = null;
        GameState.getInstance().errorDialog = null;
        GameState.getInstance().pageState = 0;
        GameState.getInstance().errorDialog = null;
    }

    /**
     * Shows the newest record in rankList, which must hold at least one record because
     * elementAt(size - 1) is read at once. The size goes through a byte cast, so more than 127
     * records wrap.
     */
    public void selectLastItem()
    {
        GameState.getInstance().connectState = 0;
        byte size = (byte)GameState.getInstance().rankList.size();
        Record record = (Record)GameState.getInstance().rankList.elementAt(size - 1);
        // With exactly one record the wrapping and resourceCache step is skipped, so wrappedLines
        // keeps whatever it held before.
        if(size - 1 != 0)
        {
            wrappedLines = TextRenderer.wrapText(TextRenderer.parseTags(record.label), GameConfig.lastSeqA - 6 - 2);
            GameState.resourceCache.put(TextRenderer.parseTags(record.label), (GameConfig.hpBonus >> 2) - 12, 40, (GameConfig.hpBonus >> 2) - 12, GameConfig.minX);
        }
        // A first code of 0 means the record carries no codes, so no dialogs are shown for it.
        if(record.codes != null && record.codes[0] != 0)
        {
            for(byte index = 0; index < record.codes.length; index++)
                BattleHud.getInstance().showDialog(record.codes[index], "prop");

        }
        // Restores the cursor row and scroll position stored with the record.
        cursorIndex = (short)record.flagA;
        scrollOffset = (short)record.flagB;
        if(record.names != null)
            setMessageLines(record.names, record.caption, (byte)0);
        else
        {
            // Without names the message area is cleared and the panel goes to state 100.
            itemCount2 = 0;
            entries2 = null;
            setPanelState(1, 100, 2);
        }
        resetScroll();
    }

    /**
     * Starts the marquee with the selected line at width hpBonus - 38, stores the lines and lays
     * them out. lines must be non-null and selected must be within it; of the two setPanelState
     * calls the later (1, 0, 2) is the one that stays in effect.
     */
    public void setMessageLines(String lines[], String caption, byte selected)
    {
        setTextScroll(lines[selected], (short)(GameConfig.hpBonus - 38));
        entries2 = lines;
        this.caption = caption;
        itemCount2 = (short)lines.length;
        layoutItems();
        setPanelState(lines.length, getSelectedRow(), (short)pageSize);
        setPanelState(1, 0, 2);
    }

    /**
     * Maps kind to a category number and counts the list that belongs to the current flashState.
     * Only when the category equals flashState is the cursor adjusted. Example: kind 2 gives
     * category 3, so with flashState 3 and 25 entries in buffList the cursor moves up one row, or
     * the list scrolls up one entry when the cursor is already at the top.
     */
    public void updateCategoryCount(byte kind)
    {
        int offset = 0;
        int category;
        switch(kind)
        {
        case 0: // '\0'
            GameState.getInstance().getClass();
            category = 6;
            break;

        case 1: // '\001'
            GameState.getInstance().getClass();
            category = 1;
            break;

        case 2: // '\002'
            GameState.getInstance().getClass();
            category = 3;
            break;

        case 3: // '\003'
            GameState.getInstance().getClass();
            category = 5;
            break;

        case 4: // '\004'
            GameState.getInstance().getClass();
            category = 4;
            break;

        case 5: // '\005'
            GameState.getInstance().getClass();
            // Kinds 5 and 12 both map to category 7, and unlisted kinds map to 0, which matches
            // flashState 0.
            category = 7;
            break;

        case 10: // '\n'
            GameState.getInstance().getClass();
            category = 2;
            break;

        case 12: // '\f'
            GameState.getInstance().getClass();
            category = 7;
            break;

        case 20: // '\024'
            GameState.getInstance().getClass();
            category = 8;
            break;

        default:
            category = 0;
            break;
        }
        byte count = 0;
        byte state = GameState.getInstance().flashState;
        GameState.getInstance().getClass();
        // Picks the list counted for each flashState: 0 and 1 both use monsterTable, 6 auctions, 2
        // quests, 5 mail, 4 tasks, 3 buffs, 8 trades and 7 skills; a missing list leaves the count
        // at 0.
        if(state == 0)
        {
            if(GameState.getInstance().monsterTable != null)
                count = (byte)GameState.getInstance().monsterTable.size();
        } else
        {
            byte state6 = GameState.getInstance().flashState;
            GameState.getInstance().getClass();
            if(state6 == 6)
            {
                if(GameState.getInstance().auctionList != null)
                    count = (byte)GameState.getInstance().auctionList.size();
            } else
            {
                byte state2 = GameState.getInstance().flashState;
                GameState.getInstance().getClass();
                if(state2 == 2)
                {
                    if(GameState.getInstance().questList != null)
                        count = (byte)GameState.getInstance().questList.size();
                } else
                {
                    byte state5 = GameState.getInstance().flashState;
                    GameState.getInstance().getClass();
                    if(state5 == 5)
                    {
                        if(GameState.getInstance().mailList != null)
                            count = (byte)GameState.getInstance().mailList.size();
                    } else
                    {
                        byte state4 = GameState.getInstance().flashState;
                        GameState.getInstance().getClass();
                        if(state4 == 4)
                        {
                            if(GameState.getInstance().taskList != null)
                                count = (byte)GameState.getInstance().taskList.size();
                        } else
                        {
                            byte state1 = GameState.getInstance().flashState;
                            GameState.getInstance().getClass();
                            if(state1 == 1)
                            {
                                if(GameState.getInstance().monsterTable != null)
                                    count = (byte)GameState.getInstance().monsterTable.size();
                            } else
                            {
                                byte state3 = GameState.getInstance().flashState;
                                GameState.getInstance().getClass();
                                if(state3 == 3)
                                {
                                    if(GameState.getInstance().buffList != null)
                                        count = (byte)GameState.getInstance().buffList.size();
                                } else
                                {
                                    byte state8 = GameState.getInstance().flashState;
                                    GameState.getInstance().getClass();
                                    if(state8 == 8)
                                    {
                                        if(GameState.getInstance().tradeList != null)
                                            count = (byte)GameState.getInstance().tradeList.size();
                                    } else
                                    {
                                        byte state7 = GameState.getInstance().flashState;
                                        GameState.getInstance().getClass();
                                        if(state7 == 7 && GameState.getInstance().skillList != null)
                                            count = (byte)GameState.getInstance().skillList.size();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if(category == GameState.getInstance().flashState)
        {
            // With 20 or more entries the cursor steps back one row, then the scroll steps back,
            // and at the very top only the marquee is reset. Shorter lists only get a negative
            // cursor clamped to 0.
            if(count >= 20)
            {
                if(cursorIndex > 0)
                    cursorIndex = (short)(cursorIndex - 1);
                else
                if(scrollOffset > 0)
                    scrollOffset = (short)(scrollOffset - 1);
                else
                    scrollOffset2 = 0;
            } else
            if(cursorIndex < 0)
                cursorIndex = 0;
            return;
        }
    }

    /**
     * Draws up to visibleRows rows starting at scrollOffset from vector, at y offset i, with a
     * highlight on the cursor row. vector must hold at least scrollOffset + rows elements.
     */
    private void drawItemList(Graphics graphics, Vector vector, int i)
    {
        short rowWidth = 0;
        // The clip area runs from 6 pixels below layout.rowEnd down to 31 pixels above the screen
        // bottom.
        int j = 6 + layout.rowEnd;
        int k = GameConfig.hpBonus - 24;
        int l = (GameConfig.mpBonus - j) - 31;
        itemCount = (byte)vector.size();
        int i1 = 0;
        byte rows;
        if(itemCount > visibleRows)
            rows = visibleRows;
        else
            rows = itemCount;
        int j1 = i;
        // The scroll bar width is taken off the highlight and clip widths only while the slider is
        // shown.
        scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int)ScrollList.barWidth : 0;
        if(cursorIndex != -1)
            UiRenderer.getInstance().drawFilledPanel(12, j1 + cursorIndex * GameConfig.fontHeight, TextRenderer.bottomOffset() - scrollbarWidth, GameConfig.fontHeight);
        int k1 = 12;
        int l1 = j;
        int i2 = k - scrollbarWidth;
        int j2 = l;
        GraphicsUtil.setClip(k1, l1, i2, j2);
        // Lists of type 7 and 8 hold plain strings, the others rows of text and icon parts
        byte listType = GameState.getInstance().flashState;
        GameState.getInstance().getClass();
        boolean plainText = listType == 7;
        if(!plainText)
        {
            byte listType2 = GameState.getInstance().flashState;
            GameState.getInstance().getClass();
            plainText = listType2 == 8;
        }
        if(plainText)
        {
            for(byte row = 0; row < rows; row++)
            {
                String s = (String)vector.elementAt(row + scrollOffset);
                int x = 12;
                // Only the cursor row is drawn with the marquee offset, and its width is recorded
                // to decide whether it needs to scroll.
                if(cursorIndex == row)
                {
                    x = scrollOffset2 + 12;
                    rowWidth = (short)GameConfig.defaultFont.stringWidth(s);
                }
                GraphicsUtil.drawText(s, x, j1 + row * GameConfig.fontHeight, 0xff0000, 20);
            }

        } else
        {
            for(byte row = 0; row < rows; row++)
            {
                // Each row is a Vector of Record2 parts drawn left to right: type 2 is a 14-pixel
                // icon drawn 7 pixels in from its slot, type 1 is text in the colour held in hp,
                // and any other type is skipped without taking width.
                Vector parts = (Vector)vector.elementAt(row + scrollOffset);
                int k2 = 12;
                int l2 = j1 + row * GameConfig.fontHeight;
                for(byte part = 0; part < parts.size(); part++)
                {
                    Record2 entry = (Record2)parts.elementAt(part);
                    if(entry.type == 2)
                    {
                        if(cursorIndex == row)
                        {
                            rowWidth += 14;
                            GameState.getInstance().hudPanel.drawIcon(graphics, entry.mp, 0, k2 + scrollOffset2 + 7, l2 + 7);
                        } else
                        {
                            GameState.getInstance().hudPanel.drawIcon(graphics, entry.mp, 0, k2 + 7, l2 + 7);
                        }
                        k2 += 14;
                        continue;
                    }
                    if(entry.type == 1)
                    {
                        graphics.setColor(entry.hp);
                        if(cursorIndex == row)
                        {
                            GraphicsUtil.drawText(entry.name, k2 + scrollOffset2, l2, entry.hp, 20);
                            rowWidth += GameConfig.defaultFont.stringWidth(entry.name);
                        } else
                        {
                            GraphicsUtil.drawText(entry.name, k2, l2, entry.hp, 20);
                        }
                        k2 += GameConfig.defaultFont.stringWidth(entry.name);
                    }
                }

            }

        }
        // When the selected row is wider than the area it moves left by scrollStep per draw, and
        // once it has moved past its whole width it restarts at hpBonus - 12. Example: width 300
        // and step 2 reach -302 after 151 draws, and the offset then resets.
        if(rowWidth > TextRenderer.bottomOffset())
        {
            scrollOffset2 = (short)(scrollOffset2 - BattleHud.getInstance().scrollStep);
            if(-scrollOffset2 > rowWidth)
                scrollOffset2 = (short)(GameConfig.hpBonus - 12);
        }
        GameScreen2.getInstance().clearScreen();
    }

    /**
     * Absolute index of the selection; cursorIndex 3 with scrollOffset 10 gives entry 13.
     */
    public short getSelectedRow()
    {
        return (short)(cursorIndex + scrollOffset);
    }

    /**
     * Walks vector and counts the Item2 entries whose category (actionCode 35) or element
     * (actionCode -48) equals category + 1. It returns the position of the match numbered
     * getSelectedRow() + 1, or -1. Example: selected row 1 and category 0 give the index of the
     * second item with category 1. Any other actionCode never matches, and the byte index wraps
     * past 127.
     */
    public byte findIndex(byte category, Vector vector)
    {
        byte matches = 0;
        byte index = 0;
        int found = 0;
        Enumeration enumeration = vector.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            Item2 item = (Item2)enumeration.nextElement();
            if(actionCode == 35)
            {
                if(item.category == category + 1)
                    matches++;
            } else
            if(actionCode == -48 && item.element == category + 1)
                matches++;
            if(matches == getSelectedRow() + 1)
            {
                found = 1;
                break;
            }
            index++;
        } while(true);
        if(found != 0)
            return index;
        else
            return -1;
    }

    /**
     * baseOffset plus one tileSize per selected row, cast to byte, so results above 127 wrap to
     * negative values.
     */
    public byte getCursorY()
    {
        return (byte)(baseOffset + getSelectedRow() * GameConfig.tileSize);
    }

    /**
     * Per-frame handler, where i is the elapsed time. An open TextMenu, a non-blocking chooser or
     * an EquipmentPanel each take the whole frame and return. Otherwise the sprite timer runs, at
     * most one key branch of the else-if chain fires, then pointer taps, the input handler and
     * dispatchAction run.
     */
    public void update(int i)
    {
        if(!active)
            return;
        if(scrollDelay > 0)
            scrollDelay -= i;
        BattleHud.getInstance().advanceAnimFrame();
        if(TextMenu.getInstance() != null)
        {
            TextMenu.getInstance().update(i);
            return;
        }
        if(!blockingDialogOpen && chooser != null)
        {
            chooser.handleKeys();
            return;
        }
        if(EquipmentPanel.getInstance() != null)
        {
            EquipmentPanel.getInstance().update(i);
            return;
        }
        // While a sprite is loaded and isInBattle is false, turnCount counts down by the elapsed
        // time; once it reaches zero the flag is set and the panel state is reset. While the flag
        // is set, overflowing content scrolls once turnCount has expired.
        if(GameState.getInstance().spriteLoader != null)
        {
            if(!GameState.getInstance().isInBattle)
            {
                if(GameState.getInstance().turnCount > 0)
                    GameState.getInstance().turnCount -= i;
                else
                {
                    GameState.getInstance().isInBattle = true;
                    setPanelState(1, 0, 2);
                }
            } else
            if(overflows && GameState.getInstance().turnCount <= 0)
                advanceScroll();
        }
        // Soft keys act on release and only change the button style on press, so a held key shows
        // the pressed style without running its command.
        if(GameScreen2.getInstance().isKeyReleased(0x10000) || GameScreen2.getInstance().isKeyReleased(0x40000))
        {
            GameScreen2.getInstance().leftButtonStyle = 0;
            handleCommand();
        } else
        if(GameScreen2.getInstance().isKeyPressed(0x10000) || GameScreen2.getInstance().isKeyPressed(0x40000))
            GameScreen2.getInstance().leftButtonStyle = 1;
        else
        if(GameScreen2.getInstance().isKeyReleased(0x20000))
        {
            GameScreen2.getInstance().rightButtonStyle = 0;
            runCommandAction();
        } else
        if(GameScreen2.getInstance().isKeyPressed(0x20000))
            GameScreen2.getInstance().rightButtonStyle = 1;
        else
        if(GameScreen2.getInstance().isKeyPressed(4096))
        {
            if(busyState == 0)
                tick();
            else
            if(actionCode == -127 && busyState == 3)
                navigate((byte)1);
        } else
        if(GameScreen2.getInstance().isKeyPressed(8192))
        {
            if(busyState == 0)
                handleKeySelect();
            else
            if(actionCode == -127 && busyState == 3)
                navigate((byte)2);
        } else
        if(GameScreen2.getInstance().isKeyPressed(16384))
        {
            if(busyState == 0)
                handleKeyPrevious();
            else
            if(actionCode == -127 && busyState == 3)
                navigate((byte)3);
        } else
        if(GameScreen2.getInstance().isKeyPressed(32768))
        {
            if(busyState == 0)
                handleKeyNext();
            else
            if(actionCode == -127 && busyState == 3)
                navigate((byte)4);
        } else
        if(GameScreen2.getInstance().isKeyHeld(4))
        {
            if(busyState == 0)
                updateScroll();
        } else
        if(GameScreen2.getInstance().isKeyHeld(256))
        {
            if(busyState == 0)
                startWait();
        } else
        if(GameScreen2.getInstance().isKeyPressed(32))
        {
            if(busyState == 0)
                handleIdle();
        } else
        if(GameScreen2.getInstance().isKeyPressed(2))
        {
            if(busyState == 0)
                rotateTabLeft();
        } else
        if(GameScreen2.getInstance().isKeyPressed(8))
        {
            if(busyState == 0)
                rotateTabRight();
        } else
        if(GameScreen2.getInstance().isKeyPressed(1))
            showItemDialog();
        else
            clearIdle();
        // Soft-button taps go to an open TextMenu or to this screen's own handlers and are ignored
        // when the matching iconData entry is 100; any other tap within the screen bounds goes to
        // handleKeyPress.
        if(GameScreen2.getInstance().hasPointerEvents && GameScreen2.getInstance().pointerDown)
        {
            if(GameScreen2.getInstance().isLeftButtonTapped())
            {
                if(iconData[1] != 100)
                {
                    if(TextMenu.getInstance() != null)
                        TextMenu.getInstance().selectAction();
                    else
                        handleCommand();
                }
            } else
            if(GameScreen2.getInstance().isRightButtonTapped())
            {
                if(iconData[2] != 100)
                {
                    if(TextMenu.getInstance() != null)
                        TextMenu.getInstance().cancel();
                    else
                        runCommandAction();
                }
            } else
            if(GameScreen2.getInstance().isTapInside(0, 0, GameConfig.hpBonus, GameConfig.mpBonus))
                handleKeyPress();
        }
        if(GameState.getInstance().inputHandler != null)
        {
            GameState.getInstance().inputHandler.update(0);
            GameState.getInstance().inputHandler.getCurrentIndex();
        }
        // Runs every frame that did not return early, after all input for that frame has been
        // handled.
        dispatchAction(i);
    }

}
