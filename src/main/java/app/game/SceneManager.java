/*
 * Draws the in-game HUD onto an MIDP Graphics: the hotbar strip with its segmented HP bar, the
 * player status panel, the target panel, the targeting layer and the charge bar. renderHotbar
 * calls drawSlot and drawInventory, then paints the HP strip and, on pointer devices, the touch
 * buttons. drawStatusPanel draws the player side, then picks one target source from GameState and
 * writes GameState.maxAttack and maxDefense, which its own selection rectangle and the target's
 * drawAt read afterwards. The sprite fields (panelFrames, leftPanel, sceneRenderer, minimapFrame,
 * chatButton) must be set before drawing. Every clipped gauge resets the clip to the full hpBonus
 * by mpBonus area.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the in-game HUD: hotbar, status panels, target frame and gauges.
 */
public class SceneManager implements Drawable, Renderable
{
    /** Animation drawn at the cursor position while targeting */
    private SpriteAnimation flagView;
    /** Hotbar slot frames */
    public SpriteAnimation panelFrames[];
    private final String secondLabel = "秒";
    public final String unknownText = "？";
    /** Death dialog text */
    public final String deathPromptText = "你已死亡，是否在最近的复活点重生？";
    /** Chat History */
    public final String chatHistoryTitle = "聊天记录";
    public final String viewLabel = "查　　看";
    public final String privateChatLabel = "私　　聊";
    /** Touch button images */
    public SpriteAnimation chatButton;
    /**
     * Passed unchanged as the last argument of drawSideButtons in drawTarget.
     */
    public boolean enabled = false;
    /** Frame of the target panel (upper right) */
    SpriteAnimation minimapFrame;
    /** Target mode: 1 and 2 select the map layer that is drawn */
    public byte confirmFlag;
    /** Selected item index */
    public byte selectedSlot = -1;
    /** Display image cache. Image name + Image */
    public Hashtable imageCache;
    /**
     * Index into cellCoords of the marked cell; a negative value draws no cell marker.
     */
    public byte lastCell;
    /** Cursor position on the map */
    public short cursorPos[];
    /** Map positions of the selectable cells */
    private short cellCoords[][];
    /**
     * A value of -1 stops drawTarget from drawing activeView.
     */
    public byte activeEffect;
    /** Arguments passed on to the side buttons */
    public byte cellIndices[];

    /** Backdrop of the player status panel */
    SpriteAnimation leftPanel;
    /** Gauge images drawn by the icon gauges */
    SpriteAnimation sceneRenderer;
    /** Position */
    public short panelX;
    /**
     * Added to baseHeight to give the step between hotbar slots, and used in the frame offset of
     * drawSlotSide.
     */
    public byte offsetX2;
    /**
     * Width of one hotbar slot; the slot step is baseHeight + offsetX2.
     */
    public byte baseHeight;
    /**
     * Extra horizontal shift added to each icon position inside its slot.
     */
    public byte columnGap;

    /** 0: first hotbar page, 1: second hotbar page */
    public byte slotSide;
    /**
     * Static, so one bubble is shared by every instance; drawTarget draws it when activeEffect is
     * not -1.
     */
    public static MessageBubble activeView;
    /** Horizontal offset of the status panel */
    int offsetX = 0;
    /**
     * drawBadges gets bottomOffset - 8 as its y, so 26 with the default value.
     */
    private byte bottomOffset = 34;
    /**
     * Base x of drawBadges, which is given barHeight2 + 2 + offsetX.
     */
    public short barHeight2;
    /**
     * Vertical shift added to both the hotbar frame and the slot row.
     */
    private int slotOffset;

    /** Touch button positions */
    private int goldX;
    private int collapseBtnX;
    private int friendBtnX;
    public int chatBtnX;
    private int friendBtnY;
    public int chatBtnY;

    /** Icons of the active states */
    private short[] activeBuffs;

