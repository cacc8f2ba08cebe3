/*
 * Turns a marked-up message string into a list of positioned pieces (colored text runs and
 * 14-pixel icons) wrapped to GameConfig.armorMax pixels, and keeps those lists in capped,
 * newest-first histories on GameState. addEntry drives the work: layoutText splits out "#S" item
 * links, layoutSegment splits out "#C" icon codes, and addTextRun wraps and stores text. All of
 * them append to the shared lines vector, while cursorX and slotX carry the horizontal position
 * from one call to the next. Each finished list goes into one per-type history and into itemDrops,
 * which paint draws bottom-up. The constructor publishes the newest object as the shared instance.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MessageLayout {
    /**
     * Set by the constructor and set back to null by cinitclone and clears, so getInstance returns
     * null until an object has been built.
     */
    private static MessageLayout instance;
    /**
     * Pieces (Rank objects) of the message being laid out. layoutText allocates it, layoutSegment
     * and addTextRun fill it, and addEntry drops the reference once the list is stored.
     */
    Vector lines;
    /**
     * Width used so far on the current display line, including the piece just measured; addTextRun
     * receives it as that piece's right edge.
     */
    int cursorX;
    /**
     * Left x at which the next piece on the current line is placed; reset to the piece's width
     * whenever a piece starts a new line.
     */
    int slotX;
    /**
     * Number of display rows the last paint covered; the next paint uses it to size the background
     * rows.
     */
    public byte drawnLines;

    static {
        Static.regClass(22);
        MessageLayout.cinitclone();
    }

    public static MessageLayout getInstance() {
        return instance;
    }

    public MessageLayout() {
        this.lines = null;
        this.cursorX = 0;
        this.slotX = 0;
        MessageLayout.instance = this;
    }

    /**
     * Lays out the message, then files the same lines vector in the history chosen by type and
     * also in itemDrops, which every stored type joins with a cap of 20. Types 0 and 11 share
     * shopList; shopList, npcList and questList are capped by GameConfig.armorType; types outside
     * 0-4, 10 and 11 are laid out but stored nowhere. Both histories hold the same vector object,
     * so a change to one entry shows in both.
     */
    public void addEntry(final String message, final int color, final byte type, final String sender, final String channel, final int extra) {
        this.layoutText(sender, channel, message, color, type);
        switch (type) {
            case 0:
            case 11: {
                GameState.getInstance().shopList = this.pushLine(GameState.getInstance().shopList, this.lines, GameConfig.armorType);
                GameState.getInstance().itemDrops = this.pushLine(GameState.getInstance().itemDrops, this.lines, (byte) 20);
                break;
            }
            case 1: {
                GameState.getInstance().mailList = this.pushLine(GameState.getInstance().mailList, this.lines, (byte) 20);
                GameState.getInstance().itemDrops = this.pushLine(GameState.getInstance().itemDrops, this.lines, (byte) 20);
                break;
            }
            case 2: {
                GameState.getInstance().chatLog = this.pushLine(GameState.getInstance().chatLog, this.lines, (byte) 20);
                GameState.getInstance().itemDrops = this.pushLine(GameState.getInstance().itemDrops, this.lines, (byte) 20);
                break;
            }
            case 3: {
                GameState.getInstance().npcList = this.pushLine(GameState.getInstance().npcList, this.lines, GameConfig.armorType);
                GameState.getInstance().itemDrops = this.pushLine(GameState.getInstance().itemDrops, this.lines, (byte) 20);
                break;
            }
            case 4: {
                GameState.getInstance().questList = this.pushLine(GameState.getInstance().questList, this.lines, GameConfig.armorType);
                GameState.getInstance().itemDrops = this.pushLine(GameState.getInstance().itemDrops, this.lines, (byte) 20);
                break;
            }
            case 10: {
                GameState.getInstance().friendList = this.pushLine(GameState.getInstance().friendList, this.lines, (byte) 20);
                GameState.getInstance().itemDrops = this.pushLine(GameState.getInstance().itemDrops, this.lines, (byte) 20);
                break;
            }
        }
        // When a map panel exists and the battle UI reports phase 42, a new message ends its wait
        // for input and refreshes it.
        if (null != GameScreen2.getInstance().mapPanel && BattleUi.getInstance().getPhase() == 42) {
            BattleUi.getInstance().waitingInput = false;
            BattleUi.getInstance().refresh();
        }
        // Only the working reference is cleared; the stored histories keep the vector.
        this.lines = null;
    }

    /**
     * Inserts entry at the front, so index 0 is always the newest, creating the list when it is
     * null; callers must store the returned list because it may be new. A list within limit before
     * the call is one over after it, so the trim removes only the oldest element: with limit 20
     * and 20 entries, the 21st push leaves the newest 20.
     */
    public Vector pushLine(Vector vec, final Vector entry, final byte limit) {
        if (null == vec) {
            vec = new Vector();
        }
        vec.insertElementAt(entry, 0);
        if (vec.size() > limit) {
            for (int i = limit; i < vec.size(); ++i) {
                vec.removeElementAt(i);
            }
        }
        return vec;
    }

    /**
     * Accepts the two-character icon codes 10 to 19 and 20 to 26, given as group character and
     * digit; anything else, including empty strings, is rejected. group and digit must not be
     * null.
     */
    public boolean isValidCode(final String group, final String digit) {
        if (group.equals("1")) {
            if (digit.equals("0") || digit.equals("1") || digit.equals("2") || digit.equals("3") || digit.equals("4") || digit.equals("5") || digit.equals("6") || digit.equals("7") || digit.equals("8") || digit.equals("9")) {
                return true;
            }
        } else if (group.equals("2") && (digit.equals("0") || digit.equals("1") || digit.equals("2") || digit.equals("3") || digit.equals("4") || digit.equals("5") || digit.equals("6"))) {
            return true;
        }
        return false;
    }

    /**
     * Starts a new lines vector at position 0, then repeatedly finds the next "#S" item link. Text
     * before the link goes to layoutSegment, the link's bracketed name becomes a text run colored
     * by its quality digit, and the scan restarts after the closing bracket. A link reads as "#S",
     * one quality digit, one more character, the item code up to "[", and the bracketed name; a
     * non-numeric or out-of-range quality falls back to 1.
     */
    public void layoutText(final String sender, final String channel, String message, final int color, final byte type) {
        this.cursorX = 0;
        this.slotX = 0;
        String summary = "";
        int itemCount = -1;
        this.lines = new Vector(1, 1);
        // The counter only keeps the loop running: each pass either consumes a link and resets i
        // to -1, or hands the whole remainder to layoutSegment and empties message, so the loop
        // ends once message is empty.
        for (int i = 0; i < message.length(); ++i) {
            final int index = message.indexOf("#S");
            if (-1 != index) {
                if (0 != index) {
                    this.layoutSegment(sender, message.substring(0, index), channel, color, type);
                }
                ++itemCount;
                final String qualityDigit = message.substring(index + 2, index + 3);
                int quality = 1;
                try {
                    quality = Integer.parseInt(qualityDigit);
                }
                catch (final Exception ex) {}
                if (quality < 0 || quality >= GameConfig.qualityColors.length) {
                    quality = 1;
                }
                final int qualityColor = GameConfig.qualityColors[quality];
                final String rest = message.substring(index + 3);
                final int openIndex = rest.indexOf("[");
                final String itemCode = rest.substring(1, openIndex);
                final String bracketed = rest.substring(openIndex);
                String itemName = "";
                final int closeIndex = bracketed.indexOf("]");
                if (-1 != closeIndex) {
                    itemName = bracketed.substring(0, closeIndex + 1);
                }
                // For "#S3x77[Sword]" the summary gains "#S3F77[Sword]": the character after the
                // quality digit is written as F.
                final StringBuffer sb = new StringBuffer();
                sb.append(summary);
                sb.append("#S");
                sb.append(quality);
                sb.append("F");
                sb.append(itemCode);
                sb.append(bracketed.substring(0, closeIndex + 1));
                summary = sb.toString();
                // addTextRun expects the run's right edge, so the name's width is added to cursorX
                // first.
                this.cursorX += GameConfig.font.stringWidth(itemName);
                this.addTextRun(sender, channel, this.cursorX, GameConfig.armorMax, qualityColor, itemName, type);
                message = bracketed.substring(closeIndex + 1);
                // restart the scan on the remaining text
                i = -1;
            }
            else {
                this.layoutSegment(sender, message, channel, color, type);
                message = "";
            }
        }
        // When at least one link was found, the first piece's prefix is the link count followed by
        // the rebuilt link markup; two links give a prefix beginning with "2".
        if (-1 != itemCount) {
            ((Rank) this.lines.elementAt(0)).prefix = new StringBuffer().append(itemCount + 1).append(summary).toString();
        }
    }

    /**
     * A "#C" with fewer than two characters after it is plain text. A valid code becomes a kind 2 icon piece; plain
     * text goes through addTextRun.
     */
    private void layoutSegment(final String sender, String segment, final String channel, final int color, final byte type) {
        // Uses the same restart scheme as layoutText: each pass consumes one "#C" code or the
        // whole rest of the segment, then i is set to -1.
        for (int i = 0; i < segment.length(); ++i) {
            final int index = segment.indexOf("#C");
            if (-1 != index) {
                if (0 != index) {
                    final String before = segment.substring(0, index);
                    this.cursorX += GameConfig.font.stringWidth(before);
                    this.addTextRun(sender, channel, this.cursorX, GameConfig.armorMax, color, before, type);
                }
                final String tail = segment.substring(index);
                // For "#C15abc" the group is "1" and the digit "5"; a tail shorter than four
                // characters yields empty strings, which isValidCode rejects.
                final String group = (tail.length() >= 4) ? tail.substring(2, 3) : "";
                final String digit = (tail.length() >= 4) ? tail.substring(3, 4) : "";
                if (getInstance().isValidCode(group, digit)) {
                    final Rank rank = new Rank();
                    // Codes 10-26 map to icon ids 0-16, so "#C15" gives 5.
                    rank.iconId = (byte)(Integer.parseInt(tail.substring(2, 4)) - 10);
                    rank.kind = 2;
                    rank.sender = sender;
                    rank.channel = channel;
                    // An icon needs 14 pixels. With less than that left, it starts a new line at x
                    // 0, and that line is then 14 wide.
                    if (GameConfig.armorMax - this.cursorX >= 14) {
                        rank.x = this.slotX;
                        this.slotX += 14;
                        rank.lineBreak = 0;
                        this.cursorX += 14;
                    }
                    else {
                        this.slotX = 0;
                        rank.x = this.slotX;
                        rank.lineBreak = 1;
                        this.slotX = this.cursorX = 14;
                    }
                    rank.scope = type;
                    this.lines.addElement(rank);
                    segment = tail.substring(4);
                }
                else {
                    // An invalid code turns the whole rest of the segment, including any later
                    // "#C" codes, into plain text.
                    this.cursorX += GameConfig.font.stringWidth(tail);
                    this.addTextRun(sender, channel, this.cursorX, GameConfig.armorMax, color, tail, type);
                    segment = "";
                }
            }
            else {
                this.cursorX += GameConfig.font.stringWidth(segment);
                this.addTextRun(sender, channel, this.cursorX, GameConfig.armorMax, color, segment, type);
                segment = "";
            }
            i = -1;
        }
    }

    /**
     * Appends text as kind-1 pieces, with endX as the run's right edge. A run that fits stays on
     * the current line at slotX, and a run starting exactly at maxWidth moves whole to a new line.
     * Otherwise the text splits at the last character that still fits: the first piece finishes
     * the current line, and each later piece starts a new line with the full maxWidth available.
     * lineBreak 1 marks a piece that begins a new display line.
     */
    public void addTextRun(final String sender, final String channel, final int endX, final int maxWidth, final int color, String text, final byte scope) {
        Rank rank = null;
        final int startX = endX - GameConfig.font.stringWidth(text);
        if (endX > maxWidth) {
            int available = maxWidth - startX;
            if (available != 0) {
                int pieces = 0;
                int pending = 0;
                // With 8-pixel characters and maxWidth 176, slotX 150 and text "abcde" give endX
                // 190 and available 26. At i 4 the width 32 exceeds 26, so "abc" goes at x 150,
                // and "de" is rescanned against the full width and stored as a new-line piece,
                // leaving cursorX and slotX at 16.
                for (int i = 1; i <= text.length(); ++i) {
                    pending = 0;
                    if (GameConfig.font.stringWidth(text.substring(0, i)) > available) {
                        final String head = text.substring(0, i - 1);
                        rank = new Rank();
                        rank.kind = 1;
                        rank.sender = sender;
                        rank.channel = channel;
                        rank.text = head;
                        rank.color = color;
                        rank.lineBreak = ((pieces == 0) ? 0 : 1);
                        if (1 == rank.lineBreak) {
                            rank.x = 0;
                            this.cursorX = GameConfig.font.stringWidth(head);
                            this.slotX = this.cursorX;
                        }
                        else {
                            rank.x = this.slotX;
                            this.slotX += GameConfig.font.stringWidth(head);
                        }
                        rank.scope = scope;
                        this.lines.addElement(rank);
                        text = text.substring(i - 1);
                        available = maxWidth;
                        // Setting i to 0 restarts the width scan on the remaining text, now
                        // measured against a whole line.
                        i = 0;
                        ++pieces;
                        pending = -1;
                    }
                }
                // Emits the text left after the last split, or the whole text when no split
                // happened.
                if (0 == pending) {
                    final Rank rank2 = new Rank();
                    rank2.kind = 1;
                    rank2.sender = sender;
                    rank2.channel = channel;
                    rank2.text = text;
                    rank2.color = color;
                    rank2.lineBreak = ((pieces == 0) ? 0 : 1);
                    if (1 == rank2.lineBreak) {
                        rank2.x = 0;
                        this.cursorX = GameConfig.font.stringWidth(text);
                        this.slotX = this.cursorX;
                    }
                    else {
                        rank2.x = 0;
                        this.slotX += GameConfig.font.stringWidth(text);
                    }
                    rank2.scope = scope;
                    this.lines.addElement(rank2);
                }
            }
            else {
                // The run starts exactly at the right edge, so it goes whole onto a new line at x
                // 0.
                rank = new Rank();
                rank.kind = 1;
                rank.sender = sender;
                rank.channel = channel;
                rank.text = text;
                rank.color = color;
                rank.lineBreak = 1;
                if (1 == rank.lineBreak) {
                    rank.x = 0;
                    this.cursorX = GameConfig.font.stringWidth(text);
                    this.slotX = this.cursorX;
                }
                else {
                    rank.x = this.slotX;
                    this.slotX += GameConfig.font.stringWidth(text);
                }
                rank.scope = scope;
                this.lines.addElement(rank);
            }
        }
        else {
            // The run fits: it is placed at slotX, and cursorX already includes its width from the
            // caller.
            rank = new Rank();
            rank.kind = 1;
            rank.sender = sender;
            rank.channel = channel;
            rank.text = text;
            rank.color = color;
            rank.lineBreak = 0;
            if (1 == rank.lineBreak) {
                rank.x = 0;
                this.cursorX = GameConfig.font.stringWidth(text);
                this.slotX = this.cursorX;
            }
            else {
                rank.x = this.slotX;
                this.slotX += GameConfig.font.stringWidth(text);
            }
            rank.scope = scope;
            this.lines.addElement(rank);
        }
    }

    /**
     * Draws itemDrops newest first, from the row above the bottom margin upward. Each entry's
     * pieces are walked from last to first, so stepping up one row after every lineBreak-1 piece
     * puts earlier pieces on the line above. Drawing stops once drawnLines passes SceneManager's
     * visibleLines.
     */
    public void paint(final Graphics graphics) {
        if (null == GameState.getInstance().itemDrops) {
            return;
        }
        if (!SceneManager.getInstance().chatLogHidden) {
            // Background rows use the count from the previous paint, capped at visibleLines,
            // because drawnLines is recounted below.
            final byte rows = (byte)((SceneManager.getInstance().visibleLines > this.drawnLines) ? this.drawnLines : SceneManager.getInstance().visibleLines);
            for (byte row = 0; row < rows; ++row) {
                Draw.drawRow(graphics, (byte)3, 0, GameConfig.ringMax - (row + 1) * GameConfig.fontHeight - 36, GameConfig.armorMax, GameConfig.fontHeight);
            }
        }
        Draw.fillRow(0, GameConfig.ringMax - SceneManager.getInstance().visibleLines * GameConfig.fontHeight - 36, GameConfig.armorMax, SceneManager.getInstance().visibleLines * GameConfig.fontHeight);
        this.drawnLines = 0;
        int y = GameConfig.ringMax - GameConfig.fontHeight - 36;
        int entryIndex = 0;
        while (entryIndex < GameState.getInstance().itemDrops.size() && entryIndex >= 0) {
            final Vector vector = (Vector) GameState.getInstance().itemDrops.elementAt(entryIndex);
            boolean drewAny = false;
            for (short i = (short)(vector.size() - 1); i >= 0; --i) {
                final Rank rank = (Rank) vector.elementAt(i);
                // In state 0 every piece is drawn, and in state 1 only pieces whose scope is not
                // 1. Any other state skips every piece, so no rows are counted.
                if (SceneManager.getInstance().state != 0 && (SceneManager.getInstance().state != 1 || rank.scope == 1)) {
                    continue;
                }
                drewAny = true;
                if (2 == rank.kind) {
                    // Adds half the 14-pixel icon size to x and y, and centers the icon in the row
                    // by (fontHeight - 14) / 2.
                    GameState.getInstance().mainMenu.drawIcon(graphics, rank.iconId, 0, rank.x + 7, y + (GameConfig.fontHeight - 14) / 2 + 7);
                }
                else {
                    graphics.setColor(rank.color);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so y is the top of the row.
                    graphics.drawString(rank.text, rank.x, y, 20);
                }
                if (rank.lineBreak == 1) {
                    y -= GameConfig.fontHeight;
                    ++this.drawnLines;
                    if (this.drawnLines > SceneManager.getInstance().visibleLines) {
                        // This break leaves only the piece loop; the entry step below then counts
                        // one more row and ends the outer loop too.
                        break;
                    }
                }
            }
            // Each entry that showed any piece ends with a row step, which gives the entry's first
            // line its own row.
            if (drewAny) {
                y -= GameConfig.fontHeight;
                ++this.drawnLines;
                if (this.drawnLines > SceneManager.getInstance().visibleLines) {
                    break;
                }
            }
            ++entryIndex;
        }
        GameScreen2.getInstance().clearScreen();
    }

    /**
     * Called from the static initializer; like clears, it drops the shared instance.
     */
    public static void cinitclone() {
        MessageLayout.instance = null;
    }

    public static void clears() {
        MessageLayout.instance = null;
    }
}
