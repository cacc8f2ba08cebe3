/*
 * Keeps per-slot team entries, a single duel's timers and a slot selection, and draws the game's
 * numeric glyphs, bordered panels, roster rows and title bars for the shared GameState and
 * PlayerHero singletons. Slot updates find an entry by walking GameState.packetBuffer, whose bytes
 * index into GameState.messageQueue, and then change that entry in place. drawPlayerRow depends on
 * those entries: the cooldown, duration, hidden, range and power values set by setSlotLevel and
 * setSlotRange are what its card layout shows. Duel state is only filled in by startDuel when the
 * opponent is in npcTable, and endDuel clears it and sets duelPlayerId to -1. updateFromTable and
 * setCurrentEntry both null rosterLists and pause the game before building new lines.
 */
package game;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Slot settings, duel state, auto-action choice, and the drawing helpers for numbers,
// panels and player rows.
public class SceneManager implements Drawable, GameScreen {
    private final String secondsSuffix = "秒";
    private final String confirmGoPrompt = "是否前往";
    public final String questionMark = "？";
    private final String loadingMapText = "正在加载地图...";
    public final String deathPromptText = "你已死亡，是否在最近的复活点重生？";
    public final String chatHistoryTitle = "聊天记录";
    public final String viewLabel = "查　　看";
    public byte pendingAction;
    /**
     * -1 means no slot chosen; only findClickedSlot sets it, and only to a slot index that passed
     * isSlotValid.
     */
    public byte selectedSlot = -1;
    public byte[] cellIndices;
    public int anchorY;
    public boolean duelActive;
    public int duelPlayerId;
    /**
     * The three duel times are held in milliseconds; startDuel multiplies its second-based
     * arguments by 1000.
     */
    public int duelTimeLeft;
    public int duelCountdown;
    public int duelDuration;
    SpriteAnimation sceneRenderer;
    /**
     * nameOffsetX and rowHeight set the card layout in drawPlayerRow; with a height of 33 the name
     * baseline falls at y + 20 and the quality icon at y + 12.
     */
    private byte nameOffsetX = 38;
    private byte rowHeight = 33;
    /**
     * Shifts the left-hand slot panel horizontally, so hit tests in findClickedSlot follow
     * wherever that panel is drawn.
     */
    int offsetX = 0;
    private byte animFrame;
    /**
     * Set to null by updateFromTable and setCurrentEntry, then grown one list at a time through
     * appendList.
     */
    public Vector[] rosterLists;

    /**
     * Changes only the first entry whose kind equals id, then stops; if none matches, nothing
     * changes. A cooldown of 0 marks the entry hidden, which makes drawNameText use its other
     * color. A duration of -1 leaves the stored duration as it is. Afterwards the cooldown is
     * capped at the duration unless the duration is -1. Example: cooldown 150 with duration 120
     * stores 120.
     */
    public void setSlotLevel(int id, int cooldown, int duration) {
        byte index = 0;
        while (index < GameState.getInstance().packetBuffer.length) {
            byte slot = GameState.getInstance().packetBuffer[index];
            TeamMember entry = (TeamMember)GameState.getInstance().messageQueue.elementAt(slot);
            if (entry.kind != id) {
                ++index;
                continue;
            }
            if (cooldown == 0) {
                entry.hidden = true;
            } else {
                entry.hidden = false;
            }
            entry.cooldown = cooldown;
            if (duration != -1) {
                entry.duration = duration;
            }
            int maxDuration = entry.duration;
            if (maxDuration != -1 && entry.cooldown > maxDuration) {
                entry.cooldown = maxDuration;
            }
            break;
        }
    }

    /**
     * Works like setSlotLevel for range and power: only the first matching entry is changed, power
     * -1 keeps the old power, and range is capped at power. Example: range 9 with power 6 stores
     * 6. Unlike setSlotLevel, it does not touch hidden.
     */
    public void setSlotRange(int id, int range, int power) {
        byte index = 0;
        while (index < GameState.getInstance().packetBuffer.length) {
            byte slot = GameState.getInstance().packetBuffer[index];
            TeamMember entry = (TeamMember)GameState.getInstance().messageQueue.elementAt(slot);
            if (entry.kind != id) {
                ++index;
                continue;
            }
            entry.range = range;
            if (power != -1) {
                entry.power = power;
            }
            int maxPower = entry.power;
            if (maxPower != -1 && entry.range > maxPower) {
                entry.range = maxPower;
            }
            break;
        }
    }

