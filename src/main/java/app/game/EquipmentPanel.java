/*
 * Shows a scrollable list of an item's entries and, for the selected entry, a wrapped text of stat
 * bonuses scaled by that entry's level. Each frame, update reads keys and touches and moves a row
 * (cursorPos) and a window offset (cursorPage) through moveUp, moveDown or autoNavigate. Each move
 * calls refreshText with cursorPos + cursorPage, which picks the full or brief builder by item.sex
 * and stores the wrapped result in textLines. Every builder reads the shared item: payload gives
 * the level per entry, and stats and tags feed each bonus line. release nulls item, so no move or
 * refresh may run after it in the same frame.
 */
package app.game;

public class EquipmentPanel {
	/**
	 * Item being shown, read by every move and builder. It must be set before update runs and is
	 * null after release.
	 */
	private UnitData item;
	/**
	 * Row within the visible window, from 0 to min(visibleCount, entry count) - 1. The selected
	 * entry is cursorPos + cursorPage.
	 */
	private byte cursorPos;														//Vị trí con trỏ trên màn hình
	/**
	 * Steps by one entry, not a whole page: it is the index of the first visible entry, from 0 up
	 * to entry count - visibleCount when the list is longer than the window.
	 */
	private byte cursorPage;														//Trang
	private byte visibleCount;													//Giới hạn số lượng hiển thị trên một màn hình
	private String[] textLines;												//Các dòng văn bản mô tả
	private String[] previewLines;
	/**
	 * Set to 3000 by refreshText and reduced by the deltaTime passed to update while it is still
	 * positive.
	 */
	private int displayTimer;														//Thời gian màn hình
	/**
	 * Reset to 0 whenever a new description is built.
	 */
	private short scrollOffset;												//Hiệu chỉnh cuộn

	private static String[][] equipTable;										//Tên các bộ phận trang bị
	private static String[][] gemTable;										//Tên các bộ phận vũ khí
	private static EquipmentPanel instance;

    static {
		// Registration runs first, then cinitclone fills both name tables and leaves instance
		// null.
		Static.regClass(35);
		EquipmentPanel.cinitclone();
	}

	/**
	 * Returns null after the static initializer, release or clears has run.
	 */
	public static EquipmentPanel getInstance(){
		return instance;
	}

	/**
	 * After this, moveUp, moveDown, refreshText and autoNavigate would dereference a null item, so
	 * callers must stop using the panel for the rest of the frame.
	 */
	public void release(){		

		instance =null;
		item = null;
		textLines= null;
		previewLines = null;
	}

	/**
	 * Steps back one entry. The row moves up while it is above the top; otherwise the window
	 * scrolls back, and scrolling past the start wraps to the last entry. With 6 entries and 4
	 * rows, from row 0 at offset 0 the offset wraps to 2 and the row to 3, selecting entry 5.
	 */
	private void moveUp(){
		int totalItems = item.payload.length;

		if (cursorPos <=0){
			cursorPos = 0;
			cursorPage--;
			if (cursorPage < 0){
				//Quay vòng về cuối danh sách
				cursorPage = (byte)((visibleCount < totalItems)? totalItems - visibleCount : 0);
				// An empty list keeps row 0; otherwise the last visible row, min(visibleCount,
				// entries) - 1, is chosen.
				if (totalItems <= 0) {
					cursorPos =0;
				}else {
					cursorPos = (byte)((visibleCount < totalItems)? visibleCount -1:totalItems -1);			
				}
			}
		}else {
			cursorPos--;
		}
		refreshText((byte)(cursorPos+cursorPage));
		GameScreen2.getInstance().alignment = 1;
	}

