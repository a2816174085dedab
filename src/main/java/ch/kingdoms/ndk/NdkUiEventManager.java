/*
 * Bridges the native game engine and the Android UI. The native methods declared here read and
 * change game state, such as the inventory, quests, save slots, the colosseum and options. The
 * static Java methods update on-screen views: most change a view's data on the calling thread and
 * then post a Runnable to s_handler, which shows, closes or invalidates the popup on the handler's
 * thread. init must run before any method that touches the activity, the surface view, the HUD,
 * the d-pad or the caption views, because those live in static fields that only init sets. Text
 * from native code arrives as short arrays, which are turned into bytes by
 * NdkTextLoader.shortArrayToByteArray and decoded as UTF-16.
 */
package ch.kingdoms.ndk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import ch.android.api.network.ChNetwork;
import ch.android.api.network.ChResultPacket;
import ch.android.api.ui.ChColosseumResultView;
import ch.android.api.ui.ChColosseumView;
import ch.android.api.ui.ChDungeonResultView;
import ch.android.api.ui.ChHuntingView;
import ch.android.api.ui.ChImageView;
import ch.android.api.ui.ChPopUpEditTextView;
import ch.android.api.ui.ChPrisonBreakTimeView;
import ch.android.api.ui.ChStaffRollView;
import ch.android.api.ui.ChTypingAndScrollTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.android.lib.openfeint.ChOpenFeint;
import ch.kingdoms.android.ChGLSurfaceView;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.android.dpad.Dpad;
import ch.kingdoms.android.network.ChPacketFactory;
import ch.kingdoms.android.ui.CaptionUi;
import ch.kingdoms.android.ui.RaceUi;
import ch.kingdoms.android.ui.RealTimeUpdateUi;
import ch.kingdoms.kor.KingdomsActivity;
import ch.kingdoms.ndk.data.HeroSkill;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.ItemRes;
import ch.kingdoms.ndk.data.QuestDatas;
import ch.kingdoms.ndk.data.QuickSlotsData;
import ch.kingdoms.ndk.data.SaveSlotInfo;

