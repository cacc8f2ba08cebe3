/*
 * Turns packed attribute arrays into display lines, keeps a wall-clock time of day, and manages a
 * 26-slot shortcut bar whose state lives in GameState's parallel arrays (hitBoxes, frameImages,
 * commandLabels, keyCodes). Column 4 of each hitBoxes row holds the slot kind: 0 empty, 1 shortcut
 * (setSlotShortcut), 2 skill (setSlotSkill), 3 item (setSlotItem). loadSlots rebuilds every array,
 * then calls rebindSlots for skill slots and refreshSlotIcons for shortcut slots. clearSlot undoes
 * the back-links from records to a slot, and each setter calls it before writing. Skill slots and
 * records stay linked both ways, through hitBoxes[slot][3] and ActorState.targetSlot.
 */
package game;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// Stat and resistance line builders, the clock and its formatting, and the shortcut slot table.
public class GameHud implements PanelLayout, GameScreen {
    public final String questionMark = "？";
    public final String addFriendLabel = "加为好友";
    private final String cannotMoveText = "无法移动";
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    private static long lastTimestamp;
    private Image cachedImage;
    /**
     * Time of day kept by updateClock (from the system clock) and advanceClock (from frame time);
     * hours wraps at 24, minutes and seconds at 60.
     */
    private byte hours = (byte)0;
    private byte minutes = (byte)0;
    private byte seconds = (byte)0;
    /**
     * Milliseconds not yet turned into a whole second, carried between advanceClock calls.
     */
    private short millisAccumulator = (short)0;

