package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One instance holds the state for all of its screens, so switching screens only changes the mode
 * and reloads these fields; it does not make a new object.
 */
public class ChatManager implements RowRenderer {
    public boolean active = false;
    public boolean visible;
    private final String questLabel = "Nhiệm vụ";
    public final String careerLabel = "Sự nghiệp:";
    private final String shellLabel = "Sò:";
    private final String spouseLabel = "Bạn đời:";
    /**
     * Static and filled lazily by drawPagedList with two tab animations, so every instance shares
     * it; releaseResources does not clear it.
     */
    public static SpriteAnimation[] iconCache;
    public final String backLabel = "Trở về";
    public final String upgradeSkillLabel = "Nâng cấp kỹ năng";
    public final String myPostsLabel = "Bài viết của tôi";
    public final String featuredPostsLabel = "Bài viết tinh túy";
    public final String abandonLabel = "Từ bỏ";
    public final String privateChatLabel = "Trò chuyện riêng tư";
    public final String addLabel = "Thêm";
    public final String addItemLabel = "Thêm mục";
    public final String addBlacklistLabel = "Thêm tên màu đen";
    public final String buyLabel = "Mua hàng";
    /**
     * Changed by updateScroll together with scrollOffset; both are passed to drawItemList, which
     * uses them to choose the highlighted row and the first drawn row.
     */
    public short cursorIndex;
    public short scrollOffset;
    /**
     * Set from GameConfig.rowCount in enterScreen, but drawPostDetail overwrites it each frame
     * with imageBottom / fontHeight, narrowed to a byte.
     */
    public byte visibleRows;
    public byte busyState;
    public byte actionCode;
    private byte focusColumn;
    private byte listScroll;
    private byte listWindowSize;
    /**
     * Worked out again on every draw: 0 when the slider is hidden, otherwise the full
     * ScrollList.barWidth, or half of it in drawPostDetail.
     */
    public int scrollbarWidth;
    public String title = "";
    private String pendingText = "";
    public String detailText = "";
    public int entryCount;
    /**
     * Filled by openEntry and drawn as the scrolling text block at the top of drawListScreen.
     */
    public String[] wrappedLines;
    /**
     * Holds the total entry count for list screens; drawPostDetail reuses it for the number of
     * text rows the post takes.
     */
    public short itemCount2;
    /**
     * These ten fields are index values for the value shown on each settings row; each selects an
     * entry from a UiConfig label array in drawSettingsScreen.
     */
    private byte cursorItems;
    private byte cursorMenus;
    private byte cursorFriends;
    private byte cursorGroups;
    private byte cursorPages;
    private byte cursorActions;
    private byte cursorSlots;
    private byte cursorIcons;
    /**
     * Read as (cursorScroll >> 1) - 1, so it must be at least 2: 2 selects entry 0 and 6 selects
     * entry 2.
     */
    private byte cursorScroll;
    private byte cursorInbox;
    private String[] buttonLabels;
    public byte menuCursor;
    /**
     * The four column widths that drawMemberColumns uses to place level, name, info and score.
     */
    private int firstColumnWidth;
    private int secondColumnWidth;
    private int thirdColumnWidth;
    private int fourthColumnWidth;
    private int blinkCounter;
    /**
     * Height of the clip area in drawPostDetail, set there to GameConfig.mpBonus - 80 on every
     * frame.
     */
    private int imageBottom = 0;
    /**
     * Y where post content starts; contentHeight is measured from here.
     */
    private int contentTop2 = 42;
    private int contentHeight = 0;
    /**
     * Arrow positions and the row gap are worked out again on every call to drawSettingsScreen.
     */
    short leftArrowX;
    short rightArrowX;
    short listTopY;
    short rowGap2;
    /**
     * Entries 0 and 1 are both drawn by drawSettingsScreen, so the array must hold two animations
     * before that screen is painted.
     */
    private SpriteAnimation[] arrowIcons;
    private short arrowPadding = 9;
    /**
     * Halved in drawSettingsScreen to centre the arrows vertically inside a row.
     */
    private short arrowHeight = 15;
    /**
     * listX, listY, listWidth and contentTop3 form the tap rectangle for handleTouch: listWidth is
     * split into two halves, and contentTop3 is the height.
     */
    int listX;
    int listY;
    int listWidth;
    int contentTop3;
    public String noteText = "";

