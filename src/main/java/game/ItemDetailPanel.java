/*
 * Shows a scrollable detail panel for one item, where each entry of the item's payload array is a
 * selectable row whose byte is a rating, and selecting a row builds a block of stat-bonus text and
 * wraps it into lines. update reads keys and the pointer each frame and routes to moveUp, moveDown
 * or handleNavigation. Each of those moves the cursorRow/pageOffset window and ends in
 * refreshText. refreshText picks buildDetailText or buildSimpleText by the item's slot, and those
 * call the stat builders, which look up attribute ids in extraBytes through
 * SceneManager.indexOfAttr and read the matching value from extraShorts. reset drops the shared
 * static instance with the item and text, and the static label tables are built at class load by
 * cinitclone and dropped by clears.
 */
package game;

/**
 * The selected payload index passed to refreshText is cursorRow plus pageOffset in every caller
 * here.
 */
public class ItemDetailPanel {
   /**
    * Source of the row ratings (payload), slot, attribute ids and values, and hint strings; the
    * move and build methods all read item.payload, so it must be set before they run.
    */
   private Item2 item;
   /**
    * Set back to 0 by each refreshText.
    */
   private short scrollPos;
   /**
    * Wrapped output of the last refreshText, split at TextUtil.getWidth().
    */
   private String[] textLines;
   /**
    * Set to 3000 by refreshText and lowered by each update's delta while positive; the subtraction
    * is not clamped, so it can end below zero.
    */
   private int displayTimer;
   /**
    * Row inside the visible window; moveUp and moveDown keep it between 0 and one less than the
    * smaller of visibleCount and the payload length.
    */
   private byte cursorRow;
   /**
    * Payload index of the top visible row; moveDown wraps it back to 0 and moveUp wraps it to the
    * last page.
    */
   private byte pageOffset;
   /**
    * Rows shown at once; paging only happens when the payload is longer than this.
    */
   private byte visibleCount;
   /**
    * Only cleared by reset in this class.
    */
   private String[] pendingLines;
   private static ItemDetailPanel instance;
   /**
    * Rows of three labels filled by cinitclone; row 4 is an empty array.
    */
   private static String[][] categoryNames;
   /**
    * Rows of four labels each, filled by cinitclone.
    */
   private static String[][] weaponTypes;

   static {
      // Runs once at class load, calling Static.regClass(35) before cinitclone builds the label
      // tables.
      Static.regClass(35);
      cinitclone();
   }

   /**
    * Returns null after reset, clears or cinitclone, since each of them sets the static to null.
    */
   public static ItemDetailPanel getInstance() {
      return instance;
   }

   /**
    * Drops the shared instance and this panel's item and text, after which getInstance returns
    * null and no move or build method may run until item is set again.
    */
   public void reset() {
      instance = null;
      this.item = null;
      this.textLines = null;
      this.pendingLines = null;
   }

   /**
    * Moves the selection one row up, scrolling the window when the cursor is already on the top
    * row, then rebuilds the text for the new index.
    */
   private void moveUp() {
      int length = this.item.payload.length;
      if (this.cursorRow <= 0) {
         this.cursorRow = 0;
         // At the top row the window scrolls up by one instead of moving the cursor.
         --this.pageOffset;
         // Scrolling above index 0 wraps to the last page: with 8 entries and 5 visible,
         // pageOffset becomes 3 and cursorRow 4, selecting index 7.
         if (this.pageOffset < 0) {
            this.pageOffset = (byte)(this.visibleCount < length ? length - this.visibleCount : 0);
            // An empty payload leaves the cursor on row 0, where the text builders do not read
            // payload.
            if (length <= 0) {
               this.cursorRow = 0;
            } else {
               this.cursorRow = (byte)(this.visibleCount < length ? this.visibleCount - 1 : length - 1);
            }
         }
      } else {
         --this.cursorRow;
      }
      this.refreshText((byte)(this.cursorRow + this.pageOffset));
      // Records the direction for Input: 1 here, 2 in moveDown.
      Input.getInstance().navDirection = 1;
   }