    /**
     * Draws the hotbar frame, the slot row and the ten-segment HP strip along the bottom edge,
     * then the touch buttons.
     */
    private void renderHotbar(Graphics g)
    {
        // bx is the top of the bottom strip: mpBonus is the clip height and menuTabA the strip
        // height.
        int bx = GameConfig.mpBonus - GameConfig.menuTabA;
        drawSlot(g, panelX, bx + 23 + slotOffset - GameConfig.menuTabC);
        drawInventory(g, panelX, bx + slotOffset, slotSide);
        int drawY = bx - GameConfig.menuTabC;
        // The rounded frame spans the full width, from x 0 to hpBonus, at the same top bx.
        GraphicsUtil.drawRoundedFrame(0, GameConfig.mpBonus - GameConfig.menuTabA, GameConfig.hpBonus - 0,
                GameConfig.menuTabA, new int[]
                        { 0x6F4708, 0x6F4708 }, true);
        // The HP strip is split into ten segments with 3-pixel gaps between them.
        int hpSegments = 10;

        // Counts whole filled segments. The long product keeps currentHp * 10 from overflowing,
        // and maxHp must be nonzero. Example: 450 of 1000 gives 4.
        byte fillSeg = (byte) (int) ((long) hpSegments * PlayerHero.instance.currentHp / PlayerHero.instance.maxHp);
        // Clamps to 10 when currentHp exceeds maxHp.
        if (fillSeg >= hpSegments) fillSeg = (byte) hpSegments;
        // Segment width is what remains after nine 3-pixel gaps, split ten ways. Example: hpBonus
        // 240 gives (240 - 27) / 10 = 21.
        byte frameWidth = (byte) ((GameConfig.hpBonus - 3 * (hpSegments - 1) - 0) / hpSegments);
        short h = (short) (GameConfig.menuTabA - 2);
        // Centers the row of segments. With width 21 the row is 24 * 10 - 3 = 237 wide, so x =
        // (240 - 237) / 2 = 1.
        short x = (short) ((GameConfig.hpBonus - ((frameWidth + 3) * hpSegments - 3)) / 2 + 0);
        g.setColor(0x362203);

        // Segment backgrounds
        short lastX = x;
        for (int i = 0; i < hpSegments; i++)
        {
            // Dark backgrounds for every segment come first, so empty segments still show.
            g.fillRect(lastX, GameConfig.mpBonus - h - 1, frameWidth, h);
            lastX += 3 + frameWidth;
        }
        // Filled HP part
        int offSet = (int) (fillSeg * 3 + (long) (GameConfig.hpBonus - hpSegments * 3) * PlayerHero.instance.currentHp / PlayerHero.instance.maxHp);
        // At full or excess HP the fill covers the whole width, whatever rounding gave.
        if (PlayerHero.instance.currentHp >= PlayerHero.instance.maxHp) offSet = GameConfig.hpBonus;

        // No fill is drawn at zero HP.
        if (offSet > 0)
        {
            g.setColor(0xFFE496);
            g.fillRect(x, GameConfig.mpBonus - GameConfig.menuTabA + 1, offSet, h);
            // Highlight lines
            g.setColor(0xB97D30);
            g.drawLine(x, GameConfig.mpBonus - GameConfig.menuTabA + 1, offSet - x, GameConfig.mpBonus - GameConfig.menuTabA + 1);
            g.setColor(0xFBC62E);
            g.drawLine(x, GameConfig.mpBonus - GameConfig.menuTabA + 2, offSet - x, GameConfig.mpBonus - GameConfig.menuTabA + 2);
        }
        // Separators between the segments
        g.setColor(0x6F4708);
        short sepX = x;
        for (int i = 0; i < hpSegments; i++)
        {
            g.fillRect(sepX + frameWidth, GameConfig.mpBonus - h - 1, 3, h);
            sepX += 3 + frameWidth;
        }

        // Touch buttons appear only when the screen reports pointer events; each uses a different
        // sequence of chatButton (2, 5, 3, 4).
        if (GameScreen2.getInstance().hasPointerEvents)
        {
            chatButton.paintSequenceAt(g, 2, 0, chatBtnX, chatBtnY);
            chatButton.paintSequenceAt(g, 5, 0, collapseBtnX, chatBtnY);
            chatButton.paintSequenceAt(g, 3, 0, friendBtnX, friendBtnY);
            chatButton.paintSequenceAt(g, 4, 0, goldX, friendBtnY);
        }

    }

    /**
     *  Draws the hotbar frame of the current page
     *  @param g Canvas Settings
     *  @param x Deviation
     *  @param y Deviation
     */
    public void drawSlot(Graphics g, int x, int y)
    {
        // -1 tells drawSlotSide to use the current page in slotSide.
        drawSlotSide(g, x, y, (byte) -1);
    }

    /**
     *  Draws the hotbar frame
     *  @param g Canvas Settings
     *  @param x Deviation
     *  @param y Deviation
     *  @param target hotbar page, negative for the current one
     */
    public void drawSlotSide(Graphics g, int x, int y, byte target)
    {
        // Any negative page falls back to slotSide.
        if (target < 0) target = slotSide;

        if (target == 0)
        {
            // The frame sits (22 + offsetX2) * 8 to the right of x; with offsetX2 2 that is x +
            // 192.
            panelFrames[0].paintSequence(g, x + (22 + offsetX2) * 8, y);
        }
        else
        {
            panelFrames[1].paintSequence(g, panelX + (22 + offsetX2) * 8, y);
        }
    }

