/*
 * Builds the rows of an item-detail panel from one RecordData and queues them in display order.
 * addItemInfo works through the sections in a fixed sequence: price or seal notices, name, slot,
 * armor and weapon type, binding, job fit, blank spacer rows, attribute lines, damage and defence
 * figures, durability, required level, stat bonuses, resistances, set data, the fallback price and
 * the description. Each row, or each block of wrapped lines, is a fresh Vector of Rank entries
 * holding color, text and style, passed to appendToQueue. The rows read shared state from
 * GameState, BattleUi and BattlePlayer.instance, and set GameState's isEnabled flag when spacer
 * rows are added. The order of the appendToQueue calls is the order the rows appear.
 */
package game;
import java.util.Vector;

public class SceneManager implements PanelLayout, GameScreen
{
	private final String		TIME_TEXT					= "决斗剩余时间"; // 时间提示文本

	public final String			QUESTION_MARK				= "？"; 		// 问号
	private final String		MOVE_DENIED_TEXT			= "无法移动"; 	// 移动被禁止文本

	public int				attackCount;


	// ---------------------------------------------------------------
	// 物品详情：逐行加入显示队列
	// ---------------------------------------------------------------
	private void addItemInfo(RecordData objDefine)
	{
		// 出售价格
		Rank message = null;
		// The top price row needs a map panel, settings and a tradePrice other than -1. The
		// sell-price row near the end needs tradePrice to be exactly -1, so no item ever gets both
		// price rows.
		if ((GameScreen2.getInstance().mapPanel != null) && (GameState.getInstance().settings != null) && (objDefine.tradePrice != -1))
		{
			// Every queued entry gets its own Vector so that no two queued rows share a container.
			// The (1, 1) arguments give an initial capacity of one that grows by one.
			Vector vtElements = new Vector(1, 1); // 分量信息

			message = new Rank(); // 初始化元素信息
			message.color = 0x000000;
			message.text = "出售价格：" + objDefine.tradePrice;
			message.style = 1;

			vtElements.addElement(message); //加入到词条容器
			appendToQueue(vtElements); //加入到队列
		}
		// 是否已经封印
		if (objDefine.sealed == 1)
		{
			String thisStr = "已封印，可使用装备祝福之光解除";

			// The width check uses GameConfig.font against the wrap width. When the full seal
			// sentence is too wide, it is queued as two separate red rows split at the comma.
			// Otherwise it stays one row.
			if (GameConfig.font.stringWidth(thisStr) > TextRenderer.getWrapWidth())
			{
				Vector sealElements = new Vector(1, 1);
				Rank item = new Rank();

				item.color = 0xff0000;
				item.text = "已封印";
				item.style = 1;
				sealElements.addElement(item);
				appendToQueue(sealElements);

				sealElements = new Vector(1, 1);
				item = new Rank();

				item.color = 0xff0000;
				item.text = "可使用装备祝福之光解除";
				item.style = 1;
				sealElements.addElement(item);
				appendToQueue(sealElements);

			}
			else
			{
				Vector sealElements = new Vector(1, 1);
				Rank item = new Rank();

				item.color = 0xff0000;
				item.text = "已封印，可使用装备祝福之光解除";
				item.style = 1;
				sealElements.addElement(item);

				appendToQueue(sealElements);

			}
		}
		// 名字
		Vector vtElements = new Vector(1, 1); // 分量信息

		Rank item = new Rank();

		// Quality is used directly as an index into qualityNames, so it must lie within that
		// array's bounds.
		item.text = objDefine.name + "(" + GameConfig.qualityNames[objDefine.quality] + ")";
		item.color = objDefine.nameColor;
		item.style = 1;
		item.style = 1;

		vtElements.addElement(item);

		appendToQueue(vtElements);

		// 部位
		if (objDefine.slot != -1)
		{
			vtElements = new Vector(1, 1); // 分量信息
			message = new Rank(); 
			message.color = 0x000000;
			message.text = GameConfig.itemNames[objDefine.slot];
			message.style = 1;

			vtElements.addElement(message);

			appendToQueue(vtElements);
		}

		// 防具类型
		vtElements = new Vector(1, 1);

		message = new Rank();

		message.color = 0x000000;
		// ArmorType values 1 to 3 map to armorNames indexes 0 to 2; for example 2 shows
		// armorNames[1]. Values outside that range queue nothing, and the vector and Rank built
		// just above are simply replaced later.
		if ((objDefine.armorType > 0) && (objDefine.armorType <= 3))
		{
			message.text = GameConfig.armorNames[objDefine.armorType - 1];
			message.style = 0;

			vtElements.addElement(message);
			appendToQueue(vtElements);
		}

		// 武器类型
		vtElements = new Vector(1, 1);
		message = new Rank();


		// Only weaponType values of 10 or more get a row, and only the last decimal digit picks
		// the name. For example, 13 and 23 both show weaponNames[3].
		if (objDefine.weaponType >= 10)
		{
			message.text = GameConfig.weaponNames[objDefine.weaponType % 10];
			message.style = 0;
			vtElements.addElement(message);
			appendToQueue(vtElements);
		}

		// 绑定类型
		if (objDefine.bindType != 1)
		{
			vtElements = new Vector(1, 1);
			message = new Rank();
			message.color = 0x000000;
			if (objDefine.bindType == 2)
			{
				String equipInfo = "装备后绑定";
				if (objDefine.bound == 1)
				{
					equipInfo += "(已绑定)";
				}
				if (objDefine.bound != 1)
				{
					equipInfo += "(未绑定)";
				}
				message.text = equipInfo;
			}
			else if (objDefine.bindType == 3)
			{
				String getInfo = "拾取后绑定";
				if (objDefine.bound == 1)
				{
					getInfo += "(已绑定)";
				}
				if (objDefine.bound != 1)
				{
					getInfo += "(未绑定)";
				}
				message.text = getInfo;
			}
			message.style = 1;
			vtElements.addElement(message);
			appendToQueue(vtElements);
		}

		// 适用职业
		vtElements = new Vector(1, 1);
		message = new Rank();

		// The job row is black when the current player's job fits and red when it does not.
		// Weapons are checked with isSlotJobMatch and armor with isLevelJobMatch, so an item
		// qualifying on both types queues two job rows.
		if ((objDefine.weaponType >= 10) && (Actor.jobTitle(objDefine.weaponType) != null))
		{
			if (Actor.isSlotJobMatch(BattlePlayer.instance.job, objDefine.weaponType))
			{
				message.color = 0x000000;
			}
			else
			{
				message.color = 0xff0000;
			}
			message.text = "适用职业：" + Actor.jobTitle(objDefine.weaponType);
			message.style = 0;
			vtElements.addElement(message);
			appendToQueue(vtElements);
		}
		if ((objDefine.armorType > 0) && (Actor.jobTitle(objDefine.armorType) != null))
		{
			vtElements = new Vector(1, 1);
			message = new Rank();
			if (Actor.isLevelJobMatch(BattlePlayer.instance.job, objDefine.armorType))
			{
				message.color = 0x000000;
			}
			else
			{
				message.color = 0xff0000;
			}
			message.text = "适用职业：" + Actor.jobTitle(objDefine.armorType);
			message.style = 0;
			vtElements.addElement(message);
			appendToQueue(vtElements);
		}


		// 空行
		if (!GameState.getInstance().needsRedraw)
		{
			int nMore = ((BattleUi.getInstance().ringMax) * 3 % (GameConfig.fontHeight) == 0 ? 0 : 1);
			String[] infoString = new String[(BattleUi.getInstance().ringMax) * 3 / (GameConfig.fontHeight) + nMore + 1];

			for (int i = 0; i < infoString.length; i++)
			{
				infoString[i] = " ";
			}
			for (byte i = 0; i < infoString.length; i++)
			{
				vtElements = new Vector(1, 1);
				item = new Rank();
				item.color = 0x000000;
				item.text = infoString[i];
				item.style = 2;

				vtElements.addElement(item);

				appendToQueue(vtElements);
			}
			// Setting isEnabled to true records in GameState that the spacer rows were queued.
			GameState.getInstance().isEnabled = true;
		}
		// 附加属性
		byte nCount = 0;

		if (objDefine.attrCodes != null)
		{
			// If attrCodes holds four or fewer entries, nCount is 1 and the bonus multipliers
			// below are read from attrCodes[1] for defence and [2] for damage. Longer arrays use
			// [3] and [4]. When attrCodes is null, nCount stays 0 and no parenthesised bonus is
			// shown.
			nCount = (byte) (objDefine.attrCodes.length <= 4 ? 1 : 2);
			// BuildAttrLines returns finished strings, and each one is queued as its own black row
			// in list order.
			Vector vtTempText = buildAttrLines(objDefine.attrCodes, objDefine.attrIds, objDefine.attrValues);
			if ((vtTempText != null) && (!vtTempText.isEmpty()))
			{
				for (byte i = 0; i < vtTempText.size(); i++)
				{
					vtElements = new Vector(1, 1);

					item = new Rank();

					item.color = 0x000000;
					item.text = (String) vtTempText.elementAt(i);

					item.style = 1;

					vtElements.addElement(item);

					appendToQueue(vtElements);
				}
			}
		}

		byte index = 0;

		// 最小物攻
		index = indexOfAttr((byte) 25, objDefine.attrIds);
		byte maxindex = indexOfAttr((byte) 26, objDefine.attrIds);
		
		if (index != -1)
		{
			vtElements = new Vector(1, 1);
			StringBuffer sb = new StringBuffer();

			sb.append("物理攻击：");
			sb.append(objDefine.attrValues[index]);
			sb.append("-");
			sb.append(objDefine.attrValues[maxindex]);

			// WrapText cuts the text into lines that fit the wrap width. All of those lines go
			// into one Vector, so a wrapped figure is queued as a single entry.
			String[] txt = TextRenderer.wrapText(sb.toString(), TextRenderer.getWrapWidth());

			for (byte k = 0; k < txt.length; k++)
			{
				Rank text = new Rank();

				text.color = 0x000000;
				text.text = txt[k];
				text.style = 1;

				vtElements.addElement(text);
			}
			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 42, objDefine.attrIds);
		maxindex = indexOfAttr((byte) 41, objDefine.attrIds);
		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb = new StringBuffer();

			sb.append("法术攻击：");
			sb.append(objDefine.attrValues[index]);
			sb.append("-");
			sb.append(objDefine.attrValues[maxindex]);

			String[] txt = TextRenderer.wrapText(sb.toString(), TextRenderer.getWrapWidth());

			for (byte k = 0; k < txt.length; k++)
			{
				Rank text = new Rank();

				text.color = 0x000000;
				text.text = txt[k];
				text.style = 1;

				vtElements.addElement(text);
			}
			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 19, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb = new StringBuffer();

			sb.append("物理防御：");
			sb.append(objDefine.attrValues[index]);
			// The bonus is code*value*10/100 rounded to the nearest whole number by the +50. For
			// example, code 3 and value 45 give (1350+50)/100 = 14, shown as "(14)".
			if ((nCount != 0) && (objDefine.attrCodes[(nCount == 1 ? 1 : 3)] >= 1))
			{
				int nTemp = (objDefine.attrCodes[(nCount == 1 ? 1 : 3)] * objDefine.attrValues[index] * 10 + 50) / 100;

				sb.append("(");
				sb.append(nTemp);
				sb.append(")");
			}
			String[] txt = TextRenderer.wrapText(sb.toString(), TextRenderer.getWrapWidth());

			for (byte k = 0; k < txt.length; k++)
			{
				Rank text = new Rank();

				text.color = 0x000000;
				text.text = txt[k];
				text.style = 1;

				vtElements.addElement(text);
			}
			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 13, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb = new StringBuffer();

			// Life, mana and the primary-stat rows below use the color value 969327 instead of
			// black.
			sb.append("生命   +  ");
			sb.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 14, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb = new StringBuffer();

			sb.append("魔 法   +  ");
			sb.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 39, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb = new StringBuffer();

			sb.append("攻击距离：");
			sb.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 0x000000;
			item.text = sb.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 40, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb = new StringBuffer();

			sb.append("攻击速度：");
			// The stored value is in thousandths and is shown with one truncated decimal. For
			// example, 1850 becomes "1.8秒" because 1850/1000 is 1 and (1850%1000)/100 is 8.
			sb.append(objDefine.attrValues[index] / 1000);
			sb.append(".");
			sb.append((objDefine.attrValues[index] % 1000) / 100);
			sb.append("秒");
			item = new Rank();

			item.color = 0x000000;
			item.text = sb.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}
		// ----------------物品耐久-----------------
		vtElements = new Vector(1, 1);

