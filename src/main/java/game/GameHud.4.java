/*
 * Runs the battlefield HUD: it queues chat and message lines, experience and money popups, single
 * floating texts and active status icons with their cached images, then paints them relative to
 * the player's screen position. handleEvent stores each incoming Record in GameState.enemyList,
 * replacing a transient record at the tail, and dispatches on its kind to BattleUi requests.
 * refreshTargets rebuilds GameState.packetBuffer as indices into drawQueue, so it must run before
 * applyStatus or applyBonus, and again after insertEntry shifts the queue. Most state lives in
 * shared singletons (GameState, BattleUi, BattlePlayer), reached through getInstance on each use.
 */
package game;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战场 HUD：事件处理、消息与聊天记录、状态图标、经验金钱气泡及飘字绘制
 */
public class GameHud implements PanelLayout, GameScreen {

    private final String timeLabel = "决斗剩余时间";
    private final String labelUnitA = "秒";
    public final String questionMark = "？";
    public final String confirmPromptText = "想要复活你，是否接收？";
    public final String chatHistoryLabel = "聊天记录";
    public final String viewLabel = "查　　看";
    public final String privateChatLabel = "私　　聊";
    public final String teamInviteLabel = "队伍邀请";
    private final String duelStartText = "决斗开始！";
    /**
     * Reset to 0 by handleEvent for any record whose count is not 200000 or 700000; matchesBattle
     * compares it against its second argument.
     */
    public int pendingCount;
    public String hoverName = null;
    public int attackCount;
    public int duelTargetId;
    public int duelTimeLeft;
    private static GameHud instance;
    private Vector chatLines;//聊天显示行
    private boolean countdownRunning = false;
    /**
     * Selects what paintState draws while the countdown runs: values below 2 paint MessageLayout,
     * 2 paints the chat log; showMessage also resets the countdown when it is 2.
     */
    public byte state = 0;
    private short[][] areaPoints;
    /**
     * Each row holds value, kind (0 for experience, otherwise money) and a vertical lift;
     * paintExpPopups skips rows whose lift is 0 and raises the others by the lift.
     */
    private int[][] expPopups;//经验和金钱气泡
    public byte encounterRate;
    private int selectedMonster;
    private int selectedTarget;
    /**
     * Status ids taken from PanelLayout.levelThresholds, kept without duplicates and set to null
     * when the last one is removed.
     */
    private short[] activeStates; //状态列表
    public Hashtable imageCache;//图片缓存，状态图片
    /**
     * Copied from MessageLayout.drawnLines while messages are painted, and set to 0 when neither
     * the message layout nor the chat log is shown.
     */
    private byte layoutHeight = 0;//消息区已绘制行数
    public byte iconIndexA;
    /**
     * Slide offset of the panel, moved by scroll and kept between 0 and iconIndexA +
     * GameConfig.rowGapA + 5.
     */
    private int lastIndex;
    private boolean panelHidden;
    /**
     * Holds at most one FloatingEffect, because addFloatingText only adds to an empty list.
     */
    private Vector pendingList;  //飘字列表
    private int toastX=0;//初始X轴
    private int offsetY=-20;//初始Y轴
    /**
     * Set when a toast is queued and cleared when removeExpiredToasts drops it.
     */
    private boolean showExtraLayer;
    private byte alignLeft = 1;  //对齐 状态--左
    private byte alignRight = 2; //对齐 状态--右


    /**
     * 面板滑动：每次移动 8，范围 0 到 iconIndexA + rowGapA + 5
     */
    private void scroll() {
        // When hidden, the panel moves toward the limit, otherwise toward 0, by 8 per call; for
        // example, with a limit of 40, an offset of 36 becomes 44 and is clamped to 40.
        if (panelHidden) {
            lastIndex += 8;
            if (lastIndex >= iconIndexA + GameConfig.rowGapA+5) {
                lastIndex = iconIndexA + GameConfig.rowGapA+5;
            }
        } else {
            lastIndex -= 8;
            if (lastIndex <= 0) {
                lastIndex = 0;
            }
        }
    }