    /**
     *  Left gauge of the status panel, clipped to the filled height
     *  @param g           Canvas Settings
     *  @param currentSkillPoints      Data（Current）
     *  @param maxSkillPoints   Data（Max）
     *  @param rx          Start Position
     *  @param ry          Start Position
     */
    private void drawLeftBadge(Graphics g, int currentSkillPoints, int maxSkillPoints, int rx, int ry)
    {
        // A zero value still sets the clip, but heightLevel is then 25, so nothing of the fill
        // shows. maxSkillPoints must be nonzero.
        if (currentSkillPoints >= 0)
        {
            int amsStatusLevelWidth = 12;
            int amsStatusLevelHeight = 25;
            // The empty share of the 25-pixel gauge. Example: 10 of 20 gives 25 - 12 = 13, so the
            // clip starts 13 rows lower and only the bottom part of sequence 1 shows.
            int heightLevel = amsStatusLevelHeight - (currentSkillPoints * amsStatusLevelHeight / maxSkillPoints);
            GraphicsUtil.setClip(2 + rx, 3 + heightLevel, amsStatusLevelWidth, amsStatusLevelHeight);
            leftPanel.paintSequenceAt(g, 1, 0, rx, ry);
            // Resets the clip so later drawing is not limited to the gauge.
            g.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        }
    }

    /**
     *  Right gauge of the status panel, clipped to the filled height
     *  @param g           Canvas Settings
     *  @param powerCurrent      Data（Current）
     *  @param powerMax      Data（Max）
     *  @param rx          Start Position
     *  @param ry          Start Position
     */
    private void drawRightBadge(Graphics g, int powerCurrent, int powerMax, int rx, int ry)
    {
        // Unlike the left badge, zero draws nothing at all. powerMax must be nonzero.
        if (powerCurrent > 0)
        {
            int amsStatusLevelWidth = 12;
            int amsStatusLevelHeight = 25;
            int heightLevel = amsStatusLevelHeight - (powerCurrent * amsStatusLevelHeight / powerMax);
            // Same fill rule as the left badge, 28 pixels further right, showing sequence 2.
            GraphicsUtil.setClip(28 + rx, 3 + heightLevel, amsStatusLevelWidth, amsStatusLevelHeight);
            leftPanel.paintSequenceAt(g, 2, 0, rx, ry);
            g.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        }
    }

    /**
     *  Left icon gauge, clipped to the filled height
     *  @param g           Canvas Settings
     *  @param currentExp  Data（Current）
     *  @param max         Data（Max）
     *  @param rx          Start Position
     *  @param ry          Start Position
     */
    private void drawLeftIcon(Graphics g, int currentExp, int max, int rx, int ry)
    {
        // Fill height comes from the share of a 24-pixel column. Example: 12 of 24 gives j2 = 12,
        // so only the lower half of sequence 1 of sceneRenderer shows.
        if (currentExp >= 0)
        {
            int amsStatusLevelWidth = 11;
            int amsStatusLevelHeight = 24;
            int j2 = amsStatusLevelHeight - (currentExp * amsStatusLevelHeight / max);
            GraphicsUtil.setClip(rx, ry + j2, amsStatusLevelWidth,
                    amsStatusLevelHeight);
            sceneRenderer.paintSequenceAt(g, 1, 0, rx, ry);
            g.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        }
    }

    /**
     *  Right icon gauge, clipped to the filled height
     *  @param g           Canvas Settings
     *  @param currentRank      Data（Current）
     *  @param max      Data（Max）
     *  @param rx          Start Position
     *  @param ry          Start Position
     */
    private void drawRightIcon(Graphics g, int currentRank, int max, int rx, int ry)
    {
        // Nothing is drawn for zero or negative values; otherwise the fill uses the same 24-pixel
        // rule with sequence 2.
        if (currentRank > 0)
        {
            int amsStatusLevelWidth = 11;
            int amsStatusLevelHeight = 24;
            int j2 = amsStatusLevelHeight - (currentRank * amsStatusLevelHeight / max);
            GraphicsUtil.setClip(24, ry + j2, amsStatusLevelWidth, amsStatusLevelHeight);
            sceneRenderer.paintSequenceAt(g, 2, 0, rx, ry);
            g.setClip(0, 0, GameConfig.hpBonus, GameConfig.mpBonus);
        }
    }