		StringBuffer sb = new StringBuffer();

		// A maxDurability of 0 suppresses the durability row. Otherwise it shows current/max, for
		// example "物品耐久：37/50".
		if (objDefine.maxDurability != 0)
		{
			vtElements = new Vector(1, 1);

			sb.append("物品耐久：");
			sb.append(objDefine.durability);
			sb.append("/");
			sb.append(objDefine.maxDurability);

			item = new Rank();
			item.color = 0x000000;
			item.text = sb.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		// 需要等级
		vtElements = new Vector(1, 1);

		item = new Rank();

		sb = new StringBuffer();
		sb.append("需要等级：");
		sb.append(objDefine.requiredLevel);
		sb.append("级");
		// The required-level row turns red only when the item's level is strictly above the
		// player's level; an equal level stays black.
		item.color = objDefine.requiredLevel > BattlePlayer.instance.level ? 0xff0000 : 0x000000;
		item.text = sb.toString();
		item.style = 0;

		vtElements.addElement(item);

		appendToQueue(vtElements);

		// 属性
		//力
		index = indexOfAttr((byte) 9, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("力  +  ");
			sb5.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}
		//敏
		index = indexOfAttr((byte) 11, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("敏  +  ");
			sb5.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}
		//耐
		index = indexOfAttr((byte) 7, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("耐  +  ");
			sb5.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		//智
		index = indexOfAttr((byte) 8, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("智  +  ");
			sb5.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		//精
		index = indexOfAttr((byte) 10, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("精  +  ");
			sb5.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		//幸
		index = indexOfAttr((byte) 12, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("幸  +  ");
			sb5.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		//暴击
		index = indexOfAttr((byte) 15, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			// The crit and dodge rows append a percent sign to the raw stored value, with no
			// scaling.
			sb5.append("物理暴击  +  ");
			sb5.append(objDefine.attrValues[index]);
			sb5.append("%");
			
			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		//魔法爆击
		index = indexOfAttr((byte) 16, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("魔法爆击  +  ");
			sb5.append(objDefine.attrValues[index]);
			sb5.append("%");
			
			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}
		//闪避
		index = indexOfAttr((byte) 18, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("闪避等级  +  ");
			sb5.append(objDefine.attrValues[index]);
			sb5.append("%");
			
			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}

		// 法术伤害
		index = indexOfAttr((byte) 27, objDefine.attrIds);
		maxindex = indexOfAttr((byte) 32, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("法术伤害：");
			sb5.append(objDefine.attrValues[index]);
			sb5.append("-");
			sb5.append(objDefine.attrValues[maxindex]);
			
			if ((nCount != 0) && (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] >= 1))
			{
				int nTemp = (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] * ((objDefine.attrValues[index] + objDefine.attrValues[maxindex]) / 2) * 10 + 50) / 100;

				sb5.append("(");
				sb5.append(nTemp);
				sb5.append(")");
			}
			

			String[] txt = TextRenderer.wrapText(sb5.toString(), TextRenderer.getWrapWidth());

			for (byte k = 0; k < txt.length; k++)
			{
				item = new Rank();

				item.color = 0x000000;
				item.text = txt[k];
				item.style = 1;

				vtElements.addElement(item);
			}
			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 28, objDefine.attrIds);
		maxindex = indexOfAttr((byte) 33, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("法术伤害：");
			sb5.append(objDefine.attrValues[index]);
			sb5.append("-");
			sb5.append(objDefine.attrValues[maxindex]);
			
			
			if ((nCount != 0) && (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] >= 1))
			{
				int nTemp = (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] * ((objDefine.attrValues[index] + objDefine.attrValues[maxindex]) / 2) * 10 + 50) / 100;

				sb5.append("(");
				sb5.append(nTemp);
				sb5.append(")");
			}
			

			String[] txt = TextRenderer.wrapText(sb5.toString(), TextRenderer.getWrapWidth());

			for (byte k = 0; k < txt.length; k++)
			{
				item = new Rank();

				item.color = 0x000000;
				item.text = txt[k];
				item.style = 1;

				vtElements.addElement(item);
			}
			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 29, objDefine.attrIds);
		maxindex = indexOfAttr((byte) 34, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("法术伤害：");
			sb5.append(objDefine.attrValues[index]);
			sb5.append("-");
			sb5.append(objDefine.attrValues[maxindex]);

			if ((nCount != 0) && (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] >= 1))
			{
				int nTemp = (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] * ((objDefine.attrValues[index] + objDefine.attrValues[maxindex]) / 2) * 10 + 50) / 100;

				sb5.append("(");
				sb5.append(nTemp);
				sb5.append(")");
			}

			String[] txt = TextRenderer.wrapText(sb5.toString(), TextRenderer.getWrapWidth());

			for (byte k = 0; k < txt.length; k++)
			{
				item = new Rank();

				item.color = 0x000000;
				item.text = txt[k];
				item.style = 1;

				vtElements.addElement(item);
			}
			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 30, objDefine.attrIds);
		maxindex = indexOfAttr((byte) 35, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("法术伤害：");
			sb5.append(objDefine.attrValues[index]);
			sb5.append("-");
			sb5.append(objDefine.attrValues[maxindex]);

			if ((nCount != 0) && (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] >= 1))
			{
				int nTemp = (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] * ((objDefine.attrValues[index] + objDefine.attrValues[maxindex]) / 2) * 10 + 50) / 100;