    // 绘制一行的四列数据，选中行高亮
    private void drawMemberColumns(Graphics g, Item2 item, short x, short y, short index, short selectedIndex) {
        this.scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        // Uses colour 0 when the item asks for the default colour; otherwise it uses the first
        // configured text colour.
        int color = item.useDefaultColor ? 0 : GameConfig.textColors[0];
        byte level = item.level;
        String name = item.name;
        String info = item.info;
        int score = item.score;
        // The last argument is true only on the selected row, which is how the highlight reaches
        // each cell.
        TextRenderer.drawCellText("" + level, x - 2, y, firstColumnWidth - 1, color, 0, selectedIndex == index);
        TextRenderer.drawCellText(name, x + firstColumnWidth - 1, y, secondColumnWidth - 4, color, 1, selectedIndex == index);
        TextRenderer.drawCellText(info, x + firstColumnWidth + secondColumnWidth - 2, y, thirdColumnWidth - 2, color, 1, selectedIndex == index);
        TextRenderer.drawCellText("" + score, x + firstColumnWidth + secondColumnWidth + thirdColumnWidth - 2 + fourthColumnWidth, y, fourthColumnWidth - 1, color, 2,
                selectedIndex == index);
    }

    /**
     * Clears eight cached references held on the GameState singleton; iconCache and arrowIcons on
     * this class stay as they are.
     */
    public void releaseResources() {
        GameState.getInstance().headerCache = null;
        GameState.getInstance().footerCache = null;
        GameState.getInstance().listCache = null;
        GameState.getInstance().iconData = null;
        GameState.getInstance().frameData = null;
        GameState.getInstance().layoutData = null;
        GameState.getInstance().textCache = null;
        GameState.getInstance().rowCache = null;
    }

    /**
     * 绘制NPC列表数据
     */
    private void drawNpcListScreen(Graphics g){
        paintHeaderPanel(g,"NPC列表");
        // 列表参数
        int listStartX=12;
        // For example, a font height of 16 puts the list at y 46, just below the header panel.
        int listStartY=GameConfig.fontHeight / 2 + 38;

        // Draws spriteList using the same shared cursor, scroll and row count that the other list
        // screens use.
        drawItemList(g,actionCode,GameState.getInstance().spriteList,(short)listStartX,(short)listStartY,cursorIndex,scrollOffset,visibleRows);
    }

    public void setMenuItems(String[] items) {
        // The cursor goes back to 0 whenever the labels are replaced, so an old position cannot
        // point past the end of a shorter array.
        menuCursor = 0;
        this.buttonLabels = items;
    }

    public void openEntry(short index) {
        // Both busy flags are set to 3 before the entry is read, so the screen counts as busy from
        // this point on.
        GameState.getInstance().connectState = 3;
        busyState = 3;
        PlayerData entry = (PlayerData)GameState.getInstance().todoList.elementAt(index);
        this.entryCount = entry.count;
        this.pendingText = entry.title;
        // The description is wrapped to the width given by TextRenderer.bottomOffset(), and
        // drawListScreen later draws these lines.
        this.wrappedLines = TextRenderer.wrapText(entry.description, TextRenderer.bottomOffset());
        // Scroll is reset before the mode switch, so the new text starts at the top.
        this.resetScroll();
        this.setMode(1, 100, 2);
    }

