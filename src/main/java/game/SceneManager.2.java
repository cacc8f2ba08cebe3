/*
 * Draws one frame of the in-game scene: the tile map, then the entities layered row by row, then
 * the HUD, and last a radar minimap drawn near the x given by GameConfig.armorMax. drawWorld
 * drives the frame and ends with drawOverlays. The radar helpers share the x,y origin they are
 * passed, the mapTilesW/mapTilesH tile counts that drawTerrainGrid sets, and the tick counter.
 * Almost all game data is read from the GameState, WorldMap and BattlePlayer singletons on every
 * call, not held here. initSprites has to run before any drawing, because it builds the sprites
 * and screen hotspots the draw and update methods use. updateRadar and updateSkillBars advance
 * those animations apart from drawing.
 */
package game;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * Holds two kinds of state: the HUD layout numbers, which initSprites sets once, and the flags
 * that drawWorld reads on every frame to choose which layers and HUD parts to paint.
 */
public class SceneManager implements PanelLayout, Renderable {
    private final String labelUnitA = "\u79d2";
    public final String questionMark = "\uff1f";
    public final String chatHistoryLabel = "\u804a\u5929\u8bb0\u5f55";
    public final String viewLabel = "\u67e5\u3000\u3000\u770b";
    public final String privateChatLabel = "\u79c1\u3000\u3000\u804a";
    public final String addFriendLabel = "\u52a0\u4e3a\u597d\u53cb";
    public final String teamInviteLabel = "\u961f\u4f0d\u9080\u8bf7";
    private final String cannotMoveText = "\u65e0\u6cd5\u79fb\u52a8";
    private final String duelStartCountdownText = "\u79d2\u540e\u5f00\u59cb\u51b3\u6597";
    private final String duelEndText = "\u51b3\u6597\u7ed3\u675f";
    private final String duelStartText = "\u51b3\u6597\u5f00\u59cb\uff01";
    /**
     * When mode is 1 and active2 is set, drawWorld draws the two touch hotspot sprites even if no
     * unit is being drawn.
     */
    public byte mode;
    public boolean active2 = false;
    /**
     * Only null versus non-null is checked here: a non-null value makes drawWorld call
     * paintExpPopups on each frame.
     */
    private int[][] expPopups;
    /**
     * targetMapX is a tile column. flashState is the tile row minus one. drawWorld turns the pair
     * into screen pixels for the pointer marker, and skips the marker while flashState is -1.
     */
    private byte targetMapX;
    private byte flashState;
    /**
     * Radar size in tiles. drawTerrainGrid writes it and drawWorld reads it to place the radar, so
     * drawWorld always uses the value from the previous frame. It is 0 before the first frame.
     */
    private int mapTilesW = 0;
    private int mapTilesH = 0;
    /**
     * Goes up by one for each drawOverlays call. drawPathMarkers uses it to make the marker color
     * blink.
     */
    private int tick = 0;
    public byte layoutA;
    public short hpValue;
    public byte layoutC;
    public byte columnCount;
    public byte iconIndexA;
    public byte iconIndexB;
    public byte layoutE;
    public short layoutX;
    public short layoutY;

    Sprite hpBarSprite;
    Sprite newMailIcon;
    Sprite mpBarSprite;
    Sprite levelFrame;
    Sprite mousePointer = null;
    private int pointerX = -1;
    private int pointerY;
    /**
     * Five radar icons. Indexes 0 to 3 go with building types 0 to 3 in drawPathMarkers. Index 4
     * marks monsters and the local player.
     */
    Sprite[] radarIcons;
    public Sprite[] barSprites;
    public Sprite statusSprites;
    /**
     * Used both as the resource name and as both halves of the sprite key when statusSprites is
     * created.
     */
    private String touchKey = "touch";
    private int hotspotX1;
    private int hotspotY1;
    public int centerX3;
    public int centerY2;
    private int hotspotX2;
    private int hotspotX3;
    private int hotspotX4;
    private int bottomY2;
    private int hotspotX5;
    private int hotspotY3;
    public Sprite numberRenderer;
    private String levelKey = "playerlevelnum";
    /**
     * When true, drawWorld paints the toast layer after the exp popups.
     */
    private boolean showExtraLayer;

