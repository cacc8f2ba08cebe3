package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Battle screen logic for the 26-slot quick bar, equipment and resistance stat text, and a locally
 * ticking clock.
 */
public class BattleScreen implements LayoutConstants, GameScene {
    public final String placeholderText = "？";
    public final String deadNotice = "你已死亡，是否在最近的复活点重生？";
    public final String addFriendLabel = "加为好友";
    private final String cannotMoveText = "无法移动";
    public int selectedIndex2;
    public int countdownMs;
    public int duelInterval;
    private static long lastUpdateTime;
    private Image background;
    private byte hours = 0;
    private byte minutes = 0;
    private byte seconds = 0;
    private short millisAccumulator = 0;

    private Vector buildEquipStatLines(byte[] rarity, byte[] keys, short[] values) {
        Vector lines = new Vector(1, 1);
        // The rarity array's length picks the layout. More than 4 entries gives 2 and exactly 4
        // gives 1. Anything else, including null, gives 0, and then no bonus is shown.
        int rarityCount = rarity == null ? 0 : (rarity.length > 4 ? 2 : (rarity.length == 4 ? 1 : 0));
        // Keys 7 to 14 take their bonus from the groupA entry and keys 15 to 18 from the groupB
        // entry. Layout 2 reads rarity indexes 2 and 5, layout 1 reads indexes 0 and 3.
        int groupA = rarityCount == 2 ? 2 : 0;
        int groupB = rarityCount == 2 ? 5 : (rarityCount == 1 ? 3 : 1);
        StringBuffer buf = null;

        byte idx;
        // Lines come out in this fixed key order, whatever the order in keys. A key listed twice
        // is shown once, with the value at its first position. values must reach every matched
        // index of keys.
        idx = indexOfValue((byte) 7, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                // Rounds rarity * value / 10 to the nearest whole number. Rarity 3 on +25 gives
                // (750 + 50) / 100 = 8, shown as "+25(8)". A rarity below 1 shows no bracket at
                // all.
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 耐力");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 8, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 智力");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 9, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 力量");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 10, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 精神");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 11, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 敏捷");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 12, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 幸运");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 13, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 生命");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 14, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupA] >= (byte) 1) {
                int bonus = ((int) rarity[groupA] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 魔法");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 15, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupB] >= (byte) 1) {
                int bonus = ((int) rarity[groupB] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 物理爆击等级");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 16, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupB] >= (byte) 1) {
                int bonus = ((int) rarity[groupB] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 魔法爆击等级");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 17, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupB] >= (byte) 1) {
                int bonus = ((int) rarity[groupB] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 命中等级");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 18, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[groupB] >= (byte) 1) {
                int bonus = ((int) rarity[groupB] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 闪避等级");
            lines.addElement(buf.toString());
        }

        return lines;
    }

    private Vector buildResistanceLines(byte[] rarity, byte[] keys, short[] values) {
        byte rarityCount = (byte) (rarity == null ? 0 : (rarity.length > 4 ? 2 : (rarity.length == 4 ? 1 : 0)));
        // Resistances use a single rarity entry: index 3 in layout 2 and index 1 in layout 1. The
        // 2 chosen for layout 0 is never read, because the bonus is skipped there.
        byte seqIndex = (byte) (rarityCount == 2 ? 3 : (rarityCount == 1 ? 1 : 2));
        Vector lines = new Vector(1, 1);
        StringBuffer buf = null;

        byte idx;
        idx = indexOfValue((byte) 20, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                // Same rounding as the equipment stats. Rarity 2 on +14 gives (280 + 50) / 100 =
                // 3.
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 神圣抗性");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 21, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 暗影抗性");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 22, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 火抗性");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 23, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 水抗性");
            lines.addElement(buf.toString());
        }

        idx = indexOfValue((byte) 24, keys);
        if (idx != (byte) -1) {
            buf = new StringBuffer();
            buf.append("+");
            buf.append((int) values[idx]);
            if (rarityCount != 0 && rarity[seqIndex] >= (byte) 1) {
                int bonus = ((int) rarity[seqIndex] * (int) values[idx] * 10 + 50) / 100;
                buf.append("(");
                buf.append(bonus);
                buf.append(")");
            }
            buf.append(" 土抗性");
            lines.addElement(buf.toString());
        }

        return lines;
    }

    /**
     * Returns the first matching index, or -1 when arr is null or holds no match.
     */
    public byte indexOfValue(byte target, byte[] arr) {
        if (arr != null) {
            for (byte i = 0; i < arr.length; i++) {
                if (arr[i] == target) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public short lookupValue(byte target, byte[] keys, short[] values) {
        byte idx = getInstance().indexOfValue(target, keys);
        // A missing key reads as 0, the same as a stored 0.
        return idx == (byte) -1 ? (short) 0 : values[idx];
    }

    private void refreshClock() {
        // Seeds the clock fields from the device time; tickClock advances them afterwards from
        // frame deltas.
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        this.hours = (byte) cal.get(Calendar.HOUR_OF_DAY);
        this.minutes = (byte) cal.get(Calendar.MINUTE);
        this.seconds = (byte) cal.get(Calendar.SECOND);
        formatTime();
    }

    // Builds the "HH : MM : SS" text; the result is not kept.
    private void formatTime() {
        StringBuffer buf = new StringBuffer();
        String sep = " : ";
        // Pads single digits, so 7 becomes "07".
        if (this.hours < 10) {
            buf.append("0");
            buf.append((int) this.hours);
        } else {
            buf.append("");
            buf.append((int) this.hours);
        }
        buf.append(sep);
        if (this.minutes < 10) {
            buf.append("0");
            buf.append((int) this.minutes);
        } else {
            buf.append("");
            buf.append((int) this.minutes);
        }
        buf.append(sep);
        if (this.seconds < 10) {
            buf.append("0");
            buf.append((int) this.seconds);
        } else {
            buf.append("");
            buf.append((int) this.seconds);
        }
    }

    private void tickClock(int deltaMs) {
        // At most one second is added per call. Any surplus above 1000 ms stays in the accumulator
        // and is used up on later calls, so a long frame makes the clock catch up one second per
        // call. For example, 900 + 250 advances one second and leaves 150.
        this.millisAccumulator += (short) deltaMs;
        if (this.millisAccumulator >= 1000) {
            this.millisAccumulator -= 1000;
            this.seconds = (byte) (this.seconds + 1);
            if (this.seconds >= 60) {
                this.seconds = (byte) (this.seconds - 60);
                this.minutes = (byte) (this.minutes + 1);
                if (this.minutes >= 60) {
                    this.minutes = (byte) (this.minutes - 60);
                    this.hours = (byte) (this.hours + 1);
                    if (this.hours >= 24) {
                        this.hours = (byte) (this.hours - 24);
                    }
                }
            }
            // The text is rebuilt only in display mode 2, and only when a second has passed.
            if (ClientConfig.displayMode == 2) {
                formatTime();
            }
        }
    }

    /**
     * Each slot is six ints, and index 4 holds its kind: 0 empty, 1 shortcut code, 2 bound
     * inventory unit, 3 entry set by setSlot. slotData must have 26 rows, and slotIds and
     * slotNames must cover every kind-3 row.
     */
    public void loadSlots(int[][] slotData, short[] slotIds, String[] slotNames) {
        byte i;
        // Replaces all four arrays, so images and labels from an earlier load are dropped.
        GameState.state().slots = new int[26][6];
        GameState.state().slotImages = new Image[26];
        GameState.state().slotLabels = new String[26];
        GameState.state().slotIds = new short[26];
        boolean needRebuild = false;
        for (i = 0; i < 26; i = (byte) (i + 1)) {
            if (slotData[i][4] == 2) {
                if (GameState.state().inventory != null) {
                    needRebuild = true;
                } else {
                    // Without an inventory a kind-2 slot cannot be bound, so it is downgraded to
                    // empty. This also writes into the caller's slotData.
                    slotData[i][4] = 0;
                }
            } else if (slotData[i][4] == 3) {
                GameState.state().slotIds[i] = slotIds[i];
                GameState.state().slotImages[i] = ResourceLoader.loadImage(slotIds[i] + "", SceneManager.getPalette());
                GameState.state().slotLabels[i] = slotNames[i];
            }
            for (byte j = 0; j < slotData[i].length; j = (byte) (j + 1)) {
                GameState.state().slots[i][j] = slotData[i][j];
            }
        }
        // Runs after the copy, because refreshSkillSlots reads the new GameState slots.
        if (needRebuild) {
            refreshSkillSlots();
        }
        refreshItemSlots();
    }

    public void refreshSkillSlots() {
        // Resets every unit's faction first, so only units matched below end up tied to a slot.
        if (GameState.state().inventory != null) {
            for (int i = 0; i < GameState.state().inventory.size(); i++) {
                ((Unit) GameState.state().inventory.elementAt(i)).faction = -1;
            }
        }

        byte slotIdx = 0;
        while (slotIdx < 26) {
            if (GameState.state().slots[slotIdx][4] != 2) {
                slotIdx = (byte) (slotIdx + 1);
                continue;
            }

            // Binds to the first unit whose level equals slot[0] and stores that unit's inventory
            // index in [3]. If no unit matches, the slot is cleared. Two slots holding the same
            // level bind the same unit, and its faction keeps the later slot index. The inventory
            // must not be null while any slot is kind 2.
            int j = 0;
            while (true) {
                if (j < GameState.state().inventory.size()) {
                    Unit unit = (Unit) GameState.state().inventory.elementAt(j);
                    if (unit.level == GameState.state().slots[slotIdx][0]) {
                        GameState.state().slots[slotIdx][3] = j;
                        GameState.state().slots[slotIdx][4] = 2;
                        GameState.state().slots[slotIdx][1] = 0;
                        GameState.state().slots[slotIdx][2] = 0;
                        GameState.state().slotImages[slotIdx] = ResourceLoader.loadImage(unit.attack + "", SceneManager.getPalette());
                        GameState.state().slotIds[slotIdx] = unit.attack;
                        GameState.state().slotLabels[slotIdx] = unit.name;
                        unit.faction = slotIdx;
                        break;
                    }
                    j++;
                    continue;
                }
                clearSlot(slotIdx);
                break;
            }

            slotIdx = (byte) (slotIdx + 1);
        }
    }

    /**
     * Only kind-1 slots are refreshed. Their icon comes from the mapped action icon and the
     * alternate palette.
     */
    public void refreshItemSlots() {
        for (byte i = 0; i < 26; i = (byte) (i + 1)) {
            if (GameState.state().slots[i][4] == 1) {
                GameState.state().slotIds[i] = (short) mapSlotCode((byte) GameState.state().slots[i][0]);
                GameState.state().slotImages[i] = ResourceLoader.loadImage(mapSlotCode((byte) GameState.state().slots[i][0]) + "", SceneManager.getAltPalette());
                GameState.state().slotLabels[i] = getNameById((byte) GameState.state().slots[i][0]);
            }
        }
    }

    public void clearSlot(byte slotIndex) {
        if (GameState.state().slots[slotIndex][4] == 2) {
            int invIndex = GameState.state().slots[slotIndex][3];
            // The stored index can be out of date after the inventory changes. The unit is
            // therefore reset only if the index is in range and that unit's level still matches.
            if (invIndex < GameState.state().inventory.size() && GameState.state().slots[slotIndex][0] == ((Unit) GameState.state().inventory.elementAt(invIndex)).level) {
                ((Unit) GameState.state().inventory.elementAt(invIndex)).faction = -1;
            }
        } else if (GameState.state().slots[slotIndex][4] == 3 && (isCurrentAction(36) || isCurrentAction(38) || isCurrentAction(39))) {
            Enumeration re = GameState.state().records.elements();
            while (re.hasMoreElements()) {
                SaveRecord rec = (SaveRecord) re.nextElement();
                if (rec.targetType == slotIndex) {
                    rec.targetType = -1;
                }
            }
        }
        // Every field is zeroed whatever the kind, so a cleared slot always reads as kind 0.
        GameState.state().slots[slotIndex][4] = 0;
        GameState.state().slots[slotIndex][0] = 0;
        GameState.state().slots[slotIndex][1] = 0;
        GameState.state().slots[slotIndex][2] = 0;
        GameState.state().slots[slotIndex][3] = 0;
        GameState.state().slotImages[slotIndex] = null;
        GameState.state().slotIds[slotIndex] = 0;
        GameState.state().slotLabels[slotIndex] = null;
    }

    public void setSlot(byte slotIndex, int kindA, int kindB, int kindC, int kindD, short iconId, String label, byte prevSlot) {
        // prevSlot is cleared first, so moving an entry leaves its old slot empty. -1 means there
        // is no source slot.
        if (prevSlot != -1) {
            clearSlot(prevSlot);
        }
        // The target is cleared only when it holds a unit, or an entry of kind 3 under those
        // actions. Other kinds are simply overwritten.
        if (GameState.state().slots[slotIndex][4] == 2 || (GameState.state().slots[slotIndex][4] == 3 && (isCurrentAction(36) || isCurrentAction(38) || isCurrentAction(39)))) {
            clearSlot(slotIndex);
        }
        GameState.state().slots[slotIndex][0] = kindA;
        GameState.state().slots[slotIndex][1] = kindB;
        GameState.state().slots[slotIndex][2] = kindC;
        GameState.state().slots[slotIndex][3] = kindD;
        // An iconId of -1 keeps whatever icon and id the slot already had.
        if (iconId != -1) {
            GameState.state().slotIds[slotIndex] = iconId;
            GameState.state().slotImages[slotIndex] = ResourceLoader.loadImage(iconId + "", SceneManager.getPalette());
        }
        GameState.state().slotLabels[slotIndex] = label;
        GameState.state().slots[slotIndex][4] = 3;
    }

    public void updateSlotStats(byte slotIndex, int a, int b, int c) {
        // Ignored unless the slot holds a kind-3 entry.
        if (GameState.state().slots[slotIndex][4] == 3) {
            GameState.state().slots[slotIndex][1] = a;
            GameState.state().slots[slotIndex][2] = b;
            GameState.state().slots[slotIndex][3] = c;
        }
    }

    public void setItemSlot(byte slotIndex, int kindA, short iconId, String label, int kindC, byte prevSlot) {
        if (prevSlot != -1) {
            clearSlot(prevSlot);
        }
        clearSlot(slotIndex);
        GameState.state().slots[slotIndex][0] = kindA;
        GameState.state().slots[slotIndex][1] = 0;
        GameState.state().slots[slotIndex][2] = 0;
        // clearSlot has already zeroed [3], so a kindC of -1 leaves it at 0.
        if (kindC != -1) {
            GameState.state().slots[slotIndex][3] = kindC;
        }
        GameState.state().slotIds[slotIndex] = iconId;
        GameState.state().slotImages[slotIndex] = ResourceLoader.loadImage(iconId + "", SceneManager.getPalette());
        GameState.state().slotLabels[slotIndex] = label;
        GameState.state().slots[slotIndex][4] = 2;
    }

    public void setShortcut(byte slotIndex, byte code) {
        // Only the first shortcut found with the same code is removed. Codes therefore stay unique
        // among shortcuts as long as they were unique before.
        for (byte i = 0; i < 26; i = (byte) (i + 1)) {
            if (GameState.state().slots[i][4] == 1 && GameState.state().slots[i][0] == code) {
                clearSlot(i);
                break;
            }
        }
        clearSlot(slotIndex);
        GameState.state().slots[slotIndex][0] = code;
        GameState.state().slots[slotIndex][1] = 0;
        GameState.state().slots[slotIndex][2] = 0;
        GameState.state().slots[slotIndex][3] = 0;
        GameState.state().slotIds[slotIndex] = (short) (byte) GameState.state().slots[slotIndex][0];
        GameState.state().slotImages[slotIndex] = ResourceLoader.loadImage(mapSlotCode((byte) GameState.state().slots[slotIndex][0]) + "", SceneManager.getAltPalette());
        GameState.state().slotLabels[slotIndex] = getNameById(code);
        GameState.state().slots[slotIndex][4] = 1;
    }

    public String getDirectionLabel(byte dirCode, boolean flipped) {
        String result = "";
        // Java's % keeps the dividend's sign. A remainder of -1 gives an empty label, and other
        // negative codes give negative numbers. Remainders 9 to 12 become up, left, right and
        // down. The rest show rem + 1, so 0 gives "1", 13 gives "1" and 8 gives "9".
        byte rem = (byte) (dirCode % 13);
        switch (rem) {
            case -1:
                return "";
            case 9:
                return "上" + result;
            case 10:
                return "左" + result;
            case 11:
                return "右" + result;
            case 12:
                return "下" + result;
            default:
                return (rem + 1) + result;
        }
    }

    public void sendCommandWithArg(byte cmd, String arg) {
        SceneManager.getInstance().setState(4);
        SceneManager.getInstance().setScreenMode((byte) 3);
        BattleUi.getInstance().refresh();
        BattleUi.getInstance().setPending(cmd, arg);
    }

    public String getNameById(byte id) {
        // Sets menuLabels on every call, as a side effect.
        BattleUi.getInstance().menuLabels = UiStrings.menuLabelsList;
        for (int i = 0; i < UiStrings.menuActionIds.length; i++) {
            if (UiStrings.menuActionIds[i] == id) {
                return UiStrings.menuLabelsList[i];
            }
        }
        // The fallback indexes the label list by id directly, so an id not listed in menuActionIds
        // must be a valid position in it.
        return BattleUi.getInstance().menuLabels[id];
    }

    private byte mapSlotCode(byte code) {
        for (int i = 0; i < UiStrings.menuActionIds.length; i++) {
            if (UiStrings.menuActionIds[i] == code) {
                return UiStrings.menuIconIds[i];
            }
        }
        // A code without a mapping is used as its own icon id.
        return code;
    }

    public void addRecord(byte type, byte a, byte b, byte d) {
        byte c = (byte) (a + b);
        byte[] entry = new byte[]{type, a, b, d};
        // The queue is created on first use. Entries are appended in call order, and duplicates
        // are kept.
        if (GameState.state().pendingRecords == null) {
            GameState.state().pendingRecords = new Vector(1, 1);
        }
        GameState.state().pendingRecords.addElement(entry);
    }
}
