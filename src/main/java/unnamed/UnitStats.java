package unnamed;

/**
 * 用户信息
 * 
 */
public class UnitStats {
	// 角色
	public byte type;
	// 角色昵称
	public String nickname = "";
	// 用户城市
	public String title;
	// 方向
	public byte direction;
	// 用户动作
	public byte facing = -1;
	public byte state = -1;

	// 转身状态 （可见级别）
	public byte stage;

	public byte flag;

	// 经验
	public int exp = -1;

	// 最大经验
	public int maxExp = -1;

	// 金钱
	public int gold = -1;
	// 分数
	public int score = -1;

	// 是否存活
	public boolean alive;
	
	/**
	 * hp has no initial value and starts at 0, unlike exp, maxExp, gold and score, which start at
	 * -1.
	 */
	public int hp;
	
	// 角色资料已经修改
	public boolean dirty;
	
	// 已经过的时间
	public int timer;

	//攻击
	public short attack;
	
	/**
	 * 是否选中
	 */
	public boolean selected;

	/**
	 * 当前选中目标, -1:不选中任何目标
	 */
	public byte target = -1;

	/**
	 * 设置类型
	 */
	public void setType(byte type) {
		// 设置类型
		this.type = type;
	}
	
	// 随机数种子
	public int seed;

	/**
	 * Rank or list category of a member entry.
	 */
	public byte category;
}