   /**
    * Moves the selection one row down, scrolling when the cursor is on the last visible row and
    * wrapping to the first entry past the end.
    */
   private void moveDown() {
      int length = this.item.payload.length;
      // The cursor steps down while it is above the last visible row, which is min(visibleCount,
      // length) - 1.
      if (this.cursorRow < (this.visibleCount < length ? this.visibleCount - 1 : length - 1)) {
         ++this.cursorRow;
      } else {
         this.cursorRow = (byte)(this.visibleCount - 1);
         ++this.pageOffset;
         // Wrap bound: with 8 entries and 5 visible, row 4 at offset 3 moves to offset 4, which
         // reaches 8 - 5 + 1 = 4, so both reset to 0; when the payload is no longer than
         // visibleCount the first scroll already reaches the bound, so the cursorRow set above is
         // overwritten.
         if (this.pageOffset >= length - this.visibleCount + 1) {
            this.pageOffset = 0;
            this.cursorRow = 0;
         }
      }
      this.refreshText((byte)(this.cursorRow + this.pageOffset));
      Input.getInstance().navDirection = 2;
   }

   /**
    * Runs once per frame with the elapsed time: counts displayTimer down, handles at most one key
    * action in priority order, then handles pointer input.
    */
   public void update(int delta) {
      if (this.displayTimer > 0) {
         this.displayTimer -= delta;
      }

      // A release of either of these keys records lastKeyAction 0, and a press of either
      // records 1. Either one blocks the other key actions this frame.
      if (!Input.getInstance().isKeyReleased(65536)
         && !Input.getInstance().isKeyReleased(262144)) {
         if (!Input.getInstance().isKeyPressed(65536)
            && !Input.getInstance().isKeyPressed(262144)) {
            // Releasing 131072 closes the panel and returns at once, so the pointer block below,
            // whose handleNavigation reads item, does not run on the item reset just nulled.
            if (Input.getInstance().isKeyReleased(131072)) {
               Input.getInstance().softKeyState = 0;
               this.reset();
               return;
            } else if (Input.getInstance().isKeyPressed(131072)) {
               // Pressing only records softKeyState 1; the close happens on release.
               Input.getInstance().softKeyState = 1;
            } else if (Input.getInstance().isKeyPressed(4096)) {
               this.moveUp();
            } else if (Input.getInstance().isKeyPressed(8192)) {
               this.moveDown();
            }
         } else {
            Input.getInstance().lastKeyAction = 1;
         }
      } else {
         Input.getInstance().lastKeyAction = 0;
      }

      // Pointer input counts only while pressed and while isPointerInPanel is false; a right soft
      // tap closes the panel and any other press goes to handleNavigation.
      if (Input.getInstance().hasPointer
         && Input.getInstance().pointerDown
         && !Input.getInstance().isPointerInPanel()) {
         if (Input.getInstance().isRightSoftTapped()) {
            this.reset();
         } else {
            this.handleNavigation();
         }
      }
   }

   /**
    * Rebuilds the display for payload entry index, choosing the builder by slot.
    */
   private void refreshText(byte index) {
      // slots 10 and above use the extended layout
      String detailText = this.item.slot >= 10 ? this.buildDetailText(index) : this.buildSimpleText(index);
      // Wrapping turns the newline-separated block into display lines, and displayTimer and
      // scrollPos restart with each new selection.
      this.textLines = TextUtil.wrap(detailText, TextUtil.getWidth());
      this.displayTimer = 3000;
      this.scrollPos = 0;
   }

