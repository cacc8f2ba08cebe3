/*
 * Turns one marked-up message into a list of positioned ItemInfo3 parts wrapped to
 * GameConfig.screenWidth, stores that list in GameState logs and draws the chat log bottom-up.
 * updateSlot calls layoutText, which separates "#S" highlighted parts from the rest. layoutSegment
 * then separates "#C" icon codes from plain text, and addLine breaks text that overflows the row.
 * lineWidth (width used on the current row) and lineOffset (x of the next part) carry state
 * between these calls. Each part's itemId is its x, and count 1 marks a part that begins a new
 * row; paint relies on both.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextLayout {
    /**
     * Parts of the message being laid out. Only set between layoutText and the end of updateSlot.
     */
    Vector lines;
    /**
     * Set by the constructor. getInstance returns null until a TextLayout has been built, and
     * layoutSegment calls isValidCode through it.
     */
    private static TextLayout instance = null;
    int lineWidth;
    int lineOffset;
    /**
     * Rows drawn by the last paint. The next paint fills background for that many rows, capped at
     * maxLogLines.
     */
    public byte drawnRows;

    static {
        Static.regClass(22);
        initStatics();
    }

    public static TextLayout getInstance() {
        return instance;
    }

    /**
     * str is the text, stringColor its plain color and b the message category. highlightIdentifier
     * goes into each part's description and iconKey into its iconPath. The laid-out Vector is
     * added as one entry to a category log and to chatLog; a category not listed below is laid out
     * and then discarded.
     */
    public void updateSlot(String str, int stringColor, byte b, String highlightIdentifier, String iconKey, int category) {
        this.layoutText(highlightIdentifier, iconKey, str, stringColor, b);
        switch (b) {
            case 0:
            case 11: {
                // Categories 0 and 11 share the sprites log, which is capped at
                // GameConfig.logLimit like categories 3 and 4. The other logs keep 20 entries.
                GameState.getInstance().sprites = this.pushBounded(GameState.getInstance().sprites, this.lines, GameConfig.logLimit);
                GameState.getInstance().chatLog = this.pushBounded(GameState.getInstance().chatLog, this.lines, (byte) 20);
                break;
            }
            case 1: {
                GameState.getInstance().effects = this.pushBounded(GameState.getInstance().effects, this.lines, (byte) 20);
                GameState.getInstance().chatLog = this.pushBounded(GameState.getInstance().chatLog, this.lines, (byte) 20);
                break;
            }
            case 2: {
                GameState.getInstance().bubbles = this.pushBounded(GameState.getInstance().bubbles, this.lines, (byte) 20);
                GameState.getInstance().chatLog = this.pushBounded(GameState.getInstance().chatLog, this.lines, (byte) 20);
                break;
            }
            case 3: {
                GameState.getInstance().nodes = this.pushBounded(GameState.getInstance().nodes, this.lines, GameConfig.logLimit);
                GameState.getInstance().chatLog = this.pushBounded(GameState.getInstance().chatLog, this.lines, (byte) 20);
                break;
            }
            case 4: {
                GameState.getInstance().edges = this.pushBounded(GameState.getInstance().edges, this.lines, GameConfig.logLimit);
                GameState.getInstance().chatLog = this.pushBounded(GameState.getInstance().chatLog, this.lines, (byte) 20);
                break;
            }
            case 10: {
                GameState.getInstance().buffs = this.pushBounded(GameState.getInstance().buffs, this.lines, (byte) 20);
                GameState.getInstance().chatLog = this.pushBounded(GameState.getInstance().chatLog, this.lines, (byte) 20);
                break;
            }
        }
        // Only refreshes the battle UI when it is in state 42 and a status layer exists. The
        // pending flag is cleared first, so refresh runs now rather than waiting; the open log
        // counts its lines again.
        if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == 42) {
            BattleUi.getInstance().isBusy = false;
            BattleUi.getInstance().resetScroll();
            BattleUi.getInstance().updateItemCount();
        }
        // The Vector now belongs to the logs, so the field is cleared rather than reused.
        this.lines = null;
    }

    /**
     * Puts the newest message at index 0, so paint reads newest first. With limit 20 and 21
     * entries, the entry at index 20 (the oldest) is removed.
     */
    public Vector pushBounded(Vector Vector2, Vector Vector3, byte b) {
        if (Vector2 == null) {
            Vector2 = new Vector();
        }
        Vector2.insertElementAt(Vector3, 0);
        if (Vector2.size() > b) {
            for (int i = b; i < Vector2.size(); ++i) {
                Vector2.removeElementAt(i);
            }
        }
        return Vector2;
    }

    /**
     * Takes the two digits of an icon code as separate strings and accepts 10 to 19 and 20 to 26:
     * "1","5" passes, "2","7" fails.
     */
    public boolean isValidCode(String str, String str2) {
        if (str.equals("1")) {
            if (str2.equals("0") || str2.equals("1") || str2.equals("2") || str2.equals("3") || str2.equals("4") || str2.equals("5") || str2.equals("6") || str2.equals("7") || str2.equals("8") || str2.equals("9")) {
                return true;
            }
        } else if (str.equals("2") && (str2.equals("0") || str2.equals("1") || str2.equals("2") || str2.equals("3") || str2.equals("4") || str2.equals("5") || str2.equals("6"))) {
            return true;
        }
        return false;
    }

    /**
     * str is the part description, str2 the icon path, str3 the text, n the plain color and b the
     * level stored on each part. Resets the row position, so each message starts at x 0 on a fresh
     * row.
     */
    public void layoutText(String str, String str2, String str3, int n, byte b) {
        this.lineWidth = 0;
        this.lineOffset = 0;
        String str4 = "";
        int n2 = -1;
        this.lines = new Vector(1, 1);
        // "#S<digit>" starts a colored "[...]" part; text between markers goes through layoutSegment
        for (int i = 0; i < str3.length(); ++i) {
            // After each marker the remainder replaces str3 and i is set to -1, so the scan
            // restarts on what is left. With no marker, the whole rest goes to layoutSegment and
            // the loop ends.
            int int1 = str3.indexOf("#S");
            if (int1 != -1) {
                if (int1 != 0) {
                    this.layoutSegment(str, str3.substring(0, int1), str2, n, b);
                }
                ++n2;
                // One digit after "#S" picks the color; a non-digit, or a digit outside
                // rarityColors, falls back to index 1.
                String colorDigit = str3.substring(int1 + 2, int1 + 3);
                int colorIndex;
                try {
                    colorIndex = Integer.parseInt(colorDigit);
                } catch (Exception e) {
                    colorIndex = 1;
                }
                if (colorIndex < 0 || colorIndex >= GameConfig.rarityColors.length) {
                    colorIndex = 1;
                }
                int color = GameConfig.rarityColors[colorIndex];
                // Expects one character after the digit, then a name, then a bracketed part.
                // Example: "#S3Fk12[Sword] hits" gives substring2 "k12" and string "[Sword]", and
                // leaves " hits" for the next round.
                String substring = str3.substring(int1 + 3);
                int n3 = substring.indexOf("[");
                String substring2 = substring.substring(1, n3);
                String substring3 = substring.substring(n3);
                String string = "";
                int n4 = substring3.indexOf("]");
                if (n4 != -1) {
                    string = substring3.substring(0, n4 + 1);
                }
                // str4 collects each highlight rebuilt as "#S", digit, "F", name and bracketed
                // part, for example "#S3Fk12[Sword]".
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(str4);
                stringBuffer.append("#S");
                stringBuffer.append(colorIndex);
                stringBuffer.append("F");
                stringBuffer.append(substring2);
                stringBuffer.append(substring3.substring(0, n4 + 1));
                str4 = stringBuffer.toString();
                // Only the bracketed text is measured and shown, in the rarity color; the name
                // before it is kept only in str4.
                this.lineWidth += GameConfig.defaultFont.stringWidth(string);
                this.addLine(str, str2, this.lineWidth, GameConfig.screenWidth, color, string, b);
                str3 = substring3.substring(n4 + 1);
                i = -1;
                continue;
            }
            this.layoutSegment(str, str3, str2, n, b);
            str3 = "";
        }
        // When any highlight was found, the first part's category gets the highlight count
        // followed by str4, for example "1#S3Fk12[Sword]" for one highlight.
        if (n2 != -1) {
            ((ItemInfo3) this.lines.elementAt(0)).category = new StringBuffer().append(n2 + 1).append(str4).toString();
        }
    }

    /**
     * Lays out one run of text that holds no "#S" marker and splits out "#C" icon codes; its
     * parameters follow layoutText.
     */
    private void layoutSegment(String str, String str2, String str3, int n, byte b) {
        // "#C" followed by a two-digit code places an inline icon
        for (int i = 0; i < str2.length(); ++i) {
            int int1 = str2.indexOf("#C");
            if (int1 != -1) {
                if (int1 != 0) {
                    String prefix = str2.substring(0, int1);
                    this.lineWidth += GameConfig.defaultFont.stringWidth(prefix);
                    this.addLine(str, str3, this.lineWidth, GameConfig.screenWidth, n, prefix, b);
                }
                String substring = str2.substring(int1);
                // Fewer than two characters after "#C" count as an invalid code. An invalid code
                // lays out the rest of the segment as plain text.
                if (substring.length() >= 4 && getInstance().isValidCode(substring.substring(2, 2 + 1), substring.substring(3, 3 + 1))) {
                    ItemInfo3 lineInfo = new ItemInfo3();
                    // The two digits minus 10 give the icon's sequence index, which paint draws
                    // through cursorSprite: "#C15" gives 5. quality 2 marks the part as an icon.
                    lineInfo.maxCount = (byte) (Integer.parseInt(substring.substring(2, 4)) - 10);
                    lineInfo.quality = 2;
                    lineInfo.description = str;
                    lineInfo.iconPath = str3;
                    // GameConfig.screenWidth serves as the row width. If fewer than 14 px remain,
                    // the icon starts a new row at x 0.
                    if (GameConfig.screenWidth - this.lineWidth >= 14) {
                        lineInfo.itemId = this.lineOffset;
                        this.lineOffset += 14;
                        lineInfo.count = 0;
                        this.lineWidth += 14;
                    } else {
                        this.lineOffset = 0;
                        lineInfo.itemId = this.lineOffset;
                        lineInfo.count = 1;
                        this.lineOffset = this.lineWidth = 14;
                    }
                    lineInfo.level = b;
                    this.lines.addElement(lineInfo);
                    // Four characters ("#C" and two digits) are consumed, and the rest is scanned
                    // again.
                    str2 = substring.substring(4);
                } else {
                    this.lineWidth += GameConfig.defaultFont.stringWidth(substring);
                    this.addLine(str, str3, this.lineWidth, GameConfig.screenWidth, n, substring, b);
                    str2 = "";
                }
                i = -1;
                continue;
            }
            this.lineWidth += GameConfig.defaultFont.stringWidth(str2);
            this.addLine(str, str3, this.lineWidth, GameConfig.screenWidth, n, str2, b);
            str2 = "";
        }
    }

    /**
     * str and iconKey are stored on the part. n is the row width after adding str2, n2 the row
     * limit, n3 the color and b the level. n5 is the width before str2, so text that fits becomes
     * one part at lineOffset with count 0.
     */
    public void addLine(String str, String iconKey, int n, int n2, int n3, String str2, byte b) {
        int n4;
        ItemInfo3 lineInfo = null;
        int n5 = n - GameConfig.defaultFont.stringWidth(str2);
        if (n > n2) {
            // n4 is the room left on the row. With no room left, the whole text starts a new row
            // at x 0 without being split.
            n4 = n2 - n5;
            if (n4 != 0) {
                int n6 = 0;
                int splitFlag = 0;
                int n7;
                // Grows a prefix one character at a time until it is wider than n4, then emits the
                // previous prefix as a part. The first part continues the current row; later parts
                // start new rows at x 0 and reset lineWidth to their width. Example: row 100, 80
                // used, six 8 px characters: n4 is 20 and three characters reach 24. Two
                // characters (16 px) stay on this row and four (32 px) go to the next.
                for (n7 = 1; n7 <= str2.length(); ++n7) {
                    splitFlag = 0;
                    if (GameConfig.defaultFont.stringWidth(str2.substring(0, n7)) <= n4) continue;
                    lineInfo = new ItemInfo3();
                    String iconKey2 = str2.substring(0, n7 - 1);
                    lineInfo.quality = 1;
                    lineInfo.description = str;
                    lineInfo.iconPath = iconKey;
                    lineInfo.name = iconKey2;
                    lineInfo.price = n3;
                    lineInfo.count = n6 == 0 ? 0 : 1;
                    if (lineInfo.count == 1) {
                        lineInfo.itemId = 0;
                        this.lineOffset = this.lineWidth = GameConfig.defaultFont.stringWidth(iconKey2);
                    } else {
                        lineInfo.itemId = this.lineOffset;
                        this.lineOffset += GameConfig.defaultFont.stringWidth(iconKey2);
                    }
                    lineInfo.level = b;
                    this.lines.addElement(lineInfo);
                    str2 = str2.substring(n7 - 1);
                    n4 = n2;
                    n7 = 0;
                    ++n6;
                    splitFlag = -1;
                }
                // The text left after the last split is emitted here. After at least one split it
                // starts a new row and sets lineWidth to its width.
                if (splitFlag == 0) {
                    lineInfo = new ItemInfo3();
                    lineInfo.quality = 1;
                    lineInfo.description = str;
                    lineInfo.iconPath = iconKey;
                    lineInfo.name = str2;
                    lineInfo.price = n3;
                    lineInfo.count = n6 == 0 ? 0 : 1;
                    if (lineInfo.count == 1) {
                        lineInfo.itemId = 0;
                        this.lineOffset = this.lineWidth = GameConfig.defaultFont.stringWidth(str2);
                    } else {
                        lineInfo.itemId = 0;
                        this.lineOffset += GameConfig.defaultFont.stringWidth(str2);
                    }
                    lineInfo.level = b;
                    this.lines.addElement(lineInfo);
                }
            } else {
                lineInfo = new ItemInfo3();
                lineInfo.quality = 1;
                lineInfo.description = str;
                lineInfo.iconPath = iconKey;
                lineInfo.name = str2;
                lineInfo.price = n3;
                lineInfo.count = 1;
                if (lineInfo.count == 1) {
                    lineInfo.itemId = 0;
                    this.lineOffset = this.lineWidth = GameConfig.defaultFont.stringWidth(str2);
                } else {
                    lineInfo.itemId = this.lineOffset;
                    this.lineOffset += GameConfig.defaultFont.stringWidth(str2);
                }
                lineInfo.level = b;
                this.lines.addElement(lineInfo);
            }
        } else {
            lineInfo = new ItemInfo3();
            lineInfo.quality = 1;
            lineInfo.description = str;
            lineInfo.iconPath = iconKey;
            lineInfo.name = str2;
            lineInfo.price = n3;
            lineInfo.count = 0;
            if (lineInfo.count == 1) {
                lineInfo.itemId = 0;
                this.lineOffset = this.lineWidth = GameConfig.defaultFont.stringWidth(str2);
            } else {
                lineInfo.itemId = this.lineOffset;
                this.lineOffset += GameConfig.defaultFont.stringWidth(str2);
            }
            lineInfo.level = b;
            this.lines.addElement(lineInfo);
        }
    }

    /**
     * Draws chatLog from the newest message upward, one fontHeight per row, starting 36 px above
     * mapViewHeight. Background rows use the drawnRows count from the previous paint, because this
     * paint has not counted yet.
     */
    public void paint(Graphics graphics) {
        if (GameState.getInstance().chatLog == null) {
            return;
        }
        if (!BattleScreen.getInstance().hintVisible) {
            byte b = ((BattleScreen.getInstance().maxLogLines > this.drawnRows) ? this.drawnRows : BattleScreen.getInstance().maxLogLines);
            for (byte b2 = 0; b2 < b; ++b2) {
                GraphicsUtil.tileFill(graphics, (byte) 3, 0, GameConfig.mapViewHeight - (b2 + 1) * GameConfig.fontHeight - 36, GameConfig.screenWidth, GameConfig.fontHeight);
            }
        }
        // Clips drawing to the maxLogLines rows of the log area.
        GraphicsUtil.setClipRect(0, GameConfig.mapViewHeight - BattleScreen.getInstance().maxLogLines * GameConfig.fontHeight - 36, GameConfig.screenWidth, BattleScreen.getInstance().maxLogLines * GameConfig.fontHeight);
        this.drawnRows = 0;
        int n = GameConfig.mapViewHeight - GameConfig.fontHeight - 36;
        ItemInfo3 item;
        for (int i = 0; i < GameState.getInstance().chatLog.size() && i >= 0; ++i) {
            Vector vector = (Vector)GameState.getInstance().chatLog.elementAt(i);
            boolean b3 = false;
            // Parts are walked last to first because rows are drawn bottom-up. Once a part with
            // count 1 is drawn, the parts before it belong on the row above.
            for (short n2 = (short)(vector.size() - 1); n2 >= 0; --n2) {
                item = (ItemInfo3)vector.elementAt(n2);
                // fightState 0 shows every part, 1 hides parts whose level is 1, and any other
                // value draws none.
                if (BattleScreen.getInstance().fightState != 0 && (BattleScreen.getInstance().fightState != 1 || item.level == 1)) {
                    continue;
                }
                b3 = true;
                if (item.quality == 2) {
                    // x is the part's itemId plus 7. y is the row top plus (fontHeight - 14) / 2
                    // plus 7, half of the 14 px icon step.
                    GameState.getInstance().cursorSprite.drawSequence(graphics, item.maxCount, 0, item.itemId + 7, n + (GameConfig.fontHeight - 14) / 2 + 7);
                }
                else {
                    graphics.setColor(item.price);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT; price holds the text color and
                    // itemId the x.
                    graphics.drawString(item.name, item.itemId, n, 20);
                }
                if (item.count != 1) {
                    continue;
                }
                n -= GameConfig.fontHeight;
                ++this.drawnRows;
                // Breaking here leaves only the inner loop; the check below then ends the outer
                // loop as well.
                if (this.drawnRows > BattleScreen.getInstance().maxLogLines) {
                    break;
                }
            }
            // After a message with any drawn part, the next message starts one row higher.
            if (b3) {
                n -= GameConfig.fontHeight;
                ++this.drawnRows;
                if (this.drawnRows > BattleScreen.getInstance().maxLogLines) {
                    break;
                }
            }
        }
        GameScreen2.getInstance().clearScreen();
    }

    public static void initStatics() {
        TextLayout.instance = null;
    }

    public static void clearStatics() {
        TextLayout.instance = null;
    }

    /**
     * Each new TextLayout replaces the shared instance.
     */
    public TextLayout() {
        this.lines = null;
        this.lineWidth = 0;
        this.lineOffset = 0;
        TextLayout.instance = this;
    }
}