	/**
	 * Steps forward one entry. The row moves down until it reaches the last visible row, then the
	 * offset grows, and once the offset passes entries - visibleCount both reset to 0. With 6
	 * entries and 4 rows, from row 3 at offset 2 the offset becomes 3, which reaches 6 - 4 + 1, so
	 * the selection wraps to entry 0.
	 */
	private void moveDown(){
		int totalItems = item.payload.length;

		if (cursorPos < ((visibleCount < totalItems)?visibleCount -1:totalItems -1)){
			cursorPos++;
		}else {
			//Con trỏ ở cuối: chuyển trang, quay về đầu khi hết danh sách
			cursorPos = (byte)(visibleCount -1);
			cursorPage++;
			// When the list is shorter than the window, for example 3 entries and 4 rows, the
			// limit 3 - 4 + 1 is 0, so the first step past the last row wraps straight to the top.
			if (cursorPage >= totalItems - visibleCount +1){
				cursorPage =0;
				cursorPos = 0;
			}
		}
		refreshText((byte)(cursorPos + cursorPage));
		GameScreen2.getInstance().alignment = 2;
	}

	/**
	 * The key checks form one else-if chain, so each call runs at most one key action, in the
	 * order shown. Touch input is handled afterwards in the same call.
	 */
	public void update(int deltaTime){
		//Đếm ngược thời gian hiển thị
		if (displayTimer >0){
			displayTimer -= deltaTime;
		}

		//Xử lý nút
		if (GameScreen2.getInstance().isKeyReleased(65536) || GameScreen2.getInstance().isKeyReleased(262144)){
			GameScreen2.getInstance().leftButtonStyle =0;
		}else if (GameScreen2.getInstance().isKeyPressed(65536) || GameScreen2.getInstance().isKeyPressed(262144)){
			// Bấm vào nút trái
			GameScreen2.getInstance().leftButtonStyle =1;
		}else if (GameScreen2.getInstance().isKeyReleased(131072)){
			// Đã thả nút phải
			GameScreen2.getInstance().rightButtonStyle =0;
			release();
			// Skips the touch block, whose autoNavigate call would read the item that release has
			// just nulled.
			return;
		}else if (GameScreen2.getInstance().isKeyPressed(131072)){
			//Nút phải được nhấn
			GameScreen2.getInstance().rightButtonStyle =1;
		}else if (GameScreen2.getInstance().isKeyPressed(4096)){
			moveUp();
		}else if (GameScreen2.getInstance().isKeyPressed(8192)){
			moveDown();
		}

		//Xử lý cảm ứng
		if (GameScreen2.getInstance().hasPointerEvents	&& GameScreen2.getInstance().isPointerDown && !GameScreen2.getInstance().isLeftButtonTapped()){
			if (GameScreen2.getInstance().isRightButtonTapped()) {

				release();
			}else {
				autoNavigate();				 
			}
		}

	}
	/**
	 *Cập nhật văn bản mô tả cho mục đã chọn
	 */
	private void refreshText(byte style){
		String description = null;
		if (item.sex >= 10){
			description = buildFullDescription(style);
		}else {
			description = buildBriefDescription(style);
		}
		textLines = TextRenderer.wrapText(description, TextRenderer.bottomOffset());
		displayTimer = 3000;
		scrollOffset = 0;
	}