import com.openfeint.api.R;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class NdkUiEventManager {

	/**
	 * Set only by init. It serves as the context for every popup and as the source of the
	 * application context for each view built here.
	 */
	static KingdomsActivity s_activity;
	static DisplayInfo s_di;

	/**
	 * Ids given to the colosseum popups with setId after ChViewGen.popUp returns.
	 */
	public static final int ID_COLOSSEUM_LAYOUT = 20001;
	public static final int ID_COLOSSEUM_RESULT_LAYOUT = 20002;
	
	/**
	 * Ids given to the hunting and prison-break popups. Both are placed with a density-scaled
	 * extra argument to ChViewGen.popUp.
	 */
	public static final int ID_HUNTING_LAYOUT = 10001;
	public static final int ID_PRISONBREAK_TIME_LAYOUT = 10002;
	
	private static RealTimeUpdateUi s_realTimeUpdateUi;
	private static ChGLSurfaceView s_surfaceView;
	private static Dpad s_dpad;
	private static CaptionUi s_captionUi;
	private static ChTypingAndScrollTextView s_typingAndScrollTextView;
	
	/**
	 * Handler() binds to the Looper of the thread that initialises this class. Every posted
	 * Runnable runs there in FIFO order, so a close posted before a show also runs first.
	 */
	static Handler s_handler = new Handler();
	
	private static ChColosseumView s_colosseumView;
	public static ChHuntingView s_huntingView;
	public static ChPrisonBreakTimeView s_prisonBreakTimeView;
	static ChColosseumResultView s_colosseumResultView;
	static ChDungeonResultView s_dungeonResultView;
	private static int s_score;

	/**
	 * Tracks whether the GL surface view is resumed. init sets it to true, and pauseGamePlay and
	 * resumeGamePlay flip it so that each of them acts only once per transition.
	 */
	private static boolean s_isRun = false;

	/**
	 * Given to ChViewGen.closePopUpViews when the race count or result popups are removed.
	 */
	private static final int ID_RACE_UI = 50000;
	
	private static RaceUi s_raceUi;
	private static ChStaffRollView s_staffRollUi;
	private static RaceCountView s_raceContView;
	/**
	 * Latest count passed to raceCountUpdate. raceCountRunnable reads it when it runs, so if
	 * several updates are posted before it runs, only the newest value is shown.
	 */
	private static int raceCountNum;
	static RaceResultView s_raceResultView;
	
	/**
	 * Stores the activity, the display info and the HUD components in static fields and marks the
	 * surface as running. Every method that dereferences these fields depends on this call having
	 * happened first.
	 */
	public static void init(KingdomsActivity _activity, DisplayInfo di,
			ChGLSurfaceView _chGlSurfaceView, RealTimeUpdateUi _realTimeUpdateUi, Dpad _dpad,
			CaptionUi _captionUi, ChTypingAndScrollTextView typingAndScrollTextView) {
		s_activity = _activity;
		s_di = di;
		s_surfaceView = _chGlSurfaceView;
		s_realTimeUpdateUi = _realTimeUpdateUi;
		s_dpad = _dpad;
				
		s_isRun = true;
		
		s_captionUi = _captionUi;
		s_typingAndScrollTextView = typingAndScrollTextView;
	}

	/**
	 * Asks native code for slots 0 to 3 in order, so index i of the returned array describes save
	 * slot i.
	 */
	public static SaveSlotInfo[] getSaveSlotInfos(){
		SaveSlotInfo[] ssis = new SaveSlotInfo[] {
			callNativeGetSaveSlotInfo(0),
			callNativeGetSaveSlotInfo(1),
			callNativeGetSaveSlotInfo(2),
			callNativeGetSaveSlotInfo(3),
		};
		
		return ssis;
	}
	
	public static boolean isSurfaceViewRun(){
		return s_isRun;
	}

	/**
	 * Calls onPause only when s_isRun is true, so repeated calls are no-ops. resumeGamePlay is the
	 * mirror image.
	 */
	public static void pauseGamePlay(){
		if(s_isRun){
			s_surfaceView.onPause();
			s_isRun = false;
		}
	}
	
	public static void resumeGamePlay(){
		if(!s_isRun){
			s_surfaceView.onResume();
			s_isRun = true;
		}
	}
	
	/**
	 * Returns null when native code gives no array. The value also stays null if the UTF-16
	 * charset lookup throws, which is logged and swallowed.
	 */
	public static String getCaptionTxt(int _index){
		short [] shorts = callNativeScrTxt(_index);
		String caption = null;
		
		if(shorts != null){
			try {
				// Java's "UTF-16" decoder honours a leading byte-order mark and otherwise reads
				// the bytes as big-endian.
				caption = new String(NdkTextLoader.shortArrayToByteArray(shorts), "UTF-16");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return caption;
	}
	
	public static String getCaptionName(){
		short [] shorts = getCharacterName();
		String name = null;
		
		if(shorts != null){
			try {
				name = new String(NdkTextLoader.shortArrayToByteArray(shorts), "UTF-16");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return name;
	}
	
	private native static short[] getCharacterName();
	private native static short[] callNativeScrTxt(int index);
    private native static void callNativePauseGamePlay();
    private native static void callNativeResumeGamePlay();
    
    public native static void setToGamePlayFromBlacksmith();
    public native static void setGameSpeedUp();
    public native static void setGmaeSpeedDown();
    public native static void setGameSpeedLevel(int level);
    public native static void setSoundOn(boolean isOn);
    public native static void setVibration(int vibration);
    public native static int getVibration();
    public native static void saveOptions();
    public native static boolean isAutoRoutingOn();
    public native static void setAutoRouting(boolean isOn);
    public native static boolean isDeletable(int itemNum);
    public native static boolean checkSocketResetable(int index);
    public native static boolean useSocketReset(int index);
    public native static boolean useSocketOpen(int index);
    public native static boolean isSocketOpenable();
    public native static boolean useGambleRing(int index);
    public native static boolean useSetGamble(int index);
    public native static boolean useSetGambleAll(int index);
    public native static void unSet_Game();
    
    public native static void townScroll();
    public native static void useWarpGate(int index);
	public native static boolean useSaveItem(int index);
	public native static boolean isIdentityUsable();
	public native static void initMonHp();
	public native static int getInvenItemNameColor(int index);
	public native static int getStoreInvenItemNameColor(int index);
	public native static int getGameSpeedLevel();
	public native static int getMaxGameSpeedLevel();
	public native static boolean isSaveAvailable();
	public native static void setSecondPlay();
	
	
	public native static int getWarpGateNum();
	
	public native static boolean isExistAngryRing();
	
	public native static boolean isWarpGateUsable(int index);
	
	private native static SaveSlotInfo callNativeGetSaveSlotInfo(int slot);
	public native static int getCurrentSaveSlotIndex();
	
	public native static boolean useCallWhale();
	public native static boolean inputCancelable();
	
	public native static HeroStatus callNativeGetHeroInfo();
		
	public native static QuestDatas callNativeGetQuestDatas();
	
	public native static void callNativeQuestGiveUp(int index);
	public native static QuickSlotsData callNativeGetQuickSlotsData();
	public native static void callNativeSetQuickSlot(int slotIndex, int type, short index);
	public native static void callNativeSetCleanQuickSlot(int slotIndex);
	public native static boolean callNativeIsSlotA();
		
	public native static short[] callNativeQuestTxt();
	public native static short[] callNativeQuestName();
	public native static boolean callNativeCheckUseItem(int index);
	public native static Inven callNativeGetInven();
	public native static Inven callNativeStoreInven();
	public native static boolean callNativeUseItem(int index);
	public native static void callNativeEquipItem(int index, int type);
	public native static boolean sellItem(int index, int itemCount);
	
	public native static boolean callNativeDeleteItem(int index, int count);
	public native static void callNativeCalHeroInfo(HeroStatus hs);
	public native static HeroStatus callNativeGetTempHeroInfo(int slotIndex, int invenIndex);
	public native static int callNativeIsBlackSmithAvailable(int skillId);
	public native static int callNativeGetBlackSmithResult(int skillId, int matNum, int itemNum);
	public native static int callNativeGetWareHouseMoney();
	public native static Inven callNativeWareHouseInven();
	public native static int callNativeInWareHouseItem(int index, int count);
	public native static int callNativeOutWareHouseItem(int index, int count);
	public native static int callNativeDeleteWareHouseItem(int index, int count);
	public native static int callNativeWithdrawMoney(int monetValue);
	public native static int callNativePositMoney(int monetValue);
	public native static boolean saveGame();
	public native static void callNativeNP_setGetNetItem(byte[] item);
	public native static int callNativeWithdrawItem(int index, int count);
	public native static ItemRes callNativeGetItemRes(int index);
	public native static int isColosseumUsable(boolean isColosseum);
	public native static void gameOverDead();
	public native static void enterDungeon();
	public native static boolean isMainQuest();
	public native static int getMainState();
	public native static boolean purchaseBrandItem(int index);
	public native static boolean isBuyableBrandItem(int index, int count);
	public native static int buyItem(int index, int equipType);
	public native static boolean isItemExist(int index);
	public native static int getColosseumNum();
	public native static int getColosseumScore();
	
	public native static int getColosseumInMoney();
	
	public native static boolean isPurcahsableBag();
	public native static Inven callNativeBrandShopInven();
	public native static int callNativeBuyBrandItem(int index, int type);
	public native static void callNativeUnsetBrandShopInven();
	public native static short getQuestFlagPosInWorldMap();
	public native static short getHeroPosInWorldMap();
	public native static int getInvenCount();
	public native static int getEmptyInvenCount();
	public native static int selectArea(int area);
	public native static short getQuestFlagPosInArea();
	public native static short getHeroPosInArea();
	public native static int selectSubArea(int area);
	public native static short [] getSubAreaName(int area);
	public native static short [] getAreaName(int area);
	public native static void reviveHero(boolean isPure);
	public native static int getTownPortalState();
	public native static void playResultGameEffSound();
	public native static void playTitleBgSound();
	public native static int getColosseumInLimitLv();
	public native static void startNewGame(int slot);
	public native static boolean identifyItem(int index, int scrollIndex);
	public native static void setTownPortal();
	
	
	public native static void callNativeSetSkills(HeroSkill skills);
	
	public native static short [] callNativeGetEquipItems();
	
	public native static HeroSkill callNativeGetSkills();
	
	
	public native static void startLoadGame(int slot);
	

	/**
	 * Computes an effective level requirement, compares it with the hero level from native code,
	 * and either equips the item through native code or shows a level-limit popup whose OK button
	 * runs _ocl. Returns true only when the equip call was made.
	 */
	public static boolean equipItem(Inven.Item _item, int _itemType, 
			final View.OnClickListener _ocl) {

		boolean isEquiped = false;
		HeroStatus heroStatus = callNativeGetHeroInfo();
		int tmpLimitLv = _item.limitLv;
		// The subtype picks which equipOption entry lowers the requirement; only positive values
		// count. Example: limitLv 30, subType 0 and equipOption[10] = 5 give 25, so a level 26
		// hero can equip. Subtype 2 keeps limitLv, and any other subtype needs only level 1.
		if(_item.subType == 0){
			tmpLimitLv -= _item.equipOption[10] > 0 ? _item.equipOption[10] : 0;
		}
		else if(_item.subType == 1){
			tmpLimitLv -= _item.equipOption[7] > 0 ? _item.equipOption[7] : 0;
		}
		else if(_item.subType == 2){
			tmpLimitLv = _item.limitLv;
		}
		else {
			tmpLimitLv = 1;
		}

		if(tmpLimitLv > heroStatus.getLevel()){
			ChViewGen.popUpOkView(s_activity, R.string.confirm_disallow_equip_level_limit, _ocl);
		}
		else {
			callNativeEquipItem(_item.index, _itemType);
			isEquiped = true;
		}

		return isEquiped;
	}


	/**
	 * Returns true as soon as the yes/no dialog is requested, before the user answers. Any actual
	 * deletion is left to _okCallback.
	 */
	public static boolean deleteItem(final Inven.Item _item, final View.OnClickListener _okCallback) {
		ChViewGen.popUpConfirmYesNoView(s_activity, 
				R.string.confirm_is_delete,
				_okCallback);
		
		return true;
	}

	/**
	 * Unlike getCaptionTxt, this does not check for null. The empty-string default survives only
	 * when decoding throws UnsupportedEncodingException. getQuestTxt and getGameTipTxt follow the
	 * same pattern.
	 */
	public static String getQuestName() {
		short [] shortStr = callNativeQuestName();
		String questName = "";
		
			
		try {
			questName = new String(NdkTextLoader.shortArrayToByteArray(shortStr), "UTF-16");
						
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return questName;
	}

	public static String getQuestTxt(){
		short [] shortStr = callNativeQuestTxt();
		String questTxt = "";
		
			
		try {
			questTxt = new String(NdkTextLoader.shortArrayToByteArray(shortStr), "UTF-16");
						
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return questTxt;
	}
	
	public static String getGameTipTxt(){
		short [] shortStr = callNativeGameTip();
		String gameTip = "";

		try {
			gameTip = new String(NdkTextLoader.shortArrayToByteArray(shortStr), "UTF-16");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return gameTip;
	}
	
	public static native short[] callNativeGameTip();
	
	/**
	 * new String(byte[]) decodes with the platform default charset, not with the UTF-16 used for
	 * native text elsewhere here.
	 */
	public static String decodeUnicodeBytes(byte[] value) {
		String s = new String(value);
		return s;
	}
	
	public static void startBuff(int buffIndex){
		setBuff(buffIndex, true);
	}

	public static void endBuff(int buffIndex){
		setBuff(buffIndex, false);
	}
	
	
	public static void startBuffBlink(int buffIndex){
		setBuffBlink(buffIndex, true);
	}

	public static void endBuffBlink(int buffIndex){
		setBuffBlink(buffIndex, false);
	}
	

	/**
	 * Changes the HUD model on the calling thread and posts only the repaint. It does nothing
	 * until init has supplied a RealTimeUpdateUi. The other HUD update methods below follow the
	 * same pattern.
	 */
	public static void setBuff(int buffIndex, boolean isBuff){
		if (s_realTimeUpdateUi != null) {
			s_realTimeUpdateUi.setBuff(buffIndex, isBuff);
			s_handler.post(m_updateHeroHpSpTp);
		}
	}

	public static void setBuffBlink(int buffIndex, boolean isBuffBlink){
		if (s_realTimeUpdateUi != null) {
			s_realTimeUpdateUi.setBuffBlink(buffIndex, isBuffBlink);
			s_handler.post(m_updateHeroHpSpTp);
		}
	}
	
	public static void updateHeroMaxHpSpTp(int level, int maxHp, int maxSp, int maxTp) {
		if (s_realTimeUpdateUi != null) {
			s_realTimeUpdateUi.updateHeroMaxHpSpTp(level, maxHp, maxSp, maxTp);
			s_handler.post(m_updateHeroHpSpTp);
		}
	}
	
	public static void updateHeroHpSpTp(int hp, int hpPercent, int sp, int spPercent, int tp) {
		if (s_realTimeUpdateUi != null) {
			s_realTimeUpdateUi.updateHeroHpSpTp(hp, hpPercent, sp, spPercent, tp);
			s_handler.post(m_updateHeroHpSpTp);
		}
	}

	/**
	 * Shared Runnables reused for every post, so no objects are allocated per update. They
	 * dereference s_realTimeUpdateUi without a check, so they rely on the poster's null test.
	 */
	private static Runnable m_updateHeroHpSpTp = new Runnable() {
		@Override
		public void run() {
			s_realTimeUpdateUi.invalidateHeroHpSpTpView();
		}
	};
	
	private static Runnable m_updateMonsterHp = new Runnable() {		
		@Override
		public void run() {
			s_realTimeUpdateUi.invalidateMonsterHpView();		
		}
	};

	private static Runnable m_updateExp = new Runnable() {		
		@Override
		public void run() {
			s_realTimeUpdateUi.invalidateExpView();
		}
	};

	/**
	 * Posted with a delay by updateMonsterHp once HP reaches zero, so the bar stays visible for a
	 * moment before it hides.
	 */
	private static Runnable m_invisibleMonsterHp = new Runnable() {
		@Override
		public void run() {
			s_realTimeUpdateUi.setMonsterHpVisible(View.INVISIBLE);
		}
	};

	private static Runnable m_visibleMonsterHp = new Runnable() {
		@Override
		public void run() {
			s_realTimeUpdateUi.setMonsterHpVisible(View.VISIBLE);
			s_realTimeUpdateUi.invalidateMonsterHpView();		
		}
	};

	public static void updateHeroExp(int maxExp, int exp) {
		if (s_realTimeUpdateUi != null) {
			s_realTimeUpdateUi.updateHeroExp(maxExp, exp);
			s_handler.post(m_updateExp);
		}
	}

	/**
	 * Repaints the monster bar, and when hp is exactly 0 it also schedules the hide 600 ms later.
	 */
	public static void updateMonsterHp(int hp) {
		if (s_realTimeUpdateUi != null) {
			s_realTimeUpdateUi.updateMonsterHp(hp);
			s_handler.post(m_updateMonsterHp);
			
			if (hp == 0) {
				s_handler.postDelayed(m_invisibleMonsterHp, 600);
			}
		}
	}

	/**
	 * Decodes the UTF-16 monster name on the calling thread, then posts a Runnable that makes the
	 * bar visible and repaints it. If decoding throws, the monster is not set and the bar is not
	 * shown.
	 */
	public static void setMonster(short [] monsterName, int ilvl, int hp) {
		if (s_realTimeUpdateUi != null) {
			try {
				s_realTimeUpdateUi.setMonster(new String(NdkTextLoader.shortArrayToByteArray(monsterName), "UTF-16"), ilvl, hp);
				s_handler.post(m_visibleMonsterHp);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * The view is built, set to state 0 and popped up entirely on the handler thread.
	 * s_colosseumView therefore stays null until that Runnable runs, and update calls made before
	 * then are skipped.
	 */
	public static void showColosseumView() {
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				s_colosseumView = new ChColosseumView(s_activity.getApplicationContext(), s_di);
				s_colosseumView.update(0);
				ChViewGen.popUp(s_activity, s_colosseumView).setId(ID_COLOSSEUM_LAYOUT);
			}
		});
	}

	public static void closeColosseumView() {
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				if (s_colosseumView != null) {
					ChViewGen.closePopUpView();
					s_colosseumView = null;
				}
			}
		});
	}

	/**
	 * Forwards the state to the colosseum view and repaints it if the view exists, then runs
	 * state-specific steps. States 4 to 8 do extra work, and any other value only updates the
	 * view.
	 */
	public static void updateColosseumState(int _state) {
		if(s_colosseumView != null)
		{
			s_colosseumView.update(_state);
			s_handler.post(invalidateColosseumView);
		}
		
		switch (_state) {
		case 4:
			// fight over: close the colosseum view after a delay
			s_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (s_colosseumView != null) {
						ChViewGen.closePopUpView();
						s_colosseumView = null;
					}
				}
			}, 5000);
			break;

		// State 5 replaces the result view. The new instance is created at once on the calling
		// thread but is not shown until state 6.
		case 5:
			if(s_colosseumResultView != null){
				// The old instance is captured so the posted close clears the field only if it
				// still points to that instance. Because the field is reassigned right after this
				// post, the new view survives.
				final ChColosseumResultView oldResultView = s_colosseumResultView;
				s_handler.post(new Runnable() {
					@Override
					public void run() {
						ChViewGen.closePopUpView();
						if (s_colosseumResultView == oldResultView) {
							s_colosseumResultView = null;
						}
					}
				});
			}
			s_colosseumResultView = new ChColosseumResultView(s_activity.getApplicationContext(), s_di);
			break;
		// State 6 shows the prepared result view with id 20002, makes a tap on it send an OK
		// input, and submits the colosseum score to a leaderboard.
		case 6:
			if(s_colosseumResultView != null){
				s_handler.post(new Runnable() {
					@Override
					public void run() {
						ChViewGen.popUp(s_activity, s_colosseumResultView).setId(ID_COLOSSEUM_RESULT_LAYOUT);
						s_colosseumResultView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NdkInputManager.inputOk();
							}
						});
						
						// The leaderboard id is chosen by getColosseumNum for values 0 to 7. Any
						// other value keeps the initial id, which equals the one for 0.
						String leaderBoardId = "1116947";
						switch (getColosseumNum()) {
						case 0:
							leaderBoardId = "1116947";
							break;
						case 1:
							leaderBoardId = "1116957";
							break;
						case 2:
							leaderBoardId = "1116967";
							break;
						case 3:
							leaderBoardId = "1116977";
							break;
						case 4:
							leaderBoardId = "1116987";
							break;
						case 5:
							leaderBoardId = "1116997";
							break;
						case 6:
							leaderBoardId = "1117007";
							break;
						case 7:
							leaderBoardId = "1117017";
							break;
						}
						// Both the colosseum number and the score are read on the handler thread
						// at the moment the Runnable runs, not when state 6 arrived.
						ChOpenFeint.registerScore(s_activity, leaderBoardId, getColosseumScore(), null, null);
					}
				});
			}
			break;
		
		// State 7 closes any result popup and then shows an OK popup with game-menu text 158. Both
		// posts run in that order on the handler thread.
		case 7:
			if(s_colosseumResultView != null){
				s_handler.post(new Runnable() {
					@Override
					public void run() {
						ChViewGen.closePopUpView();
						s_colosseumResultView = null;
					}
				});
			}
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					ChViewGen.popUpOkView(s_activity, NdkTextLoader.getGameMenuTxt(158), new View.OnClickListener() {
						// Guards against double taps, so only the first tap closes the popup and
						// sends one OK input.
						private boolean isClicked = false;
						
						@Override
						public void onClick(View v) {
							if(!isClicked){
								isClicked = true;
								ChViewGen.closePopUpView();
								NdkInputManager.inputOk();
							}
						}
					});
				}
			});
			break;
			
		// State 8 closes any result popup and then posts inputCancel. Because the posts run in
		// FIFO order, the popup is gone before the cancel is processed.
		case 8:
			if(s_colosseumResultView != null){
				s_handler.post(new Runnable() {
					@Override
					public void run() {
						ChViewGen.closePopUpView();
						s_colosseumResultView = null;
					}
				});
			}
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					NdkInputManager.inputCancel();
				}
			});			
			break;
		
		}
	}
	
	
	/**
	 * Sends a rank-registration packet built from the phone number, the colosseum number plus 4
	 * and the hero job plus 3 (each cast to a byte), and the colosseum score. For example,
	 * colosseum 2 and job 1 send 6 and 4.
	 */
	static void registerRank(ChNetwork network, ChPacketFactory packetFac, String phoneNumber, final ProgressDialog pd) {
		HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
		ChPacketFactory.ChPacket pk3 = packetFac.createRegisterRank(new ChPacketFactory.OnResultListener() {
			@Override
			public void onResult(ChResultPacket resultPacket) {
				// Results 10000 and 10030 post an OK popup with network text 108 or 109. Any other
				// code shows the generic error popup.
				switch (resultPacket.getResult()) {
				case 10000:
					s_handler.post(new Runnable() {
						@Override
						public void run() {
							ChViewGen.popUpOkView(s_activity, NdkTextLoader.getNetworkTxt(108));
						}
					});
					break;
				case 10030:
					s_handler.post(new Runnable() {
						@Override
						public void run() {
							ChViewGen.popUpOkView(s_activity, NdkTextLoader.getNetworkTxt(109));
						}
					});
					break;
				default:
					popUpErrorInRegisterColosseumRank();
					break;
				}
				// Runs after every result code, so the input is cancelled and the progress dialog
				// is dismissed whatever the server answered.
				NdkInputManager.inputCancel();
				pd.dismiss();
				}
		}, 
		phoneNumber, (byte) (getColosseumNum()+4), (byte) (hero.getJob()+3), getColosseumScore());
		pk3.sendPacket(network);
	}
	
	
	/**
	 * Shows an edit-text popup asking for an id and dismisses the progress dialog once that popup
	 * is up. Its buttons either submit the id or close the popup and disconnect from the network.
	 */
	private static void popUpRegisterNewMember(final ChNetwork network, final ChPacketFactory packetFac, final String phoneNumber, final ProgressDialog pd) {
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				// Records the layer level this popup will occupy, one above the current one.
				final int layerLvel = ChViewGen.getEventLayerLevel() + 1;
				final ChPopUpEditTextView editTxtPopUp = new ChPopUpEditTextView(s_activity.getApplicationContext(), s_di, R.drawable.popup_ok_big, NdkTextLoader.getGameMenuTxt(218));
				ChViewGen.popUp(s_activity, editTxtPopUp);
				pd.dismiss();
				editTxtPopUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks are handled only while this popup is the top layer, so taps that
						// reach it while another popup sits above it are ignored.
						if (layerLvel == ChViewGen.getEventLayerLevel()) {
							switch (v.getId()) {
							case 10050:
								popUpRegisterId(editTxtPopUp, network, packetFac, phoneNumber);
								break;
							case 10052:
								ChViewGen.closePopUpView();
								network.disconnect();
								break;
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Checks the entered id before it sends anything. A null or empty id shows text 218, and an id
	 * longer than 8 characters shows text 221; for example, "abcdefghi" (9 characters) is
	 * rejected. Only ids of 1 to 8 characters reach the network.
	 */
	static void popUpRegisterId(final ChPopUpEditTextView editTxtPopUp, final ChNetwork network, final ChPacketFactory packetFac, final String phoneNumber) {
		String idStr = editTxtPopUp.getEditText();
		if (idStr == null || idStr.length() == 0) {
			ChViewGen.popUpOkView(s_activity, NdkTextLoader.getGameMenuTxt(218), new View.OnClickListener() {
				private boolean isClicked = false;
				
				@Override
				public void onClick(View v) {
					if(!isClicked){
						isClicked = true;
						ChViewGen.closePopUpView();
					}
				}
			});
			
		} else if(idStr.length() > 8){
			ChViewGen.popUpOkView(s_activity, NdkTextLoader.getGameMenuTxt(221), new View.OnClickListener() {
				private boolean isClicked = false;
				
				@Override
				public void onClick(View v) {
					if(!isClicked){
						isClicked = true;
						ChViewGen.closePopUpView();
					}
				}
			});
		} else {
			// VERSION stays 0 if the package lookup throws NameNotFoundException, and the packet
			// is still sent with that value.
			int VERSION = 0;
			try {
				PackageInfo pInfo = s_activity.getPackageManager().getPackageInfo(s_activity.getPackageName(), 0);
				VERSION = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			ChPacketFactory.ChPacket packet = packetFac.createRegisterMember(new ChPacketFactory.OnResultListener() {
				@Override
				public void onResult(ChResultPacket resultPacket) {
					// Only codes 10000, 10006 and 10007 show a popup. Any other result code is
					// silently ignored here.
					switch(resultPacket.getResult()) {
					case 10000 :
						ChViewGen.popUpOkView(s_activity, NdkTextLoader.getGameMenuTxt(215),new View.OnClickListener() {
							private boolean isClicked = false;
							
							@Override
							public void onClick(View v) {
								if(!isClicked){
									isClicked = true;
									// Two closes remove this OK popup and the edit-text popup
									// beneath it before the rank registration starts with a new
									// progress dialog.
									ChViewGen.closePopUpView();
									ChViewGen.closePopUpView();
									registerRank(network, packetFac, phoneNumber, ProgressDialog.show(s_activity, NdkTextLoader.getGameMenuTxt(189), NdkTextLoader.getNetworkTxt(2)));
								}
							}
						});
						break;
						
					case 10006 :
						ChViewGen.popUpOkView(s_activity, NdkTextLoader.getGameMenuTxt(216), new View.OnClickListener() {
							private boolean isClicked = false;
							
							@Override
							public void onClick(View v) {
								if(!isClicked){
									isClicked = true;
									ChViewGen.closePopUpView();
								}
							}
						});
						break;
						
					case 10007 :
						ChViewGen.popUpOkView(s_activity, NdkTextLoader.getGameMenuTxt(217), new View.OnClickListener() {
							private boolean isClicked = false;
							
							@Override
							public void onClick(View v) {
								if(!isClicked){
									isClicked = true;
									ChViewGen.closePopUpView();
								}
							}
						});
						break;
						
					}
				}
				}, 
				phoneNumber, idStr, Build.MODEL, VERSION);
			packet.sendPacket(network);
		}
	}
	
	/**
	 * The OK handler closes popups until the event layer level reaches 0, which clears the whole
	 * popup stack and not just this dialog.
	 */
	static void popUpErrorInRegisterColosseumRank() {
		ChViewGen.popUpOkView(s_activity, NdkTextLoader.getNetworkTxt(1), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				while(ChViewGen.getEventLayerLevel()>0) {
					ChViewGen.closePopUpView();
				}
			}
		});		
	}
	
	public static void hideColosseumUi() {
		setColosseumVisibility(View.INVISIBLE);
	}

	public static void showColosseumUi() {
		setColosseumVisibility(View.VISIBLE);
	}
	
	/**
	 * The outer null checks avoid posting when there is no view. The inner checks are needed
	 * because the view may be closed and nulled before the posted Runnable runs.
	 */
	private static void setColosseumVisibility(final int visible) {
		
		if(s_colosseumView != null) {
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					if(s_colosseumView != null) {
						s_colosseumView.setVisibility(visible);
					}					
				}
			});		
		}
		
		if(s_colosseumResultView != null) {
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					if(s_colosseumResultView != null) {
						s_colosseumResultView.setVisibility(visible);
					}					
				}
			});		
		}
		
	}
	
	/**
	 * 콜로세움 준비 시간을 보여주는 view를 업데이트 한다.
	 */
	public static void updateColosseumFightWaitFrm(int stageNum, int fightWiatFrm){
		if(s_colosseumView != null) {
			s_colosseumView.updateFightingWaitFrm(stageNum, fightWiatFrm);
			s_handler.post(invalidateColosseumView);		
		}
	}
	
	public static void updateColosseumTimeAndScore(int _time, int _score) {
		if(s_colosseumView != null) {
			s_colosseumView.update(_time, _score);
			s_handler.post(invalidateColosseumView);		
		}
	}
	
	private static Runnable invalidateColosseumView = new Runnable() {
		@Override
		public void run() {
			if (s_colosseumView != null) {
				s_colosseumView.invalidate();
			}
		}		
	};
	
	/**
	 * 콜로세움 종료시 결과 View 업데이트 (성공 여부와 오르는 레벨 별 보너스)
	 */
	public static void updateColosseumFightScoreFrm(int frm, int lvBonus, int score){
		if(s_colosseumResultView != null) {
			s_colosseumResultView.updateFightingScoreFrm(frm, lvBonus, score);
			s_score = score;
			s_handler.post(invalidateColosseumResultView);		
		}
	}
	/**
	 * 콜로세움 종료시 결과 View 업데이트 (보상EXP, 보상 인벤무게, 울타리)
	 */
	public static void updateColosseumScore(int rewardExp, int invenNum, int rewardFence){
		if(s_colosseumResultView != null) {
			s_colosseumResultView.updateScore(rewardExp, invenNum, rewardFence);
			s_handler.post(invalidateColosseumResultView);	
		}
	}

	private static Runnable invalidateColosseumResultView = new Runnable() {
		@Override
		public void run() {
			if (s_colosseumResultView != null) {
				s_colosseumResultView.invalidate();
			}
		}		
	};

	
	private static Runnable hideRaceBtnsRunnable = new Runnable() {
		@Override
		public void run() {
			s_raceUi.hideDirBtns();
		}
	};
	
	private static Runnable showRaceRightBtnRunnable = new Runnable() {
		@Override
		public void run() {
			s_raceUi.showLeftBtn();
		}
	};
	
	private static Runnable showRaceLeftBtnRunnable = new Runnable() {
		@Override
		public void run() {
			s_raceUi.showRightBtn();
		}
	};
	
	private static Runnable invalidateRaceUiRunnable = new Runnable() {
		@Override
		public void run() {
			s_raceUi.invalidateSpeedBar();
		}
	};
	
	private static Runnable invalidateStaffRollUiRunnable = new Runnable() {
		@Override
		public void run() {
			if(s_staffRollUi != null){
				s_staffRollUi.update();
			}
		}
	};
	
	/**
	 * The RaceUi is built on the calling thread, so s_raceUi is set at once. It is attached with
	 * id 50000 and animated later on the handler thread.
	 */
	public static void showRaceUi() {
		s_raceUi = new RaceUi(s_activity.getApplicationContext(), s_di);
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				ChViewGen.popUp(s_activity, s_raceUi).setId(ID_RACE_UI);
				s_raceUi.startAnimation();
			}
		});
	}

	/**
	 * Removes the view straight from its parent instead of going through ChViewGen.closePopUpView.
	 * s_raceUi is nulled only when the view had a parent.
	 */
	public static void closeRaceUi() {
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				if (s_raceUi != null) {
					ViewGroup vg = (ViewGroup) s_raceUi.getParent();
					if (vg != null) {
						vg.removeView(s_raceUi);
						s_raceUi = null;				
					}
				}
			}
		});
	}

	public static void updateSpeed(int speed) {
		s_raceUi.updateSpeed(speed);
		s_handler.post(invalidateRaceUiRunnable);
	}
	
	public static void showRaceRightBtn(){
		s_handler.post(showRaceRightBtnRunnable);
	}

	public static void showRaceLeftBtn(){
		s_handler.post(showRaceLeftBtnRunnable);
	}
	
	public static void hideRaceDirBtns(){
		s_handler.post(hideRaceBtnsRunnable);
	}
	
	/**
	 * The view is created immediately with the value 800 and attached when the posted Runnable
	 * runs. closeStaffRollUi posts a close only while s_staffRollUi is non-null.
	 */
	public static void showStaffRollUi(){
		s_staffRollUi = new ChStaffRollView(s_activity.getApplicationContext(), s_di, 800);
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				ChViewGen.popUp(s_activity, s_staffRollUi);
			}
		});
	}
	
	public static void closeStaffRollUi(){
		if(s_staffRollUi != null){
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					ChViewGen.closePopUpView();
					s_staffRollUi = null;
				}
			});
		}
	}
	
	public static void updateStaffRollUi(){
		s_handler.post(invalidateStaffRollUiRunnable);
	}

	public static void setHuntingViewVisibility(final int visibility) {
		if (s_huntingView != null) {
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					if (s_huntingView != null) {
						s_huntingView.setVisibility(visibility);
					}
				}
			});
		}
	}

	/**
	 * Acts as a toggle: if a hunting view exists, this call closes it instead of showing a new
	 * one. Otherwise a new view is created at once and attached 3000 ms later.
	 */
	public static void showHuntingView() {
		if (s_huntingView != null) {
			closeHuntingView();
		} else {
			s_huntingView = new ChHuntingView(s_activity.getApplicationContext(), s_di);
			final ChHuntingView huntingView = s_huntingView;
			s_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Attaches the view only if it is still the one created by this call. A close
					// or a replacement during the 3000 ms delay cancels the attach.
					if (s_huntingView == huntingView) {
						// The extra argument is 55 scaled by display density; for example, density
						// 1.5 gives (int) 82.5 = 82.
						ChViewGen.popUp(s_activity, s_huntingView, (int)(s_di.density*55)).setId(ID_HUNTING_LAYOUT);
					}
				}
			}, 3000);
		}
	}

	/**
	 * closePopUpView runs only if the view was actually attached. The field is cleared either way,
	 * so a view closed during the show delay never appears.
	 */
	public static void closeHuntingView() {
		if (s_huntingView != null) {
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					if (s_huntingView != null && s_huntingView.getParent() != null) {
						ChViewGen.closePopUpView();
					}
					s_huntingView = null;
				}
			});
		}
	}

	public static void updateHuntingView(int heroCnt, int cramerCnt, int totalCnt) {
		if (s_huntingView != null) {
			s_huntingView.updateCnt(heroCnt, cramerCnt, totalCnt);
			s_handler.post(invalidateHuntingViewRunnable);
		}
	}

	private static Runnable invalidateHuntingViewRunnable = new Runnable() {
		@Override
		public void run() {
			if (s_huntingView != null) {
				s_huntingView.invalidate();
			}
		}		
	};

	public static void setPrisonBreakTimeViewVisibility(final int visibility) {
		if (s_prisonBreakTimeView != null) {
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					if (s_prisonBreakTimeView != null) {
						s_prisonBreakTimeView.setVisibility(visibility);
					}
				}
			});
		}
	}

	/**
	 * Same toggle as showHuntingView, but the popup is attached on the next handler turn without a
	 * delay and without an identity check.
	 */
	public static void showPrisonBreakTimeView() {
		if (s_prisonBreakTimeView != null) {
			closePrisonBreakTimeView();
		} else {
			s_prisonBreakTimeView = new ChPrisonBreakTimeView(s_activity.getApplicationContext(), s_di);
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					ChViewGen.popUp(s_activity, s_prisonBreakTimeView, (int)(s_di.density*55))
						.setId(ID_PRISONBREAK_TIME_LAYOUT);
				}
			});
		}
	}

	public static void closePrisonBreakTimeView() {
		if (s_prisonBreakTimeView != null) {
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					ChViewGen.closePopUpView();
					s_prisonBreakTimeView = null;
				}
			});
		}
	}

	/**
	 * When no view exists, the first call only creates and shows it, and this time value is not
	 * applied. Later calls update the time and repaint.
	 */
	public static void updatePrisionBreakTime(int time, int maxTime) {
		if (s_prisonBreakTimeView == null) {
			showPrisonBreakTimeView();
		} else {
			s_prisonBreakTimeView.updateTime(time, maxTime);
			s_handler.post(invalidatePrisionBreakTimeViewRunnable);
		}
	}

	private static Runnable invalidatePrisionBreakTimeViewRunnable = new Runnable() {
		@Override
		public void run() {
			if (s_prisonBreakTimeView != null) {
				s_prisonBreakTimeView.invalidate();
			}
		}		
	};

	
	/**
	 * The tip text is fetched from native code on the handler thread when the Runnable runs.
	 */
	public static void showGameTipPopUp(){
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				ChViewGen.popUpGameTipView(s_activity, s_di, getGameTipTxt(), true);
			}
		});
	}
	
	
	public static void closePopUp(){
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				ChViewGen.closePopUpView();
			}
		});
	}
	
	public static void updateQuickSlotCoolTime(int slot, int maxTime, int remainingTime) {
		s_dpad.updateQuickSlotCoolTime(slot, maxTime, remainingTime);
	}

	public static void updateQuickSlotItems() {
		s_dpad.updateQuickSlotItems();
	}

	public static void updateQuickSlotItem(String name, int num) {
		s_dpad.updateQuickSlotItem(name, num);
	}
	
	public static void postUnSetGame(){
		// (int)0x80000000 equals Integer.MIN_VALUE, a value with only the sign bit set. It is
		// passed as the second input argument with 0 as the first.
		NdkInputManager.input(0, (int)0x80000000);
	}

	public static void closeCaption() {
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				s_captionUi.closeCaption();
			}
		});
	}

	/**
	 * The name is read from native code on the calling thread and decoded and shown on the handler
	 * thread. x and y are captured as final for the Runnable.
	 */
	public static void showNpcName(final int index, final int x, final int y) {
		final short [] strShorts = callNativeNpcName(index);
		
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					s_captionUi.showNpcName(new String(NdkTextLoader.shortArrayToByteArray(strShorts), "UTF-16"), x, y);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public native static short[] callNativeNpcName(int index);

	public static void closeNpcName() {
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				s_captionUi.closeNpcName();				
			}
		});
	}
	
	

	/**
	 * The first call only creates and attaches the count view, which starts on the colo_num9
	 * image, and the count is applied from the next call on. Later calls post raceCountRunnable to
	 * show the stored count.
	 */
	public static void raceCountUpdate(final int count){
		
		raceCountNum = count;
		
		if(s_raceContView == null) {
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					s_raceContView = new RaceCountView(s_activity.getApplicationContext());
					ChViewGen.popUp(s_activity, s_raceContView);
				}
			});
		} else {
			s_handler.post(raceCountRunnable);
		}
	}
	
	private static Runnable raceCountRunnable = new Runnable() {
		@Override
		public void run() {
			if(s_raceContView != null) {
				// Any negative count removes the race popups identified by ID_RACE_UI and clears
				// the field. Counts of zero or more go to setCountNum.
				if(raceCountNum > -1) {
					s_raceContView.setCountNum(raceCountNum);
				} else {
					int[] viewIdArr= {ID_RACE_UI};
					ChViewGen.closePopUpViews(viewIdArr);
					s_raceContView = null;
				}
			}
		}
	};
	
	
	/**
	 * Shows the result image once. The inner check skips a second creation if another post ran
	 * first, and every posted Runnable still schedules the close 2000 ms later.
	 */
	public static void setRaceResult(final boolean isWin){
		if(s_raceResultView == null){
			s_handler.post(new Runnable() {
				@Override
				public void run() {
					if(s_raceResultView == null){
						s_raceResultView = new RaceResultView(s_activity.getApplicationContext());
						s_raceResultView.setWin(isWin);
						ChViewGen.popUp(s_activity, s_raceResultView);
					}
					// After 2000 ms the result popup is removed along with the popups identified
					// by ID_RACE_UI, and the field is cleared so a later race can show a new
					// result.
					s_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(s_raceResultView != null){
								int[] viewIdArr= {ID_RACE_UI};
								ChViewGen.closePopUpViews(viewIdArr);
								s_raceResultView = null;
							}
						}
					}, 2000);
				}
			});
		}
	}
	
	public static void setTypingText(){
		if(s_typingAndScrollTextView != null){
			s_typingAndScrollTextView.setTextType(true);
		}
	}
	
	public static void setScrollText(){
		if(s_typingAndScrollTextView != null){
			s_typingAndScrollTextView.setTextType(false);
		}
	}
	
	/**
	 * The text is decoded and handed to the view on the calling thread, not through the handler.
	 * Nothing happens before init has supplied the view.
	 */
	public static void putString(short [] textShort){
		if(s_typingAndScrollTextView != null){
			try {
				s_typingAndScrollTextView.putString(new String(NdkTextLoader.shortArrayToByteArray(textShort), "UTF-16"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void startTypingAndScrollText(){
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				if(s_typingAndScrollTextView != null){
					s_typingAndScrollTextView.setVisibility(View.VISIBLE);
					s_typingAndScrollTextView.start();
				}
			}
		});
	}
	
	/**
	 * On the handler thread, native code is told that the text has ended, and then the view is
	 * hidden.
	 */
	public static void skipTypingAndScrollText(){
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				if(s_typingAndScrollTextView != null){
					endTypingAndScrollText();
					s_typingAndScrollTextView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	public native static void endTypingAndScrollText();
	
	
	/**
	 * The result view is created on the calling thread. A first post shows it and hides the d-pad
	 * and HUD, and after 1500 ms the result is revealed and the score is registered.
	 */
	public static void showDungeonReward(int dungeonRewardNum, int itemNum, int cnt, final int dungeonScore){
		s_dungeonResultView = new ChDungeonResultView(s_activity.getApplicationContext(), s_di, dungeonRewardNum, cnt, dungeonScore);
		s_handler.post(new Runnable() {
			@Override
			public void run() {
				if(s_dungeonResultView != null){
					ChViewGen.popUp(s_activity, s_dungeonResultView);
					s_activity.hideDpad();
					s_activity.hideUi();
				}
			}
		});
		// Both Runnables check the field, so if the view has already been dismissed and nulled,
		// the delayed step does nothing.
		s_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(s_dungeonResultView != null){
					s_dungeonResultView.showResult();
					s_dungeonResultView.setOnClickListener(new View.OnClickListener() {
						boolean isClick = false;
						@Override
						public void onClick(View v) {
							// The flag ensures that only the first tap closes the popup and calls
							// endShowDungeonReward, so native code is told once.
							if(!isClick){
								isClick = true;
								ChViewGen.closePopUpView();
								s_dungeonResultView = null;
								
								endShowDungeonReward();
							}
						}
					});
					ChOpenFeint.registerScore(s_activity, "1117027", dungeonScore, null, null);
				}
			}
		}, 1500);
	}
	
	public static native void endShowDungeonReward();
	public static native int getHeroScore();
	public static native int getScriptGetItemCnt();
	public static native int getScriptGetItemNum();
	
	
	/**
	 * Stores the int as 4 big-endian bytes, ByteBuffer's default order, under the key
	 * "seedpoints"; for example, 300 becomes 00 00 01 2C.
	 */
	public static void savePoint(int point){
		DBAdapter dba = DBAdapter.getInstance();
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(point);
		
		dba.setData("seedpoints", bb.array());
	}
	
	/**
	 * Returns 0 when nothing has been stored. Otherwise it reads the first 4 bytes as a big-endian
	 * int, so a stored array needs at least 4 bytes.
	 */
	public static int loadPoint(){
		DBAdapter dba = DBAdapter.getInstance();
		
		byte[] bb = dba.getData("seedpoints");
		if(bb == null){
			return 0;
		} else {
			ByteBuffer bbObject = ByteBuffer.wrap(bb);
			return bbObject.getInt();
		}
	}
	
	public static native int getSkillSp(int skillIndex, int skillLevel);
	
	public static class RaceCountView extends ChImageView {
		public RaceCountView(Context context) {
			super(context);
			setImageResource(R.drawable.colo_num9);
		}

		/**
		 * Only counts 2 to 9 change the image, to colo_numN where N = 9 - num; for example, 3
		 * selects colo_num6. Other counts leave the current image in place.
		 */
		public void setCountNum(int num){
			if(num < 10 && num > 1){
				Resources res = getResources();
				// The drawable is looked up by name in the package "ch.kingdoms.market" rather
				// than through the generated R constants.
				setImageResource(res.getIdentifier("colo_num"+(9-num), "drawable", "ch.kingdoms.market"));
			}
		}
		
		@Override
		public void releaseRsources() {
			super.releaseRsources();
		}
	}
	
	public static class RaceResultView extends ChImageView {
		public RaceResultView(Context context) {
			super(context);
		}

		/**
		 * Chooses between the two result images; it must be called before the view is shown, as
		 * setRaceResult does.
		 */
		public void setWin(boolean isWin){
			if(isWin){
				setImageResource(R.drawable.clear_txt);
			} else {
				setImageResource(R.drawable.failure_txt);
			}
		}
		
		@Override
		public void releaseRsources() {
			super.releaseRsources();
		}
	}
}