   /**
    * Builds the text for slots 10 and up: a rating header, then a stat group chosen by row index,
    * or a hint string for zero-rated rows.
    */
   private String buildDetailText(byte index) {
      StringBuffer buffer = new StringBuffer();
      byte rating;
      // An empty payload gives rating 0 and no header, and index is not read on that path.
      if (this.item.payload.length == 0) {
         rating = 0;
      } else {
         buffer.append("Đánh giá:");
         rating = this.item.payload[index];
         buffer.append(rating);
      }

      int length = this.item.payload.length;
      // Rows rated 0 get no stats; the branch at the end gives them hint text instead.
      if (rating != 0) {
         buffer.append("\n");
         int useHint = 0;
         // With six or more entries, rows 0 and 1 show the item's two hint strings and the stat
         // groups shift down two rows; with fewer, rows 0 to 4 show attribute, resist,
         // physical-plus-element, attack and physical-plus-element.
         if (length >= 6) {
            useHint = 1;
         }

         // Without extraBytes there are no ids to look up, so the block is only the rating header.
         if (this.item.extraBytes != null) {
            switch (index) {
               case 0:
                  if (useHint != 0) {
                     buffer.append(this.item.hintText);
                  } else {
                     buffer.append(this.buildAttributeStats(rating));
                  }
                  break;
               case 1:
                  if (useHint != 0) {
                     buffer.append(this.item.hintDetail);
                  } else {
                     buffer.append(this.buildResistStats(rating));
                  }
                  break;
               case 2:
                  if (useHint != 0) {
                     buffer.append(this.buildAttributeStats(rating));
                  } else {
                     // The physical bonus averages the values of attributes 25 and 26 with integer
                     // division, then applies the usual scaling: values 6 and 9 average to 7, and
                     // rating 4 gives (50 + 280) / 100 = 3.
                     byte attrA = SceneManager.getInstance().indexOfAttr((byte)25, this.item.extraBytes);
                     byte attrB = SceneManager.getInstance().indexOfAttr((byte)26, this.item.extraBytes);
                     if (attrA != -1) {
                        int bonus = (50 + rating * ((this.item.extraShorts[attrA] + this.item.extraShorts[attrB]) / 2) * 10) / 100;
                        if (bonus > 0) {
                           SceneManager.getInstance();
                           buffer.append("+");
                           buffer.append(bonus);
                           buffer.append("\u00a0Sức mạnh tấn công vật lý");
                           buffer.append("\n");
                        }
                     }

                     buffer.append(this.buildElementStats(rating));
                  }
                  break;
               case 3:
                  if (useHint != 0) {
                     buffer.append(this.buildResistStats(rating));
                  } else {
                     buffer.append(this.buildAttackStats(rating));
                  }
                  break;
               case 4:
                  // Same physical bonus and element block as the non-hint row 2.
                  byte attrA = SceneManager.getInstance().indexOfAttr((byte)25, this.item.extraBytes);
                  byte attrB = SceneManager.getInstance().indexOfAttr((byte)26, this.item.extraBytes);
                  if (attrA != -1) {
                     int bonus = (50 + rating * ((this.item.extraShorts[attrA] + this.item.extraShorts[attrB]) / 2) * 10) / 100;
                     if (bonus > 0) {
                        SceneManager.getInstance();
                        buffer.append("+");
                        buffer.append(bonus);
                        buffer.append("\u00a0Sức mạnh tấn công vật lý");
                        buffer.append("\n");
                     }
                  }

                  buffer.append(this.buildElementStats(rating));
                  break;
               case 5:
                  buffer.append(this.buildAttackStats(rating));
            }
         }
      } else if (length > 4) {
         buffer.append("\n");
         if (index == 0) {
            buffer.append(this.item.hintText);
         } else if (index == 1) {
            buffer.append(this.item.hintDetail);
         }
      }

      return buffer.toString();
   }

   /**
    * Used for slots below 10: rows 0, 1 and 2 show attribute, attack and resist bonuses, and any
    * later row or a zero rating shows only the header.
    */
   private String buildSimpleText(byte index) {
      StringBuffer buffer = new StringBuffer();
      byte rating;
      if (this.item.payload.length == 0) {
         rating = 0;
      } else {
         buffer.append("Đánh giá:");
         rating = this.item.payload[index];
         buffer.append(rating);
      }

      if (rating != 0) {
         buffer.append("\n");
         if (this.item.extraBytes != null) {
            switch (index) {
               case 0:
                  buffer.append(this.buildAttributeStats(rating));
                  break;
               case 1:
                  buffer.append(this.buildAttackStats(rating));
                  break;
               case 2:
                  buffer.append(this.buildResistStats(rating));
            }
         }
      }

      return buffer.toString();
   }

