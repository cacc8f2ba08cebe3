/*
 * Builds display lines for stat and resistance bonuses, keeps a local hour/minute/second clock,
 * and manages a 26-entry slot table stored in the PlayerData singleton. Stat lookups go through
 * findIndex, which maps a key to its position in a keys array so that the parallel values array
 * can be read. Each slot is a row of six ints in PlayerData.statValues, plus matching entries in
 * buttonImages, slotIds and slotNames. Column 4 of the row selects the kind: 0 empty, 1 labelled
 * through the UiConfig tables, 2 resolved against roomList, 3 given an explicit icon and name.
 * loadSlots fills the table, then syncSlotsWithList and refreshItemSlots derive icons and names,
 * and the set and clear methods keep the four arrays in step.
 */
package game;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class SceneManager implements Drawable, Renderable {
   public final String unknownText = "？";
   /**
    * Asks whether to respawn at the nearest respawn point after death.
    */
   public final String deathPrompt = "你已死亡，是否在最近的复活点重生？";
   public final String addFriendText = "加为好友";
   private final String cannotMoveText = "无法移动";
   public int screenState;
   public int cooldown;
   public int arg;
   private static long savedTime;
   private Image cachedImage;
   /**
    * Clock state shared by refreshClock, advanceClock and formatClock, with hours kept in 0 to 23
    * and minutes and seconds in 0 to 59.
    */
   private byte hours = 0;
   private byte minutes = 0;
   private byte seconds = 0;
   /**
    * Milliseconds not yet turned into a whole second; advanceClock adds to it and takes off 1000
    * for each second it carries.
    */
   private short millisCounter = 0;

   /**
    * Returns one string per stat key from 7 to 18 that is found in keys, in that fixed key order,
    * each as "+value label" with an optional bonus in parentheses. keys and values are parallel
    * arrays, so values must reach every matching index. Keys absent from keys produce no line, and
    * a null keys array yields an empty Vector.
    */
   private Vector buildStatLines(byte[] rates, byte[] keys, short[] values) {
      Vector lines = new Vector(1, 1);
      // Tier comes from the length of rates: longer than 4 gives 2, exactly 4 gives 1, and
      // anything else or null gives 0. Tier 0 suppresses every bonus, so rates is never read in
      // that case.
      byte tier = rates != null ? (byte)(rates.length > 4 ? 2 : (rates.length == 4 ? 1 : 0)) : 0;
      // Index into rates for the primary stats, keys 7 to 14: 2 in tier 2, else 0.
      byte baseRate = (byte)(tier == 2 ? 2 : 0);
      // Index into rates for the rating stats, keys 15 to 18: 5 in tier 2, 3 in tier 1, 1
      // otherwise.
      byte critRate = tier == 2 ? 5 : (byte)(tier == 1 ? 3 : 1);
      byte index = -1;
      index = this.findIndex((byte)7, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         // A bonus is shown only when the chosen rate is at least 1.
         if (tier != 0 && rates[baseRate] >= 1) {
            buffer.append("(");
            // The bonus is rate times value divided by ten, rounded half up by adding 50 before
            // the integer divide. Rate 3 and value 25 give (750 + 50) / 100 = 8, where the exact
            // result is 7.5. The product is computed in int, so the byte and short inputs can't
            // overflow it.
            buffer.append((rates[baseRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 耐力");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)8, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[baseRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[baseRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 智力");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)9, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[baseRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[baseRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 力量");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)10, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[baseRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[baseRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 精神");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)11, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[baseRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[baseRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 敏捷");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)12, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[baseRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[baseRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 幸运");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)13, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[baseRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[baseRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 生命");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)14, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[baseRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[baseRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 魔法");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)15, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         // Rating stats switch to critRate, so tier 2 reads rates[5] and tier 1 reads rates[3].
         if (tier != 0 && rates[critRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[critRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 物理爆击等级");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)16, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[critRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[critRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 魔法爆击等级");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)17, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[critRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[critRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 命中等级");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)18, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[critRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[critRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 闪避等级");
         lines.addElement(buffer.toString());
      }

      return lines;
   }

   /**
    * Same line layout as buildStatLines, for resistance keys 20 to 24, with all five sharing one
    * rate index.
    */
   private Vector buildResistLines(byte[] rates, byte[] keys, short[] values) {
      byte tier = rates != null ? (byte)(rates.length > 4 ? 2 : (rates.length == 4 ? 1 : 0)) : 0;
      // Tier 2 uses rates[3] and tier 1 uses rates[1]. The value 2 for tier 0 is never read,
      // because tier 0 skips the bonus.
      byte resistRate = tier == 2 ? 3 : (byte)(tier == 1 ? 1 : 2);
      Vector lines = new Vector(1, 1);
      byte index = -1;
      index = this.findIndex((byte)20, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[resistRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[resistRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 神圣抗性");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)21, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[resistRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[resistRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 暗影抗性");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)22, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[resistRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[resistRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 火抗性");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)23, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[resistRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[resistRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 水抗性");
         lines.addElement(buffer.toString());
      }

      index = this.findIndex((byte)24, keys);
      if (index != -1) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("+");
         buffer.append(values[index]);
         if (tier != 0 && rates[resistRate] >= 1) {
            buffer.append("(");
            buffer.append((rates[resistRate] * values[index] * 10 + 50) / 100);
            buffer.append(")");
         }

         buffer.append(" 土抗性");
         lines.addElement(buffer.toString());
      }

      return lines;
   }

   /**
    * Linear search returning the position of the first element equal to key, or -1 when keys is
    * null or holds no match. With duplicate keys only the earliest counts.
    */
   public byte findIndex(byte key, byte[] keys) {
      byte result = -1;
      if (keys != null) {
         for (byte i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
               result = i;
               break;
            }
         }
      }

      return result;
   }

   /**
    * Returns the value paired with key, or 0 when the key is absent, so to callers a missing stat
    * and a stat of zero look the same.
    */
   public short getStatValue(byte key, byte[] keys, short[] values) {
      short value = 0;
      value = -1;
      value = getInstance().findIndex(key, keys);
      if (value == -1) {
         value = 0;
      } else {
         // The short variable is reused, first as the index and then as the result.
         value = values[value];
      }

      return value;
   }

   /**
    * Loads the current local time; the Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and
    * SECOND.
    */
   private void refreshClock() {
      Date now = new Date();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(now);
      hours = (byte)calendar.get(11);
      minutes = (byte)calendar.get(12);
      seconds = (byte)calendar.get(13);
      this.formatClock();
   }

   /**
    * Zero-pads each field below 10, so 9:05:03 is written as "09 : 05 : 03".
    */
   private void formatClock() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(hours < 10 ? new StringBuffer().append("0").append(hours).toString() : new StringBuffer().append("").append(hours).toString());
      buffer.append(" : ");
      buffer.append(minutes < 10 ? new StringBuffer().append("0").append(minutes).toString() : new StringBuffer().append("").append(minutes).toString());
      buffer.append(" : ");
      buffer.append(seconds < 10 ? new StringBuffer().append("0").append(seconds).toString() : new StringBuffer().append("").append(seconds).toString());
   }

   /**
    * Moves the clock forward by the elapsed time, carrying at most one second per call. For
    * example, 2500 ms leaves millisCounter at 1500, and the next call carries again.
    */
   private void advanceClock(int elapsedMillis) {
      millisCounter += elapsedMillis;
      if (millisCounter >= 1000) {
         millisCounter = (short)(millisCounter - 1000);
         seconds++;
         // The carry cascades: 59 seconds plus one becomes 0 and bumps minutes, likewise up to
         // hours, which wrap from 24 back to 0.
         if (seconds >= 60) {
            seconds -= 60;
            minutes++;
            if (minutes >= 60) {
               minutes -= 60;
               hours++;
               if (hours >= 24) {
                  hours = (byte)(hours - 24);
               }
            }
         }

         // Reformatting happens only for clock style 2, and only on a second boundary.
         if (ComponentConfig.clockStyle == 2) {
            this.formatClock();
         }
      }
   }

   /**
    * Rebuilds the whole slot table from slots, which must have 26 rows of at most six columns. ids
    * and names are read at the same row index, and only for rows of kind 3. New arrays replace the
    * old PlayerData ones, so any earlier icons and names are dropped.
    */
   public void loadSlots(int[][] slots, short[] ids, String[] names) {
      PlayerData data = PlayerData.getInstance();
      data.statValues = new int[26][6];
      data.buttonImages = new Image[26];
      data.slotNames = new String[26];
      data.slotIds = new short[26];
      boolean needsSync = false;

      // column 4 holds the slot kind
      for (byte slot = 0; slot < 26; slot++) {
         // A kind-2 row with no roomList is downgraded to empty in the caller's array before it is
         // copied, so it arrives in statValues as kind 0.
         if (slots[slot][4] == 2) {
            if (data.roomList != null) {
               needsSync = true;
            } else {
               slots[slot][4] = 0;
            }
         } else if (slots[slot][4] == 3) {
            data.slotIds[slot] = ids[slot];
            data.buttonImages[slot] = ImageLoader.loadImage(new StringBuffer().append(ids[slot]).append("").toString(), ScreenManager.getAnchor());
            data.slotNames[slot] = names[slot];
         }

         // Copying runs after the kind check so that the downgrade above is included.
         for (byte column = 0; column < slots[slot].length; column++) {
            data.statValues[slot][column] = slots[slot][column];
         }
      }

      // Resolution against roomList runs only when at least one kind-2 row survived. Kind-1 rows
      // then get their icons and names.
      if (needsSync) {
         this.syncSlotsWithList();
      }

      this.refreshItemSlots();
   }

   /**
    * Re-links kind-2 slots to roomList items by id. All item targets are reset to -1 first, so an
    * item ends up pointing at a slot only if a slot still matches it.
    */
   public void syncSlotsWithList() {
      if (PlayerData.getInstance().roomList != null) {
         for (int i = 0; i < PlayerData.getInstance().roomList.size(); i++) {
            StartGameItem item = (StartGameItem)PlayerData.getInstance().roomList.elementAt(i);
            item.target = -1;
         }
      }

      // This pass reads roomList without a null check, so it assumes the list exists whenever a
      // kind-2 slot exists. loadSlots ensures this before calling it.
      for (byte slot = 0; slot < 26; slot++) {
         if (PlayerData.getInstance().statValues[slot][4] == 2) {
            int position;
            for (position = 0; position < PlayerData.getInstance().roomList.size(); position++) {
               StartGameItem item = (StartGameItem)PlayerData.getInstance().roomList.elementAt(position);
               if (item.id == PlayerData.getInstance().statValues[slot][0]) {
                  // Column 3 caches the item's list position, which clearSlot later checks.
                  // Columns 1 and 2 are zeroed, and both the icon and slotIds come from item.hp.
                  PlayerData.getInstance().statValues[slot][3] = position;
                  PlayerData.getInstance().statValues[slot][4] = 2;
                  PlayerData.getInstance().statValues[slot][1] = 0;
                  PlayerData.getInstance().statValues[slot][2] = 0;
                  PlayerData.getInstance().buttonImages[slot] = ImageLoader.loadImage(new StringBuffer().append(item.hp).append("").toString(), ScreenManager.getAnchor());
                  PlayerData.getInstance().slotIds[slot] = item.hp;
                  PlayerData.getInstance().slotNames[slot] = item.label;
                  // Back-link from item to slot; when ids repeat, the first item in the list wins.
                  item.target = slot;
                  break;
               }
            }

            // No item matched the stored id, so the slot is emptied.
            if (position >= PlayerData.getInstance().roomList.size()) {
               this.clearSlot(slot);
            }
         }
      }
   }

   /**
    * Fills slotIds, icons and names for every kind-1 slot from its column-0 id, through mapSlotId
    * and getSlotName, using the alternate anchor.
    */
   public void refreshItemSlots() {
      for (byte slot = 0; slot < 26; slot++) {
         if (PlayerData.getInstance().statValues[slot][4] == 1) {
            PlayerData.getInstance().slotIds[slot] = this.mapSlotId((byte)PlayerData.getInstance().statValues[slot][0]);
            PlayerData.getInstance().buttonImages[slot] = ImageLoader.loadImage(new StringBuffer().append(this.mapSlotId((byte)PlayerData.getInstance().statValues[slot][0])).append("").toString(), ScreenManager.getAltAnchor());
            PlayerData.getInstance().slotNames[slot] = this.getSlotName((byte)PlayerData.getInstance().statValues[slot][0]);
         }
      }
   }

   /**
    * Empties a slot, first undoing its links.
    */
   public void clearSlot(byte slot) {
      if (PlayerData.getInstance().statValues[slot][4] == 2) {
         int position = PlayerData.getInstance().statValues[slot][3];
         // The cached position is used only if it is still in range and the item there still has
         // the slot's id, since the list may have changed since the link was made.
         if (position < PlayerData.getInstance().roomList.size() && PlayerData.getInstance().statValues[slot][0] == ((StartGameItem)PlayerData.getInstance().roomList.elementAt(position)).id) {
            ((StartGameItem)PlayerData.getInstance().roomList.elementAt(position)).target = -1;
         }
      } else if (PlayerData.getInstance().statValues[slot][4] == 3 && (this.matchesAction(36) || this.matchesAction(38) || this.matchesAction(39))) {
         // For kind 3 while action 36, 38 or 39 matches, every cached unit whose slotA points at
         // this slot is detached.
         Enumeration units = PlayerData.getInstance().cacheTable.elements();

         for (; units.hasMoreElements(); ) {
            UnitData unit = (UnitData)units.nextElement();
            if (unit.slotA == slot) {
               unit.slotA = -1;
            }
         }
      }

      // Columns 0 to 4 are zeroed, and column 5 keeps its value.
      PlayerData.getInstance().statValues[slot][4] = 0;
      PlayerData.getInstance().statValues[slot][0] = 0;
      PlayerData.getInstance().statValues[slot][1] = 0;
      PlayerData.getInstance().statValues[slot][2] = 0;
      PlayerData.getInstance().statValues[slot][3] = 0;
      PlayerData.getInstance().buttonImages[slot] = null;
      PlayerData.getInstance().slotIds[slot] = 0;
      PlayerData.getInstance().slotNames[slot] = null;
   }

   /**
    * Stores a kind-3 entry. When previousSlot is not -1 it is emptied first, so an entry moved
    * from another slot doesn't stay in both.
    */
   public void setSlotEntry(byte slot, int value0, int value1, int value2, int value3, short iconId, String name, byte previousSlot) {
      if (previousSlot != -1) {
         this.clearSlot(previousSlot);
      }

      // The target is cleared only if it holds a list link or a kind-3 entry with linked units.
      // Otherwise the fields below simply overwrite it.
      if (PlayerData.getInstance().statValues[slot][4] == 2 || PlayerData.getInstance().statValues[slot][4] == 3 && (this.matchesAction(36) || this.matchesAction(38) || this.matchesAction(39))) {
         this.clearSlot(slot);
      }

      PlayerData.getInstance().statValues[slot][0] = value0;
      PlayerData.getInstance().statValues[slot][1] = value1;
      PlayerData.getInstance().statValues[slot][2] = value2;
      PlayerData.getInstance().statValues[slot][3] = value3;
      // An iconId of -1 keeps whatever icon and id the slot already had.
      if (iconId != -1) {
         PlayerData.getInstance().slotIds[slot] = iconId;
         PlayerData.getInstance().buttonImages[slot] = ImageLoader.loadImage(new StringBuffer().append(iconId).append("").toString(), ScreenManager.getAnchor());
      }

      PlayerData.getInstance().slotNames[slot] = name;
      PlayerData.getInstance().statValues[slot][4] = 3;
   }

   /**
    * Does nothing unless the slot already holds a kind-3 entry; columns 0 and 4 are left
    * unchanged.
    */
   public void updateSlotValues(byte slot, int value1, int value2, int value3) {
      if (PlayerData.getInstance().statValues[slot][4] == 3) {
         PlayerData.getInstance().statValues[slot][1] = value1;
         PlayerData.getInstance().statValues[slot][2] = value2;
         PlayerData.getInstance().statValues[slot][3] = value3;
      }
   }

   /**
    * Stores a kind-2 entry. The slot is always cleared first, so a position of -1 leaves column 3
    * at the 0 set by clearSlot.
    */
   public void setItemSlot(byte slot, int itemId, short iconId, String name, int position, byte previousSlot) {
      if (previousSlot != -1) {
         this.clearSlot(previousSlot);
      }

      this.clearSlot(slot);
      PlayerData.getInstance().statValues[slot][0] = itemId;
      PlayerData.getInstance().statValues[slot][1] = 0;
      PlayerData.getInstance().statValues[slot][2] = 0;
      if (position != -1) {
         PlayerData.getInstance().statValues[slot][3] = position;
      }

      PlayerData.getInstance().slotIds[slot] = iconId;
      PlayerData.getInstance().buttonImages[slot] = ImageLoader.loadImage(new StringBuffer().append(iconId).append("").toString(), ScreenManager.getAnchor());
      PlayerData.getInstance().slotNames[slot] = name;
      PlayerData.getInstance().statValues[slot][4] = 2;
   }

   /**
    * Puts a kind-1 entry in slot after emptying the first other slot that already holds the same
    * id, which keeps each id on one slot. The slot found may be slot itself, which is cleared
    * anyway.
    */
   public void setCategorySlot(byte slot, byte categoryId) {
      for (byte other = 0; other < 26; other++) {
         if (PlayerData.getInstance().statValues[other][4] == 1 && PlayerData.getInstance().statValues[other][0] == categoryId) {
            this.clearSlot(other);
            break;
         }
      }

      this.clearSlot(slot);
      PlayerData.getInstance().statValues[slot][0] = categoryId;
      PlayerData.getInstance().statValues[slot][1] = 0;
      PlayerData.getInstance().statValues[slot][2] = 0;
      PlayerData.getInstance().statValues[slot][3] = 0;
      PlayerData.getInstance().slotIds[slot] = this.mapSlotId((byte)PlayerData.getInstance().statValues[slot][0]);
      PlayerData.getInstance().buttonImages[slot] = ImageLoader.loadImage(new StringBuffer().append(this.mapSlotId((byte)PlayerData.getInstance().statValues[slot][0])).append("").toString(), ScreenManager.getAltAnchor());
      PlayerData.getInstance().slotNames[slot] = this.getSlotName(categoryId);
      PlayerData.getInstance().statValues[slot][4] = 1;
   }

   /**
    * Maps a key code to a label by its remainder mod 13: 9 is up, 10 left, 11 right and 12 down.
    * Any other non-negative value is shown as value plus one, so 3 gives "4", while 22 gives 22 %
    * 13 = 9, which is "上". Java keeps the sign of the remainder, so -1 yields an empty label.
    */
   public String getKeyLabel(byte key, boolean flag) {
      String suffix = "";
      key = (byte)(key % 13);
      return key == 11 ? "右" + suffix : (key == 10 ? "左" + suffix : (key == 9 ? "上" + suffix : (key == 12 ? "下" + suffix : (key == -1 ? "" : new StringBuffer().append(key + 1).append(suffix).toString()))));
   }

   /**
    * Switches the screen to mode 4 and shows view 3, then resets the chat manager before sending
    * the command.
    */
   public void sendCommand(byte command, String text) {
      ScreenManager.getInstance().setMode(4);
      ScreenManager.getInstance().show((byte)3);
      ChatManager.getInstance().reset();
      ChatManager.getInstance().send(command, text);
   }

   /**
    * Looks id up in UiConfig.indexOrder and returns the label at the matching position. Otherwise
    * it indexes confirmLabels directly by id, through slotLabels, which was just pointed at the
    * same array.
    */
   public String getSlotName(byte id) {
      ChatManager.getInstance().slotLabels = UiConfig.confirmLabels;

      for (int i = 0; i < UiConfig.indexOrder.length; i++) {
         if (UiConfig.indexOrder[i] == id) {
            return UiConfig.confirmLabels[i];
         }
      }

      return ChatManager.getInstance().slotLabels[id];
   }

   /**
    * Translates id through the same position lookup into UiConfig.levelSteps, and returns id
    * unchanged when indexOrder doesn't contain it.
    */
   private byte mapSlotId(byte id) {
      for (int i = 0; i < UiConfig.indexOrder.length; i++) {
         if (UiConfig.indexOrder[i] == id) {
            return UiConfig.levelSteps[i];
         }
      }

      return id;
   }

   /**
    * Queues a four-byte record on PlayerData.pendingOrders, creating the Vector on first use;
    * records keep insertion order.
    */
   public void addRecord(byte first, byte second, byte third, byte fourth) {
      byte sum = (byte)(second + third);
      byte[] record = new byte[]{first, second, third, fourth};
      if (PlayerData.getInstance().pendingOrders == null) {
         PlayerData.getInstance().pendingOrders = new Vector(1, 1);
      }

      PlayerData.getInstance().pendingOrders.addElement(record);
   }
}
