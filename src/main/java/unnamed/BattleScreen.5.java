package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen
implements LayoutConstants, GameScene {
    public final String placeholderText = "？";
    public final String deadNotice = "你已死亡，是否在最近的复活点重生？";
    public final String captionD = "想要复活你，是否接收？";
    public final String chatLogTitle = "聊天记录";
    public final String captionG = "私　　聊";
    public final String addFriendLabel = "加为好友";
    public boolean chatActive;
    public byte actionPhase;
    private Image background;
    public byte autoMode;
    public byte selectedSlot = 0;
    public String lastItemName = null;
    public short cooldownTicks = 0;
    public byte[] autoSkillIds;
    /**
     * Selection code used by moveCursor and hasItemAt. 0–9 are own primary slots, 10–19 own
     * secondary, 20–29 opponent primary and 30–39 opponent secondary. The ones digit is the slot
     * index, so 23 is the opponent's fourth primary slot.
     */
    public byte dialogMode = -1;
    public byte[] levelDigits;
    public byte[] iconIndices;
    public byte defaultSide;
    private boolean chatOpened = false;
    private boolean clearedParty = false;
    public Sprite glyphs;

    /**
     * Commands 9 and 18 pick the opcode from state: 9 sends 6 when alternate is set, else 8; 18
     * sends 6 when mounted, else 5. Unlisted commands send nothing.
     */
    private void dispatchCommand(byte command, boolean alternate) {
        switch (command) {
            case 9: {
                if (alternate) {
                    NetworkSender.getInstance().sendAction((byte)6, GameState.getInstance().teamFlag);
                    break;
                }
                NetworkSender.getInstance().sendAction((byte)8, GameState.getInstance().teamFlag);
                break;
            }
            case 13: {
                NetworkSender.getInstance().sendAction(GameState.getInstance().pendingItemId, (byte)4);
                break;
            }
            case 18: {
                if (GameState.getInstance().isMounted) {
                    NetworkSender.getInstance().sendMount((byte)6, GameState.getInstance().mountId);
                    break;
                }
                NetworkSender.getInstance().sendMount((byte)5, GameState.getInstance().mountId);
                break;
            }
            case 11: {
                NetworkSender.getInstance().requestBag((byte)0);
                break;
            }
            case 12: {
                NetworkSender.getInstance().requestEquip((byte)0);
            }
        }
    }

    /**
     * Draws num, and when rate is 0 or more a separator and rate after it, as 3×5 digits on a
     * 4-pixel pitch over a 4×6 backing from pixelBuffer. Only num's digits count toward the shift:
     * align 1 moves left 4 per digit (123 → x-12) and align 8 moves left 7 per digit. align is
     * ORed with 16 (TOP) and passed on as the anchor.
     */
    public void drawNumberAligned(Graphics g, int num, int rate, int x, int y, int align) {
        StringBuffer sb = new StringBuffer(Integer.toString(num));
        int previousDigit = -1;
        int pos = x;
        if (align == 1) {
            pos -= sb.length() * 4;
        } else if (align == 8) {
            pos -= sb.length() * 7;
        }
        for (int i = 0; i < sb.length(); ++i) {
            int digit = sb.charAt(i) - 48;
            g.drawRGB(GameState.getInstance().pixelBuffer, 0, 4, pos, y - 1, 4, 6, true);
            // Digits sit in 3-pixel columns of tileImage, digit 7 at x 21, and the separator
            // column follows at x 30.
            GraphicsUtil.drawRegion(GameState.getInstance().tileImage, pos, y, digit * 3, 0, 3, 5, 0, align | 16);
            pos += 4;
        }
        if (rate >= 0) {
            g.drawRGB(GameState.getInstance().pixelBuffer, 0, 4, pos, y - 1, 1, 6, true);
            GraphicsUtil.drawRegion(GameState.getInstance().tileImage, pos, y, 30, 0, 1, 5, 0, align | 16);
            ++pos;
            sb = new StringBuffer(Integer.toString(rate));
            int previousRateDigit = -1;
            for (int i = 0; i < sb.length(); ++i) {
                int digit = sb.charAt(i) - 48;
                g.drawRGB(GameState.getInstance().pixelBuffer, 0, 4, pos, y - 1, 4, 6, true);
                GraphicsUtil.drawRegion(GameState.getInstance().tileImage, pos, y, digit * 3, 0, 3, 5, 0, align | 16);
                pos += 4;
            }
        }
    }

    /**
     * Starts 7 pixels per digit left of x and advances by a style pitch: 19 for style 1, 16 for
     * style 2, 12 for styles 3 and 4. Styles 3 and 4 also draw sequence 10 14 pixels ahead of the
     * first digit. Other styles do not advance.
     */
    public void drawNumberSpaced(Graphics g, int num, int x, int y, byte style, Sprite glyphs) {
        StringBuffer sb = new StringBuffer(Integer.toString(num));
        int previousDigit = -1;
        int pos = x - sb.length() * 7;
        if (3 == style || 4 == style) {
            glyphs.drawSequence(g, 10, 0, pos - 14, y);
        }
        for (int i = 0; i < sb.length(); ++i) {
            glyphs.drawSequence(g, sb.charAt(i) - 48, 0, pos, y);
            if (2 == style) {
                pos += 16;
                continue;
            }
            if (1 == style) {
                pos += 19;
                continue;
            }
            if (3 == style || 4 == style) {
                pos += 12;
                continue;
            }
        }
    }

    public void drawGlyph(Graphics g, int index, int x, int y, Sprite sprite) {
        sprite.drawSequence(g, index, 0, x, y);
    }

    /**
     * Same digit drawing as drawNumberAligned without alignment or rate; anchor 20 is TOP|LEFT.
     */
    public void drawSmallNumber(Graphics g, int num, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(num));
        int previousDigit = -1;
        int pos = x;
        for (int i = 0; i < sb.length(); ++i) {
            int digit = sb.charAt(i) - 48;
            g.drawRGB(GameState.getInstance().pixelBuffer, 0, 4, pos, y - 1, 4, 6, true);
            GraphicsUtil.drawRegion(GameState.getInstance().tileImage, pos, y, digit * 3, 0, 3, 5, 0, 20);
            pos += 4;
        }
    }

    /**
     * The sequence index is shifted by one, so index 0 draws sequence 1.
     */
    public void drawGlyphOffset(Graphics g, int index, int x, int y) {
        glyphs.drawSequence(g, index + 1, 0, x, y);
    }

    /**
     * Decimal digits of num, most significant first: 405 gives {4, 0, 5}.
     */
    public byte[] toDigits(int num) {
        StringBuffer sb = new StringBuffer(Integer.toString(num));
        byte[] digits = new byte[sb.length()];
        for (int i = 0; i < digits.length; ++i) {
            digits[i] = (byte)(sb.charAt(i) - 48);
        }
        return digits;
    }

    /**
     * Handles one or two digits only. Two digits sit at x-4 and x+1 and one at x-2, all 9 pixels
     * below y. Longer arrays draw nothing.
     */
    public void drawLevelDigits(Graphics g, int x, int y) {
        int start = x - this.levelDigits.length * 4 - this.levelDigits.length / 2;
        if (this.levelDigits.length == 1) {
            this.glyphs.drawSequence(g, this.levelDigits[0], 0, x - 2, y + 9);
        } else if (this.levelDigits.length == 2) {
            this.glyphs.drawSequence(g, this.levelDigits[0], 0, x - 4, y + 9);
            this.glyphs.drawSequence(g, this.levelDigits[1], 0, x + 1, y + 9);
        }
    }

    /**
     * Draws from the last index leftward: the last icon at x, each earlier one 6 pixels further
     * left, so the 7-pixel icons overlap by one pixel. Source x is index*7 in background.
     */
    public void drawRankIcons(Graphics g, int x, int y) {
        if (this.iconIndices == null) {
            return;
        }
        int pos = x;
        for (int i = this.iconIndices.length - 1; i >= 0; --i) {
            GraphicsUtil.drawRegion(this.background, pos, y, this.iconIndices[i] * 7, 0, 7, 9, 0, 20);
            pos -= 6;
        }
    }

    /**
     * Moves the selection one step and returns the new code. Directions 1 and 2 switch between the
     * primary and secondary row of the same side, keeping the slot index but clamping it to the
     * last slot of the target row. Directions 3 and 4 move along a row. On the opponent rows the
     * index runs the other way, so 3 raises it and 4 lowers it. When a list is null the cursor
     * falls back to the last slot of whichever row exists.
     */
    public int moveCursor(byte dir) {
        switch (dir) {
            case 1: {
                block16 : {
                    int safeIndex;
                    block25 : {
                        block24 : {
                            // Only own secondary (10–19) and opponent secondary (30 up) have a row
                            // to move to. From a primary row this direction leaves the code
                            // unchanged.
                            if (this.dialogMode < 10 || this.dialogMode >= 20) break block24;
                            if (BattleUnit.instance.primarySlots == null) break block25;
                            safeIndex = this.dialogMode - 10;
                            // Example: code 15 with 3 primary slots gives index 5, past the last
                            // index 2, so the cursor lands on 2.
                            if (safeIndex > BattleUnit.instance.primarySlots.length - 1) {
                                this.dialogMode = (byte)(BattleUnit.instance.primarySlots.length - 1);
                                break block16;
                            }
                            this.dialogMode = (byte)(this.dialogMode - 10);
                        }
                        if (this.dialogMode < 30) break block16;
                        if (GameState.getInstance().opponent == null || GameState.getInstance().opponent.primarySlots == null) break block25;
                        safeIndex = this.dialogMode - 30;
                        if (safeIndex <= GameState.getInstance().opponent.primarySlots.length - 1) {
                            this.dialogMode = (byte)(this.dialogMode - 10);
                            break block16;
                        }
                        this.dialogMode = (byte)(GameState.getInstance().opponent.primarySlots.length - 1 + 20);
                        break block16;
                    }
                    if (GameState.getInstance().opponent != null && GameState.getInstance().opponent.primarySlots != null) {
                        this.dialogMode = (byte)(GameState.getInstance().opponent.primarySlots.length - 1 + 20);
                        break;
                    }
                    if (BattleUnit.instance.primarySlots == null) break;
                    this.dialogMode = (byte)(BattleUnit.instance.primarySlots.length - 1);
                }
                break;
            }
            case 2: {
                block15 : {
                    int safeIndex;
                    block26 : {
                        block23 : {
                            // Mirror of direction 1: own primary (0–9) and opponent primary
                            // (20–29) step to the secondary row, and secondary rows stay put.
                            if (this.dialogMode < 10) break block23;
                            if (this.dialogMode < 20 || this.dialogMode >= 30) break block15;
                            if (GameState.getInstance().opponent == null || GameState.getInstance().opponent.secondarySlots == null) break block26;
                            safeIndex = this.dialogMode - 20;
                            if (safeIndex <= GameState.getInstance().opponent.secondarySlots.length - 1) {
                                this.dialogMode = (byte)(this.dialogMode + 10);
                                break block15;
                            }
                            this.dialogMode = (byte)(GameState.getInstance().opponent.secondarySlots.length - 1 + 30);
                            break block15;
                        }
                        if (BattleUnit.instance.secondarySlots == null) break block26;
                        if (this.dialogMode > BattleUnit.instance.secondarySlots.length - 1) {
                            this.dialogMode = (byte)(BattleUnit.instance.secondarySlots.length - 1 + 10);
                            break block15;
                        }
                        this.dialogMode = (byte)(this.dialogMode + 10);
                        break block15;
                    }
                    if (GameState.getInstance().opponent != null && GameState.getInstance().opponent.secondarySlots != null) {
                        this.dialogMode = (byte)(GameState.getInstance().opponent.secondarySlots.length - 1 + 30);
                        break;
                    }
                    if (BattleUnit.instance.secondarySlots == null) break;
                    this.dialogMode = (byte)(BattleUnit.instance.secondarySlots.length - 1 + 10);
                }
                break;
            }
            case 3: {
                block17 : {
                    if (this.dialogMode < 10) {
                        if (BattleUnit.instance.primarySlots == null || this.dialogMode <= 0) break;
                        this.dialogMode = (byte)(this.dialogMode - 1);
                        break;
                    }
                    if (this.dialogMode < 20) {
                        if (BattleUnit.instance.secondarySlots == null || this.dialogMode % 10 <= 0) break;
                        this.dialogMode = (byte)(this.dialogMode - 1);
                        break;
                    }
                    if (this.dialogMode < 30) {
                        // Opponent rows count up toward their far end. Past their last slot the
                        // cursor crosses to the own side's last slot, the same row preferred, else
                        // the other row.
                        if (GameState.getInstance().opponent != null && GameState.getInstance().opponent.primarySlots != null && this.dialogMode - 20 < GameState.getInstance().opponent.primarySlots.length - 1) {
                            this.dialogMode = (byte)(this.dialogMode + 1);
                            break;
                        }
                        if (BattleUnit.instance.primarySlots != null) {
                            this.dialogMode = (byte)(BattleUnit.instance.primarySlots.length - 1);
                            break;
                        }
                        if (BattleUnit.instance.secondarySlots == null) break;
                        this.dialogMode = (byte)(BattleUnit.instance.secondarySlots.length - 1 + 10);
                        break;
                    }
                    if (this.dialogMode < 40) {
                        if (GameState.getInstance().opponent != null && GameState.getInstance().opponent.secondarySlots != null && this.dialogMode - 30 < GameState.getInstance().opponent.secondarySlots.length - 1) {
                            this.dialogMode = (byte)(this.dialogMode + 1);
                            break;
                        }
                        if (BattleUnit.instance.secondarySlots != null) {
                            this.dialogMode = (byte)(BattleUnit.instance.secondarySlots.length - 1 + 10);
                            break;
                        }
                        if (BattleUnit.instance.primarySlots == null) break;
                        this.dialogMode = (byte)(BattleUnit.instance.primarySlots.length - 1);
                        break;
                    }
                }
                break;
            }
            case 4: {
                if (this.dialogMode < 10) {
                    // Past the last own slot the cursor crosses to the opponent's last slot of the
                    // same row, else the other row. With no opponent it stays.
                    if (BattleUnit.instance.primarySlots != null && this.dialogMode < BattleUnit.instance.primarySlots.length - 1) {
                        this.dialogMode = (byte)(this.dialogMode + 1);
                        break;
                    }
                    if (GameState.getInstance().opponent != null) {
                        if (GameState.getInstance().opponent.primarySlots != null) {
                            this.dialogMode = (byte)(GameState.getInstance().opponent.primarySlots.length - 1 + 20);
                            break;
                        }
                        if (GameState.getInstance().opponent.secondarySlots == null) break;
                        this.dialogMode = (byte)(GameState.getInstance().opponent.secondarySlots.length - 1 + 30);
                        break;
                    }
                    break;
                }
                if (this.dialogMode < 20) {
                    if (BattleUnit.instance.secondarySlots != null && this.dialogMode - 10 < BattleUnit.instance.secondarySlots.length - 1) {
                        this.dialogMode = (byte)(this.dialogMode + 1);
                        break;
                    }
                    if (GameState.getInstance().opponent != null) {
                        if (GameState.getInstance().opponent.secondarySlots != null) {
                            this.dialogMode = (byte)(GameState.getInstance().opponent.secondarySlots.length - 1 + 30);
                            break;
                        }
                        if (GameState.getInstance().opponent.primarySlots == null) break;
                        this.dialogMode = (byte)(GameState.getInstance().opponent.primarySlots.length - 1 + 20);
                        break;
                    }
                    break;
                }
                if (this.dialogMode < 30) {
                    // The % 10 test stops the cursor at slot 0 of the row.
                    if (GameState.getInstance().opponent == null || GameState.getInstance().opponent.primarySlots == null || this.dialogMode % 10 <= 0) break;
                    this.dialogMode = (byte)(this.dialogMode - 1);
                    break;
                }
                if (this.dialogMode >= 40) break;
                if (GameState.getInstance().opponent == null || GameState.getInstance().opponent.secondarySlots == null || this.dialogMode % 10 <= 0) break;
                this.dialogMode = (byte)(this.dialogMode - 1);
            }
        }
        return this.dialogMode;
    }

    /**
     * False for codes 40 and above, for a null list, and for an index past the list's end.
     */
    private boolean hasItemAt(byte index) {
        if (index < 10) {
            return BattleUnit.instance.primarySlots != null && index < BattleUnit.instance.primarySlots.length;
        }
        if (index < 20) {
            return BattleUnit.instance.secondarySlots != null && index - 10 < BattleUnit.instance.secondarySlots.length;
        }
        if (index < 30) {
            return GameState.getInstance().opponent != null && GameState.getInstance().opponent.primarySlots != null && index - 20 < GameState.getInstance().opponent.primarySlots.length;
        }
        return index < 40 && GameState.getInstance().opponent != null && GameState.getInstance().opponent.secondarySlots != null && index - 30 < GameState.getInstance().opponent.secondarySlots.length;
    }

    /**
     * Picks a step code toward the target: 1 or 2 when the vertical score has the larger magnitude
     * (1 when positive), else 3 when the horizontal score is negative, otherwise 4. A tie goes to
     * the horizontal result.
     */
    public byte calcDirection(byte fromX, byte fromY, byte fromSize, byte toX, byte toY, byte toSize) {
        int verticalScore = 0;
        int horizontalScore = 0;
        byte fromSpan = Actor.spanOf(fromSize);
        byte toSpan = Actor.spanOf(toSize);
        byte step = 0;
        byte fromOffset = (byte)(-fromSpan / 2);
        while (step < fromSpan) {
            int column = 0;
            byte toOffset = (byte)(-toSpan / 2);
            while (step < toSpan) {
                if (fromX + fromOffset < toX + toOffset) {
                    horizontalScore += toX + toOffset - (fromX + fromOffset);
                } else if (fromX + fromOffset > toX + step) {
                    horizontalScore += toX + toOffset - (fromX + fromOffset);
                }
                ++toOffset;
                ++step;
            }
            if (fromY < toY) {
                verticalScore = toSpan * (fromY - toY);
            } else if (fromY > toY) {
                verticalScore = toSpan * (fromY - toY);
            }
            ++fromOffset;
            ++step;
        }
        if (Math.abs(verticalScore) > Math.abs(horizontalScore)) {
            return verticalScore > 0 ? (byte)1 : 2;
        }
        return horizontalScore < 0 ? (byte)3 : 4;
    }

    /**
     * Maps a key mask to a movement step and returns true when the key was used. The loop keeps
     * only the first reserved direction key found in the mask, or -1 when none matches. An empty
     * reservedSlots array leaves the mask as passed.
     */
    public boolean handleKey(int mask) {
        for (int i = 0; i < GameScreen2.getInstance().reservedSlots.length; ++i) {
            if ((mask & GameScreen2.getInstance().reservedSlots[i]) != 0) {
                mask = GameScreen2.getInstance().reservedSlots[i];
                break;
            }
            if (i != GameScreen2.getInstance().reservedSlots.length - 1) continue;
            mask = -1;
        }
        if (!BattleUnit.instance.inputLocked) {
            // Hold handling in auto battle. Pressing the opposite of the held key cancels the hold
            // and consumes the press. Another key while armed replaces the held key. A key held
            // for holdTime while holdState is 1 arms the hold.
            if (ClientConfig.autoBattle && mask > -1) {
                if (BattleUnit.instance.keyHoldArmed && BattleUnit.instance.heldKey != -1 && (mask & this.oppositeKey(BattleUnit.instance.heldKey)) != 0) {
                    BattleUnit.instance.keyHoldArmed = false;
                    BattleUnit.instance.heldKey = -1;
                    return true;
                }
                if (BattleUnit.instance.keyHoldArmed && BattleUnit.instance.heldKey != -1) {
                    BattleUnit.instance.heldKey = mask;
                } else if (BattleUnit.instance.holdState == 1 && GameScreen2.getInstance().isHeldFor(mask, BattleUnit.instance.holdTime)) {
                    BattleUnit.instance.keyHoldArmed = true;
                    BattleUnit.instance.heldKey = mask;
                }
            }
            // While a hold is armed the held key, not the current mask, picks the step, so the
            // step repeats on every call even with mask -1. Slot order 0, 1, 2, 3 maps to steps 1,
            // 3, 4, 2, the same codes findAvailableDirection returns.
            if (!BattleUnit.instance.keyHoldArmed && mask == GameScreen2.getInstance().reservedSlots[0] || BattleUnit.instance.keyHoldArmed && BattleUnit.instance.heldKey == GameScreen2.getInstance().reservedSlots[0]) {
                this.queueStep((byte)1);
                return true;
            }
            if (!BattleUnit.instance.keyHoldArmed && mask == GameScreen2.getInstance().reservedSlots[1] || BattleUnit.instance.keyHoldArmed && BattleUnit.instance.heldKey == GameScreen2.getInstance().reservedSlots[1]) {
                this.queueStep((byte)3);
                return true;
            }
            if (!BattleUnit.instance.keyHoldArmed && mask == GameScreen2.getInstance().reservedSlots[2] || BattleUnit.instance.keyHoldArmed && BattleUnit.instance.heldKey == GameScreen2.getInstance().reservedSlots[2]) {
                this.queueStep((byte)4);
                return true;
            }
            if (!BattleUnit.instance.keyHoldArmed && mask == GameScreen2.getInstance().reservedSlots[3] || BattleUnit.instance.keyHoldArmed && BattleUnit.instance.heldKey == GameScreen2.getInstance().reservedSlots[3]) {
                this.queueStep((byte)2);
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs slot 0 with 3 and 1 with 2, matching steps 1/2 and 3/4. Returns -1 for any other key
     * or a null array, and expects at least four entries.
     */
    private int oppositeKey(int key) {
        int opposite = -1;
        if (GameScreen2.getInstance().reservedSlots != null) {
            if (key == GameScreen2.getInstance().reservedSlots[0]) {
                opposite = GameScreen2.getInstance().reservedSlots[3];
            } else if (key == GameScreen2.getInstance().reservedSlots[1]) {
                opposite = GameScreen2.getInstance().reservedSlots[2];
            } else if (key == GameScreen2.getInstance().reservedSlots[2]) {
                opposite = GameScreen2.getInstance().reservedSlots[1];
            } else if (key == GameScreen2.getInstance().reservedSlots[3]) {
                opposite = GameScreen2.getInstance().reservedSlots[0];
            }
        }
        return opposite;
    }

    public void useSlot(int slotId) {
        if (slotId == -1) {
            return;
        }
        if (!BattleUnit.instance.inputLocked) {
            // Each side owns 13 rows of actionTable; with defaultSide 1 and slotId 2 the row is
            // 15. Column 4 holds the kind and column 0 the command.
            byte index = (byte)(this.defaultSide * 13 + slotId);
            // Only kind 1 entries with commands 1–4 act here, and they are replayed through
            // handleKey as fixed key masks.
            if (GameState.getInstance().actionTable[index][4] == 1) {
                switch (GameState.getInstance().actionTable[index][0]) {
                    case 1: {
                        this.handleKey(4096);
                        break;
                    }
                    case 2: {
                        this.handleKey(16384);
                        break;
                    }
                    case 3: {
                        this.handleKey(32768);
                        break;
                    }
                    case 4: {
                        this.handleKey(8192);
                    }
                }
            }
        }
    }

    /**
     * Kind 2 and kind 3 rows use the skill slot (true for 2, false for 3), and kind 1 runs the
     * menu command in column 0. Any other kind returns before the selection sync below.
     */
    public void activateSlot(int slotId) {
        if (slotId == -1) {
            return;
        }
        byte id = (byte)(this.defaultSide * 13 + slotId);
        if (GameState.getInstance().actionTable[id][4] == 2) {
            BattleUnit.instance.useSkillSlot(true, id);
        } else if (GameState.getInstance().actionTable[id][4] == 1) {
            switch (GameState.getInstance().actionTable[id][0]) {
                case 5: {
                    ChatMessageForm.getInstance().applyMode((byte)40);
                    this.chatActive = false;
                    break;
                }
                case 6: {
                    SceneManager.getInstance().changeScene((byte)3);
                    this.chatActive = true;
                    BattleUi.getInstance().showPanel((byte)42, "聊天记录");
                    BattleUi.getInstance().chatOpen = true;
                    BattleUi.getInstance().refresh();
                    break;
                }
                case 8: {
                    this.beginInteraction();
                    break;
                }
                case 14: {
                    this.sendCommandWithArg((byte)63, "任务");
                    break;
                }
                case 9: {
                    // Cycles viewMode through 0–4, wrapping back to 0.
                    ClientConfig.viewMode = (byte)(++ClientConfig.viewMode >= 5 ? 0 : ClientConfig.viewMode);
                    break;
                }
                case 17: {
                    this.sendCommandWithArg((byte)35, "队　　伍");
                    break;
                }
                case 15: {
                    // The list selection is reset to the default before the equipment panel opens
                    // and the request is sent.
                    GameState.getInstance().selectedList = GameState.getInstance().defaultList;
                    this.sendCommandWithArg((byte)10, "装　　备");
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendAction((byte)1, (byte)0, 0);
                    break;
                }
                case 16: {
                    this.sendCommandWithArg((byte)-7, "人物信息");
                    break;
                }
                case 23: {
                    ClientConfig.autoBattle = !ClientConfig.autoBattle;
                    break;
                }
                case 24: {
                    // Turning the status display on removes status 3. Turning it off clears the
                    // target when an opponent exists, then adds status 3.
                    ClientConfig.showStatus = !ClientConfig.showStatus;
                    if (ClientConfig.showStatus) {
                        this.removeStatus((short)3);
                        break;
                    }
                    if (GameState.getInstance().opponent != null) {
                        BattleUnit.instance.resetTarget();
                    }
                    this.addStatus((short)3);
                    break;
                }
                case 18: {
                    GameState.getInstance().chatMode = 1;
                    this.sendCommandWithArg((byte)-31, "亲友名单");
                    break;
                }
                case 19: {
                    // A null or empty party name shows a notice and sends no request.
                    if (BattleUnit.instance.partyName == null || BattleUnit.instance.partyName.equals("")) {
                        GameScreen2.getInstance().addMessage("你没有加入任何帮派");
                        break;
                    }
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendParty((byte)1, (byte)1, 1);
                    break;
                }
                case 22: {
                    GameScreen2.getInstance().setPanelVisible(true);
                    NetworkSender.getInstance().sendMail();
                    this.sendCommandWithArg((byte)-36, "信　　箱");
                    break;
                }
                case 25: {
                    this.chatOpened = true;
                    break;
                }
                case 26: {
                    this.clearedParty = true;
                }
            }
        } else {
            if (GameState.getInstance().actionTable[id][4] != 3) {
                return;
            }
            BattleUnit.instance.useSkillSlot(false, id);
        }
        // Remembers the used entry: cooldownTicks starts at 2000 and selectedSlot becomes the
        // first slotMap position holding id % 13, the slot within its side. If none matches,
        // selectedSlot keeps its old value.
        if (ClientConfig.syncSelection) {
            this.cooldownTicks = 2000;
            this.lastItemName = GameState.getInstance().labelNames[id];
            for (byte i = 0; i < GameScreen2.getInstance().slotMap.length; ++i) {
                if (GameScreen2.getInstance().slotMap[i] != id % 13) continue;
                this.selectedSlot = i;
                break;
            }
            return;
        }
    }

    /**
     * Both fields are set to 1 before either branch. On a matching tile the map is entered at
     * once; otherwise the move request is sent and event 4 is raised.
     */
    public void beginInteraction() {
        this.autoMode = 1;
        this.actionPhase = 1;
        if (this.isTargetTile((byte)1, GameMap.getInstance().rotation)) {
            this.enterMap();
        } else {
            GameScreen2.getInstance().setPanelVisible(true);
            NetworkSender.getInstance().sendMove((byte)0, GameMap.getInstance().count, GameMap.getInstance().rotation, 0);
            BattleScreen.getInstance().handleEvent((byte)4);
        }
    }

    /**
     * Returns the step code of the first held direction key, checked in slot order, so slot 0 wins
     * when several are held; -1 when none is held.
     */
    public byte findAvailableDirection() {
        if (GameScreen2.getInstance().isHeld(GameScreen2.getInstance().reservedSlots[0])) {
            return 1;
        }
        if (GameScreen2.getInstance().isHeld(GameScreen2.getInstance().reservedSlots[1])) {
            return 3;
        }
        if (GameScreen2.getInstance().isHeld(GameScreen2.getInstance().reservedSlots[2])) {
            return 4;
        }
        if (GameScreen2.getInstance().isHeld(GameScreen2.getInstance().reservedSlots[3])) {
            return 2;
        }
        return -1;
    }

}