   /**
    * Each stat is the item's value for one attribute id scaled by rating / 10 and rounded half up
    * by adding 50 before dividing by 100: rating 3 with value 7 gives (50 + 210) / 100 = 2, and
    * rating 5 with value 3 gives 200 / 100 = 2. Ids absent from extraBytes (indexOfAttr returns
    * -1) and results of 0 or less add no line.
    */
   private String buildAttributeStats(byte rating) {
      StringBuffer buffer = new StringBuffer();
      byte hpIndex = SceneManager.getInstance().indexOfAttr((byte)13, this.item.extraBytes);
      if (hpIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[hpIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Cuộc sống");
            buffer.append("\n");
         }
      }

      byte magicIndex = SceneManager.getInstance().indexOfAttr((byte)14, this.item.extraBytes);
      if (magicIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[magicIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Phép thuật");
            buffer.append("\n");
         }
      }

      byte strengthIndex = SceneManager.getInstance().indexOfAttr((byte)9, this.item.extraBytes);
      if (strengthIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[strengthIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append(" Sức mạnh");
            buffer.append("\n");
         }
      }

      byte durabilityIndex = SceneManager.getInstance().indexOfAttr((byte)7, this.item.extraBytes);
      if (durabilityIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[durabilityIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Độ bền");
            buffer.append("\n");
         }
      }

      byte agilityIndex = SceneManager.getInstance().indexOfAttr((byte)11, this.item.extraBytes);
      if (agilityIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[agilityIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Nhanh nhẹn");
            buffer.append("\n");
         }
      }

      byte intelligenceIndex = SceneManager.getInstance().indexOfAttr((byte)8, this.item.extraBytes);
      if (intelligenceIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[intelligenceIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Thông minh");
            buffer.append("\n");
         }
      }

      byte spiritIndex = SceneManager.getInstance().indexOfAttr((byte)10, this.item.extraBytes);
      if (spiritIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[spiritIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Thần");
            buffer.append("\n");
         }
      }

      byte luckIndex = SceneManager.getInstance().indexOfAttr((byte)12, this.item.extraBytes);
      if (luckIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[luckIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            // No newline follows this last entry, unlike the entries above.
            buffer.append("\u00a0May mắn");
         }
      }

      return buffer.toString();
   }

   /**
    * Each line averages the values of two attribute ids (27 with 32, 28 with 33, and so on up to
    * 31 with 36) before the same rating scaling and rounding as buildAttributeStats.
    */
   private String buildElementStats(byte rating) {
      StringBuffer buffer = new StringBuffer();
      byte holyIndex = SceneManager.getInstance().indexOfAttr((byte)27, this.item.extraBytes);
      byte holyIndex2 = SceneManager.getInstance().indexOfAttr((byte)32, this.item.extraBytes);
      if (holyIndex != -1) {
         int bonus = (50 + rating * ((this.item.extraShorts[holyIndex] + this.item.extraShorts[holyIndex2]) / 2) * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Sát thương phép thần thánh");
            buffer.append("\n");
         }
      }

      byte darkIndex = SceneManager.getInstance().indexOfAttr((byte)28, this.item.extraBytes);
      byte darkIndex2 = SceneManager.getInstance().indexOfAttr((byte)33, this.item.extraBytes);
      if (darkIndex != -1) {
         int bonus = (50 + rating * ((this.item.extraShorts[darkIndex] + this.item.extraShorts[darkIndex2]) / 2) * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Sát thương phép thuật bóng tối");
            buffer.append("\n");
         }
      }

      byte magicElemIndex = SceneManager.getInstance().indexOfAttr((byte)29, this.item.extraBytes);
      byte magicElemIndex2 = SceneManager.getInstance().indexOfAttr((byte)34, this.item.extraBytes);
      if (magicElemIndex != -1) {
         int bonus = (50 + rating * ((this.item.extraShorts[magicElemIndex] + this.item.extraShorts[magicElemIndex2]) / 2) * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Sát thương phép thuật");
            buffer.append("\n");
         }
      }

      byte waterIndex = SceneManager.getInstance().indexOfAttr((byte)30, this.item.extraBytes);
      byte waterIndex2 = SceneManager.getInstance().indexOfAttr((byte)35, this.item.extraBytes);
      if (waterIndex != -1) {
         int bonus = (50 + rating * ((this.item.extraShorts[waterIndex] + this.item.extraShorts[waterIndex2]) / 2) * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Sát thương phép nước");
            buffer.append("\n");
         }
      }

      byte earthIndex = SceneManager.getInstance().indexOfAttr((byte)31, this.item.extraBytes);
      byte earthIndex2 = SceneManager.getInstance().indexOfAttr((byte)36, this.item.extraBytes);
      if (earthIndex != -1) {
         int bonus = (50 + rating * ((this.item.extraShorts[earthIndex] + this.item.extraShorts[earthIndex2]) / 2) * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            // No newline follows this last entry, unlike the entries above.
            buffer.append("\u00a0Sát thương phép thuật trái đất");
         }
      }

      return buffer.toString();
   }

