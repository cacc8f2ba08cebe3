package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements LayoutConstants, GameScene {

    private final String secondsLabel = "秒";
    private final String confirmGoPrompt = "是否前往";
    public final String placeholderText = "？";
    private final String loadingMapText = "正在加载地图...";
    public final String deadNotice = "你已死亡，是否在最近的复活点重生？";
    public final String captionD = "想要复活你，是否接收？";
    public final String chatLogTitle = "聊天记录";
    public final String viewButton = "查　　看";
    public byte autoMode;
    public byte dialogMode = -1;
    public byte[] autoSkillIds;
    public int selectedIndex2;
    public boolean duelActive;
    public int duelOpponentId;
    public int chatScrollOffset;
    public int countdownMs;
    public int duelInterval;
    Sprite healthBar;
    private byte nameOffsetX = 0x26;
    private byte rowHeight = 33;
    int hudOffsetX = 0;
    private byte animFrame;
    public Vector[] squadVectors;

    public void setPlayerState(int pid, int val, int max) {
        // Only the first entry, in entryOrder, whose hp equals pid is updated. A max of -1 keeps
        // the stored maxExp, and a stored maxExp of -1 leaves exp without an upper bound.
        for (byte i = 0; i < GameState.getInstance().entryOrder.length; ++i) {
            byte j = GameState.getInstance().entryOrder[i];
            UnitStats pe = (UnitStats) GameState.getInstance().entries.elementAt(j);
            if (pe.hp != pid) {
                continue;
            }
            // A value of zero flags the entry as dirty, which drawNameText shows in red.
            if (val == 0) {
                pe.dirty = true;
            } else {
                pe.dirty = false;
            }
            pe.exp = val;
            if (max != -1) {
                pe.maxExp = max;
            }
            if (pe.maxExp != -1 && pe.exp > pe.maxExp) {
                pe.exp = pe.maxExp;
            }
            break;
        }
    }

    /**
     * Same matching and clamping as setPlayerState, applied to gold, with score as the bound.
     */
    public void setPlayerRange(int pid, int minV, int maxV) {
        for (byte i = 0; i < GameState.getInstance().entryOrder.length; ++i) {
            byte j = GameState.getInstance().entryOrder[i];
            UnitStats pe = (UnitStats) GameState.getInstance().entries.elementAt(j);
            if (pe.hp != pid) {
                continue;
            }
            pe.gold = minV;
            if (maxV != -1) {
                pe.score = maxV;
            }
            if (pe.score != -1 && pe.gold > pe.score) {
                pe.gold = pe.score;
            }
            break;
        }
    }

    /**
     * Status 0 is added when any record's ratio is 20 percent or less, using integer division: 15
     * * 100 / 100 = 15 adds it. It is removed only when no record qualifies. A buyPrice of zero
     * throws ArithmeticException.
     */
    public void updateMonsterAlert() {
        for (Enumeration items = GameState.getInstance().items.elements(); items.hasMoreElements();) {
            SaveRecord r = (SaveRecord) items.nextElement();
            if (r.needLevel * 100 / r.buyPrice <= 20) {
                addStatus((short) 0);
                return;
            }
        }
        removeStatus((short) 0);
    }

    public void chooseAutoSkill() {
        // Nothing is chosen unless autoMode is 0. With battleState 5 and no visible helper, no
        // call is made.
        if (this.autoMode == 0) {
            if (GameState.getInstance().activeTargetId < 0) {
                if (!BattleUnit.instance.frozen) {
                    setColorRgb(this.autoSkillIds[0], 100, 3);
                } else {
                    setColorRgb(this.autoSkillIds[0], 1, 3);
                }
            } else if (GameState.getInstance().battleState == 1) {
                if (GameState.getInstance().leader.canDraw) {
                    if (GameState.getInstance().leader.busy && GameState.getInstance().leader.visible) {
                        if (!GameState.getInstance().leader.isMoving) {
                            setColorRgb(0, 17, 2);
                        } else {
                            setColorRgb(0, 7, 2);
                        }
                    } else {
                        setColorRgb(0, 100, 2);
                    }
                } else {
                    setColorRgb(0, 7, 2);
                }
            } else if (GameState.getInstance().battleState == 4) {
                if (GameState.getInstance().partner.taskStage) {
                    setColorRgb(0, 14, 2);
                } else {
                    setColorRgb(0, 100, 2);
                }
            } else if (GameState.getInstance().battleState == 5) {
                if (GameState.getInstance().helper.visible) {
                    if (GameState.getInstance().helper.taskStage == 0) {
                        setColorRgb(0, 4, 2);
                    } else {
                        setColorRgb(0, 14, 2);
                    }
                }
            } else if (!GameState.getInstance().opponent.engaged) {
                if (GameState.getInstance().battleState == 3) {
                    setColorRgb(0, 100, 2);
                } else if (GameState.getInstance().opponent.x == BattleUnit.instance.x) {
                    setColorRgb(0, 4, 2);
                } else {
                    setColorRgb(0, 100, 2);
                }
            } else if (BattleUnit.instance.energy > 0 && BattleUnit.instance.charged) {
                setColorRgb(0, 100, 2);
            } else if (GameState.getInstance().opponent.moveKind == 5) {
                setColorRgb(0, 100, 2);
            } else {
                setColorRgb(0, 5, 2);
            }
        }
    }

    public void markCombatantStatus(Combatant combatant) {
        // Every combatant starts at hudState 2. The own unit then overrides it with 1 and its mark
        // fields.
        combatant.hudState = 2;
        if (combatant.id == BattleUnit.instance.id) {
            // The conceal image is loaded once, on first use, and kept in GameState.
            if (GameState.getInstance().concealImage == null) {
                GameState.getInstance().concealImage = ResourceLoader.loadImage("conceal", "ingame");
            }
            combatant.hudState = 1;
            combatant.markState = 1;
            combatant.markStyle = 0;
            combatant.markOffset = 1;
        } else if (GameState.getInstance().activeTargetId == combatant.id) {
            BattleUnit.instance.resetTarget();
        }
    }

    public void clearCombatantStatus(Combatant combatant) {
        // The own unit keeps its hudState and changes only its mark fields. Every other combatant
        // goes back to hudState 0.
        if (combatant.id == BattleUnit.instance.id) {
            combatant.markState = 2;
            combatant.markStyle = 3;
            combatant.markOffset = -1;
        } else {
            combatant.hudState = 0;
        }
    }

    // Cells of the player's bars count from 0, those of the opponent's bars from 20.
    public byte findTouchedCell() {
        // Cells are 9 px squares, ten numbers per row and two rows per side. The player's bars
        // count columns from the left edge, so a tap 20 px right and 12 px down gives 20/9 +
        // 12/9*10 = 2 + 10 = 12.
        byte cell = -1;
        // The slot checks come first so consumeTap runs only for bars that exist. Once slotA's
        // strip takes the tap, slotB's strip is not tested.
        if ((BattleUnit.instance.slotA != null && GameScreen2.getInstance().consumeTap(GameState.hudLeft + hudOffsetX, GameState.hudTop, 72, 9))
                || (BattleUnit.instance.slotB != null && GameScreen2.getInstance().consumeTap(GameState.hudLeft + hudOffsetX, GameState.hudTop + 9, 72, 9))) {
            int x = GameScreen2.getInstance().tapX - GameState.hudLeft - hudOffsetX;
            int y = GameScreen2.getInstance().tapY - GameState.hudTop;
            cell = (byte) (x / 9 + y / 9 * 10);
            if (hasItemAt(cell)) {
                this.dialogMode = cell;
            } else {
                cell = -1;
            }
        }
        if (GameState.getInstance().opponent != null
                && ((GameState.getInstance().opponent.slotA != null && GameScreen2.getInstance().consumeTap(GameState.rightHudX - 0x48, GameState.rightHudY, 0x48, 9))
                        || (GameState.getInstance().opponent.slotB != null
                                && GameScreen2.getInstance().consumeTap(GameState.rightHudX - 0x48, GameState.rightHudY + 9, 0x48, 9)))) {
            // The opponent's bars count columns leftward from their right edge. A tap 30 px left
            // of rightHudX and 3 px down gives 3 + 0 + 20 = 23. A hit here replaces any cell found
            // on the player's side.
            int x = GameState.rightHudX - GameScreen2.getInstance().tapX;
            int y = GameScreen2.getInstance().tapY - GameState.rightHudY;
            cell = (byte) (x / 9 + y / 9 * 10 + 20);
            if (hasItemAt(cell)) {
                this.dialogMode = cell;
            } else {
                // An empty cell returns -1 but leaves dialogMode at its earlier value.
                cell = -1;
            }
        }
        return cell;
    }

    public void startDuel(int id, byte oppTeam, byte waitSec, short delaySec) {
        if (GameState.getInstance().combatants != null) {
            Combatant combatant = (Combatant) GameState.getInstance().combatants.get(new Integer(id));
            if (combatant != null) {
                this.duelOpponentId = id;
                this.duelActive = false;
                // All three times arrive in seconds and are stored in milliseconds. A missing
                // table or an unknown id leaves the duel state untouched.
                this.chatScrollOffset = delaySec * 1000;
                this.countdownMs = waitSec * 1000;
                this.duelInterval = oppTeam * 1000;
                GameScreen2.getInstance().addMessage(this.countdownMs / 1000 + "秒后开始决斗");
            }
        }
    }

    public void endDuel(boolean notify) {
        this.duelActive = false;
        this.chatScrollOffset = 0;
        if (notify) {
            GameScreen2.getInstance().addMessage("决斗结束");
        }
        if (GameState.getInstance().combatants != null) {
            // The lookup uses duelOpponentId, so the id must be cleared only afterwards. If the
            // duel opponent was the active target, targeting returns to GameState's opponent.
            Combatant combatant = (Combatant) GameState.getInstance().combatants.get(new Integer(this.duelOpponentId));
            if (combatant != null) {
                combatant.highlighted = false;
                if (this.duelOpponentId == GameState.getInstance().activeTargetId) {
                    BattleUnit.instance.setTarget(GameState.getInstance().opponent);
                }
            }
        }
        this.duelOpponentId = -1;
    }

    public void advanceAnimFrame() {
        this.animFrame++;
        // Frames cycle 0 to 12, so there are 13 steps.
        if (this.animFrame > 12) {
            this.animFrame = 0;
        }
    }

    public void drawBackdrop(Graphics g, int x, int y) {
        GameState.getInstance().backdrop.drawAt(g, 0, 0, x, y);
    }

    public void drawNumber(Graphics g, int n, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        for (int i = 0; i < sb.length(); ++i) {
            // Each digit is a 5 x 8 glyph at source x = digit * 5 in the strip, drawn 7 px apart.
            // For 305, the glyphs come from 15, 0 and 25 and land at x, x + 7 and x + 14. A glyph
            // that fails to draw is skipped and the rest are still drawn.
            int v = sb.charAt(i) - 48;
            try {
                GraphicsUtil.drawRegion(GameState.getInstance().digitImage, x + i * 7, y, v * 5, 0, 5, 8, 0, 20);
            } catch (Exception e) {
            }
        }
    }

    public void drawSignedNumber(Graphics g, int n, int x, int y) {
        boolean isPositive = true;
        if (n < 0) {
            n = -n;
            isPositive = false;
        }
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        // The sign glyph sits at source x 60 for plus and 55 for minus and takes the first slot,
        // which shifts the digits right by one. For -42, the minus lands at x, 4 at x + 7 and 2 at
        // x + 14.
        if (isPositive) {
            if (GameState.getInstance().positiveDigits != null) {
                GraphicsUtil.drawRegion(GameState.getInstance().positiveDigits, x, y, 60, 0, 5, 8, 0, 20);
            }
        } else if (GameState.getInstance().negativeDigits != null) {
            GraphicsUtil.drawRegion(GameState.getInstance().negativeDigits, x, y, 55, 0, 5, 8, 0, 20);
        }
        for (int i = 0; i < sb.length(); ++i) {
            int v = sb.charAt(i) - 48;
            try {
                if (isPositive) {
                    if (GameState.getInstance().positiveDigits != null) {
                        GraphicsUtil.drawRegion(GameState.getInstance().positiveDigits, x + (i + 1) * 7, y, v * 5, 0, 5, 8, 0, 20);
                    }
                } else if (GameState.getInstance().negativeDigits != null) {
                    GraphicsUtil.drawRegion(GameState.getInstance().negativeDigits, x + (i + 1) * 7, y, v * 5, 0, 5, 8, 0, 20);
                }
            } catch (Exception e) {
            }
        }
    }

    public void drawPlainNumber(Graphics g, int n, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        int ch = -1;
        for (int i = 0; i < sb.length(); ++i) {
            // Unlike drawNumber, there is no catch here, so a failing glyph stops the rest of the
            // number.
            int v = sb.charAt(i) - 48;
            GraphicsUtil.drawRegion(GameState.getInstance().plainDigits, x + i * 7, y, v * 5, 0, 5, 8, 0, 20);
        }
    }

    public void drawImageCentered(Graphics g, Image img, short x, short y, byte anchor) {
        if (img != null) {
            // Centres the image within one text line. With fontHeight 16 and an image 10 high, it
            // is drawn at y + 3.
            GraphicsUtil.drawImage(img, x, (short) (y + (GameConfig.fontHeight - img.getHeight()) / 2), anchor);
        }
    }

    public void drawPanel(Graphics g, int icon, int x, int y, int w, int h, boolean indent) {
        int pad = 0;
        short x1;
        int indentVal = 0x13;
        // Indenting moves the left edge 19 px right and narrows the panel by the same amount, so
        // the right edge stays put.
        if (indent) {
            x1 = (short) (x + indentVal);
            w -= indentVal;
        } else {
            x1 = (short) x;
        }
        g.setColor(11440201);
        g.fillRect(x1, y, w, h);
        // The bevel is drawn in order: outer top and left, inner top and left, inner bottom and
        // right, outer bottom and right. The later lines overwrite the corners.
        g.setColor(8740692);
        g.drawLine(x1, y, x1 + w - 1, y);
        g.drawLine(x1, y, x1, y + h - 1);
        g.setColor(6298376);
        g.drawLine(x1 + 1, y + 1, x1 + 1 + w - 2, y + 1);
        g.drawLine(x1 + 1, y + 2, x1 + 1, y + h - 2);
        g.setColor(11967068);
        g.drawLine(x1 + w - 2, y + 1, x1 + w - 2, y + 1 + h - 2);
        g.drawLine(x1 + 1, y + h - 2, x1 + 1 + w - 2, y + h - 2);
        g.setColor(16777164);
        g.drawLine(x1, y + h - 1, x1 + w - 1, y + h - 1);
        g.drawLine(x1 + w - 1, y, x1 + w - 1, y + h - 1);
        if (icon >= 0) {
            this.drawNumber(g, icon, (short) (x1 + 4), y + 4);
        }
        if (indent) {
            // The backdrop is drawn at the un-indented x, inside the 19 px gap.
            this.drawBackdrop(g, x1 - indentVal, y + 7);
        }
    }

    public void drawPlayerRow(Graphics g, UnitStats pe, short x, short y, byte anchor) {
        int color;
        int bg = 0;
        byte cornerFlag = 0;
        int rowWidth = 0;
        if (pe.selected) {
            bg = 1268117;
            if (!pe.alive) {
                bg = 13898001;
            }
            color = 16777215;
        } else {
            color = GameConfig.rarityColors[0];
        }
        if (GameScreen2.getInstance().statusLayer != null) {
            // When the progress bar is visible, the role labels move left by the scroll bar width
            // so they stay clear of it.
            BattleUi.getInstance().nameGap = GameScreen2.getInstance().progressVisible ? ScrollList.scrollBarWidth : 0;
            int rowY = y;
            String nick = BattleUi.getInstance().formatName(pe);
            // The role label's right edge lies 21 px short of GameConfig.hitPoints, minus nameGap.
            short nickX = (short) (GameConfig.hitPoints - GameConfig.defaultFont.stringWidth(nick) - 18 - 3);
            int nameColor;
            if (pe.state == 3) {
                nameColor = pe.selected ? 12912648 : GameConfig.rarityColors[0];
            } else if (pe.state == 2) {
                nameColor = pe.selected ? 15621517 : GameConfig.rarityColors[0];
            } else {
                nameColor = pe.selected ? 0 : GameConfig.rarityColors[0];
            }
            g.setColor(nameColor);
            g.drawString(pe.nickname, x, rowY, 20);
            if (pe.state == 1) {
                g.drawString("队员", nickX - BattleUi.getInstance().nameGap, rowY, 20);
            } else if (pe.state == 2) {
                g.drawString("助手", nickX - BattleUi.getInstance().nameGap, rowY, 20);
            } else if (pe.state == 3) {
                g.drawString("队长", nickX - BattleUi.getInstance().nameGap, rowY, 20);
            }
        } else {
            this.drawNameText(g, pe.nickname, (short) (x + this.nameOffsetX), (short) (y + this.rowHeight / 2 + 4), pe.exp, pe.maxExp, pe.dirty);
            this.healthBar.drawSequence(g, 0, 0, 0, y);
            this.drawItemIcon(g, pe.exp, pe.maxExp, 0, y);
            this.drawItemIconFixed(g, pe.gold, pe.score, 0, y);
            // With rowHeight 33, the stage icon is drawn at y + 16 - 4 = y + 12.
            int iconY = y + (this.rowHeight >> 1) - 4;
            GameState.getInstance().actionSender.drawIcon(g, pe.stage, 0, 0x13, iconY);
            if (pe.selected) {
                // Centres the attack value near x + 18, at about 4 px per digit. For 123, the
                // value starts at x + 18 - 12 + 4 = x + 10.
                int numX = x + 0x12 - Integer.toString(pe.attack).length() * 4;
                this.drawSmallNumber(g, pe.attack, numX + 4, y + this.rowHeight - 9);
            }
        }
    }

    private void drawNameText(Graphics g, String text, short x, short y, int hp, int maxHp, boolean grayed) {
        int color = 0xffffff;
        if (grayed) {
            color = 0xff0000;
        }
        TextWrapper.drawOutlinedText(g, text, x, y - 16, color, 0, 20);
    }

    public void drawRoleIcon(Graphics g, byte role, int x, int y) {
        int idx = 0;
        if (role == 3) {
            idx = 0;
        } else if (role == 2) {
            idx = 1;
        } else {
            idx = 2;
        }
    }

    public void drawLines(Graphics g, String[] lines, int x, int y, byte anchor) {
        if (lines == null) {
            return;
        }
        g.setColor(0);
        for (byte i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x, y + i * GameConfig.fontHeight, anchor);
        }
    }

    public void drawHeader(Graphics g, String title, String whiteText, int orange, String blackText) {
        short barY = (short) (GameConfig.manaPoints - (GameConfig.fontHeight * 2 + GameConfig.itemCount + 31));
        UiRenderer.getInstance().drawBackground(13866046);
        if (title != null && !title.equals("")) {
            TextWrapper.drawOutlinedText(g, title, GameConfig.hitPoints / 2, 7, GameConfig.palette[1], GameConfig.palette[0], 17);
        }
        g.setColor(orange);
        g.drawString(whiteText, GameConfig.hitPoints / 2, GameConfig.fontHeight + GameConfig.itemCount + 8, 17);
        if (blackText != null && !blackText.equals("")) {
            // Starts the black text just after the centred white text, shifted by chatLabelWidth /
            // 2.
            short blackX = (short) ((GameConfig.hitPoints + GameConfig.defaultFont.stringWidth(whiteText) + GameConfig.chatLabelWidth) / 2);
            g.setColor(0);
            g.drawString(blackText, blackX, GameConfig.fontHeight + GameConfig.itemCount + 8, 20);
        }
    }

    public void loadSquadFromTable(Hashtable squadDefs, int id) {
        // The cached squad vectors are cleared and squadChanged is raised before the new record is
        // applied. If the table has no entry for id, rec is null.
        this.squadVectors = null;
        GameState.getInstance().squadChanged = true;
        if (BattleUi.getInstance() != null) {
            BattleUi.getInstance().saveSquad(squadDefs, id);
        }
        SaveRecord rec = (SaveRecord) squadDefs.get(new Integer(id));
        this.addItemInfo(rec);
    }

    public void loadSquad(SaveRecord rec) {
        this.squadVectors = null;
        GameState.getInstance().squadChanged = true;
        this.addItemInfo(rec);
    }

    private void appendSquadVector(Vector v) {
        this.squadVectors = this.appendVector(this.squadVectors, v);
    }

    /**
     * Each call allocates a new array one longer and copies the old one, so n appends cost O(n²)
     * copies. A null array yields a one-element array.
     */
    public Vector[] appendVector(Vector[] arr, Vector v) {
        Vector[] newArr;
        if (arr == null) {
            newArr = new Vector[1];
            newArr[0] = v;
        } else {
            newArr = new Vector[arr.length + 1];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
            newArr[arr.length] = v;
        }
        return newArr;
    }
}
