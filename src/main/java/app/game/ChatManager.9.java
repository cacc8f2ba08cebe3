package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ChatManager implements GameScreen {
	public boolean active = false;
	public final String addBlackNameLabel = "Thêm tên màu đen";
	public boolean needsRefresh;
	public final String backLabel2 = "Trở về";
	public final String writeMessageLabel = "Viết một tin nhắn";
	public final String replyLabel = "Trả lời";
	public final String articleLabel = "Bài viết tinh tú";
	public final String disengageLabel = "Disengage";
	public final String deletePlayerLabel = "Xóa người chơi";
	public final String buyLabel = "Mua hàng";
	/**
	 * Cursor position; loadTaskProps sets it back to 0.
	 */
	public short cursorIndex;
	/**
	 * Number of list rows that fit on screen, computed in setTasks from the screen height,
	 * layout.rowEnd and the font height.
	 */
	public byte visibleRows;
	/**
	 * When true, status page 0 also prints nickname, profession, rating, gender and race above the
	 * vital stats.
	 */
	private boolean compact = false;

	public byte pageSize;
	/**
	 * selectTask sets this to 0 once a task has been laid out.
	 */
	public byte busyState;
	/**
	 * When this equals -48, setTasks picks its layout from whether entries is null.
	 */
	public byte actionCode;
	public int scrollbarWidth;

	public String title = "";
	private String pendingText = "";

	public String detailText = "";
	/**
	 * showPage sets this to 0; selectTask sets it to the colour that colorForLevel returns for the
	 * task level.
	 */
	public int ratingIndex;
	/**
	 * Holds either the single reward line from selectTask or the remaining option names left by
	 * discardChoice.
	 */
	public String[] entries2;
	public String[] wrappedLines;
	public short itemCount2;
	/**
	 * Text pages from activeWindow plus, when the task has options, one per option and one extra.
	 */
	public byte lineCount;
	/**
	 * Unwrapped text of the last status page built by cases 0, 1 or 3; case 4 does not update it.
	 */
	private String fullText;
	public MenuDialog chooser;
	public boolean hasData;
	public Vector entries;
	public ScrollMenu layout = new ScrollMenu();
	/**
	 * Created on first use in selectTask and reused after that; clearData drops it.
	 */
	private TextLayout2 activeWindow;
	/**
	 * selectTask reads a cell size from this, so createLayout must run first to set it up.
	 */
	private GridTable frame;
	int panelX2;
	int listX;
	int listY;
	int contentX;
	int imageBottom;
	int contentTop3;
	int firstRowY;
	int secondRowY;
	int rowHeight3;
	int contentStartX;
	String optionsLabel = "Tùy chọn:";
	/**
	 * Attribute and effect tables of the task chosen in selectTask, shown in the info and warning
	 * grids.
	 */
	Hashtable itemsById;
	Hashtable itemsByKey;
	/**
	 * Order: nickname, profession name, rating, gender text, race text.
	 */
	private String[] captions;
	/**
	 * Wrap width for pages 0, 1 and 3; page 4 wraps with GameConfig.hpBonus instead.
	 */
	private int textWidth2;

	/**
	 * Hiển thị trang
	 * 
	 * @param screenId
	 */
	public void showPage(int screenId) {
		// Opening any page unpauses the game and resets the rating colour index.
		GameState.getInstance().isPaused = false;
		ratingIndex = 0;
		StringBuffer sb = new StringBuffer();
		// Only ids 0, 1, 3 and 4 build content; any other id, such as 2, leaves all fields
		// unchanged.
		switch (screenId) {
		case 0:// trang con người tình trạng
			if (compact) {
				sb.append("Biệt danh:");
				sb.append(PlayerHero.instance.nickname);
				sb.append("\n");
				sb.append("Sự nghiệp:");
				sb.append(Sprite.professionName(PlayerHero.instance.profession));
				sb.append("\n");

				sb.append("Đánh giá:");
				sb.append(PlayerHero.instance.rating);
				sb.append("\n");
				sb.append("Giới tính3:");
				sb.append(PlayerHero.instance.gender == 1 ? "Nam"
						: "Nữ");
				sb.append("\n");
				sb.append("Chủng tộc:");
				sb.append(PlayerHero.instance.race == 1 ? "Long Tộc"
						: "Ma Tộc");
				sb.append("\n");
			}
			sb.append("Máu:");
			sb.append(PlayerHero.instance.hp);
			sb.append("/");
			sb.append(PlayerHero.instance.maxHp);
			sb.append("\n");
			sb.append("Mana:");
			sb.append(PlayerHero.instance.mp);
			sb.append("/");
			sb.append(PlayerHero.instance.maxMp);
			sb.append("\n");
			sb.append("Kinh nghiệm:");
			sb.append(PlayerHero.instance.exp);
			sb.append("/");
			sb.append(PlayerHero.instance.expNext);
			sb.append("\n");
			sb.append("Sò:");
			// Unlike the other lines, this value comes from a static count on PlayerHero, not from
			// the instance.
			sb.append(PlayerHero.instanceCount);
			sb.append("\n");
			appendGuildInfo(sb, PlayerHero.instance);
			fullText = sb.toString();
			// 文本行
			wrappedLines = TextRenderer.wrapText(sb.toString(), textWidth2);
			captions = new String[] { PlayerHero.instance.nickname,
					Sprite.professionName(PlayerHero.instance.profession),
					PlayerHero.instance.rating + "",
					PlayerHero.instance.gender == 1 ? "Nam"
							: "Nữ",
					PlayerHero.instance.race == 1 ? "Long Tộc"
							: "Ma Tộc" };
			break;
		case 1:// trang con người tình trạng
			sb.append("Sức:");
			sb.append(PlayerHero.instance.strength);
			sb.append("\n");

			sb.append("Nhanh:");
			sb.append(PlayerHero.instance.agility);
			sb.append("\n");
			sb.append("Thể lực:");
			sb.append(PlayerHero.instance.stamina);
			sb.append("\n");

			sb.append("Trí:");
			sb.append(PlayerHero.instance.intellect);
			sb.append("\n");

			sb.append("Tinh thần:");
			sb.append(PlayerHero.instance.spirit);
			sb.append("\n");

			sb.append("May mắn:");
			sb.append(PlayerHero.instance.luck);
			sb.append("\n");

			sb.append("Tấn công vật lý:");
			sb.append(PlayerHero.instance.attackMin);
			sb.append("-");
			sb.append(PlayerHero.instance.attackMax);
			sb.append("\n");

			sb.append("Nhanh nhẹn vật lý");
			sb.append(PlayerHero.instance.speed);
			sb.append("\n");

			sb.append("Cấp bạo kích vật lý:");
			sb.append(PlayerHero.instance.critLevel);
			sb.append("\n");

			sb.append("Chính xác vật lý:");
			sb.append(PlayerHero.instance.accuracy);
			sb.append("\n");

			sb.append("Né tránh vật lý:");
			sb.append(PlayerHero.instance.dodge);
			sb.append("\n");

			sb.append("Phòng ngự vật lý:");
			sb.append(PlayerHero.instance.defense);
			sb.append("\n");

			sb.append("Công kích pháp thuật:");
			sb.append(PlayerHero.instance.magicAttack);
			sb.append("\n");

			sb.append("Cấp bạo kích pháp thuật:");
			sb.append(PlayerHero.instance.magicCritLevel);
			sb.append("\n");

			sb.append("Chính xác pháp thuật:");
			sb.append(PlayerHero.instance.magicAccuracy);
			sb.append("\n");

			sb.append("Kháng thần thánh:");
			sb.append(PlayerHero.instance.holyResist);
			sb.append("\n");

			sb.append("Kháng Ám Ảnh:");
			sb.append(PlayerHero.instance.darkResist);
			sb.append("\n");

			sb.append("Kháng tự nhiên:");
			sb.append(PlayerHero.instance.natureResist);
			sb.append("\n");

			sb.append("Kháng băng sương:");
			sb.append(PlayerHero.instance.frostResist);
			sb.append("\n");

			sb.append("Kháng hỏa diễm:");
			sb.append(PlayerHero.instance.fireResist);
			sb.append("\n");

			fullText = sb.toString();
			// 文本行
			wrappedLines = TextRenderer.wrapText(sb.toString(), textWidth2);
			break;

		case 3:

			sb.append("Số lần bị giết:");
			sb.append(PlayerHero.instance.deathCount);
			sb.append("\n");

			sb.append("Số địch bị giết");
			sb.append(PlayerHero.instance.killCount);
			sb.append("\n");

			sb.append("Giao đáu thắng:");
			sb.append(PlayerHero.instance.duelWins);
			sb.append("\n");

			sb.append("Số lần giao đấu:");
			sb.append(PlayerHero.instance.duelCount);
			sb.append("\n");

			fullText = sb.toString();
			// 文本行
			wrappedLines = TextRenderer.wrapText(sb.toString(), textWidth2);

			break;
		case 4:
			// With no mapLoader sprite the method returns early, so wrappedLines and title keep
			// what the last call left there.
			if (GameState.getInstance().mapLoader == null)
				return;
			title = GameState.getInstance().mapLoader.nickname;
			detailText = "Tình trạng nhân vật";
			sb.append("Biệt danh:");
			sb.append(GameState.getInstance().mapLoader.nickname);
			sb.append("\n");
			sb.append("Sự nghiệp:");
			sb.append(Sprite.professionName(GameState.getInstance().mapLoader.profession));
			sb.append("\n");

			sb.append("Đánh giá:");
			sb.append(GameState.getInstance().mapLoader.rating);
			sb.append("\n");
			sb.append("Giới tính3:");
			sb.append(GameState.getInstance().mapLoader.gender == 1 ? "Nam"
					: "Nữ");
			sb.append("\n");
			sb.append("Chủng tộc:");
			sb.append(GameState.getInstance().mapLoader.race == 1 ? "Long Tộc"
					: "Ma Tộc");
			sb.append("\n");

			appendGuildInfo(sb, GameState.getInstance().mapLoader);
			// This page wraps by GameConfig.hpBonus and then switches to list layout 4.
			wrappedLines = TextRenderer.wrapText(sb.toString(),
					GameConfig.hpBonus);
			setListLayout(1, 4, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Appends five labelled lines, each ending in a newline. A null or empty guild, role, partner,
	 * mentor or disciple shows as "Không". The sprite itself must not be null.
	 */
	private void appendGuildInfo(StringBuffer sb, Sprite sprite) {
		sb.append("Bang:");
		if (sprite.guildName == null || sprite.guildName.equals(""))
			sb.append("Không");
		else
			sb.append(sprite.guildName);
		sb.append("\n");

		sb.append("Chức vụ bang hội:");
		if (sprite.guildRole == null || sprite.guildRole.equals(""))
			sb.append("Không");
		else
			sb.append(sprite.guildRole);
		sb.append("\n");

		sb.append("Bạn đời:");
		if (sprite.partner == null || sprite.partner.equals(""))
			sb.append("Không");
		else
			sb.append(sprite.partner);
		sb.append("\n");

		sb.append("Sư phụ:");
		if (sprite.mentor == null || sprite.mentor.equals(""))
			sb.append("Không");
		else
			sb.append(sprite.mentor);
		sb.append("\n");

		sb.append("Đệ tử:");
		if (sprite.disciple == null || sprite.disciple.equals(""))
			sb.append("Không");
		else
			sb.append(sprite.disciple);
		sb.append("\n");
	}

	public void selectTask(short index) {

		// createLayout must run before frame.getCell is read below.
		createLayout();
		TextRenderer.pageVisible = true;
		// Example with mpBonus 320 and fontHeight 16: panelX2 = (320-68)>>1 = 126, contentX = 166,
		// contentTop3 = 124, firstRowY = 166+124-44-16-8 = 222, secondRowY = 222+24+16 = 262.
		panelX2 = (GameConfig.mpBonus - 38 - 30) >> 1;
		listX = 10;
		listY = 40;

		contentX = 38 + panelX2 + 2;

		// imageBottom is the width of grid cell (2,1) minus 20.
		int textAreaWidth = frame.getCell(2, 1).getWidth() - 12 - 8;
		imageBottom = textAreaWidth;
		contentTop3 = panelX2 - 2;
		rowHeight3 = 24;
		firstRowY = contentX + contentTop3 - 44 - GameConfig.fontHeight - 8;
		secondRowY = firstRowY + rowHeight3 + GameConfig.fontHeight;
		contentStartX = contentX;
		int offsetX = listX + 4;
		// On screens 240 or less, the first row moves down by fontHeight-8 and the second row
		// follows it by one row height. The grids also shift right by the pixel width of
		// optionsLabel.
		if (GameConfig.mpBonus <= 240) {
			firstRowY = firstRowY + GameConfig.fontHeight - 8;
			secondRowY = firstRowY + rowHeight3;
			offsetX += GameConfig.defaultFont.stringWidth(optionsLabel);
		}

		itemsById = ((ObjectInfo) GameState.getInstance().todoList
				.elementAt(index)).attributes;
		itemsByKey = ((ObjectInfo) GameState.getInstance().todoList
				.elementAt(index)).effects;
		// Effects go into the warning grid on the first row, 24 px per item wide, and each entry's
		// prop image is cached by its flags value.
		if (itemsByKey != null && itemsByKey.size() != 0) {
			GameState.getInstance().warningDialog = new ItemGrid(offsetX,
					firstRowY, itemsByKey.size() * rowHeight3, rowHeight3,
					itemsByKey.size(), false);
			GameState.getInstance().warningDialog.setCount(itemsByKey.size());
			GameState.resourceCache.setActive(true);

			if (itemsByKey != null) {
				Enumeration data = itemsByKey.elements();
				while (data.hasMoreElements()) {
					UnitData entry = (UnitData) data.nextElement();
					String path = entry.author;
					short level = entry.flags;
					BattleHud.getInstance().cacheImage(level, "prop");
				}
			}
		}
		// Attributes go into the info grid on the second row, sized and cached the same way.
		if (itemsById != null && itemsById.size() != 0) {
			if (GameConfig.mpBonus <= 240)
				firstRowY += GameConfig.fontHeight;
			GameState.getInstance().infoDialog = new ItemGrid(offsetX,
					secondRowY, itemsById.size() * rowHeight3, rowHeight3,
					itemsById.size(), false);
			GameState.getInstance().infoDialog.setCount(itemsById.size());
			GameState.resourceCache.setActive(true);
			if (itemsById != null) {
				Enumeration data = itemsById.elements();
				while (data.hasMoreElements()) {
					UnitData entry = (UnitData) data.nextElement();
					String path = entry.author;
					short level = entry.flags;
					BattleHud.getInstance().cacheImage(level, "prop");
				}
			}
		}
		ObjectInfo task = (ObjectInfo) GameState.getInstance().todoList
				.elementAt(index);
		// friendList is replaced with a new Vector on each call and then filled with one Record2
		// per wrapped option line.
		GameState.getInstance().friendList = new Vector(1, 1);
		ratingIndex = colorForLevel(task.level);
		pendingText = task.name;
		String desc = TextRenderer.parseTags(task.description);

		if (activeWindow == null)
			activeWindow = new TextLayout2();
		// The rating line is placed in front of the parsed description, so it always takes the
		// first line of the first page.
		activeWindow.layout("Đánh giá:" + task.level + "\n" + desc, 0,
				TextRenderer.bottomOffset());

		this.lineCount = (byte) activeWindow.pageCount;
		if (task.options != null) {
			// Each option wraps to several rows. When task.flags[i] is 1, every row gets the "[终]"
			// suffix and rarityColors[0] in hp; otherwise hp is 0. task.flags must be at least as
			// long as options.
			for (byte i = 0; i < task.options.length; i++) {
				String opt = task.options[i];
				String[] parts = TextRenderer.wrapText(opt,
						TextRenderer.bottomOffset());
				for (byte j = 0; j < parts.length; j++) {
					Record2 mapItem = new Record2();
					mapItem.name = ((String) parts[j])
							+ (task.flags[i] == 1 ? "[终]" : "");
					mapItem.hp = task.flags[i] == 1 ? GameConfig.rarityColors[0]
							: 0;
					GameState.getInstance().friendList.addElement(mapItem);
				}
			}
			// Example: 3 description pages and 2 options give lineCount 3 + 3 = 6.
			this.lineCount += (byte)(task.options.length+1);
		}
		// Example: count 50 and price 0 give "Phần thưởng:Tiền50 ". When both are 0, entries2
		// keeps its previous value.
		if (task.count != 0 || task.price != 0) {
			entries2 = new String[1];
			entries2[0] = "Phần thưởng:";
			if (task.count != 0) {
				entries2[0] += ("Tiền" + task.count + " ");
			}
			if (task.price != 0) {
				int exp = 0;
				exp = task.price;
				entries2[0] += ("Kinh nghiệm" + exp);
			}
		}
		// Category 1 selects layout 12 and category 2 selects 13. A first flag other than 1
		// selects 20 whatever data[0] is. Everything else selects 100.
		if (task.category == 1) {
			setListLayout(1, 12, 2);
		} else if (task.category == 2) {
			setListLayout(1, 13, 2);
		} else if (task.flags != null && task.flags[0] != 1) {
			if (task.data[0] != 1) {
				setListLayout(1, 20, 2);
			} else {
				setListLayout(1, 20, 2);
			}
		} else {
			setListLayout(1, 100, 2);
		}

		resetState2();
		busyState = 0;
	}

	/**
	 * Drops the task lists, grids, item tables and text window, and turns the resource cache off
	 * so a later selectTask starts from nothing.
	 */
	public void clearData() {
		entries2 = null;
		wrappedLines = null;
		GameState.getInstance().friendList = null;
		GameState.getInstance().todoList = null;
		itemsById = null;
		itemsByKey = null;
		GameState.getInstance().warningDialog = null;
		GameState.getInstance().infoDialog = null;
		GameState.resourceCache.setActive(false);
		if (activeWindow != null) {
			activeWindow = null;
		}
	}

	/**
	 * Caches prop images for the attributes, effects and extras of one task. Each table must hold
	 * Integer keys 0..size-1; a missing key makes get return null and the flags read throws. size
	 * is cast to byte, so past 127 it turns negative and the loop does nothing.
	 */
	public void loadTaskProps(short index, boolean flag) {
		cursorIndex = 0;
		ObjectInfo task = (ObjectInfo) GameState.getInstance().todoList
				.elementAt(index);
		Hashtable options1 = task.attributes;
		Hashtable options2 = task.effects;
		Hashtable options3 = task.extras;
		if (options1 != null) {
			byte count = (byte) options1.size();
			for (byte j = 0; j < count; j++) {
				short entry = (short) ((UnitData) options1.get(new Integer(j))).flags;
				BattleHud.getInstance().cacheImage(entry, "prop");
			}
		}
		if (options2 != null) {
			byte count = (byte) options2.size();
			for (byte j = 0; j < count; j++) {
				short entry = (short) ((UnitData) options2.get(new Integer(j))).flags;
				BattleHud.getInstance().cacheImage(entry, "prop");
			}
		}
		if (options3 != null) {
			byte count = (byte) options3.size();
			for (byte j = 0; j < count; j++) {
				short entry = (short) ((UnitData) options3.get(new Integer(j))).flags;
				BattleHud.getInstance().cacheImage(entry, "prop");
			}
		}
	}

	/**
	 * The last element of rankList is taken as the chosen record. Type 0 sends removeEntry. Any
	 * other type sends addEntry, passing the revision of attribute itemIndex of the first task, or
	 * 0 when that task has no attributes.
	 */
	public void discardChoice(byte optionType, byte itemIndex) {
		if (GameState.getInstance().rankList == null)
			return;
		Record record = (Record) GameState.getInstance().rankList
				.elementAt(GameState.getInstance().rankList.size() - 1);
		if (optionType == 0) {
			ActionDispatcher.getInstance().removeEntry(
					GameState.getInstance().spriteLoader.ownerId,
					record.flagC, record.count);
		} else {
			ObjectInfo task = (ObjectInfo) GameState.getInstance().todoList
					.elementAt(0);
			if (task.attributes == null) {
				ActionDispatcher.getInstance().addEntry(
						GameState.getInstance().spriteLoader.ownerId,
						record.flagC, record.count, 0);
			} else {
				UnitData entry = (UnitData) task.attributes.get(new Integer(
						itemIndex));
				ActionDispatcher.getInstance().addEntry(
						GameState.getInstance().spriteLoader.ownerId,
						record.flagC, record.count, entry.revision);
			}
		}

		// Drop the chosen entry from the first record's option lists
		Record task2 = (Record) GameState.getInstance().rankList
				.elementAt(0);
		int[] optionIds = task2.ids;
		String[] optionNames = task2.names;
		short[] params = task2.codes;
		Record[][] data = task2.children;
		int[] freshOptionIds = null;
		String[] freshOptionNames = null;
		short[] freshParams = null;
		Record[][] freshData = null;
		itemCount2 = 0;
		// Copies every option whose id is not record.count into arrays one shorter. Example: ids
		// {5,7,9} with count 7 gives {5,9} and itemCount2 2. With one or no ids, all four arrays
		// become null and itemCount2 stays 0.
		if (optionIds != null && optionIds.length > 1) {
			itemCount2 = (short) (optionIds.length - 1);
			freshOptionIds = new int[optionIds.length - 1];
			freshOptionNames = new String[optionIds.length - 1];
			freshParams = new short[optionIds.length - 1];
			freshData = new Record[optionIds.length - 1][];
			byte index = 0;
			for (byte i = 0; i < optionIds.length; i++) {
				if (optionIds[i] == record.count) {
					continue;
				}
				freshOptionIds[index] = optionIds[i];
				freshOptionNames[index] = optionNames[i];
				freshParams[index] = params[i];
				freshData[index] = data[i];
				index++;
			}
		}
		// The first rankList record is changed in place, so anything else that holds it sees the
		// shorter lists.
		task2.ids = freshOptionIds;
		task2.names = freshOptionNames;
		task2.codes = freshParams;
		task2.children = freshData;

		// The list now shows the remaining option names; then this screen is popped.
		entries2 = freshOptionNames;
		setListLayout(1, 100, 100);
		this.popScreen();
	}

	public void setTasks(Vector tasks, boolean flag) {

		if (flag)
			GameState.getInstance().todoList = tasks;
		else
			entries = tasks;

		if (actionCode == -48) {
			if (entries != null) {
				setListLayout(1, 4, 2);
			} else {
				setListLayout(1, 100, 2);
			}
		} else {
			setListLayout(1, 4, 2);
		}
		this.hasData = true;
		if (this.hasData) {
			if (GameState.getInstance().todoList != null
					&& !GameState.getInstance().todoList.isEmpty()) {
				visibleRows = (byte) ((GameConfig.mpBonus
						- layout.rowEnd
						- 31 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
				itemCount2 = (short) GameState.getInstance().todoList.size();
			}
			if (entries != null && !entries.isEmpty()) {
				visibleRows = (byte) ((GameConfig.mpBonus
						- layout.rowEnd
						- 31 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
				itemCount2 = (short) entries.size();
			}
		}
	}

}