    // state 小于 2 时绘制消息布局，等于 2 时绘制聊天记录
    private void paintState(Graphics graphics) {
        // Both drawing branches need the countdown running; otherwise the drawn-line count falls
        // back to 0.
        if (countdownRunning && state < 2) {
            MessageLayout.getInstance().paint(graphics);
            layoutHeight = MessageLayout.getInstance().drawnLines;
        } else if (countdownRunning && state == 2) {
            if (chatLines != null) {
                drawChatLog(graphics);
            }
        } else {
            layoutHeight = 0;
        }
    }

    /**
     * 添加经验或金钱气泡，kind 为 0 表示经验，其余表示金钱
     */
    public void addExpPopup(int val, int kind) {
        // The first popup gets a lift of 1; later calls grow the array by one row, copying the old
        // row references, so earlier rows keep their values.
        if (expPopups == null) {
            expPopups = new int[1][3];
            expPopups[0][2] = 1;
        } else {
            int[][] tmp = expPopups;
            expPopups = new int[tmp.length + 1][3];
            System.arraycopy(tmp, 0, expPopups, 0, tmp.length);
        }
        expPopups[expPopups.length - 1][0] = val;
        expPopups[expPopups.length - 1][1] = kind;
    }
    private void paintExpPopups(Graphics graphics) {
        // Popups sit 30 pixels right of the player in screen coordinates (world position minus the
        // view origin).
        int posX = BattlePlayer.instance.posX-GameState.getInstance().viewX + 30;
        int posY = BattlePlayer.instance.posY-GameState.getInstance().viewY;
        int border = 20;
        // Past three quarters of the map width the popups move to 10 pixels left of the player
        // with border 24; for example, with 40 columns the limit is 40*3/4 = 30, so screenRow 31
        // switches sides.
        if (BattlePlayer.instance.screenRow>( WorldMap.getInstance().cols*3/4)){
            posX = BattlePlayer.instance.posX- GameState.getInstance().viewX - 10;
            border =24;
        }
        for (int i = 0; i < expPopups.length; i++) {
            if (expPopups[i][2] > 0) {
                if (expPopups[i][1] == 0) {
                    // 经验：黄色
                    TextRenderer.drawOutlinedText(graphics, "经验" + expPopups[i][0],
                            posX, posY - expPopups[i][2],
                            0xFFF000, 0xE8CFFB, border);

                } else {
                    // 金钱：橙色
                    TextRenderer.drawOutlinedText(graphics, "金钱" + expPopups[i][0],
                            posX, posY - expPopups[i][2],
                            0xFF8A00, 0xEDEDD5, border);
                }
            }
        }

    }
    //添加飘字
    public void addFloatingText(String text) {
        // A new text is dropped while one is still pending, so only one toast shows at a time.
        if (pendingList.isEmpty()) {
            pendingList.addElement(new FloatingEffect((byte) 5, (byte) 13, text,toastX, offsetY));
            showExtraLayer = true;
        }
    }
    private void paintToasts(Graphics graphics) {
        int posX = 0;
        int border = 0;
        // Toasts are drawn 12 pixels below the player's screen Y and 20 pixels to the side the
        // player faces.
        int posY =BattlePlayer.instance.posY-GameState.getInstance().viewY+12;
        byte align = alignmentFor(BattlePlayer.instance.facing);
        if (align == alignRight) {
            posX = BattlePlayer.instance.posX- GameState.getInstance().viewX+ 20;
            border =20;
        } else if (align == alignLeft) {
            posX = BattlePlayer.instance.posX - GameState.getInstance().viewX - 20;
            border =24;
        }

        for (int i = 0; i < pendingList.size(); i++) {
            FloatingEffect t = (FloatingEffect) pendingList.elementAt(i);
            // Each toast is shifted further left by its own delay.
            t.draw(graphics, posX - t.delay, posY,border);
        }
    }
    /**
     * Facing 4 maps to left alignment; every other facing, 3 included, maps to right.
     */
    private byte alignmentFor(byte facing) {
        byte align = alignRight;
        if (facing == 3) {
            align = alignRight;
        } else if (facing == 4) {
            align = alignLeft;
        }
        return align;
    }
    private void removeExpiredToasts() {
        if (pendingList != null) {
            int i = 0;
            // The index only advances when the toast is kept, because removeElementAt shifts the
            // following toasts down into slot i.
            while (i < pendingList.size()) {
                FloatingEffect t = (FloatingEffect) pendingList.elementAt(i);
                // update returning false marks the toast as expired.
                if (t.update()) {
                    i++;
                } else {
                    pendingList.removeElementAt(i);
                    showExtraLayer = false;
                }
            }
        }
    }
    //添加消息
    public void showMessage(String message, byte color) {
        // Color codes 1 to 4 select the colors below; any other code leaves 0, which is black.
        int colorValue = 0;

        switch (color) {
            case 1: // 红色
                colorValue = 0xFF0000;
                break;
            case 2: // 暗红色
                colorValue = 0x561717;
                break;
            case 3: // 绿色
                colorValue = 0x016701;
                break;
            case 4: // 蓝色
                colorValue = 0x0000FF;
                break;
      
        }
        if (state == 2) resetCountdown();
        // The message is split into display lines at GameConfig.armorMax before being queued.
        String[] lines = TextRenderer.wrap(message,    GameConfig.armorMax);
        if (chatLines == null) {
            chatLines = new Vector(1, 1);
        }
        final byte maxVisibleLines = 10;
        for (byte i = 0; i < lines.length; i++) {
            Attribute entry = new Attribute();
            entry.color = colorValue;
            entry.text = lines[i];
            chatLines.addElement(entry);
        }
        // Only the newest 10 wrapped lines are kept; for example, 8 lines plus 3 new ones give 11,
        // so one line is removed from the front, and a negative overflow removes nothing.
        byte overflow = (byte) (chatLines.size() - maxVisibleLines);
        for (byte i = 0; i < overflow; i++) {
            // 移除最旧的行
            chatLines.removeElementAt(0);
        }
        // The unwrapped message is also archived in GameState.skillList; since each call adds one
        // entry and removes at most one, the archive stays within GameConfig.chatLogLimit once it
        // is within it.
        if (GameState.getInstance().skillList == null) {
            GameState.getInstance().skillList = new Vector(1, 1);
        }
        Attribute archiveEntry = new Attribute();
        archiveEntry.color = colorValue;
        archiveEntry.text = message;
        GameState.getInstance().skillList.addElement(archiveEntry);
        if (GameState.getInstance().skillList.size() > GameConfig.chatLogLimit) {
            GameState.getInstance().skillList.removeElementAt(0);
        }
        // A new message while the map panel exists takes the screen out of game mode, and a battle
        // UI in phase 42 is reset to phase 20 with its input wait cleared.
        if (GameScreen2.getInstance().mapPanel != null) {
            GameScreen2.getInstance().setInGame( false);
            if (BattleUi.getInstance().getPhase() == 42) {
                BattleUi.getInstance().waitingInput = false;
                BattleUi.getInstance().resetPrompt();
                BattleUi.getInstance().setPhase((byte) 20);
            }
        }
    }