    /**
     * Builds one "+value" line per stat that is present, in a fixed stat-id order (7 to 18) rather
     * than the order of attrIds. attrIds and values are parallel arrays. A bonus in brackets is
     * added when a bonus level applies.
     */
    private Vector buildBaseStatLines(byte[] bonusLevels, byte[] attrIds, short[] values) {
        Vector lines = new Vector(1, 1);
        Object unusedRef = null;
        // 0: no bonus levels, 1: four entries, 2: more than four entries
        byte tier = (byte)(bonusLevels != null ? (bonusLevels.length > 4 ? 2 : (bonusLevels.length == 4 ? 1 : 0)) : 0);
        // Stats 7 to 14 read their bonus level from baseIndex; ratings 15 to 18 read theirs from
        // ratingIndex. With more than four levels, ratingIndex is 5, so a rating line needs at
        // least six entries.
        byte baseIndex = (byte)(tier == 2 ? 2 : 0);
        byte ratingIndex = (byte)(tier == 2 ? 5 : (tier == 1 ? 3 : 1));
        byte attrIndex = indexOfAttr((byte)7, attrIds);
        StringBuffer line;
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[baseIndex] >= 1) {
                // Gives level*value/10 rounded to the nearest integer: level 3, value 25 gives
                // (750 + 50) / 100 = 8, that is 7.5 rounded up.
                int bonus = (bonusLevels[baseIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 耐力");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)8, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[baseIndex] >= 1) {
                int bonus = (bonusLevels[baseIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 智力");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)9, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[baseIndex] >= 1) {
                int bonus = (bonusLevels[baseIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 力量");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)10, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[baseIndex] >= 1) {
                int bonus = (bonusLevels[baseIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 精神");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)11, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[baseIndex] >= 1) {
                int bonus = (bonusLevels[baseIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 敏捷");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)12, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[baseIndex] >= 1) {
                int bonus = (bonusLevels[baseIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 幸运");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)13, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[baseIndex] >= 1) {
                int bonus = (bonusLevels[baseIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 生命");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)14, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[baseIndex] >= 1) {
                int bonus = (bonusLevels[baseIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 魔法");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)15, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            // Rating stats use ratingIndex, not baseIndex, so they can carry a different bonus
            // level from the base stats on the same item.
            if (tier != 0 && bonusLevels[ratingIndex] >= 1) {
                int bonus = (bonusLevels[ratingIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 物理爆击等级");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)16, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[ratingIndex] >= 1) {
                int bonus = (bonusLevels[ratingIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 魔法爆击等级");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)17, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[ratingIndex] >= 1) {
                int bonus = (bonusLevels[ratingIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 命中等级");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)18, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[ratingIndex] >= 1) {
                int bonus = (bonusLevels[ratingIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 闪避等级");
            lines.addElement(line.toString());
        }

        return lines;
    }

    /**
     * Resistance lines for ids 20 to 24, built in the same way as the stat lines but with a single
     * bonus level shared by all five.
     */
    private Vector buildResistLines(byte[] bonusLevels, byte[] attrIds, short[] values) {
        byte tier = (byte)(bonusLevels != null ? (bonusLevels.length > 4 ? 2 : (bonusLevels.length == 4 ? 1 : 0)) : 0);
        // Four levels read index 1 and more than four read index 3. The value 2 for tier 0 is
        // never read, because each bonus check tests tier != 0 first.
        byte resistIndex = (byte)(tier == 2 ? 3 : (tier == 1 ? 1 : 2));
        Vector lines = new Vector(1, 1);
        Object unusedRef = null;
        StringBuffer line = null;
        byte attrIndex = indexOfAttr((byte)20, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[resistIndex] >= 1) {
                int bonus = (bonusLevels[resistIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 神圣抗性");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)21, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[resistIndex] >= 1) {
                int bonus = (bonusLevels[resistIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 暗影抗性");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)22, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[resistIndex] >= 1) {
                int bonus = (bonusLevels[resistIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 火抗性");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)23, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[resistIndex] >= 1) {
                int bonus = (bonusLevels[resistIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 水抗性");
            lines.addElement(line.toString());
        }

        attrIndex = indexOfAttr((byte)24, attrIds);
        if (attrIndex != -1) {
            line = new StringBuffer();
            line.append("+");
            line.append(values[attrIndex]);
            if (tier != 0 && bonusLevels[resistIndex] >= 1) {
                int bonus = (bonusLevels[resistIndex] * values[attrIndex] * 10 + 50) / 100;
                line.append("(");
                line.append(bonus);
                line.append(")");
            }

            line.append(" 土抗性");
            lines.addElement(line.toString());
        }

        return lines;
    }

    /**
     * Linear search that returns the position of the first match, or -1 when attrIds is null,
     * empty or has no match. The byte counter limits arrays to 127 entries.
     */
    public byte indexOfAttr(byte attrId, byte[] attrIds) {
        byte result = -1;
        if (attrIds != null) {
            for (byte index = 0; index < attrIds.length; ++index) {
                if (attrIds[index] == attrId) {
                    result = index;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Gives 0 for an absent attribute, so a missing attribute and one stored as 0 read the same.
     * values must be at least as long as the matched position.
     */
    public short attrValue(byte attrId, byte[] attrIds, short[] values) {
        short value = 0;
        byte index = -1;
        index = getInstance().indexOfAttr(attrId, attrIds);
        if (index == -1) {
            value = 0;
        } else {
            value = values[index];
        }

        return value;
    }

    private void updateClock() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so hours is on a
        // 24-hour scale, matching the wrap used in advanceClock.
        this.hours = (byte)calendar.get(11);
        this.minutes = (byte)calendar.get(12);
        this.seconds = (byte)calendar.get(13);
        this.formatClock();
    }

    /**
     * Pads each part to two digits, so 7:05:09 gives "07 : 05 : 09" and values of 10 or more are
     * added unchanged.
     */
    private void formatClock() {
        StringBuffer text = new StringBuffer();
        text.append(this.hours < 10 ? (new StringBuffer()).append("0").append(this.hours).toString() : (new StringBuffer()).append("").append(this.hours).toString());
        text.append(" : ");
        text.append(this.minutes < 10 ? (new StringBuffer()).append("0").append(this.minutes).toString() : (new StringBuffer()).append("").append(this.minutes).toString());
        text.append(" : ");
        text.append(this.seconds < 10 ? (new StringBuffer()).append("0").append(this.seconds).toString() : (new StringBuffer()).append("").append(this.seconds).toString());
    }

    private void advanceClock(int elapsedMillis) {
        // Compound assignment narrows to short, so elapsedMillis must stay small for the sum to
        // stay within short range.
        this.millisAccumulator += elapsedMillis;
        // Only one second is taken per call. With 900 stored and 250 added, the sum 1150 adds one
        // second and leaves 150, and any larger backlog is paid off over later calls.
        if (this.millisAccumulator >= 1000) {
            this.millisAccumulator -= 1000;
            ++this.seconds;
            if (this.seconds >= 60) {
                this.seconds -= 60;
                ++this.minutes;
                if (this.minutes >= 60) {
                    this.minutes -= 60;
                    ++this.hours;
                    if (this.hours >= 24) {
                        this.hours -= 24;
                    }
                }
            }

            // The text is rebuilt only in display mode 2; in other modes the fields still advance.
            if (Config.displayMode == 2) {
                this.formatClock();
            }
        }

    }

    /**
     * Replaces all four slot arrays with new 26-entry ones, so images and labels from earlier
     * loads are dropped. slotData must have 26 rows of at most six columns; iconIds and labels are
     * read only for item slots.
     */
    public void loadSlots(int[][] slotData, short[] iconIds, String[] labels) {
        GameState.getInstance().hitBoxes = new int[26][6];
        GameState.getInstance().frameImages = new Image[26];
        GameState.getInstance().commandLabels = new String[26];
        GameState.getInstance().keyCodes = new short[26];
        boolean needsRebind = false;

        for (byte slot = 0; slot < 26; ++slot) {
            // A skill slot is kept only when the record list exists, for rebinding; otherwise its
            // kind in slotData itself is set to 0 before the copy, so it loads as empty.
            if (slotData[slot][4] == 2) {
                if (GameState.getInstance().recordList != null) {
                    needsRebind = true;
                } else {
                    slotData[slot][4] = 0;
                }
            } else if (slotData[slot][4] == 3) {
                // Item slots take their icon and label directly from the arguments; skill slots
                // get theirs later from rebindSlots, and shortcut slots get theirs from
                // refreshSlotIcons.
                GameState.getInstance().keyCodes[slot] = iconIds[slot];
                GameState.getInstance().frameImages[slot] = SpriteFactory.load((new StringBuffer()).append(iconIds[slot]).append("").toString(), SceneManager.imageDir());
                GameState.getInstance().commandLabels[slot] = labels[slot];
            }

            for (byte column = 0; column < slotData[slot].length; ++column) {
                GameState.getInstance().hitBoxes[slot][column] = slotData[slot][column];
            }
        }

        // Rebinding has to follow the copy loop, because it reads the skill ids from hitBoxes
        // rather than from slotData.
        if (needsRebind) {
            this.rebindSlots();
        }

        this.refreshSlotIcons();
    }

    /**
     * Rebuilds both directions of the skill-slot link. Each record's targetSlot is reset first,
     * then each skill slot is matched to the first record whose level equals its stored skill id.
     * recordList must be non-null if any slot is of kind 2.
     */
    public void rebindSlots() {
        if (GameState.getInstance().recordList != null) {
            for (int index = 0; index < GameState.getInstance().recordList.size(); ++index) {
                ((ActorState) GameState.getInstance().recordList.elementAt(index)).targetSlot = -1;
            }
        }

        byte slot = 0;

        while (true) {
            if (slot >= 26) {
                return;
            }

            int index;
            if (GameState.getInstance().hitBoxes[slot][4] == 2) {
                for (index = 0; index < GameState.getInstance().recordList.size(); ++index) {
                    ActorState actor = (ActorState) GameState.getInstance().recordList.elementAt(index);
                    if (actor.level == GameState.getInstance().hitBoxes[slot][0]) {
                        // Stores the record's list position so that clearSlot can later find the
                        // record and unlink it.
                        GameState.getInstance().hitBoxes[slot][3] = index;
                        GameState.getInstance().hitBoxes[slot][4] = 2;
                        GameState.getInstance().hitBoxes[slot][1] = 0;
                        GameState.getInstance().hitBoxes[slot][2] = 0;
                        GameState.getInstance().frameImages[slot] = SpriteFactory.load((new StringBuffer()).append(actor.pixelX).append("").toString(), SceneManager.imageDir());
                        GameState.getInstance().keyCodes[slot] = actor.pixelX;
                        GameState.getInstance().commandLabels[slot] = actor.displayName;
                        actor.targetSlot = slot;
                        break;
                    }
                }

                // The inner loop ran to the end with no match, so the skill is no longer in the
                // list and the slot is emptied.
                if (index >= GameState.getInstance().recordList.size()) {
                    this.clearSlot(slot);
                }
            }

            ++slot;
        }
    }

    /**
     * Only shortcut slots are touched. Their icon id comes from mapSlotId and the image is loaded
     * from the alternate image directory, unlike skill and item icons.
     */
    public void refreshSlotIcons() {
        for (byte slot = 0; slot < 26; ++slot) {
            if (GameState.getInstance().hitBoxes[slot][4] == 1) {
                GameState.getInstance().keyCodes[slot] = (short) this.mapSlotId((byte) GameState.getInstance().hitBoxes[slot][0]);
                GameState.getInstance().frameImages[slot] = SpriteFactory.load((new StringBuffer()).append(this.mapSlotId((byte) GameState.getInstance().hitBoxes[slot][0])).append("").toString(), SceneManager.getAltImageDir());
                GameState.getInstance().commandLabels[slot] = this.slotName((byte) GameState.getInstance().hitBoxes[slot][0]);
            }
        }

    }

    public void clearSlot(byte slot) {
        if (GameState.getInstance().hitBoxes[slot][4] == 2) {
            int index = GameState.getInstance().hitBoxes[slot][3];
            // The stored index can be stale, so the record is unlinked only when the index is
            // still in range and the record's level still equals the slot's skill id. Otherwise an
            // unrelated record could lose its link.
            if (index < GameState.getInstance().recordList.size() && GameState.getInstance().hitBoxes[slot][0] == ((ActorState) GameState.getInstance().recordList.elementAt(index)).level) {
                ((ActorState) GameState.getInstance().recordList.elementAt(index)).targetSlot = -1;
            }
        } else if (GameState.getInstance().hitBoxes[slot][4] == 3 && (this.isCurrentPhase(36) || this.isCurrentPhase(38) || this.isCurrentPhase(39))) {
            Enumeration records = GameState.getInstance().pageTable.elements();

            while (records.hasMoreElements()) {
                RecordData record = (RecordData) records.nextElement();
                if (record.firstLink == slot) {
                    record.firstLink = -1;
                }
            }
        }

        // Columns 0 to 4 and the three side arrays are reset, leaving the slot as kind 0.
        GameState.getInstance().hitBoxes[slot][4] = 0;
        GameState.getInstance().hitBoxes[slot][0] = 0;
        GameState.getInstance().hitBoxes[slot][1] = 0;
        GameState.getInstance().hitBoxes[slot][2] = 0;
        GameState.getInstance().hitBoxes[slot][3] = 0;
        GameState.getInstance().frameImages[slot] = null;
        GameState.getInstance().keyCodes[slot] = 0;
        GameState.getInstance().commandLabels[slot] = null;
    }

    /**
     * Moving an item clears its old slot first. The target is cleared only if it holds a skill, or
     * an item during phases 36, 38 or 39; otherwise it is overwritten in place.
     */
    public void setSlotItem(byte slot, int itemId, int value1, int value2, int value3, short iconId, String label, byte previousSlot) {
        if (previousSlot != -1) {
            this.clearSlot(previousSlot);
        }

        if (GameState.getInstance().hitBoxes[slot][4] == 2 || GameState.getInstance().hitBoxes[slot][4] == 3 && (this.isCurrentPhase(36) || this.isCurrentPhase(38) || this.isCurrentPhase(39))) {
            this.clearSlot(slot);
        }

        GameState.getInstance().hitBoxes[slot][0] = itemId;
        GameState.getInstance().hitBoxes[slot][1] = value1;
        GameState.getInstance().hitBoxes[slot][2] = value2;
        GameState.getInstance().hitBoxes[slot][3] = value3;
        // An iconId of -1 keeps whatever icon the slot already had, but the label is always
        // replaced, even by null.
        if (iconId != -1) {
            GameState.getInstance().keyCodes[slot] = iconId;
            GameState.getInstance().frameImages[slot] = SpriteFactory.load((new StringBuffer()).append(iconId).append("").toString(), SceneManager.imageDir());
        }

        GameState.getInstance().commandLabels[slot] = label;
        // The kind is set last, after the other fields are written.
        GameState.getInstance().hitBoxes[slot][4] = 3;
    }

    /**
     * Has an effect only on item slots; slots of any other kind ignore the call.
     */
    public void updateSlotValues(byte slot, int value1, int value2, int value3) {
        if (GameState.getInstance().hitBoxes[slot][4] == 3) {
            GameState.getInstance().hitBoxes[slot][1] = value1;
            GameState.getInstance().hitBoxes[slot][2] = value2;
            GameState.getInstance().hitBoxes[slot][3] = value3;
        }

    }

    public void setSlotSkill(byte slot, int skillId, short iconId, String label, int listIndex, byte previousSlot) {
        if (previousSlot != -1) {
            this.clearSlot(previousSlot);
        }

        // The target is always cleared, which zeroes column 3. With a listIndex of -1 the column
        // therefore ends up as 0 rather than keeping an older value.
        this.clearSlot(slot);
        GameState.getInstance().hitBoxes[slot][0] = skillId;
        GameState.getInstance().hitBoxes[slot][1] = 0;
        GameState.getInstance().hitBoxes[slot][2] = 0;
        if (listIndex != -1) {
            GameState.getInstance().hitBoxes[slot][3] = listIndex;
        }

        GameState.getInstance().keyCodes[slot] = iconId;
        GameState.getInstance().frameImages[slot] = SpriteFactory.load((new StringBuffer()).append(iconId).append("").toString(), SceneManager.imageDir());
        GameState.getInstance().commandLabels[slot] = label;
        GameState.getInstance().hitBoxes[slot][4] = 2;
    }

    /**
     * Keeps each shortcut id in at most one slot by first clearing the first other slot that
     * already holds it, which may be this same slot.
     */
    public void setSlotShortcut(byte slot, byte shortcutId) {
        for (byte other = 0; other < 26; ++other) {
            if (GameState.getInstance().hitBoxes[other][4] == 1 && GameState.getInstance().hitBoxes[other][0] == shortcutId) {
                this.clearSlot(other);
                break;
            }
        }

        this.clearSlot(slot);
        GameState.getInstance().hitBoxes[slot][0] = shortcutId;
        GameState.getInstance().hitBoxes[slot][1] = 0;
        GameState.getInstance().hitBoxes[slot][2] = 0;
        GameState.getInstance().hitBoxes[slot][3] = 0;
        GameState.getInstance().keyCodes[slot] = (short) this.mapSlotId((byte) GameState.getInstance().hitBoxes[slot][0]);
        GameState.getInstance().frameImages[slot] = SpriteFactory.load((new StringBuffer()).append(this.mapSlotId((byte) GameState.getInstance().hitBoxes[slot][0])).append("").toString(), SceneManager.getAltImageDir());
        GameState.getInstance().commandLabels[slot] = this.slotName(shortcutId);
        GameState.getInstance().hitBoxes[slot][4] = 1;
    }

    /**
     * Wraps the slot into the range 0 to 12, so slots 13 to 25 repeat the labels of 0 to 12: slot
     * 22 gives 9 ("上") and slot 13 gives key 0, shown as "1". Only negative slots such as -1 reach
     * the empty case. label starts empty, so each append adds nothing after the key text.
     */
    public String directionLabel(byte slot, boolean flag) {
        byte key = (byte)(slot % 13);
        String label = "";
        switch(key) {
            case -1:
                label = "";
                break;
            case 9:
                label = (new StringBuffer()).append("上").append(label).toString();
                break;
            case 10:
                label = (new StringBuffer()).append("左").append(label).toString();
                break;
            case 11:
                label = (new StringBuffer()).append("右").append(label).toString();
                break;
            case 12:
                label = (new StringBuffer()).append("下").append(label).toString();
                break;
            default:
                label = (new StringBuffer()).append(key + 1).append(label).toString();
        }

        return label;
    }

    public void useItem(byte itemId, String text) {
        // The mode and state are set before refresh and show, so the panel is rebuilt under the
        // new scene state.
        SceneManager.getInstance().setMode(4);
        SceneManager.getInstance().setState((byte) 3);
        BattleUi.getInstance().refresh();
        BattleUi.getInstance().show(itemId, text);
    }

    /**
     * As a side effect it points BattleUi's labels at GameConfig2.listLabels. A shortcut id listed
     * in slotIndexes takes the label at its matching position; any other id is used directly as an
     * index into the same array, so it must be a valid, non-negative position.
     */
    public String slotName(byte shortcutId) {
        String name = null;
        byte found = 0;
        BattleUi.getInstance().labels = GameConfig2.listLabels;

        for (int index = 0; index < GameConfig2.slotIndexes.length; ++index) {
            if (GameConfig2.slotIndexes[index] == shortcutId) {
                name = GameConfig2.listLabels[index];
                found = 1;
                break;
            }
        }

        if (found == 0) {
            name = BattleUi.getInstance().labels[shortcutId];
        }

        return name;
    }

    /**
     * Returns the icon id at the position where slotIndexes holds the shortcut id, or the id
     * itself when it is not listed.
     */
    private byte mapSlotId(byte shortcutId) {
        byte iconId = shortcutId;

        for (int index = 0; index < GameConfig2.slotIndexes.length; ++index) {
            if (GameConfig2.slotIndexes[index] == shortcutId) {
                iconId = GameConfig2.iconIds[index];
                break;
            }
        }

        return iconId;
    }

    /**
     * Appends the four bytes as one entry to itemList, creating the list on first use. Repeated
     * calls with the same values add separate entries.
     */
    public void addBonusEntry(byte first, byte second, byte third, byte fourth) {
        byte sum = (byte)(second + third);
        byte[] entry = new byte[]{first, second, third, fourth};
        if (GameState.getInstance().itemList == null) {
            GameState.getInstance().itemList = new Vector(1, 1);
        }

        GameState.getInstance().itemList.addElement(entry);
    }
}