	/**
	 * Writes a rating header with the entry's level, then that entry's bonus lines. With 6 or more
	 * entries the layout shifts by two: entries 0 and 1 show nameKey and iconKey, and 2 to 5 show
	 * base stats, defense, physical attack plus spell damage, and attack rating. With fewer
	 * entries, 0 to 3 show that same sequence. Entries past 5 get only the header.
	 */
	private String buildFullDescription(byte style){
			StringBuffer buffer = new StringBuffer();
		//Cấp độ
		byte level =0;
		// An empty payload writes no header and leaves level 0, which falls through to the
		// name-only branch below.
		if (item.payload.length == 0){
			level = 0;
		}else {
			buffer.append("Đánh giá:");
			level =item.payload[style];
			buffer.append(level);
		}

		int recipeCount = item.payload.length;
		if (level != 0){
			boolean compact = false;
			buffer.append("\n");
			if (recipeCount >=6){
				compact = true;
			}
			// Without tags no stat index is looked up, so only the header and a line break are
			// written.
			if (item.tags != null){
				switch(style){
				case 0:
					if (compact){
						buffer.append(item.nameKey);
					}else {
					buffer.append(buildBaseStats(level));
					}
					break;
				case 1:
					if (compact){
						buffer.append(item.iconKey);
					}else {
						buffer.append(buildDefenseRating(level));
					}
					break;
				case 2:
					if (compact){
						buffer.append(buildBaseStats(level));
					}else {
					byte bulnum1 = BattleHud.getInstance().a((byte)25, item.tags);
					byte bulnum2 = BattleHud.getInstance().a((byte)26, item.tags);		
					if (bulnum1 != -1){
						// Averages the two stats with integer division, then scales by level in
						// tenths, rounded half up. Stats 10 and 15 average to 12, and level 5
						// gives (5*12*10+50)/100 = 6.
						int value = (level * ((item.stats[bulnum1] + item.stats[bulnum2])/2)*10 +50)/100;
						if (value >0){
							buffer.append("+")
							.append(value).append("\u00a0")
							.append("Sức mạnh tấn công vật lý");
							buffer.append("\n");
						}
					}
					buffer.append(buildDamageBonus(level));
					}
					break;
				case 3:
					if (compact){
						buffer.append(buildDefenseRating(level));
					}else {
						buffer.append(buildAttackRating(level));
					}
					break;
				case 4:
					// Same physical attack line as the non-compact case 2, followed by the spell
					// damage lines. This case has no compact variant.
					byte skillnum1 = BattleHud.getInstance().a((byte)25, item.tags);
					byte skillnum2 = BattleHud.getInstance().a((byte)26, item.tags);		
					if (skillnum1 != -1){
						int value = (level * ((item.stats[skillnum1] + item.stats[skillnum2])/2)*10 +50)/100;
						if (value >0){
							buffer.append("+")
							.append(value).append("\u00a0")
							.append("Sức mạnh tấn công vật lý");
							buffer.append("\n");							
						}
					}
					buffer.append(buildDamageBonus(level));
					break;
					case 5:
						buffer.append(buildAttackRating(level));
						break;
				}
			}
		}else {	//Cấp độ bằng 0: chỉ hiển thị tên khi có nhiều hơn 4 mục
			if (recipeCount > 4){
				buffer.append("\n");
				if (style ==0){
					buffer.append(item.nameKey);
				}else if (style ==1){
					buffer.append(item.iconKey);
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Uses the same header as the full builder, but only entries 0, 1 and 2 get bonus lines: base
	 * stats, attack rating and defense. A zero level or any later entry yields just the header,
	 * and an empty payload yields an empty string.
	 */
	private String buildBriefDescription(byte style){
		StringBuffer buffer = new StringBuffer();
		//Cấp độ
		byte level =0;
		if (item.payload.length == 0){
			level = 0;
		}else {
			buffer.append("Đánh giá:");
			level =item.payload[style];
			buffer.append(level);
		}
		if (level != 0){
			buffer.append("\n");
			if (item.tags != null){
				switch(style){
				case 0:
					buffer.append(buildBaseStats(level));
					break;
				case 1:
					buffer.append(buildAttackRating(level));
					break;
				case 2:
					buffer.append(buildDefenseRating(level));
					break;
				}
			}
		}
		return buffer.toString();
	}

	/**
	 *Thuộc tính cơ bản được xây dựng
	 */
	private String buildBaseStats(byte level){
		StringBuffer buffer = new StringBuffer();
		byte hpMod = BattleHud.getInstance().a((byte)13, item.tags);
		if (hpMod != -1){
			int bonusHP = (level * item.stats[hpMod] * 10 + 50) / 100;
			if (bonusHP > 0){
				buffer.append("+")
				.append(bonusHP).append("\u00a0")
				.append("Cuộc sống")
				.append("\n");
			}
		}
		byte mpMod = BattleHud.getInstance().a((byte)14, item.tags);
		if (mpMod != -1){
			int bonusMP = (level * item.stats[mpMod] * 10 + 50) / 100;
			if (bonusMP > 0){
				buffer.append("+")
				.append(bonusMP).append("\u00a0")
				.append("Phép thuật")
				.append("\n");
			}
		}
		byte strMod = BattleHud.getInstance().a((byte)9, item.tags);
		if (strMod != -1){
			int strMod2 = (level *item.stats[strMod] *10 + 50)/100;
			if (strMod2 >0){
				buffer.append("+")
				.append(strMod2)	
				.append(" ").append("Sức mạnh")
				.append("\n");
			}
		}
		byte dexMod = BattleHud.getInstance().a((byte)7, item.tags);
		if (dexMod != -1){
			int dexMod2 = (level *item.stats[dexMod] *10 + 50)/100;
			if (dexMod2 >0){
				buffer.append("+")
				.append(dexMod2)
				.append("\u00a0Độ bền")
				.append("\n");
			}
		}
		byte speedMod = BattleHud.getInstance().a((byte)11, item.tags);
		if (speedMod != -1){
			int speedMod2 = (level *item.stats[speedMod] *10 + 50)/100;
			if (speedMod2 >0){
				buffer.append("+")
				.append(speedMod2)
				.append("\u00a0Nhanh nhẹn")
				.append("\n");
			}
		}
		byte intMod = BattleHud.getInstance().a((byte)8, item.tags);
		if (intMod != -1){
			int intMod2 = (level *item.stats[intMod] *10 + 50)/100;
			if (intMod2 >0){
				buffer.append("+")
				.append(intMod2)
				.append("\u00a0Thông minh")
				.append("\n");
			}
		}
		byte wisMod = BattleHud.getInstance().a((byte)10, item.tags);
		if (wisMod != -1){
			int wisMod2 = (level *item.stats[wisMod] *10 + 50)/100;
			if (wisMod2 >0){
				buffer.append("+")
				.append(wisMod2)
				.append("\u00a0Thần")
				.append("\n");
			}
		}
		byte conMod = BattleHud.getInstance().a((byte)12, item.tags);
		if (conMod != -1){
			int conMod2 = (level *item.stats[conMod] *10 + 50)/100;
			if (conMod2 >0){
				// This final line ends without a line break.
				buffer.append("+")
				.append(conMod2)
				.append("\u00a0May mắn");
			}
		}
		return buffer.toString();
	}

	/**
	 *Xây dựng mô tả sát thương phép
	 */
	private String buildDamageBonus(byte level){
		StringBuffer buffer = new StringBuffer();
		byte bulnum1 = BattleHud.getInstance().a((byte)27, item.tags);
		byte bulnum2 = BattleHud.getInstance().a((byte)32, item.tags);		
		if (bulnum1 != -1){
			int value = (level * ((item.stats[bulnum1] + item.stats[bulnum2])/2)*10 +50)/100;
			if (value >0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Sát thương phép thần thánh")
				.append("\n");
			}
		}
		byte skillnum1 = BattleHud.getInstance().a((byte)28, item.tags);
		byte skillnum2 = BattleHud.getInstance().a((byte)33, item.tags);		
		if (skillnum1 != -1){
			int value = (level * ((item.stats[skillnum1] + item.stats[skillnum2])/2)*10 +50)/100;
			if (value >0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Sát thương phép thuật bóng tối")
				.append("\n");
			}
		}
		byte skillnum3 = BattleHud.getInstance().a((byte)29, item.tags);
		byte skillnum4 = BattleHud.getInstance().a((byte)34, item.tags);		
		if (skillnum3 != -1){
			int value = (level * ((item.stats[skillnum3] + item.stats[skillnum4])/2)*10 +50)/100;
			if (value >0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Sát thương phép thuật")
				.append("\n");
			}
		}
		byte skillnum5 = BattleHud.getInstance().a((byte)30, item.tags);
		byte skillnum6 = BattleHud.getInstance().a((byte)35, item.tags);	
		if (skillnum5 != -1){
			int value = (level * ((item.stats[skillnum5] + item.stats[skillnum6])/2)*10 +50)/100;
			if (value >0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Sát thương phép nước")
				.append("\n");
			}
		}
		byte skillnum7 = BattleHud.getInstance().a((byte)31, item.tags);
		byte skillnum8 = BattleHud.getInstance().a((byte)36, item.tags);	
		if (skillnum7 != -1){
			int value = (level * ((item.stats[skillnum7] + item.stats[skillnum8])/2)*10 +50)/100;
			if (value >0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Sát thương phép thuật trái đất");
			}
		}
		return buffer.toString();
	}

	/**
	 *Xây dựng mô tả đánh giá tấn công
	 */
	private String buildAttackRating(byte level){
		StringBuffer buffer = new StringBuffer();
		byte atkMod = BattleHud.getInstance().a((byte)15, item.tags);
		if (atkMod != -1){
			int value = (level * item.stats[atkMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Đánh giá tấn công vật lý")
				.append("\n");
			}
		}
		byte critMod = BattleHud.getInstance().a((byte)16, item.tags);
		if (critMod != -1){
			int value = (level * item.stats[critMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Đánh giá đòn chí mạng")
				.append("\n");
			}
		}
		
		byte hitMod = BattleHud.getInstance().a((byte)17, item.tags);
		if (hitMod != -1){
			int value = (level * item.stats[hitMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Đánh giá")
				.append("\n");
			}
		}
		
		
		return buffer.toString();
	}
	
	/**
	 *Xây dựng mô tả phòng thủ và kháng
	 */
	private String buildDefenseRating(byte level){
		StringBuffer buffer = new StringBuffer();
		byte defMod = BattleHud.getInstance().a((byte)19, item.tags);
		if (defMod != -1){
			int value = (level * item.stats[defMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Phòng thủ vật lý")
				.append("\n");
			}
		}
		byte dodgeMod = BattleHud.getInstance().a((byte)18, item.tags);
		if (dodgeMod != -1){
			int value = (level * item.stats[dodgeMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Đánh giá Dodge")
				.append("\n");
			}
		}
		
		byte magicMod = BattleHud.getInstance().a((byte)20, item.tags);
		if (magicMod != -1){
			int value = (level * item.stats[magicMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Kháng chiến thần thánh")
				.append("\n");
			}
		}
		
		
		byte shadowMod = BattleHud.getInstance().a((byte)21, item.tags);
		if (shadowMod != -1){
			int value = (level * item.stats[shadowMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Kháng bóng")
				.append("\n");
			}
		}
		
		byte fireMod = BattleHud.getInstance().a((byte)22, item.tags);
		if (fireMod != -1){
			int value = (level * item.stats[fireMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Chống cháy")
				.append("\n");
			}
		}
		byte waterMod = BattleHud.getInstance().a((byte)23, item.tags);
		if (waterMod != -1){
			int value = (level * item.stats[waterMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Chống nước")
				.append("\n");
			}
		}
		byte earthMod = BattleHud.getInstance().a((byte)24, item.tags);
		if (earthMod != -1){
			int value = (level * item.stats[earthMod] * 10 + 50) / 100;
			if (value > 0){
				buffer.append("+")
				.append(value).append("\u00a0")
				.append("Kháng đất")
				.append("\n");
			}
		}		
		return buffer.toString();
	}

	
	

	/**
	 *Xử lý thao tác cảm ứng trên danh sách và thanh trượt
	 */
	public void autoNavigate(){
		int itemCount =0;
		if (item.payload.length != 0){
			itemCount = item.payload.length;
		}
		int visibleRows = (itemCount > visibleCount)?visibleCount:itemCount;
  		
		//Kiểm tra chạm vào danh sách
		if (GameScreen2.getInstance().consumeTapInside(12, GameConfig.fontHeight+ 16, TextRenderer.bottomOffset(),(byte) visibleRows * GameConfig.fontHeight -1)){
			// Converts tap height to a row: with fontHeight 12, tapY 40 gives (40 - 12 - 16) / 12
			// = 1. The offset is kept, so the row is taken within the current window.
			cursorPos = (byte)((GameScreen2.getInstance().tapY - GameConfig.fontHeight - 16)/GameConfig.fontHeight);
			refreshText((byte) (cursorPos + cursorPage) );
			
		}
		
		//Kiểm tra chạm vào thanh trượt
		if (GameScreen2.getInstance().sliderVisible
		) {
			// The hit area is three bar widths wide, starting one bar width left of sliderX. It is
			// split into an upper and a lower half, and each half is extended barPadding above its
			// own start.
			byte touchMarginX = ScrollList.barWidth;
			byte touchMarginY = ScrollList.barPadding;
			short sliderLeft = GameScreen2.getInstance().sliderX;
			short sliderUp = GameScreen2.getInstance().sliderTop;
			int sliderLen = GameScreen2.getInstance().sliderBottom - GameScreen2.getInstance().sliderTop;

			// Releases are tested before taps and the upper half before the lower, so one touch
			// gives at most one step: upper calls moveDown, lower calls moveUp. With sliderTop
			// 100, sliderBottom 180 and barPadding 4, the upper box spans y 96 to 140 and the
			// lower 136 to 180. A touch in the band they share goes to the upper box.
			if (GameScreen2.getInstance().consumeReleaseInBox(sliderLeft - touchMarginX, sliderUp -touchMarginY, touchMarginX *3, ((sliderLen >>1) + touchMarginY))) {
				moveDown();
			} else 
			if (GameScreen2.getInstance().consumeReleaseInBox(sliderLeft - touchMarginX, sliderUp +(sliderLen >> 1)-touchMarginY, touchMarginX *3,((sliderLen >>1)+touchMarginY))){
				moveUp();
			} else 
			if (GameScreen2.getInstance().consumeTapInside(sliderLeft - touchMarginX, sliderUp -touchMarginY, touchMarginX *3,((sliderLen>>1)+touchMarginY))){
				moveDown();
			}else if (GameScreen2.getInstance().consumeTapInside(sliderLeft - touchMarginX, sliderUp +(sliderLen >> 1)-touchMarginY,touchMarginX *3,(sliderLen >>1)+touchMarginY)){
				moveUp();
			}

		}								
	}

	/**
	 *Khởi tạo các bảng tĩnh
	 */
	public static void cinitclone(){
		equipTable = new String[][]{{"Mũ lưỡi trai","Mũ","Kết cấu"},
				{"Lót","Tay áo","Kết cấu"},
				{"Bảo vệ lòng bàn tay","Ngón tay","Kết cấu"},
				{"Giày cao cổ","Gót chân","Kết cấu"},
				new String[]{},	
				{"Cổ áo","Mặt dây chuyền","Kết cấu"},
				{"Nhẫn","Đá quý","Kết cấu"},
				{"Vòng tay","Glyph","Kết cấu"}	
		};
		gemTable = new String[][]{{"Cơ thể giáo","Tay cầm giáo","Lưỡi giáo","Giáo"},
				{"Búa","Tay cầm búa","Đầu búa","Sắt"},
				{"Thân hình thanh","Xử lý","Đá quý","Glyph"},
				{"Cúi đầu","Dây cung","Mũi tên lưỡi kiếm","Mũi tên lông"},
				{"Cơ thể kiếm","Gà trống","Lưỡi dao","Kiếm"},
				{"Giấy","Trục gỗ","Mực","Thần chú"}
		};

		instance =null;
	}

	/**
	 * Giải phóng dữ liệu tĩnh
	 */
	public static void clears(){
		equipTable = null;
		gemTable = null;

		instance =null;
	}
}