    /**
     * 进入邮件模式
     */
    public void loadPostList(short selectedRow) {
        // A null or empty list leaves an empty detail line and a count of 0, but the mode is still
        // switched below.
        if(GameState.getInstance().todoList==null || GameState.getInstance().todoList.isEmpty()){
            detailText="";
            itemCount2=0;
        }else{
            itemCount2 = (short) GameState.getInstance().todoList.size();
            // The cursor is clamped before it is read, so getSelectedRow() points at a valid
            // element when the sender is looked up.
            updateScroll(itemCount2, selectedRow, visibleRows);
            detailText = ((MessageEntry) GameState.getInstance().todoList.elementAt(getSelectedRow())).from;

            // The compose form's status is set only when at least one post exists.
            ComposeForm.getInstance().statusCode=1;
        }
        setMode(1, 4, 2);
    }

    /**
     * Works like loadPostList, except that elements are MenuData and the detail line is the
     * selected item's label.
     */
    public void loadFriendList(short selectedRow) {
        if(GameState.getInstance().todoList==null || GameState.getInstance().todoList.isEmpty()){
            detailText="";
            itemCount2=0;
        }else{
            itemCount2 = (short) GameState.getInstance().todoList.size();
            updateScroll(itemCount2, selectedRow, visibleRows);
            detailText = ((MenuData)GameState.getInstance().todoList.elementAt(getSelectedRow())).label;
        }
        setMode(1, 4, 2);
    }

    public void showMailDetail(short selectedRow) {
        if(!(GameState.getInstance().todoList==null || GameState.getInstance().todoList.isEmpty())){
            MessageEntry mailData = (MessageEntry)GameState.getInstance().todoList.elementAt(selectedRow);
            this.pendingText=    mailData.title;
             StringBuffer sb=new StringBuffer();
            // Builds four labelled lines joined by newlines (date, title, sender, content); the
            // last line has no newline after it.
            sb.append("Ngày:"+mailData.date);
            sb.append("\n");
            sb.append("Tiêu đề:"+this.pendingText);
            sb.append("\n");
            sb.append("Từ:"+mailData.from);
            sb.append("\n");
            sb.append("Nội dung email:"+mailData.content);
            // A new TextMenu is built, and its text is then set through TextMenu.getInstance()
            // straight after.
            new TextMenu("Thư", 0, actionCode);
            TextMenu.getInstance().setText(sb.toString());
        }else{
            // With no mail the screen switches to mode 100, the same mode that openEntry and an
            // empty enterScreen use.
            setMode(1, 100, 2);
        }
    }

    /**
     * The parameter cursorIndex shadows the field: it is used only in the first test, and the
     * field this.cursorIndex is the one that changes. Each branch moves things by at most one row
     * per call.
     */
    public void updateScroll(int totalItems, short cursorIndex, short maxVisibleRows) {
        // If the selected row is past the end, step back one row by scrolling up if possible,
        // otherwise by moving the cursor. For example, with 3 items, selection 3 and offset 0, the
        // field cursor goes from 3 to 2.
        if (cursorIndex > totalItems - 1) {
            if (this.scrollOffset > 0) {
                --this.scrollOffset;
            } else if (this.cursorIndex > 0) {
                --this.cursorIndex;
            }
        }
        // If the window runs past the end of a list longer than the window, scroll up one and move
        // the cursor down one so the same absolute row stays selected. For example, 10 items, 5
        // rows and offset 6 becomes offset 5.
        if (totalItems > maxVisibleRows && this.scrollOffset + maxVisibleRows > totalItems) {
            --this.scrollOffset;
            ++this.cursorIndex;
        }
    }

    private void drawMainMenu(Graphics graphics) {

        // 绘制标题和图标
        drawHeader(graphics, this.title, this.itemCount2, getSelectedRow(), this.visibleRows);
        // 绘制背景面板
        ButtonPainter.getInstance().drawPanel(4, 38, Colors.bottomY, GameConfig.mpBonus - 38 - 30, new int[] { 8142636, 14995858, 16314576 });
        // 绘制文本
        graphics.setColor(0);
        // Anchor 20 is TOP|LEFT in MIDP Graphics; the four lines start at y 43 and are spaced one
        // font height apart.
        graphics.drawString(UiConfig.contactInfo[0], 19, 38 + 5, 20);
        // The client version is added only to the second contact line.
        graphics.drawString(UiConfig.contactInfo[1]+ GameConfig.clientVersion, 19, 38 + 5 + GameConfig.fontHeight, 20);
        graphics.drawString(UiConfig.contactInfo[2], 19, 38 + 5 + GameConfig.fontHeight * 2, 20);
        graphics.drawString(UiConfig.contactInfo[3], 19, 38 + 5 + GameConfig.fontHeight * 3, 20);
    }