    public void handleEvent(Record record) {
        try {
            // isDirty stays false while the record is handled and is set true after the try block,
            // even when an exception was caught.
            GameState.getInstance().isDirty = false;
            if(record.count!=200000&&record.count!=700000)
            pendingCount=0;
            if (GameState.getInstance().enemyList == null) {
                GameState.getInstance().enemyList = new Vector(1, 1);
            }else{//移除末尾的旧事件
                // If the last stored record has one of these kinds, it is replaced by the new one,
                // so at most one record of these kinds sits at the tail; an empty but non-null
                // list makes elementAt throw, and the catch below leaves the record unstored.
                byte kind = ((Record)GameState.getInstance().enemyList.elementAt(GameState.getInstance().enemyList.size()-1)).kind;
                if(kind == 12 || kind == 13 || kind == 16 ||kind == 17 ||kind == 15||kind == -12 ||kind == 14 || kind == 22 ){
                    GameState.getInstance().enemyList.removeElementAt(GameState.getInstance().enemyList.size()-1);
                }
            }
            GameState.getInstance().enemyList.addElement(record);
            BattleUi.getInstance().refresh();
            // Kinds 0 and 16 are only stored; every kind without a case ends in a sendPointer(0,
            // 0, 0) call.
            switch (record.kind) {
                case 0:
                case 16:
                    break;
                case 10:
                    BattleUi.getInstance().refreshLayout();
                    break;
                case 11:
                case 14:
                case 22:
                    BattleUi.getInstance().sendRequest((byte) 0x01, GameState.getInstance().serverUrl);
                    BattleUi.getInstance().refreshLayout();
                    BattleUi.getInstance().refresh();
                    break;
                case 12: // 关闭
                    BattleUi.getInstance().closeMenu();
                    break;
                case 13:
                    // Modes 10 and 21 to 25 send request -43 to the server URL; every other mode
                    // sends -39.
                    if (record.mode == 10
                    || record.mode == 21
                    || record.mode == 22
                    || record.mode == 23
                    || record.mode == 24
                    || record.mode == 25) {
                        BattleUi.getInstance().sendRequest((byte) -43, GameState.getInstance().serverUrl);
                    } else {
                        BattleUi.getInstance().sendRequest((byte) -39, GameState.getInstance().serverUrl);
                    }
                    break;
                case 15:
                    // Kind 15 sends the pending request and moves the selection back to slot 0 and
                    // index 0.
                    BattleUi.getInstance().sendRequest((byte) -127, BattleUi.getInstance().pendingRequest);
                    BattleUi.getInstance().selectSlot((short) 0);
                    BattleUi.getInstance().selectedIndex = (byte) (0);
                    break;
                case 17:
                    BattleUi.getInstance().sendRequest((byte) -44, GameState.getInstance().serverUrl);
                    // After request -44 the retry count is set to 3.
                    GameState.getInstance().retryCount = 3;
                    break;
                case 23:
                    // Kind 23 copies the record's title, data and hints into GameState before
                    // switching the compose form to mode 21.
                    GameState.getInstance().serverName = record.title;
                    GameState.getInstance().rsaKey = record.data;
                    GameState.getInstance().optionLabels = record.hints;
                    ChatComposeForm.getInstance().setMode((byte) 21);
                    break;
                
                default:
                    GameScreen3.getInstance().sendPointer((short) 0, (short) 0, 0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameState.getInstance().isDirty = true;
    }


    public Npc getMonsterById(int npcId) {
        // The cache is created on first use, and lookups hold its lock; an unknown id returns null
        // from Hashtable.get.
        if (GameState.getInstance().spriteCache == null) {
            GameState.getInstance().spriteCache = new Hashtable();
        }
        synchronized (GameState.getInstance().spriteCache) {
            return (Npc) GameState.getInstance().spriteCache.get(new Integer(npcId));
        }
    }

    public void pickRandomMonster() {
        Random rand = new Random();
        // The encounter chance is encounterRate * 10 percent; for example, a rate of 3 passes for
        // draws 0 to 29 out of 0 to 99, and a rate of 0 never passes, so the modulo below never
        // divides by 0.
        if (Math.abs(rand.nextInt()) % 100 < encounterRate * 10) {
            // The chosen slot ranges from 0 to encounterRate - 1.
            byte targetSlot = (byte) (Math.abs(rand.nextInt()) % encounterRate);
            byte slotCounter = 0;
            if (GameState.getInstance().spriteCache == null || GameState.getInstance().spriteCache.isEmpty()) {
                return;
            }
            Enumeration monsters = GameState.getInstance().spriteCache.elements();
            while (monsters.hasMoreElements()) {
                Npc monster = (Npc) monsters.nextElement();
                // Only monsters with lines and a lineCount of 0 count; the one at position
                // targetSlot among them, in enumeration order, is marked with lineCount 1, and
                // with fewer candidates nothing is picked.
                if (monster.lines != null && monster.lineCount == 0) {
                    if (slotCounter >= targetSlot) {
                        monster.lineCount = 1;
                        selectedMonster = monster.id;
                        return;
                    }
                    slotCounter++;
                }
            }
        }
    }

    public void pickRandomTarget() {
        Random rand = new Random();
        // stringTable must be non-empty, since its size is the divisor.
        int targetIndex = Math.abs(rand.nextInt()) % GameState.getInstance().stringTable.size();
        int idx = 0;
        Enumeration playerList = GameState.getInstance().stringTable.elements();
        while (playerList.hasMoreElements()) {
            Object currentObj = playerList.nextElement();
            if (targetIndex != idx) {
                idx++;
                continue;
            }
            MapActor target = (MapActor) currentObj;
            // If the entry at the drawn index has no sprite or is already spawned, the method
            // returns without trying another.
            if (target != null && target.sprite != null && target.spawnState == 0) {
                target.spawnState = 1;
                selectedTarget = target.id;
            }
            return;
        }
    }

    public boolean matchesBattle(int t, int m) {
        // True only when settings exist, the line count equals t and pendingCount equals m.
        if (GameState.getInstance().settings == null) {
            return false;
        }
        if (GameState.getInstance().lineCount != t) {
            return false;
        }
        if (pendingCount != m) {
            return false;
        }
        return true;
    }

    public boolean isCurrentPhase(int p) {
        // Returns false when no BattleUi instance exists, before getInstance is called.
        if (BattleUi.instance == null) {
            return false;
        }
        if (BattleUi.getInstance().getPhase() != p) {
            return false;
        }
        return true;
    }

    public boolean isCurrentScene(int s) {
        // False when there is no status panel, whatever the scene.
        if (GameScreen2.getInstance().statusPanel == null) {
            return false;
        }
        if (BattleNotifier.getInstance().currentScene != s) {
            return false;
        }
        return true;
    }


    public void updateItemState(int itemId, byte level) {
        Object entry = null;
        // itemId is a position in recordList; setSlotSkill receives the old targetSlot as its last
        // argument before it is overwritten, then command 2 reports the new level.
        ActorState actorState = (ActorState) GameState.getInstance().recordList.elementAt(itemId);
        setSlotSkill(level, actorState.level, actorState.pixelX, actorState.displayName, itemId, actorState.targetSlot);
        actorState.targetSlot = level;
        GameScreen3.getInstance().sendCommand((byte) 2, actorState.level, level);
    }
    public void updatePlayerState(Integer key, byte level) {
        RecordData entry = (RecordData) GameState.getInstance().pageTable.get(key);
        // Nothing changes or gets sent when the level already matches; otherwise setSlotItem gets
        // the old firstLink before it is replaced and command 3 is sent.
        if (entry.firstLink == level) {
            return;
        }
        setSlotItem(level, entry.version, 0, 0, 0, entry.flags, entry.subtitle, entry.firstLink);
        entry.firstLink = level;
        GameScreen3.getInstance().sendCommand((byte) 3, entry.version, level);
    }


    public void applyState(byte targetId, byte level) {
        setSlotShortcut(targetId, level);
        // The command carries level first and targetId second, the reverse of this method's
        // parameters.
        GameScreen3.getInstance().sendCommand((byte) 1, (int) level, targetId);
    }

    //添加状态图片
    public void loadStateImage(short id) {
        // Images are keyed by Short id and loaded only when absent; a null load is not stored, so
        // a later call tries again.
        if (imageCache == null) {
            imageCache = new Hashtable(1);
        }
        if (!GameHud.getInstance().imageCache.containsKey(new Short(id))) {
            Image image = SpriteFactory.loadImage(id + "", "states");
            if (image != null) {
                GameHud.getInstance().imageCache.put(new Short(id), image);
            }
        }
    }
    //删除状态图片
    public void unloadStateImage(short id) {
        if (imageCache == null) {
            imageCache = new Hashtable(1);
        }
        if (imageCache != null && GameHud.getInstance().imageCache.containsKey(new Short(id))) {
            SpriteFactory.loadImage(id + "", "states");
            Object released = null;
            // Drops the cached image for this status id.
            GameHud.getInstance().imageCache.remove(new Short(id));
        }
    }
    //获取状态图片
    public Image getStateImage(short id) {
        Image image = null;
        // Returns null for an uncached id; the cache must already exist, which loadStateImage or
        // unloadStateImage ensures.
        if (GameHud.getInstance().imageCache.containsKey(new Short(id))) {
            image = (Image) GameHud.getInstance().imageCache.get(new Short(id));
        }
        return image;
    }


    public void addState(short id) {// id 为状态表下标
        // id is an index into PanelLayout.levelThresholds, and the stored value is the table
        // entry.
        short stateId = PanelLayout.levelThresholds[id];
        if (activeStates == null) {
            activeStates = new short[]{stateId};
            loadStateImage(stateId);
        } else {
            // An already active status leaves the list unchanged.
            for (int i = 0; i < activeStates.length; i++) {
                if (activeStates[i] == stateId) {
                    return;
                }
            }
            short[] tmp;
            // Index 5 is put first and every other index is appended; for example, [a, b] plus
            // index 5 gives [s5, a, b].
            if (id != 5) {
                tmp = activeStates;
                activeStates = new short[tmp.length + 1];
                System.arraycopy(tmp, 0, activeStates, 0, tmp.length);
                activeStates[activeStates.length - 1] = stateId;
            } else {
                tmp = activeStates;
                activeStates = new short[tmp.length + 1];
                System.arraycopy(tmp, 0, activeStates, 1, tmp.length);
                activeStates[0] = stateId;
            }
            loadStateImage(stateId);
        }
    }
    public void removeState(short id) {
        // The argument is mapped through the same table as in addState before searching.
        id = PanelLayout.levelThresholds[id];
        if (activeStates == null) {
            return;
        }
        if (activeStates.length == 1 && activeStates[0] == id) {
            activeStates = null;
        } else {
            int i = 0;
            while (true) {
                // An id that is not in the list leaves it unchanged.
                if (i >= activeStates.length) {
                    return;
                }
                if (activeStates[i] == id) {
                    break;
                }
                i++;
            }
            // The new array skips position i in two copies; for example, removing position 1 of 4
            // copies element 0, then elements 2 and 3 into positions 1 and 2.
            short[] tmp = activeStates;
            activeStates = new short[activeStates.length - 1];
            if (i != 0) {
                System.arraycopy(tmp, 0, activeStates, 0, i);
            }
            if (i != tmp.length - 1) {
                System.arraycopy(tmp, i + 1, activeStates, i, tmp.length - i - 1);
            }
            unloadStateImage(id);
        }
    }

    //将匹配项及同组项的当前值设为上限
    public void startAnimation(int slot) {
        // Rows of type 3 (column 4) store slot, current, maximum and group in columns 0 to 3; the
        // first row matching the slot gets current set to maximum, as do rows of the same group
        // and slot.
        for (byte i = 0; i < 26; i++) {
            if (GameState.getInstance().hitBoxes[i][4] == 3) {
                if (GameState.getInstance().hitBoxes[i][0] == slot) {
                    GameState.getInstance().hitBoxes[i][1] = GameState.getInstance().hitBoxes[i][2];
                    if (GameState.getInstance().hitBoxes[i][3] != 0) {
                        for (byte j = 0; j < 26; j++) {
                            if (GameState.getInstance().hitBoxes[j][4] == 3 && GameState.getInstance().hitBoxes[j][3] == GameState.getInstance().hitBoxes[i][3] && GameState.getInstance().hitBoxes[j][0] == slot) {
                                GameState.getInstance().hitBoxes[j][1] = GameState.getInstance().hitBoxes[j][2];
                            }
                        }
                    }
                    break;
                }
            }
        }
        // The player's cooldown is set to 1500 even when no row matched.
        BattlePlayer.instance.cooldown=1500;
    }
    //将匹配项及同组项的当前值清零
    public void resetAnimation(int slot) {
        for (byte j = 0; j < 26; j++) {
            if (GameState.getInstance().hitBoxes[j][4] == 3) {
                if (GameState.getInstance().hitBoxes[j][0] == slot) {
                    GameState.getInstance().hitBoxes[j][1] = 0;
                    if (GameState.getInstance().hitBoxes[j][3] != 0) {
                        for (byte k = 0; k < 26; k++) {
                            // Unlike startAnimation, the group pass does not check the slot, so
                            // every type 3 row in the group is zeroed.
                            if (GameState.getInstance().hitBoxes[k][4] == 3 && GameState.getInstance().hitBoxes[k][3] == GameState.getInstance().hitBoxes[j][3]) {
                                GameState.getInstance().hitBoxes[k][1] = 0;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }
    //用于为组设置状态条目
    public void restoreItem(int slot) {
        short primaryIndex = 0;
        // The first entry whose level equals slot gets mp set to maxHp, and its pixelY becomes the
        // group.
        for (int i = 0; i < GameState.getInstance().recordList.size(); i++) {
            ActorState entry = (ActorState) GameState.getInstance().recordList.elementAt(i);
            if (entry.level == slot) {
                primaryIndex = entry.pixelY;
                entry.mp = entry.maxHp;
                break;
            }
        }
        // Group 0 counts as no group, so only the first match is restored; otherwise every entry
        // with the same pixelY is restored too.
        if (primaryIndex != 0) {
            for (int i = 0; i < GameState.getInstance().recordList.size(); i++) {
                ActorState entry = (ActorState) GameState.getInstance().recordList.elementAt(i);
                if (entry.pixelY == primaryIndex) {
                    entry.mp = entry.maxHp;
                }
            }
        }
    }
    //清零指定项及同组项
    public void clearItem(int slot) {
        short group = 0;
        // Same search as restoreItem, but mp is set to 0, and group 0 again limits it to the first
        // match.
        for (int i = 0; i < GameState.getInstance().recordList.size(); i++) {
            ActorState item = (ActorState) GameState.getInstance().recordList.elementAt(i);
            if (item.level == slot) {
                group = item.pixelY;
                item.mp = 0;
                break;
            }
        }
        if (group != 0) {
            for (int i = 0; i < GameState.getInstance().recordList.size(); i++) {
                ActorState item = (ActorState) GameState.getInstance().recordList.elementAt(i);
                if (item.pixelY == group) {
                    item.mp = 0;
                }
            }
        }
    }

    public void insertEntry(BattleMember member) {
        byte insertIndex;
        if (GameState.getInstance().drawQueue == null) {
            return;
        }
        insertIndex = 0;
        int i = 0;
        // The member goes after the last entry whose side is not larger, so equal sides keep
        // insertion order; for example, sides [1, 1, 2] with a new side 1 give index 2.
        while (i < GameState.getInstance().drawQueue.size() && ((BattleMember) GameState.getInstance().drawQueue.elementAt(i)).side <= member.side) {
            insertIndex++;
            i = insertIndex;
        }
        GameState.getInstance().drawQueue.insertElementAt(member, insertIndex);
    }

    public void setFlag(String targetName, boolean flag) {
        // Only the first avatar with a matching name is changed; no match changes nothing.
        Enumeration avatars = GameState.getInstance().paletteCache.elements();
        while (avatars.hasMoreElements()) {
            Avatar avatar = (Avatar) avatars.nextElement();
            if (targetName.equals(avatar.name)) {
                avatar.flagged = flag;
                return;
            }
        }
    }


    public void refreshTargets() {
        byte enemyCount = 0;
        // One index per listed member. The indices stored in packetBuffer point into drawQueue,
        // so an insertEntry call afterwards shifts them until this runs again.
        byte[] enemyIndices = new byte[GameState.getInstance().drawQueue == null ? 0 : GameState.getInstance().drawQueue.size()];
        if (GameState.getInstance().drawQueue != null) {
            for (byte i = 0; i < GameState.getInstance().drawQueue.size(); i++) {
                String name = ((BattleMember) GameState.getInstance().drawQueue.elementAt(i)).memberName;
                byte team = ((BattleMember) GameState.getInstance().drawQueue.elementAt(i)).side;


                // The player's own entry is skipped by name, and a member is listed when its side
                // equals the player's bodyType.
                boolean isSameTeam =name.equals(BattlePlayer.instance.name);
                boolean isOppositeTeam = (team == BattlePlayer.instance.bodyType);

                if (!isSameTeam && isOppositeTeam) {
                    enemyIndices[enemyCount] = i;
                    enemyCount++;
                }
            }
        }
        if (enemyCount != (byte) 0xFF) {
            GameState.getInstance().packetBuffer = new byte[enemyCount];
            for (byte j = 0; j < enemyCount; j++) {
                GameState.getInstance().packetBuffer[j] = enemyIndices[j];
            }
            // Each listed member takes hp and mp values from avatars with the same name, and hp 0
            // marks it dead; if several avatars share the name, the last one enumerated wins.
            for (byte k = 0; k < GameState.getInstance().packetBuffer.length; k++) {
                BattleMember member = (BattleMember) GameState.getInstance().drawQueue.elementAt(GameState.getInstance().packetBuffer[k]);
                Enumeration avatars = GameState.getInstance().paletteCache.elements();
                while (avatars.hasMoreElements()) {
                    Avatar avatar = (Avatar) avatars.nextElement();
                    if (avatar.name.equals(member.memberName)) {
                        if (avatar.hp == 0) {
                            member.dead = true;
                        } else {
                            member.dead = false;
                        }
                        member.hp = avatar.hp;
                        member.maxHp = avatar.maxHp;
                        member.mp = avatar.mp;
                        member.maxMp = avatar.maxMp;
                    }
                }

            }
        } else {
            GameState.getInstance().packetBuffer = null;
        }
    }

    public void applyStatus(Avatar source, int status, int amount) {
        // Nothing happens without a source or before refreshTargets has built packetBuffer.
        if (source == null || GameState.getInstance().packetBuffer == null) {
            return;
        }
        for (byte j = 0; j < GameState.getInstance().packetBuffer.length; j++) {
            byte idx = GameState.getInstance().packetBuffer[j];
            BattleMember member = (BattleMember) GameState.getInstance().drawQueue.elementAt(idx);
            if (member.memberName.equals(source.name) && member.side == BattlePlayer.instance.bodyType) {
                // status becomes the member's hp, and 0 marks it dead; an amount of -1 keeps the
                // current maximum.
                if (status == 0) {
                    member.dead = true;
                } else {
                    member.dead = false;
                }
                member.hp = status;
                if (amount != -1) {
                    member.maxHp = amount;
                }
                // A maximum of -1 disables clamping; otherwise, for example, maxHp 100 and status
                // 130 give hp 100.
                if (member.maxHp != -1 && member.hp > member.maxHp) {
                    member.hp = member.maxHp;
                }
                // The avatar is flagged and the loop stops at the first listed member with a
                // matching name and side.
                source.flagged = true;
                break;
            }
        }

    }
    public void applyBonus(Avatar source, int status, int amount) {
        if (source == null || GameState.getInstance().packetBuffer == null) {
            return;
        }

        for (byte j = 0; j < GameState.getInstance().packetBuffer.length; j++) {
            byte idx = GameState.getInstance().packetBuffer[j];
            BattleMember member = (BattleMember) GameState.getInstance().drawQueue.elementAt(idx);
            if (member.memberName.equals(source.name) && member.side == BattlePlayer.instance.bodyType) {
                // Works like applyStatus but sets mp and maxMp with the same -1 rules and never
                // changes the dead flag.
                member.mp = status;
                if (amount != -1) {
                    member.maxMp = amount;
                }
                if (member.maxMp != -1 && member.mp > member.maxMp) {
                    member.mp = member.maxMp;
                }
                source.flagged = true;
                break;
            }
        }
    }

}
