/*
 * Holds battle-scene UI state and drawing helpers. It updates battle members' values by looking
 * them up through GameState's packetBuffer indices into drawQueue, and picks the arguments passed
 * to setRgb from game and player state. It also maps taps on two item strips to a cursor index,
 * keeps duel timers in milliseconds, and draws digit glyphs, bevelled panels, member rows and
 * title bars. Most methods read the shared GameState, BattlePlayer.instance and Input singletons
 * rather than this object's own fields.
 */
package game;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneManager implements PanelLayout, Renderable {
    private final String secondsLabel = "\u79d2";
    private final String goPromptText = "\u662f\u5426\u524d\u5f80";
    public final String questionMark = "\uff1f";
    private final String labelLoading = "\u6b63\u5728\u52a0\u8f7d\u5730\u56fe...";
    public final String confirmPromptText = "\u60f3\u8981\u590d\u6d3b\u4f60\uff0c\u662f\u5426\u63a5\u6536\uff1f";
    public final String chatHistoryLabel = "\u804a\u5929\u8bb0\u5f55";
    public final String viewLabel = "\u67e5\u3000\u3000\u770b";
    /**
     * chooseAutoAction does anything only while this is 0.
     */
    public byte mode;
    /**
     * -1 means no cell; getTouchedCell stores a cell number here only when isCursorValid accepts
     * it.
     */
    public byte cursorIndex = -1;
    /**
     * Only element 0 is read, as the first setRgb argument when GameState.lineCount is negative.
     */
    public byte[] cursorPos;
    /**
     * Duel state: duelTimeLeft, duelCountdown and cursor hold milliseconds set by startDuel, and
     * duelTargetId returns to -1 in endDuel.
     */
    public int attackCount;
    public boolean duelStarted;
    public int duelTargetId;
    public int duelTimeLeft;
    public int duelCountdown;
    public int cursor;
    /**
     * Drawn at the row's vertical position in the slot layout of drawMemberRow.
     */
    Sprite mpBarSprite;
    /**
     * slotW offsets the name label horizontally and slotH sets vertical placement inside a member
     * slot.
     */
    private byte slotW = 38;
    private byte slotH = 33;
    /**
     * Extra horizontal shift added to the left edge of the player's two tap strips.
     */
    int x1 = 0;
    /**
     * Cycles through 0..12, advanced by advanceFrame.
     */
    private byte menuFrameCount;
    /**
     * Cleared by both select methods and grown one Vector at a time through appendToQueue.
     */
    public Vector[] actionQueue2;

    /**
     * Walks packetBuffer, whose bytes index drawQueue, and updates only the first member whose id
     * matches; no match changes nothing.
     */
    public void setMemberHp(int id, int val, int maxVal) {
        byte index = (byte) 0;
        while (index < GameState.getGameState().packetBuffer.length) {
            byte battleIndex = GameState.getGameState().packetBuffer[index];
            BattleMember member = (BattleMember) GameState.getGameState().drawQueue.elementAt(battleIndex);
            if (member.id == id) {
                // A value of 0 marks the member dimmed, which drawNameLabel later draws in red.
                if (val == 0) {
                    member.dimmed = true;
                } else {
                    member.dimmed = false;
                }
                member.value = val;
                // Passing -1 keeps the stored maximum.
                if (maxVal != -1) {
                    member.maxValue = maxVal;
                }
                // Clamp example: val 120 with max 100 stores 100; a stored max of -1 turns
                // clamping off.
                if (member.maxValue != -1 && member.value > member.maxValue) {
                    member.value = member.maxValue;
                }
                break;
            }
            index = (byte) (index + 1);
        }
    }

    /**
     * Same lookup as setMemberHp, but it writes shownValue and shownMax and never touches dimmed.
     */
    public void setMemberMp(int id, int val, int maxVal) {
        byte index = (byte) 0;
        while (index < GameState.getGameState().packetBuffer.length) {
            byte battleIndex = GameState.getGameState().packetBuffer[index];
            BattleMember member = (BattleMember) GameState.getGameState().drawQueue.elementAt(battleIndex);
            if (member.id == id) {
                member.shownValue = val;
                if (maxVal != -1) {
                    member.shownMax = maxVal;
                }
                if (member.shownMax != -1 && member.shownValue > member.shownMax) {
                    member.shownValue = member.shownMax;
                }
                break;
            }
            index = (byte) (index + 1);
        }
    }

    /**
     * Uses integer percentages: attack 15 against defense 100 gives 15, which is at most 20, so
     * state 0 is added and the scan stops at that first record. State 0 is removed only when no
     * record qualifies.
     */
    public void updateMusic() {
        Enumeration enumeration = GameState.getGameState().mapTable.elements();
        while (enumeration.hasMoreElements()) {
            RecordData data = (RecordData) enumeration.nextElement();
            if (((data.attack * 100) / data.defense) <= 20) {
                addState((short) 0);
                return;
            }
        }
        removeState((short) 0);
    }

    /**
     * A negative lineCount takes precedence and uses cursorPos[0] with third argument 3. Every
     * other path passes 0 and 2 and picks the middle value by quality. With quality 5 and the
     * timer not running, nothing is set.
     */
    public void chooseAutoAction() {
        if (mode == 0) {
            if (GameState.getGameState().lineCount < 0) {
                if (!BattlePlayer.instance.ready) {
                    setRgb(cursorPos[0], 100, 3);
                    return;
                } else {
                    setRgb(cursorPos[0], 1, 3);
                    return;
                }
            }
            if (GameState.getGameState().quality == 1) {
                if (GameState.getGameState().settings.isLoading) {
                    if (GameState.getGameState().settings.chatChannels && GameState.getGameState().settings.taskNames) {
                        if (!GameState.getGameState().settings.fastMode) {
                            setRgb(0, 17, 2);
                            return;
                        } else {
                            setRgb(0, 7, 2);
                            return;
                        }
                    }
                    setRgb(0, 100, 2);
                    return;
                }
                setRgb(0, 7, 2);
                return;
            } else if (GameState.getGameState().quality == 4) {
                if (GameState.getGameState().menuController.isOpen) {
                    setRgb(0, 14, 2);
                    return;
                } else {
                    setRgb(0, 100, 2);
                    return;
                }
            } else if (GameState.getGameState().quality == 5) {
                if (GameState.getGameState().timerTask.running) {
                    if (GameState.getGameState().timerTask.tickCount == 0) {
                        setRgb(0, 4, 2);
                        return;
                    } else {
                        setRgb(0, 14, 2);
                        return;
                    }
                }
            } else if (!GameState.getGameState().sceneManager.busy) {
                if (GameState.getGameState().quality == 3) {
                    setRgb(0, 100, 2);
                    return;
                } else if (GameState.getGameState().sceneManager.x == BattlePlayer.instance.x) {
                    setRgb(0, 4, 2);
                    return;
                } else {
                    setRgb(0, 100, 2);
                    return;
                }
            } else if (BattlePlayer.instance.attackTimer > 0 && BattlePlayer.instance.attackPending) {
                setRgb(0, 100, 2);
                return;
            } else if (GameState.getGameState().sceneManager.phaseKind == 5) {
                setRgb(0, 100, 2);
                return;
            } else {
                setRgb(0, 5, 2);
                return;
            }
        }
    }

    /**
     * Every avatar first gets displayMode 2. The player's own avatar is switched to mode 1 with
     * step values 1, 0, 1, and the minimap image is loaded only on the first such call.
     */
    public void markOwnUnit(Avatar avatar) {
        avatar.displayMode = 2;
        if (avatar.id == BattlePlayer.instance.id) {
            if (GameState.getGameState().minimapImage == null) {
                GameState.getGameState().minimapImage = ResourceLoader.load("conceal", "ingame");
            }
            avatar.displayMode = 1;
            avatar.stepX = 1;
            avatar.stepY = 0;
            avatar.stepDir = 1;
        } else if (GameState.getGameState().lineCount == avatar.id) {
            BattlePlayer.instance.resetState();
        }
    }

    /**
     * The player's avatar keeps its displayMode and gets step values 2, 3 and -1; any other avatar
     * drops to displayMode 0.
     */
    public void resetUnitTurn(Avatar avatar) {
        if (avatar.id == BattlePlayer.instance.id) {
            avatar.stepX = 2;
            avatar.stepY = 3;
            avatar.stepDir = -1;
            return;
        }
        avatar.displayMode = 0;
    }

    /**
     * Each strip is 72 by 9 pixels and is tested only when its item list exists; because of
     * short-circuiting, the lower strip is tested only if the upper one missed. Columns are 9
     * pixels wide and the lower row adds 10. For example, a tap 20 px right of the left edge and
     * 12 px below the top gives 2 + 10 = 12.
     */
    public byte getTouchedCell() {
        byte b = (byte) -1;
        if ((BattlePlayer.instance.upperItems != null && Input.getInput().consumeTapInRect(GameState.maxHp + x1, GameState.maxMp, 72, 9))
                || (BattlePlayer.instance.lowerItems != null && Input.getInput().consumeTapInRect(GameState.maxHp + x1, GameState.maxMp + 9, 72, 9))) {
            int localX = (Input.getInput().tapX - GameState.maxHp) - x1;
            b = (byte) ((localX / 9) + (((Input.getInput().tapY - GameState.maxMp) / 9) * 10));
            if (isCursorValid(b)) {
                cursorIndex = b;
            } else {
                b = (byte) -1;
            }
        }
        // Scene strips are checked second and overwrite b if both match. Columns count leftward
        // from maxSp and the result is offset by 20, so a tap 5 px left of maxSp on the upper row
        // gives 20.
        if (GameState.getGameState().sceneManager != null && ((GameState.getGameState().sceneManager.upperItems != null && Input.getInput().consumeTapInRect(GameState.maxSp - 72, GameState.maxExp, 72, 9))
                || (GameState.getGameState().sceneManager.lowerItems != null && Input.getInput().consumeTapInRect(GameState.maxSp - 72, GameState.maxExp + 9, 72, 9)))) {
            int sceneX = GameState.maxSp - Input.getInput().tapX;
            b = (byte) ((sceneX / 9) + (((Input.getInput().tapY - GameState.maxExp) / 9) * 10) + 20);
            if (isCursorValid(b)) {
                cursorIndex = b;
            } else {
                b = (byte) -1;
            }
        }
        return b;
    }

    /**
     * Ignored unless the target avatar is in paletteCache. Seconds become milliseconds, so a
     * countdown of 5 stores 5000 and the toast shows 5 followed by fixed text.
     */
    public void startDuel(int targetId, byte delaySeconds, byte countdownSeconds, short timeLimitSeconds) {
        if (GameState.getGameState().paletteCache != null && ((Avatar) GameState.getGameState().paletteCache.get(new Integer(targetId))) != null) {
            duelTargetId = targetId;
            duelStarted = false;
            duelTimeLeft = timeLimitSeconds * 1000;
            duelCountdown = countdownSeconds * 1000;
            cursor = delaySeconds * 1000;
            Input.getInput().addToastMessage(new StringBuffer().append((duelCountdown / 1000)).append("秒后开始决斗").toString());
        }
    }

    /**
     * Clears the duel even when the target is no longer cached. If the target's id equals
     * lineCount, the player re-selects the scene manager. duelTargetId ends as -1 in every case.
     */
    public void endDuel(boolean showEndMessage) {
        duelStarted = false;
        duelTimeLeft = 0;
        if (showEndMessage) {
            Input.getInput().addToastMessage("决斗结束");
        }
        if (GameState.getGameState().paletteCache != null) {
            Avatar duelTarget = (Avatar) GameState.getGameState().paletteCache.get(new Integer(duelTargetId));
            if (duelTarget != null) {
                duelTarget.selected = false;
                if (duelTargetId == GameState.getGameState().lineCount) {
                    BattlePlayer.instance.selectPlayer(GameState.getGameState().sceneManager);
                }
            }
        }
        duelTargetId = -1;
    }

    /**
     * Wraps once the count passes 12, so it steps through 13 values, 0..12.
     */
    public void advanceFrame() {
        this.menuFrameCount = (byte) (this.menuFrameCount + 1);
        if (this.menuFrameCount > ((byte) 12)) {
            this.menuFrameCount = (byte) 0;
        }
    }

    public void drawFrame(Graphics graphics, int x, int y) {
        GameState.getGameState().buttonStart.drawAt(graphics, 0, 0, x, y);
    }

    /**
     * Each decimal character selects a 5x8 glyph at source x digit*5, and glyphs are spaced 7 px
     * apart. For 42, source x 20 is drawn at x and source x 10 at x+7. A draw that throws skips
     * only that glyph.
     */
    public void drawDigits(Graphics g, int val, int x, int y) {
        StringBuffer str = new StringBuffer(Integer.toString(val));
        int i = -1;
        for (int len = 0; len < str.length(); len++) {
            int num = str.charAt(len) - 48;
            try {
                Draw.drawRegion(GameState.getGameState().cursorImage, (len * 7) + x, y, num * 5, 0, 5, 8, 0, 20);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws a sign glyph first (source x 60 from frameImage when non-negative, 55 from iconImage
     * when negative), then the digits one 7 px slot further right. For -7, the sign is at startX
     * and digit 7 (source x 35) is at startX+7. Zero counts as positive.
     */
    public void drawSignedNumber(Graphics graphics, int value, int startX, int startY) {
        boolean positive = true;
        if (value < 0) {
            value = -value;
            positive = false;
        }
        StringBuffer stringBuffer = new StringBuffer(Integer.toString(value));
        int i = -1;
        if (positive) {
            if (GameState.getGameState().frameImage != null) {
                Draw.drawRegion(GameState.getGameState().frameImage, startX, startY, 60, 0, 5, 8, 0, 20);
            }
        } else if (GameState.getGameState().iconImage != null) {
            Draw.drawRegion(GameState.getGameState().iconImage, startX, startY, 55, 0, 5, 8, 0, 20);
        }
        int i2 = 0;
        while (i2 < stringBuffer.length()) {
            int v = stringBuffer.charAt(i2) - 48;
            try {
                if (positive) {
                    if (GameState.getGameState().frameImage != null) {
                        Draw.drawRegion(GameState.getGameState().frameImage, startX + ((i2 + 1) * 7), startY, v * 5, 0, 5, 8, 0, 20);
                    }
                } else if (GameState.getGameState().iconImage != null) {
                    Draw.drawRegion(GameState.getGameState().iconImage, startX + ((i2 + 1) * 7), startY, v * 5, 0, 5, 8, 0, 20);
                }
            } catch (Exception e) {
            }
            i2++;
        }
    }

    /**
     * Same glyph layout as drawDigits, taken from splashImage, with no sign and no exception
     * handling.
     */
    public void drawPlainNumber(Graphics graphics, int number, int startX, int startY) {
        StringBuffer digits = new StringBuffer(Integer.toString(number));
        int i = -1;
        int i2 = 0;
        while (i2 < digits.length()) {
            Draw.drawRegion(GameState.getGameState().splashImage, startX + (i2 * 7), startY, (digits.charAt(i2) - '0') * 5, 0, 5, 8, 0, 20);
            i2++;
        }
    }

    /**
     * Centres the image within one text line. With font height 16 and image height 10, it is drawn
     * at y+3.
     */
    public void drawCenteredImage(Graphics g, Image img, short x, short y, byte anchor) {
        if (img != null) {
            Draw.drawImage(img, x, (short) (y + (GameConfig.fontHeight - img.getHeight()) / 2), anchor);
        }
    }

    /**
     * Draws a bevel: fill, dark outer top and left, darker inner top and left, lighter inner
     * bottom and right, then the lightest outer bottom and right.
     */
    public void drawPanel(Graphics g, int slot, int startX, int startY, int width, int height, boolean isFavor) {
        int yOffset = 0;
        int sx = 19;
        short drawX;
        // A favour panel moves 19 px right and loses 19 px of width; the frame sprite fills the
        // freed strip. For startX 10 and width 100, the panel spans 29..109 and the frame sits at
        // x 10, 7 px down.
        if (isFavor) {
            drawX = (short) (startX + sx);
            width -= sx;
        } else {
            drawX = (short) startX;
        }
        g.setColor(11440201);
        g.fillRect(drawX, startY, width, height);
        g.setColor(8740692);
        g.drawLine(drawX, startY, (drawX + width) - 1, startY);
        g.drawLine(drawX, startY, drawX, (startY + height) - 1);
        g.setColor(6298376);
        g.drawLine(drawX + 1, startY + 1, (drawX + 1) + (width - 2), startY + 1);
        g.drawLine(drawX + 1, startY + 2, drawX + 1, startY + height - 2);
        g.setColor(11967068);
        g.drawLine((drawX + width) - 2, startY + 1, (drawX + width) - 2, (startY + 1) + (height - 2));
        g.drawLine(drawX + 1, (startY + height) - 2, (drawX + 1) + (width - 2), (startY + height) - 2);
        g.setColor(16777164);
        g.drawLine(drawX, (startY + height) - 1, (drawX + width) - 1, (startY + height) - 1);
        g.drawLine((drawX + width) - 1, startY, (drawX + width) - 1, (startY + height) - 1);
        if (slot >= 0) {
            drawDigits(g, slot, (short) (drawX + 4), startY + 4);
        }
        if (isFavor) {
            drawFrame(g, drawX - sx, startY + 7);
        }
    }

    /**
     * Here y is used as the horizontal coordinate and x as the vertical one. When a map panel
     * exists, a list row is drawn; otherwise a slot row with bars, icon and rank.
     */
    public void drawMemberRow(Graphics g, BattleMember member, short y, short x, byte anchor) {
        int i = 0;
        int midleColor = 0;
        if (member.highlighted) {
            int fillColor = member.isEnemy ? 1268117 : 13898001;
            int borderColor = 16777215;
        } else {
            int fillColor;
            fillColor = GameConfig.qualityColors[0];
        }
        if (Input.getInput().mapPanel != null) {
            // Shifts the role label left by the scroll bar width while the bar is visible.
            BattleUi.getInstance().nameShift = Input.getInput().scrollBarVisible ? (int) ScrollList.barWidth : 0;
            String name = BattleUi.getInstance().describe(member);
            // Right-aligns against armorMax, leaving 21 px of margin after the width of the
            // described name.
            short tx = (short) (((GameConfig.armorMax - GameConfig.font.stringWidth(name)) - 18) - 3);
            int textColor;
            // Highlighted rows use a role-specific colour for roles 3 and 2 and black otherwise;
            // unhighlighted rows all use qualityColors[0].
            if (member.role == 3) {
                if (member.highlighted) {
                    textColor = 12912648;
                } else {
                    textColor = GameConfig.qualityColors[0];
                }
            } else if (member.role == 2) {
                if (member.highlighted) {
                    textColor = 15621517;
                } else {
                    textColor = GameConfig.qualityColors[0];
                }
            } else if (member.highlighted) {
                textColor = 0;
            } else {
                textColor = GameConfig.qualityColors[0];
            }
            g.setColor(textColor);
            g.drawString(member.name, y, x, 20);
            // Roles 1, 2 and 3 each get their own label; any other role draws none.
            if (member.role == 1) {
                g.drawString("队员", tx - BattleUi.getInstance().nameShift, x, 20);
            } else if (member.role == 2) {
                g.drawString("助手", tx - BattleUi.getInstance().nameShift, x, 20);
            } else if (member.role == 3) {
                g.drawString("队长", tx - BattleUi.getInstance().nameShift, x, 20);
            }
        } else {
            drawNameLabel(g, member.name, (short) (this.slotW + y), (short) (x + this.slotH / 2 + 4), member.value, member.maxValue, member.dimmed);
            this.mpBarSprite.drawSequence(g, 0, 0, 0, x);
            drawMiniHp(g, member.value, member.maxValue, 0, x);
            drawMiniMp(g, member.shownValue, member.shownMax, 0, x);
            // Centres the icon vertically in the slot, 4 px above its midpoint.
            int drawY = x + (this.slotH >> 1) - 4;
            GameState.getGameState().focusItem.drawIcon(g, member.icon, 0, 19, drawY);
            if (member.highlighted) {
                // Moves left 4 px per digit of the level: level 12 gives y+10, and the icon is
                // then placed 4 px right of that.
                int levelX = (y + 18) - Integer.toString(member.level).length() * 4;
                drawRankIcon(g, member.level, levelX + 4, (x + this.slotH) - 9);
            }
        }
    }

    /**
     * Red (0xFF0000) for dimmed members, white otherwise, drawn 16 px above y.
     */
    private void drawNameLabel(Graphics g, String name, short x, short y, int value, int maxValue, boolean dimmed) {
        int midleColor = 16777215;
        if (dimmed) {
            midleColor = 16711680;
        }
        TextRenderer.drawText(g, name, x, y - 16, midleColor, 0, 20);
    }

    /**
     * Maps rank 3 to 0, rank 2 to 1 and any other rank to 2.
     */
    public void drawRankIcon(Graphics g, byte rank, int x, int y) {
        byte rankIcon = (byte) 0;
        if (rank == 3) {
            rankIcon = (byte) 0;
        } else if (rank == 2) {
            rankIcon = (byte) 1;
        } else {
            rankIcon = (byte) 2;
        }
    }

    /**
     * Black text, each line one font height below the previous one; a null array draws nothing.
     */
    public void drawLines(Graphics g, String[] lines, int drawX, int drawY, byte anchor) {
        if (lines != null) {
            g.setColor(0);
            byte yOffset = (byte) 0;
            while (yOffset < lines.length) {
                g.drawString(lines[yOffset], drawX, (GameConfig.fontHeight * yOffset) + drawY, anchor);
                yOffset = (byte) (yOffset + 1);
            }
        }
    }

    /**
     * title1 is centred near the top only when non-empty, and title2 is centred below it in the
     * colour passed as buttonX.
     */
    public void drawTitleBar(Graphics graphics, String title1, String title2, int buttonX, String buttonLabel) {
        short titleY = (short) (GameConfig.timeout - (GameConfig.fontHeight * 2 + GameConfig.bossId + 31));
        UiRenderer.getInstance().drawBackdrop(13866046);
        if (!(title1 == null || title1.equals(""))) {
            TextRenderer.drawText(graphics, title1, GameConfig.armorMax / 2, 7, GameConfig.colorValues[1], GameConfig.colorValues[0], 17);
        }
        graphics.setColor(buttonX);
        graphics.drawString(title2, GameConfig.armorMax / 2, (GameConfig.fontHeight + GameConfig.bossId) + 8, 17);
        if (!(buttonLabel == null || buttonLabel.equals(""))) {
            graphics.setColor(0);
            // Anchor 20 is top-left. With armorMax 240, title2 width 60 and chatLabelWidth 20, x
            // is 160, which is 10 px past the right end of the centred title2 (90..150).
            graphics.drawString(buttonLabel, (short) ((GameConfig.armorMax + GameConfig.font.stringWidth(title2) + GameConfig.chatLabelWidth) / 2), (GameConfig.fontHeight + GameConfig.bossId) + 8, 20);
        }
    }

    /**
     * Clears the queue and pauses before selecting. An id missing from the table passes null to
     * addItemInfo.
     */
    public void selectEntryById(Hashtable table, int id) {
        this.actionQueue2 = null;
        GameState.getGameState().isPaused = true;
        if (BattleUi.getInstance() != null) {
            BattleUi.getInstance().selectEntry(table, id);
        }
        addItemInfo((RecordData) table.get(new Integer(id)));
    }

    /**
     * Same reset as selectEntryById, without a table lookup or BattleUi selection.
     */
    public void selectTask(RecordData item) {
        this.actionQueue2 = null;
        GameState.getGameState().isPaused = true;
        addItemInfo(item);
    }

    private void appendToQueue(Vector data) {
        this.actionQueue2 = appendVector(this.actionQueue2, data);
    }

    /**
     * Returns a new array one longer than the input, so callers must keep the returned array. A
     * null input gives a one-element array, and each call copies all existing references.
     */
    public Vector[] appendVector(Vector[] vectors, Vector data) {
        if (vectors == null) {
            Vector[] newArr = new Vector[1];
            newArr[0] = data;
            return newArr;
        }
        Vector[] previous = vectors;
        Vector[] grown = new Vector[(previous.length + 1)];
        System.arraycopy(previous, 0, grown, 0, previous.length);
        grown[previous.length] = data;
        return grown;
    }
}