    /**
     * Paint order sets what ends up on top: the map first, then the focused unit and pointer
     * marker, then entities one tile row at a time, then the tutorial bounds, audio widget, touch
     * hotspots, HUD pieces, and finally the radar.
     */
    private void drawWorld(Graphics g) {
        WorldMap.getInstance().render(g);
        // Only when lineCount is positive does the quality value pick whose position to use for
        // the unit sprite. Qualities 2 and 3 both use sceneManager, 1 uses settings, 5 uses
        // timerTask, and 4 uses menuController with direction fixed at 1. Only sceneManager
        // supplies a mirrored flag.
        if (GameState.getInstance().lineCount > 0) {
            if (GameState.getInstance().quality == 2) {
                if (GameState.getInstance().sceneManager != null) {
                    drawUnitSprite(g, GameState.getInstance().sceneManager.pixelX, GameState.getInstance().sceneManager.pixelY, GameState.getInstance().sceneManager.direction, GameState.getInstance().sceneManager.mirrored);
                }
            } else if (GameState.getInstance().quality == 3) {
                if (GameState.getInstance().sceneManager != null) {
                    drawUnitSprite(g, GameState.getInstance().sceneManager.pixelX, GameState.getInstance().sceneManager.pixelY, GameState.getInstance().sceneManager.direction, GameState.getInstance().sceneManager.mirrored);
                }
            } else if (GameState.getInstance().quality == 1) {
                if (GameState.getInstance().settings != null) {
                    drawUnitSprite(g, GameState.getInstance().settings.pixelX, GameState.getInstance().settings.pixelY, GameState.getInstance().settings.direction, false);
                }
            } else if (GameState.getInstance().quality == 5) {
                if (GameState.getInstance().timerTask != null) {
                    drawUnitSprite(g, GameState.getInstance().timerTask.pixelX, GameState.getInstance().timerTask.pixelY, GameState.getInstance().timerTask.direction, false);
                }
            } else if (GameState.getInstance().quality == 4 && GameState.getInstance().menuController != null) {
                drawUnitSprite(g, GameState.getInstance().menuController.pixelX, GameState.getInstance().menuController.pixelY, (byte) 1, false);
            }
        }
        if (this.flashState != -1) {
            // Converts tile coordinates to screen pixels as tile times 16 minus the view offset.
            // The +8 moves x to the middle of the 16-pixel tile. For example, targetMapX 3 with
            // viewX 20 gives 48 - 20 + 8 = 36, and flashState 4 with viewY 0 gives (4 + 1) * 16 =
            // 80.
            GameScreen2.getInstance().drawSpriteAt(g, this.mousePointer, this.pointerX, this.pointerY, (this.targetMapX * 16) - GameState.getInstance().viewX + 8, ((this.flashState + 1) * 16) - GameState.getInstance().viewY);
        }
        // The last row drawn is visibleBottom plus phase, held to the map's row count. For
        // example, visibleBottom 18 with phase 2 on a 19-row map stops after row 18.
        byte rowLimit = (byte) (WorldMap.getInstance().visibleBottom + WorldMap.getInstance().phase);
        if (rowLimit > WorldMap.getInstance().rows) {
            rowLimit = WorldMap.getInstance().rows;
        }
        // entities are drawn row by row so that lower rows overlap upper ones
        for (byte row = WorldMap.getInstance().visibleTop; row < rowLimit; row += 1) {
            // This pass draws only avatar effect sprites, before anything else in the row, so each
            // effect sits under everything drawn later in that row. An avatar needs to be visible,
            // have a state below 2, be on screen, and have both showEffect and effectSprite set.
            try {
                if (GameState.getInstance().paletteCache != null && !GameState.getInstance().paletteCache.isEmpty() && GameState.getInstance().paletteCache != null) {
                    Enumeration enumeration = GameState.getInstance().paletteCache.elements();
                    while (enumeration.hasMoreElements()) {
                        Avatar avatar = (Avatar) enumeration.nextElement();
                        // The player filter keeps every avatar when Config.showAllPlayers is true.
                        // Otherwise it keeps only the avatar whose id matches
                        // BattlePlayer.instance.id.
                        if (WorldMap.getInstance().intersects(avatar) &&
                            (Config.showAllPlayers || (!Config.showAllPlayers && BattlePlayer.instance.id == avatar.id)) &&
                            avatar.tileY == row &&
                            avatar.visible &&
                            avatar.state < 2 && 
                            WorldMap.getInstance().isRectVisible(avatar.pixelX, avatar.width, avatar.pixelY, avatar.height) &&
                            avatar.showEffect &&
                            avatar.effectSprite != null) {

                            int npcScreenX = avatar.pixelX - GameState.getInstance().viewX;
                            int npcScreenY = avatar.pixelY - GameState.getInstance().viewY;
                            avatar.effectSprite.drawSequence(g, 0, 0, 0 + npcScreenX, 0 + npcScreenY);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (GameState.getInstance().imageCache != null && !GameState.getInstance().imageCache.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().imageCache.elements();
                    while (enumeration.hasMoreElements()) {
                        InventoryItem carryItem = (InventoryItem) enumeration.nextElement();
                        if (carryItem.tileY == row && carryItem.active && WorldMap.getInstance().intersects(carryItem)) {
                            carryItem.draw(g);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (GameState.getInstance().textCache != null && !GameState.getInstance().textCache.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().textCache.elements();
                    while (enumeration.hasMoreElements()) {
                        NpcSprite wanted = (NpcSprite) enumeration.nextElement();
                        if (wanted.tileY == row && WorldMap.getInstance().intersects(wanted)) {
                            wanted.draw(g);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (GameState.getInstance().soundCache != null && !GameState.getInstance().soundCache.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().soundCache.elements();
                    while (enumeration.hasMoreElements()) {
                        Mission soundEffect = (Mission) enumeration.nextElement();
                        if (soundEffect.tileY == row && soundEffect.active && WorldMap.getInstance().intersects(soundEffect)) {
                            soundEffect.draw(g);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (GameState.getInstance().spriteCache != null && !GameState.getInstance().spriteCache.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().spriteCache.elements();
                    while (enumeration.hasMoreElements()) {
                        Npc npc = (Npc) enumeration.nextElement();
                        // For an Npc whose kind is not 0, the visibility test uses a box 34 pixels
                        // wider than the Npc, so it is drawn when only that wider area reaches the
                        // screen. The label is drawn first so the body covers it.
                        if (npc.tileY == row && WorldMap.getInstance().isRectVisible(npc.pixelX, npc.kind == 0 ? (int) npc.width : npc.width + 34, npc.pixelY, npc.height)) {
                            npc.drawLabel(g, Config.labelStyle);
                            npc.draw(g);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Called after the Npc layer and before map actors and buildings, so within each row
            // the marker lies over Npcs but under those later layers.
            drawTargetMarker();
            try {
                if (GameState.getInstance().stringTable != null && !GameState.getInstance().stringTable.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().stringTable.elements();
                    while (enumeration.hasMoreElements()) {
                        MapActor particle = (MapActor) enumeration.nextElement();
                        if (particle.tileY == row && particle != null && particle.state < 2 && WorldMap.getInstance().intersects(particle)) {
                            particle.drawLabel(g, Config.labelStyle);
                            particle.draw(g);
                            if (particle.speech != null) {
                                particle.drawSpeech(g);
                            }
                            if (particle.title != null) {
                                particle.drawTitle(g);
                            }
                            if (particle.buffIcons != null) {
                                particle.drawBuffs(g);
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Buildings for this row are drawn after the actors and before projectiles, markers
            // and avatars.
            WorldMap.getInstance().renderBuildings(g, row);
            try {
                if (GameState.getInstance().animCache != null && !GameState.getInstance().animCache.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().animCache.elements();
                    while (enumeration.hasMoreElements()) {
                        ItemSprite projectile = (ItemSprite) enumeration.nextElement();
                        if (projectile.tileY == row && WorldMap.getInstance().intersects(projectile)) {
                            projectile.draw(g);
                        }
                    }
                }
                // Map markers are drawn only when the map reports buildings, and they go under the
                // avatar layer of the same row.
                if (WorldMap.getInstance().hasBuildings) {
                    WorldMap.getInstance().renderMarkers(g, row);
                }
                try {
                    // Avatars are drawn last in each row, using the same player filter as the
                    // effect pass. Each one gets its label, body, and then its speech, title and
                    // buff icons when they are present.
                    if (GameState.getInstance().paletteCache != null && !GameState.getInstance().paletteCache.isEmpty() && GameState.getInstance().paletteCache != null) {
                        Enumeration enumeration = GameState.getInstance().paletteCache.elements();
                        while (enumeration.hasMoreElements()) {
                            Avatar avatar = (Avatar) enumeration.nextElement();
                            if ((Config.showAllPlayers || (!Config.showAllPlayers && BattlePlayer.instance.id == avatar.id)) && avatar.tileY == row) {
                                if (avatar.visible && avatar.state < 2 && WorldMap.getInstance().intersects(avatar)) {
                                    avatar.drawLabel(g, Config.labelStyle);
                                    avatar.draw(g);
                                    if (avatar.speech != null) {
                                        avatar.drawSpeech(g);
                                    }
                                    if (avatar.title != null) {
                                        avatar.drawTitle(g);
                                    }
                                    if (avatar.buffIcons != null) {
                                        avatar.drawBuffs(g);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Shows two tile rectangles from computeBounds, one for 7 by 7 and one for 14 by 14 with
        // the flag reversed, scaled by 16 and shifted by the view offset. The second is inset 5
        // pixels from its top and 10 pixels narrower and shorter.
        if (GameConfig.hasTutorial) {
            int[] outer = computeBounds(7, 7, true);
            g.setColor(255);
            g.drawRect((outer[0] * 16) - GameState.getInstance().viewX, (outer[1] * 16) - GameState.getInstance().viewY, outer[2] * 16, outer[3] * 16);
            int[] inner = computeBounds(14, 14, false);
            g.setColor(65280);
            g.drawRect((inner[0] * 16) - GameState.getInstance().viewX, ((inner[1] * 16) - GameState.getInstance().viewY) + 5, (inner[2] * 16) - 10, (inner[3] * 16) - 10);
        }

        if (GameState.getInstance().audioPlayer != null) {
            GameState.getInstance().audioPlayer.draw(g);
        }
        // Touch hotspots appear only on pointer devices while active2 is set, and then only when a
        // unit is shown (lineCount above 0 or BattlePlayer's showEffect) or mode is 1.
        if (GameScreen2.getInstance().hasPointer && ((GameState.getInstance().lineCount > 0 || BattlePlayer.instance.showEffect) && this.active2 || this.mode == 1 && this.active2)) {
            this.statusSprites.drawSequence(g, 0, 0, hotspotX1, hotspotY1);
            this.statusSprites.drawSequence(g, 1, 0, hotspotX4, bottomY2);
        }
        this.drawSegmentBar(g);
        drawPlayerHud(g);
        if (GameState.getInstance().partyMembers != null) {
            drawPartyList(g);
        }
        if (BattlePlayer.instance.actionState == 4 && BattlePlayer.instance.charging) {
            drawSkillCharge(g);
        }
        if (expPopups != null) {
            paintExpPopups(g);
        }
        if (showExtraLayer) {
            paintToasts(g);
        }
        paintState(g);
        // The radar's right edge ends 2 pixels inside armorMax and its top is at y 2. Its left x
        // is armorMax minus the width in tiles minus 2, since each tile is one radar pixel.
        drawOverlays(g, GameConfig.armorMax - mapTilesW - 2, 2);
    }

    /**
     * The terrain frame is drawn first and the dots after it, so the dots show on top. The clock
     * is drawn last, under the coordinate text.
     */
    private void drawOverlays(Graphics graphics, int x, int y) {
        tick = tick + 1;
        drawTerrainGrid(graphics, x, y);
        drawPathMarkers(graphics, x, y);
        drawMonsterDots(graphics, x, y);
        drawItemDots(graphics, x, y);
        drawPlayerDots(graphics, x, y);
        drawClock(graphics, x, y);
    }

    public void updateRadar() {
        if (radarIcons != null) {
            // The count of five matches the array built in initSprites. The method does nothing
            // until that array exists.
            for (int i = 0; i < 5; i++) {
                radarIcons[i].update();
            }
        }
    }

    private void drawPathMarkers(Graphics graphics, int x, int y) {
        // Over each 8 ticks, ticks 5, 6 and 7 use the first color and ticks 0 to 4 use the second,
        // so the path dots blink.
        if (tick % 8 > 4) {
            graphics.setColor(15982228);
        } else {
            graphics.setColor(15584346);
        }
        if (WorldMap.getInstance().carryList != null) {
            for (byte i = 0; i < WorldMap.getInstance().carryList.length; i++) {
                // Each carryList entry is an x,y offset in radar pixels. Each one gets a 2x2 dot.
                graphics.fillRect(x + WorldMap.getInstance().carryList[i][0], y + WorldMap.getInstance().carryList[i][1], 2, 2);
            }
        }
        if (WorldMap.getInstance().buildingMap != null) {
            Enumeration keys = WorldMap.getInstance().buildingMap.keys();
            while (keys.hasMoreElements()) {
                // buildingMap values are short arrays. Element 2 is an index into both
                // buildingCells, which gives the icon position, and buildingTypes, which picks the
                // icon. Type 3 is moved 2 pixels left, and types outside 0 to 3 get no icon.
                short coord = ((Short) keys.nextElement()).shortValue();
                short idx = ((short[]) WorldMap.getInstance().buildingMap.get(new Short(coord)))[2];
                short sIconPX = WorldMap.getInstance().buildingCells[idx][0];
                short sIconPY = WorldMap.getInstance().buildingCells[idx][1];
                byte sIconType = WorldMap.getInstance().buildingTypes[idx];
                if (sIconType == 0) {
                    radarIcons[0].drawCurrent(graphics, x + sIconPX, y + sIconPY);
                } else {
                    if (sIconType == 1) {
                        radarIcons[1].drawCurrent(graphics, x + sIconPX, y + sIconPY);
                    } else {
                        if (sIconType == 2) {
                            radarIcons[2].drawCurrent(graphics, x + sIconPX, y + sIconPY);
                        } else {
                            if (sIconType == 3) {
                                radarIcons[3].drawCurrent(graphics, (x + sIconPX) - 2, y + sIconPY);
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawTerrainGrid(Graphics graphics, int x, int y) {
        // One radar pixel stands for one 16-pixel tile. For example, a 240 by 160 view gives 15 by
        // 10.
        mapTilesW = GameState.getInstance().viewWidth / 16;
        mapTilesH = GameState.getInstance().viewHeight / 16;
        // The frame reaches 2 pixels past the grid on each side, which is why the width and height
        // each grow by 4.
        Draw.prepareFrame(x - 2, y - 2, mapTilesW + 2 + 2, mapTilesH + 2 + 2, new int[] {5845015, 15463901, 14976785}, false);
        Draw.drawFrame(graphics, (byte) 1, x, y, mapTilesW, mapTilesH);
        // Text is drawn with anchor 24, the MIDP TOP|RIGHT pair, so it lines up right at armorMax
        // - 2, just below the frame.
        TextRenderer.drawOutlined(graphics, WorldMap.getInstance().message, GameConfig.armorMax - 2, mapTilesH + 2 + 2, 16777214, 6693397, 24);
        for (int row = 0; row < WorldMap.getInstance().passGrid.length; row++) {
            for (int col = 0; col < WorldMap.getInstance().passGrid[0].length; col++) {
                // A cell shows as blocked only when its passGrid value is negative. Zero and
                // positive values leave the frame's fill showing.
                if (WorldMap.getInstance().passGrid[row][col] < 0) {
                    Draw.fillCell(x + col, y + row, 1, 1, 7175012);
                }
            }
        }
    }

    private void drawMonsterDots(Graphics graphics, int x, int y) {
        // The caller's color is saved and put back at the end, so later drawing is not left with
        // the monster color.
        int savedColor = graphics.getColor();
        graphics.setColor(16701448);
        if (GameState.getInstance().spriteCache != null && !GameState.getInstance().spriteCache.isEmpty()) {
            Enumeration enumeration = GameState.getInstance().spriteCache.elements();
            while (enumeration.hasMoreElements()) {
                Npc npc = (Npc) enumeration.nextElement();
                // Every Npc in the cache gets a dot, whether or not it is on screen. Kinds 1 to 3
                // with showRadarIcon also get icon 4, at the Npc's own radarFrame.
                graphics.fillRect(x + npc.tileX, y + npc.tileY, 2, 2);
                if (npc.showRadarIcon && npc.kind > 0 && npc.kind < 4) {
                    radarIcons[4].drawSequence(graphics, npc.radarFrame, 0, x + npc.tileX, y + npc.tileY);
                }
            }
        }
        graphics.setColor(savedColor);
    }

    private void drawItemDots(Graphics graphics, int x, int y) {
        graphics.setColor(15807279);
        if (GameState.getInstance().stringTable != null && !GameState.getInstance().stringTable.isEmpty()) {
            Enumeration enumeration = GameState.getInstance().stringTable.elements();
            while (enumeration.hasMoreElements()) {
                MapActor particle = (MapActor) enumeration.nextElement();
                if (particle != null) {
                    graphics.fillRect(x + particle.tileX, y + particle.tileY, 2, 2);
                }
            }
        }
    }

    private void drawPlayerDots(Graphics graphics, int x, int y) {
        if (GameState.getInstance().paletteCache != null && GameState.getInstance().paletteCache != null && !GameState.getInstance().paletteCache.isEmpty() && GameState.getInstance().paletteCache != null) {
            Enumeration enumeration = GameState.getInstance().paletteCache.elements();
            while (enumeration.hasMoreElements()) {
                Avatar avatar = (Avatar) enumeration.nextElement();
                if (avatar == null) {
                    continue;
                }
                if (avatar.id != BattlePlayer.instance.id && Config.showAllPlayers) {
                    // party members get their own color on the radar
                    boolean inRank = false;
                    if (GameState.getInstance().partyMembers != null) {
                        Enumeration queueEnum = GameState.getInstance().partyMembers.elements();
                        while (queueEnum.hasMoreElements()) {
                            if (((BattleMember) queueEnum.nextElement()).name.equals(avatar.name)) {
                                inRank = true;
                                break;
                            }
                        }
                    }
                    if (inRank) {
                        graphics.setColor(1631485);
                        graphics.fillRect(x + avatar.tileX, y + avatar.tileY, 2, 2);
                    } else {
                        graphics.setColor(65280);
                        graphics.fillRect(x + avatar.tileX, y + avatar.tileY, 2, 2);
                    }
                } else {
                    // Reached for the local player's own avatar, and for every avatar when
                    // showAllPlayers is false. It draws BattlePlayer.instance's tile, not the
                    // avatar's, plus its "(x,y)" text one font line below the map message.
                    graphics.setColor(9556779);
                    graphics.fillRect(x + BattlePlayer.instance.tileX, y + BattlePlayer.instance.tileY, 2, 2);
                    byte anchorX = BattlePlayer.instance.tileX;
                    byte anchorY = BattlePlayer.instance.tileY;
                    TextRenderer.drawOutlined(graphics, new StringBuffer().append("(").append(anchorX).append(",").append(anchorY).append(")").toString(), GameConfig.armorMax - 2, mapTilesH + 2 + 2 + GameConfig.fontHeight, 16777214, 6693397, 24);
                    radarIcons[4].drawCurrent(graphics, x + BattlePlayer.instance.tileX, y + BattlePlayer.instance.tileY);
                }
            }
        }
    }

    private void drawClock(Graphics graphics, int x, int y) {
        // The time is split into minutes and seconds. For example, 125 seconds gives 2 minutes and
        // 5 seconds, padded to two digits with padNumber. Nothing is drawn until at least one
        // second has passed or while loadingImage is null.
        if (GameState.startMillis / 1000L > 0L) {
            int totalSeconds = (int) GameState.startMillis / 1000;
            short sTotalMinutes = (short) (totalSeconds / 60);
            byte sSecondsInMinute = (byte) (totalSeconds % 60);
            if (sTotalMinutes >= 0 && sSecondsInMinute >= 0 && GameState.loadingImage != null) {
                String str = new StringBuffer().append(ArrayUtil.padNumber(sTotalMinutes, 2)).append(":").append(ArrayUtil.padNumber(sSecondsInMinute, 2)).toString();
                int iWidthStr = GameConfig.font.stringWidth(str);
                int iStartX = GameConfig.armorMax - 2;
                // The clock goes two font lines below the frame, under the message and the
                // coordinate lines. Its image sits just left of the right-aligned text.
                int iStartY = (mapTilesH + 2 + 2) + (2 * GameConfig.fontHeight);
                graphics.drawImage(GameState.loadingImage, GameConfig.armorMax - 2 - iWidthStr - 2, iStartY, 24);
                TextRenderer.drawOutlined(graphics, str, GameConfig.armorMax - 2, iStartY, 15326509, 7290894, 24);
            }
        }
    }

    private void initSprites() {
        // SpriteFactory is set up before any sprite is created. Each create call here passes 3 and
        // a key made from a name pair.
        SpriteFactory.init();
        barSprites = new Sprite[2];
        statusSprites = SpriteFactory.create(3, SpriteFactory.makeKey(touchKey, touchKey), touchKey, touchKey, ResourceDirs.touchFolder());
        numberRenderer = SpriteFactory.create(3, SpriteFactory.makeKey(levelKey, levelKey), levelKey, levelKey, "ingame");
        for (int i = 0; i < barSprites.length; i++) {
            barSprites[i] = SpriteFactory.create(3, SpriteFactory.makeKey("skillbar", new StringBuffer().append(i).append("skillbar").toString()), "skillbar", "skillbar", ResourceDirs.skillbarFolder());
        }
        // The two skill bar sprites share one resource but have different keys, and are put on
        // frames 1 and 2.
        barSprites[0].setFrame(1);
        barSprites[1].setFrame(2);
        hpBarSprite = SpriteFactory.create(3, SpriteFactory.makeKey("role", "role"), "role", "role", "ui");
        mpBarSprite = SpriteFactory.create(3, SpriteFactory.makeKey("team", "team"), "team", "team", "ui");
        newMailIcon = SpriteFactory.create(3, SpriteFactory.makeKey("newmail", "newmail"), "newmail", "newmail", "ui");
        levelFrame = SpriteFactory.create(3, SpriteFactory.makeKey("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");
        // Radar icons are built only once, so calling initSprites again keeps their animation
        // state. Icon j starts at frame 6 + j, so frames 6 to 10 are used.
        if (radarIcons == null) {
            radarIcons = new Sprite[5];
            for (int i = 0; i < radarIcons.length; i++) {
                radarIcons[i] = SpriteFactory.create(3, SpriteFactory.makeKey("radaricon", new StringBuffer().append(i).append("").toString()), "radaricon", "radaricon", "ingame");
            }
            for (int j = 0; j < 5; j++) {
                radarIcons[j].setFrame(6 + j);
            }
        }
        this.iconIndexA = (byte) 22;
        this.iconIndexB = (byte) 23;
        this.layoutE = (byte) 1;
        this.layoutA = GameConfig.rowGapA;
        this.columnCount = (byte) 0;
        this.hpValue = (short) 21;
        this.layoutY = (short) 202;
        // Centers a row of 22 + columnCount cells, each 9 pixels wide, with the overlaps between
        // them taken out, then adds 11. For example, armorMax 240 with columnCount 0 gives (240 -
        // 198) / 2 + 11 = 32.
        this.layoutX = (short) (((GameConfig.armorMax - ((22 + this.columnCount) * 9 - this.columnCount)) >> 1) + 11);
        this.hotspotX1 = 26;
        this.centerX3 = this.hotspotX1 + 10;
        // Measured up from weaponMax. For example, weaponMax 320 with rowGapA 0 gives centerY2 276
        // and hotspotY1 239, so the two touch hotspots sit 37 pixels above centerY2.
        this.centerY2 = (GameConfig.weaponMax - GameConfig.rowGapA) - 23 - 16 - 5;
        this.hotspotY1 = this.centerY2 - 32 - 5;
        // The right-side hotspots are placed from armorMax. For example, 240 gives hotspotX4 214,
        // hotspotX5 204 and hotspotX3 167. On the left, hotspotX2 is 26 + 10 + 37 = 73.
        this.hotspotX4 = (GameConfig.armorMax - 10) - 16;
        this.bottomY2 = this.hotspotY1;
        this.hotspotX5 = this.hotspotX4 - 10;
        this.hotspotY3 = this.centerY2;
        this.hotspotX2 = this.centerX3 + 32 + 5;
        this.hotspotX3 = (this.hotspotX5 - 32) - 5;
        this.layoutC = (byte) -17;
    }

    private void updateSkillBars() {
        // Advances both skill bar animations. It does nothing before initSprites has allocated
        // them.
        if (barSprites != null) {
            barSprites[0].update();
            barSprites[1].update();
        }
    }
}