    private void drawListScreen(Graphics graphics, Vector data) {
        // 绘制标题和内容
        paintHeaderPanel(graphics, this.title);

        // The upper half of the screen, from y 42 to mpBonus/2, holds the scrolling text. For
        // example, mpBonus 320 gives a 118-pixel window, and the list then starts at y 164.
        int numMsgY = 42;
        int mSize=GameConfig.mpBonus >> 1;
        int windowHeight = mSize - numMsgY;
        int listStartY = (GameConfig.mpBonus >> 1) + 4;

        this.scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;

        TextRenderer.drawScrollingLines(graphics,this.wrappedLines, 12, numMsgY, windowHeight, 9263661, 20);
        // The return comes after the text is drawn, so the description still shows when there are
        // no list items.
        if (data == null || data.isEmpty()) {
            return;
        }
        drawItemList(graphics, this.actionCode, data, (short) 12,(short)listStartY, this.cursorIndex, this.scrollOffset, this.visibleRows);

    }

    private void drawPressAnyKey(Graphics graphics) {
        if(UiConfig.background!=null){
            Draw.drawImage(UiConfig.background, 0, 0, 0);

            // 按任意键继续（闪烁）
            if(blinkCounter++ % 3 == 0) {
                // Anchor 17 is TOP|HCENTER, so the prompt is centred around half of
                // GameConfig.hpBonus.
                Draw.drawText("Nhấn phím bất kỳ để tiếp tục",GameConfig.hpBonus >> 1, GameConfig.mpBonus >> 1,  16777215, 17);
            }
        }

    }

    private void drawPagedList(Graphics graphics, Vector data) {
        paintHeaderPanel(graphics, this.title);
        int startY =42;
        int maxY=  GameConfig.mpBonus - 30 - GameConfig.fontHeight - 10;
        this.scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;


        // 绘制页
        int currentPage=GameState.getInstance().playerCount;
        String text = "Đầu tiên"+currentPage+"Trang";
        int textW = GameConfig.defaultFont.stringWidth(text);
        int drawX= (GameConfig.hpBonus-textW)>>1;
        int drawY = GameConfig.mpBonus - GameConfig.fontHeight - 6 - 4;
        Draw.drawText(text, drawX,drawY, 0,20);

        // The two tab animations are loaded once on first use and kept in the static cache for
        // every later frame.
        if(iconCache==null){
            iconCache=new SpriteAnimation[2];
            for(int i=0;i<iconCache.length;i++){
                iconCache[i]=ImageLoader.load(1, ImageLoader.buildPath("tab",i+""), "tab", "tab","ui");
            }
        }
        // The two tab icons sit 36 pixels to the left and right of the centre line, level with the
        // middle of the page label.
        GameScreen2.getInstance().drawAnimationAt(graphics, iconCache[0], 0, 4, (GameConfig.hpBonus>>1)-36, drawY +(GameConfig.fontHeight>>1));
        GameScreen2.getInstance().drawAnimationAt(graphics, iconCache[1], -1, 6, (GameConfig.hpBonus>>1)+36, drawY +(GameConfig.fontHeight>>1));
        // Only null stops here, after the footer is drawn; an empty Vector still goes on to
        // drawItemList.
        if(data==null){
            return;
        }
        drawItemList(graphics, this.actionCode, data, (short) 12,(short) startY, this.cursorIndex, this.scrollOffset, this.visibleRows);

    }


