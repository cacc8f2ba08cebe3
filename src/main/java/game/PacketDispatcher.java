/*
 * Decodes one server packet held in a byte array and applies it to the client. The first two bytes
 * give a command number, and the rest are that command's fields in a fixed order with no tags.
 * handlePacket is one large switch, and each branch reads its fields in exactly the server's
 * sequence. It then writes the values into shared singletons (GameState, GameHud, BattleUi,
 * WorldMap, SceneManager, TradeScreen) or into static configuration. Two commands leave the switch
 * and go on to read the resource table that follows it. A read error is caught and printed, so
 * changes made before the failure stay applied, and the command number read so far is returned.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Declares no fields, so one instance can handle any number of packets. All state it reads or
 * changes lives in the singletons and static fields named in each branch.
 */
public class PacketDispatcher {
   public PacketDispatcher() {
   }

   /** 解析服务器下发的数据包并根据命令号分发处理。
    * 将服务器返回的字节数组解码，读取命令类型、实体数据并更新本地状态，返回命令号。*/
   public short handlePacket(byte[] data) {
      // Starts at -1 and keeps that value only when the two-byte command cannot be read. An empty
      // array gives an EOFException, and a null array fails inside the stream constructor. Both
      // are caught below, so callers get -1 in either case.
      short cmd = -1;

      try {
         // DataInputStream reads big-endian values, and readUTF expects a two-byte length followed
         // by modified UTF-8. Every branch below depends on the server using the same encoding and
         // field order.
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
         cmd = stream.readShort();
         // Apart from 11007 and 11574, every case returns cmd from inside the switch. Those two
         // break out and fall through to the resource-table read after it. A read past the end of
         // the data throws EOFException, which the outer catch handles. Any fields assigned before
         // that point keep their new values.
         switch(cmd) {
            case 755: {
               // The three strings arrive in this order: newest version, minimum supported
               // version, user name. The name is stored in GameConfig before the comparison, so it
               // is kept whichever prompt is shown.
               String newVersion = stream.readUTF();
               String minVersion = stream.readUTF();
               GameConfig.userName = stream.readUTF();
               // Versions are compared part by part as numbers, so "1.10" compares above "1.9".
               // A client at or above the minimum gets the optional-update prompt (120), and a
               // lower one gets the forced prompt (110).
               if (compareVersions(GameConfig.clientVersion, minVersion) >= 0) {
                  String message = "有新版本可下载，版本号：" + newVersion;
                  // Both prompts switch to scene 7 before calling TradeScreen.showMessage. The
                  // message box then appears on the scene that hosts it.
                  SceneManager.getInstance().changeTo((byte)7);
                  TradeScreen.getInstance().showMessage((byte)120, message, (byte)2);
                  return cmd;
               }

               String message = "下载新版本后方可以继续游戏，最新版本号：" + newVersion;
               SceneManager.getInstance().changeTo((byte)7);
               TradeScreen.getInstance().showMessage((byte)110, message, (byte)2);
               return cmd;
            }
            case 756: {
               // Stores the account and password sent by the server in the login store named by
               // Config.loginStore. Auto-login is switched on before the save, so the next start
               // can sign in with these values.
               String account = stream.readUTF();
               String password = stream.readUTF();
               Config.setAutoLogin(true);
               Config.saveLogin(account, password, Config.loginStore);
               return cmd;
            }
            case 1033: {
               // A level-up. All four fields are read first so the stream stays aligned even when
               // the actor is not cached or the cache is null.
               int actorId = stream.readInt();
               byte level = stream.readByte();
               int maxHp = stream.readInt();
               int maxMp = stream.readInt();
               if (GameState.getInstance().paletteCache != null) {
                  Avatar avatar = (Avatar)GameState.getInstance().paletteCache.get(new Integer(actorId));
                  if (avatar != null) {
                     avatar.level = level;
                     avatar.maxHp = maxHp;
                     // Levelling refills health: hp is set to the new maxHp. mp is likewise set to
                     // maxMp, but maxMp itself changes only for avatars whose hasExtra flag is
                     // set.
                     avatar.hp = maxHp;
                     if (avatar.hasExtra) {
                        avatar.maxMp = maxMp;
                     }

                     avatar.mp = maxMp;
                     avatar.refreshView((byte)3, (byte)3);
                     // The level-name announcement is shown only when the updated avatar is the
                     // local battle player. Level changes for other actors update their data
                     // silently.
                     if (avatar.id == BattlePlayer.instance.id) {
                        GameScreen2.getInstance().showMessage("你已成为 " + Actor.getLevelName(level), 16642234);
                     }
                     return cmd;
                  }
               }
               return cmd;
            }
            case 1040: {
               // A full resync of one actor, with hp, max hp, mp, max mp and a cell position given
               // as two signed bytes. The values are written only while the avatar's stage is 5.
               int actorId = stream.readInt();
               int hp = stream.readInt();
               int maxHp = stream.readInt();
               int mp = stream.readInt();
               int maxMp = stream.readInt();
               byte posX = stream.readByte();
               byte posY = stream.readByte();
               Avatar avatar = (Avatar)GameState.getInstance().paletteCache.get(new Integer(actorId));
               if (avatar != null) {
                  if (avatar.stage == 5) {
                     avatar.hp = hp;
                     avatar.maxHp = maxHp;
                     avatar.mp = mp;
                     avatar.maxMp = maxMp;
                     avatar.setPosition(posX, posY);
                     // When the resynced avatar is the local player, the world map is centred on
                     // BattlePlayer's position and the HUD title is cleared.
                     if (avatar.id == BattlePlayer.instance.id) {
                        WorldMap.getInstance().centerOn((int)BattlePlayer.instance.posX, (int)BattlePlayer.instance.posY);
                        GameHud.getInstance().title = null;
                     }

                     avatar.needsRefresh = true;
                  }

                  // state is reset to -1 for any cached avatar with this id, whatever its stage.
                  // needsRefresh is raised only when the values were actually applied.
                  avatar.state = -1;
               }
               return cmd;
            }
            case 1041:
               // Tears down the current session. It releases the scene manager, closes layer 7
               // (the layer used for TradeScreen messages elsewhere in this method) and lets
               // ActionDispatcher reset the game.
               SceneManager.getInstance().release();
               SceneManager.getInstance().closeLayer(7);
               ActionDispatcher.getInstance().resetGame();
               return cmd;
            case 1042: {
               // Loads 26 quick-bar slots. Each row holds id at [0], a millisecond value at [1],
               // cooldown in milliseconds at [2], a short at [3] and the slot type at [4].
               // slotIcons and slotNames are parallel arrays indexed the same way.
               int[][] slots = new int[26][5];
               short[] slotIcons = new short[26];
               String[] slotNames = new String[26];
               for(byte i = 0; i < 26; ++i) {
                  // Types 1 and 2 carry only an int id. Type 3 adds a name, an icon and a
                  // cooldown. Any other type reads nothing more and leaves that row all zeros,
                  // which is how an empty slot reaches loadSlots.
                  byte slotType = stream.readByte();
                  if (slotType == 1) {
                     slots[i][4] = 1;
                     slots[i][0] = stream.readInt();
                  } else if (slotType == 2) {
                     slots[i][4] = 2;
                     slots[i][0] = stream.readInt();
                  } else if (slotType == 3) {
                     slots[i][4] = 3;
                     slots[i][0] = stream.readInt();
                     slotNames[i] = stream.readUTF();
                     slotIcons[i] = stream.readShort();
                     int cooldown = stream.readInt();
                     // The server sends seconds, and they are turned into milliseconds here; a
                     // cooldown of 5 becomes 5000. The two values that follow the cooldown are
                     // present only when the cooldown is positive, so a zero cooldown reads
                     // nothing further for that slot.
                     if (cooldown > 0) {
                        slots[i][2] = cooldown * 1000;
                        slots[i][1] = stream.readInt() * 1000;
                        slots[i][3] = stream.readShort();
                     }
                  }
               }

               GameHud.getInstance().loadSlots(slots, slotIcons, slotNames);
               return cmd;
            }
            case 1049: {
               stream.readInt();
               stream.readByte();
               int enabled = stream.readByte() == 0 ? 1 : 0;
               stream.readByte();
               return cmd;
            }
            case 1056: {
               // The leading int is read and discarded. The HUD then opens entry 61 titled 战斗技能,
               // and the battle UI is reset into mode 2.
               stream.readInt();
               GameHud.getInstance().useItem((byte)61, "战斗技能");
               BattleUi.getInstance().reset();
               BattleUi.getInstance().mode = 2;
               return cmd;
            }
            case 1057: {
               // Builds the page table fresh, keyed by arrival index 0, 1, 2 and so on. The count
               // is a signed byte, so a count above 127 reads as negative, the loop is skipped and
               // the table ends up empty.
               Hashtable pages = new Hashtable();
               byte count = stream.readByte();
               if (count > 0) {
                  for(int i = 0; i < count; ++i) {
                     RecordData record = new RecordData();
                     record.version = stream.readInt();
                     record.flags = stream.readShort();
                     record.weight = stream.readShort();
                     record.tier = stream.readByte();
                     record.subtitle = stream.readUTF();
                     record.label = stream.readUTF();
                     // Each record's image is requested through cacheImage under the "prop" group
                     // using its flags value, so the icons are cached before any list draws them.
                     GameHud.getInstance().cacheImage(record.flags, "prop");
                     pages.put(new Integer(i), record);
                  }
               }

               // The new table replaces the old one even when it is empty. The inlay list is
               // refreshed only when the map panel is open, the battle UI is on screen 61 sub-mode
               // 2, and the table has entries.
               GameState.getInstance().pageTable = pages;
               if (GameScreen2.getInstance().mapPanel != null && BattleUi.getInstance().screenId == 61 && BattleUi.getInstance().subMode == 2 && !GameState.getInstance().pageTable.isEmpty()) {
                  BattleUi.getInstance().setTitle("镶嵌天书", (short)0, 0);
                  BattleUi.getInstance().itemList.setItems(GameState.getInstance().pageTable);
               }
               return cmd;
            }
            case 1059: {
               // Two strings between the time and the gift id are read and dropped. The time is
               // sent in seconds and stored as milliseconds through int arithmetic, so 30 becomes
               // 30000. Values above 2147483 seconds wrap.
               int seconds = stream.readInt();
               stream.readUTF();
               stream.readUTF();
               short giftId = stream.readShort();
               DebugLog.getInstance().log("get gift: Time:" + seconds);
               GameState.startMillis = seconds * 1000;
               GameState.gameId = giftId;
               return cmd;
            }
            case 3080: {
               // Updates HUD bars for one actor. All five ints are consumed first. The HUD calls
               // run only once the palette cache exists, and actors not in the cache are left to
               // GameHud to handle.
               int actorId = stream.readInt();
               int hp = stream.readInt();
               int maxHp = stream.readInt();
               int mp = stream.readInt();
               int maxMp = stream.readInt();
               if (GameState.getInstance().paletteCache != null) {
                  GameHud.getInstance().updateHp(actorId, hp, maxHp);
                  GameHud.getInstance().updateMp(actorId, mp, maxMp);
               }
               return cmd;
            }
            case 3332: {
               // Changes an actor's movement speed. Actor type 2 is looked up in the palette cache
               // and type 3 in the string table, each only when that table exists. Other types
               // leave actor null, and the speed byte is then not read.
               byte actorType = stream.readByte();
               DebugLog.getInstance().log("修改移动速度:");
               int actorId = stream.readInt();
               DebugLog.getInstance().log("_type:" + actorType + " _id:" + actorId);
               Actor actor = null;
               if (actorType == 2 && GameState.getInstance().paletteCache != null) {
                  actor = (Actor)GameState.getInstance().paletteCache.get(new Integer(actorId));
               } else if (actorType == 3 && GameState.getInstance().stringTable != null) {
                  actor = (Actor)GameState.getInstance().stringTable.get(new Integer(actorId));
               }

               if (actor != null) {
                  byte speedType = stream.readByte();
                  DebugLog.getInstance().log("_speed type:" + speedType);
                  // A speed type below 3 adjusts walking speed, and 3 or more adjusts running
                  // speed; both are set to 5. Only type-2 actors also record the speed level
                  // itself.
                  if (speedType < 3) {
                     actor.setWalkSpeed((byte)5);
                  } else {
                     actor.setRunSpeed((byte)5);
                  }

                  if (actorType == 2) {
                     actor.setSpeedLevel(speedType);
                     return cmd;
                  }
               }
               return cmd;
            }
            case 3586: {
               // A full list refresh with three sections in order: action records, bookmarks and
               // errors. A zero record count keeps the existing recordList. A zero bookmark count
               // sets bookmarkList to null.
               short recordCount = stream.readShort();
               if (recordCount != 0) {
                  GameState.getInstance().recordList = new Vector(1, 1);

                  for(short i = 0; i < recordCount; ++i) {
                     // DataReader consumes each entry directly from this stream, so its field
                     // layout must match the server's exactly. A short read here would shift every
                     // later section.
                     DataReader.getInstance().readActorState(stream);
                  }

                  BattleUi.getInstance().refresh();
               }

               short bookmarkCount = stream.readShort();
               if (bookmarkCount != 0) {
                  GameState.getInstance().bookmarkList = new Vector(1, 1);

                  for(short i = 0; i < bookmarkCount; ++i) {
                     DataReader.getInstance().readBookmark(stream);
                  }

                  BattleUi.getInstance().refresh();
               } else {
                  GameState.getInstance().bookmarkList = null;
               }

               // Slot bindings are rebuilt after both lists are loaded. The error list is then
               // replaced with an empty Vector before its entries are read, so old errors never
               // survive a refresh.
               GameHud.getInstance().rebindSlots();
               GameState.getInstance().errorList = new Vector();
               byte errorCount = stream.readByte();
               if (errorCount != 0) {
                  for(short i = 0; i < errorCount; ++i) {
                     DataReader.getInstance().readError(stream);
                  }
               }
               return cmd;
            }
            case 3587:
               DebugLog.getInstance().log("3587");
               // Adds a single entry. A leading byte of 1 sends it to the record list, and any
               // other value to the bookmarks. The target Vector is created first if missing,
               // because the reader fills the list in GameState.
               if (stream.readByte() == 1) {
                  if (GameState.getInstance().recordList == null) {
                     GameState.getInstance().recordList = new Vector(1, 1);
                  }

                  DataReader.getInstance().readActorState(stream);
               } else {
                  if (GameState.getInstance().bookmarkList == null) {
                     GameState.getInstance().bookmarkList = new Vector(1, 1);
                  }

                  DataReader.getInstance().readBookmark(stream);
               }

               BattleUi.getInstance().refresh();
               return cmd;
            case 3588: {
               DebugLog.getInstance().log("更新一个技能*************************");
               // Updates one entry found by its displayName. List type 1 searches recordList with
               // the full field set, and any other type searches bookmarkList with a shorter set.
               // The fields are read only once a match is found; with no match nothing more is
               // read.
               byte listType = stream.readByte();
               String skillName = stream.readUTF();
               DebugLog.getInstance().log("技能_name:" + skillName);
               if (listType == 1) {
                  if (GameState.getInstance().recordList != null) {
                     for(int i = 0; i < GameState.getInstance().recordList.size(); ++i) {
                        ActorState skill = (ActorState)GameState.getInstance().recordList.elementAt(i);
                        if (skill.displayName.equals(skillName)) {
                           skill.level = stream.readInt();
                           skill.team = stream.readByte();
                           skill.rank = stream.readByte();
                           skill.mapName = stream.readUTF();
                           if (stream.readByte() == 1) {
                              skill.guildName = stream.readUTF();
                           } else {
                              skill.guildName = "";
                           }

                           skill.attackPower = stream.readShort();
                           skill.experience = stream.readInt();
                           skill.vipLevel = stream.readByte();
                           // This short goes to BattlePlayer's attack range rather than to the
                           // entry, so the local player's range follows whichever entry was last
                           // updated.
                           BattlePlayer.instance.attackRange = stream.readShort();
                           // Values arrive in whole units and are scaled by 1000. mp is then
                           // clamped so it never exceeds the new maximum; with maxHp 40 arriving
                           // as 40000 and mp at 52000, mp drops to 40000.
                           skill.maxHp = stream.readInt() * 1000;
                           if (skill.mp > skill.maxHp) {
                              skill.mp = skill.maxHp;
                           }

                           skill.speed = stream.readShort();
                           ActorState.updateMoveDirection(skill);
                           skill.facing = stream.readByte();
                           skill.actionType = stream.readByte();
                           skill.width = stream.readShort();
                           short heightValue = stream.readShort();
                           byte heightByte1 = stream.readByte();
                           byte heightByte2 = stream.readByte();
                           // Height comes from the first nonzero of three fields, and state
                           // records which one was used: 0 for the short, 1 for the first byte, 2
                           // for the second. With 0, 4 and 7 the height becomes 4 and state 1. All
                           // zeros leave height and state unchanged.
                           if (heightValue != 0) {
                              skill.height = heightValue;
                              skill.state = 0;
                           } else if (heightByte1 != 0) {
                              skill.height = (short)heightByte1;
                              skill.state = 1;
                           } else if (heightByte2 != 0) {
                              skill.height = (short)heightByte2;
                              skill.state = 2;
                           }

                           // An entry bound to a target slot mirrors its level, current value and
                           // maximum into that row of hitBoxes. The clamped mp is the value
                           // copied.
                           if (skill.targetSlot != -1) {
                              GameState.getInstance().hitBoxes[skill.targetSlot][0] = skill.level;
                              GameState.getInstance().hitBoxes[skill.targetSlot][1] = skill.mp;
                              GameState.getInstance().hitBoxes[skill.targetSlot][2] = skill.maxHp;
                           }

                           // The values logged here as image and animation ids, the body action,
                           // the draw layer (1 above, 2 below) and the offset type are stored in
                           // tileX, tileY, stance, moveStep and colorIndex. The last byte sets
                           // isDead when it equals 1.
                           skill.tileX = stream.readShort();
                           skill.tileY = stream.readShort();
                           DebugLog.getInstance().log("主动技能png id :" + skill.tileX);
                           DebugLog.getInstance().log("主动技能anu id :" + skill.tileY);
                           skill.stance = stream.readByte();
                           DebugLog.getInstance().log("主动技能对应人物动作 :" + skill.stance);
                           skill.moveStep = stream.readByte();
                           DebugLog.getInstance().log("主动技能显示层级(1 上 2 下) :" + skill.moveStep);
                           skill.colorIndex = stream.readByte();
                           DebugLog.getInstance().log("主动技能显示偏移类型 :" + skill.colorIndex);
                           skill.isDead = stream.readByte() == 1;
                           break;
                        }
                     }
                  }
               } else if (GameState.getInstance().bookmarkList != null) {
                  for(int i = 0; i < GameState.getInstance().bookmarkList.size(); ++i) {
                     ActorState skill = (ActorState)GameState.getInstance().bookmarkList.elementAt(i);
                     if (skill.displayName.equals(skillName)) {
                        skill.level = stream.readInt();
                        skill.team = stream.readByte();
                        skill.rank = stream.readByte();
                        skill.mapName = stream.readUTF();
                        if (stream.readByte() == 1) {
                           skill.guildName = stream.readUTF();
                        } else {
                           skill.guildName = "";
                        }

                        skill.attackPower = stream.readShort();
                        skill.experience = stream.readInt();
                        skill.vipLevel = stream.readByte();
                        BattlePlayer.instance.attackRange = stream.readShort();
                        break;
                     }
                  }
               }

               BattleUi.getInstance().refresh();
               return cmd;
            }
            case 3590: {
               // Entries in sequenceList are identified by their level field. A following byte of
               // 1 overwrites the first entry with that level using the new level, name, team,
               // icon, map name and value. Any other byte deletes it.
               int oldLevel = stream.readInt();
               if (stream.readByte() == 1) {
                  int newLevel = stream.readInt();
                  String name = stream.readUTF();
                  byte team = stream.readByte();
                  short iconId = stream.readShort();
                  String mapName = stream.readUTF();
                  int mp = stream.readInt();
                  if (GameState.getInstance().sequenceList != null) {
                     for(short i = 0; i < GameState.getInstance().sequenceList.size(); ++i) {
                        ActorState entry = (ActorState)GameState.getInstance().sequenceList.elementAt(i);
                        if (entry.level == oldLevel) {
                           entry.level = newLevel;
                           entry.iconId = iconId;
                           entry.displayName = name;
                           entry.mapName = mapName;
                           entry.team = team;
                           entry.mp = mp;
                           break;
                        }
                     }
                  }
               } else if (GameState.getInstance().sequenceList != null) {
                  for(short i = 0; i < GameState.getInstance().sequenceList.size(); ++i) {
                     if (((ActorState)GameState.getInstance().sequenceList.elementAt(i)).level == oldLevel) {
                        // After a deletion, an empty list becomes null instead of staying empty.
                        // Otherwise the battle UI list is resized to the new count, keeping its
                        // current scroll position.
                        GameState.getInstance().sequenceList.removeElementAt(i);
                        if (GameState.getInstance().sequenceList.isEmpty()) {
                           GameState.getInstance().sequenceList = null;
                           break;
                        }

                        BattleUi.getInstance().updateList(GameState.getInstance().sequenceList.size(), BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                        break;
                     }
                  }
               }

               if (GameScreen2.getInstance().mapPanel != null) {
                  BattleUi.getInstance().refreshList();
               }
               return cmd;
            }
            case 3592: {
               // Carries count pairs of level and speed. Both values of every pair are read before
               // the search, so a pair with no matching record is still consumed and the stream
               // stays aligned.
               short count = stream.readShort();

               for(int i = 0; i < count; ++i) {
                  int skillLevel = stream.readInt();
                  short speed = stream.readShort();

                  for(int j = 0; GameState.getInstance().recordList != null && j < GameState.getInstance().recordList.size(); ++j) {
                     ActorState skill = (ActorState)GameState.getInstance().recordList.elementAt(j);
                     if (skill != null && skillLevel == skill.level) {
                        skill.speed = speed;
                        break;
                     }
                  }
               }
               return cmd;
            }
            case 3593: {
               // Updates the record whose level matches. The following fields are read only when
               // one exists, and with no match the rest of the packet is ignored. The height rule
               // is the same as for 3588: first nonzero of short, byte, byte, with state 0, 1 or
               // 2.
               int skillLevel = stream.readInt();
               if (GameState.getInstance().recordList != null) {
                  for(int i = 0; i < GameState.getInstance().recordList.size(); ++i) {
                     ActorState skill = (ActorState)GameState.getInstance().recordList.elementAt(i);
                     if (skill.level == skillLevel) {
                        skill.maxHp = stream.readInt() * 1000;
                        skill.mp = stream.readInt() * 1000;
                        skill.speed = stream.readShort();
                        skill.actionType = stream.readByte();
                        skill.width = stream.readShort();
                        short heightValue = stream.readShort();
                        byte heightByte1 = stream.readByte();
                        byte heightByte2 = stream.readByte();
                        if (heightValue != 0) {
                           skill.height = heightValue;
                           skill.state = 0;
                           return cmd;
                        }

                        if (heightByte1 != 0) {
                           skill.height = (short)heightByte1;
                           skill.state = 1;
                           return cmd;
                        }

                        if (heightByte2 != 0) {
                           skill.height = (short)heightByte2;
                           skill.state = 2;
                        }
                        return cmd;
                     }
                  }
                  return cmd;
               }
               return cmd;
            }
            case 3601: {
               // A revive offer from another player. It is recorded only while the local player's
               // stage is 5. The six fields are always consumed first.
               String name = stream.readUTF();
               byte senderCode = stream.readByte();
               byte senderType = stream.readByte();
               int attackCount = stream.readInt();
               int scrollY = stream.readInt();
               short seconds = stream.readShort();
               if (BattlePlayer.instance.stage == 5) {
                  GameState.lastLoadTime = System.currentTimeMillis();
                  // The offer's lifetime arrives as a short number of seconds, so lastSyncTime is
                  // at most 32767000 ms and fits in an int. lastPingTime starts equal to it, and
                  // lastLoadTime marks when the offer arrived.
                  GameState.lastSyncTime = seconds * 1000;
                  GameState.lastPingTime = GameState.lastSyncTime;
                  GameState.dataPath = name + "想要复活你，是否接收？";
                  GameHud.getInstance().title = name;
                  GameHud.getInstance().senderCode = senderCode;
                  GameHud.getInstance().senderType = senderType;
                  GameHud.getInstance().attackCount = attackCount;
                  GameHud.getInstance().scrollY = scrollY;
                  // Dialog 6 asks 想要复活你，是否接收？ using the name stored in dataPath. The sender fields
                  // copied onto the HUD just before are its context.
                  GameHud.getInstance().handleDialog((byte)6);
               }
               return cmd;
            }
            case 3858:
               DebugLog.getInstance().log("请求计费服务器,获得计费方式");
               // Billing mode. Mode 0 carries no more fields. Mode 1 carries four strings and a
               // byte. Mode 2 carries a message, a byte and an order code. Only these three
               // layouts are read, and any other mode reads nothing.
               GameState.sceneIndex = stream.readByte();
               if (GameState.sceneIndex != 0) {
                  if (GameState.sceneIndex == 1) {
                     GameState.imsiCode = stream.readUTF();
                     GameState.channelCode = stream.readUTF();
                     GameState.productCode = stream.readUTF();
                     GameState.orderCode = stream.readUTF();
                     GameState.bgmIndex = stream.readByte();
                  } else if (GameState.sceneIndex == 2) {
                     GameState.lastMessage = stream.readUTF();
                     GameState.serviceIndex = stream.readByte();
                     GameState.orderCode = stream.readUTF();
                  }
               }

               // The lock is set for every billing reply. When trial mode was also set,
               // onBillingReady runs first, and then both flags are cleared together.
               GameState.isLocked = true;
               GameState.getInstance();
               if (GameState.isTrial && GameState.isLocked) {
                  ActionDispatcher.getInstance().onBillingReady();
                  GameState.getInstance();
                  GameState.isTrial = false;
                  GameState.isLocked = false;
               }
               return cmd;
            case 5121: {
               // A disconnect notice. isLoading is raised and the connection is dropped before any
               // prompt. A player whose state is not 1 sees the fixed 已从登陆服务器断开 text; otherwise
               // the chat form is hidden and the server's own message is shown.
               String message = stream.readUTF();
               GameState.getInstance().isLoading = true;
               ServerConnection.getInstance().disconnect(ServerConnection.getInstance().awaitingResponse);
               if (GameConfig.playerState != 1) {
                  SceneManager.getInstance().changeTo((byte)7);
                  TradeScreen.getInstance().showMessage((byte)7, "已从登陆服务器断开", (byte)2);
                  return cmd;
               }

               if (ChatComposeForm.getInstance() != null) {
                  ChatComposeForm.getInstance().hide();
               }

               SceneManager.getInstance().changeTo((byte)7);
               TradeScreen.getInstance().showMessage((byte)7, message, (byte)2);
               return cmd;
            }
            case 6659: {
               // Replaces one page-table record keyed by its recordId. The record is always read
               // to keep the stream aligned. It is stored only when the phase byte matches the
               // HUD's current phase and the table exists.
               byte phase = stream.readByte();
               RecordData record = DataReader.getInstance().readRecord(stream, true);
               if (GameHud.getInstance().isCurrentPhase(phase) && GameState.getInstance().pageTable != null) {
                  DataReader.getInstance().endUpdate();
                  GameState.getInstance().pageTable.remove(new Integer(record.recordId));
                  GameHud.getInstance().cacheImage(record.flags, "prop");
                  GameState.getInstance().pageTable.put(new Integer(record.recordId), record);
               }
               return cmd;
            }
            case 6661:
               DataReader.getInstance().reset();
               return cmd;
            case 6662: {
               // Confirms a removal. It acts only when lineCount equals the settings' expected
               // phase and the last entry of enemyList has the same mode. That last entry's kind
               // picks the list. matchType 0 treats value as an index, and other match types treat
               // it as a key compared against entries.
               byte mode = stream.readByte();
               byte matchType = stream.readByte();
               int value = stream.readInt();
               if (GameState.getInstance().lineCount == GameState.getInstance().settings.expectedPhase) {
                  Record record = (Record)GameState.getInstance().enemyList.elementAt(GameState.getInstance().enemyList.size() - 1);
                  if (record.mode == mode) {
                     DataReader.getInstance().endUpdate();
                     switch(record.kind) {
                        case -12:
                           if (GameState.getInstance().sequenceList != null) {
                              if (matchType == 0) {
                                 // For kind -12 by index: the level of the entry at value is read
                                 // before removal, and that level then finds the matching row in
                                 // the battle UI's equip list. For example, with value 2 the level
                                 // of sequenceList[2] is taken, index 2 is removed, and the equip
                                 // entry with that level goes too.
                                 int level = ((ActorState)GameState.getInstance().sequenceList.elementAt(value)).level;
                                 GameState.getInstance().sequenceList.removeElementAt(value);
                                 BattleUi.getInstance().prepareList();

                                 for(byte i = 0; i < BattleUi.getInstance().equipList.size(); ++i) {
                                    if (level == ((ActorState)BattleUi.getInstance().equipList.elementAt(i)).level) {
                                       BattleUi.getInstance().equipList.removeElementAt(i);
                                       // An equip list emptied by the removal becomes null and the
                                       // UI list is reset with 1, 100, 2. Otherwise listSize and
                                       // the list view are updated, keeping the current scroll
                                       // position.
                                       if (BattleUi.getInstance().equipList.isEmpty()) {
                                          BattleUi.getInstance().equipList = null;
                                          BattleUi.getInstance().resetList(1, 100, 2);
                                          return cmd;
                                       }

                                       BattleUi.getInstance().listSize = (short)BattleUi.getInstance().equipList.size();
                                       BattleUi.getInstance().updateList(BattleUi.getInstance().listSize, BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                                       return cmd;
                                    }
                                 }

                                 return cmd;
                              }

                              for(short i = 0; i < GameState.getInstance().sequenceList.size(); ++i) {
                                 if (((ActorState)GameState.getInstance().sequenceList.elementAt(i)).level == value) {
                                    GameState.getInstance().sequenceList.removeElementAt(i);
                                    if (BattleUi.getInstance().prepareList()) {
                                       BattleUi.getInstance().listSize = (short)GameState.getInstance().sequenceList.size();
                                       BattleUi.getInstance().updateList(BattleUi.getInstance().listSize, BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                                    }
                                    break;
                                 }
                              }

                              for(short i = 0; i < BattleUi.getInstance().equipList.size(); ++i) {
                                 if (((ActorState)BattleUi.getInstance().equipList.elementAt(i)).level == value) {
                                    BattleUi.getInstance().equipList.removeElementAt(i);
                                    if (BattleUi.getInstance().equipList.isEmpty()) {
                                       BattleUi.getInstance().equipList = null;
                                       BattleUi.getInstance().resetList(1, 100, 2);
                                       return cmd;
                                    }

                                    BattleUi.getInstance().listSize = (short)BattleUi.getInstance().equipList.size();
                                    BattleUi.getInstance().updateList(BattleUi.getInstance().listSize, BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                                    return cmd;
                                 }
                              }

                              return cmd;
                           }

                           return cmd;
                        case 12:
                           if (GameState.getInstance().sequenceList != null) {
                              if (matchType == 0) {
                                 GameState.getInstance().sequenceList.removeElementAt(value);
                                 if (BattleUi.getInstance().prepareList()) {
                                    BattleUi.getInstance().listSize = (short)GameState.getInstance().sequenceList.size();
                                    BattleUi.getInstance().updateList(BattleUi.getInstance().listSize, BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                                 }

                                 return cmd;
                              }

                              // The size is captured before the loop, and the loop returns right
                              // after the single removal, so the shrinking list is never indexed
                              // past its new end.
                              short size = (short)GameState.getInstance().sequenceList.size();

                              for(short i = 0; i < size; ++i) {
                                 if (((ActorState)GameState.getInstance().sequenceList.elementAt(i)).level == value) {
                                    GameState.getInstance().sequenceList.removeElementAt(i);
                                    if (BattleUi.getInstance().prepareList()) {
                                       BattleUi.getInstance().listSize = (short)GameState.getInstance().sequenceList.size();
                                       BattleUi.getInstance().updateList(BattleUi.getInstance().listSize, BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                                    }

                                    return cmd;
                                 }
                              }

                              return cmd;
                           }

                           return cmd;
                        case 13:
                           // Kind 13 removes from the page table by key, and only for matchType 1.
                           // A table left empty becomes null, and the list resets with 1, 100, 2.
                           if (GameState.getInstance().pageTable != null && !GameState.getInstance().pageTable.isEmpty() && matchType == 1) {
                              GameState.getInstance().pageTable.remove(new Integer(value));
                              if (GameState.getInstance().pageTable.isEmpty()) {
                                 GameState.getInstance().pageTable = null;
                                 BattleUi.getInstance().resetList(1, 100, 2);
                                 return cmd;
                              }
                           }

                           return cmd;
                        case 17:
                           if (GameState.getInstance().sequenceList != null) {
                              if (matchType == 0) {
                                 GameState.getInstance().sequenceList.removeElementAt(value);
                                 if (BattleUi.getInstance().prepareList()) {
                                    BattleUi.getInstance().listSize = (short)GameState.getInstance().sequenceList.size();
                                    BattleUi.getInstance().updateList(BattleUi.getInstance().listSize, BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                                 }

                                 return cmd;
                              }

                              for(short i = 0; i < GameState.getInstance().sequenceList.size(); ++i) {
                                 // Kind 17 matches sequence entries by the level field of
                                 // ItemData. The default branch below matches RecordData entries
                                 // by version instead.
                                 if (((ItemData)GameState.getInstance().sequenceList.elementAt(i)).level == value) {
                                    GameState.getInstance().sequenceList.removeElementAt(i);
                                    BattleUi.getInstance().prepareList();
                                    return cmd;
                                 }
                              }

                              return cmd;
                           }

                           return cmd;
                        default:
                           if (GameState.getInstance().sequenceList != null && !GameState.getInstance().sequenceList.isEmpty()) {
                              if (matchType == 0) {
                                 GameState.getInstance().sequenceList.removeElementAt(value);
                                 if (BattleUi.getInstance().prepareList()) {
                                    BattleUi.getInstance().listSize = (short)GameState.getInstance().sequenceList.size();
                                    BattleUi.getInstance().updateList(BattleUi.getInstance().listSize, BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                                 }

                                 return cmd;
                              }

                              short size = (short)GameState.getInstance().sequenceList.size();

                              for(short i = 0; i < size; ++i) {
                                 if (((RecordData)GameState.getInstance().sequenceList.elementAt(i)).version == value) {
                                    GameState.getInstance().sequenceList.removeElementAt(i);
                                    if (BattleUi.getInstance().prepareList()) {
                                       if (record.kind == 16) {
                                       }

                                       BattleUi.getInstance().listSize = (short)GameState.getInstance().sequenceList.size();
                                       BattleUi.getInstance().updateList(BattleUi.getInstance().listSize, BattleUi.getInstance().getListCount(), (short)BattleUi.getInstance().scrollPos);
                                    }

                                    return cmd;
                                 }
                              }

                              return cmd;
                           }

                           return cmd;
                     }
                  }
               }

               return cmd;
            }
            case 7446: {
               // A single new record. price and recordId both take the same int. color is looked
               // up in GameConfig.qualityColors by tier. A tier outside that array throws, and the
               // outer catch handles it before the record is added.
               RecordData record = new RecordData();
               record.version = stream.readShort();
               record.subtitle = stream.readUTF();
               record.tier = stream.readByte();
               record.color = GameConfig.qualityColors[record.tier];
               record.quantity = (short)stream.readByte();
               record.flags = stream.readShort();
               record.label = stream.readUTF();
               record.bindState = stream.readByte();
               record.price = record.recordId = stream.readInt();
               record.width = stream.readShort();
               if (GameScreen2.getInstance().mapPanel != null) {
                  // If the map panel is open, the layer numbered by the battle UI's selected item
                  // id is closed before DataReader.addRecord stores the record.
                  SceneManager.getInstance().closeLayer((int)BattleUi.getInstance().selectedItemId);
               }

               DataReader.getInstance().addRecord(record);
               return cmd;
            }
            case 7449:
               // Four level bytes are stored. playerLevel then takes the one that belongs to the
               // current HUD phase: 10, 36, 37 or 39, tested in that order with the first match
               // winning. With no matching phase playerLevel is unchanged.
               GameState.getInstance().playerClass = stream.readByte();
               GameState.getInstance().tileHeight = stream.readByte();
               GameState.getInstance().gridCellW = stream.readByte();
               GameState.getInstance().fontPadX = stream.readByte();
               if (GameHud.getInstance().isCurrentPhase(10)) {
                  GameState.getInstance().playerLevel = GameState.getInstance().playerClass;
                  // The list is reset with 1, 100, 2 only when the map panel is open, no page
                  // table is loaded and the chosen level is at least 40.
                  if (GameScreen2.getInstance().mapPanel != null && GameState.getInstance().pageTable == null && GameState.getInstance().playerLevel >= 40) {
                     BattleUi.getInstance().resetList(1, 100, 2);
                  }
                  return cmd;
               }

               if (GameHud.getInstance().isCurrentPhase(36)) {
                  GameState.getInstance().playerLevel = GameState.getInstance().tileHeight;
                  if (GameScreen2.getInstance().mapPanel != null && GameState.getInstance().pageTable == null && GameState.getInstance().playerLevel >= 40) {
                     BattleUi.getInstance().resetList(1, 100, 2);
                  }
                  return cmd;
               }

               if (GameHud.getInstance().isCurrentPhase(37)) {
                  GameState.getInstance().playerLevel = GameState.getInstance().gridCellW;
                  if (GameScreen2.getInstance().mapPanel != null && GameState.getInstance().pageTable == null && GameState.getInstance().playerLevel >= 40) {
                     BattleUi.getInstance().resetList(1, 100, 2);
                  }
                  return cmd;
               }

               if (GameHud.getInstance().isCurrentPhase(39)) {
                  GameState.getInstance().playerLevel = GameState.getInstance().fontPadX;
                  if (GameScreen2.getInstance().mapPanel != null && GameState.getInstance().pageTable == null && GameState.getInstance().playerLevel >= 40) {
                     BattleUi.getInstance().resetList(1, 100, 2);
                     return cmd;
                  }
               }
               return cmd;
            case 7456: {
               // The record is taken from resultMap by the current sequenceId before any field is
               // read. A result byte of 1 removes the popup's selected entry from the page table
               // and refreshes the bag.
               RecordData record = (RecordData)GameState.getInstance().resultMap.get(new Integer(GameState.getInstance().sequenceId));
               if (stream.readByte() == 1) {
                  GameState.getInstance().pageTable.remove(new Integer(GameState.getInstance().popup.getSelectedIndex()));
                  GameHud.getInstance().refreshBag();
                  if (GameHud.getInstance().isCurrentPhase(10)) {
                     BattleUi.getInstance().showItems(GameState.getInstance().mapTable, BattleUi.getInstance().selectedOffset);
                  }
               }

               // Four fields are skipped. Then the gem text and a slot list follow. A slot count
               // of zero or less leaves the record's previous slots array as it was, though
               // slotCount itself is overwritten.
               stream.readInt();
               stream.readByte();
               stream.readShort();
               stream.readShort();
               record.gemText = stream.readUTF();
               byte slotCount = stream.readByte();
               record.slotCount = slotCount;
               if (slotCount > 0) {
                  record.slots = new byte[slotCount];

                  for(int i = 0; i < slotCount; ++i) {
                     record.slots[i] = stream.readByte();
                  }
               }

               // While the isVisible flag is set, the list panel reloads if the battle UI shows
               // panel type 11, and the flag is then cleared so the reload happens once.
               if (GameState.getInstance().isVisible) {
                  if (BattleUi.getInstance().getPanelType() == 11) {
                     BattleUi.getInstance().listPanel.reload();
                  }

                  GameState.getInstance().isVisible = false;
               }
               return cmd;
            }
            case 7458: {
               int recordVersion = stream.readInt();
               // Kill progress for the record stored under key 4 of mapTable. Nothing further is
               // read unless the record's version equals the int sent.
               RecordData record = (RecordData)GameState.getInstance().mapTable.get(new Integer(4));
               if (record.version == recordVersion) {
                  // Builds text such as 首领击杀：3/10. When the level byte is positive a reward line
                  // follows after a newline. The level is compared with levels[0] before being
                  // stored, so the promotion message appears only on a change.
                  StringBuffer bossText = new StringBuffer();
                  int bossKills = stream.readInt();
                  int bossTarget = stream.readInt();
                  byte bossLevel = stream.readByte();
                  bossText.append("首领击杀：");
                  bossText.append(bossKills);
                  bossText.append("/");
                  bossText.append(bossTarget);
                  if (bossLevel > 0) {
                     String bossReward = stream.readUTF();
                     bossText.append("\n");
                     bossText.append(bossReward);
                  }

                  record.hintText = bossText.toString();
                  if (record.levels[0] != bossLevel) {
                     GameScreen2.getInstance().showMessage("屠魔等级提升到了 " + bossLevel + " 级", 16642234);
                  }

                  record.levels[0] = bossLevel;
                  // The clan counters follow the same layout. Their text goes into iconName, and
                  // their level is compared with and then stored in levels[1].
                  StringBuffer clanText = new StringBuffer();
                  int clanKills = stream.readInt();
                  int clanTarget = stream.readInt();
                  byte clanLevel = stream.readByte();
                  clanText.append("氏族击杀：");
                  clanText.append(clanKills);
                  clanText.append("/");
                  clanText.append(clanTarget);
                  if (clanLevel > 0) {
                     String clanReward = stream.readUTF();
                     clanText.append("\n");
                     clanText.append(clanReward);
                  }

                  record.iconName = clanText.toString();
                  if (((RecordData)GameState.getInstance().mapTable.get(new Integer(4))).levels[1] != clanLevel) {
                     GameScreen2.getInstance().showMessage("杀戮等级提升到了 " + clanLevel + " 级", 16642234);
                  }

                  record.levels[1] = clanLevel;
               }
               return cmd;
            }
            case 7459: {
               byte slot = stream.readByte();
               int recordVersion = stream.readInt();
               // The seal toast is shown for every packet. The page-table entry at the given slot
               // has its speed zeroed only when its version matches, and the item list is then
               // redrawn at the current slot.
               GameScreen2.getInstance().addToastMessage("古老的封印逐渐散去");
               if (GameScreen2.getInstance().mapPanel != null && GameState.getInstance().pageTable != null && GameState.getInstance().pageTable.containsKey(new Integer(slot))
                  && ((RecordData)GameState.getInstance().pageTable.get(new Integer(slot))).version == recordVersion) {
                  ((RecordData)GameState.getInstance().pageTable.get(new Integer(slot))).speed = 0;
                  BattleUi.getInstance().showItems(GameState.getInstance().pageTable, BattleUi.getInstance().getCurrentSlot());
               }
               return cmd;
            }
            case 7460: {
               byte flag = stream.readByte();
               // The form is opened as type 44 before stateFlagA is assigned, so the flag is set
               // on the form that opened.
               ChatComposeForm.getInstance().open((byte)44);
               ChatComposeForm.getInstance().stateFlagA = flag;
               return cmd;
            }
            case 7462: {
               RecordData record = new RecordData();
               // Item detail for a listing. A flag of 1 carries a full record plus mode, speed,
               // grade and price, and shows it in a counted list panel. Any other flag carries
               // only tier, label and price, shown as text lines.
               record.subtitle = stream.readUTF();
               if (stream.readByte() == 1) {
                  DataReader.getInstance().readRecordInto(stream, record);
                  record.mode = stream.readByte();
                  record.speed = (short)stream.readByte();
                  record.grade = stream.readShort();
                  record.price = stream.readInt();
                  // needsRedraw is true only for the duration of selectTask, so whatever
                  // selectTask does sees the flag raised, and it is lowered again right after.
                  GameState.getInstance().needsRedraw = true;
                  GameHud.getInstance().selectTask(record);
                  GameState.getInstance().needsRedraw = false;
                  // Constructing ListPanel is followed by ListPanel.getInstance(), which is how
                  // the new panel is reached for countItems or loadLines.
                  new ListPanel(record.subtitle, record.color, (byte)42);
                  ListPanel.getInstance().countItems();
                  return cmd;
               }

               record.tier = stream.readByte();
               record.label = stream.readUTF();
               record.price = stream.readInt();
               // The text is the label, a newline, then 出售价格： and the price. For example, label X
               // and price 250 give "X\n出售价格：250".
               StringBuffer text = new StringBuffer();
               text.append(record.label);
               text.append("\n");
               text.append("出售价格：");
               text.append(record.price);
               new ListPanel(record.subtitle, record.color, (byte)42);
               ListPanel.getInstance().loadLines(text.toString());
               return cmd;
            }
            case 7475:
               if (stream.readByte() == 1) {
                  // The inlay confirmation uses the name of the popup-selected page entry. The
                  // cost is rowHeights at the list panel's selected index, and those values are
                  // loaded by command 7577.
                  String gemName = ((RecordData)GameState.getInstance().pageTable.get(new Integer(GameState.getInstance().popup.getSelectedIndex()))).subtitle;
                  byte selected = BattleUi.getInstance().listPanel.getSelectedIndex();
                  int cost = GameState.getInstance().rowHeights[selected];
                  SceneManager.getInstance().changeTo((byte)7);
                  TradeScreen.getInstance().showMessage((byte)101, "使用" + gemName + "宝石，花费" + cost + "金钱进行镶嵌，确定继续吗？", (byte)2);
               }
               return cmd;
            case 7476: {
               // The message is always shown on scene 7. A result of 0 uses prompt id 113 and any
               // other result uses 112.
               byte result = stream.readByte();
               String message = stream.readUTF();
               SceneManager.getInstance().changeTo((byte)7);
               if (result == 0) {
                  TradeScreen.getInstance().showMessage((byte)113, message, (byte)2);
                  return cmd;
               }

               TradeScreen.getInstance().showMessage((byte)112, message, (byte)2);
               return cmd;
            }
            case 7577: {
               GameState.getInstance();
               // debugMode stays false while the three tables are replaced and becomes true once
               // they are complete. Each table is a byte count followed by that many ints.
               GameState.debugMode = false;
               // The page count is also stored as serverState. Each count is a signed byte, so a
               // count of zero or less gives an empty array or a NegativeArraySizeException, which
               // the outer catch handles.
               byte pageCount = stream.readByte();
               GameState.getInstance().serverState = pageCount;
               GameState.getInstance().pageOffsets = new int[pageCount];

               for(int i = 0; i < pageCount; ++i) {
                  GameState.getInstance().pageOffsets[i] = stream.readInt();
               }

               byte rowCount = stream.readByte();
               GameState.getInstance().rowCount = rowCount;
               GameState.getInstance().rowHeights = new int[rowCount];

               for(int i = 0; i < rowCount; ++i) {
                  GameState.getInstance().rowHeights[i] = stream.readInt();
               }

               byte colCount = stream.readByte();
               GameState.getInstance().colCount = colCount;
               GameState.getInstance().colWidths = new int[colCount];

               for(int i = 0; i < colCount; ++i) {
                  GameState.getInstance().colWidths[i] = stream.readInt();
               }

               GameState.getInstance();
               GameState.debugMode = true;
               // The version text is the last field and is read only after all three tables.
               GameState.getInstance().versionText = stream.readUTF();
               return cmd;
            }
            case 7682: {
               // The sender and text are joined directly. A repeat of 1 shows them plain; any
               // other value appends * and the count, so a repeat of 3 gives "sender text*3".
               String sender = stream.readUTF();
               String text = stream.readUTF();
               int color = stream.readInt();
               byte repeat = stream.readByte();
               if (repeat == 1) {
                  GameScreen2.getInstance().showMessage(sender + text, color);
                  return cmd;
               }

               GameScreen2.getInstance().showMessage(sender + text + "*" + repeat, color);
               return cmd;
            }
            case 10497: {
               short count = stream.readShort();
               if (count > 0) {
                  String[][] entries = new String[count][3];

                  for(short i = 0; i < count; ++i) {
                     String name = stream.readUTF();
                     entries[i][0] = name;
                     int number = stream.readInt();
                     String detail = stream.readUTF();
                     entries[i][1] = "编号：" + number + detail;
                  }
               }
               return cmd;
            }
            case 10499: {
               // The three limits arrive as hp, mp, then experience rate and are stored in
               // GameConfig before the mode-selection prompt -20 appears.
               short hpMax = stream.readShort();
               short mpMax = stream.readShort();
               short expRate = stream.readShort();
               GameConfig.mpMax = mpMax;
               GameConfig.expRate = expRate;
               GameConfig.hpMax = hpMax;
               SceneManager.getInstance().changeTo((byte)7);
               TradeScreen.getInstance().showMessage((byte)-20, "请选择副本模式", (byte)2);
               return cmd;
            }
            case 10765: {
               // Map content in stages: decorative sprites with signposts, missions, then two
               // passes of animations plus task entries. Signposts are read only when at least one
               // sprite was sent.
               byte spriteCount = stream.readByte();
               if (spriteCount > 0) {
                  // allocateRange reserves a block sized to the sprite count and returns where it
                  // starts. Signpost i writes its cell into blockedCells[start + i], with row
                  // cellY at [0] and column cellX at [1].
                  short start = SceneManager.getInstance().allocateRange((short)spriteCount);

                  for(byte i = 0; i < spriteCount; ++i) {
                     short[] sprite = new short[6];
                     sprite[0] = stream.readShort();
                     sprite[1] = stream.readShort();
                     // Sprite layout: [0] and [1] shorts, [2] fixed 0, [3] a byte, [4] a short,
                     // [5] a byte. Command 11570 builds the same layout.
                     sprite[2] = 0;
                     sprite[3] = (short)stream.readByte();
                     sprite[4] = stream.readShort();
                     sprite[5] = (short)stream.readByte();
                     SpriteFactory.getInstance().addSprite(sprite);
                  }

                  byte signCount = stream.readByte();

                  for(byte i = 0; i < signCount; ++i) {
                     Npc npc = new Npc();
                     int npcId = stream.readInt();
                     byte cellX = stream.readByte();
                     byte cellY = stream.readByte();
                     npc.init(npcId, cellX, cellY);
                     npc.id = npcId;
                     npc.subtitle = stream.readUTF();
                     // Each signpost is spawned visible but not drawable and labelled 路牌 before it
                     // is added to the HUD's player entries.
                     npc.spawn((short)npc.id, (short)npcId, (short)npcId, false);
                     npc.visible = true;
                     npc.drawable = false;
                     npc.displayLabel = "路牌";
                     WorldMap.getInstance().blockedCells[start + i][0] = cellY;
                     WorldMap.getInstance().blockedCells[start + i][1] = cellX;
                     GameHud.getInstance().addPlayerEntry(npc);
                  }
               }

               byte missionCount = stream.readByte();
               if (missionCount > 0) {
                  // The sound cache and the wall grid are created together the first time missions
                  // arrive. The grid is sized WorldMap.rows by WorldMap.cols, and later packets
                  // reuse both.
                  if (GameState.getInstance().soundCache == null) {
                     GameState.getInstance().soundCache = new Hashtable();
                     WorldMap.getInstance().wallCells = new byte[WorldMap.getInstance().rows][WorldMap.getInstance().cols];
                  }

                  for(byte i = 0; i < missionCount; ++i) {
                     Mission mission = new Mission();
                     mission.id = stream.readInt();
                     mission.stage = 2;
                     // Each mission is given stage 2 and priority 1 and placed at its area cell
                     // before being registered as a tile entry.
                     byte areaX = stream.readByte();
                     byte areaY = stream.readByte();
                     mission.name = stream.readUTF();
                     mission.setArea(areaX, areaY);
                     mission.setPriority((short)1);
                     GameHud.getInstance().addTileEntry(mission);
                  }
               }

               // 第一轮为任务机关，第二轮为任务物品
               for(byte pass = 0; pass < 2; ++pass) {
                  DebugLog.getInstance().log(pass == 0 ? "任务机关" : "任务物品");
                  // Each pass reads an animation count. The task-entry count that follows is
                  // present only when that count is positive, so a zero count ends the pass with
                  // nothing more read.
                  byte animCount = stream.readByte();
                  if (animCount > 0) {
                     for(byte i = 0; i < animCount; ++i) {
                        short[] anim = new short[6];
                        short picId = stream.readShort();
                        short anuId = stream.readShort();
                        short firstId = picId;
                        byte frame = stream.readByte();
                        short offset = stream.readShort();
                        byte layer = stream.readByte();
                        // anim[0] and anim[1] both hold the picture id. Then come the animation
                        // id, the frame byte, the offset and the layer byte.
                        anim[0] = firstId;
                        anim[1] = picId;
                        anim[2] = anuId;
                        anim[3] = (short)frame;
                        anim[4] = offset;
                        anim[5] = (short)layer;
                        DebugLog.getInstance().log("pic/anu = " + picId + "/" + anuId);
                        SpriteFactory.getInstance().addAnimation(anim);
                     }

                     byte entryCount = stream.readByte();

                     for(byte i = 0; i < entryCount; ++i) {
                        // readTaskEntry receives true on the first pass and false on the second,
                        // so it can tell task mechanisms from task items.
                        DataReader.getInstance().readTaskEntry(stream, pass == 0);
                     }
                  }
               }
               return cmd;
            }
            case 10769: {
               byte buildingCount = stream.readByte();
               // Loads building data. Every building shares the single cursor image loaded under
               // the panel-width name, so every size entry gets that image's width and height.
               WorldMap.getInstance().buildingIds = new short[buildingCount];
               WorldMap.getInstance().buildingImages = new Image[buildingCount];
               WorldMap.getInstance().buildingIds = new short[buildingCount];
               WorldMap.getInstance().buildingSizes = new short[buildingCount][2];
               WorldMap.getInstance().cursorImage = SpriteFactory.loadImage(WorldMap.getInstance().panelWidth + "", "building");
               WorldMap.getInstance().originX = (short)WorldMap.getInstance().cursorImage.getWidth();
               WorldMap.getInstance().originY = (short)WorldMap.getInstance().cursorImage.getHeight();
               short maxHeight = 0;

               for(byte i = 0; i < buildingCount; ++i) {
                  WorldMap.getInstance().buildingIds[i] = stream.readShort();
                  WorldMap.getInstance().buildingImages[i] = WorldMap.getInstance().cursorImage;
                  if (WorldMap.getInstance().buildingImages[i] != null) {
                     WorldMap.getInstance().buildingSizes[i][0] = WorldMap.getInstance().originX;
                     WorldMap.getInstance().buildingSizes[i][1] = WorldMap.getInstance().originY;
                     if (WorldMap.getInstance().buildingSizes[i][1] > maxHeight) {
                        maxHeight = WorldMap.getInstance().buildingSizes[i][1];
                     }
                  }
               }

               // phase is the tallest image height in 16-pixel rows plus one. A height of 40 gives
               // 40 / 16 = 2, so phase 3. If no image was stored, maxHeight stays 0 and phase is
               // 1.
               WorldMap.getInstance().phase = (byte)(maxHeight / 16 + 1);
               // The lookup count is followed by three shorts per entry, so the array holds count
               // times 3 values before buildLookup receives it.
               short[] lookup = new short[stream.readShort() * 3];

               for(int i = 0; i < lookup.length; ++i) {
                  lookup[i] = stream.readShort();
               }

               WorldMap.getInstance().buildLookup(lookup, buildingCount, WorldMap.getInstance().buildingIds);
               // The ground layer is a short length followed by that many raw bytes. readFully
               // fills the buffer or throws EOFException.
               byte[] ground = new byte[stream.readShort()];
               stream.readFully(ground);
               WorldMap.getInstance().setGroundData(ground);
               return cmd;
            }
            case 10770: {
               short mapId = stream.readShort();
               short buildingId = stream.readShort();
               // A building is released only when the packet's map id equals the current map's
               // totalTiles value.
               if (mapId == WorldMap.getInstance().totalTiles) {
                  WorldMap.getInstance().releaseBuilding(buildingId);
               }
               return cmd;
            }
            case 10771:
               // The string is read and dropped. Layer 7 closes only while TradeScreen's event
               // type is 10, and layer 6 closes whenever a menu panel is open.
               stream.readUTF();
               if (TradeScreen.getInstance() != null && TradeScreen.getInstance().eventType == 10) {
                  SceneManager.getInstance().closeLayer(7);
               }

               if (GameScreen2.getInstance().menuPanel != null) {
                  SceneManager.getInstance().closeLayer(6);
               }
               return cmd;
            case 10772:
               // Weather applies only when Config.effectLevel is 0 and effects are enabled.
               // Otherwise the two bytes stay unread and nothing changes.
               if (Config.effectLevel == 0 && Config.effectsEnabled) {
                  // Clearing the player for a nonzero type means it always starts a new
                  // WeatherEffect.
                  byte effectType = stream.readByte();
                  byte effectLevel = stream.readByte();
                  if (effectType != 0) {
                     GameState.getInstance().audioPlayer = null;
                  }
                  // A zero effect type stops the current effect through reset, if one exists, and
                  // leaves it in place.
                  if (Config.effectsEnabled) {
                     if (effectType != 0) {
                        if (GameState.getInstance().audioPlayer == null) {
                           GameState.getInstance().audioPlayer = new WeatherEffect();
                        }

                        GameState.getInstance().audioPlayer.start(effectType, effectLevel);
                        return cmd;
                     }

                     if (GameState.getInstance().audioPlayer != null) {
                        GameState.getInstance().audioPlayer.reset();
                     }
                     return cmd;
                  }
               }
               return cmd;
            case 11007:
               // Leaves the switch, so this command's payload is the resource table read after it.
               break;
            case 11281:
            case 11285: {
               // A personal-shop listing. A count of zero or less gives no title and a null table.
               // Items are keyed by recordId, so a repeated id keeps only the later item. Kind 1
               // entries use the detailed reader.
               byte itemCount = stream.readByte();
               DebugLog.getInstance().log("个人商店的物品数量 = " + itemCount);
               String shopTitle = "";
               Hashtable items = null;
               if (itemCount > 0) {
                  shopTitle = stream.readUTF();
                  items = new Hashtable(itemCount);

                  for(byte i = 0; i < itemCount; ++i) {
                     byte kind = stream.readByte();
                     RecordData item;
                     if (kind == 1) {
                        item = DataReader.getInstance().readRecordDetailed(stream);
                        item.recordKind = kind;
                     } else {
                        item = DataReader.getInstance().readRecord(stream, false);
                        item.recordKind = kind;
                     }

                     item.count = stream.readInt();
                     items.put(new Integer(item.recordId), item);
                  }
               }

               if (items != null) {
                  Enumeration elements = items.elements();

                  while(elements.hasMoreElements()) {
                     GameHud.getInstance().cacheImage(((RecordData)elements.nextElement()).flags, "prop");
                  }
               }

               // 11285 means viewing another player's shop. It switches to scene 3 and opens panel
               // -72 with the focused avatar's quality before the table is installed.
               if (cmd == 11285) {
                  SceneManager.getInstance().changeTo((byte)3);
                  BattleUi.getInstance().openPanel((byte)-72, ((Avatar)GameState.getInstance().focusedActor).quality);
               }

               BattleUi.getInstance().shopTitle = shopTitle;
               DataReader.getInstance().endUpdate();
               // The table replaces propTable even when null. A null table also clears eventMap.
               GameState.getInstance().propTable = items;
               if (GameHud.getInstance().isCurrentPhase(-72)) {
                  BattleUi.getInstance().showItems(GameState.getInstance().propTable, BattleUi.getInstance().shopPanel.getSelectedIndex());
               }

               if (GameState.getInstance().propTable == null) {
                  GameState.getInstance().eventMap = null;
               }

               // 11281 opens the player's own shop: playerLevel takes fontPadY, entry -35 opens,
               // and the dispatcher enters state 1.
               if (cmd == 11281) {
                  GameState.getInstance().playerLevel = GameState.getInstance().fontPadY;
                  GameHud.getInstance().useItem((byte)-35, "个人商店");
                  ActionDispatcher.getInstance().enterState((byte)1);
               }
               return cmd;
            }
            case 11282: {
               // The bag contents. A slot count of 0 keeps the previous playerLevel, and any other
               // count replaces it and resizes the popup. Kind 1 uses the detailed reader for all
               // items.
               byte kind = stream.readByte();
               byte slotCount = stream.readByte();
               DebugLog.getInstance().log("包裹格子的数量：" + slotCount);
               GameState.getInstance().playerLevel = slotCount == 0 ? GameState.getInstance().playerLevel : slotCount;
               if (GameState.getInstance().popup != null) {
                  GameState.getInstance().popup.setSlotCount(GameState.getInstance().playerLevel);
               }

               byte itemCount = stream.readByte();
               Hashtable items = new Hashtable();
               if (kind == 1) {
                  for(byte i = 0; i < itemCount; ++i) {
                     RecordData item = DataReader.getInstance().readRecordDetailed(stream);
                     item.recordKind = kind;
                     items.put(new Integer(item.recordId), item);
                  }
               } else {
                  for(byte i = 0; i < itemCount; ++i) {
                     RecordData item = DataReader.getInstance().readRecord(stream, false);
                     item.recordKind = kind;
                     items.put(new Integer(item.recordId), item);
                  }
               }

               if (GameScreen2.getInstance().mapPanel != null) {
                  if (items != null) {
                     Enumeration elements = items.elements();

                     while(elements.hasMoreElements()) {
                        RecordData item = (RecordData)elements.nextElement();
                        int removed = -1;
                        if (GameState.getInstance().propTable != null) {
                           int itemId = item.recordId;
                           Enumeration listed = GameState.getInstance().propTable.elements();

                           // 扣除已在个人商店上架的数量
                           while(listed.hasMoreElements()) {
                              RecordData listedItem = (RecordData)listed.nextElement();
                              // An item already listed in the personal shop is matched by its
                              // recordId equalling the listing's sourceSlot and by equal versions.
                              // Each match subtracts the listed quantity: 5 in the bag with
                              // listings of 2 and 3 reaches 0.
                              if (itemId == listedItem.sourceSlot && item.version == listedItem.version) {
                                 item.quantity -= listedItem.quantity;
                                 if (item.quantity == 0) {
                                    items.remove(new Integer(item.recordId));
                                    removed = 0;
                                 }
                              }
                           }
                        }

                        // removed stays -1 unless the item was dropped for reaching zero, so only
                        // items still in the bag have their images cached.
                        if (removed != 0) {
                           GameHud.getInstance().cacheImage(item.flags, "prop");
                        }
                     }
                  }

                  if (GameScreen2.getInstance().mapPanel != null) {
                     DataReader.getInstance().endUpdate();
                     // The adjusted bag replaces the page table and is shown when HUD phase -35 is
                     // current.
                     GameState.getInstance().pageTable = items;
                     if (GameHud.getInstance().isCurrentPhase(-35)) {
                        BattleUi.getInstance().showItems(GameState.getInstance().pageTable, GameState.getInstance().popup.getSelectedIndex());
                     }
                     return cmd;
                  }

                  GameState.getInstance().eventMap = null;
               }
               return cmd;
            }
            case 11283: {
               // A shop opened or closed for an actor. An opened flag of 1 carries the shop text.
               // The local player's copy and the cached avatar's copy are each updated when
               // present.
               int actorId = stream.readInt();
               String shopText = "";
               byte opened = stream.readByte();
               if (opened == 1) {
                  shopText = stream.readUTF();
               }

               if (BattlePlayer.instance.id == actorId) {
                  if (opened == 1) {
                     BattlePlayer.instance.setShopText(shopText);
                     if (GameHud.getInstance().isCurrentPhase(-35)) {
                        SceneManager.getInstance().closeLayer(3);
                     }
                  } else {
                     // Closing the local player's own shop also shows 商店已关闭, closes layer 3 and
                     // rebinds the HUD slots.
                     BattlePlayer.instance.close();
                     GameScreen2.getInstance().addToastMessage("商店已关闭");
                     SceneManager.getInstance().closeLayer(3);
                     GameHud.getInstance().rebindSlots2();
                  }
               }

               if (GameState.getInstance().paletteCache != null) {
                  Avatar avatar = (Avatar)GameState.getInstance().paletteCache.get(new Integer(actorId));
                  if (avatar != null) {
                     if (opened == 1) {
                        avatar.setShopText(shopText);
                        return cmd;
                     }

                     avatar.close();
                     SceneManager.getInstance().closeLayer(3);
                     return cmd;
                  }
               }
               return cmd;
            }
            case 11284: {
               // A change to one listed shop slot. It applies only when the map panel is open and
               // the battle UI is on screen -35 or -72. Action 1 carries a new price, which is
               // stored in count. Any other action removes the slot.
               stream.readByte();
               byte slot = stream.readByte();
               byte action = stream.readByte();
               if (GameScreen2.getInstance().mapPanel != null && (BattleUi.getInstance().screenId == -35 || BattleUi.getInstance().screenId == -72)) {
                  if (action == 1) {
                     int price = stream.readInt();
                     if (GameState.getInstance().propTable != null) {
                        RecordData item = (RecordData)GameState.getInstance().propTable.get(new Integer(slot));
                        if (item != null) {
                           item.count = price;
                           BattleUi.getInstance().showItems(GameState.getInstance().propTable, BattleUi.getInstance().shopPanel.getSelectedIndex());
                           return cmd;
                        }
                     }
                     return cmd;
                  }

                  if (GameState.getInstance().propTable != null) {
                     GameState.getInstance().propTable.remove(new Integer(slot));
                     // A shop table emptied by the removal becomes null before showItems is called
                     // with it.
                     if (GameState.getInstance().propTable.isEmpty()) {
                        GameState.getInstance().propTable = null;
                     }

                     BattleUi.getInstance().showItems(GameState.getInstance().propTable, BattleUi.getInstance().shopPanel.getSelectedIndex());
                     return cmd;
                  }
               }
               return cmd;
            }
            case 11298: {
               byte displayMode = stream.readByte();
               int timeLeft = stream.readInt();
               String title = stream.readUTF();
               // Fullscreen is set only for display mode 2. The time and title are stored before
               // dialog 18 is raised.
               GameState.getInstance().isFullscreen = displayMode == 2;
               GameState.getInstance().timeLeft = timeLeft;
               GameState.getInstance().titleText = title;
               GameHud.getInstance().handleDialog((byte)18);
               return cmd;
            }
            case 11552: {
               int actorId = stream.readInt();
               // Sets the speech bubble of the map actor with this id in the string table. Ids not
               // present there are ignored.
               String bubble = stream.readUTF();
               MapActor actor = (MapActor)GameState.getInstance().stringTable.get(new Integer(actorId));
               if (actor != null) {
                  actor.setBubble(bubble);
               }
               return cmd;
            }
            case 11557: {
               int actorId = stream.readInt();
               byte pendingX = stream.readByte();
               byte pendingY = stream.readByte();
               MapActor actor = (MapActor)GameState.getInstance().stringTable.get(new Integer(actorId));
               if (actor != null) {
                  // Stores the actor's pending cell and refreshes its view with 3, 5.
                  actor.pendingX = pendingX;
                  actor.pendingY = pendingY;
                  actor.refreshView((byte)3, (byte)5);
               }
               return cmd;
            }
            case 11570:
               // Applies only when the map id equals the current map's totalTiles. An optional
               // sprite update, flagged by 1, comes before the actor's stats. The final short is
               // read and dropped.
               if (stream.readShort() == WorldMap.getInstance().totalTiles) {
                  if (stream.readByte() == 1) {
                     short[] sprite = new short[6];
                     sprite[0] = stream.readShort();
                     sprite[1] = stream.readShort();
                     sprite[2] = 0;
                     sprite[3] = (short)stream.readByte();
                     sprite[4] = stream.readShort();
                     sprite[5] = (short)stream.readByte();
                     SpriteFactory.getInstance().updateSprite(sprite);
                  }

                  int actorId = stream.readInt();
                  int hp = stream.readInt();
                  int maxHp = stream.readInt();
                  int mp = stream.readInt();
                  int maxMp = stream.readInt();
                  short speed = stream.readShort();
                  stream.readShort();
                  MapActor actor = (MapActor)GameState.getInstance().stringTable.get(new Integer(actorId));
                  if (actor != null) {
                     actor.hp = hp;
                     actor.maxHp = maxHp;
                     actor.mp = mp;
                     actor.maxMp = maxMp;
                     actor.speed = speed;
                     actor.refreshView((byte)3, (byte)4);
                     return cmd;
                  }
               }
               return cmd;
            case 11571: {
               byte cellX = stream.readByte();
               byte cellY = stream.readByte();
               // A flag of 1 starts carrying the object of the given type and id at the cell. Any
               // other flag sets the carry state from a type and a second flag byte. Both calls
               // pass 3000 as a short.
               if (stream.readByte() == 1) {
                  byte carryType = stream.readByte();
                  int carryId = stream.readInt();
                  WorldMap.getInstance().startCarry(carryType, carryId, cellX, cellY, (short)3000);
                  return cmd;
               }

               byte carryType = stream.readByte();
               byte carryFlag = stream.readByte();
               WorldMap.getInstance().setCarry(carryType, carryFlag, cellX, cellY, (short)3000, 1144385017);
               return cmd;
            }
            case 11572: {
               int startTime = stream.readInt();
               int endTime = stream.readInt();
               byte phase = stream.readByte();
               String banner = stream.readUTF();
               // Event timing is stored before the notice so that notice -8 can show the banner
               // just saved.
               GameState.getInstance().startTime = startTime;
               GameState.getInstance().endTime = endTime;
               GameState.getInstance().phase = phase;
               GameState.getInstance().bannerText = banner;
               GameHud.getInstance().showNotice((byte)-8, GameState.getInstance().bannerText);
               return cmd;
            }
            case 11573: {
               // The total and current weight are stored before scene 7 shows the server's message
               // under prompt -10.
               int totalWeight = stream.readInt();
               GameState.getInstance().totalWeight = totalWeight;
               short weight = stream.readShort();
               GameState.getInstance().weight = weight;
               String message = stream.readUTF();
               SceneManager.getInstance().changeTo((byte)7);
               TradeScreen.getInstance().showMessage((byte)-10, message, (byte)2);
               return cmd;
            }
            case 11574: {
               byte noticeType = stream.readByte();
               String banner = stream.readUTF();
               // The notice type and banner are stored and shown as notice -9. The case then
               // breaks, so the resource table is read next.
               GameState.getInstance().noticeType = noticeType;
               GameState.getInstance().bannerText = banner;
               GameHud.getInstance().showNotice((byte)-9, GameState.getInstance().bannerText);
               break;
            }
            case 15105: {
               // Two longs are skipped. The third is cast to int, which keeps only its low 32
               // bits.
               stream.readLong();
               stream.readLong();
               long cacheSize = stream.readLong();
               GameState.getInstance().cacheSize = (int)cacheSize;
               return cmd;
            }
            case 15106:
               GameConfig.state = stream.readInt();
               return cmd;
            case 15109:
               DebugLog.getInstance().log("8026获得商城数据解析：" + System.currentTimeMillis());
               // The mall catalogue. A byte of 1 means new data follows and replaces the stored
               // stores. Any other value rebuilds the catalogue from the stores listed in
               // GameState.fileNames.
               if (stream.readByte() == 1) {
                  DebugLog.getInstance().log("8026更新解析开始：" + System.currentTimeMillis());
                  if (GameState.fileNames != null) {
                     for(int i = 0; i < GameState.fileNames.length; ++i) {
                        // Every store from the previous catalogue is deleted before new names are
                        // read, so no old store outlives an update.
                        ItemPool.deleteStore(GameState.fileNames[i]);
                     }
                  }

                  GameState.pinCode = stream.readShort();
                  byte tabCount = stream.readByte();
                  GameState.globalQueue = new Vector(1, 1);

                  for(int i = 0; i < tabCount; ++i) {
                     String[] tab = new String[2];
                     // Each tab keeps its id byte as text in [1] and its name in [0], in arrival
                     // order in globalQueue.
                     tab[1] = "" + stream.readByte();
                     tab[0] = "" + stream.readUTF();
                     GameState.globalQueue.addElement(tab);
                  }

                  byte storeCount = stream.readByte();
                  GameState.lastPath = stream.readUTF();
                  if (storeCount > 0) {
                     Hashtable stores = new Hashtable(storeCount);
                     GameState.fileNames = new String[storeCount];
                     GameState.fileData = new byte[storeCount];

                     for(int i = 0; i < storeCount; ++i) {
                        String storeName = stream.readUTF();
                        GameState.fileNames[i] = storeName;
                        short goodsCount = stream.readShort();
                        // 格子数按8向上取整
                        GameState.getInstance().playerLevel = (byte)((goodsCount / 8 + 1) * 8);
                        GameState.fileData[i] = GameState.getInstance().playerLevel;
                        Hashtable goods = new Hashtable(goodsCount);
                        if (goodsCount > 0) {
                           for(short j = 0; j < goodsCount; ++j) {
                              RecordData item = new RecordData();
                              // recordId holds the store's index, so every item knows which store
                              // it came from. Each item is serialised with toBytes into the record
                              // store named after its store.
                              item.recordId = i;
                              item.version = stream.readInt();
                              item.subtitle = stream.readUTF();
                              item.tier = stream.readByte();
                              item.color = GameConfig.qualityColors[item.tier];
                              item.flags = stream.readShort();
                              item.label = stream.readUTF();
                              item.count = stream.readInt();
                              item.width = stream.readShort();
                              item.sourceSlot = stream.readByte();
                              item.quantity = stream.readShort();
                              goods.put(new Integer(j), item);
                              ItemPool.addRecord(storeName, item.toBytes());
                           }
                        }

                        ItemPool.closeStore(storeName);
                        stores.put(new Integer(i), goods);
                     }

                     // The catalogue header is saved in the XJMALL store. ruleTable then maps each
                     // store index to its goods table.
                     Config.selectStore("XJMALL");
                     Config.saveMall(GameState.pinCode, GameState.lastPath, GameState.fileNames, GameState.fileData, GameState.globalQueue);
                     GameState.getInstance().ruleTable = stores;
                  } else {
                     GameScreen2.getInstance().addToastMessage("暂无商品");
                  }

                  DebugLog.getInstance().log("8026更新解析结束：" + System.currentTimeMillis());
               } else {
                  DebugLog.getInstance().log("8026不更新读RMS开始：" + System.currentTimeMillis());
                  if (GameState.fileNames != null) {
                     int storeCount = GameState.fileNames.length;
                     // Without an update, ruleTable is rebuilt from each saved store, keyed by the
                     // same indexes. It stays as it was when no store names are saved.
                     GameState.getInstance().ruleTable = new Hashtable(storeCount);

                     for(int i = 0; i < storeCount; ++i) {
                        String storeName = GameState.fileNames[i];
                        Hashtable goods = ItemPool.loadTable(storeName);
                        GameState.getInstance().ruleTable.put(new Integer(i), goods);
                        ItemPool.closeStore(storeName);
                     }
                  }

                  DebugLog.getInstance().log("8026不更新读RMS结束：" + System.currentTimeMillis());
               }

               DebugLog.getInstance().log("8026显示商城结束：" + System.currentTimeMillis());
               return cmd;
            case 15110: {
               String name = stream.readUTF();
               int amount = stream.readInt();
               int points = stream.readInt();
               byte payType = stream.readByte();
               short rate = stream.readShort();
               // The channel is column [1] of the objectList entry at the battle UI's list count.
               // The six fields are stored as strings in arrival order, with the channel last.
               String channel = ((String[])GameState.getInstance().objectList.elementAt(BattleUi.getInstance().getListCount()))[1];
               String[] info = new String[6];
               info[0] = name;
               info[1] = "" + amount;
               info[2] = "" + points;
               info[3] = "" + payType;
               info[4] = "" + rate;
               info[5] = "" + channel;
               GameState.getInstance().tabNames = info;
               if (GameHud.getInstance().isCurrentPhase(-16)) {
                  BattleUi.getInstance().openPanel((byte)-18, "点数充值");
               }
               return cmd;
            }
            case 15112: {
               // Recharge options. spriteList entries use slots 2, 3 and 5 of a six-string row,
               // and pathList entries fill all six. The path section is read only when at least
               // one sprite entry came first.
               byte spriteCount = stream.readByte();
               if (spriteCount != 0) {
                  GameState.getInstance().spriteList = new Vector(2, 2);

                  for(int i = 0; i < spriteCount; ++i) {
                     String[] entry = new String[6];
                     byte type = stream.readByte();
                     String name = stream.readUTF();
                     String detail = stream.readUTF();
                     entry[2] = "" + type;
                     entry[3] = name;
                     entry[5] = detail;
                     GameState.getInstance().spriteList.addElement(entry);
                  }

                  byte pathCount = stream.readByte();
                  if (pathCount != 0) {
                     GameState.getInstance().pathList = new Vector(3, 1);

                     for(int i = 0; i < pathCount; ++i) {
                        String[] entry = new String[6];
                        byte group = stream.readByte();
                        String groupName = stream.readUTF();
                        byte type = stream.readByte();
                        String name = stream.readUTF();
                        int value = stream.readInt();
                        String detail = stream.readUTF();
                        entry[0] = "" + group;
                        entry[1] = groupName;
                        entry[2] = "" + type;
                        entry[3] = name;
                        entry[4] = "" + value;
                        entry[5] = detail;
                        GameState.getInstance().pathList.addElement(entry);
                     }
                  }
               }

               // Navigation to panel -18 happens only while HUD phase -16 or -30 is open.
               // Otherwise the lists are stored and nothing is shown.
               if (!GameHud.getInstance().isPhaseOpen(-16) && !GameHud.getInstance().isPhaseOpen(-30)) {
                  return cmd;
               }

               DataReader.getInstance().endUpdate();
               Navigator.getInstance().open((byte)-18);
               return cmd;
            }
            case 15124: {
               String token = stream.readUTF();
               // The token is stored, and the detail-query entry -26 opens when it is not null.
               GameState.getInstance().token = token;
               if (token != null) {
                  GameHud.getInstance().useItem((byte)-26, "明细查询");
               }
               return cmd;
            }
            case 15366: {
               // A timing probe. download is now minus the server's send time, and total is now
               // minus the client's send time. With sentAt 1000, serverAt 1060 and now 1100, D is
               // 40 and T is 100. The line is stored under its sequence number, so a repeated
               // number replaces the earlier line.
               int seq = stream.readInt();
               long sentAt = stream.readLong();
               long upload = stream.readLong();
               long serverAt = stream.readLong();
               stream.readUTF();
               long now = System.currentTimeMillis();
               long download = now - serverAt;
               long total = now - sentAt;
               String stats = seq + " .U:" + upload + "/D:" + download + "/T:" + total + "ms\n";
               // lastPoll accumulates total round-trip time and retryCount counts replies, so
               // dividing one by the other gives an average.
               GameConfig.lastPoll += total;
               GameConfig.npcTable.put(new Integer(seq), stats);
               GameConfig.retryCount++;
               BattleUi.getInstance().panelRef.repaint();
               return cmd;
            }
            case 16657: {
               // Shows or hides an NPC's speech. The sign of encounterRate acts as a flag while
               // its magnitude is kept. Showing turns 5 into -5, and hiding turns -5 back into 5.
               byte show = stream.readByte();
               int npcId = stream.readInt();
               if (show == 1) {
                  String text = stream.readUTF();
                  if (GameState.getInstance().npcMap != null) {
                     Npc npc = GameHud.getInstance().getMonsterById(npcId);
                     if (npc != null) {
                        npc.setText(text);
                        npc.lines = 1;
                        if (GameHud.getInstance().encounterRate > 0) {
                           GameHud.getInstance().encounterRate = (byte)(-GameHud.getInstance().encounterRate);
                        }
                        return cmd;
                     }
                  }
                  return cmd;
               }

               if (GameState.getInstance().npcMap != null) {
                  Npc npc = GameHud.getInstance().getMonsterById(npcId);
                  if (npc != null) {
                     npc.lines = 0;
                     npc.lines2 = null;
                     if (GameHud.getInstance().encounterRate < 0) {
                        GameHud.getInstance().encounterRate = (byte)(-GameHud.getInstance().encounterRate);
                     }
                     return cmd;
                  }
               }
               return cmd;
            }
            case 23042: {
               byte layer = stream.readByte();
               // isBlocked is cleared before the companion is read, so a true value afterwards was
               // set during the readCompanion or configure calls. Entry -50 then opens and the
               // flag is cleared again.
               GameState.getInstance().layer = layer;
               GameState.getInstance().isBlocked = false;
               if (layer > 0) {
                  GameState.getInstance().nextScene = DataReader.getInstance().readCompanion(stream, layer);
                  if (GameState.getInstance().nextScene != null) {
                     GameState.getInstance().nextScene.configure((byte)0, (byte)2, (byte)1);
                  }

                  if (GameState.getInstance().isBlocked) {
                     GameHud.getInstance().useItem((byte)-50, "");
                     GameState.getInstance().isBlocked = false;
                  }
                  return cmd;
               }

               // A layer of zero or less means there is no companion: entry -50 opens with an
               // empty title and the 您还没有伴侣 toast is shown.
               GameHud.getInstance().useItem((byte)-50, "");
               GameScreen2.getInstance().addToastMessage("您还没有伴侣");
               return cmd;
            }
            case 23318: {
               stream.readInt();
               String guildName = stream.readUTF();
               BattlePlayer.instance.guildName = guildName;
               return cmd;
            }
            case 23825:
               // The first byte is skipped. A second byte of 0 removes HUD state 1 and clears
               // dirty; any other value adds it and sets dirty.
               stream.readByte();
               if (stream.readByte() == 0) {
                  GameHud.getInstance().removeState((short)1);
                  GameHud.getInstance().dirty = false;
                  return cmd;
               }

               GameHud.getInstance().addState((short)1);
               GameHud.getInstance().dirty = true;
               return cmd;
            case 23826: {
               String subtitle = stream.readUTF();
               String hint = stream.readUTF();
               // An inactive HUD queues the subtitle and hint as a bubble, and an active one takes
               // them straight into GameState. Either way the client is marked online.
               if (!GameHud.getInstance().active) {
                  DataReader.getInstance().addBubble(subtitle, hint);
               } else {
                  GameState.getInstance().subtitleText = subtitle;
                  GameState.getInstance().hintText = hint;
               }

               if (!GameState.getInstance().isOnline) {
                  GameState.getInstance().isOnline = true;
               }
               return cmd;
            }
            case 23827: {
               // Actor type 2 uses the palette cache and type 3 the string table. For type 2,
               // applyStatus sees the avatar before hp is written and applyBonus before maxMp is
               // read, and the actor is fetched again after each call.
               byte actorType = stream.readByte();
               int actorId = stream.readInt();
               Actor actor = null;
               int hp = stream.readInt();
               if (actorType == 2 && GameState.getInstance().paletteCache != null) {
                  GameHud.getInstance().applyStatus((Avatar)GameState.getInstance().paletteCache.get(new Integer(actorId)), hp, -1);
                  actor = (Actor)GameState.getInstance().paletteCache.get(new Integer(actorId));
               } else if (actorType == 3 && GameState.getInstance().stringTable != null) {
                  actor = (Actor)GameState.getInstance().stringTable.get(new Integer(actorId));
               }

               if (actor != null) {
                  actor.hp = hp;
                  // The max hp is read only when an actor was found. The mp pair follows only for
                  // actors whose hasExtra is set, so other packets end after max hp.
                  actor.maxHp = stream.readInt();
                  if (actor.hasExtra) {
                     actor.mp = stream.readInt();
                     if (actorType == 2 && GameState.getInstance().paletteCache != null) {
                        GameHud.getInstance().applyBonus((Avatar)GameState.getInstance().paletteCache.get(new Integer(actorId)), actor.mp, -1);
                        actor = (Actor)GameState.getInstance().paletteCache.get(new Integer(actorId));
                     }

                     actor.maxMp = stream.readInt();
                     return cmd;
                  }
               }
               return cmd;
            }
            case 23828: {
               String text = stream.readUTF();
               // Shows the text as HUD notice 5.
               GameHud.getInstance().showNotice((byte)5, text);
               return cmd;
            }
            case 23829: {
               int deltaX = stream.readInt();
               int deltaY = stream.readInt();
               String status = stream.readUTF();
               // The two deltas and the status text are stored before dialog -21 reads them.
               GameState.getInstance().deltaX = deltaX;
               GameState.getInstance().deltaY = deltaY;
               GameState.getInstance().statusText = status;
               GameHud.getInstance().handleDialog((byte)-21);
               return cmd;
            }
            case 24082: {
               byte mode = stream.readByte();
               if (mode == 0) {
                  // mode2 ends up equal to the mode byte in both branches, 0 included.
                  GameHud.getInstance().mode2 = 0;
                  return cmd;
               }

               GameHud.getInstance().mode2 = mode;
               return cmd;
            }
            case 24083:
               // Reads and drops one int.
               stream.readInt();
               return cmd;
            case 24834: {
               // Duel messages. Action 1 is an invitation, 2 starts a duel with position and
               // duration, and 3 ends it. Other actions read nothing after the action byte.
               byte duelAction = stream.readByte();
               if (duelAction == 1) {
                  int inviterId = stream.readInt();
                  String inviterName = stream.readUTF();
                  // The inviter's id is kept in packetLength for the later reply. The prompt
                  // appears only when canShowDialog allows dialog 13.
                  GameState.getInstance().packetLength = inviterId;
                  if (GameHud.getInstance().canShowDialog((byte)13, (byte)2)) {
                     TradeScreen.getInstance().showMessage((byte)13, inviterName + "向你发出了决斗邀请，是否接受？", (byte)2);
                  }
                  return cmd;
               }

               if (duelAction == 2) {
                  int opponentId = stream.readInt();
                  byte posX = stream.readByte();
                  byte posY = stream.readByte();
                  short duration = stream.readShort();
                  GameHud.getInstance().startDuel(opponentId, posX, posY, duration);
                  return cmd;
               }

               if (duelAction == 3) {
                  stream.readByte();
                  GameHud.getInstance().endDuel(true);
               }
               return cmd;
            }
            default:
               // Unknown commands return right after the two-byte id, with none of their payload
               // read.
               return cmd;
         }

         DebugLog.getInstance().log("获取资源配置表!!!");
         // The resource table is read only by 11007 and 11574. It is applied only when its count
         // equals the length of ResourceList.resources. Each row's first string goes to column 1,
         // the second to column 0 and the third to column 2.
         int resourceCount = stream.readInt();
         if (ResourceList.resources.length == resourceCount) {
            for(int i = 0; i < resourceCount; ++i) {
               String first = stream.readUTF();
               String second = stream.readUTF();
               String third = stream.readUTF();
               ResourceList.resources[i][1] = first;
               ResourceList.resources[i][0] = second;
               ResourceList.resources[i][2] = third;
            }
         }
      } catch (Exception e) {
         // Read failures, casts on missing entries and bad indexes all end here. The stack trace
         // is printed, and cmd still holds the command number if it was read.
         e.printStackTrace();
      }

      return cmd;
   }

   /**
    * Compares dotted version strings segment by segment as numbers and returns -1, 0 or 1.
    * Non-digit characters inside a segment are skipped, so "2.0b" reads its second segment as 0.
    * Segments longer than about nine digits overflow the int.
    */
   private static int compareVersions(String a, String b) {
      int i = 0;
      int j = 0;
      // Runs while either string has characters left. A string that ends early gives 0 for its
      // remaining segments, so "1.0" and "1" compare equal.
      while (i < a.length() || j < b.length()) {
         int x = 0;
         int y = 0;
         for (; i < a.length() && a.charAt(i) != '.'; i++) {
            if (Character.isDigit(a.charAt(i)))
               x = x * 10 + (a.charAt(i) - '0');
         }
         for (; j < b.length() && b.charAt(j) != '.'; j++) {
            if (Character.isDigit(b.charAt(j)))
               y = y * 10 + (b.charAt(j) - '0');
         }
         // The first unequal segment decides. "1.10" against "1.9" gives 1 and 1, then 10 against
         // 9, so the result is 1.
         if (x != y)
            return x < y ? -1 : 1;
         // Steps past the dot that ended each segment. Going past the end is harmless because the
         // loop tests both lengths.
         i++;
         j++;
      }
      return 0;
   }
}
