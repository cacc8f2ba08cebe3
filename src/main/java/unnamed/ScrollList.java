package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动文本列表 - 带滚动条的可滚动文本显示组件
 * 
 * 这个组件显示可以滚动的文本列表，包括：
 * - 文本内容显示
 * - 滚动条指示
 * - 上下滚动功能
 */
public class ScrollList {
    
    // ========== 字段说明 ==========
    
    /** 滚动条位图资源 */
    public static Sprite scrollBar = null;
    
    /** 滚动条宽度 */
    public static byte scrollBarWidth;
    
    /** 滚动条填充 */
    public static byte scrollBarPad;
    
    /** 文本行数组 */
    private String[] items;
    
    /** 滚动位置（当前显示的起始行） */
    private int scrollPos;
    
    /** 可见行数 */
    private byte visibleRows;
    
    /** 是否可滚动（内容超过显示范围） */
    private boolean scrollable;
    
    /** 显示样式（1=居中，其他=左对齐） */
    private byte style;
    
    /** 列表区域的像素坐标和尺寸 */
    private int x;
    private int y;
    private int width;
    private int height;
    
    /** 文本颜色 */
    private int textY;
    
    // ========== 类初始化 ==========
    
    static {
        // scrollBarWidth and scrollBarPad are set once at class load; after clears() they stay 0
        // until cinitclone runs again.
        Static.regClass(17);
        cinitclone();
    }
    
    // ========== 构造函数 ==========
    
    /**
     * 构造函数
     *
     * @param text 要显示的文本内容
     * @param x 列表的X坐标
     * @param y 列表的Y坐标
     * @param width 列表宽度
     * @param height 列表高度
     * @param textY 文本颜色
     * @param style 显示样式：1=居中, 其他=左对齐
     */
    public ScrollList(String text, int x, int y, int width, int height, int textY, byte style) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.style = style;
        this.textY = textY;
        
        // 根据样式调整文本折行的宽度
        if (this.style == 1) {
            // Centered text reserves four label widths and left-aligned text two. With width 200
            // and chatLabelWidth 6, that gives 176 and 188.
            this.items = TextUtil.wrapText(text, width - (GameConfig.chatLabelWidth << 2));
        } else {
            this.items = TextUtil.wrapText(text, width - (GameConfig.chatLabelWidth << 1));
        }
        