   /**
    * Applies the buildAttributeStats scaling to ids 15, 16 and 17, one line for each positive
    * result.
    */
   private String buildAttackStats(byte rating) {
      StringBuffer buffer = new StringBuffer();
      byte attackPhysIndex = SceneManager.getInstance().indexOfAttr((byte)15, this.item.extraBytes);
      if (attackPhysIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[attackPhysIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Đánh giá tấn công vật lý");
            buffer.append("\n");
         }
      }

      byte attackMagicIndex = SceneManager.getInstance().indexOfAttr((byte)16, this.item.extraBytes);
      if (attackMagicIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[attackMagicIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Đánh giá đòn chí mạng");
            buffer.append("\n");
         }
      }

      byte attackIndex = SceneManager.getInstance().indexOfAttr((byte)17, this.item.extraBytes);
      if (attackIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[attackIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Đánh giá");
            buffer.append("\n");
         }
      }

      return buffer.toString();
   }

   /**
    * Applies the buildAttributeStats scaling to ids 19, 18 and then 20 through 24, one line for
    * each positive result.
    */
   private String buildResistStats(byte rating) {
      StringBuffer buffer = new StringBuffer();
      byte physResIndex = SceneManager.getInstance().indexOfAttr((byte)19, this.item.extraBytes);
      if (physResIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[physResIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Phòng thủ vật lý");
            buffer.append("\n");
         }
      }

      byte dodgeIndex = SceneManager.getInstance().indexOfAttr((byte)18, this.item.extraBytes);
      if (dodgeIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[dodgeIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Đánh giá Dodge");
            buffer.append("\n");
         }
      }

      byte chantIndex = SceneManager.getInstance().indexOfAttr((byte)20, this.item.extraBytes);
      if (chantIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[chantIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Kháng chiến thần thánh");
            buffer.append("\n");
         }
      }

      byte iceIndex = SceneManager.getInstance().indexOfAttr((byte)21, this.item.extraBytes);
      if (iceIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[iceIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Kháng bóng");
            buffer.append("\n");
         }
      }

      byte fireIndex = SceneManager.getInstance().indexOfAttr((byte)22, this.item.extraBytes);
      if (fireIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[fireIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Chống cháy");
            buffer.append("\n");
         }
      }

      byte waterResIndex = SceneManager.getInstance().indexOfAttr((byte)23, this.item.extraBytes);
      if (waterResIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[waterResIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Chống nước");
            buffer.append("\n");
         }
      }

      byte earthResIndex = SceneManager.getInstance().indexOfAttr((byte)24, this.item.extraBytes);
      if (earthResIndex != -1) {
         int bonus = (50 + rating * this.item.extraShorts[earthResIndex] * 10) / 100;
         if (bonus > 0) {
            SceneManager.getInstance();
            buffer.append("+");
            buffer.append(bonus);
            buffer.append("\u00a0Kháng đất");
            buffer.append("\n");
         }
      }

      return buffer.toString();
   }

