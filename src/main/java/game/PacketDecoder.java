package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class PacketDecoder {

	private static boolean hasParentSegment(String path) {
		int start = 0;
		int len = path.length();
		while (start <= len) {
			int end = path.indexOf('/', start);
			int back = path.indexOf('\\', start);
			if ((back != -1) && ((end == -1) || (back < end))) {
				end = back;
			}
			if (end == -1) {
				end = len;
			}
			if (path.substring(start, end).equals("..")) {
				return true;
			}
			start = end + 1;
		}
		return false;
	}

	public short decode(byte[] data) {
		short _protocol = -1;
		try {
			DataInputStream _dis = new DataInputStream(new ByteArrayInputStream(data));
			short _decodePtc = _dis.readShort();
			_protocol = _decodePtc;

			switch (_decodePtc) {
			case 735: {
				ServerConnection.getInstance().online = true;

				SessionContext.lastLoadTime = DataReader.getInstance().lastSyncTime;

				LoginScreen.getInstance().soundOn = true;
				GameConfig.coinCount = _dis.readInt();
				String phoneNum = _dis.readUTF();

				if (UiController.getInstance().logEnabled && (GameState.sessionToken != null)) {
					String _SessionId = GameState.sessionToken + GameConfig.coinCount + phoneNum;
					ServerConnection.startConnection(_SessionId);
				}

				byte _filesSum = _dis.readByte();
				String[] _namesArray = new String[_filesSum];
				short[] _pathArray = new short[_filesSum];
				boolean[] _option = new boolean[_filesSum];
				byte[] _recFlags = new byte[_filesSum];

				GameConfig.taskNames = new String[_filesSum];
				GameConfig.itemIds = new short[_filesSum];
				GameConfig.flags = new boolean[_filesSum];
				GameConfig.dropRates = new byte[_filesSum];

				Config.reset();
				// index 0 is kept for the server that was chosen last time
				byte _needIdSum = 0;

				for (byte _index = 0; _index < _filesSum; _index++) {
					byte _chosenItemId = _dis.readByte();

					_pathArray[_chosenItemId - 1] = _dis.readShort();
					_namesArray[_chosenItemId - 1] = _dis.readUTF();
					_option[_chosenItemId - 1] = _dis.readByte() == 1;
					_recFlags[_chosenItemId - 1] = _dis.readByte();
				}

				for (byte _nameIndex = 0; _nameIndex < _filesSum; _nameIndex++) {
					if (Config.serverId < 0) {
						GameConfig.itemIds[_nameIndex] = _pathArray[_nameIndex];
						GameConfig.taskNames[_nameIndex] = _namesArray[_nameIndex];
						GameConfig.flags[_nameIndex] = _option[_nameIndex];
						GameConfig.dropRates[_nameIndex] = _recFlags[_nameIndex];

					} else {
						if (_pathArray[_nameIndex] == Config.serverId) {
							GameConfig.itemIds[0] = Config.serverId;
							GameConfig.taskNames[0] = _namesArray[_nameIndex];
							GameConfig.flags[0] = _option[_nameIndex];
							GameConfig.dropRates[0] = _recFlags[_nameIndex];
						} else {
							_needIdSum++;
							if (_needIdSum < _filesSum) {
								GameConfig.itemIds[_needIdSum] = _pathArray[_nameIndex];
								GameConfig.taskNames[_needIdSum] = _namesArray[_nameIndex];
								GameConfig.flags[_needIdSum] = _option[_nameIndex];
								GameConfig.dropRates[_needIdSum] = _recFlags[_nameIndex];
							} else {
								GameConfig.itemIds = _pathArray;
								GameConfig.taskNames = _namesArray;
								GameConfig.flags = _option;
								GameConfig.dropRates = _recFlags;
							}
						}
					}

				}

				LoginScreen.getInstance().isConnected = true;

				if (!LoginScreen.getInstance().userName.equals("")) {
					Config.setUser(LoginScreen.getInstance().homeUrl);
					Config.setCredentials(LoginScreen.getInstance().userName, LoginScreen.getInstance().password, LoginScreen.getInstance().soundOn);

				} else {
					Config.setCredentials(Config.defaultServer, Config.defaultPort, Config.defaultMode);

					Config.setFlag(Config.defaultFlag);

				}

				if (GameState.getInstance().keywordList == null) {
					ActionDispatcher.getInstance().requestKeywords();
				}
				break;
			}

			case 736: {
				String _errorMessage = _dis.readUTF();

				if (_errorMessage.indexOf("") != -1) {
					LoginScreen.getInstance().showMessage(_errorMessage, (byte) 0, (byte) -1);
				} else {
					LoginScreen.getInstance().lastError = null;
					Input.getInstance().showTip(_errorMessage);

					LoginScreen.getInstance().setState((byte) 0, (byte) -1, (byte) 1);
				}
				break;
			}

			case 738:
				Input.getInstance().resetData();
				Input.getInstance().readPrimary(_dis);
				Input.getInstance().resetExtra();
				Input.getInstance().readExtra(_dis);

				LoginScreen.getInstance().dataReady = true;
				LoginScreen.getInstance().onDataLoaded();

				if (LoadingScreen.getInstance() != null) {
					LoadingScreen.getInstance().setProgress(100);
				}
				break;

			case 750: {
				SessionContext.lastLoadTime = DataReader.getInstance().lastSyncTime;
				_dis.readShort();

				byte _avatarSum = _dis.readByte();

				LoginScreen.getInstance().clearAvatars();

				if (_avatarSum > 0) {
					byte[] _posArray = new byte[_avatarSum];
					for (byte index = 0; index < _avatarSum; index++) {
						_posArray[index] = _dis.readByte();
					}

					for (byte avatarIndex = 0; avatarIndex < _avatarSum; avatarIndex++) {
						int _avatarId = _dis.readInt();
						String _avatarName = _dis.readUTF();
						byte _avatarLevel = _dis.readByte();
						byte _gender = _dis.readByte();
						byte _weaponType = _dis.readByte();
						short _avatarMapId = _dis.readShort();

						Avatar newAvatar = new Avatar();

						LoginScreen.getInstance().initAvatar(newAvatar, _avatarId, _avatarName, _avatarLevel, _avatarMapId, _weaponType, _posArray[avatarIndex], _gender);

						newAvatar.readAppearance(_dis);

						if ((Sprite.fetchImage(5, new StringBuffer().append("/equip/").append(newAvatar.equipName).append(".png").toString()) == null)
								|| (Sprite.fetchData(5, new StringBuffer().append("/equip/").append(newAvatar.equipAlias).append("").toString()) == null)) {
							short[] _nonWeaponOffset = EquipmentManager.getInstance().getClothesOffset(newAvatar.equipIndex);
							newAvatar.setPartPosition(2, _nonWeaponOffset[0], _nonWeaponOffset[1]);
						}
						if ((Sprite.fetchImage(6, new StringBuffer().append("/weapon/").append(newAvatar.weaponName).append(".png").toString()) == null)
								|| (Sprite.fetchData(6, new StringBuffer().append("/weapon/").append(newAvatar.weaponAlias).append("").toString()) == null)) {
							short[] _weaponOffset = EquipmentManager.getInstance().getWeaponOffset(newAvatar.weaponIndex);
							newAvatar.setPartPosition(4, _weaponOffset[0], _weaponOffset[1]);
						}

						newAvatar.applyFrame((byte) 0, (byte) 2, (byte) 1);

						newAvatar.setLayer(0);

						LoginScreen.getInstance().avatars.put(new Integer(_posArray[avatarIndex]), newAvatar);
					}

				}

				Input.getInstance().setLoading(true);

				LoginScreen.getInstance().showMessage("\u6b63\u5728\u83b7\u53d6\u89d2\u8272\u6570\u636e", (byte) -1, (byte) -1);
				ActionDispatcher.getInstance().requestRoleData();
				break;
			}

			case 751: {
				SessionContext.lastLoadTime = _dis.readInt();
				String _httpURLAddr = _dis.readUTF();
				String _httpURLContext = _dis.readUTF();

				String _socketUrl = _dis.readUTF();

				DebugLog.getInstance().log("_httpURLAddr:" + _httpURLAddr);
				DebugLog.getInstance().log("_httpURLContext:" + _httpURLContext);
				DebugLog.getInstance().log("_socketUrl:" + _socketUrl);

				DebugLog.getInstance().log("Rms.blnSelectHttp:" + Config.useHttp);

				GameState.httpUrl = _httpURLAddr;
				GameState.httpContext = _httpURLContext;
				GameState.socketUrl = _socketUrl;

				if (Config.useHttp) {
					GameState.isConnected = true;
					ServerConnection.getInstance().connect((byte) 1, new StringBuffer().append(_httpURLAddr).append(_httpURLContext).toString());
				} else {
					GameState.isOnline = true;
					ServerConnection.getInstance().connect((byte) 2, _socketUrl);
				}
				ActionDispatcher.getInstance().onServerAddress();
				break;
			}

			case 752: {
				int _deleteAvatarId = _dis.readInt();

				for (byte delIndex = 0; delIndex < 3; delIndex++) {
					if ((!LoginScreen.getInstance().avatars.containsKey(new Integer(delIndex)))
							|| (((Avatar) LoginScreen.getInstance().avatars.get(new Integer(delIndex))).id != _deleteAvatarId))
						continue;
					LoginScreen.getInstance().avatars.remove(new Integer(delIndex));

					break;
				}

				LoginScreen.getInstance().lastError = null;
				LoginScreen.getInstance().selectSlot((short) LoginScreen.getInstance().slotIds[0]);
				break;
			}

			case 753: {
				byte _posInCreationMode = _dis.readByte();
				int _avatarId_1 = _dis.readInt();
				String _avatarName_1 = _dis.readUTF();
				byte _avatarLevel_1 = _dis.readByte();
				byte _gender_1 = _dis.readByte();
				byte _weaponType_1 = _dis.readByte();
				short _avatarMapId_1 = _dis.readShort();

				Avatar createdAvatar = new Avatar();

				LoginScreen.getInstance().initAvatar(createdAvatar, _avatarId_1, _avatarName_1, _avatarLevel_1, _avatarMapId_1, _weaponType_1, _posInCreationMode, _gender_1);

				createdAvatar.readAppearance(_dis);

				LoginScreen.getInstance().dataReady = true;
				LoginScreen.getInstance().selectSlot((short) LoginScreen.getInstance().slotIds[0]);

				LoginScreen.getInstance().lastError = null;

				createdAvatar.applyFrame((byte) 0, (byte) 2, (byte) 1);

				createdAvatar.setLayer(0);

				LoginScreen.getInstance().avatars.put(new Integer(_posInCreationMode), createdAvatar);

				break;
			}

			case 780: {
				GameState.sessionToken = _dis.readUTF();

				if (UiController.getInstance().logEnabled) {
					String time = "" + (int) System.currentTimeMillis();
					String _SessionId = GameState.sessionToken + time;

					ServerConnection.startConnection(_SessionId);
					if ((ServerConnection.host != null) && (!ServerConnection.host.equals("")) && (ServerConnection.host.indexOf("") != -1)) {
						ServerConnection.startConnection(_SessionId);
					}
				}

				byte _channelSum = _dis.readByte();

				if (_channelSum > 0) {
					String[] _channels = new String[_channelSum];
					for (int channelIndex = 0; channelIndex < _channelSum; channelIndex++) {
						_channels[channelIndex] = _dis.readUTF();
					}
					GameState.getInstance().gatewayUrls = _channels;
					ActionDispatcher.getInstance().onGatewayList();

				}
				break;
			}

			case 782: {
				// 游戏包下载地址
				byte _root = _dis.readByte();

				DebugLog.getInstance().log("\u83b7\u53d6 \u6e38\u620f\u5305\u4e0b\u8f7d\u5730\u5740" + _root);
				switch (_root) {
				case 1:
					byte _lenof = _dis.readByte();

					if (_lenof > 0) {
						String _baseURL = _dis.readUTF();

						int _downloadedLength = _dis.readInt();

						for (int i = 0; i < _lenof; i++) {
							String _fileName = _dis.readUTF();
							String _fileMd5 = _dis.readUTF();
							new DownloadTask(_fileName, _fileMd5, _baseURL, _downloadedLength);
						}
					}
					break;

				default:
					break;
				}
				break;
			}

			case 783: {
				String userName = _dis.readUTF();
				String _password = _dis.readUTF();
				GameState.getInstance().playerName = userName;
				GameState.getInstance().accountPassword = _password;
				String _messageTitle = _dis.readUTF();

				Config.setFlag(true);

				Config.setCredentials(userName, _password, true);

				LoginScreen.getInstance().lastError = null;
				UiController.getInstance().openLayer((byte) 7);

				DialogManager.getInstance().show((byte) 22, _messageTitle, (byte) 2);
				break;
			}

			case 784: {
				byte _filterMode = _dis.readByte();
				short _keywordsSum = _dis.readShort();

				if (_keywordsSum == 0) {
					return _protocol;
				}
				GameState.getInstance().filterMode = _filterMode;
				GameState.getInstance().levelCap = _keywordsSum;
				GameState.getInstance().keywordList = new String[_keywordsSum];
				for (int filterIndex = 0; filterIndex < _keywordsSum; filterIndex++) {
					GameState.getInstance().keywordList[filterIndex] = _dis.readUTF();
				}

				break;
			}

			case 1025:
				if (BattlePlayer.instance != null) {
					BattlePlayer.instance.baseLevel = _dis.readInt();
					BattlePlayer.instance.experience = _dis.readInt();
					BattlePlayer.instance.hp = _dis.readInt();
					BattlePlayer.instance.mp = _dis.readInt();

					BattlePlayer.instance.spirit = _dis.readInt();
					BattlePlayer.instance.labelHeal = _dis.readInt();
					if (BattlePlayer.instance.spirit > BattlePlayer.instance.labelHeal) {
						BattlePlayer.instance.spirit = BattlePlayer.instance.labelHeal;
					}
					BattlePlayer.instance.vitality = _dis.readInt();
					BattlePlayer.instance.intellect = _dis.readInt();
					BattlePlayer.instance.strength = _dis.readShort();
					BattlePlayer.instance.agility = _dis.readShort();
					BattlePlayer.instance.luck = _dis.readShort();
					BattlePlayer.instance.sessionTick = _dis.readShort();
					BattlePlayer.instance.spriteOffsetX = _dis.readShort();
					BattlePlayer.instance.spriteOffsetY = _dis.readShort();
					BattlePlayer.instance.spriteOffsetZ = _dis.readInt();
					BattlePlayer.instance.manaRegen = _dis.readInt();
					BattlePlayer.instance.hpRegen = _dis.readInt();
					BattlePlayer.instance.magicResist = _dis.readInt();
					BattlePlayer.instance.physResist = _dis.readInt();
					BattlePlayer.instance.critRate = _dis.readInt();
					BattlePlayer.instance.critDamage = _dis.readInt();
					BattlePlayer.instance.attackPower = _dis.readInt();
					BattlePlayer.instance.magicPower = _dis.readInt();
					BattlePlayer.instance.defense = _dis.readInt();
					BattlePlayer.instance.magicDefense = _dis.readInt();
					BattlePlayer.instance.speed = _dis.readInt();
					BattlePlayer.instance.displayName = _dis.readUTF();

					BattlePlayer.instance.winRateText = _dis.readUTF();
					BattlePlayer.instance.hitRateText = _dis.readUTF();
					BattlePlayer.instance.dodgeRateText = _dis.readUTF();

					BattlePlayer.instance.hitBonus = _dis.readInt();
					BattlePlayer.instance.dodgeBonus = _dis.readInt();
					BattlePlayer.instance.blockRate = _dis.readInt();
					BattlePlayer.instance.parryRate = _dis.readInt();
					BattlePlayer.instance.fireResist = _dis.readInt();
					BattlePlayer.instance.iceResist = _dis.readInt();
					BattlePlayer.instance.accuracyText = _dis.readUTF();

					BattlePlayer.instance.titleId = _dis.readShort();
					BattlePlayer.instance.title = _dis.readUTF();
					BattlePlayer.instance.rankLevel = _dis.readByte();
					BattlePlayer.instance.shopName = _dis.readUTF();
					BattlePlayer.instance.guildName = _dis.readUTF();
					BattlePlayer.instance.shopNotice = _dis.readUTF();
					BattlePlayer.instance.partnerName = _dis.readUTF();
					BattlePlayer.instance.attackRange = _dis.readShort();

					if ((Input.getInstance().activeForm != null) && (BattleUi.getInstance().getScreenId() == -7)) {
						BattleUi.getInstance().refreshStats();
					}
					if (BattleUi.getInstance().inventoryPanel != null) {
						int[] _skillIds = { BattlePlayer.instance.strength, BattlePlayer.instance.agility, BattlePlayer.instance.luck, BattlePlayer.instance.sessionTick,
								BattlePlayer.instance.luck, BattlePlayer.instance.spriteOffsetX, BattlePlayer.instance.spriteOffsetY };

						InventoryPanel.slotItemIds = _skillIds;
					}

				}
				break;

			case 1026: {
				int _avatarId_3 = _dis.readInt();
				short _avatarMapId_3 = _dis.readShort();
				int _posX = _dis.readInt();
				int _posY = _dis.readInt();
				short _moveLayer = _dis.readShort();

				if (GameState.getInstance().paletteCache != null) {
					Avatar movedAvatar = null;
					movedAvatar = (Avatar) GameState.getInstance().paletteCache.get(new Integer(_avatarId_3));
					if (movedAvatar == null) {
						break;
					}
					movedAvatar.setAction((byte) 3, (byte) 3);

					movedAvatar.mapState = _avatarMapId_3;
					movedAvatar.labelHeal = _posX;
					movedAvatar.spirit = _posX;
					movedAvatar.labelWidth = -1;

					if (movedAvatar.restoreMp) {
						movedAvatar.intellect = _posY;
					}
					movedAvatar.vitality = _posY;
					if (movedAvatar.id == BattlePlayer.instance.id) {
						BattlePlayer.instance.attackRange = _moveLayer;

						SceneManager.getInstance().currentMapName = SceneManager.getInstance().getMapName(movedAvatar.mapState);

						Input.getInstance().showColoredTip(new StringBuffer().append("").append(_avatarMapId_3).append("").toString(), 16642234);

						SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(_avatarMapId_3).append("").toString(), (byte) 4);

						if ((Input.getInstance().activeForm != null) && (BattleUi.getInstance().getScreenId() == -7)) {
							BattleUi.getInstance().refreshStats();
						}

					} else {
						SceneManager.getInstance().otherMapName = SceneManager.getInstance().getMapName(movedAvatar.mapState);
					}
				}

				break;
			}

			case 1027: {
				byte _chgType = _dis.readByte();
				int _chgValue = _dis.readInt();

				if (_chgType == 1) {
					SceneManager.getInstance().showValueEffect(_chgValue, 1);
				} else if (_chgType == 2) {
					if (_chgValue > 0) {
						Input.getInstance().showColoredTip(new StringBuffer().append("").append(_chgValue).toString(), 16642234);
					} else {
						Input.getInstance().showColoredTip(new StringBuffer().append("").append(-_chgValue).toString(), 16642234);
					}
				}

				BattlePlayer.gold += _chgValue;
				if (BattlePlayer.gold < 0) {
					BattlePlayer.gold = 0;
				}

				break;
			}

			case 1028: {
				byte _hpChgType = _dis.readByte();
				int _hpChgValue = _dis.readInt();
				int _hpAfterChg = _dis.readInt();

				if (_hpChgType == 1) {
					SceneManager.getInstance().showValueEffect(_hpChgValue, 0);
				} else if (_hpChgType == 2) {
					Input.getInstance().showColoredTip(new StringBuffer().append("").append(_hpChgValue).toString(), 16642234);
				}

				SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(_hpChgValue).toString(), (byte) 0);

				BattlePlayer.instance.baseLevel = _hpAfterChg;

				BattlePlayer.instance.hp = _dis.readInt();

				if ((Input.getInstance().activeForm != null) && (BattleUi.getInstance().getScreenId() == -7)) {
					BattleUi.getInstance().refreshStats();
				}

				break;
			}

			case 1029:
				DataReader.getInstance().readWorldData(_dis);
				LoadingScreen.getInstance().setProgress(90);
				GameMap.getInstance().centerOn((int) BattlePlayer.instance.tileX, (int) BattlePlayer.instance.tileY);

				LoadingScreen.getInstance().setProgress(100);
				GameConfig.playerState = 1;
				ServerConnection.getInstance().port = 1000;
				ActionDispatcher.getInstance().enterWorld();

				ActionDispatcher.getInstance().requestMapState((byte) 0);
				break;

			case 1030:
				if (GameConfig.playerState == 1) {
					if (ChatComposeForm.getInstance() != null) {
						ChatComposeForm.getInstance().close();
					}

					UiController.getInstance().openLayer((byte) 7);
					DialogManager.getInstance().show((byte) 7, "\u5df2\u4ece\u6e38\u620f\u670d\u52a1\u5668\u65ad\u5f00(1007)", (byte) 2);

				} else {
					UiController.getInstance().openLayer((byte) 7);
					DialogManager.getInstance().show((byte) 7, "\u5df2\u4ece\u6e38\u620f\u670d\u52a1\u5668\u65ad\u5f00(1008)", (byte) 2);
				}

				ServerConnection.getInstance().closeSession(ServerConnection.getInstance().currentSession);
				DataReader.getInstance().reset();
				break;

			case 1032: {
				int _avatarId_2 = _dis.readInt();
				_dis.readByte();

				byte[] _partialArray = new byte[_dis.readByte()];
				_dis.readFully(_partialArray);

				byte topPartId = _dis.readByte();
				byte footPartId = _dis.readByte();

				if (GameState.getInstance().paletteCache != null) {
					Avatar partial = null;
					partial = (Avatar) GameState.getInstance().paletteCache.get(new Integer(_avatarId_2));
					if (partial != null) {
						for (int partIndex = 0; partIndex < _partialArray.length; partIndex++) {
							partial.setAction((byte) 1, _partialArray[partIndex]);
						}

						partial.applyFrame((byte) 7, topPartId, footPartId);
					}
				}

				break;
			}

			case 1043: {
				String _alertMessage = _dis.readUTF();
				ListPanel.getInstance().setText(_alertMessage);
				break;
			}

			case 1058: {
				byte _listLen = _dis.readByte();

				DebugLog.getInstance().log("" + _listLen);
				for (int listIndex = 0; listIndex < _listLen; listIndex++) {
					byte _pos = _dis.readByte();
					DebugLog.getInstance().log("" + _pos);
					byte _countID = _dis.readByte();
					DebugLog.getInstance().log("" + _countID);
					int _avatarID_1 = _dis.readInt();
					DebugLog.getInstance().log("" + _avatarID_1);
					short clanIndex = _dis.readShort();
					DebugLog.getInstance().log("" + clanIndex);

					if (GameState.getInstance().boxRects != null) {
						if (GameState.getInstance().boxRects[_countID + ((_pos - 1) * 8)][0] == _avatarID_1) {
							GameState.getInstance().boxRects[_countID + ((_pos - 1) * 8)][5] = clanIndex;
						}
					}
				}

				break;
			}

			case 2562: {
				byte mode = _dis.readByte();

				BattlePlayer.instance.shopState = mode;
				break;
			}

			case 2563:
				Input.getInstance().showTip("");

				BattlePlayer.instance.shopState = 0;
				BattlePlayer.instance.shopName = "";

				BattlePlayer.instance.labelWidth = -1;

				if (SceneManager.getInstance().isScreen(34)) {
					UiController.getInstance().closeLayer((int) BattleUi.getInstance().layerId);
				}
				break;

			case 2564: {
				byte _attr_len = _dis.readByte();

				BattlePlayer.instance.shopItemIds = new int[_attr_len];
				for (int i = 0; i < _attr_len; i++) {
					BattlePlayer.instance.shopItemIds[i] = _dis.readInt();
				}

				byte _noun_len = _dis.readByte();

				BattlePlayer.instance.shopItemPrices = new short[_noun_len];
				for (int i = 0; i < _noun_len; i++) {
					BattlePlayer.instance.shopItemPrices[i] = _dis.readShort();
				}

				BattlePlayer.instance.shopLevel = _dis.readByte();
				BattlePlayer.instance.shopState = _dis.readByte();
				BattlePlayer.instance.shopCapacity = _dis.readShort();

				short _mapId_3 = _dis.readShort();
				byte _posX_3 = _dis.readByte();
				byte _posY_3 = _dis.readByte();

				BattlePlayer.instance.shopMapId = _mapId_3;

				BattleMember _member;
				byte _filesSum_2 = _dis.readByte();
				Vector _lists = new Vector(1, 1);
				for (byte _index = 0; _index < _filesSum_2; _index++) {
					_member = new BattleMember();
					_member.id = _dis.readInt();
					_member.name = _dis.readUTF();
					_member.rank = _dis.readByte();
					_member.online = _dis.readByte() == 1;

					if (_member.online) {
						_member.setLevel(_dis.readByte());
						_member.status = 1;
						_member.mapId = _dis.readShort();
						_member.male = _dis.readByte() == 1;
					}

					DataReader.getInstance().insertMember(_lists, _member);
				}

				boolean _valid = true;

				if (_valid) {
					SceneManager.getInstance().openWindow((byte) 34, BattlePlayer.instance.shopName);

					DataReader.getInstance().resetSelection();
					GameState.getInstance().currentPage = (short) _posX_3;
					GameState.getInstance().pageCount = (short) _posY_3;

					BattleUi.getInstance().showStall((byte) 34, _lists);
					GameState.getInstance().listData = _lists;

				} else {
					Input.getInstance().showTip("");
				}
				break;
			}

			case 2565: {
				int _npcId = _dis.readInt();
				String _fragmentText = _dis.readUTF();
				int _npcMeshId = _dis.readInt();
				String _questName = _dis.readUTF();

				boolean _numValid = SceneManager.getInstance().canOpenDialog((byte) 12, (byte) 2);

				switch (_numValid ? 1 : 0) {
				case 1:

					DataReader.getInstance().resetSelection();
					GameState.getInstance().npcMeshId = _npcMeshId;
					GameState.getInstance().npcId = _npcId;
					StringBuffer _content = new StringBuffer();
					_content.append(_fragmentText);
					_content.append("");
					_content.append(_questName);
					_content.append("");
					DialogManager.getInstance().show((byte) 12, _content.toString(), (byte) 2);
					break;

				}
				break;
			}

			case 2566: {
				int _id_1 = _dis.readInt();
				byte _informId = _dis.readByte();
				String _infoFragment = "";

				if (_informId == 1) {
					_infoFragment = _dis.readUTF();
				}

				if (GameState.getInstance().paletteCache != null) {
					for (Enumeration _actorIds = GameState.getInstance().paletteCache.elements(); _actorIds.hasMoreElements();) {
						Actor _matchedActor = (Actor) _actorIds.nextElement();
						if (_matchedActor.id != _id_1) {
							continue;
						}
						_matchedActor.shopName = _infoFragment;
						_matchedActor.labelWidth = -1;
						if ((_informId == 1) && (_id_1 == BattlePlayer.instance.id)) {
							BattlePlayer.instance.shopState = 1;

							Input.getInstance().showColoredTip(new StringBuffer().append("").append(_infoFragment).append("").toString(), 12368827);

							break;
						}

						if (_id_1 == BattlePlayer.instance.id) {
							BattlePlayer.instance.shopState = 0;
							BattlePlayer.instance.shopName = "";
							BattlePlayer.instance.labelWidth = -1;

							if (SceneManager.getInstance().isScreen(34)) {
								UiController.getInstance().closeLayer((int) BattleUi.getInstance().layerId);
							}
						}

						break;
					}

				}

				break;
			}

			case 2567:
				if (SceneManager.getInstance().isScreen(34)) {
					ActionDispatcher.getInstance().requestTeamPage((byte) 1, (byte) GameState.getInstance().currentPage, 1);
				}
				break;

			case 2568:
				BattlePlayer.instance.shopOwner = _dis.readUTF();
				BattlePlayer.instance.shopNotice = _dis.readUTF();
				BattlePlayer.instance.shopLevel = _dis.readByte();
				BattlePlayer.instance.shopCapacity = _dis.readShort();
				new ListPanel("", 0, (byte) 34);

				ListPanel.getInstance().setText(new StringBuffer().append("").append(BattlePlayer.instance.shopOwner).append("").append(BattlePlayer.instance.shopNotice).append("")
						.append(BattlePlayer.instance.shopLevel).append("").append("").append(BattlePlayer.instance.shopCapacity).append("").toString());

				break;

			case 2569:
				BattlePlayer.instance.shopLevel = _dis.readByte();
				BattlePlayer.instance.shopCapacity = _dis.readShort();
				break;

			case 3074: {
				String _invitation = _dis.readUTF();

				GameState.getInstance().inviterName = _invitation;

				if (Config.acceptTeamInvites) {
					if (SceneManager.getInstance().canOpenDialog((byte) 11, (byte) 2)) {
						DialogManager.getInstance().show((byte) 11, new StringBuffer().append(_invitation).append("M\u1EDDi b\u1EA1n tham gia nh\u00F3m, ch\u1EA5p nh\u1EADn?").toString(),
								(byte) 2);
					}
				} else {
					ActionDispatcher.getInstance().sendChoice((byte) 0);
				}
				break;
			}

			case 3075: {
				byte _playerSum = _dis.readByte();

				BattleMember member = null;

				Vector memberList = new Vector(_playerSum, 1);

				for (byte playerIndex = 0; playerIndex < _playerSum; playerIndex++) {
					member = new BattleMember();

					member.position = _dis.readByte();
					member.id = _dis.readInt();
					member.name = _dis.readUTF();
					member.setLevel(_dis.readByte());
					member.male = _dis.readByte() == 1;
					member.mapId = _dis.readShort();
					member.rank = _dis.readByte();
					member.online = _dis.readByte() == 1;

					memberList.addElement(member);

					if (member.name.equals(BattlePlayer.instance.name)) {
						BattlePlayer.instance.teamPosition = member.position;

						BattlePlayer.instance.teamRank = member.rank;
					}

					SceneManager.getInstance().markTeammate(member.name, true);

					if (BattlePlayer.instance.faction == 1) {
						if (member.male) {
							member.iconIndex = 0;
						} else {
							member.iconIndex = 1;
						}
					} else if (member.male) {
						member.iconIndex = 2;
					} else {
						member.iconIndex = 3;
					}

				}

				GameState.getInstance().teamMembers = memberList;

				DataReader.getInstance().refreshTeam();
				SceneManager.getInstance().refreshTeamUi();
				Input.getInstance().showTip("Tham gia nh\u00F3m");
				DataReader.getInstance().updateTeamView();
				break;
			}

			case 3076: {
				BattleMember _teamMember = new BattleMember();

				_teamMember.position = _dis.readByte();
				_teamMember.id = _dis.readInt();
				_teamMember.name = _dis.readUTF();
				_teamMember.setLevel(_dis.readByte());
				_teamMember.male = _dis.readByte() == 1;
				_teamMember.mapId = _dis.readShort();
				_teamMember.rank = _dis.readByte();
				_teamMember.online = true;

				if (BattlePlayer.instance.faction == 1) {
					if (_teamMember.male) {
						_teamMember.iconIndex = 0;
					} else {
						_teamMember.iconIndex = 1;
					}
				} else if (_teamMember.male) {
					_teamMember.iconIndex = 2;
				} else {
					_teamMember.iconIndex = 3;
				}

				DataReader.getInstance().resetSelection();
				Input.getInstance().showColoredTip(new StringBuffer().append(_teamMember.name).append("").toString(), 16777215);
				SceneManager.getInstance().addTeamMember(_teamMember);
				SceneManager.getInstance().markTeammate(_teamMember.name, true);
				DataReader.getInstance().refreshTeam();
				SceneManager.getInstance().refreshTeamUi();

				DataReader.getInstance().updateTeamView();
				break;
			}

			case 3077: {
				int _memberId = _dis.readInt();
				for (byte index = 0; index < GameState.getInstance().teamMembers.size(); index++) {
					if (((BattleMember) GameState.getInstance().teamMembers.elementAt(index)).id != _memberId) {
						continue;
					}
					SceneManager.getInstance().markTeammate(((BattleMember) GameState.getInstance().teamMembers.elementAt(index)).name, false);

					GameState.getInstance().teamMembers.removeElementAt(index);

					SceneManager.getInstance().refreshTeamUi();
					DataReader.getInstance().refreshTeam();
					DataReader.getInstance().updateTeamView();

					break;
				}

				break;
			}

			case 3078: {
				byte _updateMode = _dis.readByte();
				int _teamMemberId = _dis.readInt();
				short _paramForAction = _dis.readShort();

				if (GameState.getInstance().teamMembers != null) {
					BattleMember targetMember = null;
					for (byte memberIndex = 0; memberIndex < GameState.getInstance().teamMembers.size(); memberIndex++) {
						if (((BattleMember) GameState.getInstance().teamMembers.elementAt(memberIndex)).id != _teamMemberId) {
							continue;
						}
						targetMember = (BattleMember) GameState.getInstance().teamMembers.elementAt(memberIndex);
						break;
					}

					DataReader.getInstance().beginTeamUpdate();

					switch (_updateMode) {
					case 1:
						if (targetMember != null) {
							targetMember.position = (byte) _paramForAction;

							if (targetMember.name.equals(BattlePlayer.instance.name)) {
								BattlePlayer.instance.teamPosition = targetMember.position;

								Input.getInstance().showColoredTip(new StringBuffer().append("").append(targetMember.position).append("").toString(), 16642234);
							}

							DataReader.getInstance().refreshTeam();
						}
						SceneManager.getInstance().refreshTeamUi();
						break;

					case 2:
						if (targetMember.name.equals(BattlePlayer.instance.name)) {
							String notification = "";
							if (targetMember.rank < _paramForAction) {
								if (_paramForAction == 2) {
									notification = "";
								} else if (_paramForAction == 3) {
									notification = "";
								}
							} else if ((_paramForAction == 1) && (targetMember.rank == 2)) {
								notification = "";
							} else {
								notification = "";
							}

							BattlePlayer.instance.teamRank = (byte) _paramForAction;
							Input.getInstance().showTip(notification);

						} else if ((_paramForAction == 1) && (targetMember.rank == 2)) {
							Input.getInstance().showColoredTip(new StringBuffer().append(targetMember.name).append("\u4E0D\u518D\u662F\u961F\u4F0D\u52A9\u624B").toString(), 16777215);
						} else if (_paramForAction == 2) {
							Input.getInstance().showColoredTip(new StringBuffer().append(targetMember.name).append("\u6210\u4E3A\u961F\u4F0D\u52A9\u624B").toString(), 16777215);
						} else if (_paramForAction == 3) {
							Input.getInstance().showColoredTip(new StringBuffer().append(targetMember.name).append("\u6210\u4E3A\u961F\u4F0D\u9886\u8896").toString(), 16777215);
						}

						targetMember.rank = (byte) _paramForAction;
						break;

					case 3:
						targetMember.online = _paramForAction == 1;

						Input.getInstance().showTip(new StringBuffer().append(targetMember.name).append(targetMember.online ? "" : "").toString());

						break;

					case 4:
						targetMember.mapId = _paramForAction;
						break;

					case 5:
						targetMember.setLevel((byte) _paramForAction);
						break;

					default:
						break;
					}

					DataReader.getInstance().updateTeamView();
				}

				break;
			}

			case 3079: {
				String _outMessage = _dis.readUTF();
				Input.getInstance().showTip(_outMessage);

				BattlePlayer.instance.teamRank = 0;
				BattlePlayer.instance.teamPosition = 0;
				if (GameState.getInstance().teamMembers != null) {
					for (byte index = 0; index < GameState.getInstance().teamMembers.size(); index++) {
						SceneManager.getInstance().markTeammate(((BattleMember) GameState.getInstance().teamMembers.elementAt(index)).name, false);
					}

					DataReader.getInstance().refreshTeam();
				}

				GameState.getInstance().teamMembers = null;
				GameState.getInstance().teamInfo = null;
				DataReader.getInstance().updateTeamView();
				break;
			}

			case 3081: {
				byte _sendFlag = _dis.readByte();
				String _compositeMessage = _dis.readUTF();

				if ((Input.getInstance().activeForm != null) && (BattleUi.getInstance().getScreenId() == _sendFlag) && (ListPanel.getInstance() != null)) {
					ListPanel.getInstance().setText(_compositeMessage);
				}

				break;
			}

			case 3329: {
				DebugLog.getInstance().log("\u6536\u5230\u4e00\u4e2a\u65b0\u7684BUFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");

				// 类型
				byte _type = _dis.readByte();
				int _idOrMiniMapID = _dis.readInt();

				Actor _actor = null;
				if ((_type == 2) && (GameState.getInstance().paletteCache != null)) {
					_actor = (Actor) GameState.getInstance().paletteCache.get(new Integer(_idOrMiniMapID));
				} else if ((_type == 3) && (GameState.getInstance().mapTable != null)) {
					_actor = (Actor) GameState.getInstance().mapTable.get(new Integer(_idOrMiniMapID));
				}

				if (_actor == null) {
					break;
				}

				int _buffID = _dis.readInt();
				DebugLog.getInstance().log("_buffID=" + _buffID);

				int _playerId = _dis.readInt();
				DebugLog.getInstance().log("_playerId=" + _playerId);

				byte _buffType = _dis.readByte();
				DebugLog.getInstance().log("_buffType=" + _buffType);

				_dis.readByte();
				int _padTime = _dis.readShort() * 1000;
				if (_padTime < 0) {
					_padTime = 0;
				}

				short _buffImgID = _dis.readShort();
				DebugLog.getInstance().log("_buff icon=" + _buffImgID);

				String _name = _dis.readUTF();
				DebugLog.getInstance().log("_name=" + _name);

				String _desc = _dis.readUTF();

				byte _isSkillShow = _dis.readByte();

				short _auraImg = _dis.readShort();

				short _objScale = _dis.readShort();

				if ((_isSkillShow == 1) && (_type == 2)) {
					if (((Avatar) _actor).setPartPosition(5, _auraImg, _objScale) != null) {
						((Avatar) _actor).auraVisible = true;
						((Avatar) _actor).auraPending = false;
						Colors.statusTexts[0] = "--";

						Colors.statusTexts[1] = "--";

						Colors.statusTexts[2] = new StringBuffer().append(BattlePlayer.instance.levelValue).append("").toString();

					} else {
						((Avatar) _actor).auraVisible = false;
						((Avatar) _actor).auraPending = false;
					}

					if (((SceneManager.getInstance().isScreen(10)) || (SceneManager.getInstance().isScreen(36)) || (SceneManager.getInstance().isScreen(37)) || (SceneManager.getInstance().isScreen(38))
							|| (SceneManager.getInstance().isScreen(-70)) || (SceneManager.getInstance().isScreen(39))) && (GameState.getInstance().previewAvatar != null)
							&& (GameState.getInstance().previewAvatar.name.equals(BattlePlayer.instance.name))) {
						GameState.getInstance().previewAvatar = BattlePlayer.instance.copyAvatar();
						GameState.getInstance().previewAvatar.applyFrame((byte) 0, (byte) InventoryPanel.defaultDirection, (byte) 1);
					}

					((Avatar) _actor).applyFrame(((Avatar) _actor).actionId, ((Avatar) _actor).direction, (byte) 1);

				}

				if (GameState.getInstance().buffIconImage == null) {
					GameState.getInstance().buffIconImage = Draw.createImage(8, 8, -1721473948);
				}
				if (_buffType == 1) {
					DebugLog.getInstance().log("");
					_actor.addBuff(_buffID, _padTime, _buffImgID, _name, _desc, _playerId, 1);
				} else if (_buffType == 2) {
					DebugLog.getInstance().log("");
					_actor.addDebuff(_buffID, _padTime, _buffImgID, _name, _desc, _playerId, 1);
				}
				break;
			}

			case 3330: {
				DebugLog.getInstance().log("\u5220\u9664\u4e00\u4e2aBUFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");

				Actor actorNode = null;
				byte _type_1 = _dis.readByte();
				DebugLog.getInstance().log("_type=" + _type_1);
				int _id_3 = _dis.readInt();
				DebugLog.getInstance().log("player _id=" + _id_3);
				if ((_type_1 == 2) && (GameState.getInstance().paletteCache != null)) {
					actorNode = (Actor) GameState.getInstance().paletteCache.get(new Integer(_id_3));
				} else if ((_type_1 == 3) && (GameState.getInstance().mapTable != null)) {
					actorNode = (Actor) GameState.getInstance().mapTable.get(new Integer(_id_3));
				}
				if (actorNode != null) {
					int _playerId_1 = _dis.readInt();
					DebugLog.getInstance().log("_playerId=" + _playerId_1);

					int _buffId = _dis.readInt();
					DebugLog.getInstance().log("_buffID=" + _buffId);

					byte isBuff = _dis.readByte();
					DebugLog.getInstance().log("_buffType=" + isBuff);

					short imgID = _dis.readShort();
					DebugLog.getInstance().log("_buff icon=" + imgID);

					byte isSkillShow_1 = _dis.readByte();
					short _auraImg1 = _dis.readShort();
					short _auraImg2 = _dis.readShort();
					if ((isSkillShow_1 == 1) && (_type_1 == 2)) {
						Sprite _sprite3 = ((Avatar) actorNode).setPartPosition(5, _auraImg1, _auraImg2);

						((Avatar) actorNode).applyFrame(((Avatar) actorNode).actionId, ((Avatar) actorNode).direction, (byte) 1);
						if (_sprite3 == null) {
							((Avatar) actorNode).auraVisible = false;
							((Avatar) actorNode).auraPending = false;
							Colors.statusTexts[0] = "--";

							Colors.statusTexts[1] = "--";

							Colors.statusTexts[2] = new StringBuffer().append(BattlePlayer.instance.levelValue).append("").toString();

						}

						if (SceneManager.getInstance().isScreen(-6)) {
							if (GameState.getInstance().previewAvatar != null) {
								if (GameState.getInstance().viewedPlayer != null) {
									GameState.getInstance().previewAvatar = ((Avatar) GameState.getInstance().viewedPlayer).copyAvatar();
								} else {
									GameState.getInstance().previewAvatar = BattlePlayer.instance.copyAvatar();
								}

								GameState.getInstance().previewAvatar.applyFrame((byte) 0, (byte) InventoryPanel.defaultDirection, (byte) 1);
							}
						} else if (GameState.getInstance().viewedPlayer == null) {
							GameState.getInstance().previewAvatar = BattlePlayer.instance.copyAvatar();
							GameState.getInstance().previewAvatar.applyFrame((byte) 0, (byte) InventoryPanel.defaultDirection, (byte) 1);
						}

						((Avatar) actorNode).applyFrame(((Avatar) actorNode).actionId, ((Avatar) actorNode).direction, (byte) 1);
					}

					if (isBuff == 1) {
						DebugLog.getInstance().log(new StringBuffer().append("").append(_buffId).append(" ").append(imgID).toString());
						actorNode.removeBuff(_buffId, _playerId_1);
					} else if (isBuff == 2) {
						DebugLog.getInstance().log(new StringBuffer().append("").append(_buffId).toString());
						actorNode.removeDebuff(_buffId, _playerId_1);
					}

				}
				break;
			}

			case 3331: {
				DebugLog.getInstance().log("\u66f4\u65b0\u4e00\u4e2aBUFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
				Actor actorNode2 = null;

				byte _type_2 = _dis.readByte();
				int _id2 = _dis.readInt();
				DebugLog.getInstance().log("player _id=" + _id2);
				if ((_type_2 == 2) && (GameState.getInstance().paletteCache != null)) {
					actorNode2 = (Actor) GameState.getInstance().paletteCache.get(new Integer(_id2));
				} else if ((_type_2 == 3) && (GameState.getInstance().mapTable != null)) {
					actorNode2 = (Actor) GameState.getInstance().mapTable.get(new Integer(_id2));
				}

				if (actorNode2 != null) {
					int _buffID_1 = _dis.readInt();
					int _playerID_1 = _dis.readInt();
					int _effectRemain = _dis.readInt();

					byte _buffType_1 = _dis.readByte();

					short _groundBuffID = _dis.readShort();
					_dis.readByte();

					int _padTime_1 = _dis.readShort() * 1000;

					short _buffImgID_1 = _dis.readShort();
					DebugLog.getInstance().log("_buff icon=" + _buffImgID_1);

					String _desc_1 = _dis.readUTF();

					byte isSkill = _dis.readByte();

					short _auraImg2_1 = _dis.readShort();

					short _objScale_1 = _dis.readShort();

					if ((isSkill == 1) && (_type_2 == 2)) {
						if (((Avatar) actorNode2).setPartPosition(5, _auraImg2_1, _objScale_1) != null) {
							((Avatar) actorNode2).auraVisible = true;
							((Avatar) actorNode2).auraPending = false;
							Colors.statusTexts[0] = "--";

							Colors.statusTexts[1] = "--";

							Colors.statusTexts[2] = new StringBuffer().append(BattlePlayer.instance.levelValue).append("").toString();

						} else {
							((Avatar) actorNode2).auraVisible = false;
							((Avatar) actorNode2).auraPending = false;
						}

						if (GameState.getInstance().previewAvatar != null) {
							GameState.getInstance().previewAvatar = BattlePlayer.instance.copyAvatar();
							GameState.getInstance().previewAvatar.applyFrame((byte) 0, GameState.getInstance().previewAvatar.direction, (byte) 1);
						}

						((Avatar) actorNode2).applyFrame(((Avatar) actorNode2).actionId, ((Avatar) actorNode2).direction, (byte) 1);
					}

					if (_padTime_1 < 0) {
						_padTime_1 = 0;
					}

					if (_buffType_1 == 1) {
						DebugLog.getInstance().log("");
						actorNode2.updateBuff(_buffID_1, _playerID_1, _effectRemain, _padTime_1, _groundBuffID, _buffImgID_1, _desc_1);
					} else if (_buffType_1 == 2) {
						DebugLog.getInstance().log("\u66f4\u65b0debuffer");
						actorNode2.updateDebuff(_buffID_1, _playerID_1, _effectRemain, _padTime_1, _groundBuffID, _buffImgID_1, _desc_1);
					}

				}

				break;
			}

			case 3589: {
				int _npcID = _dis.readInt();
				SceneManager.getInstance().removeActor(_npcID);
				break;
			}

			case 3591: {
				int _textSum = _dis.readInt();
				int[] _ids = new int[_textSum];

				int[] _numArray = new int[_textSum];

				for (int _index = 0; _index < _textSum; _index++) {
					_ids[_index] = _dis.readInt();

					_numArray[_index] = _dis.readInt();
				}
				DataReader.getInstance().updateCounts(_ids, _numArray);
				break;
			}

			case 3600:
				DataReader.getInstance().readTaskList(_dis);
				break;

			case 3843: {
				byte _stateCount = _dis.readByte();
				Vector _vector = null;
				if (_stateCount > 0) {
					_vector = new Vector(1, 1);
					for (byte stateIndex = 0; stateIndex < _stateCount; stateIndex++) {
						Recipe _state = new Recipe();
						_state.id = _dis.readInt();
						_state.name = _dis.readUTF();
						_state.desc = _dis.readUTF();
						_vector.addElement(_state);
					}
				}
				if (SceneManager.getInstance().isScreen(63)) {
					BattleUi.getInstance().craftList = _vector;
					DataReader.getInstance().resetSelection();

					BattleUi.getInstance().refreshCraft();
				}
				break;
			}

			case 3846: {
				int _objectId = _dis.readInt();

				byte _questStage = _dis.readByte();

				Npc _npc = SceneManager.getInstance().findNpc(_objectId);
				DebugLog.getInstance().log("" + _objectId + "_task = " + _questStage);
				if (_npc != null) {
					_npc.setQuestStage(_questStage);

					_npc.stateFlag = _questStage;
				}
				break;
			}

			case 3847: {
				byte _recipeCount = _dis.readByte();
				Vector _recipes = null;
				if (_recipeCount > 0) {
					_recipes = new Vector(_recipeCount);
					for (byte recipeIndex = 0; recipeIndex < _recipeCount; recipeIndex++) {
						Recipe _entry = new Recipe();
						_entry.id = _dis.readInt();
						_entry.iconId = _dis.readShort();
						_entry.name = _dis.readUTF();
						_entry.learned = _dis.readByte() == 1;
						_entry.level = _dis.readByte();
						_recipes.addElement(_entry);
					}
				}
				GameState.getInstance().recipeList = _recipes;
				break;
			}

			case 3848: {
				int _recipe = _dis.readInt();

				int _sideId = _dis.readInt();

				byte _sideType = _dis.readByte();

				String _itemNum = _dis.readUTF();

				Input.getInstance().showTip(_itemNum);

				if (SceneManager.getInstance().isScreen(-127) && (GameState.getInstance().listData != null)) {
					findRecipe: for (int _srIdx_2 = 0; _srIdx_2 < GameState.getInstance().listData.size(); _srIdx_2++) {
						Recipe _srecipe_2 = (Recipe) GameState.getInstance().listData.elementAt(_srIdx_2);
						if (_recipe != _srecipe_2.id) {
							continue;
						}
						for (int _i = 0; _i < _srecipe_2.materialNames.length; _i++) {
							if (_srecipe_2.materialIds[_i] == _sideId) {
								_srecipe_2.materialNames[_i] = _itemNum;

								_srecipe_2.materialCounts[_i] = _sideType;

								BattleUi.getInstance().refreshRecipe((short) 0);

								break findRecipe;
							}
						}
					}
				}

				byte _itemCount = _dis.readByte();
				if ((_itemCount == 1) && (GameState.getInstance().recipeList != null)) {

					for (byte _srIdx2 = 0; _srIdx2 < GameState.getInstance().recipeList.size(); _srIdx2++) {
						if (_recipe != ((Recipe) GameState.getInstance().recipeList.elementAt(_srIdx2)).id) {
							continue;
						}
						Input.getInstance().showTip(new StringBuffer().append("'").append(((Recipe) GameState.getInstance().recipeList.elementAt(_srIdx2)).name).append("").toString());

						((Recipe) GameState.getInstance().recipeList.elementAt(_srIdx2)).learned = true;

						break;
					}
				}

				break;
			}

			case 3849: {
				byte _npcCount = _dis.readByte();
				for (byte npcIndex = 0; npcIndex < _npcCount; npcIndex++) {
					int _stageNpcId = _dis.readInt();
					byte _stage = _dis.readByte();
					Npc _stageNpc = SceneManager.getInstance().findNpc(_stageNpcId);
					if (_stageNpc != null) {
						_stageNpc.setQuestStage(_stage);
					}
				}
				break;
			}

			case 3856: {
				byte _characterId = _dis.readByte();

				int _autoSideId = _dis.readInt();

				Recipe _orecipe = new Recipe();
				if (GameState.getInstance().recipeList != null) {
					for (byte _orIdx = 0; _orIdx < GameState.getInstance().recipeList.size(); _orIdx++) {
						Recipe _or = (Recipe) GameState.getInstance().recipeList.elementAt(_orIdx);
						if (_autoSideId != _or.id) {
							continue;
						}
						_orecipe.name = _or.name;
						_orecipe.iconId = _or.iconId;
						break;
					}

				}

				_orecipe.id = _autoSideId;

				if (_orecipe != null) {
					byte _partNum;
					if (_characterId == 1) {

						_orecipe.desc = _dis.readUTF();

						_orecipe.price = _dis.readInt();

						_orecipe.time = _dis.readInt();

						_partNum = _dis.readByte();

						if (_partNum > 0) {
							_orecipe.materialIds = new int[_partNum];
							_orecipe.materialNames = new String[_partNum];
							_orecipe.materialCounts = new byte[_partNum];
							_orecipe.materialFlags = new byte[_partNum];
							for (byte pidx = 0; pidx < _partNum; pidx++) {
								_orecipe.materialIds[pidx] = _dis.readInt();
								_orecipe.materialCounts[pidx] = _dis.readByte();
								_orecipe.materialNames[pidx] = _dis.readUTF();
								_orecipe.materialFlags[pidx] = _dis.readByte();
							}
						}

						_orecipe.selectedIndex = 0;

						GameState.getInstance().listData = new Vector(1, 1);

						GameState.getInstance().listData.addElement(_orecipe);

						return _protocol;

					}
					Recipe _current = null;
					if (GameState.getInstance().listData != null) {
						_current = (Recipe) GameState.getInstance().listData.elementAt(0);
					}

					_partNum = _dis.readByte();

					if (_partNum > 0) {
						_current.materials = new Hashtable(_partNum);
						for (byte pidx = 0; pidx < _partNum; pidx++) {
							RecordData _rd = new RecordData();
							_rd.uid = _dis.readInt();
							_rd.name = _dis.readUTF();
							_rd.quality = _dis.readByte();

							_rd.color = GameConfig.qualityColors[_rd.quality];

							_rd.iconId = _dis.readShort();
							_rd.desc = _dis.readUTF();

							_rd.count = (short) _dis.readByte();
							_current.materials.put(new Integer(pidx), _rd);

						}

					}
					byte _patcheslen = _dis.readByte();
					if (_patcheslen > 0) {

						_current.products = new Hashtable(_patcheslen);
						for (byte pidx2 = 0; pidx2 < _patcheslen; pidx2++) {
							RecordData _rd = new RecordData();

							_rd.name = _dis.readUTF();
							_rd.quality = _dis.readByte();

							_rd.color = GameConfig.qualityColors[_rd.quality];

							_rd.iconId = _dis.readShort();
							_rd.desc = _dis.readUTF();

							_rd.count = (short) _dis.readByte();
							_current.products.put(new Integer(pidx2), _rd);

						}

					}

					int _creating_cost = _dis.readInt();

					if (_creating_cost > 0) {

						_current.fee = new Hashtable(1);

						RecordData _rd = new RecordData();

						_rd.name = _dis.readUTF();
						_rd.iconId = _dis.readShort();
						_rd.desc = _dis.readUTF();

						_current.fee.put(new Integer(1), _rd);

					}
					GameState.getInstance().listData = new Vector(1, 1);
					GameState.getInstance().listData.addElement(_current);

					BattleUi.getInstance().showRecipe((short) 0, true);

					BattleUi.getInstance().showRecipeDetail();

				}

				break;
			}

			case 3857: {
				byte _mode_1 = _dis.readByte();

				int _keyId = _dis.readInt();

				String _characters = _dis.readUTF();
				if (_mode_1 == 1) {
					Input.getInstance().showTip(new StringBuffer().append("").append(_characters).append("'").toString());

					short _rId = _dis.readShort();
					boolean _rType = _dis.readByte() == 1;
					byte _level = _dis.readByte();
					Recipe _rInfo = new Recipe();
					_rInfo.id = _keyId;
					_rInfo.name = _characters;
					_rInfo.iconId = _rId;
					_rInfo.learned = _rType;
					_rInfo.level = _level;
					if (GameState.getInstance().recipeList == null) {
						GameState.getInstance().recipeList = new Vector(1, 1);

					}

					GameState.getInstance().recipeList.addElement(_rInfo);

					if (SceneManager.getInstance().isScreen(63)) {
						DataReader.getInstance().resetSelection();
						BattleUi.getInstance().refreshCraft();

					}

					break;
				}

				if (_mode_1 == 3) {
					Input.getInstance().showTip(new StringBuffer().append("").append(_characters).append("'").toString());

				} else {
					Input.getInstance().showTip(new StringBuffer().append("").append(_characters).append("'").toString());
				}

				if (GameState.getInstance().recipeList != null) {
					for (int _srIdx = 0; _srIdx < GameState.getInstance().recipeList.size(); _srIdx++) {
						Recipe _srecipe = (Recipe) GameState.getInstance().recipeList.elementAt(_srIdx);
						if (_keyId != _srecipe.id) {
							continue;
						}
						GameState.getInstance().recipeList.removeElementAt(_srIdx);

						if (GameState.getInstance().recipeList.isEmpty()) {
							GameState.getInstance().recipeList = null;
						}

						if (SceneManager.getInstance().isScreen(63)) {
							DataReader.getInstance().resetSelection();
							BattleUi.getInstance().refreshCraft();

						}
						break;
					}
				}

				break;
			}

			case 3859:
				GameState.getInstance().skillPoint = _dis.readInt();
				GameState.getInstance().skillPointMax = _dis.readInt();
				break;

			case 6657:
				DataReader.getInstance().readListData(_dis);
				break;

			case 6658:
				DataReader.getInstance().readListUpdate(_dis);
				break;

			case 6660:
				GameState.getInstance().pendingMail = null;

				if (Input.getInstance().activeForm != null) {
					UiController.getInstance().closeLayer((int) BattleUi.getInstance().layerId);
				}

				break;

			case 7185: {
				// 0.npc 1.怪物 2.人 3.地图物件
				byte _charType = _dis.readByte();

				int _charIdent = _dis.readInt();

				byte _charSet = _dis.readByte();

				if ((_charType == 2) && (GameState.getInstance().paletteCache != null)) {
					Avatar _charMember = (Avatar) GameState.getInstance().paletteCache.get(new Integer(_charIdent));
					if (_charMember != null) {
						if (_charSet == 1) {
							SceneManager.getInstance().startRest(_charMember);
						} else if (_charSet == 2) {
							SceneManager.getInstance().stopRest(_charMember);
						} else if (_charSet == 3) {
							_charMember.targetRef = -1;
							_charMember.dead = true;

							if (_charMember.id == BattlePlayer.instance.id) {
								SceneManager.getInstance().lockedTarget = null;
							}
						} else if (_charSet == 4) {
							if ((_charMember.actionId != 5) && (!_charMember.isAction((byte) 5))) {
								_charMember.setAction((byte) 5, _charMember.direction);

								SceneManager.getInstance().setHp(_charMember, 0, _charMember.labelHeal);

								SceneManager.getInstance().setMp(_charMember, 0, _charMember.intellect);

								if (_charIdent == BattlePlayer.instance.id) {
									SceneManager.getInstance().showSystemMessage("", (byte) 1);
								}
							}
						} else if ((_charSet >= 5) && (_charSet <= 9)) {
							_charMember.addStatus((byte) (_charSet - 4));
							if (_charMember.id == BattlePlayer.instance.id) {
								DataReader.getInstance().refreshEquipment();
							}
						} else if ((_charSet >= 10) && (_charSet <= 14)) {
							_charMember.removeStatus((byte) (_charSet - 9));

							if (_charMember.id == BattlePlayer.instance.id) {
								DataReader.getInstance().refreshEquipment();
							}
						}
					}
				} else if ((_charType == 3) && (GameState.getInstance().mapTable != null)) {
					MapActor _ogitem = (MapActor) GameState.getInstance().mapTable.get(new Integer(_charIdent));

					if (_ogitem != null) {

						if (_charSet == 2) {
							_ogitem.setAction((byte) 3, (byte) 4);

						} else if (_charSet == 4) {
							DebugLog.getInstance().log(new StringBuffer().append("").append(_charIdent).append("Name").append(_ogitem.name).toString());

							_ogitem.setAction((byte) 5, _ogitem.direction);
						} else if ((_charSet >= 5) && (_charSet <= 9)) {
							_ogitem.addStatus((byte) (_charSet - 4));
						} else if ((_charSet >= 10) && (_charSet <= 14)) {
							_ogitem.removeStatus((byte) (_charSet - 9));
						}
					}
				}

				break;
			}

			case 7186: {
				// 0.npc 1.怪物 2.人 3.地图物件
				byte _charType = _dis.readByte();

				int _charIdent = _dis.readInt();

				int _hpNow = _dis.readInt();

				int _hpChange = _dis.readInt();

				byte _showMode = _dis.readByte();

				byte _critFlag = _dis.readByte();

				Actor _a = null;
				if ((_charType == 2) && (GameState.getInstance().paletteCache != null)) {
					SceneManager.getInstance().setHp((Avatar) GameState.getInstance().paletteCache.get(new Integer(_charIdent)), _hpNow, -1);
					_a = (Actor) GameState.getInstance().paletteCache.get(new Integer(_charIdent));
				} else if ((_charType == 3) && (GameState.getInstance().mapTable != null)) {
					_a = (Actor) GameState.getInstance().mapTable.get(new Integer(_charIdent));
				}

				if (_a != null) {
					_a.spirit = _hpNow;
					if (_a.spirit > _a.labelHeal) {
						_a.spirit = _a.labelHeal;
					}

					if (_showMode == 1) {
						if (_hpChange > 0) {
							_a.showHeal(_hpChange);

							if (_charIdent == BattlePlayer.instance.id) {
								SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(Math.abs(_hpChange)).append("").toString(), (byte) 3);
							} else {
								SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(_a.name).append(" ").append(Math.abs(_hpChange)).append("").toString(),
										(byte) 4);
							}
						} else if (_critFlag == 1) {
							_a.showDamage(-_hpChange, (byte) 2);

							if (_charIdent == BattlePlayer.instance.id) {
								SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(Math.abs(_hpChange)).append("").toString(), (byte) 2);
							} else {
								SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(_a.name).append("").append(Math.abs(_hpChange)).append("").toString(), (byte) 1);
							}
						} else {
							_a.showDamage(-_hpChange, (byte) 1);

							if (_charIdent == BattlePlayer.instance.id) {
								SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(Math.abs(_hpChange)).append("").toString(), (byte) 2);
							} else {
								SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(_a.name).append("").append(Math.abs(_hpChange)).append("").toString(), (byte) 1);
							}
						}
					}

				}

				if ((Input.getInstance().activeForm != null) && (BattleUi.getInstance().getScreenId() == -7)) {
					BattleUi.getInstance().refreshStats();
				}

				break;
			}

			case 7187: {
				byte _charType = _dis.readByte();

				int _identity = _dis.readInt();

				Actor _pr = null;

				if ((_charType == 2) && (GameState.getInstance().paletteCache != null)) {
					_pr = (Actor) GameState.getInstance().paletteCache.get(new Integer(_identity));

					if (_pr.name.equals(BattlePlayer.instance.name)) {
						SceneManager.getInstance().showSystemMessage("", (byte) 2);
					} else {
						SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(_pr.name).toString(), (byte) 1);
					}

				} else if ((_charType == 3) && (GameState.getInstance().mapTable != null)) {
					_pr = (Actor) GameState.getInstance().mapTable.get(new Integer(_identity));

					SceneManager.getInstance().showSystemMessage(new StringBuffer().append("").append(_pr.name).toString(), (byte) 1);
				}

				if (_pr != null) {
					_pr.showDamage(0, (byte) 3);
				}
				break;
			}

			case 7189: {
				byte _typeM = _dis.readByte();
				int _id_4 = _dis.readInt();
				int _hpMax = _dis.readInt();
				byte _showText = _dis.readByte();

				Actor _a = null;
				if ((_typeM == 2) && (GameState.getInstance().paletteCache != null)) {
					SceneManager.getInstance().setMp((Avatar) GameState.getInstance().paletteCache.get(new Integer(_id_4)), _hpMax, -1);
					_a = (Actor) GameState.getInstance().paletteCache.get(new Integer(_id_4));
				} else if ((_typeM == 3) && (GameState.getInstance().mapTable != null)) {
					_a = (Actor) GameState.getInstance().mapTable.get(new Integer(_id_4));
				}

				if (_a != null) {
					if (_hpMax > _a.vitality) {
						int _val = _hpMax - _a.vitality;
						if ((_val > 0) && (_showText == 1)) {
							_a.showMpGain(_val);
						}
					}

					_a.vitality = _hpMax;
					if (_a.vitality > _a.intellect) {
						_a.vitality = _a.intellect;
					}

				}

				if ((Input.getInstance().activeForm != null) && (BattleUi.getInstance().getScreenId() == -7)) {
					BattleUi.getInstance().refreshStats();
				}

				break;
			}

			case 7190: {
				byte _charType = _dis.readByte();

				int _charIdent = _dis.readInt();

				byte _targetType = _dis.readByte();

				int _targetId = _dis.readInt();

				short _x = _dis.readShort();
				short _y = _dis.readShort();

				Actor _src = null;

				if ((_charType == 2) && (GameState.getInstance().paletteCache != null)) {
					_src = (Avatar) GameState.getInstance().paletteCache.get(new Integer(_charIdent));
				} else if ((_charType == 3) && (GameState.getInstance().mapTable != null)) {
					_src = (MapActor) GameState.getInstance().mapTable.get(new Integer(_charIdent));
				}

				if (_src != null) {
					Actor _targetAct = null;
					if ((_targetType == 2) && (GameState.getInstance().paletteCache != null)) {
						_targetAct = (Avatar) GameState.getInstance().paletteCache.get(new Integer(_targetId));

						if ((_targetId == BattlePlayer.instance.id) && (GameState.getInstance().trackTargetId == -1)) {
							BattlePlayer.instance.setTarget(_src);
						}

					} else if ((_targetType == 3) && (GameState.getInstance().mapTable != null)) {
						_targetAct = (MapActor) GameState.getInstance().mapTable.get(new Integer(_targetId));
					}

					if ((_targetAct != null) && (_charType == 2) && ((_targetType == 3) || (_targetType == 2))) {
						ActorState _ns = new ActorState(_x, _y, (byte) 1);

						_ns.repeatCount = 1;
						_ns.frameDelay = 2;
						_ns.layer = 1;
						_ns.scale = 1;
						_ns.attached = false;

						if (_targetType == 3) {
							if (GameConfig.isOnline) {
								EquipmentManager.getInstance().attachEffect(_targetAct, null, _ns);
							} else {
								((MapActor) _targetAct).playEffect(_ns);
							}
						} else if (_targetType == 2) {
							if (GameConfig.isOnline) {
								EquipmentManager.getInstance().attachEffect(_targetAct, null, _ns);
							} else {
								((Avatar) _targetAct).playEffect(_ns);
							}

						}
					}

					if (_charIdent != BattlePlayer.instance.id) {
						if (_targetAct != null) {
							_src.setAction((byte) 2, SceneManager.getInstance().computeDirection(_src.tileX, _src.tileY, _src.layer, _targetAct.tileX, _targetAct.tileY, _targetAct.layer));

						} else {
							_src.setAction((byte) 2, _src.direction);
						}

					}

				}
				break;
			}

			case 7200: {
				byte _rStealthState = _dis.readByte();

				SceneManager.getInstance().hidden = _rStealthState == 1;

				if (SceneManager.getInstance().hidden) {
					SceneManager.getInstance().showIndicator((short) 5);
				} else {
					SceneManager.getInstance().hideIndicator((short) 5);
				}

				if ((!SceneManager.getInstance().hidden) && (GameState.getInstance().deferredItems != null)) {
					DataReader.getInstance().applyDeferred(GameState.getInstance().deferredItems, GameState.getInstance().deferredExtra);

					GameState.getInstance().deferredItems = null;
					GameState.getInstance().deferredExtra = null;
				}

				break;
			}

			case 7425: {
				byte _cn2 = _dis.readByte();

				_dis.readUTF();
				GameState.getInstance().itemCategory = _cn2;
				_dis.readByte();

				Hashtable _sl = DataReader.getInstance().readItemTable(_dis, _cn2, false);
				if (_sl != null) {
					DataReader.getInstance().resetSelection();

					GameState.getInstance().skillTable = _sl;

					SceneManager.getInstance().refreshSkills();
				}
				break;
			}

			case 7426: {
				DebugLog.getInstance().log("\u63a5\u6536\u5305\u88f9\u91cc\u7684\u88c5\u5907\u6570\u636e---");

				byte _category = _dis.readByte();

				_dis.readUTF();

				DebugLog.getInstance().log("" + _category);

				byte _THsum = _dis.readByte();

				DebugLog.getInstance().log("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a" + _THsum);
				GameState.getInstance().bagSize = _THsum;
				Hashtable list = DataReader.getInstance().readItemTable(_dis, _category, true);
				if (SceneManager.getInstance().isScreen(10)) {
					GameState.getInstance().bagSize = _THsum;

					if (list != null) {
						Enumeration _keys = list.elements();

						while (_keys.hasMoreElements()) {
							RecordData _data = (RecordData) _keys.nextElement();

							if (GameState.getInstance().tradeItems != null) {
								int _foregrounds = _data.id;
								for (Enumeration _bodies = GameState.getInstance().tradeItems.elements(); _bodies.hasMoreElements();) {
									RecordData _burier = (RecordData) _bodies.nextElement();
									if (_foregrounds == _burier.itemRef) {
										_data.count -= _burier.count;
									}
								}
							}

							SceneManager.getInstance().requestIcon(_data.iconId, "prop");
						}

					}

					if (SceneManager.getInstance().isScreen(10)) {
						DataReader.getInstance().resetSelection();
						GameState.getInstance().bagItems = list;
						BattleUi.getInstance().showBag();
						break;
					}
					GameState.getInstance().iconCache = null;

				}

				break;
			}

			case 7427:
			case 7429:
			case 7430:
			case 7444: {
				byte _cn2_R = _dis.readByte();
				_dis.readUTF();
				GameState.getInstance().itemCategory = _cn2_R;
				byte _appId = _dis.readByte();
				boolean _table2 = false;

				// each packet belongs to its own storage screen
				if (_decodePtc == 7427) {
					_table2 = SceneManager.getInstance().isScreen(36);
					if ((BattleUi.getInstance().getScreenId() == -81) && (BattleUi.storageType == 1)) {
						_table2 = true;
					}
				} else if (_decodePtc == 7430) {
					_table2 = SceneManager.getInstance().isScreen(37);
				} else if (_decodePtc == 7429) {
					_table2 = SceneManager.getInstance().isScreen(38);
				} else if (_decodePtc == 7444) {
					_table2 = SceneManager.getInstance().isScreen(39);
					if ((BattleUi.getInstance().getScreenId() == -81) && (BattleUi.storageType == 4)) {
						_table2 = true;
					}
				}

				if (_table2) {
					DataReader.getInstance().resetSelection();

					Hashtable list_R = DataReader.getInstance().readItemTable(_dis, _cn2_R, true);
					GameState.getInstance().bagSize = _appId;

					if (BattleUi.getInstance().getScreenId() != -81) {
						GameState.getInstance().bagPanel.setSlotCount(_appId);
					}

					if (list_R != null) {
						Enumeration _keys_R = list_R.elements();

						while (_keys_R.hasMoreElements()) {
							RecordData _data2 = (RecordData) _keys_R.nextElement();

							if (GameState.getInstance().tradeItems != null) {
								int _appId2 = _data2.id;
								for (Enumeration _bodies2 = GameState.getInstance().tradeItems.elements(); _bodies2.hasMoreElements();) {
									RecordData _burier2 = (RecordData) _bodies2.nextElement();
									if (_appId2 == _burier2.itemRef) {
										_data2.count -= _burier2.count;
									}
								}
							}

							SceneManager.getInstance().requestIcon(_data2.iconId, "prop");
						}

					}

					if (_decodePtc == 7427) {
						_table2 = SceneManager.getInstance().isScreen(36);
						if ((BattleUi.getInstance().getScreenId() == -81) && (BattleUi.storageType == 1)) {
							_table2 = true;
						}
					} else if (_decodePtc == 7430) {
						_table2 = SceneManager.getInstance().isScreen(37);
					} else if (_decodePtc == 7429) {
						_table2 = SceneManager.getInstance().isScreen(38);
					} else if (_decodePtc == 7444) {
						_table2 = SceneManager.getInstance().isScreen(39);
						if ((BattleUi.getInstance().getScreenId() == -81) && (BattleUi.storageType == 4)) {
							_table2 = true;
						}
					}

					if (_table2) {
						GameState.getInstance().bagItems = list_R;

						BattleUi.getInstance().showStorage(GameState.getInstance().bagItems, BattleUi.getInstance().getStorageMode());
						break;
					}
					GameState.getInstance().iconCache = null;
				}

				break;
			}

			case 7431: {
				byte _packageCount = _dis.readByte();
				for (byte _packageIdx = 0; _packageIdx < _packageCount; _packageIdx++) {
					byte _packageNum = _dis.readByte();
					short _packageNum2 = _dis.readShort();

					RecordData _data3 = (RecordData) GameState.getInstance().skillTable.get(new Integer(_packageNum));
					if (_data3 != null) {
						_data3.durability = _packageNum2;

						if (_data3.durability == 0) {
							_data3.color = GameConfig.qualityColors[0];
						} else {
							_data3.color = GameConfig.qualityColors[_data3.quality];
						}

					}

				}

				SceneManager.getInstance().refreshSkills();
				break;
			}

			case 7435:
				DataReader.getInstance().readItemChange(_dis);
				break;

			case 7436: {
				int _uFName = _dis.readInt();
				byte _uFlag = _dis.readByte();

				SceneManager.getInstance().updateQuestState(_uFName, _uFlag, (byte) 1);
				break;
			}

			case 7437: {
				int _mof = _dis.readInt();
				SceneManager.getInstance().removeQuest(_mof);
				break;
			}

			case 7440: {
				DebugLog.getInstance().log("\u66ff\u6362\u4eba\u7269\u56fe\u7247\u548c\u8863\u670d");

				int _partnersFlag = _dis.readInt();

				byte _targetType_2 = _dis.readByte();

				DebugLog.getInstance().log("" + _partnersFlag + "" + _targetType_2);
				byte _playerPhase = _dis.readByte();

				if (_playerPhase == 0) {
					if (GameState.getInstance().paletteCache != null) {
						Avatar _partner = (Avatar) GameState.getInstance().paletteCache.get(new Integer(_partnersFlag));
						if (_partner != null) {
							if (_targetType_2 == 4) {
								_partner.setPartPosition(8, _dis.readShort(), _dis.readShort());
								short _playerTaunt = _dis.readShort();
								_partner.weaponIndex = Actor.weaponTypeOf(_playerTaunt);
								DebugLog.getInstance().log(new StringBuffer().append("\u6b66\u5668_weaponType:").append(_playerTaunt).toString());
							} else {
								byte _progressivePartner = _dis.readByte();
								DebugLog.getInstance().log("" + _progressivePartner);
							}

							short _playerRank = _dis.readShort();
							short _playerClothesW = _dis.readShort();
							short _pcw2 = _dis.readShort();
							short _pcw3 = _dis.readShort();
							short _pcw4 = _dis.readShort();
							if (_targetType_2 == 0) {
								_partner.setPartPosition(-1, _playerClothesW, _pcw2);
							} else if (_targetType_2 == 1) {
								_partner.clothesId = _playerRank;
								if (GameConfig.isOnlineSet) {
									EquipmentManager.getInstance().applyClothes(_partner, _playerClothesW, _pcw2);
									if (_partner.id == BattlePlayer.instance.id) {
										EquipmentManager.getInstance().refreshPart((byte) 1);
									} else {
										EquipmentManager.getInstance().reloadPart((byte) 1, false);
									}
								} else {
									_partner.setPartPosition(2, _playerClothesW, _pcw2);
								}

								_partner.setPartPosition(7, _pcw3, _pcw4);
							} else if (_targetType_2 == 4) {
								_partner.weaponId = _playerRank;
								if (GameConfig.isWeaponSet) {
									EquipmentManager.getInstance().applyWeapon(_partner, _playerClothesW, _pcw2);
									if (_partner.id == BattlePlayer.instance.id) {
										EquipmentManager.getInstance().refreshPart((byte) 2);
									} else {
										EquipmentManager.getInstance().reloadPart((byte) 2, false);
									}
								} else {
									_partner.setPartPosition(4, _playerClothesW, _pcw2);
								}

								_partner.setPartPosition(9, _pcw3, _pcw4);
							}

							_partner.applyFrame((byte) 0, _partner.direction, (byte) 1);

						}

					}
				} else if (GameState.getInstance().paletteCache != null) {
					Avatar _parnerChange = (Avatar) GameState.getInstance().paletteCache.get(new Integer(_partnersFlag));
					if (_parnerChange != null) {
						if (_targetType_2 == 0) {
							_parnerChange.setPartPosition(-1, (short) -1, (short) -1);
						} else if (_targetType_2 == 1) {
							_parnerChange.clothesId = _dis.readShort();
							short _partnerClothesId = _dis.readShort();
							short _partnerClothesV = _dis.readShort();
							DebugLog.getInstance().log("clothesId:" + _partnerClothesId);
							if (GameConfig.isOnlineSet) {
								EquipmentManager.getInstance().applyClothes(_parnerChange, _partnerClothesId, _partnerClothesV);
								if (_parnerChange.id == BattlePlayer.instance.id) {
									EquipmentManager.getInstance().refreshPart((byte) 1);
								} else {
									EquipmentManager.getInstance().reloadPart((byte) 1, false);
								}
							} else {
								_parnerChange.setPartPosition(2, _partnerClothesId, _partnerClothesV);
							}

							_parnerChange.setPartPosition(7, (short) -1, (short) -1);
						} else if (_targetType_2 == 4) {
							_parnerChange.weaponId = 0;
							if (GameConfig.isWeaponSet) {
								EquipmentManager.getInstance().applyWeapon(_parnerChange, (short) -1, (short) -1);
								if (_parnerChange.id == BattlePlayer.instance.id) {
									EquipmentManager.getInstance().refreshPart((byte) 2);
								} else {
									EquipmentManager.getInstance().reloadPart((byte) 2, false);
								}

							} else {
								_parnerChange.setPartPosition(4, (short) -1, (short) -1);
							}

							_parnerChange.setPartPosition(8, (short) -1, (short) -1);
							_parnerChange.setPartPosition(9, (short) -1, (short) -1);

							_parnerChange.weaponIndex = -1;
						}

						_parnerChange.applyFrame((byte) 0, _parnerChange.direction, (byte) 1);

					}

				}

				if ((!SceneManager.getInstance().isScreen(10)) && (!SceneManager.getInstance().isScreen(36)) && (!SceneManager.getInstance().isScreen(37)) && (!SceneManager.getInstance().isScreen(38))
						&& (!SceneManager.getInstance().isScreen(-70)) && (!SceneManager.getInstance().isScreen(39)) && (!SceneManager.getInstance().isScreen(10))) {
					if (SceneManager.getInstance().isScreen(-7)) {
						if (GameState.getInstance().previewAvatar != null) {
							if (GameState.getInstance().viewedPlayer != null) {
								GameState.getInstance().previewAvatar = ((Avatar) GameState.getInstance().viewedPlayer).copyAvatar();
							} else {
								GameState.getInstance().previewAvatar = BattlePlayer.instance.copyAvatar();
							}

							GameState.getInstance().previewAvatar.applyFrame((byte) 0, (byte) InventoryPanel.defaultDirection, (byte) 1);
						}
						break;
					}

					if (GameState.getInstance().previewAvatar != null) {
						if (GameState.getInstance().viewedPlayer != null) {
							GameState.getInstance().previewAvatar = ((Avatar) GameState.getInstance().viewedPlayer).copyAvatar();
						} else {
							GameState.getInstance().previewAvatar = BattlePlayer.instance.copyAvatar();
						}

						GameState.getInstance().previewAvatar.applyFrame((byte) 0, (byte) InventoryPanel.defaultDirection, (byte) 1);
					}
					break;
				}

				if ((_partnersFlag == BattlePlayer.instance.id) && (GameState.getInstance().previewAvatar != null)) {
					if (GameState.getInstance().viewedPlayer != null) {
						GameState.getInstance().previewAvatar = ((Avatar) GameState.getInstance().viewedPlayer).copyAvatar();
					} else {
						GameState.getInstance().previewAvatar = BattlePlayer.instance.copyAvatar();
					}

					GameState.getInstance().previewAvatar.applyFrame((byte) 0, (byte) InventoryPanel.defaultDirection, (byte) 1);
				}

				break;
			}

			case 7442: {
				DebugLog.getInstance().log("\u83b7\u53d6\u5176\u4ed6\u4eba\u88c5\u5907\u6570\u636e---");
				byte _otherCategory = _dis.readByte();
				_dis.readUTF();
				GameState.getInstance().itemCategory = _otherCategory;
				byte _otherSlots = _dis.readByte();
				DebugLog.getInstance().log("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a" + _otherSlots);

				if (SceneManager.getInstance().isScreen(-6)) {
					Hashtable _otherItems = DataReader.getInstance().readItemTable(_dis, _otherCategory, true);
					if (_otherItems != null) {
						BattleUi.getInstance().showOtherEquip(_otherItems);
						GameState.getInstance().otherEquip = _otherItems;
					}
				}
				break;
			}

			case 7445: {
				byte _cdType = _dis.readByte();
				int _cdTime = _dis.readInt() * 1000;
				int _cdTotal = _dis.readInt() * 1000;
				short _cdIcon = _dis.readShort();
				SceneManager.getInstance().startCooldown(_cdType, _cdTime, _cdTotal, _cdIcon);
				break;
			}

			case 7447: {
				int _markerId = _dis.readInt();
				byte _markerTile = _dis.readByte();
				if ((GameState.getInstance().taskMarkers != null) && (!GameState.getInstance().taskMarkers.isEmpty())) {
					for (Enumeration _markers = GameState.getInstance().taskMarkers.elements(); _markers.hasMoreElements();) {
						MapMarker _marker = (MapMarker) _markers.nextElement();
						if ((_marker.tileY != _markerTile) || (1 != _marker.markerType) || (_markerId != _marker.id)) {
							continue;
						}
						_marker.setComplete(false);
						if (_marker.occupiesTile) {
							GameMap.getInstance().markerCounts[_marker.tileY][_marker.tileX]--;
						}
						if ((GameState.getInstance().trackType == 4) && (GameState.getInstance().trackTargetId == _markerId)) {
							BattlePlayer.instance.clearTrackTarget();
						}
						break;
					}
				}
				break;
			}

			case 7448: {
				byte _j2 = _dis.readByte();

				for (byte _packindx = 0; _packindx < _j2; _packindx++) {
					DataReader.getInstance().readItemChange(_dis);
				}

				break;
			}

			case 7681: {
				byte _chnIdx = _dis.readByte();
				int _chnColor = GameConfig.chatColors[_chnIdx];
				String k = _dis.readUTF();
				String _playerName = k;

				if ((k.indexOf("") != -1) || (k.indexOf("") != -1)) {
					_playerName = new StringBuffer().append("").append(k).toString();
				}

				String _playerClass = "";

				if (_chnIdx == 0) {
					_playerClass = _dis.readUTF();

					if ((_playerClass.indexOf("") != -1) || (_playerClass.indexOf("") != -1)) {
						_playerClass = new StringBuffer().append("").append(_playerClass).toString();
					}
				}

				String _disabledClass = _dis.readUTF();

				StringBuffer _playerQualification = new StringBuffer();
				switch (_chnIdx) {
				case 0:
					_playerQualification.append("");
					_playerQualification.append(GameConfig.chatChannels[_chnIdx]);
					_playerQualification.append("");
					if (k.equals(BattlePlayer.instance.name)) {
						_playerQualification.append("");
						_playerQualification.append(_playerClass);
						_playerQualification.append("");
						_playerQualification.append(_disabledClass);
					} else {
						_playerQualification.append(_playerName);
						_playerQualification.append("");
						_playerQualification.append(_disabledClass);
					}

					SceneManager.getInstance().onNewChat();
					break;

				case 1:
					if (!Config.chatEnabled) {
						return _protocol;
					}
					// falls through to the common channel format
				case 2:
				case 3:
				case 4:
				case 10:
					_playerQualification.append("");
					_playerQualification.append(GameConfig.chatChannels[_chnIdx]);
					_playerQualification.append("");
					_playerQualification.append(_playerName);
					_playerQualification.append("");
					_playerQualification.append(_disabledClass);
					SceneManager.getInstance().onNewChat();
					break;

				case 5:
					_playerQualification.append(_disabledClass);
					Input.getInstance().addSystemLog(_playerQualification.toString());
					Input.getInstance().showBanner(_disabledClass);
					return _protocol;

				case 12:
					_playerQualification.append(_disabledClass);
					Input.getInstance().addSystemLog(_playerQualification.toString());
					Input.getInstance().showBanner(_disabledClass);
					return _protocol;

				default:
					_playerQualification.append("");
					_playerQualification.append(GameConfig.chatChannels[_chnIdx]);
					_playerQualification.append("");
					_playerQualification.append(_playerName);
					_playerQualification.append("");
					_playerQualification.append(_disabledClass);
					SceneManager.getInstance().onNewChat();
					Input.getInstance().showBanner(_playerQualification.toString());
					break;
				}

				SceneManager.getInstance().addChatMessage(_playerQualification.toString(), _chnColor, _chnIdx, k, _playerClass, 0);

				break;
			}

			case 10753:
				SessionContext.lastLoadTime = DataReader.getInstance().lastSyncTime;

				if (Input.getInstance().mainScreen == null) {
					UiController.getInstance().closeLayer(1);
					UiController.getInstance().openLayer((byte) 6);
				}

				UiController.getInstance().openLayer((byte) 2);
				UiController.getInstance().initScreens();

				ServerConnection.getInstance().pendingReconnect = false;
				ServerConnection.getInstance().online = true;
				Input.getInstance().setLoading(true);
				DebugLog.getInstance().log("8026\u5f00\u59cb\u83b7\u53d6RMS\u6570\u636e\uff1a" + System.currentTimeMillis());
				Config.loadRecords();
				DebugLog.getInstance().log("" + System.currentTimeMillis());

				ActionDispatcher.getInstance().sendChoice(GameState.loginMode);

				ActionDispatcher.getInstance().sendSettings(Config.chatEnabled ? 1 : 0, Config.soundEnabled ? 1 : 0, Config.shockEnabled ? 1 : 0, Config.tipsEnabled ? 1 : 0);

				break;

			case 10754:
				GameConfig.reviveCount |= 1;
				if (GameConfig.playerState == 1) {

					ActionPanel.getInstance().resetSlot(3);

					ActionPanel.getInstance().resetSlot(4);

					ActionPanel.getInstance().resetSlot(7);

					ActionPanel.getInstance().resetSlot(5);

					ActionPanel.getInstance().resetSlot(6);

					EquipmentManager.getInstance().clearCache();

				}

				GameState.getInstance().mapLoadState = null;

				if (GameConfig.playerState == 1) {
					SceneManager.getInstance().clearScene();
				}

				LoadingScreen.getInstance().setProgress(80);

				DataReader.getInstance().readMapData(_dis);
				DataReader.getInstance().finishMapLoad();

				SceneManager.getInstance().scheduleRefresh(0, 100, 3);
				if (!Config.skipMapHint) {
					SceneManager.getInstance().showIndicator((short) 3);
				}

				break;

			case 10755:
				DataReader.getInstance().readPlayerData(_dis, false);

				if (GameConfig.isOnlineSet) {
					EquipmentManager.getInstance().reloadPart((byte) 1, false);
				}

				if (GameConfig.isWeaponSet) {
					EquipmentManager.getInstance().reloadPart((byte) 2, false);
				}

				break;

			case 10758: {
				byte idorgId = _dis.readByte();
				int _holdId = _dis.readInt();
				int _zoneX = _dis.readInt();
				int _zoneY = _dis.readInt();
				int _randomX = _dis.readInt();
				int _randomY = _dis.readInt();

				if (idorgId == 2) {
					if (GameState.getInstance().paletteCache != null) {
						SceneManager.getInstance().setHp((Avatar) GameState.getInstance().paletteCache.get(new Integer(_holdId)), _zoneX, _zoneY);

						SceneManager.getInstance().setMp((Avatar) GameState.getInstance().paletteCache.get(new Integer(_holdId)), _randomX, _randomY);

						SceneManager.getInstance().relocateAvatar((Avatar) GameState.getInstance().paletteCache.get(new Integer(_holdId)));
					}
				} else if (idorgId == 3) {
					if (GameState.getInstance().mapTable != null) {
						SceneManager.getInstance().relocateMapActor((MapActor) GameState.getInstance().mapTable.get(new Integer(_holdId)));
					}

				} else if ((idorgId == 1) && (GameState.getInstance().npcTable != null)) {
					Npc _itd = (Npc) GameState.getInstance().npcTable.get(new Integer(_holdId));
					if (_itd != null) {
						SceneManager.getInstance().relocateNpc(_itd);
					}
				}
				break;
			}

			case 10763:
				GameConfig.reviveCount |= 2;

				DataReader.getInstance().readMapObjects(_dis);
				break;

			case 10764: {
				byte _npcSum = _dis.readByte();
				GameState.getInstance().npcCount = _npcSum;

				String[] _labelArray = new String[_npcSum];

				if (GameState.getInstance().npcSprites == null) {
					GameState.getInstance().npcSprites = new Hashtable();
				}

				for (byte _labelIndex = 0; _labelIndex < _npcSum; _labelIndex++) {
					int _labelId = _dis.readInt();
					byte _labelX = _dis.readByte();
					byte _labelY = _dis.readByte();
					short _labelScale = _dis.readShort();
					short _rotation = _dis.readShort();

					boolean _haslabel = false;
					if (GameState.getInstance().npcSprites != null) {
						for (Enumeration _labels = GameState.getInstance().npcSprites.elements(); _labels.hasMoreElements();) {
							NpcSprite _npcSprite = null;
							_npcSprite = (NpcSprite) _labels.nextElement();

							if (_npcSprite.id == _labelId) {
								_npcSprite.tileX = _labelX;
								_npcSprite.tileY = _labelY;
								_haslabel = true;
							}
						}

						if (!_haslabel) {
							NpcSprite _npcSprite = new NpcSprite();

							_npcSprite.setTile(_labelX, _labelY);

							_npcSprite.initSprite(_labelId, _rotation, _labelScale);

							SceneManager.getInstance().addNpcSprite(_npcSprite);
						}
					}
				}
				break;
			}

			case 10766: {
				byte _srcFlag = _dis.readByte();

				for (byte _srcIndex = 0; _srcIndex < _srcFlag; _srcIndex++) {
					DataReader.getInstance().readNpc(_dis);
				}
				break;
			}

			case 10773: {
				_dis.readShort();
				byte _stLen = _dis.readByte();

				GameState.getInstance().itemSpriteCount = _stLen;
				if (GameState.getInstance().itemSprites == null) {
					GameState.getInstance().itemSprites = new Hashtable();
				}

				for (int _js = 0; _js < _stLen; _js++) {
					short _fID = _dis.readShort();
					short _fImgID = _dis.readShort();

					byte _fLayer = _dis.readByte();

					byte _ftx = _dis.readByte();

					byte _fty = _dis.readByte();
					byte _clearTile = _dis.readByte();
					ItemSprite _itemSprite = new ItemSprite();

					_itemSprite.place(_fLayer, _ftx, _fty);
					_itemSprite.initItem(_js, _fID, _fImgID, _clearTile);

					SceneManager.getInstance().addItemSprite(_itemSprite);
				}
				break;
			}

			case 10775: {
				byte _type_3 = _dis.readByte();
				// 0.错误
				// 1.新的地图
				if (_type_3 == 0) {
					String _errMsg = _dis.readUTF();
					Input.getInstance().showTip(_errMsg);
				} else if (_type_3 == 1) {
					String _mapId_1 = _dis.readUTF();
					byte _lvl = _dis.readByte();
					short _numX = _dis.readShort();
					short _numY = _dis.readShort();
					short _startX = _dis.readShort();
					short _startY = _dis.readShort();
					GameMap.getInstance().startX = _startX;
					GameMap.getInstance().startY = _startY;
					GameMap.getInstance().numX = _numX;
					GameMap.getInstance().numY = _numY;
					GameMap.getInstance().level = _lvl;
					byte _tmTblLen = _dis.readByte();
					GameMap.getInstance().portalPositions = new short[_tmTblLen][2];
					GameMap.getInstance().portalTargets = new short[_tmTblLen][2];
					GameMap.getInstance().portalMapIds = new short[_tmTblLen];
					GameMap.getInstance().portalNames = new String[_tmTblLen];
					GameMap.getInstance().mapName = _mapId_1;

					for (byte _tmTblIdx = 0; _tmTblIdx < _tmTblLen; _tmTblIdx++) {
						short _i = _dis.readShort();
						short _j = _dis.readShort();
						short _mapTbl = _dis.readShort();
						String _name_1 = _dis.readUTF();
						short _L = _dis.readShort();
						short _m = _dis.readShort();

						GameMap.getInstance().portalPositions[_tmTblIdx][0] = _i;
						GameMap.getInstance().portalPositions[_tmTblIdx][1] = _j;
						GameMap.getInstance().portalMapIds[_tmTblIdx] = _mapTbl;
						GameMap.getInstance().portalNames[_tmTblIdx] = _name_1;
						GameMap.getInstance().portalTargets[_tmTblIdx][0] = _L;
						GameMap.getInstance().portalTargets[_tmTblIdx][1] = _m;
					}
					GameMap.getInstance().loaded = true;
				}

				if ((SceneManager.getInstance().mapMode == 1) && (DialogManager.getInstance() != null)
						&& (DialogManager.getInstance().mode == 4)) {
					UiController.getInstance().closeLayer(7);

					if (_type_3 == 1) {
						SceneManager.getInstance().enterNewMap();
					}

				}

				if (_type_3 != 1) {
					SceneManager.getInstance().onMapFailed();
				}

				break;
			}

			case 10776: {
				short _IS = _dis.readShort();
				String _text = _dis.readUTF();

				if (_IS == SceneManager.getInstance().mapSeq) {
					GameConfig.loadingText = _text;
				}

				if ((SceneManager.getInstance().mapMode == 1) && (ListPanel.getInstance() != null)
						&& (ListPanel.getInstance().panelId == -90)) {
					ListPanel.getInstance().setText(GameConfig.loadingText);
				}
				break;
			}

			case 10777: {
				short _mapIS = _dis.readShort();

				GameState.getInstance().portalNames = new Vector(1);
				GameState.getInstance().portalIds = new Vector(1);

				if (_mapIS == SceneManager.getInstance().mapSeq) {
					short _meshCount = _dis.readShort();
					if (_meshCount > 0) {
						for (byte _meshIndex = 0; _meshIndex < _meshCount; _meshIndex++) {
							int _portalId = _dis.readInt();
							String _mName = _dis.readUTF();
							String _layerText = _dis.readUTF();
							_dis.readByte();
							short _viewScale = _dis.readShort();
							short _viewRotation = _dis.readShort();

							String _entry = new StringBuffer().append(_layerText).append("").append(_mName).append("").append("(").append(_viewScale).append(",").append(_viewRotation)
									.append(")").toString();

							GameState.getInstance().portalNames.addElement(_entry);
							GameState.getInstance().portalIds.addElement(new Integer(_portalId));

						}
					}

				}

				if ((SceneManager.getInstance().mapMode == 1) && (Input.getInstance().activeForm != null) && (BattleUi.getInstance().getScreenId() == -91)) {
					BattleUi.getInstance().setPortalList(GameState.getInstance().portalNames, 0, 38);

					if (GameState.getInstance().portalNames.size() > 0) {
						BattleUi.getInstance().setSoftKeys(1, 26, 2);
					}
				}
				break;
			}

			case 10784: {
				_dis.readByte();
				String _worldName = _dis.readUTF();
				short _worldNumX = _dis.readShort();
				short _worldNumY = _dis.readShort();
				short _worldStartX = _dis.readShort();
				short _worldStartY = _dis.readShort();
				GameMap.getInstance().worldStartX = _worldStartX;
				GameMap.getInstance().worldStartY = _worldStartY;
				GameMap.getInstance().worldNumX = _worldNumX;
				GameMap.getInstance().worldNumY = _worldNumY;
				byte _pointCount = _dis.readByte();
				GameMap.getInstance().worldPoints = new short[_pointCount][2];
				GameMap.getInstance().worldIds = new short[_pointCount];
				GameMap.getInstance().worldNames = new String[_pointCount];
				GameMap.getInstance().worldName = _worldName;
				for (byte _pointIdx = 0; _pointIdx < _pointCount; _pointIdx++) {
					byte _pointId = (byte) (_pointIdx + 1);
					_dis.readByte();
					String _pointName = _dis.readUTF();
					short _pointX = _dis.readShort();
					short _pointY = _dis.readShort();
					GameMap.getInstance().worldPoints[_pointIdx][0] = _pointX;
					GameMap.getInstance().worldPoints[_pointIdx][1] = _pointY;
					GameMap.getInstance().worldIds[_pointIdx] = (short) _pointId;
					GameMap.getInstance().worldNames[_pointIdx] = _pointName;
				}
				GameMap.getInstance().worldLoaded = true;
				if ((SceneManager.getInstance().mapMode == 2) && (DialogManager.getInstance() != null) && (DialogManager.getInstance().mode == 4)) {
					UiController.getInstance().closeLayer(7);
					SceneManager.getInstance().enterNewMap();
				}
				break;
			}

			case 11299: {
				byte _v = _dis.readByte();
				Vector _vv = null;

				if (_v > 0) {
					int _x2 = _dis.readInt();
					BattlePlayer.instance.guildId = _x2;
					BattlePlayer.instance.guildRank = _dis.readByte();
					_vv = new Vector(1, 1);

					BattleMember _member = null;

					for (short _npcIndex = 0; _npcIndex < _v; _npcIndex++) {
						_member = new BattleMember();
						_member.id = _dis.readInt();

						_member.name = _dis.readUTF();

						_member.online = _dis.readByte() == 1;

						if (_member.online) {
							_member.setLevel(_dis.readByte());
							_member.mapId = _dis.readShort();
							_member.male = _dis.readByte() == 1;
						}

						_member.guildRank = _dis.readByte();
						_vv.addElement(_member);

					}

					DataReader.getInstance().setGuildMembers(_vv);

				} else {
					Input.getInstance().showTip("");
				}

				if (GameState.guildFlags[BattleUi.getInstance().guildTab] == 0) {
					Input.getInstance().showTip("");
				}

				if (SceneManager.getInstance().isScreen(-48)) {
					BattleUi.getInstance().showFriends(_vv, false);
				}

				break;
			}

			case 11522:
				DataReader.getInstance().readNpcList(_dis);
				break;

			case 11523: {
				int _dlgId = _dis.readInt();
				byte _dlgType = _dis.readByte();
				Npc _dlgNpc = SceneManager.getInstance().findNpc(_dlgId);

				if (_dlgNpc != null) {
					if ((GameState.getInstance().currentNpc != null) && (_dlgId == GameState.getInstance().currentNpc.id)) {
						SceneManager.getInstance().scheduleRefresh(0, 100, 2);
					}

					_dlgNpc.talking = _dlgType == 1;
				}
				break;
			}

			case 11538:
			case 11541: {
				int _qlID = _dis.readInt();
				byte _qlType = _dis.readByte();
				boolean _isQuestComplete = _dis.readByte() == 1;
				if ((GameState.getInstance().missions != null) && (!GameState.getInstance().missions.isEmpty())) {
					for (Enumeration _missionItems = GameState.getInstance().missions.elements(); _missionItems.hasMoreElements();) {
						Mission _quest = (Mission) _missionItems.nextElement();

						if (_quest.tileY != _qlType) {
							continue;
						}
						if (_quest.id != _qlID) {
							continue;
						}
						_quest.setComplete(_isQuestComplete);

						if ((!_isQuestComplete) && (GameState.getInstance().trackType == 5) && (GameState.getInstance().trackTargetId == _qlID)) {
							if ((Input.getInstance().activeForm != null) && (BattleUi.getInstance().getScreenId() == 1)) {
								UiController.getInstance().closeLayer((int) BattleUi.getInstance().layerId);
							}

							BattlePlayer.instance.clearTrackTarget();
						}

						break;
					}

				}

				break;
			}

			case 11539:
				DataReader.getInstance().readNpc(_dis);
				break;

			case 11540: {
				int _questId_NPC = _dis.readInt();
				byte _questPhase_NPC = _dis.readByte();
				SceneManager.getInstance().updateQuestState(_questId_NPC, _questPhase_NPC, (byte) 2);
				break;
			}

			case 11542: {
				int _questId_npc = _dis.readInt();
				byte _trackState = _dis.readByte();

				SceneManager.getInstance().setQuestTracking(_questId_npc, _trackState);
				break;
			}

			case 11543: {
				if (GameState.getInstance().missions == null) {
					GameState.getInstance().missions = new Hashtable();

					GameMap.getInstance().markerGrid = new byte[GameMap.getInstance().rows][GameMap.getInstance().cols];
				}

				Mission _mIS = new Mission();

				_mIS.id = _dis.readInt();

				_mIS.name = _dis.readUTF();

				_mIS.stateFlag = 1;

				_mIS.setTile(_dis.readByte(), _dis.readByte());

				_mIS.setIcon(_dis.readShort());

				byte _complete = _dis.readByte();

				SceneManager.getInstance().addMission(_mIS);
				_mIS.setComplete(_complete == 1);
				break;
			}

			case 11544: {
				int _npcID_1 = _dis.readInt();
				byte _fLen = _dis.readByte();
				byte[] _frames = new byte[_fLen];
				_dis.readFully(_frames);
				Npc _movingNpc = SceneManager.getInstance().findNpc(_npcID_1);
				if (_movingNpc != null) {
					if (!_movingNpc.moving) {
						_movingNpc.startMove();
						GameMap.getInstance().movingCount++;

						SceneManager.getInstance().addMovingNpc(_movingNpc);
					}

					for (int l = 0; l < _fLen; l++) {
						if (_frames[l] == 0) {
							continue;
						}
						_movingNpc.setAction((byte) 1, _frames[l]);
					}

				}

				try {
					if (_movingNpc != null) {
						_movingNpc.applyFrame((byte) 7, _dis.readByte(), _dis.readByte());
					}
				} catch (Exception e) {
					DebugLog.getInstance().log("");
				}

				break;
			}

			case 11545: {
				int _npcID2 = _dis.readInt();
				byte _animIndex2 = _dis.readByte();
				byte _fLen2 = _dis.readByte();
				byte[] _frames2 = new byte[_fLen2];
				_dis.readFully(_frames2);

				MapActor mapActor = null;
				if (GameState.getInstance().mapTable != null) {
					mapActor = (MapActor) GameState.getInstance().mapTable.get(new Integer(_npcID2));
					if (mapActor != null) {
						mapActor.setAnim(_animIndex2);

						for (int k = 0; k < _fLen2; k++) {
							if (_frames2[k] == 0) {
								continue;
							}
							mapActor.setAction((byte) 1, _frames2[k]);
						}

					}
				}

				try {
					if (mapActor != null) {
						byte i = _dis.readByte();
						byte j = _dis.readByte();
						mapActor.applyFrame((byte) 7, i, j);

						new StringBuffer().append("").append(_npcID2).append("").append(i).append("/").append(j).toString();
					}

				} catch (Exception e) {
					DebugLog.getInstance().log("");
				}

				break;
			}

			case 11553: {
				int _theaterId = _dis.readInt();
				byte _weather = _dis.readByte();

				byte _weatherIntensity = _dis.readByte();

				Npc _objmi = SceneManager.getInstance().findNpc(_theaterId);
				if (_objmi != null) {
					_objmi.face(_weather, _weatherIntensity);
				}
				break;
			}

			case 11554:
				if (_dis.readShort() == GameMap.getInstance().mapId) {
					short _af = UiController.getInstance().allocLayer((short) 1);
					DataReader.getInstance().readNpcActors(_dis, _af);
				}
				break;

			case 11555:
				if (_dis.readShort() == GameMap.getInstance().mapId) {
					if (GameState.getInstance().mapTable == null) {
						GameState.getInstance().mapTable = new Hashtable(1);
					}

					DataReader.getInstance().readMapActors(_dis, false);
				}

				break;

			case 11556: {
				int _mapactorId = _dis.readInt();
				byte _weatherId = _dis.readByte();

				byte _weatherMode = _dis.readByte();

				if (GameState.getInstance().mapTable != null) {
					MapActor _theaterMapActor = (MapActor) GameState.getInstance().mapTable.get(new Integer(_mapactorId));

					if (_theaterMapActor != null) {

						_theaterMapActor.stateFlag = _weatherId;

						_theaterMapActor.dirMode = _weatherMode;
						_theaterMapActor.setAction((byte) 3, (byte) 1);

					}
				}

				break;
			}

			case 11569: {
				int _npPID = _dis.readInt();
				_dis.readShort();
				byte[] _nFrames = new byte[_dis.readByte()];
				_dis.readFully(_nFrames);
				NpcSprite _garden = null;
				if (GameState.getInstance().npcSprites != null) {
					if (!GameState.getInstance().npcSprites.isEmpty()) {
						_garden = (NpcSprite) GameState.getInstance().npcSprites.get(new Integer(_npPID));
						if (_garden != null) {
							for (int n = 0; n < _nFrames.length; n++) {
								if (_nFrames[n] == 0) {
									continue;
								}
								_garden.setAction((byte) 1, _nFrames[n]);
							}
						}

					}

				}

				try {
					if (_garden != null) {
						_garden.applyFrame((byte) 7, _dis.readByte(), _dis.readByte());
					}

				}

				catch (Exception e) {
					DebugLog.getInstance().log("Error! \u6536\u53d6\u5c0f\u52a8\u7269\u4f4d\u7f6e\u77eb\u6b63\u6570\u636e\u9519\u8bef!");
				}
				break;
			}

			case 15361: {
				byte chatRight = _dis.readByte();

				DebugLog.getInstance().log("" + chatRight);
				if (chatRight == 0) {
					GameState.getInstance().chatBanTime = 0;

					SceneManager.getInstance().hideIndicator((short) 4);
					return _protocol;
				}
				GameState.getInstance().chatBanTime = (int) System.currentTimeMillis();
				SceneManager.getInstance().showIndicator((short) 4);

				break;
			}

			case 15362: {
				String _senderName = _dis.readUTF();
				String _showName = _senderName;

				if ((_senderName.indexOf("") != -1) || (_senderName.indexOf("") != -1)) {
					_showName = new StringBuffer().append("").append(_senderName).toString();
				}
				GameState.getInstance().drawId = _dis.readInt();
				GameState.getInstance().drawSender = _dis.readInt();

				String _body = _dis.readUTF();

				SceneManager.getInstance().onNewChat();
				SceneManager.getInstance().addChatMessage(new StringBuffer().append(_showName).append(":").append(_body).toString(), GameConfig.chatColors[11], (byte) 11, _senderName, "", 0);
				break;
			}

			case 15363:
				GameState.getInstance().drawId = _dis.readInt();

				if (Input.getInstance().activeForm != null) {
					UiController.getInstance().closeLayer(3);
					UiController.getInstance().closeLayer(9);
				}

				UiController.getInstance().openLayer((byte) 9);
				break;

			case 19728: {
				GameState.getInstance().mailPage = _dis.readShort();
				byte titleCount = _dis.readByte();
				Vector _list = null;

				if (titleCount > 0) {
					_list = new Vector(1, 1);

					for (byte titleIndex = 0; titleIndex < titleCount; titleIndex++) {
						MessageInfo _st = new MessageInfo();
						_st.id = _dis.readUTF();
						_st.title = _dis.readUTF();
						_st.sender = _dis.readUTF();
						_st.time = _dis.readUTF();
						_list.addElement(_st);
					}
				} else {
					Input.getInstance().showTip("");
				}
				DataReader.getInstance().resetSelection();

				GameState.getInstance().listData = _list;
				if (SceneManager.getInstance().isTopScreen(-12)) {
					DataReader.getInstance().resetSelection();

					SceneManager.getInstance().openWindow((byte) -85, "");
				}
				break;
			}

			case 19731: {
				MessageInfo _message = new MessageInfo();

				_message.id = _dis.readUTF();
				_message.title = _dis.readUTF();
				_message.sender = _dis.readUTF();
				_message.time = _dis.readUTF();
				_message.content = _dis.readUTF();

				short _switchCount = _dis.readShort();

				if (_switchCount > 0) {
					_message.replies = new Vector(1, 1);
					for (short optionIndex = 0; optionIndex < _switchCount; optionIndex++) {
						MessageInfo _switchItem = new MessageInfo();
						_switchItem.title = _dis.readUTF();
						_switchItem.sender = _dis.readUTF();
						_switchItem.time = _dis.readUTF();
						_message.replies.addElement(_switchItem);
					}
				}

				DataReader.getInstance().resetSelection();
				GameState.getInstance().currentMessage = _message;
				if (SceneManager.getInstance().isScreen(-85)) {
					DataReader.getInstance().resetSelection();
					BattleUi.getInstance().closeMessage();
					BattleUi.getInstance().openWindow((byte) -86, "");
				}
				break;
			}

			case 23809: {
				byte _noticeType = _dis.readByte();
				String _noticeText = _dis.readUTF();
				byte _promptMode = _dis.readByte();
				if (_noticeType == 0) {
					if (_promptMode == 1) {
						UiController.getInstance().showPrompt("", _noticeText, (byte) 102, (byte) -1, new byte[] {});
					} else {
						Input.getInstance().showTip(_noticeText);
					}
				} else if (_noticeType == 1) {
					if (_promptMode == 1) {
						UiController.getInstance().showPrompt("", _noticeText, (byte) 102, (byte) -1, new byte[] {});
					} else {
						UiController.getInstance().openLayer((byte) 7);
						DialogManager.getInstance().show((byte) 102, _noticeText, (byte) 2);
					}
				} else if (_noticeType == 2) {
					byte _noticeIcon = _dis.readByte();
					if (_promptMode == 1) {
						UiController.getInstance().showPrompt("", _noticeText, (byte) 102, _noticeIcon, new byte[] {});
					} else {
						UiController.getInstance().openLayer((byte) 7);
						DialogManager.getInstance().showWithIcon((byte) 102, _noticeIcon, _noticeText, (byte) 2);
					}
				} else if (_noticeType == 3) {
					byte _noticeIcon = _dis.readByte();
					GameState.countdownId = _dis.readInt();
					short _seconds = _dis.readShort();
					if (_seconds > 0) {
						GameState.countdownStart = System.currentTimeMillis();
						GameState.countdownDuration = _seconds * 1000;
						GameState.countdownRemaining = GameState.countdownDuration;
						GameState.countdownText = _noticeText;
					}
					if (_promptMode == 1) {
						UiController.getInstance().showPrompt("", _noticeText, (byte) 102, _noticeIcon, new byte[] {});
					} else {
						UiController.getInstance().openLayer((byte) 7);
						DialogManager.getInstance().showWithIcon((byte) 102, _noticeIcon, _noticeText, (byte) 2);
					}
				} else if (_noticeType == 4) {
					byte _noticeIcon = _dis.readByte();
					GameState.noticeValue = _dis.readShort();
					if (_promptMode == 1) {
						UiController.getInstance().showPrompt("", _noticeText, (byte) 102, _noticeIcon, new byte[] {});
					} else {
						UiController.getInstance().openLayer((byte) 7);
						DialogManager.getInstance().showWithIcon((byte) 102, _noticeIcon, _noticeText, (byte) 2);
					}
				}
				if ((Input.getInstance().activeForm != null) && (!GameState.getInstance().hasNotice)) {
					GameState.getInstance().hasNotice = true;
				}
				break;
			}

			case 23812:
				switch (_dis.readByte()) {
				case 1: {
					String _partnerName = _dis.readUTF();
					int _partnerId = _dis.readInt();
					if (!Config.acceptTrades) {
						ActionDispatcher.getInstance().replyTrade((byte) 6, _partnerId);
						return _protocol;
					}
					GameState.getInstance().tradePartnerName = _partnerName;
					GameState.getInstance().tradePartnerId = _partnerId;
					if (GameState.getInstance().paletteCache.containsKey(new Integer(GameState.getInstance().tradePartnerId))) {
						BattlePlayer.instance.setTarget((Actor) GameState.getInstance().paletteCache.get(new Integer(GameState.getInstance().tradePartnerId)));
					}
					GameState.getInstance().tradeMode = 0;
					ActionDispatcher.getInstance().requestTrade(GameState.getInstance().tradePartnerId, GameState.getInstance().tradeMode);
					break;
				}
				case 2:
					GameState.getInstance().tradeMoney = _dis.readInt();
					break;
				case 4: {
					byte _offerKind = _dis.readByte();
					RecordData _offer = new RecordData();
					_offer.slot = -1;
					if (_offerKind == 0) {
						_offer.name = _dis.readUTF();
						_offer.iconId = _dis.readShort();
						_offer.count = _dis.readShort();
						_offer.quality = _dis.readByte();
						_offer.color = GameConfig.qualityColors[_offer.quality];
						_offer.desc = _dis.readUTF();
					} else {
						_offer.iconId = _dis.readShort();
						_offer.name = _dis.readUTF();
						_offer.count = _dis.readShort();
						byte _detailType = _dis.readByte();
						DataReader.getInstance().readItemDetail(_dis, _offer, _detailType);
					}
					if ((Input.getInstance().activeDialog != null) && (DialogManager.getInstance().mode == 9)) {
						if (GameState.getInstance().tradeOffer == null) {
							GameState.getInstance().tradeOffer = new Hashtable();
						}
						if (GameState.getInstance().tradeOffer.size() < 6) {
							DialogManager.getInstance().addOffer(GameState.getInstance().tradeOffer, _offer, _offer.count);
						}
					}
					break;
				}
				case 5:
					Input.getInstance().showColoredTip(new StringBuffer().append(GameState.getInstance().tradePartnerName).append("").toString(), 16777215);
					break;
				case 6:
					Input.getInstance().showTip("");
					if ((Input.getInstance().activeDialog != null) && (DialogManager.getInstance().mode == 9)) {
						UiController.getInstance().closeLayer(7);
						if (Input.getInstance().activeForm != null) {
							UiController.getInstance().closeLayer((int) BattleUi.getInstance().layerId);
						}
						DataReader.getInstance().closeTrade();
					}
					break;
				case 7:
					Input.getInstance().showTip("");
					if ((Input.getInstance().activeDialog != null) && (DialogManager.getInstance().mode == 9)) {
						UiController.getInstance().closeLayer(7);
						DataReader.getInstance().closeTrade();
					}
					break;
				case 8:
					Input.getInstance().showTip("");
					if ((Input.getInstance().activeDialog != null) && (DialogManager.getInstance().mode == 9)) {
						UiController.getInstance().closeLayer(7);
						DataReader.getInstance().closeTrade();
					}
					break;
				case 9:
					DialogManager.getInstance().confirmed = true;
					break;
				case 11: {
					short _removedSlot = _dis.readShort();
					if ((GameState.getInstance().tradeOffer != null) && GameState.getInstance().tradeOffer.containsKey(new Integer(_removedSlot))) {
						GameState.getInstance().tradeOffer.remove(new Integer(_removedSlot));
					}
					break;
				}
				default:
					break;
				}
				DataReader.getInstance().resetSelection();
				break;

			case 23813: {
				byte _readType = _dis.readByte();
				DebugLog.getInstance().log("_readType :" + _readType);
				byte _slotCount = _dis.readByte();
				DebugLog.getInstance().log("\u5305\u88f9\u683c\u5b50\u7684\u6570\u91cf\uff1a" + _slotCount);
				Hashtable _tradeBag = DataReader.getInstance().readItemTable(_dis, (byte) (_readType == 0 ? 6 : 7), true);
				GameState.getInstance().tradeMode = _readType;
				GameState.getInstance().bagSize = _slotCount;
				if (_tradeBag != null) {
					Enumeration _tradeItems = _tradeBag.elements();
					while (_tradeItems.hasMoreElements()) {
						SceneManager.getInstance().requestIcon(((RecordData) _tradeItems.nextElement()).iconId, "prop");
					}
				}
				GameState.getInstance().bagItems = _tradeBag;
				if (DialogManager.current == null) {
					SceneManager.getInstance().openDialog((byte) 9);
				}
				break;
			}

			case 23817: {
				byte _entryCount = _dis.readByte();
				Vector _entries = null;
				if (_entryCount > 0) {
					_entries = new Vector(1, 1);
					for (byte entryIndex = 0; entryIndex < _entryCount; entryIndex++) {
						byte _entryType = _dis.readByte();
						int _entryId = _dis.readInt();
						String _entrySender = _dis.readUTF();
						String _entryTitle = _dis.readUTF();
						String _entryDate = _dis.readUTF();
						String _entryContent = _dis.readUTF();
						byte _entryRead = _dis.readByte();
						byte _entryState = _dis.readByte();
						ListEntry _listEntry = new ListEntry();
						_listEntry.type = _entryType;
						_listEntry.id = _entryId;
						_listEntry.title = _entryTitle;
						_listEntry.sender = _entrySender;
						_listEntry.date = _entryDate;
						_listEntry.content = _entryContent;
						_listEntry.read = _entryRead == 1;
						_listEntry.state = _entryState;
						_entries.addElement(_listEntry);
					}
				} else {
					Input.getInstance().showTip("");
				}
				if (SceneManager.getInstance().isScreen(-36)) {
					DataReader.getInstance().resetSelection();
					GameState.getInstance().listData = _entries;
					BattleUi.getInstance().showMailList((short) 0);
				}
				break;
			}

			case 23831: {
				String _resPath = _dis.readUTF();
				String _resCategory = ResourceStore.getCategory(_resPath);
				byte[] _resData = new byte[_dis.readShort()];
				_dis.readFully(_resData);
				if (hasParentSegment(_resPath)) {
					break;
				}
				ResourceStore.save(_resPath, _resData);
				ResourceStore.markLoaded(_resPath);
				int[] _resInfo = ResourceStore.getIndexInfo(_resPath);
				if ((_resInfo != null) && (_resInfo[0] >= 0) && (_resInfo[1] >= 0)) {
					if (_resInfo[1] == 2) {
						ResourceStore.registerAnimation(_resInfo[0], _resPath);
					} else if (_resInfo[1] == 1) {
						ResourceStore.registerImage(_resInfo[0], _resPath);
					}
				}
				if (_resCategory.equals("prop") || _resCategory.equals("")) {
					// the file name between the last '/' and the first '.' is the icon id
					String _iconName = _resPath.substring(_resPath.lastIndexOf(47) + 1, _resPath.indexOf(46));
					try {
						short _iconId = (short) Integer.parseInt(_iconName);
						Image _image = ResourceStore.loadImage(new StringBuffer().append(_iconId).append("").toString(), _resCategory);
						if ((_image != null) && (GameState.getInstance().iconCache != null)) {
							GameState.getInstance().iconCache.put(new Integer(_iconId), _image);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (_resCategory.equals("states")) {
					String _iconName = _resPath.substring(_resPath.lastIndexOf(47) + 1, _resPath.indexOf(46));
					try {
						short _iconId = (short) Integer.parseInt(_iconName);
						if (SceneManager.getInstance() != null) {
							SceneManager.getInstance().loadStateIcon(_iconId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ResourceStore.finish(_resPath, _resInfo);
				break;
			}

			case 23840: {
				byte _actionId = _dis.readByte();
				GameState.getInstance().guildTitles = new String[_actionId];
				for (int labelIndex = 0; labelIndex < _actionId; labelIndex++) {
					GameState.getInstance().guildTitles[labelIndex] = _dis.readUTF();
				}
				byte _tabNum = _dis.readByte();

				GameState.getInstance().guildMembers = new Vector(1, 1);

				for (int _tabIndex = 0; _tabIndex < _tabNum; _tabIndex++) {
					BattleMember _stateText = new BattleMember();
					_stateText.titleType = _dis.readByte();
					_stateText.name = _dis.readUTF();
					_stateText.note = _dis.readUTF();
					_stateText.contribution = _dis.readInt();
					_stateText.id = _dis.readInt();
					_stateText.online = _dis.readByte() == 1;

					GameState.getInstance().guildMembers.addElement(_stateText);
				}

				boolean _isFileReadable = true;
				switch ((_isFileReadable && (GameState.getInstance().guildMembers != null) && (GameState.getInstance().guildTitles != null)) ? 1 : 0) {
				case 1:

					BattleUi.getInstance().showGuild();
					break;

				}
				break;
			}

			case 23841: {
				byte _rootCount = _dis.readByte();
				GameState.getInstance().rootMenu = new Vector(1, 1);
				Hashtable _qlist = new Hashtable();
				for (int _qIndex = 0; _qIndex < _rootCount; _qIndex++) {
					String[] _rootItem = new String[4];
					byte _action = _dis.readByte();
					String _completeFlag = _dis.readUTF();
					byte _qhasChildren = _dis.readByte();
					byte _qNum = _dis.readByte();
					_rootItem[0] = new StringBuffer().append("").append(_action).toString();
					_rootItem[1] = _completeFlag;
					_rootItem[2] = new StringBuffer().append("").append(_qhasChildren).toString();
					_rootItem[3] = new StringBuffer().append("").append(_qNum).toString();

					GameState.getInstance().rootMenu.addElement(_rootItem);

					if (_qNum == 1) {
						byte _aNpcId = _dis.readByte();

						GameState.getInstance().subMenu = new Vector(1, 1);

						Hashtable _leafTable = new Hashtable();
						for (int _npcIndex = 0; _npcIndex < _aNpcId; _npcIndex++) {
							String[] _skills = new String[4];
							byte _actionIds = _dis.readByte();
							String _skillName = _dis.readUTF();
							byte _skillLevel = _dis.readByte();
							byte _skillSum = _dis.readByte();
							_skills[0] = new StringBuffer().append("").append(_actionIds).toString();
							_skills[1] = _skillName;
							_skills[2] = new StringBuffer().append("").append(_skillLevel).toString();
							_skills[3] = new StringBuffer().append("").append(_skillSum).toString();

							GameState.getInstance().subMenu.addElement(_skills);

							if (_skillSum > 0) {
								byte _skillCost = _dis.readByte();

								GameState.getInstance().leafMenu = new Vector(1, 1);
								for (int _costIndex = 0; _costIndex < _skillCost; _costIndex++) {
									String[] _costItem = new String[3];
									byte _label = _dis.readByte();
									String _label_2 = _dis.readUTF();
									byte _labelNum = _dis.readByte();
									_costItem[0] = new StringBuffer().append("").append(_label).toString();
									_costItem[1] = _label_2;
									_costItem[2] = new StringBuffer().append("").append(_labelNum).toString();

									GameState.getInstance().leafMenu.addElement(_costItem);
								}

								_leafTable.put(new Integer(_actionIds), GameState.getInstance().leafMenu);
							}

						}

						GameState.getInstance().leafMenus = _leafTable;
						_qlist.put(new Integer(_action), GameState.getInstance().subMenu);
					}

					GameState.getInstance().subMenus = _qlist;
				}

				boolean _fileExists = true;
				switch ((_fileExists && (GameState.getInstance().leafMenu != null) && (GameState.getInstance().subMenu != null) && (GameState.getInstance().rootMenu != null)) ? 1 : 0) {
				case 1:

					DataReader.getInstance().resetSelection();
					BattleNotifier.getInstance().showMenu((byte) -15);
					break;

				default:
					Input.getInstance().showTip("");
					break;
				}

				break;
			}

			case 23845: {
				int _optionCount = _dis.readInt();
				if (_optionCount > 0) {
					GameState.getInstance().rewardOptions = new Vector();
					for (int optionIndex = 0; optionIndex < _optionCount; optionIndex++) {
						OptionEntry _option = new OptionEntry();
						int _optionId = _dis.readInt();
						String _optionName = _dis.readUTF();
						int _optionValue = _dis.readInt();
						_option.id = _optionId;
						_option.name = _optionName;
						_option.value = _optionValue;
						GameState.getInstance().rewardOptions.addElement(_option);
					}
					if ((GameState.getInstance().rewardOptions != null) && (1 != 0)) {
						UiController.getInstance().closeLayer(4);
						UiController.getInstance().openLayer((byte) 7);
						DialogManager.getInstance().showList((byte) -53, "", GameState.getInstance().rewardOptions, (byte) 3, true);
					}
					break;
				}
				ActionDispatcher.getInstance().onNoReward();
				break;
			}

			case 23846: {
				String _panelText = _dis.readUTF();
				ListPanel.getInstance().appendText(_panelText);
				ListPanel.getInstance().scheduleClose(1, 100, 2);
				break;
			}

			case 24322: {
				DebugLog.getInstance().log("\u83b7\u53d6\u597d\u53cb\u5217\u8868");
				byte _stateId = _dis.readByte();

				short _waitListCount = _dis.readShort();
				DebugLog.getInstance().log("" + _waitListCount);
				Vector _anotherList = null;
				if (_waitListCount > 0) {
					_anotherList = new Vector(1, 1);
					for (short _listIndex = 0; _listIndex < _waitListCount; _listIndex++) {
						BattleMember _waitedMember = new BattleMember();
						_waitedMember.id = _dis.readInt();
						_waitedMember.name = _dis.readUTF();

						_waitedMember.online = _dis.readByte() == 1;

						if (_waitedMember.online) {
							_waitedMember.setLevel(_dis.readByte());
							_waitedMember.mapId = _dis.readShort();
							_waitedMember.male = _dis.readByte() == 1;
						} else {
							_dis.readByte();
							_dis.readShort();
						}

						DataReader.getInstance().insertFriend(_anotherList, _waitedMember);
					}

				}

				int _activityId = 0;
				if (_stateId == 1) {
					if (SceneManager.getInstance().isScreen(-31)) {
						BattleUi.getInstance().showFriends(_anotherList, true);
					}
					if (_waitListCount == 0) {
						break;
					}
				} else if (_stateId == 2) {
					_activityId = -32;
				} else if (_stateId == 3) {
					_activityId = -33;
				}

				if (SceneManager.getInstance().isScreen(_activityId)) {
					BattleUi.getInstance().showFriends(_anotherList, true);
				}

				break;
			}

			case 24323: {
				byte _updateId = _dis.readByte();
				BattleMember _changedMember = new BattleMember();
				_changedMember.id = _dis.readInt();

				_changedMember.name = _dis.readUTF();

				_changedMember.online = true;

				_changedMember.setLevel(_dis.readByte());
				_changedMember.mapId = _dis.readShort();
				_changedMember.male = _dis.readByte() == 1;

				int _entityId_1 = 0;

				if (_updateId == 1) {
					_entityId_1 = -31;
					Input.getInstance()
							.showColoredTip(new StringBuffer()
									.append("")
									.append(_changedMember.name)
									.append(
											"")
									.toString(),
									16642234);

				} else if (_updateId == 2) {
					_entityId_1 = -32;
					Input.getInstance()
							.showColoredTip(new StringBuffer()
									.append("")
									.append(_changedMember.name)
									.append(
											"Danh s\u00E1ch \u0111en")
									.toString(),
									16642234);

				} else if (_updateId == 3) {
					_entityId_1 = -33;

					Input.getInstance()
							.showColoredTip(new StringBuffer()
									.append("")
									.append(_changedMember.name)
									.append(
											"Tham gia danh s\u00E1ch mong mu\u1ED1n")
									.toString(),
									16642234);

				}

				if (SceneManager.getInstance().isScreen(_entityId_1)) {
					if (GameState.getInstance().listData == null) {
						GameState.getInstance().listData = new Vector(1, 1);
					}

					GameState.getInstance().pageCount = (short) (((GameState.getInstance().listData.size() - 1) / 20) + 1);

					if (GameState.getInstance().friendListImage == null) {
						GameState.getInstance().friendListImage = Draw.createTextImage(FontCache.getFont(), (short) GameConfig.fontHeight, 1144385017);
					}

					GameState.getInstance().listData.addElement(_changedMember);

					if (_changedMember.online) {
						BattleMember _leader = (BattleMember) GameState.getInstance().listData.elementAt(GameState.getInstance().listData.size() - 1);

						GameState.getInstance().listData.removeElementAt(GameState.getInstance().listData.size() - 1);

						GameState.getInstance().listData.insertElementAt(_leader, 0);
					}

					GameState.getInstance().pageCount = (short) (((GameState.getInstance().listData.size() - 1) / 20) + 1);

					BattleUi.getInstance().visibleRows = (short) (GameState.getInstance().listData.size() > 20 ? 20 : GameState.getInstance().listData.size());

				}

				break;
			}

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return _protocol;
	}
}