				sb5.append("(");
				sb5.append(nTemp);
				sb5.append(")");
			}

			String[] txt = TextRenderer.wrapText(sb5.toString(), TextRenderer.getWrapWidth());

			for (byte k = 0; k < txt.length; k++)
			{
				item = new Rank();

				item.color = 0x000000;
				item.text = txt[k];
				item.style = 1;

				vtElements.addElement(item);
			}
			appendToQueue(vtElements);
		}

		index = indexOfAttr((byte) 31, objDefine.attrIds);
		maxindex = indexOfAttr((byte) 36, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("法术伤害：");
			sb5.append(objDefine.attrValues[index]);
			sb5.append("-");
			sb5.append(objDefine.attrValues[maxindex]);

			if ((nCount != 0) && (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] >= 1))
			{
				int nTemp = (objDefine.attrCodes[(nCount == 1 ? 2 : 4)] * ((objDefine.attrValues[index] + objDefine.attrValues[maxindex]) / 2) * 10 + 50) / 100;

				sb5.append("(");
				sb5.append(nTemp);
				sb5.append(")");
			}

			String[] txt = TextRenderer.wrapText(sb5.toString(), TextRenderer.getWrapWidth());

			for (byte k = 0; k < txt.length; k++)
			{
				item = new Rank();

				item.color = 0x000000;
				item.text = txt[k];
				item.style = 1;

				vtElements.addElement(item);
			}
			appendToQueue(vtElements);
		}

		// 属性抗性
		Vector vtData = buildResistLines(objDefine.attrCodes, objDefine.attrIds, objDefine.attrValues);

		if ((vtData != null) && (!vtData.isEmpty()))
		{
			for (byte i = 0; i < vtData.size(); i++)
			{
				vtElements = new Vector(1, 1);

				item = new Rank();

				item.color = 0x000000;
				item.text = (String) vtData.elementAt(i);

				item.style = 1;

				vtElements.addElement(item);

				appendToQueue(vtElements);
			}
		}
		
		//套装
		index = indexOfAttr((byte) 81, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("套 装：");
			sb5.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}
		
		//套装描述
		index = indexOfAttr((byte) 82, objDefine.attrIds);

		if (index != -1)
		{
			vtElements = new Vector(1, 1);

			StringBuffer sb5 = new StringBuffer();

			sb5.append("描述：");
			sb5.append(objDefine.attrValues[index]);

			item = new Rank();

			item.color = 969327;
			item.text = sb5.toString();
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);
		}
		

		// 出售价格
		if (objDefine.tradePrice == -1)
		{
			vtElements = new Vector(1, 1);

			sb = new StringBuffer();
			sb.append("出售价格：");
			sb.append(objDefine.sellPrice);
			sb.append("金");

			item = new Rank();
			item.color = 0x000000;
			item.text = sb.toString();
			item.style = 1;
			vtElements.addElement(item);
			appendToQueue(vtElements);
		}

		// A null or empty description queues nothing, including the separator row.
		if ((objDefine.description != null) && (!objDefine.description.equals("")))
		{
			// 让描述和其他信息隔开
			vtElements = new Vector(1, 1);

			item = new Rank();

			item.color = 0x000000;
			item.text = "";
			item.style = 1;

			vtElements.addElement(item);

			appendToQueue(vtElements);

			// 描述
			vtElements = new Vector(1, 1);

			// All wrapped description lines use the color 0x4059C8 and share one Vector, so they
			// are queued as a single final entry.
			String[] info = TextRenderer.wrapText(objDefine.description, TextRenderer.getWrapWidth());

			for (byte i = 0; i < info.length; i++)
			{
				item = new Rank();
				item.color = 0x4059C8;
				item.text = info[i];
				item.style = 1;

				vtElements.addElement(item);
			}

			appendToQueue(vtElements);
		}
	}
}
