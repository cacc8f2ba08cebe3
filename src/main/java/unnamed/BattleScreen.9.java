package unnamed;
import java.util.Vector;

/**
 * Battle scene that also assembles item detail text from Item2 fields and stat codes held in
 * extraBytes and statBonuses.
 */
public class BattleScreen implements LayoutConstants, GameScene {
  public final String placeholderText = "？";
  public final String deadNotice = "你已死亡，是否在最近的复活点重生？";
  private final String duelTimeLabel = "决斗剩余时间";
  private final String cannotMoveText = "无法移动";
  public int increaseVal;

  /**
   * Builds the item detail rows in a fixed order by appending ItemInfo3 groups through
   * appendSquadVector1. Moving a block changes where its row appears in the list.
   */
  private void addItemInfo(Item2 item) {
    Object tempObject1 = null;
    Object tempObject2 = null;
    // This sell line prints item.slot, and only when a trade is open and slot is not -1. The line
    // near the end prints item.price only when slot is -1, so an item never gets both.
    if (TradeManager.getInstance().currentTrade != null
        && GameState.getInstance().tradePanel != null
        && item.slot != -1) {
      Vector<ItemInfo3> ls = new Vector<>(1, 1);
      ItemInfo3 ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = "出售价格：" + item.slot;
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    if (item.sealed == 1) {
      // getPanelBottom() is used as the line-width limit throughout this method. When the full
      // sealed notice is wider than that limit, it is split into two rows at the comma. Otherwise
      // it stays one row.
      if (BattleConfig.defaultFont.stringWidth("已封印，可使用装备祝福之光解除")
          > TextWrapper.getPanelBottom()) {
        Vector<ItemInfo3> ls = new Vector<>(1, 1);
        ItemInfo3 ii3 = new ItemInfo3();
        ii3.price = 16711680;
        ii3.name = "已封印";
        ii3.quality = 1;
        ls.addElement(ii3);
        this.appendSquadVector1(ls);
        ls = new Vector<>(1, 1);
        ii3 = new ItemInfo3();
        ii3.price = 16711680;
        ii3.name = "可使用装备祝福之光解除";
        ii3.quality = 1;
        ls.addElement(ii3);
        this.appendSquadVector1(ls);
      } else {
        Vector<ItemInfo3> ls = new Vector<>(1, 1);
        ItemInfo3 ii3 = new ItemInfo3();
        ii3.price = 16711680;
        ii3.name = "已封印，可使用装备祝福之光解除";
        ii3.quality = 1;
        ls.addElement(ii3);
        this.appendSquadVector1(ls);
      }
    }
    StringBuffer label = new StringBuffer();
    Vector<ItemInfo3> ls = new Vector<>(1, 1);
    ItemInfo3 ii3 = new ItemInfo3();
    label.append(item.title);
    label.append("(");
    // slotType indexes qualityNames directly, and the row's price takes the item's nameColor.
    label.append(BattleConfig.qualityNames[item.slotType]);
    label.append(")");
    ii3.name = label.toString();
    ii3.price = item.nameColor;
    ii3.quality = 1;
    ii3.quality = 1;
    ls.addElement(ii3);
    this.appendSquadVector1(ls);
    if (item.animType != -1) {
      ls = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = BattleConfig.itemCategoryNames[item.animType];
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    ls = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    ii3.price = 0;
    if (item.grade > 0 && item.grade <= 3) {
      // grade 1 to 3 maps to armorNames[0..2]. Other grades show no armour row, but grade > 0
      // still drives the class row below.
      ii3.name = BattleConfig.armorNames[item.grade - 1];
      ii3.quality = 0;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    ls = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    if (item.equipSlot >= 10) {
      // Only equipSlot values of 10 or more map to a weapon name, using the last digit. For
      // example, 23 reads weaponNames[3].
      ii3.name = BattleConfig.weaponNames[item.equipSlot % 10];
      ii3.quality = 0;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    // maxStack 1 adds no binding row. 2 is bind on equip, 3 is bind on pickup, and element == 1
    // marks the item as already bound. Any other value still appends a row, without setting its
    // name here.
    if (item.maxStack != 1) {
      ls = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      if (item.maxStack == 2) {
        String xx = "装备后绑定";
        if (item.element == 1) {
          xx = xx + "(已绑定)";
        }
        if (item.element != 1) {
          xx = xx + "(未绑定)";
        }
        ii3.name = xx;
      } else if (item.maxStack == 3) {
        String xx = "拾取后绑定";
        if (item.element == 1) {
          xx = xx + "(已绑定)";
        }
        if (item.element != 1) {
          xx = xx + "(未绑定)";
        }
        ii3.name = xx;
      }
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    Vector<ItemInfo3> vector = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    if (item.equipSlot >= 10 && Actor.getClassName(item.equipSlot) != null) {
      // price is 0 when the player's class may use the item and 16711680 when it may not. The
      // weapon slot is checked with isClassAllowed and the grade with isClassAllowedOther.
      if (Actor.isClassAllowed(BattleUnit.instance.classId, item.equipSlot)) {
        ii3.price = 0;
      } else {
        ii3.price = 16711680;
      }
      ii3.name = "适用职业：" + Actor.getClassName(item.equipSlot);
      ii3.quality = 0;
      vector.addElement(ii3);
      this.appendSquadVector1(vector);
    }
    if (item.grade > 0 && Actor.getClassName(item.grade) != null) {
      if (Actor.isClassAllowedOther(BattleUnit.instance.classId, item.grade)) {
        ii3.price = 0;
      } else {
        ii3.price = 16711680;
      }
      ii3.name = "适用职业：" + Actor.getClassName(item.grade);
      ii3.quality = 0;
      vector.addElement(ii3);
      this.appendSquadVector1(vector);
    }
    int i;
    String[] ss;
    byte b1;
    // Padding rows are added only while dataLoaded is false, and placeholderAdded records that
    // they were added.
    if (!GameState.getInstance().dataLoaded) {
      // blank padding rows
      i = AuthThread.getAccount().staminaPoints * 3 % BattleConfig.fontHeight == 0 ? 0 : 1;
      ss = new String[AuthThread.getAccount().staminaPoints * 3 / BattleConfig.fontHeight + i + 1];
      for (int j = 0; j < ss.length; j++) {
        ss[j] = " ";
      }
      for (b1 = 0; b1 < ss.length; b1++) {
        ls = new Vector<>(1, 1);
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b1];
        ii3.quality = 2;
        ls.addElement(ii3);
        this.appendSquadVector1(ls);
      }
      GameState.getInstance().placeholderAdded = true;
    }
    byte b = 0;
    if (item.payload != null) {
      // b stays 0 when payload is null, which disables every bracketed bonus below. Otherwise 1
      // selects payload indices 1 and 2 for payloads of 4 bytes or fewer, and 2 selects indices 3
      // and 4 for longer ones.
      b = (byte) ((item.payload.length <= 4) ? 1 : 2);
      Vector vector1 = this.buildEquipStatLines(item.payload, item.extraBytes, item.statBonuses);
      if (vector1 != null && !vector1.isEmpty()) {
        for (byte b2 = 0; b2 < vector1.size(); b2++) {
          ls = new Vector<>(1, 1);
          ii3 = new ItemInfo3();
          ii3.price = 0;
          ii3.name = (String) vector1.elementAt(b2);
          ii3.quality = 1;
          ls.addElement(ii3);
          this.appendSquadVector1(ls);
        }
      }
    }
    // indexOfValue returns a position in extraBytes, and that position is read from statBonuses,
    // so the two arrays must run in parallel. Only the first code of a pair is tested for -1. The
    // second index is used as returned.
    byte b2 = this.indexOfValue((byte) 25, item.extraBytes);
    byte b3 = this.indexOfValue((byte) 26, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("物理攻击：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      // A stat that may wrap puts all of its wrapped rows into one vector, so it is appended as a
      // single group. Fixed-format stats below append one row per call.
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 42, item.extraBytes);
    b3 = this.indexOfValue((byte) 41, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术攻击：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 19, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("物理防御：");
      xx.append(item.statBonuses[b2]);
      // The bonus is shown only when the selected payload byte is at least 1. Index 1 is used for
      // short payloads and index 3 for long ones.
      if (b != 0 && item.payload[(b == 1) ? 1 : 3] >= 1) {
        // The bracketed value is payload byte × defence / 10, rounded half up by the +50 before
        // the integer division. For example, byte 3 and defence 120 give (3600 + 50) / 100 = 36.
        i = (item.payload[(b == 1) ? 1 : 3] * item.statBonuses[b2] * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 13, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("生命   +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      // 969327 is the price value given to every "+" bonus row, including the 套 装 and 描述 rows.
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 14, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("魔 法   +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 39, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("攻击距离：");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 40, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("攻击速度：");
      // statBonuses holds milliseconds here, shown as seconds with one truncated decimal. For
      // example, 1550 becomes "1.5秒".
      xx.append(item.statBonuses[b2] / 1000);
      xx.append(".");
      xx.append(item.statBonuses[b2] % 1000 / 100);
      xx.append("秒");
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    ls = new Vector<>(1, 1);
    StringBuffer label2 = new StringBuffer();
    // A durability row appears only when buyPrice is non-zero, printed as needLevel/buyPrice.
    if (item.buyPrice != 0) {
      ls = new Vector<>(1, 1);
      label2.append("物品耐久：");
      label2.append(item.needLevel);
      label2.append("/");
      label2.append(item.buyPrice);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = label2.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    ls = new Vector<>(1, 1);
    ii3 = new ItemInfo3();
    label2 = new StringBuffer();
    label2.append("需要等级：");
    label2.append(item.level);
    label2.append("级");
    // 16711680 is the same value used on the sealed rows and on a class mismatch. Here it is
    // applied when the item's level exceeds the player's level.
    ii3.price = (item.level > BattleUnit.instance.playerLevel) ? 16711680 : 0;
    ii3.name = label2.toString();
    ii3.quality = 0;
    ls.addElement(ii3);
    this.appendSquadVector1(ls);
    b2 = this.indexOfValue((byte) 9, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("力  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 11, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("敏  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 7, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("耐  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 8, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("智  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 10, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("精  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 12, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("幸  +  ");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 15, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("物理暴击  +  ");
      xx.append(item.statBonuses[b2]);
      xx.append("%");
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 16, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("魔法爆击  +  ");
      xx.append(item.statBonuses[b2]);
      xx.append("%");
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 18, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("闪避等级  +  ");
      xx.append(item.statBonuses[b2]);
      xx.append("%");
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    // Codes 27 to 31 each pair with 32 to 36 as min and max. Each pair that is present yields its
    // own 法术伤害 row using the same payload byte.
    b2 = this.indexOfValue((byte) 27, item.extraBytes);
    b3 = this.indexOfValue((byte) 32, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        // The spell bracket uses the integer mean of min and max, then the same rounding as
        // physical defence. For example, byte 2 with 40 and 61 gives mean 50, then (1000 + 50) /
        // 100 = 10.
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 28, item.extraBytes);
    b3 = this.indexOfValue((byte) 33, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 29, item.extraBytes);
    b3 = this.indexOfValue((byte) 34, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 30, item.extraBytes);
    b3 = this.indexOfValue((byte) 35, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 31, item.extraBytes);
    b3 = this.indexOfValue((byte) 36, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("法术伤害：");
      xx.append(item.statBonuses[b2]);
      xx.append("-");
      xx.append(item.statBonuses[b3]);
      if (b != 0 && item.payload[(b == 1) ? 2 : 4] >= 1) {
        i = (item.payload[(b == 1) ? 2 : 4]
                * ((item.statBonuses[b2] + item.statBonuses[b3]) / 2) * 10 + 50) / 100;
        xx.append("(");
        xx.append(i);
        xx.append(")");
      }
      ss = TextWrapper.wrapText(xx.toString(), TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
    // This is called even when payload is null. Its rows are appended one per call, after the
    // damage rows.
    Vector resistanceLines = this.buildResistanceLines(item.payload, item.extraBytes, item.statBonuses);
    if (resistanceLines != null && !resistanceLines.isEmpty()) {
      for (byte b4 = 0; b4 < resistanceLines.size(); b4++) {
        ls = new Vector<>(1, 1);
        ii3 = new ItemInfo3();
        ii3.price = 0;
        ii3.name = (String) resistanceLines.elementAt(b4);
        ii3.quality = 1;
        ls.addElement(ii3);
        this.appendSquadVector1(ls);
      }
    }
    b2 = this.indexOfValue((byte) 81, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("套 装：");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    b2 = this.indexOfValue((byte) 82, item.extraBytes);
    if (b2 != -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("描述：");
      xx.append(item.statBonuses[b2]);
      ii3 = new ItemInfo3();
      ii3.price = 969327;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    if (item.slot == -1) {
      ls = new Vector<>(1, 1);
      StringBuffer xx = new StringBuffer();
      xx.append("出售价格：");
      xx.append(item.price);
      xx.append("金");
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = xx.toString();
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
    }
    // A note that is null or empty adds nothing. Otherwise an empty row separates it from the
    // stats, and all its wrapped rows go in one group with price 4217288.
    if (item.note != null && !item.note.equals("")) {
      ls = new Vector<>(1, 1);
      ii3 = new ItemInfo3();
      ii3.price = 0;
      ii3.name = "";
      ii3.quality = 1;
      ls.addElement(ii3);
      this.appendSquadVector1(ls);
      ls = new Vector<>(1, 1);
      ss = TextWrapper.wrapText(item.note, TextWrapper.getPanelBottom());
      for (byte b4 = 0; b4 < ss.length; b4++) {
        ii3 = new ItemInfo3();
        ii3.price = 4217288;
        ii3.name = ss[b4];
        ii3.quality = 1;
        ls.addElement(ii3);
      }
      this.appendSquadVector1(ls);
    }
  }

}
