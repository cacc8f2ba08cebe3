/*
 * Draws the battle HUD each frame: the player's portrait with vertical gauges, a target panel with
 * horizontal bars, the bottom card-slot strip with charge and cooldown overlays, a segmented
 * progress bar, a scrolled map layer with a position marker, and a centred skill-charge bar.
 * Almost every value is read on demand from singletons (GameState, BattlePlayer.instance,
 * GameScreen2, WorldMap), and GameConfig.armorMax and GameConfig.weaponMax serve as the full clip
 * width and height. Layout fields such as layoutX, columnCount, iconIndexA and layoutE, and the
 * sprite fields, must be set before drawing. drawPlayerHud also writes GameState.maxSp and
 * GameState.maxExp, which its own cursor rectangle then reads.
 */
package game;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud implements PanelLayout, Renderable {

    /** 选择光标位置，-1表示不显示 */
    public byte cursorIndex = (byte) -1;
    /**
     * Three values passed in order to GameScreen2.drawSoftKeys at the end of drawTarget, together
     * with active2.
     */
    public byte[] cursorPos;
    public boolean active2 = false;

    private short barWidth; // 进度条宽度
    public byte mapType; // 地图类型

    /**
     * Marker drawn at selectedPosition while its frame is not -1; drawTarget draws nothing at all
     * while this is null.
     */
    private Sprite visibleLines;
    // 存储有效区域中心点坐标
    private short[][] areaPoints;
    /**
     * A value of -1 suppresses the effectPlayer draw in drawTarget.
     */
    public byte effectIndex;
    /**
     * Index into areaPoints; any negative value skips the hero icon.
     */
    public byte lastIndex2;
    /**
     * Map-space x at [0] and y at [1]; drawTarget subtracts mapX and mapY to place visibleLines on
     * screen.
     */
    public short[] selectedPosition;
    /**
     * State ids, each drawn as an icon 10 pixels right of the previous one.
     */
    private short[] activeStates;

    public Hashtable imageCache;
    /**
     * Side used by drawSlotOnSide when it is given a negative side.
     */
    public byte currentSide;
    public static SceneBattle effectPlayer;
    /**
     * Base x for the star row in drawPlayerHud, before the +2 and hudOffsetX shifts.
     */
    public short hpValue;
    /**
     * Added to iconIndexA to form the slot pitch, and scaled by 8 in drawSlotOnSide.
     */
    public byte columnCount;
    /**
     * Width part of the slot pitch; half of it, less 3, also shifts the card column left.
     */
    public byte iconIndexA;
    /**
     * Extra x offset added to every card icon and slot number in drawSlots.
     */
    public byte layoutE;
    public short layoutX;
    Sprite hpBarSprite;
    Sprite mpBarSprite;
    Sprite levelFrame;
    public Sprite[] barSprites;
    public Sprite statusSprites;
    /**
     * Touch hotspot positions, drawn by drawSegmentBar only when the screen reports a pointer.
     */
    public int centerX3;
    public int centerY2;
    private int hotspotX2;
    private int hotspotX3;
    private int hotspotX5;
    private int hotspotY3;
    private int lastIndex;
    private final String labelUnitA = "\u79d2";
    public final String questionMark = "\uff1f";
    public final String confirmPromptText = "\u60f3\u8981\u590d\u6d3b\u4f60\uff0c\u662f\u5426\u63a5\u6536\uff1f";
    public final String chatHistoryLabel = "\u804a\u5929\u8BB0\u5F55";
    public final String viewLabel = "\u67E5\u3000\u3000\u770B";
    public final String privateChatLabel = "\u79C1\u3000\u3000\u804A";

    /**
     * Only the star row uses this field; drawSlots declares local barY variables that shadow it.
     */
    private byte barY = 34;
    // 玩家HUD的水平偏移
    int hudOffsetX = 0;

    // 绘制底部卡牌栏与分段进度条
    private void drawSegmentBar(Graphics graphics) {
        // Top of the bottom strip: screen height minus the strip height rowGapA.
        int s3 = GameConfig.weaponMax - GameConfig.rowGapA;
        drawSlot(graphics, layoutX, s3 + 23 + lastIndex - GameConfig.columnSize);
        drawSlots(graphics, layoutX, s3 + lastIndex, currentSide);
        int topY = s3 - GameConfig.columnSize;
        short s2 = (short) 0;
        // Fills the whole strip width from its top edge with the single panel colour, before the
        // segments go on top.
        Draw.drawPanel(0, GameConfig.weaponMax - GameConfig.rowGapA,
                GameConfig.armorMax - 0, GameConfig.rowGapA,
                new int[] { 7292680, 7292680 }, true);
        int s6 = 10;
        // Number of filled segments out of 10, computed in long so that 10 * maxHp cannot
        // overflow; maxHp 45 and maxMp 100 give 4.
        byte b = (byte) ((long) s6 * BattlePlayer.instance.maxHp
                / BattlePlayer.instance.maxMp);
        if (b >= s6)
            b = (byte) s6;
        // Width of one segment once the nine 3-pixel gaps are removed; with armorMax 240 this
        // gives (240 - 27) / 10 = 21.
        byte b2 = (byte) ((GameConfig.armorMax - 3 * (s6 - 1) - s2) / s6);
        short s7 = (short) (GameConfig.rowGapA - 2);
        // Left x that centres all segments: with b2 21 the run is 24 * 10 - 3 = 237, so s8 = (240
        // - 237) / 2 = 1.
        short s8 = (short) ((GameConfig.armorMax - ((b2 + 3) * s6 - 3)) / 2 + s2);
        graphics.setColor(3547651);
        int i = 0;
        int s10 = s8;
        // Draws the ten empty segment backgrounds, each b2 wide, stepping b2 + 3.
        while (i < s6) {
            short s9 = (short) s10;
            graphics.fillRect(s9,
                    GameConfig.weaponMax - s7 - 1, b2,
                    s7);
            s10 += (3 + b2);
            i++;
        }
        // Fill width: the gaps already passed (b * 3) plus the gap-free width scaled by maxHp /
        // maxMp; with 45/100 on a 240 screen this is 12 + 210 * 45 / 100 = 106.
        int s11 = (int) (b * 3
                + (long) (GameConfig.armorMax - s6 * 3)
                * BattlePlayer.instance.maxHp
                / BattlePlayer.instance.maxMp);
        // Once maxHp reaches maxMp, the whole bar is filled.
        if (BattlePlayer.instance.maxHp >= BattlePlayer.instance.maxMp) {
            s11 = GameConfig.armorMax;
        }
        if (s11 > 0) {
            graphics.setColor(16770198);
            graphics.fillRect(s8,
                    GameConfig.weaponMax - GameConfig.rowGapA + 1, s11, s7);
            graphics.setColor(12156208);
            // Two highlight lines along the top rows of the fill, spanning the same width.
            graphics.drawLine(s8,
                    GameConfig.weaponMax - GameConfig.rowGapA + 1, s8 + s11 - 1,
                    GameConfig.weaponMax - GameConfig.rowGapA + 1);
            graphics.setColor(16500270);
            graphics.drawLine(s8,
                    GameConfig.weaponMax - GameConfig.rowGapA + 2, s8 + s11 - 1,
                    GameConfig.weaponMax - GameConfig.rowGapA + 2);
        }
        graphics.setColor(7292680);

        // Repaints the 3-pixel gaps in the panel colour over the fill, so a continuous fill looks
        // split into segments; this must come after the fill.
        int i2 = 0;
        int s12 = s8;
        while (i2 < s6) {
            graphics.fillRect(s12 + b2, GameConfig.weaponMax
                    - s7 - 1, 3, s7);
            s12 += (3 + b2);
            i2++;
        }
        // The four hotspot icons use statusSprites sequences 2, 5, 3 and 4 at the stored hotspot
        // positions.
        if (GameScreen2.getInstance().hasPointer) {
            statusSprites.drawSequence(graphics, 2, 0,
                    centerX3, centerY2);
            statusSprites.drawSequence(graphics, 5, 0,
                    hotspotX2, centerY2);
            statusSprites.drawSequence(graphics, 3, 0,
                    hotspotX3, hotspotY3);
            statusSprites.drawSequence(graphics, 4, 0,
                    hotspotX5, hotspotY3);

        }
    }

    /**
     * 绘制卡牌（当前侧）
     * 
     * @param graphics 图形对象
     * @param x        X坐标
     * @param y        Y坐标
     */
    public void drawSlot(Graphics graphics, int x, int y) {
        drawSlotOnSide(graphics, x, y, (byte) -1);
    }

    /**
     * 绘制卡牌（指定侧）
     * 
     * @param graphics 图形对象
     * @param x        X坐标
     * @param y        Y坐标
     * @param side     侧面索引（-1使用当前侧）
     */
    public void drawSlotOnSide(Graphics graphics, int x, int y, byte side) {
        // Any negative side means currentSide.
        if (side < 0) {
            side = currentSide;
        }
        // Side 0 is drawn at the given x with barSprites[0]; every other side ignores x and uses
        // layoutX with barSprites[1].
        if (side == 0) {
            barSprites[0].drawCurrent(graphics, x + (22 + columnCount) * 8, y);
        } else {
            barSprites[1].drawCurrent(graphics, layoutX + (22 + columnCount) * 8, y);
        }
    }

    /** 绘制HP（生命值）长条 */
    private void drawHpGauge(Graphics graphics, int cur, int max, int x, int y) {
        // A zero value still draws the gauge frame here, while drawMpGauge needs cur > 0.
        if (cur >= 0) {
            int w = 12; // 长条宽度
            int h = 25; // 长条高度
            // The box top sits below the empty part: cur 30 of max 120 fills 30 * 25 / 120 = 6
            // pixels, so the box starts at 3 + 19 = 22.
            Draw.drawBox(2 + x,
                    3 + (h - cur * h / max) /* 空缺的 */ , w, h);
            // The gauge sprite is drawn after the box, then the clip is reset to the full screen
            // for later drawing.
            hpBarSprite.drawSequence(graphics, 1, 0, x, y);
            graphics.setClip(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
        }
    }

    /** 绘制MP（魔法值）长条 */
    private void drawMpGauge(Graphics graphics, int cur, int max, int x, int y) {
        if (cur > 0) {
            int w = 12; // 长条宽度
            int h = 25; // 长条高度
            Draw.drawBox(28 + x,
                    3 + (h - cur * h / max) /* 空缺的 */ , w, h);
            hpBarSprite.drawSequence(graphics, 2, 0, x, y);
            graphics.setClip(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
        }
    }

    /**
     * 绘制迷你HP长条
     *
     * @param graphics 图形上下文
     * @param cur      当前值
     * @param max      最大值
     * @param x        目标X坐标
     * @param y        目标Y坐标
     */
    private void drawMiniHp(Graphics graphics, int cur, int max, int x, int y) {
        if (cur >= 0) {
            int w = 11; // 长条宽度
            int h = 24; // 长条高度
            // Same scheme on a 24-pixel column starting at y: cur 12 of max 24 fills 12 rows and
            // starts the box at y + 12.
            Draw.drawBox(x, y + (h - cur * h / max) /* 空缺部分 */, w, h);
            mpBarSprite.drawSequence(graphics, 1, 0, x, y);
            graphics.setClip(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
        }
    }

    /**
     * 绘制迷你MP长条
     *
     * @param graphics 图形上下文
     * @param cur      当前值
     * @param max      最大值
     * @param x        目标X坐标
     * @param y        目标Y坐标
     */
    private void drawMiniMp(Graphics graphics, int cur, int max, int x, int y) {
        if (cur > 0) {
            int w = 11; // 长条宽度
            int h = 24; // 长条高度
            // The MP column sits 24 pixels right of x, beside the mini HP column.
            Draw.drawBox(24 + x, y + (h - cur * h / max) /* 空缺部分 */, w, h);
            mpBarSprite.drawSequence(graphics, 2, 0, x, y);
            graphics.setClip(0, 0, GameConfig.armorMax, GameConfig.weaponMax);
        }
    }

    /**
     * 绘制卡牌槽位
     * 
     * @param graphics 图形对象
     * @param x        X坐标
     * @param y        Y坐标
     * @param side     侧面索引
     */
    public void drawSlots(Graphics graphics, int x, int y, byte side) {
        // 绘制卡牌槽
        int s3 = x;
        // Eight slot backgrounds, each advanced by iconIndexA + columnCount.
        for (byte slot = 0; slot < 8; ++slot) {
            barSprites[0].drawSequence(graphics, 0, 0, s3, y);
            s3 += this.iconIndexA + columnCount;
        }
        // 卡牌列位置
        int slotStartX = x - (this.iconIndexA / 2 - 3);
        // 卡牌行位置
        y -= 23;

        // 卡牌
        for (byte slot = 0; slot < 8; ++slot) {
            // Each side owns 13 entries, so side 1 with slotOrder value 2 reads entry 15.
            int slotId = GameScreen2.getInstance().slotOrder[slot] + side * 13;
            // An exception is printed and the loop moves on, so one bad slot does not stop the
            // others from drawing.
            try {
                // Column 4 picks how the slot is drawn: 2 charged, 3 cooldown, 1 normal.
                if (GameState.getInstance().hitBoxes[slotId][4] == 2) {
                    // 蓄力攻击
                    int cardX = slotStartX + slot * (this.iconIndexA + columnCount) + this.layoutE;

                    // The key label image is built once, from keyCodes, and cached in frameImages;
                    // slots with no positive key code keep a null image.
                    if (GameState.getInstance().frameImages[slotId] == null && GameState.getInstance().keyCodes[slotId] > 0) {
                        // 卡牌钮的快捷键字符
                        GameState.getInstance().frameImages[slotId] = SpriteFactory
                                .createImage(GameState.getInstance().keyCodes[slotId] + "",
                                        SceneManager.getFontNormal());
                    }
                    Draw.drawImage(GameState.getInstance().frameImages[slotId],
                            cardX - 1,
                            y + 3,
                            20);

                    // Column 3 indexes recordList to find the CellRef that holds this slot's own
                    // charge progress.
                    CellRef cell = (CellRef) GameState.getInstance().recordList.elementAt(
                            GameState.getInstance().hitBoxes[slotId][3]);
                    // The slot's own progress is shown while it is positive and at least
                    // castTimer; otherwise the shared castTimer is shown.
                    if (cell.mp > 0
                            && cell.mp >= BattlePlayer.instance.castTimer) {
                        // Overlay rows out of 16, drawn bottom-aligned over the icon: mp 8 of
                        // maxHp 32 gives 4 rows starting at y + 15.
                        int barY = (cell.mp * 16 / cell.maxHp);
                        graphics.drawRGB(GameState.getInstance().heights, 0, 16,
                                cardX - 1, y + (16 - barY) + 3, 16, barY,
                                true);
                    } else {
                        if (BattlePlayer.instance.castTimer > 0) {
                            // 显示蓄力动画
                            int barY = (BattlePlayer.instance.castTimer * 16 / 1500);
                            graphics.drawRGB(GameState.getInstance().heights, 0,
                                    16, cardX - 1, y + (16 - barY) + 3, 16, barY,
                                    true);
                        }
                    }
                } else if (GameState.getInstance().hitBoxes[slotId][4] == 3) {
                    // 冷却
                    int cardX = slotStartX + slot * (this.iconIndexA + columnCount) + this.layoutE;
                    if (GameState.getInstance().frameImages[slotId] == null
                            && GameState.getInstance().keyCodes[slotId] > 0) {
                        // 卡牌钮的快捷键字符
                        GameState.getInstance().frameImages[slotId] = SpriteFactory
                                .createImage(GameState.getInstance().keyCodes[slotId] + "",
                                        SceneManager.getFontNormal());
                    }

                    Draw.drawImage(GameState.getInstance().frameImages[slotId],
                            cardX - 1,
                            y + 3,
                            20);

                    // Column 1 is the remaining cooldown and column 2 its total; they are shown
                    // while positive and at least the shared cooldown.
                    if (GameState.getInstance().hitBoxes[slotId][1] > 0
                            && GameState.getInstance().hitBoxes[slotId][1] >= BattlePlayer.instance.cooldown) {
                        // 显示冷却动画
                        int barY = (GameState.getInstance().hitBoxes[slotId][1] * 16
                                / GameState.getInstance().hitBoxes[slotId][2]);
                        graphics.drawRGB(GameState.getInstance().heights, 0, 16,
                                cardX - 1, y + (16 - barY) + 3, 16, barY,
                                true);
                    } else if (BattlePlayer.instance.cooldown > 0) {
                        int barY = (BattlePlayer.instance.cooldown * 16 / 1500);
                        graphics.drawRGB(GameState.getInstance().heights, 0,
                                16, cardX - 1, y + (16 - barY) + 3, 16, barY,
                                true);
                    }

                    // When column 5 is 0, tile 2 of the shared tile image is drawn over the icon.
                    if (GameState.getInstance().hitBoxes[slotId][5] == 0) {
                        Draw.drawImageTile(GameScreen2.tileImage,
                                (byte) 2,
                                cardX - 1,
                                y + 3 + 1,
                                16, 16);
                    }
                } else if (GameState.getInstance().hitBoxes[slotId][4] == 1) {
                    // 普通
                    if (GameState.getInstance().hitBoxes[slotId][0] != 0) {
                        int cardX = slotStartX + slot * (this.iconIndexA + columnCount) + this.layoutE;
                        if (GameState.getInstance().frameImages[slotId] == null
                                && GameState.getInstance().keyCodes[slotId] > 0) {
                            // 卡牌钮的快捷键字符
                            GameState.getInstance().frameImages[slotId] = SpriteFactory
                                    .createImage(GameState.getInstance().keyCodes[slotId] + "",
                                            SceneManager.getFontSmall());
                        }

                        Draw.drawImage(GameState.getInstance().frameImages[slotId],
                                cardX - 1,
                                y + 3,
                                20);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 卡牌序号
        int numCol = slotStartX;
        // Draws the number of each slotOrder entry at the card column pitch, one row below the
        // icon tops.
        for (byte slot = 0; slot < 9; ++slot) {
            int s4 = numCol + slot * (this.iconIndexA + columnCount) + this.layoutE;
            drawNumberOffset(graphics, GameScreen2.getInstance().slotOrder[slot], s4 - 1, y + 2);
        }
    }

    /**
     * 在屏幕上绘制数量长条
     * 
     * @param graphics    图形上下文
     * @param x           目标x
     * @param y           目标y
     * @param cur         当前值
     * @param max         最大值
     * @param topColor    上行颜色
     * @param bottomColor 下行颜色
     */
    public void drawBar(Graphics graphics, int x, int y, int cur, int max, int topColor, int bottomColor) {
        int w = 25 - 1; // 数量条宽度
        // Centres the 24-pixel bar on x; y moves up 5 to leave room for the outline.
        x -= w / 2;
        y -= 5; // 包括描边

        // 背景
        graphics.setColor(14540253);
        graphics.fillRect(x, y, w + 1, 2);

        // 描边
        graphics.setColor(7816243);
        // The outline rectangle sits one pixel outside the 25 by 2 background.
        graphics.drawRect(x - 1, y - 1, w + 1 + 1, 2 + 1);

        // 数量
        if (cur > 0) {
            // Fill length: cur 50 of max 100 gives 12, and the two lines cover x through x + 12.
            int l = cur * w / max;

            graphics.setColor(topColor);
            graphics.drawLine(x, y, x + l, y);

            graphics.setColor(bottomColor);
            graphics.drawLine(x, y + 1, x + l, y + 1);
        }
    }

    /**
     * 绘制地图层、目标标记及软键
     * 
     * @param graphics 图形上下文
     */
    public void drawTarget(Graphics graphics) {
        // Draws only when the sprite for the current mapType is loaded and visibleLines exists;
        // otherwise even the soft keys are skipped.
        if ((mapType == 1 && WorldMap.getInstance().mapSprite != null 
                || mapType == 2 && WorldMap.getInstance().overlaySprite != null)
                && visibleLines != null) {

            if (mapType == 1) {
                // The map is drawn at the negated scroll offset, so map coordinates minus mapX and
                // mapY become screen coordinates.
                WorldMap.getInstance().mapSprite.drawSequence(graphics,
                        0, 0,
                        -GameState.getInstance().mapX,
                        -GameState.getInstance().mapY);
            } else if (mapType == 2) {
                WorldMap.getInstance().overlaySprite.drawSequence(graphics,
                        0, 0,
                        -GameState.getInstance().mapX,
                        -GameState.getInstance().mapY);
            }

            if (areaPoints != null && (mapType == 1 || mapType == 2)) {
                // Converts the selected map position to screen space in the same way.
                int drawX = selectedPosition[0]
                        - GameState.getInstance().mapX;
                int drawY = selectedPosition[1]
                        - GameState.getInstance().mapY;
                if (visibleLines != null && visibleLines.getFrame() != -1) {
                    visibleLines.drawCurrent(graphics, drawX, drawY);
                }

                if (effectIndex != -1 && effectPlayer != null) {
                    effectPlayer.draw(graphics);
                }

                if (lastIndex2 >= 0) {
                    int x = areaPoints[lastIndex2][0]
                            - GameState.getInstance().mapX;
                    int y = areaPoints[lastIndex2][1]
                            - GameState.getInstance().mapY;

                    // 当前英雄的图标
                    if (GameState.getInstance().focusItem != null && ((BattlePlayer) BattlePlayer.instance).iconIndex >= 0) {
                        GameState.getInstance().focusItem.drawIcon(graphics, ((BattlePlayer) BattlePlayer.instance).iconIndex, 0, x,
                                y);
                    }
                }
            }
            // Soft keys are drawn last so they sit on top of the map layers.
            GameScreen2.getInstance().drawSoftKeys(graphics, cursorPos[0], cursorPos[1], cursorPos[2],
                    active2);
        }
    }

    private void drawPartyList(Graphics graphics) {
        // Rows start at y 34 and advance 34 pixels per member.
        short y = 34;
        if (GameState.getInstance().packetBuffer != null) {
            for (byte index = 0; index < GameState.getInstance().packetBuffer.length; index++) {
                // packetBuffer holds indices into drawQueue, giving the order in which members are
                // listed.
                byte memberIndex = GameState.getInstance().packetBuffer[index];
                BattleMember entry = (BattleMember) GameState.getInstance().drawQueue
                        .elementAt(memberIndex);

                drawMemberRow(graphics, entry, (short) 1, y, (byte) 20);

                // A member's slot is drawn only when its kind is not 1 and its slot is set.
                if (entry.kind != 1
                        && entry.slot != -1) {
                    drawMemberSlot(graphics, entry.slot, 1, y);
                }

                y += 34;
            }
        }
    }

    private void drawBuffIcons(Graphics graphics, int x, int y) {
        Object stateImage = null;
        Object debuffImage = null;
        if (activeStates != null) {
            for (int index = 0; index < activeStates.length; index++) {
                Image state = getStateImage(activeStates[index]);
                // A state with no image is skipped, but x still advances so the other icons keep
                // their places.
                if (state != null) {
                    Draw.drawImage(state, x, y, 20);
                }
                x += 10;
            }
        }
    }

    private void drawRedBar(Graphics graphics, int cur, int max, int x, int y) {
        // A zero value draws nothing, not even the background.
        if (cur != 0) {
            int w = 39;
            // The bar grows leftward from x: cur 20 of max 40 gives l = 19, and the background
            // spans x - 40 to x + 1.
            int l = cur * w / max;

            // Dark background, then four fill rows with a lighter middle row.
            graphics.setColor(6693141);
            graphics.fillRect(x - w - 1, y - 1, w + 2, 6);

            graphics.setColor(16732931);
            graphics.drawLine(x, y, x - l, y);

            graphics.setColor(16431000);

            graphics.drawLine(x, y + 1, x - l, y + 1);

            graphics.setColor(16732931);

            graphics.drawLine(x, y + 2, x - l, y + 2);

            graphics.setColor(16732931);
            graphics.drawLine(x, y + 3, x - l, y + 3);
        }
    }

    private void drawGreenBar(Graphics graphics, int cur, int max, int x, int y) {
        if (cur != 0) {
            int w = 39;
            // Same layout as drawRedBar, in green tones.
            int l = cur * w / max;

            graphics.setColor(6693141);
            graphics.fillRect(x - w - 1, y - 1, w + 2, 6);

            graphics.setColor(1876985);
            graphics.drawLine(x, y, x - l, y);

            graphics.setColor(10410495);

            graphics.drawLine(x, y + 1, x - l, y + 1);

            graphics.setColor(1876985);

            graphics.drawLine(x, y + 2, x - l, y + 2);

            graphics.setColor(1876985);
            graphics.drawLine(x, y + 3, x - l, y + 3);
        }
    }

    private void drawDualBar(Graphics graphics, int value, int x, int y) {
        // Maps a 0 to 100 value onto 30 pixels growing left from x: value 50 gives l = 14, so the
        // fill covers x to x - 14.
        int l = (value * 30 / 100) - 1;

        graphics.setColor(14702615);
        // Left-side end cap in the fill colour; the colour stays set for the first fill line
        // below.
        graphics.drawLine(x + 1, y + 1, x + 1, y + 2);

        if (value != 0) {
            graphics.drawLine(x, y + 2, x - l, y + 2);

            graphics.setColor(14702615);
            graphics.drawLine(x, y, x - l, y);

            graphics.setColor(16775016);
            graphics.drawLine(x, y + 1, x - l, y + 1);

            graphics.setColor(16736258);
            graphics.drawLine(x, y + 3, x - l, y + 3);
        }

        graphics.setColor(424284);
        // End cap at the far end of the 30-pixel span.
        graphics.drawLine(x - 30, y + 1, x - 30, y + 2);

        // The empty remainder runs from just past the fill to x - 29 and is skipped only at 100.
        if (value != 100) {
            graphics.drawLine(x - l - 1, y + 2, x - 29, y + 2);

            graphics.setColor(424284);
            graphics.drawLine(x - l - 1, y, x - 29, y);

            graphics.setColor(4325002);
            graphics.drawLine(x - l - 1, y + 1, x - 29, y + 1);

            graphics.setColor(428112);
            graphics.drawLine(x - l - 1, y + 3, x - 29, y + 3);
        }
    }

    /**
     * 绘制玩家HUD界面
     * @param graphics 图形上下文
     */
    private void drawPlayerHud(Graphics graphics) {
        try {
            int boardX = 0; // 头像X坐标
            // Any mode other than 0 or -1 gives the narrow layout; otherwise the whole player HUD
            // moves 20 pixels right through hudOffsetX.
            if (ScreenLayout.mode != 0 && ScreenLayout.mode != -1) {
                boardX = 19;
                hudOffsetX = 0;
            } else {
                boardX = 39;
                hudOffsetX = 20;
            }
            int boardY = 15; // 头像Y坐标

            int x2 = boardX;
            int y = boardY;

            // Frame first, then the two gauges drawn over it at the same offset.
            hpBarSprite.drawSequence(graphics, 0, 0, hudOffsetX, 0);
            drawHpGauge(graphics, BattlePlayer.instance.curA, BattlePlayer.instance.maxA, hudOffsetX, 0);
            drawMpGauge(graphics, BattlePlayer.instance.curB, BattlePlayer.instance.maxB, hudOffsetX, 0);

            // 头像
            GameState.getInstance().focusItem.drawIcon(graphics, ((BattlePlayer) BattlePlayer.instance).iconIndex, 0, x2 + 2, y);

            drawStars(graphics, hpValue + 2 + hudOffsetX, barY - 8);
            drawBuffIcons(graphics, 50 + hudOffsetX, 6);
            // GameState.maxHp and GameState.maxMp act as screen positions for the player's bars
            // here and for the cursor grid below.
            BattlePlayer.instance.drawBars(graphics, (short) (GameState.maxHp + hudOffsetX), GameState.maxMp);
            // 绘制目标的状态条与头像
            if (GameState.getInstance().lineCount >= 0) {
                int eX = GameState.getInstance().viewWidth / 16 + 4;
                int eY = 3;

                // Right-aligns the target panel: viewWidth 160 gives eX 14, so on a 240-wide
                // screen sX is 223, the icon is at 211 and the bars start at 195.
                int sX = GameConfig.armorMax - eY - eX;
                int iconX = sX - 12;
                int sY = eY + 12;
                int bX = sX - 25 - 3;
                int bY1 = eY + 7;
                int bY2 = eY + 14;
                int bY3 = eY + 17;

                // Frame variant 1 is used for a type-3 target whose flag is set.
                if (GameState.getInstance().sceneManager != null 
                        && GameState.getInstance().sceneManager.type == 3
                        && (((NpcEntry) GameState.getInstance().sceneManager)).flag) {
                    levelFrame.drawSequence(graphics, 0, 1, sX, eY);
                } else {
                    levelFrame.drawSequence(graphics, 0, 0, sX, eY);
                }

                if (GameState.getInstance().sceneManager != null) {

                    // A quality of 3 draws the target's own sprite and a green bar, skipping the
                    // portrait path.
                    if (GameState.getInstance().quality == 3) {
                        GameState.getInstance().sceneManager.sprite.drawSequence(graphics, 0, 0, iconX, sY);
                        drawGreenBar(graphics, GameState.getInstance().sceneManager.curB,
                                GameState.getInstance().sceneManager.maxB, bX, bY2);
                    } else {
                        // 目标的头像
                        if (GameState.getInstance().sceneManager.kind != 5) {
                            GameState.getInstance().focusItem.drawIcon(graphics,
                                    ((Actor) GameState.getInstance().sceneManager).iconIndex, 0, iconX, sY);
                        } else {
                            // Kind 5 crops a 12 by 23 cell from bgImage, chosen by loyalty times
                            // 12.
                            Draw.drawRegion(GameState.getInstance().bgImage, iconX, sY,
                                    GameState.getInstance().sceneManager.loyalty * 12, 0,
                                    12, 23, 0, 3);
                        }

                        // With flagA the second bar is a green current/max bar; otherwise it is a
                        // 0 to 100 dual bar.
                        if (GameState.getInstance().sceneManager.flagA) {
                            drawGreenBar(graphics, GameState.getInstance().sceneManager.curB,
                                    GameState.getInstance().sceneManager.maxB, bX, bY2);
                        } else {
                            drawDualBar(graphics, GameState.getInstance().sceneManager.curB, bX, bY2);
                        }

                    }

                    drawRedBar(graphics, GameState.getInstance().sceneManager.curA,
                            GameState.getInstance().sceneManager.maxA, bX, bY1);

                    drawRanks(graphics, bX, bY3);
                    // These statics place the target's bars and are read again by the cursor
                    // rectangle below.
                    GameState.maxSp = (short) sX;
                    GameState.maxExp = (short) (eY + 25 + 2);
                    GameState.getInstance().sceneManager.drawBars(graphics, GameState.maxSp, GameState.maxExp);
                } else if (GameState.getInstance().settings != null 
                            && GameState.getInstance().settings.isOpen) {

                    GameState.getInstance().settings.sprite.drawSequence(graphics,
                            0, 0, iconX, sY);

                    // Values of 1 of 1 draw both bars full.
                    drawGreenBar(graphics, 1, 1, bX, bY2);

                    drawRedBar(graphics, 1, 1, bX, bY1);

                } else if (GameState.getInstance().menuController != null) {
                    drawGreenBar(graphics, 1, 1, bX, bY2);
                    drawRedBar(graphics, 1, 1, bX, bY1);
                    GameState.getInstance().menuController.sprite.drawSequence(
                                graphics, 
                                0, 0, iconX, sY);
                    
                } else if (GameState.getInstance().timerTask != null) {
                    GameState.getInstance().timerTask.sprite.drawSequence(graphics, 0, 0, iconX, sY);
                }
            }

            if (cursorIndex >= 0) {
                graphics.setColor(3067381);
                // Indices 0 to 19 form a 10-column grid of 9-pixel cells growing right from the
                // player's bars; 20 and up form a grid growing left from the target's bars, so 23
                // is column 3 at maxSp - 27 - 9.
                if (cursorIndex / 10 < 2) {
                    graphics.drawRect(GameState.maxHp - 1 + (cursorIndex % 10) * 9 + hudOffsetX, GameState.maxMp - 1 + (cursorIndex / 10) * 9, 9, 9);
                } else {
                    graphics.drawRect(
                            GameState.maxSp - (cursorIndex % 10) * 9 - 9 + hudOffsetX,
                            GameState.maxExp - 1 + ((cursorIndex - 20) / 10) * 9,
                            9, 9);
                }
            }
        } catch (Exception e) {
            // Any exception ends the HUD for this frame after the stack trace is printed.
            e.printStackTrace();
        }
    }

    private void drawSkillCharge(Graphics graphics) {
        // A non-positive duration is logged and drawing stops, which also keeps the division below
        // from using it.
        if (BattlePlayer.instance.skillPower <= 0) {
            DebugLog.getInstance().log("Error! 蓄力技能持续时间数据错误!");
            return;
        }

        // The bar is centred horizontally, 9/14 of the way down the screen.
        int x = (GameConfig.armorMax - barWidth) / 2;
        int y = GameConfig.weaponMax * 9 / 14;

        // Remaining length: barWidth 100, castDelay 300 and skillPower 1200 give 100 - 25 = 75.
        drawProgressBar(graphics, x, y,
                barWidth
                        - (BattlePlayer.instance.castDelay * barWidth)
                                / BattlePlayer.instance.skillPower,
                barWidth);

        // 绘制持续时间
        drawNumber(graphics,
                BattlePlayer.instance.castDelay / 1000,
                BattlePlayer.instance.castDelay % 1000
                        / 100,
                x, y + 9, 4);
    }
}
