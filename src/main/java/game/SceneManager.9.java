/*
 * Builds the lines of an item's description for display from a UnitData record. Each line is a
 * Record2 whose name holds the text, whose hp holds a per-line integer, and whose type is 0, 1 or
 * 2. Lines are grouped into Vector sections, and each section goes to appendList as soon as it is
 * built, so the order of the blocks below is the order the lines are handed over. Most stats are
 * looked up by tag code through findIndex in item.tags, and the value is read from item.stats at
 * the same index. The method reads shared singletons (GameScreen2, GameState, ChatManager,
 * PlayerHero.instance) and sets GameState.isRanked when it adds the blank spacer rows.
 */
package game;
import java.util.Vector;

public class SceneManager implements Drawable, Renderable {
    private final String timeLabel = "决斗剩余时间";

    public final String unknownText = "？";
    public final String deathPromptText = "你已死亡，是否在最近的复活点重生？";
    private final String cannotMoveText = "无法移动";
    public int anchorY;

    /**
     * Takes one item and emits its description as a run of sections through appendList, with no
     * return value. It expects item, item.tags and item.stats to be non-null, with tags and stats
     * as parallel arrays. The table indexes it uses (element, job, skin, sex % 10) must fall
     * inside the GameConfig arrays. findIndex returning -1 means a tag is absent, and every
     * tag-driven block below is skipped in that case.
     */
    private void buildItemLines(UnitData item) {
        // lines and section are reused as scratch variables. A new Vector is created before each
        // appendList call, so no section already handed over is changed by a later block.
        StringBuffer lines = null;
        Vector section = null;

        // 出售价格信息
        if (GameScreen2.getInstance().menuLayer != null &&
                GameState.getInstance().spriteLoader != null &&
                item.parentId != -1) {
            // Vector(1, 1) starts with capacity 1 and grows by one element at a time, which fits
            // sections that usually hold a single line.
            section = new Vector(1, 1);
            Record2 priceLine = new Record2();
            priceLine.hp = 0;
            // This sell-price line shows parentId with no currency suffix. The later sell-price
            // block needs parentId == -1, so at most one of the two sell-price lines is ever
            // produced for a given item.
            priceLine.name = "出售价格：" + item.parentId;
            priceLine.type = 1;
            section.addElement(priceLine);
            appendList(section);
        }

        // 封印提示
        if (item.height == 1) {
            // The full seal notice is measured in the default font against the width from
            // TextRenderer.bottomOffset(). If it does not fit, it is split at the comma into two
            // separate sections. For example, a 210-pixel text against a 200-pixel limit gives two
            // lines, and against a 220-pixel limit gives one.
            int sealWidth = GameConfig.defaultFont.stringWidth("已封印，可使用装备祝福之光解除");
            int safeWidth = TextRenderer.bottomOffset();
            if (sealWidth > safeWidth) {
                section = new Vector(1, 1);
                Record2 line = new Record2();
                // Both seal lines and the single combined line carry 16711680 in hp, the same
                // value used further down for an unmet job or level requirement.
                line.hp = 16711680;
                line.name = "已封印";
                line.type = 1;
                section.addElement(line);
                appendList(section);

                section = new Vector(1, 1);
                line = new Record2();
                line.hp = 16711680;
                line.name = "可使用装备祝福之光解除";
                line.type = 1;
                section.addElement(line);
                appendList(section);
            } else {
                section = new Vector(1, 1);
                Record2 line = new Record2();
                line.hp = 16711680;
                line.name = "已封印，可使用装备祝福之光解除";
                line.type = 1;
                section.addElement(line);
                appendList(section);
            }
        }

        // 名称和稀有度
        section = new Vector(1, 1);
        Record2 nameLine = new Record2();
        // Builds the name line as author followed by the rarity name in parentheses, with
        // rarityNames indexed directly by item.element. The line's hp value is copied from
        // item.exp rather than being a fixed constant.
        nameLine.name = item.author + "(" + GameConfig.rarityNames[item.element] + ")";
        nameLine.hp = item.exp;
        nameLine.type = 1;
        nameLine.type = 1;
        section.addElement(nameLine);
        appendList(section);

        // 饰品类型
        if (item.job != -1) {
            section = new Vector(1, 1);
            Record2 line = new Record2();
            line.hp = 0;
            line.name = GameConfig.accessoryNames[item.job];
            line.type = 1;
            section.addElement(line);
            appendList(section);
        }

        // 装甲类型
        section = new Vector(1, 1);
        Record2 armorLine = new Record2();
        armorLine.hp = 0;
        // Only skin values 1 to 3 produce an armour line, mapped one lower into armorNames: skin 1
        // reads armorNames[0] and skin 3 reads armorNames[2]. Zero, negative or larger values add
        // nothing.
        if (item.skin > 0 && item.skin <= 3) {
            armorLine.name = GameConfig.armorNames[item.skin - 1];
            armorLine.type = 0;
            section.addElement(armorLine);
            appendList(section);
        }

        // 武器类型
        section = new Vector(1, 1);
        Record2 weaponLine = new Record2();
        // A sex value of 10 or more marks a weapon, and its last decimal digit picks the weapon
        // type. Both 13 and 23 read weaponTypes[3]. This line leaves hp at whatever a new Record2
        // holds by default.
        if (item.sex >= 10) {
            weaponLine.name = GameConfig.weaponTypes[item.sex % 10];
            weaponLine.type = 0;
            section.addElement(weaponLine);
            appendList(section);
        }

        // 绑定规则
        if (item.tier != 1) {
            String bindText;
            section = new Vector(1, 1);
            Record2 line = new Record2();
            line.hp = 0;
            if (item.tier == 2) {
                bindText = "装备后绑定";
                if (item.race == 1) {
                    bindText = bindText + "(已绑定)";
                }
                if (item.race != 1) {
                    bindText = bindText + "(未绑定)";
                }
                line.name = bindText;
            } else if (item.tier == 3) {
                bindText = "拾取后绑定";
                if (item.race == 1) {
                    bindText = bindText + "(已绑定)";
                }
                if (item.race != 1) {
                    bindText = bindText + "(未绑定)";
                }
                line.name = bindText;
            }
            line.type = 1;
            section.addElement(line);
            appendList(section);
        }

        // 职业匹配
        section = new Vector(1, 1);
        Record2 jobLine = new Record2();
        // The weapon path (sex >= 10) checks the player's job with matchesJobType, and the armour
        // path (skin > 0) below uses matchesJob. Each adds its own line, so an item meeting both
        // conditions lists two job lines. A job that does not match sets hp to 16711680 instead of
        // 0.
        if (item.sex >= 10 && Sprite.jobName(item.sex) != null) {
            if (Sprite.matchesJobType(PlayerHero.instance.job, item.sex)) {
                jobLine.hp = 0;
            } else {
                jobLine.hp = 16711680;
            }
            jobLine.name = "适用职业：" + Sprite.jobName(item.sex);
            jobLine.type = 0;
            section.addElement(jobLine);
            appendList(section);
        }
        // A fresh Vector and Record2 are made here because the previous section may already have
        // been handed to appendList.
        if (item.skin > 0 && Sprite.jobName(item.skin) != null) {
            section = new Vector(1, 1);
            jobLine = new Record2();
            if (Sprite.matchesJob(PlayerHero.instance.job, item.skin)) {
                jobLine.hp = 0;
            } else {
                jobLine.hp = 16711680;
            }
            jobLine.name = "适用职业：" + Sprite.jobName(item.skin);
            jobLine.type = 0;
            section.addElement(jobLine);
            appendList(section);
        }

        // 分隔空行
        if (!GameState.getInstance().isSwitching) {
            // Adds one spacer row for each font line that three panel heights cover, rounded up,
            // plus one more. For example, panelHeight 50 and fontHeight 16 give 150 / 16 = 9 with
            // remainder 6, so extraLine is 1 and 11 rows are made. Each row is a single space with
            // type 2, sent as its own section.
            int extraLine = ChatManager.getInstance().panelHeight * 3 % GameConfig.fontHeight == 0 ? 0 : 1;
            String[] emptyRows = new String[(ChatManager.getInstance().panelHeight * 3 / GameConfig.fontHeight) + extraLine + 1];
            for (int i = 0; i < emptyRows.length; i++) {
                emptyRows[i] = " ";
            }
            for (byte i = 0; i < emptyRows.length; i++) {
                section = new Vector(1, 1);
                Record2 emptyLine = new Record2();
                emptyLine.hp = 0;
                emptyLine.name = emptyRows[i];
                emptyLine.type = 2;
                section.addElement(emptyLine);
                appendList(section);
            }
            // The flag is set only when the spacer rows were added, that is, when isSwitching is
            // false.
            GameState.getInstance().isRanked = true;
        }

        // 属性加成
        byte payloadType = 0;
        if (item.payload != null) {
            payloadType = (byte) (item.payload.length <= 4 ? 1 : 2);
            // buildStatLines is called only when payload is non-null. Each string it returns
            // becomes its own one-line section with hp 0 and type 1.
            Vector attrLines = buildStatLines(item.payload, item.tags, item.stats);
            if (attrLines != null && !attrLines.isEmpty()) {
                for (byte i = 0; i < attrLines.size(); i++) {
                    section = new Vector(1, 1);
                    Record2 attrLine = new Record2();
                    attrLine.hp = 0;
                    attrLine.name = (String) attrLines.elementAt(i);
                    attrLine.type = 1;
                    section.addElement(attrLine);
                    appendList(section);
                }
            }
        }

        // 物理攻击
        byte physAtkMinIdx = findIndex((byte) 25, item.tags);
        byte physAtkMaxIdx = findIndex((byte) 26, item.tags);
        if (physAtkMinIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("物理攻击：");
            lines.append(item.stats[physAtkMinIdx]);
            lines.append("-");
            lines.append(item.stats[physAtkMaxIdx]);
            // The text is wrapped to the bottomOffset width, and every wrapped piece goes into the
            // same section, so a long value stays together as one group passed to appendList.
            String[] atkLines = TextRenderer.wrapText(lines.toString(), TextRenderer.bottomOffset());
            for (byte i = 0; i < atkLines.length; i++) {
                nameLine = new Record2();
                nameLine.hp = 0;
                nameLine.name = atkLines[i];
                nameLine.type = 1;
                section.addElement(nameLine);
            }
            appendList(section);
        }

        // 法术攻击
        byte magicAtkMinIdx = findIndex((byte) 42, item.tags);
        byte magicAtkMaxIdx = findIndex((byte) 41, item.tags);
        if (magicAtkMinIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("法术攻击：");
            lines.append(item.stats[magicAtkMinIdx]);
            lines.append("-");
            lines.append(item.stats[magicAtkMaxIdx]);
            String[] magicLines = TextRenderer.wrapText(lines.toString(), TextRenderer.bottomOffset());
            for (byte i = 0; i < magicLines.length; i++) {
                nameLine = new Record2();
                nameLine.hp = 0;
                nameLine.name = magicLines[i];
                nameLine.type = 1;
                section.addElement(nameLine);
            }
            appendList(section);
        }

        // 物理防御
        byte defIdx = findIndex((byte) 19, item.tags);
        if (defIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("物理防御：");
            lines.append(item.stats[defIdx]);
            // The bracketed figure is added only when a payload exists and its defence slot (index
            // 1 for short payloads, index 3 for long ones) is at least 1.
            if (payloadType != 0 &&
                    item.payload[payloadType == 1 ? 1 : 3] >= 1) {
                // Computes slot × defence / 10, rounded half up by adding 50 before the integer
                // division by 100. For example, slot 3 and defence 47 give (1410 + 50) / 100 = 14,
                // shown as 47(14).
                int reducedDefense = (item.payload[payloadType == 1 ? 1 : 3] *
                        item.stats[defIdx] * 10 + 50) / 100;
                lines.append("(");
                lines.append(reducedDefense);
                lines.append(")");
            }
            String[] defLines = TextRenderer.wrapText(lines.toString(), TextRenderer.bottomOffset());
            for (byte i = 0; i < defLines.length; i++) {
                nameLine = new Record2();
                nameLine.hp = 0;
                nameLine.name = defLines[i];
                nameLine.type = 1;
                section.addElement(nameLine);
            }
            appendList(section);
        }

        // HP 加成
        byte hpIdx = findIndex((byte) 13, item.tags);
        if (hpIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("生命   +  ");
            lines.append(item.stats[hpIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // MP 加成
        byte mpIdx = findIndex((byte) 14, item.tags);
        if (mpIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("魔 法   +  ");
            lines.append(item.stats[mpIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 攻击距离
        byte atkRangeIdx = findIndex((byte) 39, item.tags);
        if (atkRangeIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("攻击距离：");
            lines.append(item.stats[atkRangeIdx]);
            nameLine = new Record2();
            nameLine.hp = 0;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 攻击速度
        byte atkSpeedIdx = findIndex((byte) 40, item.tags);
        if (atkSpeedIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("攻击速度：");
            // The stored value is shown as seconds with one decimal, as though it held thousandths
            // of a second. The hundredths are dropped, not rounded. For example, 1550 gives 1 and
            // (550 / 100) = 5, shown as 1.5秒, and 1999 shows as 1.9秒.
            lines.append(item.stats[atkSpeedIdx] / 1000);
            lines.append(".");
            lines.append((item.stats[atkSpeedIdx] % 1000) / 100);
            lines.append("秒");
            nameLine = new Record2();
            nameLine.hp = 0;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 物品耐久
        section = new Vector(1, 1);
        lines = new StringBuffer();
        // Durability is listed only when maxMp is non-zero. It shows maxHp over maxMp as current
        // over maximum.
        if (item.maxMp != 0) {
            lines.append("物品耐久：");
            lines.append(item.maxHp);
            lines.append("/");
            lines.append(item.maxMp);
            nameLine = new Record2();
            nameLine.hp = 0;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 等级要求
        section = new Vector(1, 1);
        nameLine = new Record2();
        lines = new StringBuffer();
        lines.append("需要等级：");
        lines.append(item.hp);
        lines.append("级");
        // The level requirement line is always added. It gets 16711680 when item.hp is above the
        // player's level, so an item needing level 30 is flagged for a level-25 player but not for
        // a level-30 one.
        nameLine.hp = item.hp > PlayerHero.instance.level ? 16711680 : 0;
        nameLine.name = lines.toString();
        nameLine.type = 0;
        section.addElement(nameLine);
        appendList(section);

        // 力量加成
        byte strIdx = findIndex((byte) 9, item.tags);
        if (strIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("力  +  ");
            lines.append(item.stats[strIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        byte dexIdx = findIndex((byte) 11, item.tags);
        if (dexIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("敏  +  ");
            lines.append(item.stats[dexIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        byte conIdx = findIndex((byte) 7, item.tags);
        if (conIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("耐  +  ");
            lines.append(item.stats[conIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        byte wisIdx = findIndex((byte) 8, item.tags);
        if (wisIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("智  +  ");
            lines.append(item.stats[wisIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        byte spiIdx = findIndex((byte) 10, item.tags);
        if (spiIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("精  +  ");
            lines.append(item.stats[spiIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        byte luckIdx = findIndex((byte) 12, item.tags);
        if (luckIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("幸  +  ");
            lines.append(item.stats[luckIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 物理暴击
        byte critIdx = findIndex((byte) 15, item.tags);
        if (critIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("物理暴击  +  ");
            lines.append(item.stats[critIdx]);
            lines.append("%");
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 魔法暴击
        byte magicCritIdx = findIndex((byte) 16, item.tags);
        if (magicCritIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("魔法爆击  +  ");
            lines.append(item.stats[magicCritIdx]);
            lines.append("%");
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 闪避等级
        byte dodgeIdx = findIndex((byte) 18, item.tags);
        if (dodgeIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("闪避等级  +  ");
            lines.append(item.stats[dodgeIdx]);
            lines.append("%");
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 法术伤害（5 组）
        {
            // 第一组
            byte fireMinIdx = findIndex((byte) 27, item.tags);
            byte fireMaxIdx = findIndex((byte) 32, item.tags);
            if (fireMinIdx != -1) {
                section = new Vector(1, 1);
                lines = new StringBuffer();
                lines.append("法术伤害：");
                lines.append(item.stats[fireMinIdx]);
                lines.append("-");
                lines.append(item.stats[fireMaxIdx]);
                if (payloadType != 0 &&
                        item.payload[payloadType == 1 ? 2 : 4] >= 1) {
                    // Averages the two bounds with integer division, then applies the same
                    // rounding as the defence figure. For example, 20-31 averages to 25, and slot
                    // 2 gives (500 + 50) / 100 = 5, shown as 20-31(5).
                    int fireReduction = (item.payload[payloadType == 1 ? 2 : 4] *
                            ((item.stats[fireMinIdx] + item.stats[fireMaxIdx]) / 2) * 10 + 50) / 100;
                    lines.append("(");
                    lines.append(fireReduction);
                    lines.append(")");
                }
                String[] magicLines = TextRenderer.wrapText(lines.toString(), TextRenderer.bottomOffset());
                for (byte i = 0; i < magicLines.length; i++) {
                    nameLine = new Record2();
                    nameLine.hp = 0;
                    nameLine.name = magicLines[i];
                    nameLine.type = 1;
                    section.addElement(nameLine);
                }
                appendList(section);
            }

            // 第二组
            byte iceMinIdx = findIndex((byte) 28, item.tags);
            byte iceMaxIdx = findIndex((byte) 33, item.tags);
            if (iceMinIdx != -1) {
                section = new Vector(1, 1);
                lines = new StringBuffer();
                lines.append("法术伤害：");
                lines.append(item.stats[iceMinIdx]);
                lines.append("-");
                lines.append(item.stats[iceMaxIdx]);
                if (payloadType != 0 &&
                        item.payload[payloadType == 1 ? 2 : 4] >= 1) {
                    // The ice group uses the same slot and formula as the first group. Only the
                    // tag pair differs.
                    int iceReduction = (item.payload[payloadType == 1 ? 2 : 4] *
                            ((item.stats[iceMinIdx] + item.stats[iceMaxIdx]) / 2) * 10 + 50) / 100;
                    lines.append("(");
                    lines.append(iceReduction);
                    lines.append(")");
                }
                String[] magicLines = TextRenderer.wrapText(lines.toString(), TextRenderer.bottomOffset());
                for (byte i = 0; i < magicLines.length; i++) {
                    nameLine = new Record2();
                    nameLine.hp = 0;
                    nameLine.name = magicLines[i];
                    nameLine.type = 1;
                    section.addElement(nameLine);
                }
                appendList(section);
            }

            // 第三组
            byte lightMinIdx = findIndex((byte) 29, item.tags);
            byte lightMaxIdx = findIndex((byte) 34, item.tags);
            if (lightMinIdx != -1) {
                section = new Vector(1, 1);
                lines = new StringBuffer();
                lines.append("法术伤害：");
                lines.append(item.stats[lightMinIdx]);
                lines.append("-");
                lines.append(item.stats[lightMaxIdx]);
                if (payloadType != 0 &&
                        item.payload[payloadType == 1 ? 2 : 4] >= 1) {
                    // The light group repeats the first group's calculation for tags 29 and 34.
                    int lightReduction = (item.payload[payloadType == 1 ? 2 : 4] *
                            ((item.stats[lightMinIdx] + item.stats[lightMaxIdx]) / 2) * 10 + 50) / 100;
                    lines.append("(");
                    lines.append(lightReduction);
                    lines.append(")");
                }
                String[] magicLines = TextRenderer.wrapText(lines.toString(), TextRenderer.bottomOffset());
                for (byte i = 0; i < magicLines.length; i++) {
                    nameLine = new Record2();
                    nameLine.hp = 0;
                    nameLine.name = magicLines[i];
                    nameLine.type = 1;
                    section.addElement(nameLine);
                }
                appendList(section);
            }

            // 第四组
            byte shadowMinIdx = findIndex((byte) 30, item.tags);
            byte shadowMaxIdx = findIndex((byte) 35, item.tags);
            if (shadowMinIdx != -1) {
                section = new Vector(1, 1);
                lines = new StringBuffer();
                lines.append("法术伤害：");
                lines.append(item.stats[shadowMinIdx]);
                lines.append("-");
                lines.append(item.stats[shadowMaxIdx]);
                if (payloadType != 0 &&
                        item.payload[payloadType == 1 ? 2 : 4] >= 1) {
                    // The shadow group repeats the first group's calculation for tags 30 and 35.
                    int shadowReduction = (item.payload[payloadType == 1 ? 2 : 4] *
                            ((item.stats[shadowMinIdx] + item.stats[shadowMaxIdx]) / 2) * 10 + 50) / 100;
                    lines.append("(");
                    lines.append(shadowReduction);
                    lines.append(")");
                }
                String[] magicLines = TextRenderer.wrapText(lines.toString(), TextRenderer.bottomOffset());
                for (byte i = 0; i < magicLines.length; i++) {
                    nameLine = new Record2();
                    nameLine.hp = 0;
                    nameLine.name = magicLines[i];
                    nameLine.type = 1;
                    section.addElement(nameLine);
                }
                appendList(section);
            }

            // 第五组
            byte burstMinIdx = findIndex((byte) 31, item.tags);
            byte burstMaxIdx = findIndex((byte) 36, item.tags);
            if (burstMinIdx != -1) {
                section = new Vector(1, 1);
                lines = new StringBuffer();
                lines.append("法术伤害：");
                lines.append(item.stats[burstMinIdx]);
                lines.append("-");
                lines.append(item.stats[burstMaxIdx]);
                if (payloadType != 0 &&
                        item.payload[payloadType == 1 ? 2 : 4] >= 1) {
                    // The burst group repeats the first group's calculation for tags 31 and 36.
                    int burstReduction = (item.payload[payloadType == 1 ? 2 : 4] *
                            ((item.stats[burstMinIdx] + item.stats[burstMaxIdx]) / 2) * 10 + 50) / 100;
                    lines.append("(");
                    lines.append(burstReduction);
                    lines.append(")");
                }
                String[] magicLines = TextRenderer.wrapText(lines.toString(), TextRenderer.bottomOffset());
                for (byte i = 0; i < magicLines.length; i++) {
                    nameLine = new Record2();
                    nameLine.hp = 0;
                    nameLine.name = magicLines[i];
                    nameLine.type = 1;
                    section.addElement(nameLine);
                }
                appendList(section);
            }
        }

        // 其他属性行
        Vector resistLines = buildResistLines(item.payload, item.tags, item.stats);
        if (resistLines != null && !resistLines.isEmpty()) {
            for (byte i = 0; i < resistLines.size(); i++) {
                section = new Vector(1, 1);
                nameLine = new Record2();
                nameLine.hp = 0;
                nameLine.name = (String) resistLines.elementAt(i);
                nameLine.type = 1;
                section.addElement(nameLine);
                appendList(section);
            }
        }

        // 套装 & 描述
        byte setBonusIdx = findIndex((byte) 81, item.tags);
        // Set (tag 81) and description (tag 82) lines print the raw stats value after their label,
        // with the same hp as the bonus lines.
        if (setBonusIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("套 装：");
            lines.append(item.stats[setBonusIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        byte descIdx = findIndex((byte) 82, item.tags);
        if (descIdx != -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("描述：");
            lines.append(item.stats[descIdx]);
            nameLine = new Record2();
            nameLine.hp = 969327;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 出售价格（另一处）
        if (item.parentId == -1) {
            section = new Vector(1, 1);
            lines = new StringBuffer();
            lines.append("出售价格：");
            lines.append(item.seed);
            lines.append("金");
            nameLine = new Record2();
            nameLine.hp = 0;
            nameLine.name = lines.toString();
            nameLine.type = 1;
            section.addElement(nameLine);
            appendList(section);
        }

        // 附加说明文字
        if (item.scriptPath != null && !item.scriptPath.equals("")) {
            section = new Vector(1, 1);
            Record2 blankLine = new Record2();
            blankLine.hp = 0;
            blankLine.name = "";
            blankLine.type = 1;
            section.addElement(blankLine);
            appendList(section);

            Vector scriptSection = new Vector(1, 1);
            String[] wrapped = TextRenderer.wrapText(item.scriptPath, TextRenderer.bottomOffset());
            for (byte i = 0; i < wrapped.length; i++) {
                Record2 scriptLine = new Record2();
                scriptLine.hp = 4217288;
                scriptLine.name = wrapped[i];
                scriptLine.type = 1;
                scriptSection.addElement(scriptLine);
            }
            appendList(scriptSection);
        }
    }
}
