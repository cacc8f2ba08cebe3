package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Every effect is drawn at origin + judge offset + drift offset. advance moves the drift offsets
 * each frame and reports when the effect should be dropped.
 */
public final class Level {
  public int slot;
  public byte kind;
  private int judgeX, judgeY;      // 相对基准点的偏移坐标
  private int driftX, limitY;      // 当前X偏移、Y的极限坐标（消失用）
  private byte category;           // 效果类型
  private byte iconType;           // 物品图标类型
  private int hostId;              // 关联物品ID（图标渲染索引）

  // 运动参数
  public static int baseSpeed = 8;        // 基础水平移动速度
  private int driftY, syncWx, syncWy;     // 当前Y偏移、水平速度、垂直速度
  private int riseSpeed = 12;             // 文字效果的垂直初速度
  public static int baseGravity = 15;     // 图标效果的垂直初速度
  private byte stage;              // 阶段（13为特殊阶段）
  private String label;            // 文字内容
  private int seedA;               // 生成水平速度用的随机数参数
  private int spikeY = -5;         // 普通效果每帧的垂直速度变化

  private int dropGravity = -2;    // 阶段13文字效果每帧的垂直速度变化

  static {
    Static.regClass(45);
    cinitclone();
  }
  /**
   * 构造函数1：图标效果
   * @param category 效果类型
   * @param stage 阶段
   * @param kind 种类（为3时阶段强制为13）
   * @param hostId 关联物品ID（决定图标渲染）
   * @param judgeX 相对基准点X偏移
   * @param judgeY 相对基准点Y偏移
   */
  public Level(byte category, byte stage, byte kind, int hostId, int judgeX, int judgeY) {
    this.category = category;
    this.hostId = hostId;
    this.judgeX = judgeX;
    this.judgeY = judgeY;
    this.kind = kind;

    this.stage = stage;
    // Kind 3 overrides the stage argument with 13, so the horizontal speed below stays 0 and the
    // icon only moves vertically.
    if(this.kind == 3) {
      this.stage = 13; // 种类3强制使用阶段13
    }
    // Only stage 3 maps to 2, which moves right; any other stage except 13 maps to 1, which moves
    // left.
    byte m_stage = (byte)(this.stage == 13 ? 13 : mapType(stage));

    if(m_stage != 13) {
      if(kind == 2) {
        // Kind 2 always drifts at the full baseSpeed; other kinds take a speed from
        // ArrayUtil.randomInt bounded by baseSpeed+1.
        syncWx = (m_stage == 1) ? -baseSpeed : baseSpeed;
      }else {
        syncWx = (m_stage == 1) ? -ArrayUtil.randomInt(seedA, baseSpeed+1) : ArrayUtil.randomInt(seedA, baseSpeed+1);
      }
    }
    syncWy = baseGravity; // 初始垂直速度
    // driftY is still 0 here, so the effect ends once it falls back below its starting height.
    limitY = driftY; // 停止运动的Y阈值（下界）

    if(this.kind != 3) {
      // 关联物品需要渲染图标
      if (this.category == 2) {
        iconType = 2;
      } else if (this.category == 3) {
        iconType = 1;
      } else if (this.category == 11) {
        iconType = 3;
      } else if (this.category == 21) {
        iconType = 4;
      }
    }
  }

  /**
   * 构造函数2：文字效果
   * @param category 效果类型
   * @param stage 阶段
   * @param label 文字内容
   * @param judgeX 相对基准点X偏移
   * @param judgeY 相对基准点Y偏移
   */
  public Level(byte category, byte stage, String label, int judgeX, int judgeY) {
    this.category = category;
    this.stage = stage;
    this.judgeX = judgeX;
    this.judgeY = judgeY;

      syncWy = riseSpeed; // 垂直向上初速度
      this.label = label;
  }

  /**
   * 阶段映射：3 → 2，其余 → 1
   */
  private byte mapType(byte stage) {
    switch (stage) {
      case 3:
        return 2;
        default:
          return 1;
    }
  }

  /**
   * 每帧更新：坐标位移 + 垂直速度变化
   * @return 是否存活（false=消失）
   */
  public boolean advance() {
    // X轴位移
    driftX += syncWx;
    // Y轴位移（向上飘，故减）
    driftY -= syncWy;

    // 更新垂直速度
    if (category == 5 && stage == 13) {
      // 阶段13的文字效果：减速较慢
      syncWy += dropGravity;
    } else {
      // 普通效果
      syncWy += spikeY;
    }

      // Stage 13 text ends as soon as its upward speed reaches zero. With riseSpeed 12 and
      // dropGravity -2, that happens on the 6th call, 42 pixels up.
      if (category == 5 && stage == 13 && syncWy <= 0) {
        return false;
      }

    // 落到起始位置以下则消失
    if (driftY > limitY) {
      return false;
    }

    return true;
  }

  /**
   * 渲染：根据类型调用对应渲染逻辑
   * @param g 画笔
   * @param originX 基准点X
   * @param originY 基准点Y
   * @param ledRadius 传给文字绘制的参数
   */
  public void draw(Graphics g, int originX, int originY, int ledRadius) {
    // 文字效果：带描边的文字
    if (category == 5) {
      // Text and icons are both placed by judgeX and judgeY.
      TextPainter.drawOutlinedText(g, label, originX + judgeX + driftX, originY + judgeY + driftY, 0xFF1E48, 0x5C0112, ledRadius);
    }
    // 图标效果
    else {
      // 先渲染关联物品图标（根据类型）
      switch (iconType) {
        case 1: // 装备图标
          ItemRenderer.getInstance().renderItemCodeCenter(g, hostId, originX + judgeX + driftX, originY + judgeY + driftY, (byte) 1, GameState.getInstance().equipPanel);
          break;
        case 2: // 背包图标
          ItemRenderer.getInstance().renderItemCodeCenter(g, hostId, originX + judgeX + driftX, originY + judgeY + driftY, (byte) 2, GameState.getInstance().bagPanel);
          break;
        case 3: // 技能图标
          ItemRenderer.getInstance().renderItemCodeCenter(g, hostId, originX + judgeX + driftX, originY + judgeY + driftY, (byte) 3, GameState.getInstance().skillPanel);
          break;
        case 4: // 商店图标
          ItemRenderer.getInstance().renderItemCodeCenter(g, hostId, originX + judgeX + driftX, originY + judgeY + driftY, (byte) 4, GameState.getInstance().shopPanel);
          break;
        default: // 默认无图标
          break;
      }
      // 再根据种类渲染标记
      if (kind == 2) {
        ItemRenderer.getInstance().renderAnimatedEffect(g, 1, originX + judgeX + driftX, originY + judgeY + driftY, GameState.getInstance().questPanel);
      } else if (kind == 3) {
        ItemRenderer.getInstance().renderAnimatedEffect(g, 0, originX + judgeX + driftX, originY + judgeY + driftY, GameState.getInstance().questPanel);
      }
    }
  }

  /**
   * The static speeds are read when an effect is constructed. Effects built after clears get no
   * horizontal speed and no initial rise until this runs again.
   */
  public static void cinitclone() {
    baseSpeed = 8;
    baseGravity = 15;
  }

  public static void clears()
  {
    baseSpeed = 0;
    baseGravity = 0;
  }
}