    /**
     *  Hotbar slots with their icons and cooldown overlays
     *  @param g Canvas Settings
     *  @param x Start position
     *  @param y Deviation
     *  @param slotPage hotbar page
     */
    public void drawInventory(Graphics g, int x, int y, byte slotPage)
    {
        int xx = x;
        // Frames are spaced by baseHeight + offsetX2 starting at x.
        for (byte i = 0; i < 8; ++i)
        {
            panelFrames[0].paintSequenceAt(g, 0, 0, xx, y);
            xx += baseHeight + offsetX2;
        }
        // Icons
        int rawX = x - (baseHeight / 2 - 3);
        // Icon rows sit 23 pixels above the frames; images are drawn at y + 3.
        y = y - 23;
        int currentX = rawX;
        for (byte slot = 0; slot < 8; ++slot)
        {
            // Page 1 shifts every slot's table index by 13. Example: mapping 2 on page 1 reads
            // entry 15 of the GameState tables.
            int currentTypeNumber = GameScreen2.getInstance().slotMapping[slot] + (slotPage * 13);
            try
            {
                // Column 4 of statValues picks how the slot is drawn: 2 uses a roomList entry for
                // its cooldown, 3 uses its own columns 1 and 2, and 1 draws only the icon.
                if (GameState.getInstance().statValues[currentTypeNumber][4] == 2)
                {
                    int i4 = rawX + slot * (baseHeight + offsetX2) + columnGap;
                    // The icon image is loaded only once and kept in buttonImages; slots with no
                    // positive id stay without an image.
                    if (GameState.getInstance().buttonImages[currentTypeNumber] == null && GameState.getInstance().slotIds[currentTypeNumber] > 0)
                    {
                        GameState.getInstance().buttonImages[currentTypeNumber] = ImageLoader.loadImage(GameState.getInstance().slotIds[currentTypeNumber] + "",
                                ScreenManager.getFont());
                    }
                    GraphicsUtil.drawImage(GameState.getInstance().buttonImages[currentTypeNumber], i4 - 1, y + 3,
                            Graphics.TOP | Graphics.LEFT);
                    // Column 3 is an index into roomList, and that entry is read as a Sprite2
                    // whose y and x give the cooldown ratio.
                    Sprite2 item = (Sprite2) GameState.getInstance().roomList.elementAt(GameState.getInstance().statValues[currentTypeNumber][3]);
                    /* Cooldown overlay */
                    if (item.y > 0 && item.y >= PlayerHero.instance.skillDelay)
                    {
                        // Overlay rows out of 16. Example: y 500 of x 1000 gives 8 rows, drawn
                        // from the bottom edge of the icon upward.
                        int dHeight = item.y * 16 / item.x;
                        // defenseValues is the ARGB pixel source with row length 16; alpha
                        // processing lets the icon show through.
                        g.drawRGB(
                                GameState.getInstance().defenseValues,
                                0,
                                16,
                                i4 - 1,
                                y + 3
                                + (16 - (dHeight)), 16,
                                dHeight, true);
                    } else if (PlayerHero.instance.skillDelay > 0)
                    {
                        // The shared delay is measured against a fixed 1500. Example: 750 gives 8
                        // rows.
                        int dHeight = PlayerHero.instance.skillDelay * 16 / 1500;
                        g.drawRGB(
                                GameState.getInstance().defenseValues,
                                0,
                                16,
                                i4 - 1,
                                y + 3
                                + (16 - (dHeight)), 16,
                                dHeight, true);
                    }
                }
                else if (GameState.getInstance().statValues[currentTypeNumber][4] == 3)
                {
                    int i4 = rawX + slot * (baseHeight + offsetX2) + columnGap;
                    if (GameState.getInstance().buttonImages[currentTypeNumber] == null && GameState.getInstance().slotIds[currentTypeNumber] > 0)
                    {
                        GameState.getInstance().buttonImages[currentTypeNumber] = ImageLoader.loadImage(GameState.getInstance().slotIds[currentTypeNumber] + "",
                                ScreenManager.getFont());
                    }
                    GraphicsUtil.drawImage(GameState.getInstance().buttonImages[currentTypeNumber], i4 - 1, y + 3,
                            Graphics.TOP | Graphics.LEFT);
                    /* Cooldown overlay */
                    if (GameState.getInstance().statValues[currentTypeNumber][1] > 0 && GameState.getInstance().statValues[currentTypeNumber][1] >= PlayerHero.instance.cooldown)
                    {
                        int dHeight = GameState.getInstance().statValues[currentTypeNumber][1] * 16 / GameState.getInstance().statValues[currentTypeNumber][2];
                        g.drawRGB(
                                GameState.getInstance().defenseValues,
                                0,
                                16,
                                i4 - 1,
                                y + 3
                                + (16 - (dHeight)), 16,
                                dHeight, true);
                    } else if (PlayerHero.instance.cooldown > 0)
                    {
                        int dHeight = PlayerHero.instance.cooldown * 16 / 1500;
                        g.drawRGB(
                                GameState.getInstance().defenseValues,
                                0,
                                16,
                                i4 - 1,
                                y + 3
                                + (16 - (dHeight)), 16,
                                dHeight, true);
                    }
                    // When column 5 is 0, flag image 2 is drawn over the icon, one pixel lower.
                    if (GameState.getInstance().statValues[currentTypeNumber][5] == 0)
                    {
                        GraphicsUtil.drawImageFlags(GameScreen2.currentGraphics, (byte) 2, i4 - 1, y + 3 + 1, 16, 16);
                    }
                }
                else if (GameState.getInstance().statValues[currentTypeNumber][4] == 1)
                {
                    // Kind 1 draws only when column 0 is nonzero, and loads its image with the
                    // small font.
                    if (GameState.getInstance().statValues[currentTypeNumber][0] != 0)
                    {
                        int i4 = rawX + slot * (baseHeight + offsetX2) + columnGap;
                        if (GameState.getInstance().buttonImages[currentTypeNumber] == null && GameState.getInstance().slotIds[currentTypeNumber] > 0)
                        {
                            GameState.getInstance().buttonImages[currentTypeNumber] = ImageLoader.loadImage(GameState.getInstance().slotIds[currentTypeNumber] + "",
                                    ScreenManager.getSmallFont());
                        }
                        GraphicsUtil.drawImage(GameState.getInstance().buttonImages[currentTypeNumber], i4 - 1, y + 3,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            catch (Exception e)
            {
                // A failure in one slot, such as a bad index or cast, is printed, and the loop
                // goes on with the next slot.
                e.printStackTrace();
            }
        }

        int startX = currentX;
        // Nine drawIndexed overlays follow, so slotMapping needs at least nine entries.
        for (byte i = 0; i < 9; ++i)
        {
            int x_pos = startX + i * (baseHeight + offsetX2) + columnGap;
            drawIndexed(g, GameScreen2.getInstance().slotMapping[i], x_pos - 1, y + 2);
        }

    }

    /**
     *  Small two-line gauge centered on x
     */
    public void drawGauge(Graphics g, int x, int y, int curValue, int maxValue, int color1, int color2)
    {
        // Shifts the origin so the 25-pixel bar is centered on x and sits 5 pixels above y.
        // Example: x 100 gives a bar from 88 to 112.
        x = x - 12;
        y = y - 5;
        g.setColor(0xDDDDDD);
        g.fillRect(x, y, 25, 2);
        g.setColor(0x774433);
        g.drawRect(x - 1, y - 1, 26, 3);

        if (curValue > 0)
        {
            // Filled length out of 24. Example: 50 of 100 gives 12; maxValue must be nonzero.
            int len = curValue * 24 / maxValue;
            g.setColor(color1);
            g.drawLine(x, y, x + len, y);
            g.setColor(color2);
            g.drawLine(x, y + 1, x + len, y + 1);
        }
    }

    /**
     *  Targeting layer, cursor and selected cell
     */
    public void drawTarget(Graphics g)
    {
        int mx, my;
        // && binds tighter than ||, so drawing needs either mode 1 with a tileSet or mode 2 with
        // an overlay, and in both cases a flagView.
        if ((confirmFlag == 1 && MapView.getInstance().tileSet != null || confirmFlag == 2
                && MapView.getInstance().overlay != null)
                && flagView != null)
        {
            // The layer is drawn at minus the view offsets, so it scrolls with the camera.
            if (confirmFlag == 1) MapView.getInstance().tileSet.paintSequenceAt(g, 0, 0, -GameState.getInstance().viewWidth, -GameState.getInstance().viewHeight);
            else if (confirmFlag == 2)
                MapView.getInstance().overlay.paintSequenceAt(g, 0, 0, -GameState.getInstance().viewWidth, -GameState.getInstance().viewHeight);

            if (cellCoords != null && (confirmFlag == 1 || confirmFlag == 2))
            {
                // The cursor is stored in map coordinates and turned into screen coordinates with
                // the same view offsets.
                mx = cursorPos[0] - GameState.getInstance().viewWidth;
                my = cursorPos[1] - GameState.getInstance().viewHeight;
                // A sequence of -1 means the cursor animation has nothing to show.
                if (flagView != null && flagView.getSequence() != -1)
                    flagView.paintSequence(g, mx, my);

                if (activeEffect != -1 && activeView != null) activeView.draw(g);
                if (lastCell >= 0)
                {
                    // lastCell must be a valid row of cellCoords; the hero's icon from loginPanel
                    // marks that cell.
                    mx = cellCoords[lastCell][0] - GameState.getInstance().viewWidth;
                    my = cellCoords[lastCell][1] - GameState.getInstance().viewHeight;
                    if (GameState.getInstance().loginPanel != null && ((PlayerHero) PlayerHero.instance).iconIndex >= 0)
                    {
                        GameState.getInstance().loginPanel.paintSequenceAt(g, ((PlayerHero) PlayerHero.instance).iconIndex, 0, mx, my);
                    }
                }
            }
            // The side buttons are drawn whenever the layer is drawn, so cellIndices needs three
            // entries.
            GameScreen2.getInstance().drawSideButtons(g, cellIndices[0], cellIndices[1], cellIndices[2], enabled);
        }
    }

    /*
     * Item list
     */
    private void drawItemList(Graphics g)
    {
        // Rows start at y 34 and move down 34 pixels each.
        short cursor = 34;
        if (GameState.getInstance().packetBuffer != null)
        {
            for (byte i = 0; i < GameState.getInstance().packetBuffer.length; ++i)
            {
                // packetBuffer holds indices into messageQueue, and each entry there is read as an
                // Item2.
                byte k = GameState.getInstance().packetBuffer[i];
                Item2 entry = (Item2) GameState.getInstance().messageQueue.elementAt(k);
                drawPlayerRow(g, entry, (short) 1, cursor, (byte) 20);

                // The rank number is left out when it is -1 or when the entry's slot is 1.
                if (!(entry.slot == 1) && entry.rank != -1)
                {
                    drawSmallNumber(g, entry.rank, 1, cursor);
                }
                cursor += 34;
            }
        }
    }

    /*
     *  State icons, 10 pixels apart
     */
    private void drawIcons(Graphics g, int x, int y)
    {
        Object img = null;
        Object img1 = null;
        // A null list draws nothing.
        if (activeBuffs != null)
        {
            for (int i = 0; i < activeBuffs.length; i++)
            {
                // A missing image leaves its 10-pixel gap, so later icons keep fixed positions.
                Image image = getStateImage(activeBuffs[i]);
                if (image != null)
                {
                    GraphicsUtil.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                x += 10;
            }
        }
    }

    /**
     *  Red bar, right-aligned at x
     */
    private void drawRedBar(Graphics g, int currentMagicPoints, int maxMagicPoints, int x, int y)
    {
        // The bar is drawn leftward from x. A zero value draws nothing, not even the backdrop, and
        // maxMagicPoints must be nonzero.
        if (currentMagicPoints != 0)
        {
            int width = 39;
            // Filled length out of 39. Example: 30 of 60 gives 19, so the lines run from x back to
            // x - 19.
            int length = currentMagicPoints * width / maxMagicPoints;
            g.setColor(0x662115);
            // The backdrop is 41 by 6 and starts one pixel beyond each end of the bar.
            g.fillRect(x - width - 1, y - 1, width + 2, 6);

            g.setColor(0xFF5303);
            g.drawLine(x, y, x - length, y);
            g.setColor(0xFAB798);
            g.drawLine(x, y + 1, x - length, y + 1);
            g.setColor(0xFF5303);
            g.drawLine(x, y + 2, x - length, y + 2);
            g.setColor(0xFF5303);
            g.drawLine(x, y + 3, x - length, y + 3);
        }
    }

    /**
     *  Blue bar, right-aligned at x
     */
    private void drawGreenBar(Graphics g, int currentHealthPoints, int maxHealthPoints, int x, int y)
    {
        // Same layout as drawRedBar with blue colors; zero draws nothing.
        if (currentHealthPoints != 0)
        {
            int width = 39;
            int hp = currentHealthPoints * width / maxHealthPoints;
            g.setColor(0x662115);
            g.fillRect(x - width - 1, y - 1, width + 2, 6);

            g.setColor(0x1CA3F9);
            g.drawLine(x, y, x - hp, y);
            g.setColor(0x9ED9FF);
            g.drawLine(x, y + 1, x - hp, y + 1);
            g.setColor(0x1CA3F9);
            g.drawLine(x, y + 2, x - hp, y + 2);
            g.setColor(0x1CA3F9);
            g.drawLine(x, y + 3, x - hp, y + 3);
        }
    }

    /**
     *  Two-colored 30 pixel bar from a percentage, right-aligned at x
     */
    private void drawDualBar(Graphics g, int currentHpPercentage, int x, int y)
    {
        // Filled length out of 30, minus one because the lines include both ends. Example: 50
        // gives 14, so the filled part runs from x to x - 14.
        int hp = currentHpPercentage * 30 / 100 - 1;
        g.setColor(0xE05817);
        // The end cap at x + 1 is drawn even at 0 percent.
        g.drawLine(x + 1, y + 1, x + 1, y + 2);
        if (currentHpPercentage != 0)
        {
            g.drawLine(x, y + 2, x - hp, y + 2);
            g.setColor(0xE05817);
            g.drawLine(x, y, x - hp, y);
            g.setColor(0xFFF768);
            g.drawLine(x, y + 1, x - hp, y + 1);
            g.setColor(0xFF6002);
            g.drawLine(x, y + 3, x - hp, y + 3);
        }

        // Remaining part
        g.setColor(0x06795C);
        // The far cap at x - 30 is always drawn; the rest of the bar is filled from x - hp - 1 to
        // x - 29.
        g.drawLine(x - 30, y + 1, x - 30, y + 2);
        // At exactly 100 percent there is no rest to draw.
        if (currentHpPercentage != 100)
        {
            g.drawLine(x - hp - 1, y + 2, x - 29, y + 2);
            g.setColor(0x06795C);
            g.drawLine(x - hp - 1, y, x - 29, y);
            g.setColor(0x41FE8A);
            g.drawLine(x - hp - 1, y + 1, x - 29, y + 1);
            g.setColor(0x068850);
            g.drawLine(x - hp - 1, y + 3, x - 29, y + 3);
        }
    }

    /**
     *  Player status panel (upper left) and target panel (upper right)
     */
    private void drawStatusPanel(Graphics g)
    {
        try
        {
            int barY = 0;
            int xx;
            int yy;
            // Layout modes 0 and -1 move the whole player panel 20 pixels right; the portrait x is
            // then 39 instead of 19.
            if (GameConfig2.layoutMode == 0 || GameConfig2.layoutMode == -1)
            {
                xx = 39;
                yy = 20;
                offsetX = yy;
            }
            else
            {
                xx = 19;
                yy = 0;
                offsetX = yy;
            }
            int new_y = 15;
            int xx1 = xx;
            int yy1 = new_y;
            // Backdrop
            leftPanel.paintSequenceAt(g, 0, 0, offsetX, 0);
            drawLeftBadge(g, PlayerHero.instance.skillCurrent, PlayerHero.instance.skillMax, offsetX, 0);
            drawRightBadge(g, PlayerHero.instance.powerCurrent, PlayerHero.instance.powerMax, offsetX, 0);
            // loginPanel must be set; if it is not, the exception skips the rest of the panel for
            // this frame.
            GameState.getInstance().loginPanel.paintSequenceAt(g, ((PlayerHero) PlayerHero.instance).iconIndex, 0, xx1 + 2, yy1);
            drawBadges(g, barHeight2 + 2 + offsetX, bottomOffset - 8);
            // Icon
            drawIcons(g, 50 + offsetX, 6);
            // The hero's bars are placed from the static GameState.maxHp and maxMp, moved by the
            // panel shift.
            PlayerHero.instance.drawHpBars(g, (short) (GameState.maxHp + offsetX), GameState.maxMp);

            // Target panel
            if (GameState.getInstance().tickCount >= 0)
            {
                // The panel is anchored from the right edge. Example: hpBonus 240 and tileWidth
                // 320 give 240 - 3 - 24 = 213.
                int _x = GameConfig.hpBonus - 3 - (GameState.getInstance().tileWidth / 16 + 4);
                int _y = 3;
                int _rx = _x - 12;                          // portrait x
                int _ry = _y + 12;                          // portrait y
                // Because the bars are drawn leftward, hp_rx is their right end, 28 pixels left of
                // the panel.
                int hp_rx = _x - 25 - 3;
                int hp_y1 = _y + 7;                         // first bar
                int hp_y2 = _y + 14;                        // second bar
                int lv_ry = _y + 17;                        // level

                // A kind 3 target that is flagged uses frame 1 of the frame sprite instead of
                // frame 0.
                if (GameState.getInstance().mapLoader != null && GameState.getInstance().mapLoader.kind == 3
                        && ((MapActor) GameState.getInstance().mapLoader).flagged)
                {
                    minimapFrame.paintSequenceAt(g, 0, 1, _x, _y);
                }
                else
                    minimapFrame.paintSequenceAt(g, 0, 0, _x, _y);

                // Only the first source found is drawn, checked in this order: mapLoader, an
                // active spriteLoader, textRenderer, then soundManager.
                if (GameState.getInstance().mapLoader != null)
                {
                    // Weather type 3 uses the target's own avatar animation with a plain HP bar.
                    if (GameState.getInstance().weatherType == 3)
                    {
                        GameState.getInstance().mapLoader.avatarAnimation.paintSequenceAt(g, 0, 0, _rx, _ry);
                        drawGreenBar(g, GameState.getInstance().mapLoader.currentHp, GameState.getInstance().mapLoader.maxHp, hp_rx, hp_y2);
                    }
                    else
                    {
                        // Category 5 portraits are cut from fontImage: a 12 by 23 region at
                        // portraitIndex * 12.
                        if (GameState.getInstance().mapLoader.category != 5)
                        {
                            GameState.getInstance().loginPanel.paintSequenceAt(g, ((Sprite) GameState.getInstance().mapLoader).iconIndex, 0, _rx, _ry);
                        } else
                        {
                            GraphicsUtil.drawImageRegion(GameState.getInstance().fontImage, _rx, _ry, GameState.getInstance().mapLoader.portraitIndex * 12, 0, 12,
                                    23, 0, 3);
                        }

                        // Friendly targets get a current/max bar; others get drawDualBar, which
                        // reads currentHp as a percentage.
                        if (GameState.getInstance().mapLoader.isFriendly)
                            drawGreenBar(g, GameState.getInstance().mapLoader.currentHp, GameState.getInstance().mapLoader.maxHp, hp_rx, hp_y2);
                        else
                            drawDualBar(g, GameState.getInstance().mapLoader.currentHp, hp_rx, hp_y2);
                    }

                    // first bar
                    drawRedBar(g, GameState.getInstance().mapLoader.currentMp, GameState.getInstance().mapLoader.maxMp, hp_rx, hp_y1);
                    drawLevelDigits(g, hp_rx, lv_ry);
                    // These statics are read by the selection rectangle below and by drawAt;
                    // without a mapLoader they keep their earlier values.
                    GameState.maxAttack = (short) (_x);
                    GameState.maxDefense = (short) (_y + 25 + 2);
                    GameState.getInstance().mapLoader.drawAt(g, GameState.maxAttack, GameState.maxDefense);
                }
                else if (GameState.getInstance().spriteLoader != null && GameState.getInstance().spriteLoader.isActive)
                {
                    GameState.getInstance().spriteLoader.avatarAnimation.paintSequenceAt(g, 0, 0, _rx, _ry);
                    // Non-map sources show full bars by passing 1 of 1.
                    drawGreenBar(g, 1, 1, hp_rx, hp_y2);
                    drawRedBar(g, 1, 1, hp_rx, hp_y1);
                }
                else if (GameState.getInstance().textRenderer != null)
                {
                    drawGreenBar(g, 1, 1, hp_rx, hp_y2);
                    drawRedBar(g, 1, 1, hp_rx, hp_y1);
                    GameState.getInstance().textRenderer.avatarAnimation.paintSequenceAt(g, 0, 0, _rx, _ry);
                }
                else if (GameState.getInstance().soundManager != null)
                {
                    GameState.getInstance().soundManager.avatarAnimation.paintSequenceAt(g, 0, 0, _rx, _ry);
                }
            }

            // selectedSlot encodes a 9-pixel grid cell: units give the column, tens the row. Rows
            // 0 and 1 belong to the player panel and grow rightward; 20 and up belong to the
            // target panel and grow leftward.
            if (selectedSlot >= 0)
            {
                g.setColor(0x2ECDF5);
                if (selectedSlot / 10 < 2)
                {
                    // Example: 13 gives column 3, row 1, so x = maxHp - 1 + 27 + offsetX and y =
                    // maxMp - 1 + 9.
                    g.drawRect(
                            GameState.maxHp - 1 + (selectedSlot % 10) * 9
                                    + offsetX, GameState.maxMp - 1
                                    + (selectedSlot / 10) * 9, 9, 9);
                }
                else
                {
                    // Example: 23 gives x = maxAttack - 27 - 9 + offsetX and row (23 - 20) / 10 =
                    // 0.
                    g.drawRect(
                            GameState.maxAttack - (selectedSlot % 10) * 9 - 9
                                    + offsetX, GameState.maxDefense - 1
                                    + ((selectedSlot - 20) / 10) * 9, 9, 9);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure stops the rest of the panel for this frame and is printed rather than
            // thrown.
            e.printStackTrace();
        }

    }

    /**
     * Width of the charge bar
     */
    private short barWidth;

    /**
     * Charge bar with the remaining time
     */
    private void drawChargeBar(Graphics g)
    {
        // A zero or negative cast length is logged and nothing is drawn, which also keeps the
        // divisions below from dividing by zero.
        if (PlayerHero.instance.castedPower <= 0)
        {
            Logger.getInstance().log("Error! 蓄力技能持续时间数据错误!");
            return;
        }
        // Centered horizontally and placed at 9/14 of the clip height.
        int left = (GameConfig.hpBonus - barWidth) / 2;
        int top = GameConfig.mpBonus * 9 / 14;
        // The fill is the elapsed part of the cast. Example: barWidth 100, 300 of 1200 remaining
        // gives 100 - 25 = 75.
        drawHpBar(g, left, top, barWidth -
                PlayerHero.instance.castRemaining * barWidth / PlayerHero.instance.castedPower, barWidth);
        // Remaining time in seconds and tenths
        drawNumber(g, PlayerHero.instance.castRemaining / 1000, PlayerHero.instance.castRemaining % 1000 / 100, left, top + 9, 4);
    }

}
