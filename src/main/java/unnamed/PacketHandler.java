package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class PacketHandler {
    private static boolean staysInResourceFolder(String path) {
        String p = path.replace('\\', '/');
        int start = 0;
        while (start <= p.length()) {
            int end = p.indexOf('/', start);
            if (end < 0) {
                end = p.length();
            }
            if (p.substring(start, end).equals("..")) {
                return false;
            }
            start = end + 1;
        }
        return true;
    }

    public short handlePacket(byte[] data) {
        short cmd = -1;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            cmd = in.readShort();
            switch (cmd) {
                case 735: {
                    ConnectionManager.getInstance().busy = true;
                    PacketIO.streamSource = ObjectReader.getInstance().source;
                    GameConfig.goldAmount = in.readInt();
                    String loginKey = in.readUTF();
                    if (SceneManager.getInstance().devMode && GameState.baseUrl != null) {
                        ConnectionManager.connectToServer(GameState.baseUrl + GameConfig.goldAmount + loginKey);
                    }
                    byte serverCount = in.readByte();
                    String[] names = new String[serverCount];
                    short[] ids = new short[serverCount];
                    boolean[] newFlags = new boolean[serverCount];
                    byte[] states = new byte[serverCount];
                    GameConfig.itemNames = new String[serverCount];
                    GameConfig.itemIds = new short[serverCount];
                    GameConfig.itemUnlocked = new boolean[serverCount];
                    GameConfig.itemLevels = new byte[serverCount];
                    ClientConfig.loadLastServer();
                    byte next = 0;
                    for (byte i = 0; i < serverCount; i++) {
                        byte index = in.readByte();
                        ids[index - 1] = in.readShort();
                        names[index - 1] = in.readUTF();
                        newFlags[index - 1] = in.readByte() == 1;
                        states[index - 1] = in.readByte();
                    }
                    // the last used server is moved to the first place
                    for (byte i = 0; i < serverCount; i++) {
                        if (ClientConfig.lastServerId >= 0) {
                            if (ids[i] == ClientConfig.lastServerId) {
                                GameConfig.itemIds[0] = ClientConfig.lastServerId;
                                GameConfig.itemNames[0] = names[i];
                                GameConfig.itemUnlocked[0] = newFlags[i];
                                GameConfig.itemLevels[0] = states[i];
                            } else {
                                next++;
                                if (next < serverCount) {
                                    GameConfig.itemIds[next] = ids[i];
                                    GameConfig.itemNames[next] = names[i];
                                    GameConfig.itemUnlocked[next] = newFlags[i];
                                    GameConfig.itemLevels[next] = states[i];
                                } else {
                                    GameConfig.itemIds = ids;
                                    GameConfig.itemNames = names;
                                    GameConfig.itemUnlocked = newFlags;
                                    GameConfig.itemLevels = states;
                                }
                            }
                        } else {
                            GameConfig.itemIds[i] = ids[i];
                            GameConfig.itemNames[i] = names[i];
                            GameConfig.itemUnlocked[i] = newFlags[i];
                            GameConfig.itemLevels[i] = states[i];
                        }
                    }
                    StartScreen.getInstance().pendingSettings = true;
                    if (!StartScreen.getInstance().accountName.equals("")) {
                        ClientConfig.setAutoLogin(StartScreen.getInstance().saveAccount);
                        ClientConfig.loginWith(StartScreen.getInstance().accountName, StartScreen.getInstance().passwordText, StartScreen.getInstance().rememberAccount);
                    } else {
                        ClientConfig.loginWith(ClientConfig.savedAccount, ClientConfig.savedPassword, ClientConfig.hasSavedLogin);
                        ClientConfig.setAutoLogin(ClientConfig.autoLogin);
                    }
                    // Set back to its default only once the account is saved as the box was ticked.
                    StartScreen.getInstance().rememberAccount = true;
                    if (GameState.getInstance().lineTexts == null) {
                        NetworkSender.getInstance().requestNotices();
                    }
                    break;
                }
                case 736: {
                    String msg = in.readUTF();
                    if (msg.indexOf("") != -1) {
                        StartScreen.getInstance().showDialog(msg, (byte) 0, (byte) -1);
                        break;
                    }
                    StartScreen.getInstance().popupDialog = null;
                    GameScreen2.getInstance().addMessage(msg);
                    StartScreen.getInstance().setSoftkeys((byte) 0, (byte) -1, (byte) 1);
                    break;
                }
                case 738:
                    GameScreen2.getInstance().initStateTable();
                    GameScreen2.getInstance().readStateTable(in);
                    GameScreen2.getInstance().initCountTable();
                    GameScreen2.getInstance().readCountTable(in);
                    StartScreen.getInstance().pendingHelp = true;
                    StartScreen.getInstance().loadSlots();
                    if (LoadingScreen.getInstance() != null) {
                        LoadingScreen.getInstance().setProgress(100);
                    }
                    break;
                case 750: {
                    PacketIO.streamSource = ObjectReader.getInstance().source;
                    in.readShort();
                    byte charCount = in.readByte();
                    StartScreen.getInstance().initSlots();
                    if (charCount > 0) {
                        byte[] slots = new byte[charCount];
                        for (byte i = 0; i < charCount; i++) {
                            slots[i] = in.readByte();
                        }
                        for (byte i = 0; i < charCount; i++) {
                            int charId = in.readInt();
                            String nickname = in.readUTF();
                            byte job = in.readByte();
                            byte race = in.readByte();
                            byte gender = in.readByte();
                            short level = in.readShort();
                            Combatant slotChar = new Combatant();
                            StartScreen.getInstance().fillCharacter(slotChar, charId, nickname, job, level, gender, slots[i], race);
                            slotChar.readFrom(in);
                            if (Sprite.findImageResource(5, "/equip/" + slotChar.clothesImage + ".png") == null
                                    || Sprite.findFrameSet(5, "/equip/" + slotChar.clothesFrames + "") == null) {
                                short[] offsets = SceneEvent.getInstance().getEquipOffsets(slotChar.clothesType);
                                slotChar.applySprite(2, offsets[0], offsets[1]);
                            }
                            if (Sprite.findImageResource(6, "/weapon/" + slotChar.weaponImage + ".png") == null
                                    || Sprite.findFrameSet(6, "/weapon/" + slotChar.weaponFrames + "") == null) {
                                short[] offsets = SceneEvent.getInstance().getWeaponOffsets(slotChar.weaponType);
                                slotChar.applySprite(4, offsets[0], offsets[1]);
                            }
                            slotChar.setFrame((byte) 0, (byte) 2, (byte) 1);
                            slotChar.setCellIndex(0);
                            StartScreen.getInstance().characterSlots.put(new Integer(slots[i]), slotChar);
                        }
                    }
                    GameScreen2.getInstance().setPanelVisible(true);
                    StartScreen.getInstance().showDialog("\u6b63\u5728\u83b7\u53d6\u89d2\u8272\u6570\u636e", (byte) -1, (byte) -1);
                    NetworkSender.getInstance().refreshBattle();
                    break;
                }
                case 751: {
                    PacketIO.streamSource = in.readInt();
                    String httpUrl = in.readUTF();
                    String httpContext = in.readUTF();
                    String socketUrl = in.readUTF();
                    DebugLog.getInstance().log("_httpURLAddr:" + httpUrl);
                    DebugLog.getInstance().log("_httpURLContext:" + httpContext);
                    DebugLog.getInstance().log("_socketUrl:" + socketUrl);
                    DebugLog.getInstance().log("Rms.blnSelectHttp:" + ClientConfig.useHttp);
                    GameState.tagC = httpUrl;
                    GameState.tagB = httpContext;
                    GameState.tagA = socketUrl;
                    if (ClientConfig.useHttp) {
                        GameState.firstRun = true;
                        ConnectionManager.getInstance().connect((byte) 1, httpUrl + httpContext);
                    } else {
                        GameState.reloadFlag = true;
                        ConnectionManager.getInstance().connect((byte) 2, socketUrl);
                    }
                    NetworkSender.getInstance().refreshConnection();
                    break;
                }
                case 752: {
                    int charId = in.readInt();
                    for (byte i = 0; i < 3; i++) {
                        if (StartScreen.getInstance().characterSlots.containsKey(new Integer(i)) && ((Combatant) StartScreen.getInstance().characterSlots.get(new Integer(i))).id == charId) {
                            StartScreen.getInstance().characterSlots.remove(new Integer(i));
                            break;
                        }
                    }
                    StartScreen.getInstance().popupDialog = null;
                    StartScreen.getInstance().selectSlot((short) StartScreen.getInstance().selectedData[0]);
                    break;
                }
                case 753: {
                    byte slot = in.readByte();
                    int charId = in.readInt();
                    String nickname = in.readUTF();
                    byte job = in.readByte();
                    byte race = in.readByte();
                    byte gender = in.readByte();
                    short level = in.readShort();
                    Combatant slotChar = new Combatant();
                    StartScreen.getInstance().fillCharacter(slotChar, charId, nickname, job, level, gender, slot, race);
                    slotChar.readFrom(in);
                    StartScreen.getInstance().pendingHelp = true;
                    StartScreen.getInstance().selectSlot((short) StartScreen.getInstance().selectedData[0]);
                    StartScreen.getInstance().popupDialog = null;
                    slotChar.setFrame((byte) 0, (byte) 2, (byte) 1);
                    slotChar.setCellIndex(0);
                    StartScreen.getInstance().characterSlots.put(new Integer(slot), slotChar);
                    break;
                }
                case 780: {
                    GameState.baseUrl = in.readUTF();
                    if (SceneManager.getInstance().devMode) {
                        String string = "" + (int) System.currentTimeMillis();
                        ConnectionManager.connectToServer(GameState.baseUrl + string);
                        if (ConnectionManager.serverHost != null && !ConnectionManager.serverHost.equals("") && ConnectionManager.serverHost.indexOf("") != -1) {
                            ConnectionManager.connectToServer(GameState.baseUrl + string);
                        }
                    }
                    byte unreadCount = in.readByte();
                    if (unreadCount > 0) {
                        String[] announcements = new String[unreadCount];
                        for (int i = 0; i < unreadCount; i++) {
                            announcements[i] = in.readUTF();
                        }
                        GameState.getInstance().announcements = announcements;
                        NetworkSender.getInstance().refreshAnnouncements();
                    }
                    break;
                }
                case 782: {
                    byte toggleVal = in.readByte();
                    DebugLog.getInstance().log("\u83b7\u53d6 \u6e38\u620f\u5305\u4e0b\u8f7d\u5730\u5740" + toggleVal);
                    switch (toggleVal) {
                        case 1: {
                            byte count3 = in.readByte();
                            if (count3 > 0) {
                                String password2 = in.readUTF();
                                int patchId2 = in.readInt();
                                for (int o = 0; o < count3; o++) {
                                    String platform = in.readUTF();
                                    String patchUrl = in.readUTF();
                                    new PackageDownload(platform, patchUrl, password2, patchId2);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 783: {
                    String account = in.readUTF();
                    String password = in.readUTF();
                    GameState.getInstance().lastMessage = account;
                    GameState.getInstance().password = password;
                    String nickName = in.readUTF();
                    ClientConfig.setAutoLogin(true);
                    ClientConfig.loginWith(account, password, true);
                    StartScreen.getInstance().popupDialog = null;
                    SceneManager.getInstance().showLayer((byte) 7);
                    TradeScreen.getInstance().openMessage((byte) 22, nickName, (byte) 2);
                    break;
                }
                case 784: {
                    byte invMax = in.readByte();
                    short count = in.readShort();
                    if (count == 0) {
                        break;
                    }
                    GameState.getInstance().lastMode = invMax;
                    GameState.getInstance().optionCount = count;
                    GameState.getInstance().lineTexts = new String[count];
                    for (int i = 0; i < count; i++) {
                        GameState.getInstance().lineTexts[i] = in.readUTF();
                    }
                    break;
                }
                case 1025:
                    if (BattleUnit.instance != null) {
                        BattleUnit.instance.exp = in.readInt();
                        BattleUnit.instance.maxExp = in.readInt();
                        BattleUnit.instance.storedExp = in.readInt();
                        BattleUnit.instance.maxStoredExp = in.readInt();
                        BattleUnit.instance.hp = in.readInt();
                        BattleUnit.instance.maxHp = in.readInt();
                        if (BattleUnit.instance.hp > BattleUnit.instance.maxHp) {
                            BattleUnit.instance.hp = BattleUnit.instance.maxHp;
                        }
                        BattleUnit.instance.mp = in.readInt();
                        BattleUnit.instance.maxMp = in.readInt();
                        BattleUnit.instance.strength = in.readShort();
                        BattleUnit.instance.agility = in.readShort();
                        BattleUnit.instance.stamina = in.readShort();
                        BattleUnit.instance.intellect = in.readShort();
                        BattleUnit.instance.spirit = in.readShort();
                        BattleUnit.instance.luck = in.readShort();
                        BattleUnit.instance.attackMin = in.readInt();
                        BattleUnit.instance.attackMax = in.readInt();
                        BattleUnit.instance.magicMin = in.readInt();
                        BattleUnit.instance.magicMax = in.readInt();
                        BattleUnit.instance.defense = in.readInt();
                        BattleUnit.instance.magicDefense = in.readInt();
                        BattleUnit.instance.hitRate = in.readInt();
                        BattleUnit.instance.dodgeRate = in.readInt();
                        BattleUnit.instance.critRate = in.readInt();
                        BattleUnit.instance.critDamage = in.readInt();
                        BattleUnit.instance.blockRate = in.readInt();
                        BattleUnit.instance.counterRate = in.readInt();
                        BattleUnit.instance.guildName = in.readUTF();
                        BattleUnit.instance.spouseName = in.readUTF();
                        BattleUnit.instance.masterName = in.readUTF();
                        BattleUnit.instance.nationName = in.readUTF();
                        BattleUnit.instance.fireResist = in.readInt();
                        BattleUnit.instance.iceResist = in.readInt();
                        BattleUnit.instance.thunderResist = in.readInt();
                        BattleUnit.instance.poisonResist = in.readInt();
                        BattleUnit.instance.holyResist = in.readInt();
                        BattleUnit.instance.darkResist = in.readInt();
                        BattleUnit.instance.className = in.readUTF();
                        BattleUnit.instance.pkValue = in.readShort();
                        BattleUnit.instance.rankTitle = in.readUTF();
                        BattleUnit.instance.vipLevel = in.readByte();
                        BattleUnit.instance.shopTitle = in.readUTF();
                        BattleUnit.instance.teamName = in.readUTF();
                        BattleUnit.instance.shopNotice = in.readUTF();
                        BattleUnit.instance.signature = in.readUTF();
                        BattleUnit.instance.freePoints = in.readShort();
                        if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == -7) {
                            BattleUi.getInstance().relayout();
                        }
                        if (BattleUi.getInstance().effect != null) {
                            BagPanel.slotIndices = new int[]{BattleUnit.instance.strength, BattleUnit.instance.agility, BattleUnit.instance.stamina, BattleUnit.instance.intellect, BattleUnit.instance.stamina,
                                    BattleUnit.instance.spirit, BattleUnit.instance.luck};
                        }
                    }
                    break;
                case 1026: {
                    int charId = in.readInt();
                    short level = in.readShort();
                    int maxHp = in.readInt();
                    int maxMp = in.readInt();
                    short freePoints = in.readShort();
                    if (GameState.getInstance().textTable != null) {
                        Combatant player = (Combatant) GameState.getInstance().textTable.get(new Integer(charId));
                        if (player != null) {
                            player.setState((byte) 3, (byte) 3);
                            player.level = level;
                            player.maxHp = maxHp;
                            player.hp = maxHp;
                            player.lockTarget = -1;
                            if (player.hasMana) {
                                player.maxMp = maxMp;
                            }
                            player.mp = maxMp;
                            if (player.id == BattleUnit.instance.id) {
                                BattleUnit.instance.freePoints = freePoints;
                                BattleScreen.getInstance().rewardTypes = BattleScreen.getInstance().toDigits(player.level);
                                GameScreen2.getInstance().showBannerFor("" + level + "", 16642234);
                                BattleScreen.getInstance().showChatMessage("" + level + "", (byte) 4);
                                if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == -7) {
                                    BattleUi.getInstance().relayout();
                                }
                                break;
                            }
                            BattleScreen.getInstance().iconIndices = BattleScreen.getInstance().toDigits(player.level);
                        }
                    }
                    break;
                }
                case 1027: {
                    byte kind = in.readByte();
                    int amount = in.readInt();
                    if (kind == 1) {
                        BattleScreen.getInstance().addExpPopup(amount, 1);
                    } else if (kind == 2) {
                        if (amount > 0) {
                            GameScreen2.getInstance().showBannerFor("" + amount, 16642234);
                        } else {
                            GameScreen2.getInstance().showBannerFor("" + (-amount), 16642234);
                        }
                    }
                    BattleUnit.clearCounter += amount;
                    if (BattleUnit.clearCounter < 0) {
                        BattleUnit.clearCounter = 0;
                    }
                    break;
                }
                case 1028: {
                    byte kind = in.readByte();
                    int gained = in.readInt();
                    int exp = in.readInt();
                    if (kind == 1) {
                        BattleScreen.getInstance().addExpPopup(gained, 0);
                    } else if (kind == 2) {
                        GameScreen2.getInstance().showBannerFor("" + gained, 16642234);
                    }
                    BattleScreen.getInstance().showChatMessage("" + gained, (byte) 0);
                    BattleUnit.instance.exp = exp;
                    BattleUnit.instance.storedExp = in.readInt();
                    if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == -7) {
                        BattleUi.getInstance().relayout();
                    }
                    break;
                }
                case 1029:
                    ObjectReader.getInstance().readEnterScene(in);
                    LoadingScreen.getInstance().setProgress(90);
                    GameMap.getInstance().centerOn(BattleUnit.instance.pixelX, BattleUnit.instance.pixelY);
                    LoadingScreen.getInstance().setProgress(100);
                    GameConfig.offsetX = 1;
                    ConnectionManager.getInstance().timeout = 1000;
                    NetworkSender.getInstance().requestRole();
                    NetworkSender.getInstance().requestStep((byte) 0);
                    break;
                case 1030:
                    if (GameConfig.offsetX == 1) {
                        if (ChatMessageForm.getInstance() != null) {
                            ChatMessageForm.getInstance().closeForm();
                        }
                        SceneManager.getInstance().showLayer((byte) 7);
                        TradeScreen.getInstance().openMessage((byte) 7, "\u5df2\u4ece\u6e38\u620f\u670d\u52a1\u5668\u65ad\u5f00(1007)", (byte) 2);
                    } else {
                        SceneManager.getInstance().showLayer((byte) 7);
                        TradeScreen.getInstance().openMessage((byte) 7, "\u5df2\u4ece\u6e38\u620f\u670d\u52a1\u5668\u65ad\u5f00(1008)", (byte) 2);
                    }
                    ConnectionManager.getInstance().disconnect(ConnectionManager.getInstance().connection);
                    ObjectReader.getInstance().resetSession();
                    break;
                case 1032: {
                    int charId = in.readInt();
                    in.readByte();
                    byte[] steps = new byte[in.readByte()];
                    in.readFully(steps);
                    byte moveX = in.readByte();
                    byte moveY = in.readByte();
                    if (GameState.getInstance().textTable != null) {
                        Combatant player = (Combatant) GameState.getInstance().textTable.get(new Integer(charId));
                        if (player != null) {
                            for (int i = 0; i < steps.length; i++) {
                                player.setState((byte) 1, steps[i]);
                            }
                            player.setFrame((byte) 7, moveX, moveY);
                        }
                    }
                    break;
                }
                case 1043: {
                    String text = in.readUTF();
                    MenuScreen2.getInstance().setText(text);
                    break;
                }
                case 1058: {
                    byte count = in.readByte();
                    DebugLog.getInstance().log("" + count);
                    for (int i = 0; i < count; i++) {
                        byte page = in.readByte();
                        DebugLog.getInstance().log("" + page);
                        byte column = in.readByte();
                        DebugLog.getInstance().log("" + column);
                        int skillId = in.readInt();
                        DebugLog.getInstance().log("" + skillId);
                        short value = in.readShort();
                        DebugLog.getInstance().log("" + value);
                        if (GameState.getInstance().gridValues != null && GameState.getInstance().gridValues[column + (page - 1) * 8][0] == skillId) {
                            GameState.getInstance().gridValues[column + (page - 1) * 8][5] = value;
                        }
                    }
                    break;
                }
                case 2562:
                    BattleUnit.instance.stateCode = in.readByte();
                    break;
                case 2563:
                    GameScreen2.getInstance().addMessage("");
                    BattleUnit.instance.stateCode = 0;
                    BattleUnit.instance.shopTitle = "";
                    BattleUnit.instance.lockTarget = -1;
                    if (BattleScreen.getInstance().isCurrentAction(34)) {
                        SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
                    }
                    break;
                case 2564: {
                    byte f1 = in.readByte();
                    BattleUnit.instance.guildUpgradeCosts = new int[f1];
                    for (int j = 0; j < f1; ++j) {
                        BattleUnit.instance.guildUpgradeCosts[j] = in.readInt();
                    }
                    byte f2 = in.readByte();
                    BattleUnit.instance.guildMemberLimits = new short[f2];
                    for (int j = 0; j < f2; ++j) {
                        BattleUnit.instance.guildMemberLimits[j] = in.readShort();
                    }
                    BattleUnit.instance.guildLevel = in.readByte();
                    BattleUnit.instance.guildRank = in.readByte();
                    short dlen = in.readShort();
                    BattleUnit.instance.cooldown = dlen;
                    short b5 = in.readShort();
                    byte state4 = in.readByte();
                    byte index3 = in.readByte();
                    BattleUnit.instance.sideMark = b5;
                    byte detl = in.readByte();
                    boolean kb = true;
                    Vector table5 = new Vector(1, 1);
                    for (byte i = 0; i < detl; ++i) {
                        UnitStats entry = new UnitStats();
                        entry.hp = in.readInt();
                        entry.nickname = in.readUTF();
                        entry.state = in.readByte();
                        entry.selected = in.readByte() == 1;
                        if (entry.selected) {
                            entry.setType(in.readByte());
                            entry.facing = 1;
                            entry.attack = in.readShort();
                            entry.alive = in.readByte() == 1;
                        }
                        ObjectReader.getInstance().appendPlayer(table5, entry);
                    }
                    if (kb) {
                        BattleScreen.getInstance().sendCommandWithArg((byte) 34, BattleUnit.instance.shopTitle);
                        ObjectReader.getInstance().refresh();
                        GameState.getInstance().pageNo = (short) state4;
                        GameState.getInstance().pageTotal = (short) index3;
                        BattleUi.getInstance().showList((byte) 34, table5);
                        GameState.getInstance().actionQueue = table5;
                    } else {
                        GameScreen2.getInstance().addMessage("");
                    }
                    break;
                }
                case 2565: {
                    int sequence = in.readInt();
                    String pl2 = in.readUTF();
                    int roomId = in.readInt();
                    String pl4 = in.readUTF();
                    if (BattleScreen.getInstance().requestDialog((byte) 12, (byte) 2)) {
                        ObjectReader.getInstance().refresh();
                        GameState.getInstance().roomId = roomId;
                        GameState.getInstance().sequence = sequence;
                        StringBuffer miai = new StringBuffer();
                        miai.append(pl2);
                        miai.append("");
                        miai.append(pl4);
                        miai.append("");
                        TradeScreen.getInstance().openMessage((byte) 12, miai.toString(), (byte) 2);
                    }
                    break;
                }
                case 2566: {
                    int charId = in.readInt();
                    byte opened = in.readByte();
                    String title = "";
                    if (opened == 1) {
                        title = in.readUTF();
                    }
                    if (GameState.getInstance().textTable != null) {
                        Enumeration en = GameState.getInstance().textTable.elements();
                        Actor actor;
                        do {
                            if (!en.hasMoreElements()) {
                                return cmd;
                            }
                            actor = (Actor) en.nextElement();
                        } while (actor.id != charId);
                        actor.shopTitle = title;
                        actor.lockTarget = -1;
                        if (opened == 1 && charId == BattleUnit.instance.id) {
                            BattleUnit.instance.stateCode = 1;
                            GameScreen2.getInstance().showBannerFor("" + title + "", 12368827);
                            break;
                        }
                        if (charId == BattleUnit.instance.id) {
                            BattleUnit.instance.stateCode = 0;
                            BattleUnit.instance.shopTitle = "";
                            BattleUnit.instance.lockTarget = -1;
                            if (BattleScreen.getInstance().isCurrentAction(34)) {
                                SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
                            }
                        }
                    }
                    break;
                }
                case 2567:
                    if (BattleScreen.getInstance().isCurrentAction(34)) {
                        NetworkSender.getInstance().requestMemberPage((byte) 1, (byte) GameState.getInstance().pageNo, 1);
                    }
                    break;
                case 2568:
                    BattleUnit.instance.shopName = in.readUTF();
                    BattleUnit.instance.shopNotice = in.readUTF();
                    BattleUnit.instance.guildLevel = in.readByte();
                    BattleUnit.instance.cooldown = in.readShort();
                    new MenuScreen2("", 0, (byte) 34);
                    MenuScreen2.getInstance().setText("" + BattleUnit.instance.shopName + "" + BattleUnit.instance.shopNotice
                            + "" + BattleUnit.instance.guildLevel + "" + "" + BattleUnit.instance.cooldown + "");
                    break;
                case 2569:
                    BattleUnit.instance.guildLevel = in.readByte();
                    BattleUnit.instance.cooldown = in.readShort();
                    break;
                case 3074: {
                    String inviter = in.readUTF();
                    GameState.getInstance().inviterName = inviter;
                    if (!ClientConfig.acceptTeamInvites) {
                        NetworkSender.getInstance().sendSimple((byte) 0);
                        break;
                    }
                    if (BattleScreen.getInstance().requestDialog((byte) 11, (byte) 2)) {
                        TradeScreen.getInstance().openMessage((byte) 11, inviter + "M\u1eddi b\u1ea1n tham gia nh\u00f3m, ch\u1ea5p nh\u1eadn?", (byte) 2);
                    }
                    break;
                }
                case 3075: {
                    byte grpMems = in.readByte();
                    Vector members = new Vector(grpMems, 1);
                    for (byte k = 0; k < grpMems; k++) {
                        UnitStats grpMem = new UnitStats();
                        grpMem.direction = in.readByte();
                        grpMem.hp = in.readInt();
                        grpMem.nickname = in.readUTF();
                        grpMem.setType(in.readByte());
                        grpMem.alive = in.readByte() == 1;
                        grpMem.attack = in.readShort();
                        grpMem.state = in.readByte();
                        grpMem.selected = in.readByte() == 1;
                        members.addElement(grpMem);
                        if (grpMem.nickname.equals(BattleUnit.instance.name)) {
                            BattleUnit.instance.teamSlot = grpMem.direction;
                            BattleUnit.instance.subMode = grpMem.state;
                        }
                        BattleScreen.getInstance().setMemberFlag(grpMem.nickname, true);
                        if (BattleUnit.instance.camp == 1) {
                            if (grpMem.alive) {
                                grpMem.stage = 0;
                            } else {
                                grpMem.stage = 1;
                            }
                        } else if (grpMem.alive) {
                            grpMem.stage = 2;
                        } else {
                            grpMem.stage = 3;
                        }
                    }
                    GameState.getInstance().events = members;
                    ObjectReader.getInstance().refreshList();
                    BattleScreen.getInstance().refreshTurnSlots();
                    GameScreen2.getInstance().addMessage("Tham gia nh\u00f3m");
                    ObjectReader.getInstance().finishUpdate();
                    break;
                }
                case 3076: {
                    UnitStats nm = new UnitStats();
                    nm.direction = in.readByte();
                    nm.hp = in.readInt();
                    nm.nickname = in.readUTF();
                    nm.setType(in.readByte());
                    nm.alive = in.readByte() == 1;
                    nm.attack = in.readShort();
                    nm.state = in.readByte();
                    nm.selected = true;
                    if (BattleUnit.instance.camp == 1) {
                        if (nm.alive) {
                            nm.stage = 0;
                        } else {
                            nm.stage = 1;
                        }
                    } else if (nm.alive) {
                        nm.stage = 2;
                    } else {
                        nm.stage = 3;
                    }
                    ObjectReader.getInstance().refresh();
                    GameScreen2.getInstance().showBannerFor(nm.nickname + "", 16777215);
                    BattleScreen.getInstance().addTurnSlot(nm);
                    BattleScreen.getInstance().setMemberFlag(nm.nickname, true);
                    ObjectReader.getInstance().refreshList();
                    BattleScreen.getInstance().refreshTurnSlots();
                    ObjectReader.getInstance().finishUpdate();
                    break;
                }
                case 3077: {
                    int memberId = in.readInt();
                    for (byte i = 0; i < GameState.getInstance().events.size(); i++) {
                        if (((UnitStats) GameState.getInstance().events.elementAt(i)).hp == memberId) {
                            BattleScreen.getInstance().setMemberFlag(((UnitStats) GameState.getInstance().events.elementAt(i)).nickname, false);
                            GameState.getInstance().events.removeElementAt(i);
                            BattleScreen.getInstance().refreshTurnSlots();
                            ObjectReader.getInstance().refreshList();
                            ObjectReader.getInstance().finishUpdate();
                            return cmd;
                        }
                    }
                    break;
                }
                case 3078: {
                    byte stage = in.readByte();
                    int target = in.readInt();
                    short toggle = in.readShort();
                    if (GameState.getInstance().events != null) {
                        UnitStats tm = null;
                        for (byte i = 0; i < GameState.getInstance().events.size(); i++) {
                            if (((UnitStats) GameState.getInstance().events.elementAt(i)).hp == target) {
                                tm = (UnitStats) GameState.getInstance().events.elementAt(i);
                                break;
                            }
                        }
                        ObjectReader.getInstance().clearMembers();
                        switch (stage) {
                            case 1:
                                if (tm != null) {
                                    tm.direction = (byte) toggle;
                                    if (tm.nickname.equals(BattleUnit.instance.name)) {
                                        BattleUnit.instance.teamSlot = tm.direction;
                                        GameScreen2.getInstance().showBannerFor("" + tm.direction + "", 16642234);
                                    }
                                    ObjectReader.getInstance().refreshList();
                                }
                                BattleScreen.getInstance().refreshTurnSlots();
                                break;
                            case 2:
                                if (tm.nickname.equals(BattleUnit.instance.name)) {
                                    String _msg = "";
                                    if (tm.state < toggle) {
                                        if (toggle == 2) {
                                            _msg = "";
                                        } else if (toggle == 3) {
                                            _msg = "";
                                        }
                                    } else if (toggle == 1 && tm.state == 2) {
                                        _msg = "";
                                    } else {
                                        _msg = "";
                                    }
                                    BattleUnit.instance.subMode = (byte) toggle;
                                    GameScreen2.getInstance().addMessage(_msg);
                                } else if (toggle == 1 && tm.state == 2) {
                                    GameScreen2.getInstance().showBannerFor(tm.nickname + "\u4e0d\u518d\u662f\u961f\u4f0d\u52a9\u624b", 16777215);
                                } else if (toggle == 2) {
                                    GameScreen2.getInstance().showBannerFor(tm.nickname + "\u6210\u4e3a\u961f\u4f0d\u52a9\u624b", 16777215);
                                } else if (toggle == 3) {
                                    GameScreen2.getInstance().showBannerFor(tm.nickname + "\u6210\u4e3a\u961f\u4f0d\u9886\u8896", 16777215);
                                }
                                tm.state = (byte) toggle;
                                break;
                            case 3:
                                tm.selected = toggle == 1;
                                GameScreen2.getInstance().addMessage(tm.nickname + (tm.selected ? "" : ""));
                                break;
                            case 4:
                                tm.attack = toggle;
                                break;
                            case 5:
                                tm.setType((byte) toggle);
                                break;
                            default:
                                break;
                        }
                        ObjectReader.getInstance().finishUpdate();
                    }
                    break;
                }
                case 3079: {
                    String msgCopy = in.readUTF();
                    GameScreen2.getInstance().addMessage(msgCopy);
                    BattleUnit.instance.subMode = 0;
                    BattleUnit.instance.teamSlot = 0;
                    if (GameState.getInstance().events != null) {
                        for (byte i = 0; i < GameState.getInstance().events.size(); i++) {
                            BattleScreen.getInstance().setMemberFlag(((UnitStats) GameState.getInstance().events.elementAt(i)).nickname, false);
                        }
                        ObjectReader.getInstance().refreshList();
                    }
                    GameState.getInstance().events = null;
                    // The team's member slots index events: they go with it.
                    GameState.getInstance().saveBuffer = null;
                    GameState.getInstance().actorTable = null;
                    ObjectReader.getInstance().finishUpdate();
                    break;
                }
                case 3081: {
                    byte mode = in.readByte();
                    String str = in.readUTF();
                    if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == mode && MenuScreen2.getInstance() != null) {
                        MenuScreen2.getInstance().setText(str);
                    }
                    break;
                }
                case 3329: {
                    DebugLog.getInstance().log("\u6536\u5230\u4e00\u4e2a\u65b0\u7684BUFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                    byte playerType = in.readByte();
                    int actorId = in.readInt();
                    Actor player = null;
                    if (playerType == 2 && GameState.getInstance().textTable != null) {
                        player = (Actor) GameState.getInstance().textTable.get(new Integer(actorId));
                    } else if (playerType == 3 && GameState.getInstance().stateTable != null) {
                        player = (Actor) GameState.getInstance().stateTable.get(new Integer(actorId));
                    }
                    if (player != null) {
                        int buffId = in.readInt();
                        DebugLog.getInstance().log("_buffID=" + buffId);
                        int _playerId = in.readInt();
                        DebugLog.getInstance().log("_playerId=" + _playerId);
                        byte buffType = in.readByte();
                        DebugLog.getInstance().log("_buffType=" + buffType);
                        in.readByte();
                        int _invokeTime = in.readShort() * 1000;
                        if (_invokeTime < 0) {
                            _invokeTime = 0;
                        }
                        short icon = in.readShort();
                        DebugLog.getInstance().log("_buff icon=" + icon);
                        String buffName = in.readUTF();
                        DebugLog.getInstance().log("_name=" + buffName);
                        String remarks = in.readUTF();
                        byte hasSprite = in.readByte();
                        short part = in.readShort();
                        short color = in.readShort();
                        if (hasSprite == 1 && playerType == 2) {
                            if (((Combatant) player).applySprite(5, part, color) != null) {
                                ((Combatant) player).hasBuffSprite = true;
                                ((Combatant) player).buffSpriteLoading = false;
                                LayoutConstants.placeholderValues[0] = "--";
                                LayoutConstants.placeholderValues[1] = "--";
                                LayoutConstants.placeholderValues[2] = BattleUnit.instance.speed + "";
                            } else {
                                ((Combatant) player).hasBuffSprite = false;
                                ((Combatant) player).buffSpriteLoading = false;
                            }
                            if ((BattleScreen.getInstance().isCurrentAction(10) || BattleScreen.getInstance().isCurrentAction(36) || BattleScreen.getInstance().isCurrentAction(37) || BattleScreen.getInstance().isCurrentAction(38)
                                    || BattleScreen.getInstance().isCurrentAction(-70) || BattleScreen.getInstance().isCurrentAction(39)) && GameState.getInstance().leftFighter != null
                                    && GameState.getInstance().leftFighter.name.equals(BattleUnit.instance.name)) {
                                GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
                                GameState.getInstance().leftFighter.setFrame((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                            }
                            ((Combatant) player).setFrame(((Combatant) player).action, ((Combatant) player).direction, (byte) 1);
                        }
                        if (GameState.getInstance().cursorTiles == null) {
                            GameState.getInstance().cursorTiles = GraphicsUtil.createFilledArray(8, 8, -1721473948);
                        }
                        if (buffType == 1) {
                            DebugLog.getInstance().log("");
                            player.addBuffEffect(buffId, _invokeTime, icon, buffName, remarks, _playerId, 1);
                            break;
                        }
                        if (buffType == 2) {
                            DebugLog.getInstance().log("");
                            player.updateBuffEffect(buffId, _invokeTime, icon, buffName, remarks, _playerId, 1);
                        }
                    }
                    break;
                }
                case 3330: {
                    DebugLog.getInstance().log("\u5220\u9664\u4e00\u4e2aBUFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                    byte kind3 = in.readByte();
                    DebugLog.getInstance().log("_type=" + kind3);
                    int actorId = in.readInt();
                    DebugLog.getInstance().log("player _id=" + actorId);
                    Actor dataObj2 = null;
                    if (kind3 == 2 && GameState.getInstance().textTable != null) {
                        dataObj2 = (Actor) GameState.getInstance().textTable.get(new Integer(actorId));
                    } else if (kind3 == 3 && GameState.getInstance().stateTable != null) {
                        dataObj2 = (Actor) GameState.getInstance().stateTable.get(new Integer(actorId));
                    }
                    if (dataObj2 != null) {
                        int num = in.readInt();
                        DebugLog.getInstance().log("_playerId=" + num);
                        int id = in.readInt();
                        DebugLog.getInstance().log("_buffID=" + id);
                        byte sca = in.readByte();
                        DebugLog.getInstance().log("_buffType=" + sca);
                        short sdb = in.readShort();
                        DebugLog.getInstance().log("_buff icon=" + sdb);
                        byte sdc = in.readByte();
                        short sdd = in.readShort();
                        short ssx = in.readShort();
                        if (sdc == 1 && kind3 == 2) {
                            Sprite sprite2 = ((Combatant) dataObj2).applySprite(5, sdd, ssx);
                            ((Combatant) dataObj2).setFrame(((Combatant) dataObj2).action, ((Combatant) dataObj2).direction, (byte) 1);
                            if (sprite2 == null) {
                                ((Combatant) dataObj2).hasBuffSprite = false;
                                ((Combatant) dataObj2).buffSpriteLoading = false;
                                LayoutConstants.placeholderValues[0] = "--";
                                LayoutConstants.placeholderValues[1] = "--";
                                LayoutConstants.placeholderValues[2] = BattleUnit.instance.speed + "";
                            }
                            if (BattleScreen.getInstance().isCurrentAction(-6)) {
                                if (GameState.getInstance().leftFighter != null) {
                                    if (GameState.getInstance().previewActor != null) {
                                        GameState.getInstance().leftFighter = ((Combatant) GameState.getInstance().previewActor).asActor();
                                    } else {
                                        GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
                                    }
                                    GameState.getInstance().leftFighter.setFrame((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                                }
                            } else if (GameState.getInstance().previewActor == null) {
                                GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
                                GameState.getInstance().leftFighter.setFrame((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                            }
                            ((Combatant) dataObj2).setFrame(((Combatant) dataObj2).action, ((Combatant) dataObj2).direction, (byte) 1);
                        }
                        if (sca == 1) {
                            DebugLog.getInstance().log("" + id + " " + sdb);
                            dataObj2.addBuff(id, num);
                            break;
                        }
                        if (sca == 2) {
                            DebugLog.getInstance().log("" + id);
                            dataObj2.removeBuff(id, num);
                        }
                    }
                    break;
                }
                case 3331: {
                    DebugLog.getInstance().log("\u66f4\u65b0\u4e00\u4e2aBUFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                    byte thisStyle = in.readByte();
                    int actorId = in.readInt();
                    DebugLog.getInstance().log("player _id=" + actorId);
                    Actor newPlayer = null;
                    if (thisStyle == 2 && GameState.getInstance().textTable != null) {
                        newPlayer = (Actor) GameState.getInstance().textTable.get(new Integer(actorId));
                    } else if (thisStyle == 3 && GameState.getInstance().stateTable != null) {
                        newPlayer = (Actor) GameState.getInstance().stateTable.get(new Integer(actorId));
                    }
                    if (newPlayer != null) {
                        int cs002 = in.readInt();
                        int pid = in.readInt();
                        int int9 = in.readInt();
                        byte byte5 = in.readByte();
                        short short5 = in.readShort();
                        in.readByte();
                        int invokeTime2 = in.readShort() * 1000;
                        short short8 = in.readShort();
                        DebugLog.getInstance().log("_buff icon=" + short8);
                        String buffName = in.readUTF();
                        byte hasSprite = in.readByte();
                        short short9 = in.readShort();
                        short short10 = in.readShort();
                        if (hasSprite == 1 && thisStyle == 2) {
                            if (((Combatant) newPlayer).applySprite(5, short9, short10) != null) {
                                ((Combatant) newPlayer).hasBuffSprite = true;
                                ((Combatant) newPlayer).buffSpriteLoading = false;
                                LayoutConstants.placeholderValues[0] = "--";
                                LayoutConstants.placeholderValues[1] = "--";
                                LayoutConstants.placeholderValues[2] = BattleUnit.instance.speed + "";
                            } else {
                                ((Combatant) newPlayer).hasBuffSprite = false;
                                ((Combatant) newPlayer).buffSpriteLoading = false;
                            }
                            if (GameState.getInstance().leftFighter != null) {
                                GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
                                GameState.getInstance().leftFighter.setFrame((byte) 0, GameState.getInstance().leftFighter.direction, (byte) 1);
                            }
                            ((Combatant) newPlayer).setFrame(((Combatant) newPlayer).action, ((Combatant) newPlayer).direction, (byte) 1);
                        }
                        if (invokeTime2 < 0) {
                            invokeTime2 = 0;
                        }
                        if (byte5 == 1) {
                            DebugLog.getInstance().log("");
                            newPlayer.addBuffState(cs002, pid, int9, invokeTime2, short5, short8, buffName);
                            break;
                        }
                        if (byte5 == 2) {
                            DebugLog.getInstance().log("\u66f4\u65b0debuffer");
                            newPlayer.updateBuffState(cs002, pid, int9, invokeTime2, short5, short8, buffName);
                        }
                    }
                    break;
                }
                case 3589: {
                    int skillId = in.readInt();
                    BattleScreen.getInstance().clearSkillReady(skillId);
                    break;
                }
                case 3591: {
                    int count = in.readInt();
                    int[] xs = new int[count];
                    int[] ys = new int[count];
                    for (int i = 0; i < count; i++) {
                        xs[i] = in.readInt();
                        ys[i] = in.readInt();
                    }
                    ObjectReader.getInstance().setCoords(xs, ys);
                    break;
                }
                case 3600:
                    ObjectReader.getInstance().readRoster(in);
                    break;
                case 3843: {
                    byte cnt = in.readByte();
                    Vector vector = null;
                    if (cnt > 0) {
                        vector = new Vector(1, 1);
                        for (byte i = 0; i < cnt; i++) {
                            PlayerData element = new PlayerData();
                            element.mapId = in.readInt();
                            element.name = in.readUTF();
                            element.title = in.readUTF();
                            vector.addElement(element);
                        }
                    }
                    if (BattleScreen.getInstance().isCurrentAction(63)) {
                        BattleUi.getInstance().entries = vector;
                        ObjectReader.getInstance().refresh();
                        BattleUi.getInstance().loadTasks();
                    }
                    break;
                }
                case 3846: {
                    int npcId = in.readInt();
                    byte taskStage = in.readByte();
                    Npc npcData = BattleScreen.getInstance().findMonster(npcId);
                    DebugLog.getInstance().log("" + npcId + "_task = " + taskStage);
                    if (npcData != null) {
                        npcData.setTaskStage(taskStage);
                        npcData.taskIndex = taskStage;
                    }
                    break;
                }
                case 3847: {
                    byte count2 = in.readByte();
                    Vector v = null;
                    if (count2 > 0) {
                        v = new Vector(count2);
                        for (byte b = 0; b < count2; b++) {
                            PlayerData pd = new PlayerData();
                            pd.mapId = in.readInt();
                            pd.level = in.readShort();
                            pd.name = in.readUTF();
                            pd.visible = in.readByte() == 1;
                            pd.flags = in.readByte();
                            v.addElement(pd);
                        }
                    }
                    GameState.getInstance().waitQueue = v;
                    break;
                }
                case 3848: {
                    int taskId = in.readInt();
                    int targetId = in.readInt();
                    byte percent = in.readByte();
                    String _txt = in.readUTF();
                    GameScreen2.getInstance().addMessage(_txt);
                    if (BattleScreen.getInstance().isCurrentAction(-127) && GameState.getInstance().actionQueue != null) {
                        search:
                        for (int j = 0; j < GameState.getInstance().actionQueue.size(); j++) {
                            PlayerData task = (PlayerData) GameState.getInstance().actionQueue.elementAt(j);
                            if (task.mapId == taskId) {
                                for (int b = 0; b < task.dialogLines.length; b++) {
                                    if (task.stats[b] == targetId) {
                                        task.dialogLines[b] = _txt;
                                        task.tileData[b] = percent;
                                        BattleUi.getInstance().showDetail((short) 0);
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                    if (in.readByte() == 1 && GameState.getInstance().waitQueue != null) {
                        for (byte b = 0; b < GameState.getInstance().waitQueue.size(); b++) {
                            if (((PlayerData) GameState.getInstance().waitQueue.elementAt(b)).mapId == taskId) {
                                GameScreen2.getInstance().addMessage("'" + ((PlayerData) GameState.getInstance().waitQueue.elementAt(b)).name + "");
                                ((PlayerData) GameState.getInstance().waitQueue.elementAt(b)).visible = true;
                                return cmd;
                            }
                        }
                    }
                    break;
                }
                case 3849: {
                    byte count = in.readByte();
                    for (byte b = 0; b < count; b++) {
                        int npcId = in.readInt();
                        byte taskStage = in.readByte();
                        Npc npc = BattleScreen.getInstance().findMonster(npcId);
                        if (npc != null) {
                            npc.setTaskStage(taskStage);
                        }
                    }
                    break;
                }
                case 3856: {
                    byte detail = in.readByte();
                    int taskId = in.readInt();
                    PlayerData task = new PlayerData();
                    if (GameState.getInstance().waitQueue != null) {
                        for (byte b = 0; b < GameState.getInstance().waitQueue.size(); b++) {
                            PlayerData known = (PlayerData) GameState.getInstance().waitQueue.elementAt(b);
                            if (known.mapId == taskId) {
                                task.name = known.name;
                                task.level = known.level;
                                break;
                            }
                        }
                    }
                    task.mapId = taskId;
                    if (task != null) {
                        if (detail == 1) {
                            task.title = in.readUTF();
                            task.width = in.readInt();
                            task.height = in.readInt();
                            byte targetCount = in.readByte();
                            if (targetCount > 0) {
                                task.stats = new int[targetCount];
                                task.dialogLines = new String[targetCount];
                                task.tileData = new byte[targetCount];
                                task.collision = new byte[targetCount];
                                for (byte b = 0; b < targetCount; b++) {
                                    task.stats[b] = in.readInt();
                                    task.tileData[b] = in.readByte();
                                    task.dialogLines[b] = in.readUTF();
                                    task.collision[b] = in.readByte();
                                }
                            }
                            task.layer = 0;
                            GameState.getInstance().actionQueue = new Vector(1, 1);
                            GameState.getInstance().actionQueue.addElement(task);
                            break;
                        }
                        PlayerData current = null;
                        if (GameState.getInstance().actionQueue != null) {
                            current = (PlayerData) GameState.getInstance().actionQueue.elementAt(0);
                        }
                        byte rewardCount = in.readByte();
                        if (rewardCount > 0) {
                            current.strings = new Hashtable(rewardCount);
                            for (byte b = 0; b < rewardCount; b++) {
                                Item2 item = new Item2();
                                item.version = in.readInt();
                                item.name = in.readUTF();
                                item.slotType = in.readByte();
                                item.price = GameConfig.rarityColors[item.slotType];
                                item.code = in.readShort();
                                item.description = in.readUTF();
                                item.count = (short) in.readByte();
                                current.strings.put(new Integer(b), item);
                            }
                        }
                        byte optionalCount = in.readByte();
                        if (optionalCount > 0) {
                            current.scripts = new Hashtable(optionalCount);
                            for (byte b = 0; b < optionalCount; b++) {
                                Item2 item = new Item2();
                                item.name = in.readUTF();
                                item.slotType = in.readByte();
                                item.price = GameConfig.rarityColors[item.slotType];
                                item.code = in.readShort();
                                item.description = in.readUTF();
                                item.count = (short) in.readByte();
                                current.scripts.put(new Integer(b), item);
                            }
                        }
                        if (in.readInt() > 0) {
                            current.events = new Hashtable(1);
                            Item2 item = new Item2();
                            item.name = in.readUTF();
                            item.code = in.readShort();
                            item.description = in.readUTF();
                            current.events.put(new Integer(1), item);
                        }
                        GameState.getInstance().actionQueue = new Vector(1, 1);
                        GameState.getInstance().actionQueue.addElement(current);
                        BattleUi.getInstance().releaseProps((short) 0, true);
                        BattleUi.getInstance().updateSelection2();
                    }
                    break;
                }
                case 3857: {
                    byte result = in.readByte();
                    int taskId = in.readInt();
                    String taskName = in.readUTF();
                    if (result == 1) {
                        GameScreen2.getInstance().addMessage("" + taskName + "'");
                        short level = in.readShort();
                        boolean visible = in.readByte() == 1;
                        byte flags = in.readByte();
                        PlayerData task = new PlayerData();
                        task.mapId = taskId;
                        task.name = taskName;
                        task.level = level;
                        task.visible = visible;
                        task.flags = flags;
                        if (GameState.getInstance().waitQueue == null) {
                            GameState.getInstance().waitQueue = new Vector(1, 1);
                        }
                        GameState.getInstance().waitQueue.addElement(task);
                        if (BattleScreen.getInstance().isCurrentAction(63)) {
                            ObjectReader.getInstance().refresh();
                            BattleUi.getInstance().loadTasks();
                        }
                        break;
                    }
                    if (result == 3) {
                        GameScreen2.getInstance().addMessage("" + taskName + "'");
                    } else {
                        GameScreen2.getInstance().addMessage("" + taskName + "'");
                    }
                    if (GameState.getInstance().waitQueue != null) {
                        for (int i = 0; i < GameState.getInstance().waitQueue.size(); i++) {
                            if (((PlayerData) GameState.getInstance().waitQueue.elementAt(i)).mapId == taskId) {
                                GameState.getInstance().waitQueue.removeElementAt(i);
                                if (GameState.getInstance().waitQueue.isEmpty()) {
                                    GameState.getInstance().waitQueue = null;
                                }
                                if (BattleScreen.getInstance().isCurrentAction(63)) {
                                    ObjectReader.getInstance().refresh();
                                    BattleUi.getInstance().loadTasks();
                                }
                                return cmd;
                            }
                        }
                    }
                    break;
                }
                case 3859: {
                    int mapKeyX = in.readInt();
                    int mapKeyY = in.readInt();
                    GameState.getInstance().cursorRow = mapKeyX;
                    GameState.getInstance().cursorCol = mapKeyY;
                    break;
                }
                case 6657:
                    ObjectReader.getInstance().readAnnounce(in);
                    break;
                case 6658:
                    ObjectReader.getInstance().readBuff(in);
                    break;
                case 6660:
                    GameState.getInstance().spriteIndex = null;
                    if (GameScreen2.getInstance().statusLayer != null) {
                        SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
                    }
                    break;
                case 7185: {
                    byte type = in.readByte();
                    int id = in.readInt();
                    byte bb = in.readByte();
                    if (type == 2 && GameState.getInstance().textTable != null) {
                        Combatant pdd = (Combatant) GameState.getInstance().textTable.get(new Integer(id));
                        if (pdd != null) {
                            if (bb == 1) {
                                BattleScreen.getInstance().markCombatantStatus(pdd);
                            } else if (bb == 2) {
                                BattleScreen.getInstance().clearCombatantStatus(pdd);
                            } else if (bb == 3) {
                                pdd.targetIndex = -1;
                                pdd.dead = true;
                                if (pdd.id == BattleUnit.instance.id) {
                                    BattleScreen.getInstance().selectedTarget = null;
                                }
                            } else if (bb == 4) {
                                if (pdd.action != 5 && !pdd.hasState((byte) 5)) {
                                    pdd.setState((byte) 5, pdd.direction);
                                    BattleScreen.getInstance().applyMemberHealth(pdd, 0, pdd.maxHp);
                                    BattleScreen.getInstance().applyMemberDefense(pdd, 0, pdd.maxMp);
                                    if (id == BattleUnit.instance.id) {
                                        BattleScreen.getInstance().showChatMessage("", (byte) 1);
                                    }
                                }
                            } else if (bb >= 5 && bb <= 9) {
                                pdd.equipSlot((byte) (bb - 4));
                                if (pdd.id == BattleUnit.instance.id) {
                                    ObjectReader.getInstance().refreshAppearance();
                                }
                            } else if (bb >= 10 && bb <= 14) {
                                pdd.equipAlt((byte) (bb - 9));
                                if (pdd.id == BattleUnit.instance.id) {
                                    ObjectReader.getInstance().refreshAppearance();
                                }
                            }
                        }
                    } else if (type == 3 && GameState.getInstance().stateTable != null) {
                        Monster mmd = (Monster) GameState.getInstance().stateTable.get(new Integer(id));
                        if (mmd != null) {
                            if (bb == 2) {
                                mmd.setState((byte) 3, (byte) 4);
                            } else if (bb == 4) {
                                DebugLog.getInstance().log("" + id + "Name" + mmd.name);
                                mmd.setState((byte) 5, mmd.direction);
                            } else if (bb >= 5 && bb <= 9) {
                                mmd.equipSlot((byte) (bb - 4));
                            } else if (bb >= 10 && bb <= 14) {
                                mmd.equipAlt((byte) (bb - 9));
                            }
                        }
                    }
                    break;
                }
                case 7186: {
                    byte type2 = in.readByte();
                    int playerId = in.readInt();
                    int num2 = in.readInt();
                    int num3 = in.readInt();
                    byte state3 = in.readByte();
                    byte value1 = in.readByte();
                    Actor actor = null;
                    if (type2 == 2 && GameState.getInstance().textTable != null) {
                        BattleScreen.getInstance().applyMemberHealth((Combatant) GameState.getInstance().textTable.get(new Integer(playerId)), num2, -1);
                        actor = (Actor) GameState.getInstance().textTable.get(new Integer(playerId));
                    } else if (type2 == 3 && GameState.getInstance().stateTable != null) {
                        actor = (Actor) GameState.getInstance().stateTable.get(new Integer(playerId));
                    }
                    if (actor != null) {
                        actor.hp = num2;
                        if (actor.hp > actor.maxHp) {
                            actor.hp = actor.maxHp;
                        }
                        if (state3 == 1) {
                            if (num3 > 0) {
                                actor.heal(num3);
                                if (playerId == BattleUnit.instance.id) {
                                    BattleScreen.getInstance().showChatMessage("" + Math.abs(num3) + "", (byte) 3);
                                } else {
                                    BattleScreen.getInstance().showChatMessage("" + actor.name + " " + Math.abs(num3) + "", (byte) 4);
                                }
                            } else if (value1 == 1) {
                                actor.damage(-num3, (byte) 2);
                                if (playerId == BattleUnit.instance.id) {
                                    BattleScreen.getInstance().showChatMessage("" + Math.abs(num3) + "", (byte) 2);
                                } else {
                                    BattleScreen.getInstance().showChatMessage("" + actor.name + "" + Math.abs(num3) + "", (byte) 1);
                                }
                            } else {
                                actor.damage(-num3, (byte) 1);
                                if (playerId == BattleUnit.instance.id) {
                                    BattleScreen.getInstance().showChatMessage("" + Math.abs(num3) + "", (byte) 2);
                                } else {
                                    BattleScreen.getInstance().showChatMessage("" + actor.name + "" + Math.abs(num3) + "", (byte) 1);
                                }
                            }
                        }
                    }
                    if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == -7) {
                        BattleUi.getInstance().relayout();
                    }
                    break;
                }
                case 7187: {
                    byte kind = in.readByte();
                    int actorId = in.readInt();
                    Actor nol = null;
                    if (kind == 2 && GameState.getInstance().textTable != null) {
                        nol = (Actor) GameState.getInstance().textTable.get(new Integer(actorId));
                        if (nol.name.equals(BattleUnit.instance.name)) {
                            BattleScreen.getInstance().showChatMessage("", (byte) 2);
                        } else {
                            BattleScreen.getInstance().showChatMessage("" + nol.name, (byte) 1);
                        }
                    } else if (kind == 3 && GameState.getInstance().stateTable != null) {
                        nol = (Actor) GameState.getInstance().stateTable.get(new Integer(actorId));
                        BattleScreen.getInstance().showChatMessage("" + nol.name, (byte) 1);
                    }
                    if (nol != null) {
                        nol.damage(0, (byte) 3);
                    }
                    break;
                }
                case 7189: {
                    byte kind = in.readByte();
                    int actorId = in.readInt();
                    int mp = in.readInt();
                    byte showGain = in.readByte();
                    Actor actor2 = null;
                    if (kind == 2 && GameState.getInstance().textTable != null) {
                        BattleScreen.getInstance().applyMemberDefense((Combatant) GameState.getInstance().textTable.get(new Integer(actorId)), mp, -1);
                        actor2 = (Actor) GameState.getInstance().textTable.get(new Integer(actorId));
                    } else if (kind == 3 && GameState.getInstance().stateTable != null) {
                        actor2 = (Actor) GameState.getInstance().stateTable.get(new Integer(actorId));
                    }
                    if (actor2 != null) {
                        if (mp > actor2.mp) {
                            int dd = mp - actor2.mp;
                            if (dd > 0 && showGain == 1) {
                                actor2.gainExp(dd);
                            }
                        }
                        actor2.mp = mp;
                        if (actor2.mp > actor2.maxMp) {
                            actor2.mp = actor2.maxMp;
                        }
                    }
                    if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == -7) {
                        BattleUi.getInstance().relayout();
                    }
                    break;
                }
                case 7190: {
                    byte b = in.readByte();
                    int id1 = in.readInt();
                    byte beh = in.readByte();
                    int target = in.readInt();
                    short roundTile = in.readShort();
                    short focusTile = in.readShort();
                    Actor attacker = null;
                    if (b == 2 && GameState.getInstance().textTable != null) {
                        attacker = (Combatant) GameState.getInstance().textTable.get(new Integer(id1));
                    } else if (b == 3 && GameState.getInstance().stateTable != null) {
                        attacker = (Monster) GameState.getInstance().stateTable.get(new Integer(id1));
                    }
                    if (attacker != null) {
                        Actor targetObj = null;
                        if (beh == 2 && GameState.getInstance().textTable != null) {
                            targetObj = (Combatant) GameState.getInstance().textTable.get(new Integer(target));
                            if (target == BattleUnit.instance.id && GameState.getInstance().turnCount == -1) {
                                BattleUnit.instance.selectActor(attacker);
                            }
                        } else if (beh == 3 && GameState.getInstance().stateTable != null) {
                            targetObj = (Monster) GameState.getInstance().stateTable.get(new Integer(target));
                        }
                        if (targetObj != null && b == 2 && (beh == 3 || beh == 2)) {
                            Unit ent1 = new Unit(roundTile, focusTile, (byte) 1);
                            ent1.flags = 1;
                            ent1.status = 2;
                            ent1.mapLayer = 1;
                            ent1.petLevel = 1;
                            ent1.isMoving = false;
                            if (beh == 3) {
                                if (GameConfig.needRefresh) {
                                    SceneEvent.getInstance().dispatch(targetObj, null, ent1);
                                } else {
                                    ((Monster) targetObj).addEffect(ent1);
                                }
                            } else if (beh == 2) {
                                if (GameConfig.needRefresh) {
                                    SceneEvent.getInstance().dispatch(targetObj, null, ent1);
                                } else {
                                    ((Combatant) targetObj).addEffect(ent1);
                                }
                            }
                        }
                        if (id1 != BattleUnit.instance.id) {
                            if (targetObj != null) {
                                attacker.setState((byte) 2, BattleScreen.getInstance().calcDirection(attacker.tileX, attacker.tileY, attacker.layer, targetObj.tileX, targetObj.tileY, targetObj.layer));
                            } else {
                                attacker.setState((byte) 2, attacker.direction);
                            }
                        }
                    }
                    break;
                }
                case 7200: {
                    byte enabled = in.readByte();
                    BattleScreen.getInstance().active = enabled == 1;
                    if (BattleScreen.getInstance().active) {
                        BattleScreen.getInstance().addStatus((short) 5);
                    } else {
                        BattleScreen.getInstance().removeStatus((short) 5);
                    }
                    if (!BattleScreen.getInstance().active && GameState.getInstance().scriptTable != null) {
                        ObjectReader.getInstance().applyPending(GameState.getInstance().scriptTable, GameState.getInstance().pendingPos);
                        GameState.getInstance().scriptTable = null;
                        GameState.getInstance().pendingPos = null;
                    }
                    break;
                }
                case 7425: {
                    byte slotCount = in.readByte();
                    in.readUTF();
                    GameState.getInstance().bagType = slotCount;
                    in.readByte();
                    Hashtable itemTable = ObjectReader.getInstance().readTable(in, slotCount, false);
                    if (itemTable != null) {
                        ObjectReader.getInstance().refresh();
                        GameState.getInstance().itemTable = itemTable;
                        BattleScreen.getInstance().updateMonsterAlert();
                    }
                    break;
                }
                case 7426: {
                    DebugLog.getInstance().log("\u63a5\u6536\u5305\u88f9\u91cc\u7684\u88c5\u5907\u6570\u636e---");
                    byte slotCount2 = in.readByte();
                    in.readUTF();
                    DebugLog.getInstance().log("" + slotCount2);
                    byte key2 = in.readByte();
                    DebugLog.getInstance().log("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a" + key2);
                    GameState.getInstance().bagCount = key2;
                    Hashtable itemTable2 = ObjectReader.getInstance().readTable(in, slotCount2, true);
                    if (BattleScreen.getInstance().isCurrentAction(10)) {
                        GameState.getInstance().bagCount = key2;
                        if (itemTable2 != null) {
                            Enumeration ems = itemTable2.elements();
                            while (ems.hasMoreElements()) {
                                Item2 iq = (Item2) ems.nextElement();
                                if (GameState.getInstance().eventTable != null) {
                                    int idq = iq.version;
                                    Enumeration ens3 = GameState.getInstance().eventTable.elements();
                                    while (ens3.hasMoreElements()) {
                                        Item2 iq2 = (Item2) ens3.nextElement();
                                        if (idq == iq2.subtype) {
                                            iq.count -= iq2.count;
                                        }
                                    }
                                }
                                BattleScreen.getInstance().loadImage(iq.code, "prop");
                            }
                        }
                        if (BattleScreen.getInstance().isCurrentAction(10)) {
                            ObjectReader.getInstance().refresh();
                            GameState.getInstance().scriptTable = itemTable2;
                            BattleUi.getInstance().refreshCurrent();
                            break;
                        }
                        GameState.getInstance().spriteIndex = null;
                    }
                    break;
                }
                case 7427:
                case 7429:
                case 7430:
                case 7444: {
                    byte id2 = in.readByte();
                    in.readUTF();
                    GameState.getInstance().bagType = id2;
                    byte key3 = in.readByte();
                    boolean bd = false;
                    if (cmd == 7427) {
                        bd = BattleScreen.getInstance().isCurrentAction(36);
                        if (BattleUi.getInstance().getMode() == -81 && BattleUi.returnScene == 1) {
                            bd = true;
                        }
                    } else if (cmd == 7430) {
                        bd = BattleScreen.getInstance().isCurrentAction(37);
                    } else if (cmd == 7429) {
                        bd = BattleScreen.getInstance().isCurrentAction(38);
                    } else if (cmd == 7444) {
                        bd = BattleScreen.getInstance().isCurrentAction(39);
                        if (BattleUi.getInstance().getMode() == -81 && BattleUi.returnScene == 4) {
                            bd = true;
                        }
                    }
                    if (bd) {
                        ObjectReader.getInstance().refresh();
                        Hashtable itemTable3 = ObjectReader.getInstance().readTable(in, id2, true);
                        GameState.getInstance().bagCount = key3;
                        if (BattleUi.getInstance().getMode() != -81) {
                            GameState.getInstance().activeMenu.setItemCount(key3);
                        }
                        if (itemTable3 != null) {
                            Enumeration ems2 = itemTable3.elements();
                            while (ems2.hasMoreElements()) {
                                Item2 item = (Item2) ems2.nextElement();
                                if (GameState.getInstance().eventTable != null) {
                                    int idq2 = item.version;
                                    Enumeration ens3 = GameState.getInstance().eventTable.elements();
                                    while (ens3.hasMoreElements()) {
                                        Item2 iqq = (Item2) ens3.nextElement();
                                        if (idq2 == iqq.subtype) {
                                            item.count -= iqq.count;
                                        }
                                    }
                                }
                                BattleScreen.getInstance().loadImage(item.code, "prop");
                            }
                        }
                        // the panel may have been closed while the table was read
                        if (cmd == 7427) {
                            bd = BattleScreen.getInstance().isCurrentAction(36);
                            if (BattleUi.getInstance().getMode() == -81 && BattleUi.returnScene == 1) {
                                bd = true;
                            }
                        } else if (cmd == 7430) {
                            bd = BattleScreen.getInstance().isCurrentAction(37);
                        } else if (cmd == 7429) {
                            bd = BattleScreen.getInstance().isCurrentAction(38);
                        } else if (cmd == 7444) {
                            bd = BattleScreen.getInstance().isCurrentAction(39);
                            if (BattleUi.getInstance().getMode() == -81 && BattleUi.returnScene == 4) {
                                bd = true;
                            }
                        }
                        if (bd) {
                            GameState.getInstance().scriptTable = itemTable3;
                            BattleUi.getInstance().selectItem(GameState.getInstance().scriptTable, BattleUi.getInstance().getSlotCount());
                            break;
                        }
                        GameState.getInstance().spriteIndex = null;
                    }
                    break;
                }
                case 7431: {
                    byte count3 = in.readByte();
                    for (byte i = 0; i < count3; i++) {
                        byte key4 = in.readByte();
                        short diff = in.readShort();
                        Item2 iq = (Item2) GameState.getInstance().itemTable.get(new Integer(key4));
                        if (iq != null) {
                            iq.needLevel = diff;
                            if (iq.needLevel == 0) {
                                iq.price = GameConfig.rarityColors[0];
                            } else {
                                iq.price = GameConfig.rarityColors[iq.slotType];
                            }
                        }
                    }
                    BattleScreen.getInstance().updateMonsterAlert();
                    break;
                }
                case 7435:
                    ObjectReader.getInstance().readEquipEntry(in);
                    break;
                case 7436: {
                    int skillId = in.readInt();
                    byte level = in.readByte();
                    BattleScreen.getInstance().removeBagIcon(skillId, level, (byte) 1);
                    break;
                }
                case 7437: {
                    int skillId = in.readInt();
                    BattleScreen.getInstance().resetSkillCooldown(skillId);
                    break;
                }
                case 7440: {
                    DebugLog.getInstance().log("\u66ff\u6362\u4eba\u7269\u56fe\u7247\u548c\u8863\u670d");
                    int id5 = in.readInt();
                    byte bd2 = in.readByte();
                    DebugLog.getInstance().log("" + id5 + "" + bd2);
                    if (in.readByte() == 0) {
                        if (GameState.getInstance().textTable != null) {
                            Combatant player2 = (Combatant) GameState.getInstance().textTable.get(new Integer(id5));
                            if (player2 != null) {
                                if (bd2 == 4) {
                                    player2.applySprite(8, in.readShort(), in.readShort());
                                    short weaponType = in.readShort();
                                    player2.weaponType = Actor.toWeaponType(weaponType);
                                    DebugLog.getInstance().log("\u6b66\u5668_weaponType:" + weaponType);
                                } else {
                                    byte b = in.readByte();
                                    DebugLog.getInstance().log("" + b);
                                }
                                short ibj = in.readShort();
                                short pk = in.readShort();
                                short c = in.readShort();
                                short d = in.readShort();
                                short e = in.readShort();
                                if (bd2 == 0) {
                                    player2.applySprite(-1, pk, c);
                                } else if (bd2 == 1) {
                                    player2.clothesId = ibj;
                                    if (GameConfig.notifyEnabled) {
                                        SceneEvent.getInstance().moveCombatant(player2, pk, c);
                                        if (player2.id == BattleUnit.instance.id) {
                                            SceneEvent.getInstance().refreshUnit((byte) 1);
                                        } else {
                                            SceneEvent.getInstance().refreshUnit((byte) 1, false);
                                        }
                                    } else {
                                        player2.applySprite(2, pk, c);
                                    }
                                    player2.applySprite(7, d, e);
                                } else if (bd2 == 4) {
                                    player2.weaponId = ibj;
                                    if (GameConfig.logEnabled) {
                                        SceneEvent.getInstance().moveWeapon(player2, pk, c);
                                        if (player2.id == BattleUnit.instance.id) {
                                            SceneEvent.getInstance().refreshUnit((byte) 2);
                                        } else {
                                            SceneEvent.getInstance().refreshUnit((byte) 2, false);
                                        }
                                    } else {
                                        player2.applySprite(4, pk, c);
                                    }
                                    player2.applySprite(9, d, e);
                                }
                                player2.setFrame((byte) 0, player2.direction, (byte) 1);
                            }
                        }
                    } else if (GameState.getInstance().textTable != null) {
                        Combatant player2 = (Combatant) GameState.getInstance().textTable.get(new Integer(id5));
                        if (player2 != null) {
                            if (bd2 == 0) {
                                player2.applySprite(-1, (short) -1, (short) -1);
                            } else if (bd2 == 1) {
                                player2.clothesId = in.readShort();
                                short a2 = in.readShort();
                                short b2 = in.readShort();
                                DebugLog.getInstance().log("clothesId:" + a2);
                                if (GameConfig.notifyEnabled) {
                                    SceneEvent.getInstance().moveCombatant(player2, a2, b2);
                                    if (player2.id == BattleUnit.instance.id) {
                                        SceneEvent.getInstance().refreshUnit((byte) 1);
                                    } else {
                                        SceneEvent.getInstance().refreshUnit((byte) 1, false);
                                    }
                                } else {
                                    player2.applySprite(2, a2, b2);
                                }
                                player2.applySprite(7, (short) -1, (short) -1);
                            } else if (bd2 == 4) {
                                player2.weaponId = 0;
                                if (GameConfig.logEnabled) {
                                    SceneEvent.getInstance().moveWeapon(player2, (short) -1, (short) -1);
                                    if (player2.id == BattleUnit.instance.id) {
                                        SceneEvent.getInstance().refreshUnit((byte) 2);
                                    } else {
                                        SceneEvent.getInstance().refreshUnit((byte) 2, false);
                                    }
                                } else {
                                    player2.applySprite(4, (short) -1, (short) -1);
                                }
                                player2.applySprite(8, (short) -1, (short) -1);
                                player2.applySprite(9, (short) -1, (short) -1);
                                player2.weaponType = -1;
                            }
                            player2.setFrame((byte) 0, player2.direction, (byte) 1);
                        }
                    }
                    if (!(BattleScreen.getInstance().isCurrentAction(10) || BattleScreen.getInstance().isCurrentAction(36) || BattleScreen.getInstance().isCurrentAction(37) || BattleScreen.getInstance().isCurrentAction(38) || BattleScreen.getInstance().isCurrentAction(-70) || BattleScreen.getInstance().isCurrentAction(39) || BattleScreen.getInstance().isCurrentAction(10))) {
                        if (BattleScreen.getInstance().isCurrentAction(-7)) {
                            if (GameState.getInstance().leftFighter != null) {
                                if (GameState.getInstance().previewActor != null) {
                                    GameState.getInstance().leftFighter = ((Combatant) GameState.getInstance().previewActor).asActor();
                                } else {
                                    GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
                                }
                                GameState.getInstance().leftFighter.setFrame((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                            }
                        } else {
                            if (GameState.getInstance().leftFighter != null) {
                                if (GameState.getInstance().previewActor != null) {
                                    GameState.getInstance().leftFighter = ((Combatant) GameState.getInstance().previewActor).asActor();
                                } else {
                                    GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
                                }
                                GameState.getInstance().leftFighter.setFrame((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                            }
                        }
                    } else {
                        if (id5 == BattleUnit.instance.id && GameState.getInstance().leftFighter != null) {
                            if (GameState.getInstance().previewActor != null) {
                                GameState.getInstance().leftFighter = ((Combatant) GameState.getInstance().previewActor).asActor();
                            } else {
                                GameState.getInstance().leftFighter = BattleUnit.instance.asActor();
                            }
                            GameState.getInstance().leftFighter.setFrame((byte) 0, (byte) BagPanel.rowCount, (byte) 1);
                        }
                    }
                    break;
                }
                case 7442: {
                    DebugLog.getInstance().log("\u83b7\u53d6\u5176\u4ed6\u4eba\u88c5\u5907\u6570\u636e---");
                    byte slotCount3 = in.readByte();
                    in.readUTF();
                    GameState.getInstance().bagType = slotCount3;
                    byte key5 = in.readByte();
                    DebugLog.getInstance().log("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a" + key5);
                    if (BattleScreen.getInstance().isCurrentAction(-6)) {
                        Hashtable itemTable4 = ObjectReader.getInstance().readTable(in, slotCount3, true);
                        if (itemTable4 != null) {
                            BattleUi.getInstance().showItems(itemTable4);
                            GameState.getInstance().actorTable = itemTable4;
                        }
                    }
                    break;
                }
                case 7445: {
                    byte type8 = in.readByte();
                    int startTime = in.readInt() * 1000;
                    int endTime = in.readInt() * 1000;
                    short table = in.readShort();
                    BattleScreen.getInstance().updateSlotStats(type8, startTime, endTime, table);
                    break;
                }
                case 7447: {
                    int id6 = in.readInt();
                    byte type4 = in.readByte();
                    if (GameState.getInstance().spriteTable != null && !GameState.getInstance().spriteTable.isEmpty()) {
                        Enumeration enx = GameState.getInstance().spriteTable.elements();
                        while (enx.hasMoreElements()) {
                            BagIcon bagIcon = (BagIcon) enx.nextElement();
                            if (bagIcon.tileY == type4 && 1 == bagIcon.kind && id6 == bagIcon.id) {
                                bagIcon.setActive(false);
                                if (bagIcon.active) {
                                    GameMap.getInstance().reserved[bagIcon.tileY][bagIcon.tileX]--;
                                }
                                if (GameState.getInstance().turnPhase == 4 && GameState.getInstance().turnCount == id6) {
                                    BattleUnit.instance.reset();
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 7448: {
                    byte cd = in.readByte();
                    for (byte i = 0; i < cd; i++) {
                        ObjectReader.getInstance().readEquipEntry(in);
                    }
                    break;
                }
                case 7681: {
                    byte chnlType = in.readByte();
                    int chatColor = GameConfig.chatColors[chnlType];
                    String sender = in.readUTF();
                    String senderColored = sender;
                    if (sender.indexOf("") != -1 || sender.indexOf("") != -1) {
                        senderColored = "" + sender;
                    }
                    String senderClan = "";
                    if (chnlType == 0) {
                        senderClan = in.readUTF();
                        if (senderClan.indexOf("") != -1 || senderClan.indexOf("") != -1) {
                            senderClan = "" + senderClan;
                        }
                    }
                    String message = in.readUTF();
                    StringBuffer buf = new StringBuffer();
                    switch (chnlType) {
                        case 0:
                            buf.append("[");
                            buf.append(GameConfig.chatChannelNames[chnlType]);
                            buf.append("] ");
                            if (sender.equals(BattleUnit.instance.name)) {
                                buf.append("> ");
                                buf.append(senderClan);
                                buf.append(": ");
                                buf.append(message);
                            } else {
                                buf.append(senderColored);
                                buf.append(": ");
                                buf.append(message);
                            }
                            BattleScreen.getInstance().resetTimer();
                            break;
                        case 1:
                            if (!ClientConfig.worldChatEnabled) {
                                return cmd;
                            }
                            // falls through
                        case 2:
                        case 3:
                        case 4:
                        case 10:
                            buf.append("[");
                            buf.append(GameConfig.chatChannelNames[chnlType]);
                            buf.append("] ");
                            buf.append(senderColored);
                            buf.append(": ");
                            buf.append(message);
                            BattleScreen.getInstance().resetTimer();
                            break;
                        case 5:
                            buf.append(message);
                            GameScreen2.getInstance().showBanner(buf.toString());
                            GameScreen2.getInstance().addChatLine(message);
                            return cmd;
                        case 12:
                            buf.append(message);
                            GameScreen2.getInstance().showBanner(buf.toString());
                            GameScreen2.getInstance().addChatLine(message);
                            return cmd;
                        default:
                            buf.append("[");
                            buf.append(GameConfig.chatChannelNames[chnlType]);
                            buf.append("] ");
                            buf.append(senderColored);
                            buf.append(": ");
                            buf.append(message);
                            BattleScreen.getInstance().resetTimer();
                            GameScreen2.getInstance().addChatLine(buf.toString());
                            break;
                    }
                    BattleScreen.getInstance().sendChatMessage(buf.toString(), chatColor, chnlType, sender, senderClan, 0);
                    break;
                }
                case 10753:
                    PacketIO.streamSource = ObjectReader.getInstance().source;
                    if (GameScreen2.getInstance().menuLayer == null) {
                        SceneManager.getInstance().removeLayer(1);
                        SceneManager.getInstance().showLayer((byte) 6);
                    }
                    SceneManager.getInstance().showLayer((byte) 2);
                    SceneManager.getInstance().initLayers();
                    ConnectionManager.getInstance().waiting = false;
                    ConnectionManager.getInstance().busy = true;
                    GameScreen2.getInstance().setPanelVisible(true);
                    DebugLog.getInstance().log("8026\u5f00\u59cb\u83b7\u53d6RMS\u6570\u636e\uff1a" + System.currentTimeMillis());
                    ClientConfig.loadRecords();
                    DebugLog.getInstance().log("" + System.currentTimeMillis());
                    NetworkSender.getInstance().sendClientInfo(GameState.clientInfo);
                    NetworkSender.getInstance().sendSettings(ClientConfig.worldChatEnabled ? 1 : 0, ClientConfig.privateChatEnabled ? 1 : 0, ClientConfig.tradeEnabled ? 1 : 0, ClientConfig.duelEnabled ? 1 : 0);
                    break;
                case 10754:
                    GameConfig.cooldownTicks |= 1;
                    if (GameConfig.offsetX == 1) {
                        ResourceLoader.getInstance().unload(3);
                        ResourceLoader.getInstance().unload(4);
                        ResourceLoader.getInstance().unload(7);
                        ResourceLoader.getInstance().unload(5);
                        ResourceLoader.getInstance().unload(6);
                        SceneEvent.getInstance().clearCache();
                    }
                    GameState.getInstance().pendingTrade = null;
                    if (GameConfig.offsetX == 1) {
                        BattleScreen.getInstance().leaveDuel();
                    }
                    LoadingScreen.getInstance().setProgress(80);
                    ObjectReader.getInstance().readFlags(in);
                    ObjectReader.getInstance().finishLoading();
                    BattleScreen.getInstance().setSoftKeys(0, 100, 3);
                    if (!ClientConfig.skipTips) {
                        BattleScreen.getInstance().addStatus((short) 3);
                    }
                    break;
                case 10755:
                    ObjectReader.getInstance().readUnits(in, false);
                    if (GameConfig.notifyEnabled) {
                        SceneEvent.getInstance().refreshUnit((byte) 1, false);
                    }
                    if (GameConfig.logEnabled) {
                        SceneEvent.getInstance().refreshUnit((byte) 2, false);
                    }
                    break;
                case 10758: {
                    byte ii = in.readByte();
                    int index = in.readInt();
                    int hp = in.readInt();
                    int maxHp = in.readInt();
                    int mp = in.readInt();
                    int maxMp = in.readInt();
                    if (ii == 2) {
                        if (GameState.getInstance().textTable != null) {
                            BattleScreen.getInstance().applyMemberHealth((Combatant) GameState.getInstance().textTable.get(new Integer(index)), hp, maxHp);
                            BattleScreen.getInstance().applyMemberDefense((Combatant) GameState.getInstance().textTable.get(new Integer(index)), mp, maxMp);
                            BattleScreen.getInstance().removeCharacter((Combatant) GameState.getInstance().textTable.get(new Integer(index)));
                        }
                        break;
                    }
                    if (ii == 3) {
                        if (GameState.getInstance().stateTable != null) {
                            BattleScreen.getInstance().removeMonsterEntry((Monster) GameState.getInstance().stateTable.get(new Integer(index)));
                        }
                        break;
                    }
                    if (ii == 1 && GameState.getInstance().frameTable != null) {
                        Npc ud = (Npc) GameState.getInstance().frameTable.get(new Integer(index));
                        if (ud != null) {
                            BattleScreen.getInstance().removePlayer(ud);
                        }
                    }
                    break;
                }
                case 10763:
                    GameConfig.cooldownTicks |= 2;
                    ObjectReader.getInstance().readMapObjects(in);
                    break;
                case 10764: {
                    byte len2 = in.readByte();
                    GameState.getInstance().critterCount = len2;
                    String[] names = new String[len2];
                    if (GameState.getInstance().critters == null) {
                        GameState.getInstance().critters = new Hashtable();
                    }
                    for (byte i = 0; i < len2; i++) {
                        int id7 = in.readInt();
                        byte dir = in.readByte();
                        byte gor = in.readByte();
                        short str7 = in.readShort();
                        short blo = in.readShort();
                        boolean bb2 = false;
                        if (GameState.getInstance().critters != null) {
                            Enumeration enam = GameState.getInstance().critters.elements();
                            while (enam.hasMoreElements()) {
                                Npc2 a1 = (Npc2) enam.nextElement();
                                if (a1.id == id7) {
                                    a1.tileX = dir;
                                    a1.tileY = gor;
                                    bb2 = true;
                                }
                            }
                            if (!bb2) {
                                Npc2 oa = new Npc2();
                                oa.setup(dir, gor);
                                oa.create(id7, blo, str7);
                                BattleScreen.getInstance().addNpcEntry(oa);
                            }
                        }
                    }
                    break;
                }
                case 10766: {
                    byte len3 = in.readByte();
                    for (byte i = 0; i < len3; i++) {
                        ObjectReader.getInstance().readSlot(in);
                    }
                    break;
                }
                case 10773: {
                    int interval = 100;
                    in.readShort();
                    byte len4 = in.readByte();
                    GameState.getInstance().decoCount = len4;
                    if (GameState.getInstance().iconTable == null) {
                        GameState.getInstance().iconTable = new Hashtable();
                    }
                    for (int i = 0; i < len4; i++) {
                        short posX = in.readShort();
                        short posY = in.readShort();
                        byte ind = in.readByte();
                        byte dig = in.readByte();
                        byte blo = in.readByte();
                        byte layer = in.readByte();
                        Decoration dbj = new Decoration();
                        dbj.setup(ind, dig, blo);
                        dbj.create(i, posX, posY, layer);
                        BattleScreen.getInstance().addItemEntry(dbj);
                    }
                    break;
                }
                case 10775: {
                    byte kbx = in.readByte();
                    if (kbx == 0) {
                        String text = in.readUTF();
                        GameScreen2.getInstance().addMessage(text);
                    } else if (kbx == 1) {
                        String mapName = in.readUTF();
                        byte forlis = in.readByte();
                        short cov_x = in.readShort();
                        short cov_y = in.readShort();
                        short width = in.readShort();
                        short height = in.readShort();
                        GameMap.getInstance().markX = width;
                        GameMap.getInstance().markY = height;
                        GameMap.getInstance().pixelWidth = cov_x;
                        GameMap.getInstance().pixelHeight = cov_y;
                        GameMap.getInstance().rotation = forlis;
                        byte gateCount = in.readByte();
                        GameMap.getInstance().tileIds = new short[gateCount][2];
                        GameMap.getInstance().tileFlags = new short[gateCount][2];
                        GameMap.getInstance().ids = new short[gateCount];
                        GameMap.getInstance().names = new String[gateCount];
                        GameMap.getInstance().label = mapName;
                        for (byte i = 0; i < gateCount; i++) {
                            short gateX = in.readShort();
                            short gateY = in.readShort();
                            short gate1 = in.readShort();
                            String mapName2 = in.readUTF();
                            short targetX = in.readShort();
                            short targetY = in.readShort();
                            GameMap.getInstance().tileIds[i][0] = gateX;
                            GameMap.getInstance().tileIds[i][1] = gateY;
                            GameMap.getInstance().ids[i] = gate1;
                            GameMap.getInstance().names[i] = mapName2;
                            GameMap.getInstance().tileFlags[i][0] = targetX;
                            GameMap.getInstance().tileFlags[i][1] = targetY;
                        }
                        GameMap.getInstance().dirty = true;
                    }
                    if (BattleScreen.getInstance().menuIndex == 1 && TradeScreen.getInstance() != null && TradeScreen.getInstance().eventCode == 4) {
                        SceneManager.getInstance().removeLayer(7);
                        if (kbx == 1) {
                            BattleScreen.getInstance().enterMap();
                        }
                    }
                    if (kbx != 1) {
                        BattleScreen.getInstance().exitMap();
                    }
                    break;
                }
                case 10776: {
                    short ky = in.readShort();
                    String xi2 = in.readUTF();
                    if (ky == BattleScreen.getInstance().selectedId) {
                        GameConfig.loadingMessage = xi2;
                    }
                    if (BattleScreen.getInstance().menuIndex == 1 && MenuScreen2.getInstance() != null && MenuScreen2.getInstance().screenType == -90) {
                        MenuScreen2.getInstance().setText(GameConfig.loadingMessage);
                    }
                    break;
                }
                case 10777: {
                    short xi = in.readShort();
                    GameState.getInstance().actionQueue = new Vector(1);
                    GameState.getInstance().routeIds = new Vector(1);
                    if (xi == BattleScreen.getInstance().selectedId) {
                        short fno = in.readShort();
                        if (fno > 0) {
                            for (byte l = 0; l < fno; l++) {
                                int fid = in.readInt();
                                String dvv = in.readUTF();
                                String gid = in.readUTF();
                                in.readByte();
                                short x1 = in.readShort();
                                short y1 = in.readShort();
                                String joy = new StringBuffer().append(gid).append("").append(dvv).append("").append("(").append(x1).append(",")
                                        .append(y1).append(")").toString();
                                GameState.getInstance().actionQueue.addElement(joy);
                                GameState.getInstance().routeIds.addElement(new Integer(fid));
                            }
                        }
                    }
                    if (BattleScreen.getInstance().menuIndex == 1 && GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == -91) {
                        BattleUi.getInstance().setEntries(GameState.getInstance().actionQueue, 0, 38);
                        if (GameState.getInstance().actionQueue.size() > 0) {
                            BattleUi.getInstance().setSoftKeys(1, 26, 2);
                        }
                    }
                    break;
                }
                case 10784: {
                    in.readByte();
                    String mapName = in.readUTF();
                    short cov_x1 = in.readShort();
                    short cov_y1 = in.readShort();
                    short width2 = in.readShort();
                    short height2 = in.readShort();
                    GameMap.getInstance().lastX = width2;
                    GameMap.getInstance().lastY = height2;
                    GameMap.getInstance().originX = cov_x1;
                    GameMap.getInstance().originY = cov_y1;
                    byte outputCount = in.readByte();
                    GameMap.getInstance().palette = new short[outputCount][2];
                    GameMap.getInstance().costs = new short[outputCount];
                    GameMap.getInstance().labels = new String[outputCount];
                    GameMap.getInstance().tag = mapName;
                    for (byte i = 0; i < outputCount; i++) {
                        byte areaId = (byte) (i + 1);
                        in.readByte();
                        String pl3 = in.readUTF();
                        short cqx5 = in.readShort();
                        short cqy5 = in.readShort();
                        GameMap.getInstance().palette[i][0] = cqx5;
                        GameMap.getInstance().palette[i][1] = cqy5;
                        GameMap.getInstance().costs[i] = (short) areaId;
                        GameMap.getInstance().labels[i] = pl3;
                    }
                    GameMap.getInstance().visible = true;
                    if (BattleScreen.getInstance().menuIndex == 2 && TradeScreen.getInstance() != null && TradeScreen.getInstance().eventCode == 4) {
                        SceneManager.getInstance().removeLayer(7);
                        BattleScreen.getInstance().enterMap();
                    }
                    break;
                }
                case 11299: {
                    byte memberCount = in.readByte();
                    Vector dadt = null;
                    if (memberCount > 0) {
                        BattleUnit.instance.guildId = in.readInt();
                        BattleUnit.instance.guildRank = in.readByte();
                        dadt = new Vector(1, 1);
                        for (short s = 0; s < memberCount; s++) {
                            UnitStats member = new UnitStats();
                            member.hp = in.readInt();
                            member.nickname = in.readUTF();
                            member.selected = in.readByte() == 1;
                            if (member.selected) {
                                member.setType(in.readByte());
                                member.attack = in.readShort();
                                member.alive = in.readByte() == 1;
                            }
                            member.target = in.readByte();
                            dadt.addElement(member);
                        }
                        ObjectReader.getInstance().setList(dadt);
                    } else {
                        GameScreen2.getInstance().addMessage("");
                    }
                    if (GameState.keyBuffer[BattleUi.getInstance().tradeExp] == 0) {
                        GameScreen2.getInstance().addMessage("");
                    }
                    if (BattleScreen.getInstance().isCurrentAction(-48)) {
                        BattleUi.getInstance().setItemList(dadt, false);
                    }
                    break;
                }
                case 11522:
                    ObjectReader.getInstance().readLayout(in);
                    break;
                case 11523: {
                    int npcId = in.readInt();
                    byte ghb = in.readByte();
                    Npc oab = BattleScreen.getInstance().findMonster(npcId);
                    if (oab != null) {
                        if (GameState.getInstance().focusActor != null && npcId == GameState.getInstance().focusActor.id) {
                            BattleScreen.getInstance().setSoftKeys(0, 100, 2);
                        }
                        oab.visible = ghb == 1;
                    }
                    break;
                }
                case 11538:
                case 11541: {
                    int token = in.readInt();
                    byte posY = in.readByte();
                    boolean gather = in.readByte() == 1;
                    if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty()) {
                        Enumeration arp = GameState.getInstance().nameTable.elements();
                        while (arp.hasMoreElements()) {
                            Mark a1 = (Mark) arp.nextElement();
                            if (a1.tileY == posY && a1.id == token) {
                                a1.setActive(gather);
                                if (!gather && GameState.getInstance().turnPhase == 5 && GameState.getInstance().turnCount == token) {
                                    if (GameScreen2.getInstance().statusLayer != null && BattleUi.getInstance().getMode() == 1) {
                                        SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
                                    }
                                    BattleUnit.instance.reset();
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 11539:
                    ObjectReader.getInstance().readSlot(in);
                    break;
                case 11540: {
                    int skillId = in.readInt();
                    byte level = in.readByte();
                    BattleScreen.getInstance().removeBagIcon(skillId, level, (byte) 2);
                    break;
                }
                case 11542: {
                    int key8 = in.readInt();
                    byte val4 = in.readByte();
                    BattleScreen.getInstance().removeTileEntry(key8, val4);
                    break;
                }
                case 11543: {
                    if (GameState.getInstance().nameTable == null) {
                        GameState.getInstance().nameTable = new Hashtable();
                        GameMap.getInstance().occupancy = new byte[GameMap.getInstance().mapRows][GameMap.getInstance().mapCols];
                    }
                    Mark tilegmf = new Mark();
                    tilegmf.id = in.readInt();
                    tilegmf.label = in.readUTF();
                    tilegmf.kind = 1;
                    tilegmf.setCell(in.readByte(), in.readByte());
                    tilegmf.setPower(in.readShort());
                    byte state6 = in.readByte();
                    BattleScreen.getInstance().addTileEntry(tilegmf);
                    tilegmf.setActive(state6 == 1);
                    break;
                }
                case 11544: {
                    int npcId = in.readInt();
                    byte stepCount = in.readByte();
                    byte[] steps = new byte[stepCount];
                    in.readFully(steps);
                    Npc npc = BattleScreen.getInstance().findMonster(npcId);
                    if (npc != null) {
                        if (!npc.registered) {
                            npc.register();
                            GameMap.getInstance().turn++;
                            BattleScreen.getInstance().addPlayer(npc);
                        }
                        for (int i = 0; i < stepCount; i++) {
                            if (steps[i] != 0) {
                                npc.setState((byte) 1, steps[i]);
                            }
                        }
                    }
                    try {
                        if (npc != null) {
                            npc.setFrame((byte) 7, in.readByte(), in.readByte());
                        }
                    } catch (Exception err) {
                        DebugLog.getInstance().log("");
                    }
                    break;
                }
                case 11545: {
                    int monsterId = in.readInt();
                    byte speed = in.readByte();
                    byte stepCount = in.readByte();
                    byte[] steps = new byte[stepCount];
                    in.readFully(steps);
                    Monster att = null;
                    if (GameState.getInstance().stateTable != null) {
                        att = (Monster) GameState.getInstance().stateTable.get(new Integer(monsterId));
                        if (att != null) {
                            att.setSpeed(speed);
                            for (int i = 0; i < stepCount; i++) {
                                if (steps[i] != 0) {
                                    att.setState((byte) 1, steps[i]);
                                }
                            }
                        }
                    }
                    try {
                        if (att != null) {
                            byte off = in.readByte();
                            byte off2 = in.readByte();
                            att.setFrame((byte) 7, off, off2);
                            new StringBuffer().append("").append(monsterId).append("").append(off).append("/").append(off2).toString();
                        }
                    } catch (Exception err) {
                        DebugLog.getInstance().log("");
                    }
                    break;
                }
                case 11553: {
                    int npcId = in.readInt();
                    byte cty2 = in.readByte();
                    byte fdte2 = in.readByte();
                    Npc npc = BattleScreen.getInstance().findMonster(npcId);
                    if (npc != null) {
                        npc.setPose(cty2, fdte2);
                    }
                    break;
                }
                case 11554:
                    if (in.readShort() == GameMap.getInstance().kind) {
                        short sequence = SceneManager.getInstance().allocateSlots((short) 1);
                        ObjectReader.getInstance().readItemEntries(in, sequence);
                    }
                    break;
                case 11555:
                    if (in.readShort() == GameMap.getInstance().kind) {
                        if (GameState.getInstance().stateTable == null) {
                            GameState.getInstance().stateTable = new Hashtable(1);
                        }
                        ObjectReader.getInstance().readNpcs(in, false);
                    }
                    break;
                case 11556: {
                    int monsterId = in.readInt();
                    byte kind = in.readByte();
                    byte grade = in.readByte();
                    if (GameState.getInstance().stateTable != null) {
                        Monster monster = (Monster) GameState.getInstance().stateTable.get(new Integer(monsterId));
                        if (monster != null) {
                            monster.kind = kind;
                            monster.labelIndex = grade;
                            monster.setState((byte) 3, (byte) 1);
                        }
                    }
                    break;
                }
                case 11569: {
                    int npcId = in.readInt();
                    in.readShort();
                    byte[] steps = new byte[in.readByte()];
                    in.readFully(steps);
                    Npc2 cas = null;
                    if (GameState.getInstance().critters != null && !GameState.getInstance().critters.isEmpty()) {
                        cas = (Npc2) GameState.getInstance().critters.get(new Integer(npcId));
                        if (cas != null) {
                            for (int i = 0; i < steps.length; i++) {
                                if (steps[i] != 0) {
                                    cas.setState((byte) 1, steps[i]);
                                }
                            }
                        }
                    }
                    try {
                        if (cas != null) {
                            cas.setFrame((byte) 7, in.readByte(), in.readByte());
                        }
                    } catch (Exception err2) {
                        DebugLog.getInstance().log("Error! \u6536\u53d6\u5c0f\u52a8\u7269\u4f4d\u7f6e\u77eb\u6b63\u6570\u636e\u9519\u8bef!");
                    }
                    break;
                }
                case 15361: {
                    byte flag = in.readByte();
                    DebugLog.getInstance().log("" + flag);
                    if (flag == 0) {
                        GameState.getInstance().lastTick = 0;
                        BattleScreen.getInstance().removeStatus((short) 4);
                        break;
                    }
                    GameState.getInstance().lastTick = (int) System.currentTimeMillis();
                    BattleScreen.getInstance().addStatus((short) 4);
                    break;
                }
                case 15362: {
                    String chat2 = in.readUTF();
                    String cha2 = chat2;
                    if (chat2.indexOf("") != -1 || chat2.indexOf("") != -1) {
                        cha2 = "" + chat2;
                    }
                    GameState.getInstance().pointX = in.readInt();
                    GameState.getInstance().pointY = in.readInt();
                    String tilt3 = in.readUTF();
                    BattleScreen.getInstance().resetTimer();
                    BattleScreen.getInstance().sendChatMessage(cha2 + ":" + tilt3, GameConfig.chatColors[11], (byte) 11, chat2, "", 0);
                    break;
                }
                case 15363:
                    GameState.getInstance().pointX = in.readInt();
                    if (GameScreen2.getInstance().statusLayer != null) {
                        SceneManager.getInstance().removeLayer(3);
                        SceneManager.getInstance().removeLayer(9);
                    }
                    SceneManager.getInstance().showLayer((byte) 9);
                    break;
                case 19728: {
                    GameState.getInstance().targetIndex = (byte) in.readShort();
                    byte msgNum3 = in.readByte();
                    Vector v_3 = null;
                    if (msgNum3 > 0) {
                        v_3 = new Vector(1, 1);
                        for (byte i = 0; i < msgNum3; i++) {
                            ItemInfo bv1 = new ItemInfo();
                            bv1.title = in.readUTF();
                            bv1.footer = in.readUTF();
                            bv1.subtitle = in.readUTF();
                            bv1.iconKey = in.readUTF();
                            v_3.addElement(bv1);
                        }
                    } else {
                        GameScreen2.getInstance().addMessage("");
                    }
                    ObjectReader.getInstance().refresh();
                    GameState.getInstance().actionQueue = v_3;
                    if (BattleScreen.getInstance().isCurrentAction(-85)) {
                        ObjectReader.getInstance().refresh();
                        BattleScreen.getInstance().sendCommandWithArg((byte) -85, "");
                    }
                    break;
                }
                case 19731: {
                    ItemInfo v_4 = new ItemInfo();
                    v_4.title = in.readUTF();
                    v_4.footer = in.readUTF();
                    v_4.subtitle = in.readUTF();
                    v_4.iconKey = in.readUTF();
                    v_4.note = in.readUTF();
                    short msgNum = in.readShort();
                    if (msgNum > 0) {
                        v_4.children = new Vector(1, 1);
                        for (short i = 0; i < msgNum; i++) {
                            ItemInfo bv1 = new ItemInfo();
                            bv1.footer = in.readUTF();
                            bv1.subtitle = in.readUTF();
                            bv1.iconKey = in.readUTF();
                            v_4.children.addElement(bv1);
                        }
                    }
                    ObjectReader.getInstance().refresh();
                    GameState.getInstance().detailInfo = v_4;
                    if (BattleScreen.getInstance().isCurrentAction(-85)) {
                        ObjectReader.getInstance().refresh();
                        BattleUi.getInstance().clearState();
                        BattleUi.getInstance().openScreen((byte) -86, "");
                    }
                    break;
                }
                case 23809: {
                    byte busy = in.readByte();
                    String msgId = in.readUTF();
                    byte def = in.readByte();
                    if (busy == 0) {
                        if (def == 1) {
                            SceneManager.getInstance().showNotice("", msgId, (byte) 102, (byte) -1, new byte[]{});
                        } else {
                            GameScreen2.getInstance().addMessage(msgId);
                        }
                    } else if (busy == 1) {
                        if (def == 1) {
                            SceneManager.getInstance().showNotice("", msgId, (byte) 102, (byte) -1, new byte[]{});
                        } else {
                            SceneManager.getInstance().showLayer((byte) 7);
                            TradeScreen.getInstance().openMessage((byte) 102, msgId, (byte) 2);
                        }
                    } else if (busy == 2) {
                        byte typ = in.readByte();
                        if (def == 1) {
                            SceneManager.getInstance().showNotice("", msgId, (byte) 102, typ, new byte[]{});
                        } else {
                            SceneManager.getInstance().showLayer((byte) 7);
                            TradeScreen.getInstance().openEvent((byte) 102, typ, msgId, (byte) 2);
                        }
                    } else if (busy == 3) {
                        byte typ2 = in.readByte();
                        GameState.timerId = in.readInt();
                        short tm = in.readShort();
                        if (tm > 0) {
                            GameState.timeB = System.currentTimeMillis();
                            GameState.timeD = tm * 1000;
                            GameState.timeC = GameState.timeD;
                            GameState.tagD = msgId;
                        }
                        if (def == 1) {
                            SceneManager.getInstance().showNotice("", msgId, (byte) 102, typ2, new byte[]{});
                        } else {
                            SceneManager.getInstance().showLayer((byte) 7);
                            TradeScreen.getInstance().openEvent((byte) 102, typ2, msgId, (byte) 2);
                        }
                    } else if (busy == 4) {
                        byte typ2 = in.readByte();
                        GameState.bonusValue = in.readShort();
                        if (def == 1) {
                            SceneManager.getInstance().showNotice("", msgId, (byte) 102, typ2, new byte[]{});
                        } else {
                            SceneManager.getInstance().showLayer((byte) 7);
                            TradeScreen.getInstance().openEvent((byte) 102, typ2, msgId, (byte) 2);
                        }
                    }
                    if (GameScreen2.getInstance().statusLayer != null && !GameState.getInstance().hintShown) {
                        GameState.getInstance().hintShown = true;
                    }
                    break;
                }
                case 23812:
                    switch (in.readByte()) {
                        case 1: {
                            String sky = in.readUTF();
                            int id9 = in.readInt();
                            if (!ClientConfig.acceptRequests) {
                                NetworkSender.getInstance().sendReply((byte) 6, id9);
                                return cmd;
                            }
                            GameState.getInstance().announcer = sky;
                            GameState.getInstance().score = id9;
                            if (GameState.getInstance().textTable.containsKey(new Integer(GameState.getInstance().score))) {
                                BattleUnit.instance.selectActor((Actor) GameState.getInstance().textTable.get(new Integer(GameState.getInstance().score)));
                            }
                            GameState.getInstance().rankIndex = 0;
                            NetworkSender.getInstance().requestExchange(GameState.getInstance().score, GameState.getInstance().rankIndex);
                            break;
                        }
                        case 2:
                            GameState.getInstance().selectedItemId = in.readInt();
                            break;
                        case 4: {
                            byte bbo = in.readByte();
                            Item2 inst = new Item2();
                            inst.slot = -1;
                            if (bbo == 0) {
                                inst.title = in.readUTF();
                                inst.code = in.readShort();
                                inst.count = in.readShort();
                                inst.slotType = in.readByte();
                                inst.price = GameConfig.rarityColors[inst.slotType];
                                inst.description = in.readUTF();
                            } else {
                                inst.code = in.readShort();
                                inst.title = in.readUTF();
                                inst.count = in.readShort();
                                byte kind = in.readByte();
                                ObjectReader.getInstance().readItemInto(in, inst, kind);
                            }
                            if (GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 9) {
                                if (GameState.getInstance().attrTable == null) {
                                    GameState.getInstance().attrTable = new Hashtable();
                                }
                                if (GameState.getInstance().attrTable.size() < 6) {
                                    TradeScreen.getInstance().addRecord(GameState.getInstance().attrTable, inst, inst.count);
                                }
                            }
                            break;
                        }
                        case 5:
                            GameScreen2.getInstance().showBannerFor(GameState.getInstance().announcer + "", 16777215);
                            break;
                        case 6:
                            GameScreen2.getInstance().addMessage("");
                            if (GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 9) {
                                SceneManager.getInstance().removeLayer(7);
                                if (GameScreen2.getInstance().statusLayer != null) {
                                    SceneManager.getInstance().removeLayer((int) BattleUi.getInstance().layerCode);
                                }
                                ObjectReader.getInstance().closeExchange();
                            }
                            break;
                        case 7:
                            GameScreen2.getInstance().addMessage("");
                            if (GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 9) {
                                SceneManager.getInstance().removeLayer(7);
                                ObjectReader.getInstance().closeExchange();
                            }
                            break;
                        case 8:
                            GameScreen2.getInstance().addMessage("");
                            if (GameScreen2.getInstance().tipLayer != null && TradeScreen.getInstance().eventCode == 9) {
                                SceneManager.getInstance().removeLayer(7);
                                ObjectReader.getInstance().closeExchange();
                            }
                            break;
                        case 9:
                            TradeScreen.getInstance().partnerConfirmed = true;
                            break;
                        case 11: {
                            short itemKey = in.readShort();
                            if (GameState.getInstance().valueTable != null && GameState.getInstance().valueTable.containsKey(new Integer(itemKey))) {
                                GameState.getInstance().valueTable.remove(new Integer(itemKey));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    ObjectReader.getInstance().refresh();
                    break;
                case 23813: {
                    byte serverType = in.readByte();
                    DebugLog.getInstance().log("_readType :" + serverType);
                    byte key5 = in.readByte();
                    DebugLog.getInstance().log("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a" + key5);
                    Hashtable itemTable5 = ObjectReader.getInstance().readTable(in, (byte) (serverType == 0 ? 6 : 7), true);
                    GameState.getInstance().rankIndex = serverType;
                    GameState.getInstance().bagCount = key5;
                    if (itemTable5 != null) {
                        Enumeration ems = itemTable5.elements();
                        while (ems.hasMoreElements()) {
                            BattleScreen.getInstance().loadImage(((Item2) ems.nextElement()).code, "prop");
                        }
                    }
                    // Set after the opening, which releases an open BattleUi layer and with it scriptTable.
                    if (TradeScreen.instance == null) {
                        BattleScreen.getInstance().handleEvent((byte) 9);
                    }
                    GameState.getInstance().scriptTable = itemTable5;
                    break;
                }
                case 23817: {
                    byte accNo = in.readByte();
                    Vector accLis = null;
                    if (accNo > 0) {
                        accLis = new Vector(1, 1);
                        for (byte i = 0; i < accNo; i++) {
                            byte rewardType = in.readByte();
                            int rewardId = in.readInt();
                            String accName = in.readUTF();
                            String amount = in.readUTF();
                            String content = in.readUTF();
                            String extra = in.readUTF();
                            byte limit = in.readByte();
                            byte cst = in.readByte();
                            Reward ralb = new Reward();
                            ralb.type = rewardType;
                            ralb.id = rewardId;
                            ralb.title = amount;
                            ralb.name = accName;
                            ralb.content = content;
                            ralb.extra = extra;
                            ralb.claimed = limit == 1;
                            ralb.status = cst;
                            accLis.addElement(ralb);
                        }
                    } else {
                        GameScreen2.getInstance().addMessage("");
                    }
                    if (BattleScreen.getInstance().isCurrentAction(-36)) {
                        ObjectReader.getInstance().refresh();
                        GameState.getInstance().actionQueue = accLis;
                        BattleUi.getInstance().openMailList((short) 0);
                    }
                    break;
                }
                case 23831: {
                    String despath = in.readUTF();
                    String filetype = ResourceLoader.getResourceType(despath);
                    byte[] filedata = new byte[in.readShort()];
                    in.readFully(filedata);
                    if (!staysInResourceFolder(despath)) {
                        break;
                    }
                    ResourceLoader.store(despath, filedata);
                    ResourceLoader.markLoaded(despath);
                    int[] download = ResourceLoader.getInfo(despath);
                    if (download != null && download[0] >= 0 && download[1] >= 0) {
                        if (download[1] == 2) {
                            ResourceLoader.attachIndex(download[0], despath);
                        } else if (download[1] == 1) {
                            ResourceLoader.detachIndex(download[0], despath);
                        }
                    }
                    if (filetype.equals("prop") || filetype.equals("")) {
                        String itemPath = despath.substring(despath.lastIndexOf(47) + 1, despath.indexOf(46));
                        try {
                            short itemId = (short) Integer.parseInt(itemPath);
                            Image itemIcon = ResourceLoader.loadImage(itemId + "", filetype);
                            if (itemIcon != null && GameState.getInstance().spriteIndex != null) {
                                GameState.getInstance().spriteIndex.put(new Integer(itemId), itemIcon);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                    if (filetype.equals("states")) {
                        String statusPath = despath.substring(despath.lastIndexOf(47) + 1, despath.indexOf(46));
                        try {
                            short statusIndex = (short) Integer.parseInt(statusPath);
                            if (BattleScreen.getInstance() != null) {
                                BattleScreen.getInstance().loadStatusImage(statusIndex);
                            }
                        } catch (Exception exc3) {
                            exc3.printStackTrace();
                        }
                    }
                    ResourceLoader.finishDownload(despath, download);
                    break;
                }
                case 23840: {
                    int tbf = 1;
                    byte type6 = in.readByte();
                    GameState.getInstance().categories = new String[type6];
                    for (int i = 0; i < type6; i++) {
                        GameState.getInstance().categories[i] = in.readUTF();
                    }
                    byte entryCount = in.readByte();
                    GameState.getInstance().blacklist = new Vector(1, 1);
                    for (int i = 0; i < entryCount; i++) {
                        UnitStats entry = new UnitStats();
                        entry.category = in.readByte();
                        entry.nickname = in.readUTF();
                        entry.title = in.readUTF();
                        entry.score = in.readInt();
                        entry.hp = in.readInt();
                        entry.selected = in.readByte() == 1;
                        GameState.getInstance().blacklist.addElement(entry);
                    }
                    if (tbf == 1 && GameState.getInstance().blacklist != null && GameState.getInstance().categories != null) {
                        BattleUi.getInstance().refreshList();
                    }
                    break;
                }
                case 23841: {
                    int sds = 1;
                    byte tyo = in.readByte();
                    GameState.getInstance().options = new Vector(1, 1);
                    Hashtable tiro = new Hashtable();
                    for (int i = 0; i < tyo; i++) {
                        String[] option = new String[4];
                        byte optionId = in.readByte();
                        String optionName = in.readUTF();
                        byte optionType = in.readByte();
                        byte hasChildren = in.readByte();
                        option[0] = "" + optionId;
                        option[1] = optionName;
                        option[2] = "" + optionType;
                        option[3] = "" + hasChildren;
                        GameState.getInstance().options.addElement(option);
                        if (hasChildren == 1) {
                            byte subCount = in.readByte();
                            GameState.getInstance().subOptions = new Vector(1, 1);
                            Hashtable subTable = new Hashtable();
                            for (int j = 0; j < subCount; j++) {
                                String[] subOption = new String[4];
                                byte subId = in.readByte();
                                String subName = in.readUTF();
                                byte subType = in.readByte();
                                byte subChildren = in.readByte();
                                subOption[0] = "" + subId;
                                subOption[1] = subName;
                                subOption[2] = "" + subType;
                                subOption[3] = "" + subChildren;
                                GameState.getInstance().subOptions.addElement(subOption);
                                if (subChildren > 0) {
                                    byte leafCount = in.readByte();
                                    GameState.getInstance().subSubOptions = new Vector(1, 1);
                                    for (int k = 0; k < leafCount; k++) {
                                        String[] leaf = new String[3];
                                        byte leafId = in.readByte();
                                        String leafName = in.readUTF();
                                        byte leafType = in.readByte();
                                        leaf[0] = "" + leafId;
                                        leaf[1] = leafName;
                                        leaf[2] = "" + leafType;
                                        GameState.getInstance().subSubOptions.addElement(leaf);
                                    }
                                    subTable.put(new Integer(subId), GameState.getInstance().subSubOptions);
                                }
                            }
                            GameState.getInstance().subTable = subTable;
                            tiro.put(new Integer(optionId), GameState.getInstance().subOptions);
                        }
                        GameState.getInstance().optionTable = tiro;
                    }
                    if (sds == 1 && GameState.getInstance().subSubOptions != null && GameState.getInstance().subOptions != null && GameState.getInstance().options != null) {
                        ObjectReader.getInstance().refresh();
                        ActionPanel.getInstance().open((byte) -15);
                        break;
                    }
                    GameScreen2.getInstance().addMessage("");
                    break;
                }
                case 23845: {
                    int sds2 = 1;
                    int itemCount = in.readInt();
                    if (itemCount > 0) {
                        GameState.getInstance().queueList = new Vector();
                        for (int q = 0; q < itemCount; q++) {
                            ItemInfo3 item = new ItemInfo3();
                            int itemId = in.readInt();
                            String itemName = in.readUTF();
                            int price = in.readInt();
                            item.maxCount = itemId;
                            item.category = itemName;
                            item.price = price;
                            GameState.getInstance().queueList.addElement(item);
                        }
                        if (GameState.getInstance().queueList != null && sds2 == 1) {
                            SceneManager.getInstance().removeLayer(4);
                            SceneManager.getInstance().showLayer((byte) 7);
                            TradeScreen.getInstance().openList((byte) -53, "", GameState.getInstance().queueList, (byte) 3, true);
                        }
                        break;
                    }
                    NetworkSender.getInstance().requestDefaultList();
                    break;
                }
                case 23846: {
                    String namex = in.readUTF();
                    MenuScreen2.getInstance().setText(namex);
                    MenuScreen2.getInstance().setSoftKeys(1, 100, 2);
                    break;
                }
                case 24322: {
                    DebugLog.getInstance().log("\u83b7\u53d6\u597d\u53cb\u5217\u8868");
                    byte flag2 = in.readByte();
                    short other_3 = in.readShort();
                    DebugLog.getInstance().log("" + other_3);
                    Vector cq2 = null;
                    if (other_3 > 0) {
                        cq2 = new Vector(1, 1);
                        for (short i = 0; i < other_3; i++) {
                            UnitStats fz = new UnitStats();
                            fz.hp = in.readInt();
                            fz.nickname = in.readUTF();
                            fz.selected = in.readByte() == 1;
                            if (fz.selected) {
                                fz.setType(in.readByte());
                                fz.attack = in.readShort();
                                fz.alive = in.readByte() == 1;
                            } else {
                                in.readByte();
                                in.readShort();
                            }
                            ObjectReader.getInstance().appendEntry(cq2, fz);
                        }
                    }
                    int act2 = 0;
                    if (flag2 == 1) {
                        if (BattleScreen.getInstance().isCurrentAction(-31)) {
                            BattleUi.getInstance().setItemList(cq2, true);
                        }
                        if (other_3 == 0) {
                            break;
                        }
                    } else if (flag2 == 2) {
                        act2 = -32;
                    } else if (flag2 == 3) {
                        act2 = -33;
                    }
                    if (BattleScreen.getInstance().isCurrentAction(act2)) {
                        BattleUi.getInstance().setItemList(cq2, true);
                    }
                    break;
                }
                case 24323: {
                    byte flags = in.readByte();
                    UnitStats friend = new UnitStats();
                    friend.hp = in.readInt();
                    friend.nickname = in.readUTF();
                    friend.selected = true;
                    friend.setType(in.readByte());
                    friend.attack = in.readShort();
                    friend.alive = in.readByte() == 1;
                    int goalAction = 0;
                    if (flags == 1) {
                        goalAction = -31;
                        GameScreen2.getInstance().showBannerFor("" + friend.nickname + "", 16642234);
                    } else if (flags == 2) {
                        goalAction = -32;
                        GameScreen2.getInstance().showBannerFor("" + friend.nickname + "Danh s\u00e1ch \u0111en", 16642234);
                    } else if (flags == 3) {
                        goalAction = -33;
                        GameScreen2.getInstance().showBannerFor("" + friend.nickname + "Tham gia danh s\u00e1ch mong mu\u1ed1n", 16642234);
                    }
                    if (BattleScreen.getInstance().isCurrentAction(goalAction)) {
                        if (GameState.getInstance().actionQueue == null) {
                            GameState.getInstance().actionQueue = new Vector(1, 1);
                        }
                        GameState.getInstance().pageTotal = (short) ((GameState.getInstance().actionQueue.size() - 1) / 20 + 1);
                        if (GameState.getInstance().xs == null) {
                            GameState.getInstance().xs = GraphicsUtil.createFilledArray(TextUtil.getPanelBottom(), (short) GameConfig.fontHeight, 1144385017);
                        }
                        GameState.getInstance().actionQueue.addElement(friend);
                        // online friends are moved to the top of the list
                        if (friend.selected) {
                            UnitStats fz2 = (UnitStats) GameState.getInstance().actionQueue.elementAt(GameState.getInstance().actionQueue.size() - 1);
                            GameState.getInstance().actionQueue.removeElementAt(GameState.getInstance().actionQueue.size() - 1);
                            GameState.getInstance().actionQueue.insertElementAt(fz2, 0);
                        }
                        GameState.getInstance().pageTotal = (short) ((GameState.getInstance().actionQueue.size() - 1) / 20 + 1);
                        BattleUi.getInstance().lineCount = (short) (GameState.getInstance().actionQueue.size() > 20 ? 20 : GameState.getInstance().actionQueue.size());
                    }
                    break;
                }
                default:
                    break;
            }
            return cmd;
        } catch (Exception e) {
            e.printStackTrace();
            return cmd;
        }
    }
}