    /**
     * Calls activateSlot(0) as soon as any unit's maxHp is at most 20 percent of its maxMp, using
     * integer division, and calls removeStatus(0) only when no unit qualifies. Example: 30 * 100 /
     * 200 = 15, which triggers it. An empty table always takes the removeStatus path.
     */
    public void refreshHealthAlert() {
        Enumeration enumeration = GameState.getInstance().serverTable.elements();
        while (enumeration.hasMoreElements()) {
            UnitData unit = (UnitData)enumeration.nextElement();
            if (unit.maxHp * 100 / unit.maxMp <= 20) {
                activateSlot((short)0);
                return;
            }
        }
        removeStatus((short)0);
    }

    /**
     * Runs only while no action is pending, and picks a setRgb call from the first condition that
     * matches. A negative tickCount wins over everything, then weatherType 1, 4 and 5, then the
     * map loader's state. Because of that order, weatherType 3 is only checked when the map loader
     * is not busy. With weatherType 5 and sound disabled, no call is made.
     */
    public void chooseAutoAction() {
        if (pendingAction == 0) {
            if (GameState.getInstance().tickCount < 0) {
                if (!PlayerHero.instance.isInvulnerable) {
                    setRgb(cellIndices[0], 100, 3);
                } else {
                    setRgb(cellIndices[0], 1, 3);
                }
            } else if (GameState.getInstance().weatherType == 1) {
                if (GameState.getInstance().spriteLoader.ready) {
                    if (GameState.getInstance().spriteLoader.animating && GameState.getInstance().spriteLoader.initialized) {
                        if (!GameState.getInstance().spriteLoader.interactive) {
                            setRgb(0, 17, 2);
                        } else {
                            setRgb(0, 7, 2);
                        }
                    } else {
                        setRgb(0, 100, 2);
                    }
                } else {
                    setRgb(0, 7, 2);
                }
            } else if (GameState.getInstance().weatherType == 4) {
                if (GameState.getInstance().textRenderer.hasMessage) {
                    setRgb(0, 14, 2);
                } else {
                    setRgb(0, 100, 2);
                }
            } else if (GameState.getInstance().weatherType == 5) {
                if (GameState.getInstance().soundManager.enabled) {
                    if (GameState.getInstance().soundManager.mode == 0) {
                        setRgb(0, 4, 2);
                    } else {
                        setRgb(0, 14, 2);
                    }
                }
            } else if (!GameState.getInstance().mapLoader.isBusy) {
                if (GameState.getInstance().weatherType == 3) {
                    setRgb(0, 100, 2);
                } else if (GameState.getInstance().mapLoader.ownerId == PlayerHero.instance.ownerId) {
                    setRgb(0, 4, 2);
                } else {
                    setRgb(0, 100, 2);
                }
            } else if (PlayerHero.instance.skillCooldown > 0 && PlayerHero.instance.skillActive) {
                setRgb(0, 100, 2);
            } else if (GameState.getInstance().mapLoader.phase == 5) {
                setRgb(0, 100, 2);
            } else {
                setRgb(0, 5, 2);
            }
        }
    }

    /**
     * Every player first gets hudMode 2. The hero then switches to mode 1 with its own icon
     * settings. The minimap image is loaded only the first time, while it is still null.
     */
    public void applyTeamState(Player player) {
        player.hudMode = 2;
        if (player.id == PlayerHero.instance.id) {
            if (GameState.getInstance().minimapImage == null) {
                GameState.getInstance().minimapImage = ImageLoader.load("conceal", "ingame");
            }
            player.hudMode = 1;
            player.iconType = 1;
            player.iconFrame = 0;
            player.iconDir = 1;
        } else if (GameState.getInstance().tickCount == player.id) {
            PlayerHero.instance.resetPlayerState();
        }
    }

