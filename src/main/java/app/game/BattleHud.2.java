/*
 * Draws HUD numbers from a digit strip image or from sprite-animation sequences, moves a battle
 * selection cursor across four rows of slots, and turns direction keys and slot presses into game
 * actions. The cursor is one byte, selectedSlot, whose tens digit picks a row band and ones digit
 * a column; moveCursor and isSlotValid check it against the row arrays on PlayerHero.instance and
 * on GameState's mapLoader. Key input goes through handleKeyPress, which reduces a raw key bitmask
 * to one of the four direction keys in GameScreen2.slotItems and calls addWaypoint with a
 * direction code; useSkillSlot feeds that same path with fixed key masks. activateSlot reads a
 * slot's row in GameState.statValues at slotSide*13+slot, acts on its type and id, and can then
 * set a tip that lasts for supportTimer.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle HUD: number and glyph drawing helpers, cursor movement across slots,
// key handling and slot activation.
public class BattleHud implements Drawable, Renderable {

    public final String questionMark = "？";
    public final String revivePrompt = "你已死亡，是否在最近的复活点重生？";
    public final String chatLogTitle = "聊天记录";
    public final String privateChatLabel = "私　　聊";
    public final String addFriendLabel = "加为好友";

    public byte[] cellIndices;
    /**
     * Encoded cursor position: the tens digit selects the row band and the ones digit the column
     * within it. The initializer sets it to -1, meaning no slot is selected.
     */
    public byte selectedSlot;
    /**
     * Position in GameScreen2.slotMapping of the last activated slot, written by activateSlot only
     * when tips are enabled.
     */
    public byte selectedIndex;
    /**
     * Sequence indices painted by drawBadges; only arrays of length 1 or 2 produce output.
     */
    public byte[] badgeIndices;
    /**
     * Decimal digits, most significant first, drawn by drawLevelDigits; null draws nothing.
     * toDigitBytes builds arrays in this format.
     */
    public byte[] levelDigits;

    /**
     * Selects a block of 13 rows in GameState.statValues; useSkillSlot and activateSlot read row
     * slotSide*13+slot.
     */
    public byte slotSide;

    /**
     * Raised by activateSlot for slot id 25.
     */
    private boolean openPanelFlag;
    /**
     * Raised by activateSlot for slot id 26.
     */
    private boolean pendingReload;
    /**
     * Sprite source for drawIndexed and drawBadges.
     */
    public SpriteAnimation digitRenderer;
    /**
     * Digit strip for drawLevelDigits: 7x9 cells, digit d at source x d*7.
     */
    private Image iconImage;
    /**
     * Name of the last activated slot, set together with supportTimer when tips are on.
     */
    public String tip;

    /**
     * Set to 2000 whenever a tip is assigned in activateSlot.
     */
    public short supportTimer;
    /**
     * beginAction sets this and confirmFlag to 1 before choosing its path.
     */
    public byte pendingAction;
    public byte confirmFlag;
    /**
     * False after the compose form opens (slot id 5), true after the chat log opens (slot id 6).
     */
    public boolean chatMode;

    {
        // Instance initializer runs before any constructor body, so each instance starts with no
        // selected slot, no tip, a zero timer and both private flags cleared.
        this.selectedSlot = -1;
        this.selectedIndex = 0;
        this.tip = null;
        this.supportTimer = 0;
        this.confirmFlag = 0;
        this.openPanelFlag = false;
        this.pendingReload = false;
    }

    /**
     * Sends a network request chosen by action code s; codes other than 9, 11, 12, 13 and 18 do
     * nothing. For 9 isAlt picks request code 6 over 8, and for 18 the GameState isVisible flag
     * picks toggle code 6 over 5.
     */
    private void dispatchAction(byte s, boolean isAlt) {
        switch (s) {
            case 9:
                if (isAlt) {
                    NetClient.getInstance().sendItemRequest((byte) 6, GameState.getInstance().lastError);
                } else {
                    NetClient.getInstance().sendItemRequest((byte) 8, GameState.getInstance().lastError);
                }
                break;
            case 11:
                NetClient.getInstance().requestList((byte) 0);
                break;
            case 12:
                NetClient.getInstance().requestDetail((byte) 0);
                break;
            case 13:
                NetClient.getInstance().sendItemRequest(GameState.getInstance().sendCount, (byte) 4);
                break;
            case 18:
                if ((GameState.getInstance().isVisible == true)) {
                    NetClient.getInstance().sendToggle((byte) 6, GameState.getInstance().nextLevelExp);
                } else {
                    NetClient.getInstance().sendToggle((byte) 5, GameState.getInstance().nextLevelExp);
                }
                break;
        }
    }

    /**
     * Draws number, and when decimal is zero or more a separator and its digits, from 3x5 cells of
     * GameState.cursorImage, digit d at source x d*3. Each cell sits on a 4x6 block drawn from
     * speedValues one pixel higher, and drawX moves 4 per digit. Digits come from char minus '0',
     * so the number is expected to be non-negative; a minus sign would give index -3.
     */
    public void drawNumber(Graphics g, int number, int decimal, int x, int y, int alignment) {
        StringBuffer sb = new StringBuffer(Integer.toString(number));
        int i = -1;
        int drawX = x;
        // Alignment 1 shifts left 4 per digit and 8 shifts 7 per digit, e.g. 123 with alignment 8
        // starts 21 pixels left of x. The same value is also OR-ed with 16 to form the anchor
        // passed to drawImageRegion.
        if (alignment == 1) {
            drawX -= sb.length() * 4;
        } else if (alignment == 8) {
            drawX -= sb.length() * 7;
        }
        for (int j = 0; j < sb.length(); j++) {
            i = sb.charAt(j) - 48;
            g.drawRGB(GameState.getInstance().speedValues, 0, 4, drawX, y - 1, 4, 6, true);
            GraphicsUtil.drawImageRegion(GameState.getInstance().cursorImage, drawX, y, i * 3, 0, 3, 5, 0, 16 | alignment);
            drawX += 4;
        }
        // The separator is the 1-pixel-wide cell at source x 30, just after the ten digit cells at
        // 0..29, so drawX advances by only 1.
        if (decimal >= 0) {
            g.drawRGB(GameState.getInstance().speedValues, 0, 4, drawX, y - 1, 1, 6, true);
            GraphicsUtil.drawImageRegion(GameState.getInstance().cursorImage, drawX, y, 30, 0, 1, 5, 0, 16 | alignment);
            drawX++;
            // The decimal part is printed with Integer.toString, so leading zeros do not appear: a
            // decimal of 5 draws as 5 after the separator.
            sb = new StringBuffer(Integer.toString(decimal));
            i = -1;
            for (int j = 0; j < sb.length(); j++) {
                i = sb.charAt(j) - 48;
                g.drawRGB(GameState.getInstance().speedValues, 0, 4, drawX, y - 1, 4, 6, true);
                GraphicsUtil.drawImageRegion(GameState.getInstance().cursorImage, drawX, y, i * 3, 0, 3, 5, 0, 16 | alignment);
                drawX += 4;
            }
        }
    }

    /**
     * Right-aligns the digits on rightX with an assumed width of 7 per digit and paints each digit
     * as the sequence of the same index. Style sets the advance: 2 gives 16, 1 gives 19, 3 or 4
     * give 12, and any other style leaves drawX unchanged. Example: 45, rightX 100, style 3: drawX
     * starts at 86, sequence 10 goes at 72, then 4 at 86 and 5 at 98.
     */
    public void drawNumberWithSpacing(Graphics g, int number, int rightX, int y, byte style, SpriteAnimation resource) {
        StringBuffer sb = new StringBuffer(Integer.toString(number));
        int index = -1;
        int drawX = rightX - sb.length() * 7;
        // Styles 3 and 4 first paint sequence 10, the cell after the ten digits, 14 pixels before
        // the first digit.
        if ((3 == style) || (4 == style)) {
            resource.paintSequenceAt(g, 10, 0, drawX - 14, y);
        }
        for (int j = 0; j < sb.length(); j++) {
            index = sb.charAt(j) - 48;
            resource.paintSequenceAt(g, index, 0, drawX, y);
            if (2 == style) {
                drawX += 16;
            } else if (1 == style) {
                drawX += 19;
            } else if ((3 == style) || (4 == style)) {
                drawX += 12;
            }
        }
    }

    /**
     * Paints frame 0 of sequence idx from resource at (x, y).
     */
    public void drawGlyph(Graphics g, int idx, int x, int y, SpriteAnimation resource) {
        resource.paintSequenceAt(g, idx, 0, x, y);
    }

    /**
     * Uses the same cells and backing blocks as drawNumber but always runs left to right from x
     * with anchor 20 (TOP|LEFT in MIDP), with no alignment shift and no decimal part.
     */
    public void drawSmallNumber(Graphics g, int number, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(number));
        int i = -1;
        int drawX = x;
        for (int j = 0; j < sb.length(); j++) {
            i = sb.charAt(j) - 48;
            g.drawRGB(GameState.getInstance().speedValues, 0, 4, drawX, y - 1, 4, 6, true);
            GraphicsUtil.drawImageRegion(GameState.getInstance().cursorImage, drawX, y, i * 3, 0, 3, 5, 0, 20);
            drawX += 4;
        }
    }

    /**
     * Sequence 0 of digitRenderer is skipped: number n paints sequence n+1.
     */
    public void drawIndexed(Graphics g, int number, int x, int y) {
        this.digitRenderer.paintSequenceAt(g, number + 1, 0, x, y);
    }

    /**
     * Splits value into its decimal digits, most significant first, e.g. 307 gives {3, 0, 7}. A
     * negative value yields -3 in the first entry for the minus sign.
     */
    public byte[] toDigitBytes(int value) {
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        byte[] digits = new byte[sb.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = (byte) (sb.charAt(i) - 48);
        }
        return digits;
    }

    /**
     * Draws the badge indices near x, 9 pixels below y: one badge at x-2, two at x-4 and x+1. Any
     * other length draws nothing.
     */
    public void drawBadges(Graphics g, int x, int y) {
        int centerX = x - (this.badgeIndices.length * 4) - (this.badgeIndices.length / 2);
        if (this.badgeIndices.length == 1) {
            this.digitRenderer.paintSequenceAt(g, this.badgeIndices[0], 0, x - 2, y + 9);
        } else if (this.badgeIndices.length == 2) {
            this.digitRenderer.paintSequenceAt(g, this.badgeIndices[0], 0, x - 4, y + 9);
            this.digitRenderer.paintSequenceAt(g, this.badgeIndices[1], 0, x + 1, y + 9);
        }
    }

    /**
     * Draws levelDigits from the last entry to the first, starting at x and stepping 6 left, so
     * the 7-pixel cells overlap by one pixel and x holds the ones digit. Example: {1, 2} draws 2
     * at x and 1 at x-6.
     */
    public void drawLevelDigits(Graphics g, int x, int y) {
        if (this.levelDigits == null) {
            return;
        }
        int drawX = x;
        for (int j = this.levelDigits.length - 1; j >= 0; j--) {
            GraphicsUtil.drawImageRegion(this.iconImage, drawX, y, this.levelDigits[j] * 7, 0, 7, 9, 0, 20);
            drawX -= 6;
        }
    }

    // Slots 0-9 and 10-19 are the player's front and back rows,
    // 20-29 and 30-39 the opponent's front and back rows.
    public int moveCursor(byte order) {
        // Order 1 moves from a back row to the same column of the front row on that side, and 2
        // the reverse. Orders 3 and 4 walk across both sides as one line: on the player's rows 4
        // raises the column and 3 lowers it, on the opponent's rows the roles swap. Passing the
        // end of a row, or finding the needed row null, lands on the last slot of a row on the
        // other side. The new slot is stored and returned.
        switch (order) {
            case 1: {
                if ((this.selectedSlot >= 10) && (this.selectedSlot < 20)) {
                    if (PlayerHero.instance.frontRow != null) {
                        // Clamps to the front row's last slot when the column lies beyond it, e.g.
                        // slot 14 with a 3-slot player front row becomes 2.
                        if ((this.selectedSlot - 10) > PlayerHero.instance.frontRow.length - 1) {
                            this.selectedSlot = (byte) (PlayerHero.instance.frontRow.length - 1);
                        } else {
                            this.selectedSlot -= 10;
                        }
                    } else if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.frontRow != null)) {
                        this.selectedSlot = (byte) ((GameState.getInstance().mapLoader.frontRow.length - 1) + 20);
                    }
                } else if (this.selectedSlot >= 30) {
                    if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.frontRow != null)) {
                        // Example: slot 33 with a 2-slot opponent front row gives 3 > 1, so the
                        // cursor clamps to 21.
                        if ((this.selectedSlot - 30) > GameState.getInstance().mapLoader.frontRow.length - 1) {
                            this.selectedSlot = (byte) ((GameState.getInstance().mapLoader.frontRow.length - 1) + 20);
                        } else {
                            this.selectedSlot -= 10;
                        }
                    } else if (PlayerHero.instance.frontRow != null) {
                        this.selectedSlot = (byte) (PlayerHero.instance.frontRow.length - 1);
                    }
                }
            }
            break;
            case 2: {
                if (this.selectedSlot < 10) {
                    if (PlayerHero.instance.backRow != null) {
                        // Example: slot 4 with a 2-slot player back row gives 4 > 1, so the cursor
                        // clamps to 11.
                        if (this.selectedSlot > PlayerHero.instance.backRow.length - 1) {
                            this.selectedSlot = (byte) ((PlayerHero.instance.backRow.length - 1) + 10);
                        } else {
                            this.selectedSlot += 10;
                        }
                    } else if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.backRow != null)) {
                        this.selectedSlot = (byte) ((GameState.getInstance().mapLoader.backRow.length - 1) + 30);
                    }
                } else if ((this.selectedSlot >= 20) && (this.selectedSlot < 30)) {
                    if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.backRow != null)) {
                        if ((this.selectedSlot - 20) > GameState.getInstance().mapLoader.backRow.length - 1) {
                            this.selectedSlot = (byte) ((GameState.getInstance().mapLoader.backRow.length - 1) + 30);
                        } else {
                            this.selectedSlot += 10;
                        }
                    } else if (PlayerHero.instance.backRow != null) {
                        this.selectedSlot = (byte) ((PlayerHero.instance.backRow.length - 1) + 10);
                    }
                }
            }
            break;
            case 3:
                if (this.selectedSlot < 10) {
                    if ((PlayerHero.instance.frontRow != null) && (this.selectedSlot > 0)) {
                        this.selectedSlot--;
                    }
                } else if (this.selectedSlot < 20) {
                    if ((PlayerHero.instance.backRow != null) && ((this.selectedSlot % 10) > 0)) {
                        this.selectedSlot--;
                    }
                } else if (this.selectedSlot < 30) {
                    // Order 3 on the opponent's front row climbs until its last column, then moves
                    // to the end of the player's front row, or to the end of the back row when
                    // there is no front row.
                    if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.frontRow != null) && ((this.selectedSlot - 20) < GameState.getInstance().mapLoader.frontRow.length - 1)) {
                        this.selectedSlot++;
                    } else if (PlayerHero.instance.frontRow != null) {
                        this.selectedSlot = (byte) (PlayerHero.instance.frontRow.length - 1);
                    } else if (PlayerHero.instance.backRow != null) {
                        this.selectedSlot = (byte) ((PlayerHero.instance.backRow.length - 1) + 10);
                    }
                } else if (this.selectedSlot < 40) {
                    if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.backRow != null) && ((this.selectedSlot - 30) < GameState.getInstance().mapLoader.backRow.length - 1)) {
                        this.selectedSlot++;
                    } else if (PlayerHero.instance.backRow != null) {
                        this.selectedSlot = (byte) ((PlayerHero.instance.backRow.length - 1) + 10);
                    } else if (PlayerHero.instance.frontRow != null) {
                        this.selectedSlot = (byte) (PlayerHero.instance.frontRow.length - 1);
                    }
                }
                break;
            case 4:
                if (this.selectedSlot < 10) {
                    // Past the player's last front slot the cursor crosses to the end of the
                    // opponent's front row, or to the end of its back row when the front row is
                    // null.
                    if ((PlayerHero.instance.frontRow != null) && (this.selectedSlot < PlayerHero.instance.frontRow.length - 1)) {
                        this.selectedSlot++;
                    } else if (GameState.getInstance().mapLoader != null) {
                        if (GameState.getInstance().mapLoader.frontRow != null) {
                            this.selectedSlot = (byte) ((GameState.getInstance().mapLoader.frontRow.length - 1) + 20);
                        } else if (GameState.getInstance().mapLoader.backRow != null) {
                            this.selectedSlot = (byte) ((GameState.getInstance().mapLoader.backRow.length - 1) + 30);
                        }
                    }
                } else if (this.selectedSlot < 20) {
                    if ((PlayerHero.instance.backRow != null) && ((this.selectedSlot - 10) < PlayerHero.instance.backRow.length - 1)) {
                        this.selectedSlot++;
                    } else if (GameState.getInstance().mapLoader != null) {
                        if (GameState.getInstance().mapLoader.backRow != null) {
                            this.selectedSlot = (byte) ((GameState.getInstance().mapLoader.backRow.length - 1) + 30);
                        } else if (GameState.getInstance().mapLoader.frontRow != null) {
                            this.selectedSlot = (byte) ((GameState.getInstance().mapLoader.frontRow.length - 1) + 20);
                        }
                    }
                } else if (this.selectedSlot < 30) {
                    // On the opponent's rows order 4 lowers the column and stops at column 0.
                    if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.frontRow != null) && ((this.selectedSlot % 10) > 0)) {
                        this.selectedSlot--;
                    }
                } else if ((this.selectedSlot < 40) && (GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.backRow != null) && ((this.selectedSlot % 10) > 0)) {
                    this.selectedSlot--;
                }
                break;
        }
        return this.selectedSlot;
    }

    /**
     * True only when the slot's band has a non-null row array long enough for its column, e.g. 23
     * is valid when the opponent front row has at least 4 entries. Slots of 40 or more return
     * false; negative slots fall in the first band and pass whenever a player front row exists.
     */
    private boolean isSlotValid(byte slot) {
        if (slot < 10) {
            if ((PlayerHero.instance.frontRow != null) && (slot < PlayerHero.instance.frontRow.length)) {
                return true;
            }
        } else if (slot < 20) {
            if ((PlayerHero.instance.backRow != null) && ((slot - 10) < PlayerHero.instance.backRow.length)) {
                return true;
            }
        } else if (slot < 30) {
            if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.frontRow != null) && ((slot - 20) < GameState.getInstance().mapLoader.frontRow.length)) {
                return true;
            }
        } else if (slot < 40) {
            if ((GameState.getInstance().mapLoader != null) && (GameState.getInstance().mapLoader.backRow != null) && ((slot - 30) < GameState.getInstance().mapLoader.backRow.length)) {
                return true;
            }
        }
        return false;
    }

    // The inner loop keeps its own step counter, separate from the outer loop.
    public byte pickDirection(byte x, byte y, byte width, byte targetX, byte targetY, byte height) {
        int deltaY = 0;
        int deltaX = 0;
        byte range1 = Sprite.getSpan(width);
        byte range2 = Sprite.getSpan(height);
        byte step = 0;
        // Integer division centres the offsets: a span of 3 runs -1..1 and a span of 2 runs -1..0.
        byte offset = (byte) (-range1 / 2);
        while (step < range1) {
            int innerStep = 0;
            byte targetOffset = (byte) (-range2 / 2);
            while (innerStep < range2) {
                if ((x + offset) < (targetX + targetOffset)) {
                    deltaX += targetX + targetOffset - (x + offset);
                } else if ((x + offset) > (targetX + targetOffset)) {
                    deltaX += targetX + targetOffset - (x + offset);
                }
                innerStep++;
                targetOffset++;
            }
            if (y < targetY) {
                deltaY = range2 * (y - targetY);
            } else if (y > targetY) {
                deltaY = range2 * (y - targetY);
            }
            step++;
            offset++;
        }
        // Ties, including both deltas zero, fall through to the horizontal result.
        if (Math.abs(deltaY) > Math.abs(deltaX)) {
            return (byte) ((deltaY > 0) ? 1 : 2);
        }
        return (byte) ((deltaX >= 0) ? 4 : 3);
    }

    /**
     * Reduces key to a single direction key from GameScreen2.slotItems or to -1, then, unless
     * input is locked, applies the retreat-combo rules and calls addWaypoint with the code for the
     * matched entry (index 0→1, 1→3, 2→4, 3→2). Returns true when a waypoint was added or a
     * pending retreat was cancelled, false otherwise.
     */
    public boolean handleKeyPress(int key) {
        // The first slotItems entry sharing a bit with key wins, so the array order sets priority
        // when several bits are set. With entries {A, B, C, D} and only B's bit present, key
        // becomes B; with no match it becomes -1.
        for (int i = 0; i < GameScreen2.getInstance().slotItems.length; i++) {
            if ((key & GameScreen2.getInstance().slotItems[i]) != 0) {
                key = GameScreen2.getInstance().slotItems[i];
                break;
            }
            if (i == (GameScreen2.getInstance().slotItems.length - 1)) {
                key = -1;
            }
        }
        if ((PlayerHero.instance.inputLocked == false)) {
            // With combos enabled and a matched key: while a retreat is pending, pressing the
            // mirror of the stored key cancels it and consumes the press, and any other key
            // replaces the stored key. Otherwise, in actionState 1, a key for which
            // isKeyHeldFor(key, lastTick) is true starts a pending retreat storing that key.
            if ((GameConfig2.keyComboEnabled == true) && (key > -1)) {
                if ((PlayerHero.instance.pendingRetreat == true) && (PlayerHero.instance.pendingSkill != -1) && ((key & mirrorKey(PlayerHero.instance.pendingSkill)) != 0)) {
                    PlayerHero.instance.pendingRetreat = false;
                    PlayerHero.instance.pendingSkill = -1;
                    return true;
                } else if ((PlayerHero.instance.pendingRetreat == true) && (PlayerHero.instance.pendingSkill != -1)) {
                    PlayerHero.instance.pendingSkill = key;
                } else if ((PlayerHero.instance.actionState == 1) && (GameScreen2.getInstance().isKeyHeldFor(key, PlayerHero.instance.lastTick) == true)) {
                    PlayerHero.instance.pendingRetreat = true;
                    PlayerHero.instance.pendingSkill = key;
                }
            }
            // While a retreat is pending, the direction comes from the stored pendingSkill rather
            // than the current key.
            if ((((PlayerHero.instance.pendingRetreat == false) && (key == GameScreen2.getInstance().slotItems[0])) ? true : (((PlayerHero.instance.pendingRetreat == true) && (PlayerHero.instance.pendingSkill == GameScreen2.getInstance().slotItems[0])) ? true : false))) {
                this.addWaypoint((byte) 1);
                return true;
            } else if ((((PlayerHero.instance.pendingRetreat == false) && (key == GameScreen2.getInstance().slotItems[1])) ? true : (((PlayerHero.instance.pendingRetreat == true) && (PlayerHero.instance.pendingSkill == GameScreen2.getInstance().slotItems[1])) ? true : false))) {
                this.addWaypoint((byte) 3);
                return true;
            } else if ((((PlayerHero.instance.pendingRetreat == false) && (key == GameScreen2.getInstance().slotItems[2])) ? true : (((PlayerHero.instance.pendingRetreat == true) && (PlayerHero.instance.pendingSkill == GameScreen2.getInstance().slotItems[2])) ? true : false))) {
                this.addWaypoint((byte) 4);
                return true;
            } else if ((((PlayerHero.instance.pendingRetreat == false) && (key == GameScreen2.getInstance().slotItems[3])) ? true : (((PlayerHero.instance.pendingRetreat == true) && (PlayerHero.instance.pendingSkill == GameScreen2.getInstance().slotItems[3])) ? true : false))) {
                this.addWaypoint((byte) 2);
                return true;
            }
        }
        return false;
    }

    // Returns the key opposite to the given one (0 <-> 3, 1 <-> 2).
    private int mirrorKey(int key) {
        // Returns -1 when slotItems is null or key matches none of its four entries.
        int keyI = -1;
        if (GameScreen2.getInstance().slotItems != null) {
            if (key == GameScreen2.getInstance().slotItems[0]) {
                keyI = GameScreen2.getInstance().slotItems[3];
            } else if (key == GameScreen2.getInstance().slotItems[1]) {
                keyI = GameScreen2.getInstance().slotItems[2];
            } else if (key == GameScreen2.getInstance().slotItems[2]) {
                keyI = GameScreen2.getInstance().slotItems[1];
            } else if (key == GameScreen2.getInstance().slotItems[3]) {
                keyI = GameScreen2.getInstance().slotItems[0];
            }
        }
        return keyI;
    }

    /**
     * For a slot whose statValues row has type 1 in column 4 and id 1 to 4 in column 0, replays a
     * fixed key mask through handleKeyPress. A slot of -1, locked input or any other id does
     * nothing, and a mask acts only if it shares bits with a slotItems entry.
     */
    public void useSkillSlot(int slot) {
        if (slot == -1) {
            return;
        }
        if ((PlayerHero.instance.inputLocked == false)) {
            // Cast to byte, so slotSide*13+slot must stay below 128; slotSide 1 and slot 2 read
            // row 15.
            byte index = (byte) ((this.slotSide * 13) + slot);
            if (GameState.getInstance().statValues[index][4] == 1) {
                switch (GameState.getInstance().statValues[index][0]) {
                    case 1:
                        this.handleKeyPress(0x1000);
                        break;
                    case 2:
                        this.handleKeyPress(0x4000);
                        break;
                    case 3:
                        this.handleKeyPress(0x8000);
                        break;
                    case 4:
                        this.handleKeyPress(0x2000);
                        break;
                }
            }
        }
    }

    /**
     * Dispatches on the statValues row at slotSide*13+slot: types 2 and 3 call
     * PlayerHero.activateSlot with true and false, type 1 runs the menu action given by column 0,
     * and any other type returns before the tip step. This path does not check inputLocked.
     */
    public void activateSlot(int slot) {
        if (slot == -1) {
            return;
        }
        byte index = (byte) ((this.slotSide * 13) + slot);
        if (GameState.getInstance().statValues[index][4] == 2) {
            PlayerHero.instance.activateSlot(true, index);
        } else if (GameState.getInstance().statValues[index][4] == 1) {
            switch (GameState.getInstance().statValues[index][0]) {
                case 5:
                    ComposeForm.getInstance().showForm((byte) 40);
                    this.chatMode = false;
                    break;
                case 6:
                    ScreenManager.getInstance().switchScreen((byte) 3);
                    this.chatMode = true;
                    ChatManager.getInstance().open((byte) 42, "聊天记录");
                    ChatManager.getInstance().active = true;
                    ChatManager.getInstance().refresh();
                    break;
                case 8:
                    this.beginAction();
                    break;
                case 9:
                    // Cycles modeIndex through 0..4 by pre-incrementing and wrapping at 5, e.g. 4
                    // becomes 0.
                    GameConfig2.modeIndex = ((++GameConfig2.modeIndex) >= 5) ? 0 : GameConfig2.modeIndex;
                    break;
                case 14:
                    this.sendCommand((byte) 63, "任务");
                    break;
                case 15:
                    GameState.getInstance().soundVolume = GameState.getInstance().fontHeight;
                    this.sendCommand((byte) 10, "装　　备");
                    GameScreen2.getInstance().setIngame(true);
                    NetClient.getInstance().requestEquipment((byte) 1, (byte) 0, 0);
                    break;
                case 16:
                    this.sendCommand((byte) -7, "人物信息");
                    break;
                case 17:
                    this.sendCommand((byte) 35, "队　　伍");
                    break;
                case 18:
                    GameState.getInstance().posX = 1;
                    this.sendCommand((byte) -31, "亲友名单");
                    break;
                case 19:
                    // The guild request is sent only when chatPanel is a non-empty string;
                    // otherwise a toast is shown and nothing is sent.
                    if ((PlayerHero.instance.chatPanel == null) || (PlayerHero.instance.chatPanel.equals(""))) {
                        GameScreen2.getInstance().addToast("你没有加入任何帮派");
                    } else {
                        GameScreen2.getInstance().setIngame(true);
                        NetClient.getInstance().requestGuild((byte) 1, (byte) 1, 1);
                    }
                    break;
                case 22:
                    GameScreen2.getInstance().setIngame(true);
                    NetClient.getInstance().requestMail();
                    this.sendCommand((byte) -36, "信　　箱");
                    break;
                case 23:
                    GameConfig2.keyComboEnabled = !GameConfig2.keyComboEnabled;
                    break;
                case 24:
                    GameConfig2.statusHidden = !GameConfig2.statusHidden;
                    // Hiding removes status 3; showing first resets player state when a map is
                    // loaded, then adds status 3 again.
                    if (GameConfig2.statusHidden) {
                        this.removeStatus((short) 3);
                    } else {
                        if (GameState.getInstance().mapLoader != null) {
                            PlayerHero.instance.resetPlayerState();
                        }
                        this.addStatus((short) 3);
                    }
                    break;
                case 25:
                    // Cases 25 and 26 only raise flags and send nothing.
                    this.openPanelFlag = true;
                    break;
                case 26:
                    this.pendingReload = true;
                    break;
            }
        } else if (GameState.getInstance().statValues[index][4] == 3) {
            PlayerHero.instance.activateSlot(false, index);
        } else {
            return;
        }
        // With tips on, stores the slot name with a 2000 timer, then looks for index%13 in
        // slotMapping to set selectedIndex, e.g. index 15 looks for 2. If no entry matches,
        // selectedIndex keeps its previous value.
        if ((GameConfig2.showTips == true)) {
            this.supportTimer = 2000;
            this.tip = GameState.getInstance().slotNames[index];
            for (byte s = 0; s < GameScreen2.getInstance().slotMapping.length; s++) {
                if (GameScreen2.getInstance().slotMapping[s] == (index % 13)) {
                    this.selectedIndex = s;
                    break;
                }
            }
        }
    }

    /**
     * Marks an action as pending and confirmed, then enters the map directly when isTarget(1,
     * cursorX) holds. Otherwise it sends a map-action request with the map view's frameCount and
     * cursorX and asks the instance from getInstance() for dialog 4.
     */
    public void beginAction() {
        this.pendingAction = 1;
        this.confirmFlag = 1;
        if (this.isTarget((byte) 1, MapView.getInstance().cursorX) == true) {
            this.enterMap();
        } else {
            GameScreen2.getInstance().setIngame(true);
            NetClient.getInstance().requestMapAction((byte) 0, MapView.getInstance().frameCount, MapView.getInstance().cursorX, 0);
            getInstance().handleDialogRequest((byte) 4);
        }
    }

    /**
     * Maps the first held direction key, checked in slotItems order, to the same codes
     * handleKeyPress uses (1, 3, 4, 2); returns -1 when none is held.
     */
    public byte getPressedDirection() {
        byte dirE = -1;
        if (GameScreen2.getInstance().isKeyHeld(GameScreen2.getInstance().slotItems[0]) == true) {
            dirE = 1;
        } else if (GameScreen2.getInstance().isKeyHeld(GameScreen2.getInstance().slotItems[1]) == true) {
            dirE = 3;
        } else if (GameScreen2.getInstance().isKeyHeld(GameScreen2.getInstance().slotItems[2]) == true) {
            dirE = 4;
        } else if (GameScreen2.getInstance().isKeyHeld(GameScreen2.getInstance().slotItems[3]) == true) {
            dirE = 2;
        }
        return dirE;
    }

}