    private void drawPostDetail(Graphics graphics, MenuData msg) {
        paintHeaderPanel(graphics, this.title);
        if (msg == null) {
            return;
        }
        int pmListStartX = 0;
        // Everything is clipped to a region that starts at y 40 and is mpBonus - 80 tall. For
        // example, mpBonus 320 gives 240.
        this.imageBottom =GameConfig.mpBonus - 38 - 30 - 12;
        int pmListStartY = 40;

        // This screen reserves only half of the scrollbar width, but each drawPostEntry call
        // recalculates it at full width, so replies wrap narrower than the title and content
        // blocks.
        this.scrollbarWidth=GameScreen2.getInstance().sliderVisible ? (ScrollList.barWidth>>1) : 0;
        Draw.setClip(pmListStartX,pmListStartY,GameConfig.hpBonus,imageBottom);

        // 内容数据
        int currentY=this.contentTop2;
        int  leftPadding2 = 12;
        int msgWrapWidth = GameConfig.hpBonus-36 - scrollbarWidth;
        String content2="Tiêu đề:"+msg.caption;
        String[] wrappedLines2 = TextRenderer.wrapText(content2, msgWrapWidth);

        Draw.drawRoundedFrame( leftPadding2,currentY,GameConfig.hpBonus-leftPadding2*2 -scrollbarWidth,GameConfig.fontHeight*wrappedLines2.length, new int[]{15195580},true);

            for (int i2 = 0; i2 < wrappedLines2.length; ++i2) {
                int drawX2 = leftPadding2 + 2;
                // Lines after the first get a leading space, which indents wrapped text under the
                // label.
                if (i2 == 0) {
                    Draw.drawText(wrappedLines2[0], drawX2, currentY+1, 0x00000000,20);
                }else{
                    Draw.drawText(" "+wrappedLines2[i2], drawX2, currentY+1, 0x00000000,20);
                }

                // Title rows step by fontHeight + 1, while the frame behind them is sized at
                // fontHeight per line.
                currentY += GameConfig.fontHeight + 1;
            }
            String content="Nội dung:"+msg.note;
            String[] wrappedLines = TextRenderer.wrapText(content, msgWrapWidth);
            Draw.drawRoundedFrame( leftPadding2,currentY,GameConfig.hpBonus-leftPadding2*2 -scrollbarWidth,GameConfig.fontHeight*wrappedLines.length, new int[]{15195580},true);

            for (int i2 = 0; i2 < wrappedLines.length; ++i2) {
                int drawX2 = leftPadding2 + 2;
                if (i2 == 0) {
                    Draw.drawText(wrappedLines[0], drawX2, currentY+1, 0x00000000,20);
                }else{
                    Draw.drawText(" "+wrappedLines[i2], drawX2, currentY+1, 0x00000000,20);
                }

                currentY += GameConfig.fontHeight;
            }

        // Each reply is drawn below the previous one; drawPostEntry returns the y where the next
        // reply should start.
        if(msg.items!=null){
            Vector datas=msg.items;
            for (int i2 = 0; i2 < datas.size(); ++i2) {
                currentY=drawPostEntry(i2,currentY, (MenuData)datas.elementAt(i2));
            }
        }


        // The measured height decides the scroll range. For example, 480 pixels of content at font
        // height 16 gives itemCount2 30, and the value passes through a byte first, so counts
        // above 127 wrap.
        this.contentHeight = currentY - this.contentTop2;
        // The full clip is restored before anything else is drawn.
        Draw.setClip(0,0,GameConfig.hpBonus,GameConfig.mpBonus);
        this.visibleRows = (byte)(imageBottom / GameConfig.fontHeight);
        this.itemCount2 = (short)(byte)(this.contentHeight / GameConfig.fontHeight);

    }