   /**
    * A tap on a list row selects that row directly, and a release or tap on the scroll bar moves
    * by one row through moveDown or moveUp.
    */
   public void handleNavigation() {
      int length;
      if (this.item.payload.length != 0) {
         length = this.item.payload.length;
      } else {
         length = 0;
      }

      // Only as many rows as are filled count as tap targets, so a tap below the last filled row
      // selects nothing.
      int shown = length > this.visibleCount ? this.visibleCount : length;
      if (Input.getInstance()
         .isTapInRect(12, Layout.rowHeight + 16, TextUtil.getWidth(), (byte)shown * Layout.rowHeight - 1)) {
         // The list starts at rowHeight + 16, so with rowHeight 20 a tapY of 75 gives (75 - 36) /
         // 20 = row 1; pageOffset is then added to pick the payload index.
         this.cursorRow = (byte)((Input.getInstance().tapY - Layout.rowHeight - 16) / Layout.rowHeight);
         this.refreshText((byte)(this.cursorRow + this.pageOffset));
      }

      // Releases are tested before taps, and the two half boxes overlap by one lineHeight near the
      // middle, where the first, moveDown, test wins: with barTop 100, barBottom 180 and
      // lineHeight 10, the upper box spans y 90 to 140 and the lower 130 to 180.
      if (Input.getInstance().scrollBarVisible) {
         byte charWidth = FontMetrics.charWidth;
         byte lineHeight = FontMetrics.lineHeight;
         short pointerX = Input.getInstance().pointerX;
         short barTop = Input.getInstance().barTop;
         int barLen = Input.getInstance().barBottom - Input.getInstance().barTop;
         // Hit boxes are three character widths wide, starting one width left of pointerX.
         int boxWidth = charWidth * 3;
         // upper half of the bar moves down, lower half moves up
         if (Input.getInstance()
            .isReleaseInRect(pointerX - charWidth, barTop - lineHeight, boxWidth, (barLen >> 1) + lineHeight)) {
            this.moveDown();
         } else if (Input.getInstance()
            .isReleaseInRect(
               pointerX - charWidth,
               barTop + (barLen >> 1) - lineHeight,
               boxWidth,
               (barLen >> 1) + lineHeight
            )) {
            this.moveUp();
         } else if (Input.getInstance()
            .isTapInRect(pointerX - charWidth, barTop - lineHeight, boxWidth, (barLen >> 1) + lineHeight)) {
            this.moveDown();
         } else if (Input.getInstance()
            .isTapInRect(
               pointerX - charWidth,
               barTop + (barLen >> 1) - lineHeight,
               boxWidth,
               (barLen >> 1) + lineHeight
            )) {
            this.moveUp();
         }
      }
   }

   /**
    * Builds both label tables and sets the instance to null; clears undoes this.
    */
   public static void cinitclone() {
      categoryNames = new String[][]{
         {"Mũ lưỡi trai", "Mũ", "Kết cấu"},
         {"Lót", "Tay áo", "Kết cấu"},
         {"Bảo vệ lòng bàn tay", "Ngón tay", "Kết cấu"},
         {"Giày cao cổ", "Gót chân", "Kết cấu"},
         new String[0],
         {"Cổ áo", "Mặt dây chuyền", "Kết cấu"},
         {"Nhẫn", "Đá quý", "Kết cấu"},
         {"Vòng tay", "Glyph", "Kết cấu"}
      };
      weaponTypes = new String[][]{
         {"Cơ thể giáo", "Tay cầm giáo", "Lưỡi giáo", "Giáo"},
         {"Búa", "Tay cầm búa", "Đầu búa", "Sắt"},
         {"Thân hình thanh", "Xử lý", "Đá quý", "Glyph"},
         {"Cúi đầu", "Dây cung", "Mũi tên lưỡi kiếm", "Mũi tên lông"},
         {"Cơ thể kiếm", "Gà trống", "Lưỡi dao", "Kiếm"},
         {"Giấy", "Trục gỗ", "Mực", "Thần chú"}
      };
      instance = null;
   }

   /**
    * Drops both tables and the instance; calling cinitclone again rebuilds the tables.
    */
   public static void clears() {
      categoryNames = null;
      weaponTypes = null;
      instance = null;
   }
}