        this.scrollable = false;
    }
    
    // ========== 核心功能方法 ==========
    
    /**
     * 设置文本行数组
     * 
     * 用于直接设置要显示的文本行
     *
     * @param items 文本行数组
     */
    public void setItems(String[] items) {
        // scrollPos is kept, and paint clamps it for display. scrollable stays false until the
        // next paint, so taps are ignored until then.
        this.items = items;
        this.scrollable = false;
    }
    
    /**
     * 绘制列表
     * 
     * 显示可见的文本行和滚动条
     * 根据滚动位置计算要显示的行范围
     *
     * @param g 图形上下文
     */
    public void paint(Graphics g) {
        // Example: height 100 and font 12 give 100/12 - 1 = 7. The loop below uses i <=
        // visibleRows, so up to 8 lines are drawn.
        byte fontHeight = GameConfig.fontHeight;
        
        // 计算可见行数（总高度 - 1行作为填充）
        this.visibleRows = (byte)(this.height / fontHeight - 1);
        int pos = this.scrollPos;
        
        // 防止访问空数组
        if (this.items == null) {
            return;
        }
        
        // 计算显示的第一行位置
        if (pos + this.visibleRows + 1 > this.items.length) {
            // Only the local pos is clamped; scrollPos itself is left unchanged.
            pos = this.items.length - this.visibleRows - 1;  // 显示最后一页
        }
        // pos goes negative when there are fewer items than visibleRows + 1.
        if (pos < 0) {
            pos = 0;
        }
        
        // 绘制可见的文本行
        for (int i = 0; 
             i <= this.visibleRows && pos + i < this.items.length; 
             i++) {
            if (this.style == 1) {
                // 居中对齐样式
                GraphicsUtil.drawString(
                    this.items[pos + i], 
                    this.x + (this.width >> 1), 
                    this.y + i * fontHeight,
                    this.textY, 
                    17  // TOP | HCENTER
                );
            } else {
                // 左对齐样式
                GraphicsUtil.drawString(
                    this.items[pos + i], 
                    this.x, 
                    this.y + i * fontHeight,
                    this.textY, 
                    20  // TOP | LEFT
                );
            }
        }
        
        // 绘制滚动条
        if (this.items.length > this.visibleRows + 1) {
            // This is the only place scrollable becomes true.
            this.scrollable = true;
            // The seventh argument is the number of lines hidden below the view. The bar is drawn
            // only when items.length > visibleRows + 1, so offset plus that count is always
            // positive.
            drawScrollBar(
                g, 
                this.width + this.x - 2, 
                this.y, 
                scrollBarWidth - 4, 
                this.height - fontHeight, 
                pos,
                this.items.length - pos - this.visibleRows - 1, 
                this.visibleRows + 1
            );
        }
    }
    
    /**
     * 绘制滚动条
     * 
     * 显示垂直滚动条及其滑块
     *
     * @param g 图形上下文
     * @param scrollX 滚动条X坐标
     * @param scrollY 滚动条Y坐标
     * @param scrollWidth 滚动条宽度
     * @param scrollHeight 滚动条高度
     * @param scrollOffset 滚动偏移
     * @param scrollMaxOffset 最大滚动偏移
     * @param visibleCount 可见行数
     */
    private void drawScrollBar(Graphics g, int scrollX, int scrollY, int scrollWidth,
                               int scrollHeight, int scrollOffset, int scrollMaxOffset,
                               int visibleCount)
    {
        // 计算滚动条滑块高度
        int thumbHeight = scrollHeight * visibleCount / (scrollOffset + scrollMaxOffset + visibleCount);
        
        // 绘制滚动条两端的图块
        scrollBar.drawSequence(g, 0, 0, scrollX, scrollY + (ScrollList.scrollBarPad >> 1));
        // The bottom cap is drawn at scrollY + scrollHeight, at the lower end of the track.
        scrollBar.drawSequence(g, 0, 1, scrollX, scrollY + scrollHeight);
        
        // 绘制滚动槽
        GraphicsUtil.drawBorder(
            scrollX - (scrollWidth >> 1), 
            scrollY + (ScrollList.scrollBarPad >> 1), 
            ScrollList.scrollBarWidth - 2,
            scrollHeight - (ScrollList.scrollBarPad >> 1), 
            new int[]{14716968, 12877088, 13876596}, 
            true
        );
        
        // 绘制滚动条滑块
        GraphicsUtil.drawBorder(
            scrollX - (scrollWidth >> 1),
            scrollY + (scrollHeight - (ScrollList.scrollBarPad >> 1) - thumbHeight)
                   * scrollOffset / (scrollOffset + scrollMaxOffset) + (ScrollList.scrollBarPad >> 1),
            ScrollList.scrollBarWidth - 4, 
            thumbHeight, 
            new int[]{12279846, 13876596, 16641976}, 
            true
        );
    }
    
    // ========== 滚动功能方法 ==========
    
    /**
     * 向上滚动一行
     */
    public void scrollUp() {
        if (this.scrollPos > 0) {
            --this.scrollPos;
        }
    }
    
    /**
     * 向下滚动一行
     */
    public void scrollDown() {
        // visibleRows comes from the last paint; before any paint it is 0, so this allows
        // scrolling up to items.length - 1.
        if (this.scrollPos < this.items.length - this.visibleRows - 1) {
            ++this.scrollPos;
        }
    }
    
    /**
     * 处理触摸事件
     * 
     * 检测用户是否点击了滚动条，并执行相应的滚动操作
     */
    public void handleTouch() {
        if (this.scrollable) {
            // 计算滚动条的位置
            final int scrollBarX = this.width + this.x - ScrollList.scrollBarWidth;
            final int scrollBarY = this.y;
            
            // 检测上半部分是否被点击（向上滚动）
            if (GameScreen2.getInstance().consumeTap(
                    scrollBarX - ScrollList.scrollBarWidth,
                    scrollBarY - ScrollList.scrollBarPad,
                    ScrollList.scrollBarWidth * 3, 
                    (this.height >> 1) + ScrollList.scrollBarPad
                )) {
                this.scrollUp();
            } 
            // 检测下半部分是否被点击（向下滚动）
            else if (GameScreen2.getInstance().consumeTap(
                    scrollBarX - ScrollList.scrollBarWidth,
                    scrollBarY + (this.height >> 1) - ScrollList.scrollBarPad,
                    ScrollList.scrollBarWidth * 3, 
                    (this.height >> 1) + ScrollList.scrollBarPad
                )) {
                this.scrollDown();
            }
        }
    }
    
    // ========== 静态方法 ==========
    
    /**
     * 初始化默认值
     * 
     * 设置滚动条的默认尺寸
     */
    public static void cinitclone() {
        // The scrollbar layout in paint and handleTouch uses these sizes.
        ScrollList.scrollBarWidth = 15;
        ScrollList.scrollBarPad = 10;
    }
    
    /**
     * 清理资源
     * 
     * 释放滚动条图片和相关参数
     */
    public static void clears() {
        scrollBar = null;
        scrollBarWidth = 0;
        scrollBarPad = 0;
    }
}