    /**
     * Reverses applyTeamState. The hero gets a different icon type, frame and direction, and every
     * other player's hudMode goes back to 0.
     */
    public void resetTeamState(Player player) {
        if (player.id == PlayerHero.instance.id) {
            player.iconType = 2;
            player.iconFrame = 3;
            player.iconDir = -1;
        } else {
            player.hudMode = 0;
        }
    }

    // Slots are 9-pixel cells, 10 per row; the right-hand panel's slots start at index 20.
    public byte findClickedSlot() {
        // Each panel has two 72x9 rows: a top row at y and a bottom row 9 pixels lower. A row is
        // only tested when its item exists, and because of the short-circuit the bottom row is
        // skipped once the top row has matched.
        byte result = -1;
        if (PlayerHero.instance.topItem != null && GameCanvas.getInstance().consumeTapInside(GameState.maxHp + offsetX, GameState.maxMp, 72, 9) || PlayerHero.instance.bottomItem != null && GameCanvas.getInstance().consumeTapInside(GameState.maxHp + offsetX, GameState.maxMp + 9, 72, 9)) {
            int dx = GameCanvas.getInstance().tapX - GameState.maxHp - offsetX;
            int dy = GameCanvas.getInstance().tapY - GameState.maxMp;
            // Example: a tap 20 pixels right and 12 pixels down from the panel origin gives 20/9 =
            // 2 and 12/9 = 1, so slot 2 + 10 = 12.
            result = (byte)(dx / 9 + dy / 9 * 10);
            if (isSlotValid(result)) {
                selectedSlot = result;
            } else {
                result = -1;
            }
        }
        // This block runs even when the left panel matched, so a hit here replaces the earlier
        // result, and an invalid slot here resets it to -1.
        if (GameState.getInstance().mapLoader != null && (GameState.getInstance().mapLoader.topItem != null && GameCanvas.getInstance().consumeTapInside(GameState.maxAttack - 72, GameState.maxDefense, 72, 9) || GameState.getInstance().mapLoader.bottomItem != null && GameCanvas.getInstance().consumeTapInside(GameState.maxAttack - 72, GameState.maxDefense + 9, 72, 9))) {
            // Here dx is measured leftward from the panel's right edge at maxAttack. Example: a
            // tap 30 pixels left of that edge in the top row gives 30/9 = 3, so slot 3 + 20 = 23.
            int dx = GameState.maxAttack - GameCanvas.getInstance().tapX;
            int dy = GameCanvas.getInstance().tapY - GameState.maxDefense;
            result = (byte)(dx / 9 + dy / 9 * 10 + 20);
            if (isSlotValid(result)) {
                selectedSlot = result;
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Does nothing unless npcTable exists and holds the player. The duel starts inactive, and all
     * three times are stored in milliseconds.
     */
    public void startDuel(int playerId, byte duration, byte countdown, short seconds) {
        if (GameState.getInstance().npcTable != null && (Player)GameState.getInstance().npcTable.get(new Integer(playerId)) != null) {
            duelPlayerId = playerId;
            duelActive = false;
            duelTimeLeft = seconds * 1000;
            duelCountdown = countdown * 1000;
            duelDuration = duration * 1000;
            // The countdown is divided back to whole seconds for the toast, so a countdown of 5
            // shows 5.
            GameCanvas.getInstance().addToast(new StringBuffer().append(duelCountdown / 1000).append("秒后开始决斗").toString());
        }
    }

    /**
     * The result toast appears only when asked for, but the duel state is always cleared.
     */
    public void endDuel(boolean showResult) {
        duelActive = false;
        duelTimeLeft = 0;
        if (showResult) {
            GameCanvas.getInstance().addToast("决斗结束");
        }
        if (GameState.getInstance().npcTable != null) {
            Player player = (Player)GameState.getInstance().npcTable.get(new Integer(duelPlayerId));
            if (player != null) {
                player.selected = false;
                // If the opponent is the one whose id equals tickCount, the hero's target goes
                // back to the map loader.
                if (duelPlayerId == GameState.getInstance().tickCount) {
                    PlayerHero.instance.setTarget(GameState.getInstance().mapLoader);
                }
            }
        }
        // Cleared last, because the lookup above still needs the opponent's id.
        duelPlayerId = -1;
    }

    /**
     * Cycles animFrame through 0 to 12, giving 13 frames, and goes back to 0 after 12.
     */
    public void advanceAnimFrame() {
        animFrame++;
        if (animFrame > 12) {
            animFrame = 0;
        }
    }

    public void drawFrame(Graphics graphics, int x, int y) {
        GameState.getInstance().tipPanel.paintSequenceAt(graphics, 0, 0, x, y);
    }

    // Digits come from a strip image of 5x8 glyphs, drawn 7 pixels apart.
    public void drawNumber(Graphics graphics, int value, int x, int y) {
        StringBuffer buffer = new StringBuffer(Integer.toString(value));
        int marker = -1;
        for (int index = 0; index < buffer.length(); index++) {
            int digit = buffer.charAt(index) - 48;
            try {
                GraphicsUtil.drawImageRegion(GameState.getInstance().logoImage, x + index * 7, y, digit * 5, 0, 5, 8, 0, 20);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws a sign glyph first and then the absolute value one 7-pixel cell to the right.
     * Non-negative values use buttonImage with the sign at column 60; negative values use
     * frameImage with the sign at column 55. Example: -42 draws the sign at x, the 4 at x + 7 and
     * the 2 at x + 14. If the chosen image is null, nothing is drawn.
     */
    public void drawSignedNumber(Graphics graphics, int value, int x, int y) {
        int sign = 1;
        if (value < 0) {
            value = -value;
            sign = 0;
        }
        StringBuffer buffer = new StringBuffer(Integer.toString(value));
        int marker = -1;
        if (sign != 0) {
            if (GameState.getInstance().buttonImage != null) {
                GraphicsUtil.drawImageRegion(GameState.getInstance().buttonImage, x, y, 60, 0, 5, 8, 0, 20);
            }
        } else if (GameState.getInstance().frameImage != null) {
            GraphicsUtil.drawImageRegion(GameState.getInstance().frameImage, x, y, 55, 0, 5, 8, 0, 20);
        }
        for (int index = 0; index < buffer.length(); index++) {
            int digit = buffer.charAt(index) - 48;
            try {
                if (sign != 0) {
                    if (GameState.getInstance().buttonImage != null) {
                        GraphicsUtil.drawImageRegion(GameState.getInstance().buttonImage, x + (index + 1) * 7, y, digit * 5, 0, 5, 8, 0, 20);
                    }
                } else if (GameState.getInstance().frameImage != null) {
                    GraphicsUtil.drawImageRegion(GameState.getInstance().frameImage, x + (index + 1) * 7, y, digit * 5, 0, 5, 8, 0, 20);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Uses the same glyph layout as drawNumber, but with bgImage and without a null check or try
     * block, so a failure while drawing is passed to the caller.
     */
    public void drawPlainNumber(Graphics graphics, int value, int x, int y) {
        StringBuffer buffer = new StringBuffer(Integer.toString(value));
        int marker = -1;
        for (int index = 0; index < buffer.length(); index++) {
            int digit = buffer.charAt(index) - 48;
            GraphicsUtil.drawImageRegion(GameState.getInstance().bgImage, x + index * 7, y, digit * 5, 0, 5, 8, 0, 20);
        }
    }

    /**
     * Centers the image vertically on one text line. Example: with a font height of 16 and an
     * image 10 pixels tall, it is drawn at y + 3. A null image draws nothing.
     */
    public void drawCenteredImage(Graphics graphics, Image image, short x, short y, byte align) {
        if (image != null) {
            GraphicsUtil.drawImage(image, x, (short)(y + (GameConfig.fontHeight - image.getHeight()) / 2), align);
        }
    }

    /**
     * With an icon, the first 19 pixels are reserved: x = 10 and width = 100 make a box at 29 that
     * is 81 wide, and the icon is drawn back at x = 10, 7 pixels down. The fill comes first so the
     * two-pixel border lines drawn after it stay on top. A negative value draws no number.
     */
    public void drawPanel(Graphics graphics, int value, int x, int y, int width, int height, boolean hasIcon) {
        int pad = 0;
        int iconWidth = 19;
        short left;
        if (hasIcon) {
            left = (short)(x + iconWidth);
            width -= iconWidth;
        } else {
            left = (short)x;
        }
        graphics.setColor(11440201);
        graphics.fillRect(left, y, width, height);
        graphics.setColor(8740692);
        graphics.drawLine(left, y, left + width - 1, y);
        graphics.drawLine(left, y, left, y + height - 1);
        graphics.setColor(6298376);
        graphics.drawLine(left + 1, y + 1, left + 1 + width - 2, y + 1);
        graphics.drawLine(left + 1, y + 2, left + 1, y + height - 2);
        graphics.setColor(11967068);
        graphics.drawLine(left + width - 2, y + 1, left + width - 2, y + 1 + height - 2);
        graphics.drawLine(left + 1, y + height - 2, left + 1 + width - 2, y + height - 2);
        graphics.setColor(16777164);
        graphics.drawLine(left, y + height - 1, left + width - 1, y + height - 1);
        graphics.drawLine(left + width - 1, y, left + width - 1, y + height - 1);
        if (value >= 0) {
            drawNumber(graphics, value, (short)(left + 4), y + 4);
        }
        if (hasIcon) {
            drawFrame(graphics, left - iconWidth, y + 7);
        }
    }

    public void drawPlayerRow(Graphics graphics, TeamMember entry, short x, short y, byte align) {
        int rowPadX = 0;
        int rowPadY = 0;
        if (entry.locked) {
            int color = entry.active ? 1268117 : 13898001;
            int shadow = 16777215;
        } else {
            int color;
            color = GameConfig.rarityColors[0];
        }
        // With a menu layer present, rows use the list style: label on the left, rank tag on the
        // right. Otherwise they use the card style with name, icons and tier.
        if (GameCanvas.getInstance().menuLayer != null) {
            // The tag moves left by the scroll bar width only while the slider is visible.
            ChatManager.getInstance().nameWidth = GameCanvas.getInstance().sliderVisible ? (int)ScrollList.barWidth : 0;
            String nameText = ChatManager.getInstance().getEntryText(entry);
            // The entry text is only used to measure width. The tag is placed 21 pixels further
            // left than the measured width, measured from the screen width in hpBonus.
            short rightX = (short)(GameConfig.hpBonus - GameConfig.defaultFont.stringWidth(nameText) - 18 - 3);
            int color;
            if (entry.rank == 3) {
                color = entry.locked ? 12912648 : GameConfig.rarityColors[0];
            } else if (entry.rank == 2) {
                color = entry.locked ? 15621517 : GameConfig.rarityColors[0];
            } else {
                color = entry.locked ? 0 : GameConfig.rarityColors[0];
            }
            graphics.setColor(color);
            graphics.drawString(entry.label, x, y, 20);
            if (entry.rank == 1) {
                graphics.drawString("队员", rightX - ChatManager.getInstance().nameWidth, y, 20);
            } else if (entry.rank == 2) {
                graphics.drawString("助手", rightX - ChatManager.getInstance().nameWidth, y, 20);
            } else if (entry.rank == 3) {
                graphics.drawString("队长", rightX - ChatManager.getInstance().nameWidth, y, 20);
            }
        } else {
            // Passes y + 20; drawNameText subtracts 16, so the name is drawn with its top at y +
            // 4.
            drawNameText(graphics, entry.label, (short)(x + nameOffsetX), (short)(y + rowHeight / 2 + 4), entry.cooldown, entry.duration, entry.hidden);
            sceneRenderer.paintSequenceAt(graphics, 0, 0, 0, y);
            drawLeftIcon(graphics, entry.cooldown, entry.duration, 0, y);
            drawRightIcon(graphics, entry.range, entry.power, 0, y);
            int iconY = y + (rowHeight >> 1) - 4;
            GameState.getInstance().loginPanel.paintSequenceAt(graphics, entry.quality, 0, 19, iconY);
            if (entry.locked) {
                // Moves the tier text left by 4 pixels for each digit, so wider numbers stay near
                // the icon.
                int tierX = x + 18 - Integer.toString(entry.tier).length() * 4;
                selectRoleColor(graphics, entry.tier, tierX + 4, y + rowHeight - 9);
            }
        }
    }

    /**
     * Hidden entries, which are those with a cooldown of 0 set by setSlotLevel, are drawn in a
     * second color. The text is outlined and anchored TOP|LEFT 16 pixels above y.
     */
    private void drawNameText(Graphics graphics, String text, short x, short y, int cooldown, int duration, boolean hidden) {
        int color = 16777215;
        if (hidden) {
            color = 16711680;
        }
        TextRenderer.drawOutlinedText(graphics, text, x, y - 16, color, 0, 20);
    }

    public void selectRoleColor(Graphics graphics, byte rank, int x, int y) {
        int base = 0;
        if (rank == 3) {
            int level = 0;
        } else if (rank == 2) {
            int level = 1;
        } else {
            int level = 2;
        }
    }

    /**
     * A null array draws nothing. Each line is one font height lower: with 3 lines and a font
     * height of 14, they are drawn at y, y + 14 and y + 28.
     */
    public void drawTextLines(Graphics graphics, String[] lines, int x, int y, byte align) {
        if (lines == null) {
            return;
        }
        graphics.setColor(0);
        for (byte index = 0; index < lines.length; index++) {
            graphics.drawString(lines[index], x, y + index * GameConfig.fontHeight, align);
        }
    }

    public void drawTitleBar(Graphics graphics, String title, String subtitle, int color, String trailing) {
        short titleY = (short)(GameConfig.mpBonus - (GameConfig.fontHeight * 2 + GameConfig.scrollOffset + 31));
        // The background is drawn first so that the title, subtitle and trailing text appear on
        // top of it. The title and subtitle are centered horizontally with anchor TOP|HCENTER at
        // half of hpBonus.
        UiRenderer.getInstance().drawBackground(13866046);
        if (title != null && !title.equals("")) {
            TextRenderer.drawOutlinedText(graphics, title, GameConfig.hpBonus / 2, 7, GameConfig.colorPalette[1], GameConfig.colorPalette[0], 17);
        }
        graphics.setColor(color);
        graphics.drawString(subtitle, GameConfig.hpBonus / 2, GameConfig.fontHeight + GameConfig.scrollOffset + 8, 17);
        if (trailing != null && !trailing.equals("")) {
            // Places the trailing text just after the centered subtitle. Example: hpBonus 240,
            // subtitle width 60 and chatLabelWidth 10 give 155, while the subtitle covers 90 to
            // 150.
            short trailingX = (short)((GameConfig.hpBonus + GameConfig.defaultFont.stringWidth(subtitle) + GameConfig.chatLabelWidth) / 2);
            graphics.setColor(0);
            graphics.drawString(trailing, trailingX, GameConfig.fontHeight + GameConfig.scrollOffset + 8, 20);
        }
    }

    /**
     * If id is not in the table, Hashtable.get returns null and buildItemLines receives null.
     */
    public void updateFromTable(Hashtable table, int id) {
        rosterLists = null;
        GameState.getInstance().isPaused = true;
        if (ChatManager.getInstance() != null) {
            ChatManager.getInstance().updateFromTable(table, id);
        }
        buildItemLines((UnitData)table.get(new Integer(id)));
    }

    /**
     * Does the same reset as updateFromTable, but takes the unit directly and skips ChatManager.
     */
    public void setCurrentEntry(UnitData unit) {
        rosterLists = null;
        GameState.getInstance().isPaused = true;
        buildItemLines(unit);
    }

    private void appendList(Vector list) {
        rosterLists = appendVector(rosterLists, list);
    }

    /**
     * Returns a new array one element longer and leaves the array passed in unchanged. A null
     * array gives a single-element array. Each append copies every existing element, so building n
     * lists copies about n²/2 references.
     */
    public Vector[] appendVector(Vector[] lists, Vector list) {
        Vector[] result;
        if (lists == null) {
            result = new Vector[1];
            result[0] = list;
        } else {
            Vector[] previous = lists;
            result = new Vector[previous.length + 1];
            System.arraycopy(previous, 0, result, 0, previous.length);
            result[previous.length] = list;
        }
        return result;
    }
}
