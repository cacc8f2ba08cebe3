/*
 * Runs the per-frame update of the game scene, routes dialog requests, and draws a few overlay
 * pieces. update(delta) advances the map view and reads input when enabled. It then ticks the
 * entity tables held by GameState and passes targetable sprites to collectTarget, and serves at
 * most one target-cycling request. After that it runs its timers, the floating texts, the duel
 * countdown and hint expiry. handleDialogRequest and showDialog open messages through TradeScreen
 * only after tryAcquireState grants a priority level, checked against TradeScreen.flag. The
 * drawing helpers convert world coordinates to screen coordinates by subtracting the camera
 * position.
 */
package app.game;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SceneManager implements Drawable, Renderable {
	private final String labelUnit="秒";
	public final String questionMark="？";
	public final String deathPromptText="你已死亡，是否在最近的复活点重生？";
	public final String chatHistoryTitle="聊天记录";
	public final String viewLabel="查　　看";
	public final String addFriendText="加为好友";
	public final String teamInviteLabel="队伍邀请";
	private final String duelEndText="决斗结束";
	private final String battleStartLabel="决斗开始！";
	/**
	 * Reset to 0 at the start of handleDialogRequest and showDialog. Request 4 sets it to 1, and
	 * while it is 1 each update calls hideFlag.
	 */
	public byte pendingAction;
	/**
	 * Starts at -1. Request 3 sets it to 20, 30, 0 or 10, depending on what is pending, and then
	 * hands it to TradeScreen.resetTimers.
	 */
	public byte selectedSlot=-1;
	public String hintText=null;
	/**
	 * Counts down by delta in update, and hintText is dropped once it reaches zero or below.
	 */
	public short hintTimer=0;
	public boolean isBusy;
	public int anchorY;
	public boolean duelActive;
	public int duelPlayerId;
	/**
	 * A value above zero makes update run the duel logic. Once duelActive is set, it falls by 100
	 * on each update call, whatever delta is.
	 */
	public int duelTimeLeft;
	/**
	 * Before the duel starts, this falls by 100 on each update call, and the duel starts when it
	 * reaches zero or below.
	 */
	public int duelCountdown;
	public int duelDuration;
	private static SceneManager instance;
	public boolean enabled=false;
	public boolean flagCountdown;
	private int idleTimer;
	private boolean timerRunning=false;
	private short timer;
	/**
	 * Index 2 of each row is its rise state: 0 means not started and stops the scan, a positive
	 * value is the current rise, and -1 means finished.
	 */
	private int[][] floatTexts;
	public byte hasTarget;
	private int idleMillis;
	private int pickedMonsterId;
	public boolean autoFight;
	private int autoFightTimer;
	private int autoTargetId;
	public Hashtable imageCache;
	private byte markerRow;
	/**
	 * On pointer devices it counts up to 4 over successive frames, after which markerRow is reset
	 * to -1.
	 */
	private byte moveStep;
	private int elapsedMs;
	private boolean primaryEnabled=false;
	private boolean secondaryEnabled=false;
	private boolean openPanelFlag=false;
	private boolean pendingReload=false;
	private boolean refreshRequested=false;
	RadarIcon[] effects;
	public int chatBtnX;
	private static Vector menuItems;
	private static Vector secondaryTargets;
	/**
	 * Cursor into secondaryTargets; each cycling request searches from the entry after it.
	 */
	public static int currentTargetIndex;

	/**
	 * Draws a frame 2 px wider than width and 9 px tall, a 6 px track with top and bottom edge
	 * lines, then the fill over the first filled pixels (a line at y+1, a 3 px body, a line at
	 * y+5). For example, width 40 and filled 20 fills the left half.
	 */
	public void drawHpBar(Graphics g,int x,int y,int filled,int width){
		g.setColor(16777215);
		g.fillRect(x-1,y-1,width+2,9);
		g.setColor(12952426);
		g.fillRect(x,y,width,6);
		g.setColor(13072133);
		g.drawLine(x,y,x+width-1,y);
		g.setColor(8865578);
		g.drawLine(x,y+1,x+width-1,y+1);
		g.setColor(16753699);
		g.drawLine(x,y+6,x+width-1,y+6);
		g.setColor(556194);
		g.drawLine(x,y+1,x+filled-1,y+1);
		g.setColor(5830653);
		g.fillRect(x,y+2,filled,3);
		g.setColor(1819385);
		g.drawLine(x,y+5,x+filled-1,y+5);
	}

	/**
	 * Returns without drawing when the tier is -1 (level 0 or below). The panel's state is only
	 * set when its selected index differs from the tier, so an unchanged tier is not set again
	 * every frame.
	 */
	private void drawSkillIcon(Graphics g,int x,int y,byte level,boolean primary){
		byte tier;
		int dx=x-GameState.getInstance().cameraX;
		int dy=y-GameState.getInstance().cameraY;
		tier=toLevelTier(level);
		if(tier>-1){
			if(primary){
				if(GameState.getInstance().statusPanel.getSelectedIndex()!=tier)
					GameState.getInstance().statusPanel.setState(tier);
				GameState.getInstance().statusPanel.draw(g,dx,dy);
			}else{
				if(GameState.getInstance().dialogPanel.getSelectedIndex()!=tier)
					GameState.getInstance().dialogPanel.setState(tier);
				GameState.getInstance().dialogPanel.draw(g,dx,dy);
			}
		}
	}

	/**
	 * Draws only while the hero has hit a target and the pointer is held. weatherType chooses the
	 * sprite to outline: 1 uses spriteLoader, 2 and 3 use mapLoader, 4 uses textRenderer, 5 uses
	 * soundManager. Type 3 also gets a 4 px offset.
	 */
	private void drawTargetHighlight(){
		int offset;
		if(!PlayerHero.instance.hitTarget || !MainScreen.getInstance().pointerDown)
			return;
		offset=0;
		if(GameState.getInstance().weatherType==1)
			offset=0;
		else if(GameState.getInstance().weatherType==3)
			offset=4;
		if(GameState.getInstance().weatherType==1){
			if(GameState.getInstance().spriteLoader!=null)
				drawSpriteOutline(GameState.getInstance().spriteLoader,GameState.getInstance().spriteLoader.x,GameState.getInstance().spriteLoader.y,GameState.getInstance().spriteLoader.width,GameState.getInstance().spriteLoader.height,offset);
		}else if(GameState.getInstance().weatherType==3){
			if(GameState.getInstance().mapLoader!=null)
				drawSpriteOutline(GameState.getInstance().mapLoader,GameState.getInstance().mapLoader.x,GameState.getInstance().mapLoader.y,GameState.getInstance().mapLoader.width,GameState.getInstance().mapLoader.height,offset);
		}else if(GameState.getInstance().weatherType==2){
			if(GameState.getInstance().mapLoader!=null)
				drawSpriteOutline(GameState.getInstance().mapLoader,GameState.getInstance().mapLoader.x,GameState.getInstance().mapLoader.y,GameState.getInstance().mapLoader.width,GameState.getInstance().mapLoader.height,offset);
		}else if(GameState.getInstance().weatherType==5){
			if(GameState.getInstance().soundManager!=null)
				drawSpriteOutline(GameState.getInstance().soundManager,GameState.getInstance().soundManager.x,GameState.getInstance().soundManager.y,GameState.getInstance().soundManager.width,GameState.getInstance().soundManager.height,offset);
		}else if(GameState.getInstance().weatherType==4){
			if(GameState.getInstance().textRenderer!=null)
				drawSpriteOutline(GameState.getInstance().textRenderer,GameState.getInstance().textRenderer.x,GameState.getInstance().textRenderer.y,GameState.getInstance().textRenderer.width,GameState.getInstance().textRenderer.height,offset);
		}
	}

	/**
	 * The box is centred on x and its bottom edge rests on y. For a 32x48 sprite at screen
	 * (100,200) with offset 4, the rect starts at (84,156) and is 32 wide and 52 tall.
	 */
	private void drawSpriteOutline(Sprite sprite,int x,int y,int w,int h,int offset){
		int dx=x-GameState.getInstance().cameraX;
		int dy=y-GameState.getInstance().cameraY;
		GraphicsUtil.drawRect(dx-(sprite.width>>1),dy-sprite.height+offset,sprite.width,sprite.height+offset,0xff0000);
	}

	/**
	 * Two levels share each tier: 1–2 give 0, 3–4 give 1, 5–6 give 2, and 7 or more give 3. Zero
	 * or negative levels give -1, which callers treat as "no icon". For example, level 5 gives
	 * tier 2.
	 */
	public byte toLevelTier(byte level){
		int tier=0;
		int result;
		if(level<=0)
			result=-1;
		else if(level<=2)
			result=0;
		else if(level<=4)
			result=1;
		else if(level<=6)
			result=2;
		else
			result=3;
		return (byte)result;
	}

	/**
	 * The same userData value goes to the navigator first, then to the action menu along with mode
	 * and options.
	 */
	public void showOptionDialog(byte mode,String[] options,byte userData){
		Navigator.getInstance().navigate(userData);
		ActionMenu.getInstance().open(userData,mode,options);
	}

	/**
	 * The outer try means any exception is logged and the rest of that frame's update is skipped.
	 * Input is read only when enabled and not trading. When disabled, the four target-request
	 * flags are cleared so that stale requests cannot fire after re-enabling.
	 */
	public void update(int delta){
		try{
			MapView.getInstance().update(delta);
			if(enabled){
				if(!GameState.getInstance().isTrading){
					updateInput();
					if(MainScreen.getInstance().hasPointerEvents && MainScreen.getInstance().pointerDown)
						handleTouch();
				}
			}else{
				primaryEnabled=false;
				secondaryEnabled=false;
				openPanelFlag=false;
				pendingReload=false;
			}
			if(pendingAction==1)
				hideFlag();
			if(GameState.getInstance().statusPanel.getSelectedIndex()!=-1)
				GameState.getInstance().statusPanel.update();
			if(GameState.getInstance().dialogPanel.getSelectedIndex()!=-1)
				GameState.getInstance().dialogPanel.update();
			if(!MainScreen.getInstance().pointerDown)
				PlayerHero.instance.hitTarget=false;
			// refreshRequested is true for a single frame once the total passes 1000 ms. With
			// delta 100, the total reaches 1000 on the 10th frame, which is not enough, and 1100
			// on the 11th frame, which sets the flag and resets the count.
			elapsedMs+=delta;
			if(elapsedMs>1000){
				elapsedMs=0;
				refreshRequested=true;
			}else{
				refreshRequested=false;
			}
			clearEnabledLists();
			// The monster and item loops each have their own try, so a failing entry ends only
			// that table's pass and the following tables still update.
			try{
				if(GameState.getInstance().monsterTable!=null && !GameState.getInstance().monsterTable.isEmpty()){
					Enumeration e=GameState.getInstance().monsterTable.elements();
					while(e.hasMoreElements()){
						Effect monster=(Effect)e.nextElement();
						if(monster.active){
							monster.update();
							monster.update(delta);
							// Only blocked monsters become targets, while each active item is
							// collected.
							if(monster.blocked)
								collectTarget((Sprite)monster);
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				if(GameState.getInstance().itemTable!=null && !GameState.getInstance().itemTable.isEmpty()){
					Enumeration e=GameState.getInstance().itemTable.elements();
					while(e.hasMoreElements()){
						BagItem bagItem=(BagItem)e.nextElement();
						if(bagItem.active){
							bagItem.updateBag();
							bagItem.update(delta);
							collectTarget((Sprite)bagItem);
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(GameState.getInstance().scheduler!=null)
				GameState.getInstance().scheduler.update(delta);
			if(GameState.getInstance().npcTable!=null){
				Enumeration e=GameState.getInstance().npcTable.elements();
				while(e.hasMoreElements()){
					Player playerObj=(Player)e.nextElement();
					if(playerObj!=null){
						playerObj.update(delta);
						playerObj.refreshState();
						// This reduces to Config.offline or an id match: online, only the hero's
						// own entry is collected.
						if(Config.offline || (!Config.offline && PlayerHero.instance.id==playerObj.id))
							collectTarget((Sprite)playerObj);
					}
				}
			}
			if(GameState.getInstance().mapTable!=null){
				Enumeration e=GameState.getInstance().mapTable.elements();
				while(e.hasMoreElements()){
					MapActor mapObj=(MapActor)e.nextElement();
					if(mapObj!=null){
						mapObj.update();
						mapObj.update(delta);
						collectTarget((Sprite)mapObj);
					}
				}
			}
			if(GameState.getInstance().skillTable!=null && !GameState.getInstance().skillTable.isEmpty()){
				Enumeration e=GameState.getInstance().skillTable.elements();
				while(e.hasMoreElements()){
					Npc npc=(Npc)e.nextElement();
					if(npc!=null){
						npc.update();
						npc.update(delta);
					}
				}
			}
			if(GameState.getInstance().shopTable!=null && !GameState.getInstance().shopTable.isEmpty()){
				Enumeration e=GameState.getInstance().shopTable.elements();
				while(e.hasMoreElements()){
					Monster mobObj=(Monster)e.nextElement();
					if(mobObj!=null){
						mobObj.update();
						mobObj.update(delta);
					}
				}
			}
			if(GameState.getInstance().questTable!=null && !GameState.getInstance().questTable.isEmpty()){
				Enumeration e=GameState.getInstance().questTable.elements();
				while(e.hasMoreElements()){
					NpcSprite npcSprite=(NpcSprite)e.nextElement();
					if(npcSprite!=null){
						npcSprite.update();
						npcSprite.update(delta);
						collectTarget((Sprite)npcSprite);
					}
				}
			}
			// When the picked monster's hp reaches 0, the pick is cleared. With nothing picked and
			// not busy, a random monster is picked every 15000 ms of idle time.
			if(hasTarget>0 && GameState.getInstance().questTable!=null){
				if(pickedMonsterId!=0){
					NpcSprite target=getMonsterById(pickedMonsterId);
					if(target!=null && target.getHp()==0)
						pickedMonsterId=0;
				}else if(!isBusy){
					idleMillis+=delta;
					if(idleMillis>=15000){
						pickRandomMonster();
						idleMillis=0;
					}
				}
			}
			// Works the same way for auto-fight. The target is cleared when its tick counter
			// reaches 0, and a new npc is picked after 5000 ms without one.
			if(autoFight && GameState.getInstance().mapTable!=null){
				if(autoTargetId!=0){
					MapActor target=(MapActor)GameState.getInstance().mapTable.get(new Integer(autoTargetId));
					if(target!=null && target.getTickCounter()==0)
						autoTargetId=0;
				}else if(!isBusy){
					autoFightTimer+=delta;
					if(autoFightTimer>=5000){
						pickRandomNpc();
						autoFightTimer=0;
					}
				}
			}
			// At most one request is served per frame, in this order. The first three are one-shot
			// flags cleared here; they advance currentTargetIndex using argument pairs -1/-1, 1/1
			// and 3/3. primaryEnabled is not cleared in this method, so while it stays set,
			// menuItems is searched again from 0 every frame.
			if(secondaryEnabled){
				secondaryEnabled=false;
				dumpTargets(secondaryTargets,false);
				currentTargetIndex=selectTarget(secondaryTargets,currentTargetIndex+1,-1,-1,true);
				DebugLog.getInstance().log(new StringBuffer().append("Sel: ").append(currentTargetIndex).toString());
			}else if(openPanelFlag){
				openPanelFlag=false;
				dumpTargets(secondaryTargets,false);
				currentTargetIndex=selectTarget(secondaryTargets,currentTargetIndex+1,1,1,true);
				DebugLog.getInstance().log(new StringBuffer().append("Sel: ").append(currentTargetIndex).toString());
			}else if(pendingReload){
				pendingReload=false;
				dumpTargets(secondaryTargets,false);
				currentTargetIndex=selectTarget(secondaryTargets,currentTargetIndex+1,3,3,true);
				DebugLog.getInstance().log(new StringBuffer().append("Sel: ").append(currentTargetIndex).toString());
			}else if(primaryEnabled){
				dumpTargets(menuItems,true);
				selectTarget(menuItems,0,-1,-1,false);
			}
			if(refreshRequested)
				PlayerHero.instance.removeFinishedPopups();
			if(GameConfig.showHealthBars)
				EffectPlayer.getInstance().play((byte)1,delta);
			if(GameConfig.showDamageText)
				EffectPlayer.getInstance().play((byte)2,delta);
			advanceClock(delta);
			// timer runs first. Only when it is 0 does idleTimer count down, clearing
			// flagCountdown once 5000 ms or less remain. When both are spent, timerRunning is set
			// to false.
			if(timer>0){
				timer-=delta;
				if(timer<=0)
					timer=0;
			}else if(idleTimer>0){
				idleTimer-=delta;
				if(idleTimer<=5000)
					flagCountdown=false;
			}else{
				timerRunning=false;
			}
			releaseSkillBars();
			// float texts rise step by step; the next one starts once the previous has risen a line
			floatTextsBlock:
			if(floatTexts!=null){
				int i;
				i=0;
				// The scan stops at the first row that has not started. For example, with
				// fontHeight 12 a row rises 1, 7, 13 and so on, so it finishes after passing 60
				// (at 61, ten frames later). The next row starts once the previous row passes 12,
				// which takes two frames. Finishing the last row drops the whole array.
				for(i=0;i<floatTexts.length && floatTexts[i][2]!=0;i++){
					if(floatTexts[i][2]>0){
						floatTexts[i][2]+=6;
						if(floatTexts[i][2]>5*GameConfig.fontHeight){
							if(i==floatTexts.length-1){
								floatTexts=(int[][])null;
								break floatTextsBlock;
							}
							floatTexts[i][2]=-1;
						}
					}
				}
				if(i>0 && i<floatTexts.length && (floatTexts[i-1][2]>GameConfig.fontHeight || floatTexts[i-1][2]==-1))
					floatTexts[i][2]=1;
			}
			removeFinishedPopups();
			// Before the duel starts, a "seconds until start" toast appears at each whole second,
			// which needs the countdown to land on multiples of 1000. While the duel is active, a
			// remaining-time toast appears whenever duelTimeLeft is a multiple of duelDuration.
			// For example, 30000 ms with duelDuration 10000 toasts at 20000, 10000 and 0. A zero
			// duelDuration makes the modulo throw, and the outer catch then ends the frame.
			if(duelTimeLeft>0){
				duelCountdown-=100;
				if(duelActive){
					duelTimeLeft-=100;
					if(duelTimeLeft%duelDuration==0)
						MainScreen.getInstance().addToast(new StringBuffer().append("决斗剩余时间").append(duelTimeLeft/1000).append("秒").toString());
				}else if(duelCountdown<=0){
					// At the start, the countdown is set to the time left, and the duel's player
					// entry is woken. If that id equals GameState.tickCount, the hero targets
					// mapLoader.
					duelActive=true;
					duelCountdown=duelTimeLeft;
					MainScreen.getInstance().addToast("决斗开始！");
					MainScreen.getInstance().addToast(new StringBuffer().append("决斗剩余时间").append(duelTimeLeft/1000+1).append("秒").toString());
					if(GameState.getInstance().npcTable!=null){
						Player npcPlayer=(Player)GameState.getInstance().npcTable.get(new Integer(duelPlayerId));
						if(npcPlayer!=null){
							npcPlayer.awake=true;
							if(duelPlayerId==GameState.getInstance().tickCount)
								PlayerHero.instance.selectTarget(GameState.getInstance().mapLoader);
						}
					}
				}else if(duelCountdown>0 && duelCountdown%1000==0){
					MainScreen.getInstance().addToast(new StringBuffer().append(duelCountdown/1000).append("秒后开始决斗").toString());
				}
			}
			if(hintTimer>0){
				hintTimer-=delta;
				if(hintTimer<=0)
					hintText=null;
			}
			// moveStep and markerRow change only on devices that report pointer events.
			if(MainScreen.getInstance().hasPointerEvents){
				if(moveStep<4)
					moveStep++;
				else if(markerRow!=-1)
					markerRow=-1;
			}
			updateBarHeight();
			// While at least one whole second remains, the splash image keyed by lastMapId under
			// "prop" is loaded once. It is dropped once less than a second remains, so a startTime
			// of 3500 keeps the image for about 2500 ms.
			if(GameState.startTime/1000>0L){
				GameState.startTime-=delta;
				if(GameState.splashImage==null && GameState.startTime/1000>0L)
					GameState.splashImage=ImageLoader.load(new StringBuffer().append(GameState.lastMapId).append("").toString(),"prop");
				if(GameState.startTime/1000<=0L)
					GameState.splashImage=null;
			}
			if(effects!=null)
				releaseRadarIcons();
			// Because the reset to 0 happens only on the following frame, eventCount can sit below
			// zero for one frame.
			if(GameState.getInstance().eventCount>0)
				GameState.getInstance().eventCount-=delta;
			else
				GameState.getInstance().eventCount=0;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the cached images and drops the static instance reference.
	 */
	public void release(){
		if(imageCache!=null)
			imageCache.clear();
		instance=null;
	}

	public void setActive(boolean enabled){
		this.enabled=enabled;
	}

	/**
	 * Ends any duel and clears the auto-pick and auto-fight state. It navigates the screens only
	 * when no popup layer is open, then exits the map, releases the map view and pops the
	 * navigator. Finally it sets cooldown and range to -1 on each ItemSlot whose messageQueue
	 * index is listed in packetBuffer.
	 */
	public void resetBattleState(){
		endDuel(false);
		pickedMonsterId=0;
		autoTargetId=0;
		hasTarget=0;
		autoFight=false;
		if(MainScreen.getInstance().popupLayer==null){
			Navigator.getInstance().navigate(7);
			if(MainScreen.getInstance().menuLayer!=null)
				Navigator.getInstance().navigate((int)ChatManager.getInstance().returnScreen);
			Navigator.getInstance().navigate(4);
			Navigator.getInstance().navigate((byte)6);
		}
		exitMap();
		MapView.getInstance().release();
		Navigator.getInstance().pop();
		if(PlayerHero.instance.screenMode==5)
			ImageLoader.getInstance().clearCache();
		if(PlayerHero.instance.pendingTarget==null && PlayerHero.instance.pendingPath==null)
			GameState.getInstance().mpValues=null;
		if(GameState.getInstance().packetBuffer!=null){
			for(byte b=0;b<GameState.getInstance().packetBuffer.length;b++){
				((ItemSlot)GameState.getInstance().messageQueue.elementAt(GameState.getInstance().packetBuffer[b])).cooldown=-1;
				((ItemSlot)GameState.getInstance().messageQueue.elementAt(GameState.getInstance().packetBuffer[b])).range=-1;
			}
		}
	}

	/**
	 * Each request code is paired with a priority level for tryAcquireState, and its message opens
	 * only when that level is granted. Unlisted codes do nothing beyond resetting pendingAction.
	 */
	public void handleDialogRequest(byte request){
		pendingAction=0;
		switch(request){
			case 3:{
				// Slot priority follows this order: a map kind gives 20, an active map entry gives
				// 30, a pending target gives 0 and a pending path gives 10. With none of these, no
				// dialog is requested.
				if(GameState.getInstance().mapLoader!=null){
					if(GameState.getInstance().mapLoader.kind!=null)
						selectedSlot=20;
					else if(GameState.getInstance().mapLoader.active!=null)
						selectedSlot=30;
					else if(PlayerHero.instance.pendingTarget!=null)
						selectedSlot=0;
					else if(PlayerHero.instance.pendingPath!=null)
						selectedSlot=10;
					else
						break;
				}else if(PlayerHero.instance.pendingTarget!=null){
					selectedSlot=0;
				}else if(PlayerHero.instance.pendingPath!=null){
					selectedSlot=10;
				}else{
					break;
				}
				if(tryAcquireState(request,(byte)1))
					TradeScreen.getInstance().resetTimers(selectedSlot);
				break;
			}
			case -21:{
				if(tryAcquireState(request,(byte)3))
					TradeScreen.getInstance().openMessage(request,GameState.getInstance().tooltipText,(byte)2);
				break;
			}
			case 14:{
				if(tryAcquireState(request,(byte)3))
					TradeScreen.getInstance().openMessage(request,"是否退出游戏？",(byte)2);
				break;
			}
			case 6:{
				if(tryAcquireState(request,(byte)4)){
					if(MainScreen.getInstance().menuLayer!=null)
						Navigator.getInstance().navigate((int)ChatManager.getInstance().returnScreen);
					Navigator.getInstance().navigate(5);
					Navigator.getInstance().navigate(8);
					GameState.statusText="你已死亡，是否在最近的复活点重生？";
					TradeScreen.getInstance().openMessage(request,GameState.statusText,(byte)2);
				}
				break;
			}
			case 8:{
				if(tryAcquireState(request,(byte)5))
					TradeScreen.getInstance().rebuildList();
				break;
			}
			case 18:{
				if(tryAcquireState(request,(byte)2)){
					StringBuffer sb=new StringBuffer();
					sb.append(GameState.getInstance().titleText);
					if(GameState.getInstance().isVisible)
						sb.append("希望成为你的徒弟");
					else
						sb.append("想要收你为徒");
					sb.append("，是否愿意？");
					TradeScreen.getInstance().openMessage(request,sb.toString(),(byte)2);
				}
				break;
			}
			case 17:{
				if(tryAcquireState(request,(byte)2))
					TradeScreen.getInstance().openMessage(request,"确定取消个人商店吗？",(byte)2);
				break;
			}
			case 1:{
				if(tryAcquireState(request,(byte)1)){
					// terrainCode must be a valid index into routeNames, or the lookup throws.
					String routeName=MapView.getInstance().routeNames[PlayerHero.instance.terrainCode];
					TradeScreen.getInstance().openMessage(request,new StringBuffer().append("是否前往").append(routeName).append("？").toString(),(byte)2);
				}
				break;
			}
			case 4:{
				if(tryAcquireState(request,(byte)1)){
					pendingAction=1;
					TradeScreen.getInstance().openMessage(request,"正在加载地图...",(byte)2);
				}
				break;
			}
			case 9:{
				if(tryAcquireState(request,(byte)3)){
					// Besides showing the message, this resets retryCount and timeout to -1,
					// clears equipSlots, and drops the language and string tables.
					TradeScreen.getInstance().openMessage((byte)9," ",(byte)9);
					GameState.getInstance().retryCount=-1;
					GameState.getInstance().timeout=-1;
					GameState.getInstance().equipSlots=0;
					GameState.getInstance().langTable=null;
					GameState.getInstance().stringTable=null;
				}
				break;
			}
		}
	}

	/**
	 * Opens free text at the lowest priority level, 1.
	 */
	public void showDialog(byte request,String text){
		pendingAction=0;
		if(tryAcquireState(request,(byte)1))
			TradeScreen.getInstance().openMessage(request,text,(byte)2);
	}

	/**
	 * Requests 9, 8 and 6 first reset the screens. With a dialog layer open and last event 10,
	 * anything except request 9 is refused. A higher level pre-empts the current one; if the
	 * current level is 2 or 3, dispatchAction(lastEvent,true) runs first. A lower or different
	 * level of 2 or 3 gets dispatchAction(request,false), and an equal level is granted again. For
	 * example, flag 2 with level 4 returns true, while flag 2 with level 1 returns false without
	 * dispatching. With no dialog layer, the level is always granted.
	 */
	public boolean tryAcquireState(byte request,byte state){
		int i1=0;
		int i2=0;
		if(request==(byte)9 || request==(byte)8 || request==(byte)6){
			if(MainScreen.getInstance().menuLayer!=null)
				Navigator.getInstance().navigate((int)ChatManager.getInstance().returnScreen);
			Navigator.getInstance().navigate(5);
			Navigator.getInstance().navigate(8);
		}
		if(MainScreen.getInstance().dialogLayer!=null){
			byte currentState=TradeScreen.getInstance().flag;
			byte lastEvent=TradeScreen.getInstance().lastEvent;
			if(TradeScreen.getInstance().lastEvent==(byte)10 && request!=(byte)9){
				if(state==2 || state==3 || state==5)
					dispatchAction(request,false);
				return false;
			}
			if(state>currentState){
				if(currentState==2 || currentState==3)
					dispatchAction(lastEvent,true);
				TradeScreen.getInstance().flag=state;
				return true;
			}
			if(state==2 || state==3){
				dispatchAction(request,false);
			}else if(state==currentState){
				TradeScreen.getInstance().flag=state;
				return true;
			}
			return false;
		}
		Navigator.getInstance().navigate((byte)7);
		TradeScreen.getInstance().flag=state;
		return true;
	}
}
