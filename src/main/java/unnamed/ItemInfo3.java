package unnamed;

/**
 * Plain data holder with only public fields and no methods.
 */
public class ItemInfo3 {
	public int itemId;
	// 物品数量
	public int count;
	// 最大堆叠
	public int maxCount;
	// 物品售价
	public int price;
	// 物品名字
	public String name;
	// 图标地址
	public String iconPath;
	// 物品描述
	public String description;
	public byte quality;
	public byte level;
	public String category;
}