    /**
     * Returns the y just below this entry, which includes the label row, any wrapped caption rows
     * and the summary row.
     */
    private int drawPostEntry(int i, int y, MenuData mailData2) {
        this.scrollbarWidth = GameScreen2.getInstance().sliderVisible ? (int) ScrollList.barWidth : 0;
        int drawY = y;
        int leftPadding = 12;
        int iconWidth =16;
        int pmListLabelWidth = GameConfig.defaultFont.stringWidth(mailData2.label+"："); // 标签宽度
        GameConfig.defaultFont.stringWidth(mailData2.caption);
        int pmListDateWidth = GameConfig.defaultFont.stringWidth(mailData2.summary); // 时间宽度
        // The summary is right-aligned by its own width. For example, with hpBonus 240 and a
        // 50-pixel summary, this is 178, and the summary is drawn at x 173.
        int pmListSeparatorWidth = GameConfig.hpBonus - leftPadding  - pmListDateWidth;
        int topMargin=3;
        // Entries with enabled set are shifted right by a further 16 pixels, the icon width.
        Draw.drawText(mailData2.label+"："+"\t", topMargin + (mailData2.enabled ?   leftPadding+iconWidth : leftPadding), drawY, mailData2.primaryColor, 20);

        String extraText="";
        int contentStart=leftPadding+4;
        // drawX is the room left to the right of the label; it becomes the wrap width for the
        // first caption line.
        int drawX=GameConfig.hpBonus - (leftPadding + pmListLabelWidth)-topMargin-12-4- scrollbarWidth;
        // 标签后剩余空间足够时，首行内容紧跟标签显示
        if(pmListLabelWidth < GameConfig.hpBonus - 36 && drawX > 2 * GameConfig.chatLabelWidth){
            String[] msgLines=TextRenderer.wrapText(mailData2.caption, drawX);
            int firstW=GameConfig.defaultFont.stringWidth(msgLines[0]);
            Draw.drawText(msgLines[0], leftPadding + pmListLabelWidth + topMargin + 2, drawY, mailData2.secondaryColor,20);
            for(int c=1;c<msgLines.length;c++){
                // The remaining lines are joined with no separator and wrapped again later at full
                // width.
                extraText+=msgLines[c];
            }
        }else{
            extraText=mailData2.caption;
        }

        if(extraText!=null && !extraText.equals("")){
            String[] msgLines=TextRenderer.wrapText(extraText, GameConfig.hpBonus-36- scrollbarWidth);
            for(int i12=0;i12<msgLines.length;i12++){
                // Each extra caption line moves down one row before it is drawn, so the first one
                // lands just below the label row.
                drawY+=GameConfig.fontHeight;
                Draw.drawText(msgLines[i12], contentStart,drawY, mailData2.secondaryColor,20);
                if(i12==msgLines.length-1){
                    int endX=contentStart+GameConfig.defaultFont.stringWidth(msgLines[i12]);
                    // If the last caption line reaches into the summary's x range, an extra row is
                    // added so the summary does not overlap it.
                    if(endX>pmListSeparatorWidth){
                        drawY+=GameConfig.fontHeight;
                    }
                }
            }
        }else{
            // With no overflow text, the summary simply goes on the row below the label.
            drawY+=GameConfig.fontHeight;
        }

        Draw.drawText(mailData2.summary, pmListSeparatorWidth-3-2, drawY, mailData2.accentColor,20);
        drawY+=GameConfig.fontHeight;
        return drawY;
    }

    private void drawSettingsScreen(Graphics graphics) {
        // The scroll panel is drawn first, and the title and background are painted over it.
        GameScreen2.getInstance().drawScrollPanel(graphics, (short)itemCount2, 17,getSelectedRow(), visibleRows);
        ButtonPainter.getInstance().drawTitledBox(graphics, "Cài đặt",9263661 , Colors.centerX, 0, Colors.panelHeight, 30);
        // 绘制背景面板
        ButtonPainter.getInstance().drawPanel(2, 36, Colors.bottomY, GameConfig.mpBonus - 38 - 30-2, new int[] { 8142636, 14995858, 16314576 });

        // 绘制右侧滚动条
        GameScreen2.getInstance().drawProgressBar(graphics, GameConfig.hpBonus -12, 33,GameConfig.mpBonus - 30, 5, UiConfig.chatChannels.length, focusColumn, false);
        // 绘制设置列表
        int dx1=30;
        int startY=50;
        //文字宽度
        short textMaxWidth=(short)(dx1+GameConfig.defaultFont.stringWidth("Chặn người chơi")+20);
        short arrowW=(short)(GameConfig.hpBonus-textMaxWidth-40);
        short itemRowH=(short)(GameConfig.fontHeight+5);
        // Spare height below y 50, after six rows and a 30-pixel footer, is shared out as the gap
        // between rows. For example, mpBonus 320 and font height 16 give rows of 21 pixels and
        // gaps of 19.
        int available=GameConfig.mpBonus-startY-30-6*itemRowH;
        rowGap2=(short)(available/6);
        leftArrowX=(short)(textMaxWidth-arrowPadding-2);
        rightArrowX=(short)(textMaxWidth+arrowW+arrowPadding+2);
        listTopY=(short)(startY+2);
        graphics.setClip(dx1,startY,GameConfig.hpBonus,GameConfig.mpBonus-40-50);
        for (int i = 0; i < UiConfig.chatChannels.length; ++i) {

           // 按钮背景绘制
            Draw.drawRoundedFrame(textMaxWidth, startY + (itemRowH+rowGap2) * i, arrowW, itemRowH,new int[] { 16777215, 14995858 },true);
            // 按钮线段
            Draw.drawRoundRect(textMaxWidth, startY + (itemRowH+rowGap2) * listWindowSize, arrowW-1, itemRowH-1, 2, 2, 16711680);
            // 选择按钮绘制左右箭头
            if (listWindowSize == i) {
                this.arrowIcons[0].paintSequence(graphics,leftArrowX+arrowPadding,startY + (itemRowH+rowGap2) * i+2+(arrowHeight>>1));
                this.arrowIcons[1].paintSequence(graphics,rightArrowX-arrowPadding,startY + (itemRowH+rowGap2) * i+2+(arrowHeight>>1));
            } else {
                this.arrowIcons[0].paintSequenceAt(graphics,0,0,leftArrowX+arrowPadding,startY + (itemRowH+rowGap2) * i+2+(arrowHeight>>1));
                this.arrowIcons[0].paintSequenceAt(graphics,2,0,rightArrowX-arrowPadding,startY + (itemRowH+rowGap2) * i+2+(arrowHeight>>1));
            }
            // Labels are moved up by listScroll rows, while the row frames use i directly.
            Draw.drawTextShadow(UiConfig.chatChannels[i], dx1, startY + (itemRowH+rowGap2) * (i-listScroll), 16766720, 0,20);
        }
        // Each settings row shows one value, chosen from a UiConfig label array by that row's own
        // cursor field.
        Draw.drawTextFlags(UiConfig.rankLabels[this.cursorSlots], textMaxWidth, startY + (itemRowH+rowGap2) * (0-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.openCloseLabels[this.cursorItems], textMaxWidth, startY + (itemRowH+rowGap2) * (1-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.openCloseLabels[this.cursorGroups], textMaxWidth, startY + (itemRowH+rowGap2) * (2-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.openCloseLabels[this.cursorPages], textMaxWidth, startY + (itemRowH+rowGap2) * (3-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.openCloseLabels[this.cursorActions], textMaxWidth, startY + (itemRowH+rowGap2) * (4-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.columnHeaders[this.cursorIcons], textMaxWidth, startY + (itemRowH+rowGap2) * (5-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.openCloseLabels[this.cursorMenus], textMaxWidth, startY + (itemRowH+rowGap2) * (6-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.openCloseLabels[this.cursorFriends], textMaxWidth, startY + (itemRowH+rowGap2) * (7-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.lineCountLabels[(this.cursorScroll >> 1) - 1], textMaxWidth, startY + (itemRowH+rowGap2) * (8-listScroll), arrowW, itemRowH, (short)3, 0);
        Draw.drawTextFlags(UiConfig.openCloseLabels[this.cursorInbox], textMaxWidth, startY + (itemRowH+rowGap2) * (9-listScroll), arrowW, itemRowH, (short)3, 0);

        // The full-screen clip is put back so later drawing is not limited to the settings area.
        graphics.setClip(0,0,GameConfig.hpBonus,GameConfig.mpBonus);

    }

    /**
     * An empty or null list gives a count of 0 and mode 100; a non-empty one gives mode 4 plus a
     * filled hpValues array.
     */
    public void enterScreen() {
        if(GameState.getInstance().todoList==null || GameState.getInstance().todoList.isEmpty()){

            this.itemCount2=0;
            setMode(1, 100, 2);
        }else{
            itemCount2 = (short) GameState.getInstance().todoList.size();
            setMode(1, 4, 2);
            GameState.getInstance().hpValues=Draw.createFilledArray(TextRenderer.bottomOffset(),(short)GameConfig.fontHeight,1144385017);
            // updateScroll runs before visibleRows is reset below, so the clamp uses whatever row
            // count was there before.
            updateScroll(itemCount2, getSelectedRow(), visibleRows);
        }
        GameState.getInstance().connectState = 1;
        visibleRows = (byte) GameConfig.rowCount;
    }

    private void handleTouch() {
        // 点击左半边
        if (GameScreen2.getInstance().consumeTapInside(this.listX,this.listY, listWidth>>1, this.contentTop3)) {
            if( GameState.getInstance().infoDialog!=null){
                GameState.getInstance().infoDialog.setActive(false);
            }
            if( GameState.getInstance().warningDialog!=null){
                GameState.getInstance().warningDialog.setActive(false);
            }
            this.handleKeyPrevious();
            TextRenderer.pageVisible=true;
        }
        // 点击右半边
        else if (GameScreen2.getInstance().consumeTapInside(this.listX + (listWidth>>1),this.listY, listWidth>>1, this.contentTop3)) {
            if( GameState.getInstance().infoDialog!=null){
                GameState.getInstance().infoDialog.setActive(false);
            }
            if( GameState.getInstance().warningDialog!=null){
                GameState.getInstance().warningDialog.setActive(false);
            }
            this.handleKeyNext();
            TextRenderer.pageVisible=true;
        }


        // Runs on every call. If the warning dialog is already closed, it is ticked and a
        // confirmation opens the item dialog; if it is open, it is ticked and, if that tick closes
        // it, the info dialog is deactivated and resourceCache is reactivated.
        if(GameState.getInstance().warningDialog!=null){
            if(GameState.getInstance().warningDialog.isClosed()){
                GameState.getInstance().warningDialog.tick();
                if(GameState.getInstance().warningDialog.isConfirmed()){
                    showItemDialog();
                }
            }else{
                GameState.getInstance().warningDialog.tick();
                if(GameState.getInstance().warningDialog.isClosed()){
                    if( GameState.getInstance().infoDialog!=null){
                        GameState.getInstance().infoDialog.setActive(false);
                    }
                    TextRenderer.pageVisible=false;
                    GameState.resourceCache.setActive(true);
                }
            }
        }

        // The info dialog follows the same closed/open logic, but it is refreshed first and does
        // not touch resourceCache when it closes.
        if(GameState.getInstance().infoDialog!=null){
            GameState.getInstance().infoDialog.refresh();
            if(GameState.getInstance().infoDialog.isClosed()){
                GameState.getInstance().infoDialog.tick();
                if(GameState.getInstance().infoDialog.isConfirmed()){
                    showItemDialog();
                }
            }else{
                GameState.getInstance().infoDialog.tick();
                if(GameState.getInstance().infoDialog.isClosed()){
                    if( GameState.getInstance().warningDialog!=null){
                        GameState.getInstance().warningDialog.setActive(false);
                    }
                    TextRenderer.pageVisible=false;
                }
            }
        }

    }

}
