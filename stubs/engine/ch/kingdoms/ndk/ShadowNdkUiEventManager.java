/*
 * Stands in for the game's native (JNI) engine, which is not in the repository: answers the native
 * methods of NdkUiEventManager from the plain game state in EngineStandIn, and moves that state on
 * keys and timer ticks. Test scope only (a Robolectric shadow).
 */
package ch.kingdoms.ndk;

import static ch.kingdoms.ndk.EngineStandIn.*;

import ch.kingdoms.ndk.data.HeroSkill;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.ItemRes;
import ch.kingdoms.ndk.data.QuestDatas;
import ch.kingdoms.ndk.data.QuickSlotsData;
import ch.kingdoms.ndk.data.SaveSlotInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The UI thread calls these while the frame loop sends keys and ticks, so every method that reads or
 * changes the state is synchronized on this class.
 */
@Implements(NdkUiEventManager.class)
public class ShadowNdkUiEventManager {

	// Keys and ticks (reached from ShadowNdkInputManager and ShadowNdkGraphicManager).

	static synchronized void key(int type, int key) {
		if (type == PRESS) held.add(key); else held.remove(key);
		if (type != PRESS || npcKey(key)) return;
		int slotKey = indexOf(SLOT_KEYS, key);
		switch (mainState) {
		case MS_SELECTJOB:
			if (key == LEFT || key == RIGHT) {
				newHero((job + (key == LEFT ? 3 : 1)) % 4);
			} else if (key == OK) {
				inGame = true;
				mainState = MS_GAMEPLAY;
			}
			break;
		case MS_GAMEPLAY:
			if (key == CANCEL) {
				mainState = MS_GAMEPOPUP;
			} else if (key == OK) {
				attack(0);
			} else if (key == SLOT_AB) {
				slotA = !slotA;
			} else if (slotKey >= 0) {
				useQuickSlot(slotA ? slotKey : slotKey + 6);
			}
			break;
		case MS_GAMEPOPUP:
			if (key == CANCEL) mainState = MS_GAMEPLAY;
			break;
		case MS_STORE:
		case MS_WAREHOUSE:
			// These NPC menus are closed by the engine, not by their own close buttons.
			if (key == CANCEL) {
				mainState = MS_GAMEPLAY;
				NdkUiEventManager.closePopUp();
			}
			break;
		}
	}

	static synchronized void tick() {
		if (mainState == MS_LOGO) mainState = MS_TITLE;
		if (!inGame) return;
		if (buff >= 0) {
			buffTicks--;
			if (buffTicks == BLINK_TICKS) NdkUiEventManager.startBuffBlink(buff);
			if (buffTicks == 0) {
				NdkUiEventManager.endBuffBlink(buff);
				NdkUiEventManager.endBuff(buff);
				buff = -1;
			}
		}
		int[] now = {level, maxHp(), maxSp(), maxTp(), hp, sp, tp, maxExp(), exp};
		if (!Arrays.equals(now, pushedHero)) {
			NdkUiEventManager.updateHeroMaxHpSpTp(level, now[1], now[2], now[3]);
			NdkUiEventManager.updateHeroHpSpTp(hp, 0, sp, 0, tp);
			NdkUiEventManager.updateHeroExp(now[7], exp);
			pushedHero = now;
		}
		if (monsterName != null && !monsterPushed) {
			NdkUiEventManager.setMonster(text(monsterName), monsterLv, monsterMaxHp);
			monsterPushed = true;
			pushedMonsterHp = monsterMaxHp;
		}
		if (monsterName != null && monsterHp != pushedMonsterHp) {
			NdkUiEventManager.updateMonsterHp(monsterHp);
			pushedMonsterHp = monsterHp;
			if (monsterHp == 0) monsterName = null;
		}
	}

	static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) return i;
		}
		return -1;
	}

	static void attack(int bonus) {
		if (monsterName == null || monsterHp == 0) return;
		int[] a = ability(equip);
		monsterHp = Math.max(0, monsterHp - a[1] - bonus);
		hp = Math.max(0, hp - Math.max(1, monsterLv * 4 - a[6]));
		if (hp == 0) mainState = MS_GAMEOVER;
		if (monsterHp == 0) {
			money += monsterLv * 10;
			for (int i = 1; i < 7; i++) {
				if (quests[i] != 0) questCnts[i]++;
			}
			gainExp(monsterLv * 20);
		}
	}

	static void useQuickSlot(int i) {
		int row = qsChk[i], cost = 5 + row * 3;
		if (qsType[i] == 0) {
			if (row >= 0 && useItem(row)) NdkUiEventManager.updateQuickSlotItems();
		} else if (qsType[i] == 1 && bufSkillLvs[row] > 0 && sp >= cost && buff < 0) {
			sp -= cost;
			buff = row;
			buffTicks = BUFF_TICKS;
			NdkUiEventManager.startBuff(row);
		} else if (qsType[i] == 2 && actSkillLvs[row] > 0 && sp >= cost && monsterName != null) {
			sp -= cost;
			attack(actSkillLvs[row] * 5);
		}
	}

	static boolean useItem(int idx) {
		Item it = inven[idx];
		int[] d = it == null ? null : def(it.num);
		if (d == null || d[1] != 0) return false;
		if (d[2] == 0) {
			int s = d[3];
			if (s == 0 || s == 2 || s == 4) hp = Math.min(maxHp(), hp + d[7]);
			if (s == 1 || s == 2 || s == 4) sp = Math.min(maxSp(), sp + d[7]);
			if (s == 3 || s == 4) tp = Math.min(maxTp(), tp + d[7]);
		} else if (d[2] == 2 || d[2] == 13) {
			area = townPortal;
			subArea = 0;
		} else {
			return false;
		}
		take(inven, idx, 1);
		return true;
	}

	// Main state, new game, save and load.

	@Implementation
	protected static synchronized int getMainState() {
		return mainState;
	}

	@Implementation
	protected static synchronized void startNewGame(int _slot) {
		newHero(0);
		slot = _slot;
		inGame = false;
		mainState = MS_SELECTJOB;
	}

	@Implementation
	protected static synchronized void startLoadGame(int _slot) {
		try {
			load(_slot);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		inGame = true;
		mainState = MS_GAMEPLAY;
	}

	@Implementation
	protected static synchronized void unSet_Game() {
		inGame = false;
		monsterName = null;
		mainState = MS_GAMEMENU;
	}

	@Implementation
	protected static synchronized boolean saveGame() {
		return inGame && save();
	}

	@Implementation
	protected static synchronized boolean isSaveAvailable() {
		return inGame;
	}

	@Implementation
	protected static synchronized SaveSlotInfo callNativeGetSaveSlotInfo(int _slot) {
		try {
			return slotInfo(_slot);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static synchronized int getCurrentSaveSlotIndex() {
		return slot;
	}

	@Implementation
	protected static synchronized int getHeroScore() {
		return score();
	}

	// Options.

	@Implementation
	protected static synchronized int getGameSpeedLevel() {
		return gameSpeed;
	}

	@Implementation
	protected static int getMaxGameSpeedLevel() {
		return 4;
	}

	@Implementation
	protected static synchronized void setGameSpeedLevel(int level) {
		gameSpeed = level;
	}

	@Implementation
	protected static synchronized void setSoundOn(boolean isOn) {
		soundOn = isOn;
	}

	@Implementation
	protected static synchronized void setVibration(int _vibration) {
		vibration = _vibration;
	}

	@Implementation
	protected static synchronized int getVibration() {
		return vibration;
	}

	@Implementation
	protected static synchronized void setAutoRouting(boolean isOn) {
		autoRouting = isOn;
	}

	// Hero, skills, HUD.

	@Implementation
	protected static synchronized HeroStatus callNativeGetHeroInfo() {
		return hero(equip);
	}

	@Implementation
	protected static synchronized HeroStatus callNativeGetTempHeroInfo(int slotIndex, int invenIndex) {
		short[] eq = equip.clone();
		eq[slotIndex] = (short) invenIndex;
		return hero(eq);
	}

	@Implementation
	protected static synchronized void callNativeCalHeroInfo(HeroStatus hs) {
		money = hs.getMoney();
		cashPoints = hs.getCashPoints();
		statPoints = hs.getStatPoints();
		str = hs.getStr();
		vit = hs.getVit();
		dex = hs.getDex();
		intel = hs.getInt();
		aSkillPoints = hs.getActiveSkillAddPoint();
		bSkillPoints = hs.getBuffSkillAddPoint();
		hp = Math.min(hp, maxHp());
		sp = Math.min(sp, maxSp());
	}

	@Implementation
	protected static synchronized HeroSkill callNativeGetSkills() {
		HeroSkill skills = new HeroSkill();
		skills.setSkills(A_UNLOCKS.clone(), B_UNLOCKS.clone(), actSkillLvs.clone(), new byte[6], bufSkillLvs.clone(), new byte[6]);
		return skills;
	}

	@Implementation
	protected static synchronized void callNativeSetSkills(HeroSkill skills) {
		actSkillLvs = skills.actSkillLvs.clone();
		bufSkillLvs = skills.bufSkillLvs.clone();
	}

	@Implementation
	protected static int getSkillSp(int skillIndex, int skillLevel) {
		return 5 + skillLevel * 3;
	}

	@Implementation
	protected static synchronized void initMonHp() {
		monsterName = null;
	}

	// Inventory and equipment.

	@Implementation
	protected static synchronized Inven callNativeGetInven() {
		return inven(inven, true);
	}

	@Implementation
	protected static synchronized short[] callNativeGetEquipItems() {
		return equip.clone();
	}

	@Implementation
	protected static ItemRes callNativeGetItemRes(int index) {
		return res(index);
	}

	@Implementation
	protected static synchronized int getInvenCount() {
		return inven.length - getEmptyInvenCount();
	}

	@Implementation
	protected static synchronized int getEmptyInvenCount() {
		int count = 0;
		for (Item it : inven) {
			if (it == null) count++;
		}
		return count;
	}

	@Implementation
	protected static synchronized boolean isItemExist(int num) {
		return find(inven, num) >= 0;
	}

	@Implementation
	protected static boolean isDeletable(int num) {
		int[] d = def(num);
		return d == null || d[1] != 2;
	}

	@Implementation
	protected static synchronized boolean callNativeCheckUseItem(int index) {
		return inven[index] != null && res(inven[index].num).mainType == 0;
	}

	@Implementation
	protected static synchronized boolean callNativeUseItem(int index) {
		if (!useItem(index)) return false;
		NdkUiEventManager.updateQuickSlotItems();
		return true;
	}

	@Implementation
	protected static synchronized boolean useSaveItem(int index) {
		int[] d = def(inven[index].num);
		if (d[2] == 12 && inven.length < MAX_INVEN) {
			inven = Arrays.copyOf(inven, inven.length + d[7]);
		} else if (d[2] == 20) {
			autoRouting = true;
		} else {
			return false;
		}
		take(inven, index, 1);
		return true;
	}

	@Implementation
	protected static synchronized boolean isIdentityUsable() {
		boolean unidentified = false;
		for (Item it : inven) {
			unidentified |= it != null && !it.identity;
		}
		return unidentified && find(inven, 5) >= 0;
	}

	@Implementation
	protected static synchronized boolean identifyItem(int index, int scrollIndex) {
		if (inven[index] == null || inven[index].identity || inven[scrollIndex] == null || inven[scrollIndex].num != 5) return false;
		inven[index].identity = true;
		take(inven, scrollIndex, 1);
		return true;
	}

	@Implementation
	protected static synchronized void callNativeEquipItem(int index, int slotType) {
		boolean on = equip[slotType] == index;
		for (int i = 0; i < equip.length; i++) {
			if (equip[i] == index) equip[i] = -1;
		}
		if (!on) equip[slotType] = (short) index;
	}

	@Implementation
	protected static synchronized boolean callNativeDeleteItem(int index, int count) {
		if (inven[index] == null || isEquipped(index)) return false;
		take(inven, index, count < 0 ? inven[index].count : count);
		NdkUiEventManager.updateQuickSlotItems();
		return true;
	}

	// Items page: sockets and gambles.

	static boolean socketed(int num) {
		int[] d = def(num);
		return d != null && d[1] == 1 && d[2] != 3;
	}

	/** Whether a socket open scroll is left and some equipment (not a ring) has a closed socket. */
	@Implementation
	protected static synchronized boolean isSocketOpenable() {
		boolean target = false;
		for (Item it : inven) {
			target |= it != null && socketed(it.num) && it.identity && it.sockets < 2;
		}
		return target && find(inven, 70) >= 0;
	}

	/** Opens the next socket of the item with a socket open scroll. */
	@Implementation
	protected static synchronized boolean useSocketOpen(int index) {
		Item it = inven[index];
		int scroll = find(inven, 70);
		if (it == null || !socketed(it.num) || it.sockets >= 2 || scroll < 0) return false;
		it.sockets++;
		take(inven, scroll, 1);
		return true;
	}

	/** Whether a socket reset scroll is left and the item has an open socket. */
	@Implementation
	protected static synchronized boolean checkSocketResetable(int index) {
		return inven[index] != null && inven[index].sockets > 0 && find(inven, 71) >= 0;
	}

	/** Closes the item's sockets with a socket reset scroll. */
	@Implementation
	protected static synchronized boolean useSocketReset(int index) {
		if (!checkSocketResetable(index)) return false;
		inven[index].sockets = 0;
		inven[index].stones = new int[2];
		take(inven, find(inven, 71), 1);
		return true;
	}

	/** A set gamble scroll gives the next set piece; false when the inventory has no room. */
	@Implementation
	protected static synchronized boolean useSetGamble(int index) {
		if (slotFor(inven, SET_PIECES[0], 1) < 0) return false;
		take(inven, index, 1);
		add(inven, SET_PIECES[gambles++ % SET_PIECES.length], 1, true, 0);
		return true;
	}

	/** A set gamble all scroll gives the whole set; false when the inventory has no room for it. */
	@Implementation
	protected static synchronized boolean useSetGambleAll(int index) {
		if (getEmptyInvenCount() < SET_PIECES.length) return false;
		take(inven, index, 1);
		for (int num : SET_PIECES) {
			add(inven, num, 1, true, 0);
		}
		return true;
	}

	/** A ring gamble scroll turns the first unequipped ring into the next one of RINGS; false with no ring. */
	@Implementation
	protected static synchronized boolean useGambleRing(int index) {
		for (int i = 0; i < inven.length; i++) {
			int[] d = inven[i] == null ? null : def(inven[i].num);
			if (d != null && d[1] == 1 && d[2] == 3 && !isEquipped(i)) {
				inven[i] = new Item(RINGS[(indexOf(RINGS, inven[i].num) + 1) % RINGS.length], 1, true);
				take(inven, index, 1);
				return true;
			}
		}
		return false;
	}

	// Store, warehouse, blacksmith.

	@Implementation
	protected static Inven callNativeStoreInven() {
		return inven(stock(STORE), false);
	}

	@Implementation
	protected static synchronized int buyItem(int index, int count) {
		int num = STORE[index], price = def(num)[4] * count, held = find(inven, num);
		if (count < 1 || (!stacks(num) && count > 1) || held >= 0 && stacks(num) && inven[held].count + count > 99) return 3;
		if (money < price) return 1;
		if (add(inven, num, count, true, 0) < 0) return 2;
		money -= price;
		return 0;
	}

	@Implementation
	protected static synchronized boolean sellItem(int index, int count) {
		Item it = inven[index];
		if (it == null || isEquipped(index) || count < 1 || count > it.count) return false;
		money += res(it.num).sellPrice * count;
		take(inven, index, count);
		return true;
	}

	@Implementation
	protected static synchronized int callNativeGetWareHouseMoney() {
		return warehouseMoney;
	}

	@Implementation
	protected static synchronized Inven callNativeWareHouseInven() {
		return inven(warehouse, false);
	}

	@Implementation
	protected static synchronized int callNativeInWareHouseItem(int index, int count) {
		return !isEquipped(index) && move(inven, index, warehouse, count) ? 0 : -1;
	}

	@Implementation
	protected static synchronized int callNativeOutWareHouseItem(int index, int count) {
		return move(warehouse, index, inven, count) ? 0 : -1;
	}

	@Implementation
	protected static synchronized int callNativePositMoney(int value) {
		if (value < 1 || value > money) return -1;
		money -= value;
		warehouseMoney += value;
		return 0;
	}

	@Implementation
	protected static synchronized int callNativeWithdrawMoney(int value) {
		if (value < 1 || value > warehouseMoney) return -1;
		warehouseMoney -= value;
		money += value;
		return 0;
	}

	/** Service 0 upgrade, 1 socket, 2 repower, 3 mix: 0 = a material for it is held (subType 6, 8, 9, 7). */
	@Implementation
	protected static synchronized int callNativeIsBlackSmithAvailable(int service) {
		for (Item it : inven) {
			int[] d = it == null ? null : def(it.num);
			if (d != null && d[1] == 0 && d[2] == new int[] {6, 8, 9, 7}[service]) return 0;
		}
		return 1;
	}

	/**
	 * Kind 1 upgrade, 2 socket, 3 repower (the stone 268 is found here), 4 mix; each takes SMITH_FEE.
	 * 2 = done (5 = repower's best roll), 1 = the upgrade failed, 0 = it broke the item,
	 * 3 = no room for the mixed stone, 4 = no money for the fee or the material doesn't fit.
	 */
	@Implementation
	protected static synchronized int callNativeGetBlackSmithResult(int kind, int matIndex, int itemIndex) {
		Item it = inven[itemIndex];
		int[] d = def(it.num), m = def(inven[matIndex].num);
		int open = it.sockets > 0 && it.stones[0] == 0 ? 0 : it.sockets > 1 && it.stones[1] == 0 ? 1 : -1;
		if (money < SMITH_FEE || kind == 1 && (m[3] == 0) != (d[2] == 0)
				|| kind == 2 && (open < 0 || (socketType(m[0]) == 1) != (d[2] == 0))) return 4;
		if (kind == 4 && slotFor(inven, it.num + 21, 1) < 0) return 3;
		money -= SMITH_FEE;
		if (kind == 3) {
			take(inven, find(inven, 268), 1);
			it.bonus = 1 + random.nextInt(10);
			return it.bonus == 10 ? 5 : 2;
		}
		take(inven, matIndex, 1);
		if (kind == 4) {
			take(inven, itemIndex, 1);
			add(inven, it.num + 21, 1, true, 0);
		} else if (kind == 2) {
			it.stones[open] = m[0];
		} else if (random.nextInt(10) >= it.upgradeLv) {
			it.upgradeLv++;
		} else if (it.upgradeLv < 5) {
			return 1;
		} else {
			inven[itemIndex] = null;
			for (int i = 0; i < equip.length; i++) {
				if (equip[i] == itemIndex) equip[i] = -1;
			}
			return 0;
		}
		return 2;
	}

	@Implementation
	protected static synchronized void setToGamePlayFromBlacksmith() {
		mainState = MS_GAMEPLAY;
		NdkUiEventManager.closePopUp();
	}

	// Quests and quick slots.

	@Implementation
	protected static synchronized QuestDatas callNativeGetQuestDatas() {
		QuestDatas datas = new QuestDatas();
		for (int i = 0; i < 7; i++) {
			int n = quests[i], target = (n != 0 && i > 0) ? 5 : 0;
			String name = n != 0 ? "quest " + n : "";
			datas.addQuest(i, n != 0, (short) n, (short) (i == 0 ? 0 : 1), (byte) (n != 0 ? 0 : 1), (byte) 0, (byte) 0,
					text(name), text(n != 0 ? name + " explain" : ""), text(n != 0 ? "npc " + n : ""),
					target > 0 && questCnts[i] >= target, questCnts[i], target, (byte) 0);
		}
		return datas;
	}

	@Implementation
	protected static synchronized void callNativeQuestGiveUp(int index) {
		quests[index] = 0;
		questCnts[index] = 0;
	}

	@Implementation
	protected static synchronized QuickSlotsData callNativeGetQuickSlotsData() {
		QuickSlotsData data = new QuickSlotsData();
		for (int i = 0; i < 12; i++) {
			byte state = (byte) (qsType[i] < 0 ? 0 : 1);
			short chk = qsType[i] < 0 ? -1 : qsChk[i];
			if (qsType[i] == 0 && (chk < 0 || chk >= inven.length || inven[chk] == null || inven[chk].num != qsRes[i])) {
				// The registered item moved or ran out: show it greyed by its item number.
				chk = (short) find(inven, qsRes[i]);
				qsChk[i] = chk;
				if (chk < 0) state = 2;
			}
			byte type = (byte) Math.max(0, qsType[i]);
			if (i < 6) {
				data.addInA(i, state, type, chk, qsRes[i], true, 0, 0);
			} else {
				data.addInB(i - 6, state, type, chk, qsRes[i], true, 0, 0);
			}
		}
		return data;
	}

	/** Called as (slot 0..11, type 0 item / 1 buff skill / 2 active skill, inventory index or skill row). */
	@Implementation
	protected static synchronized void callNativeSetQuickSlot(int slotIndex, int type, short chkNum) {
		qsType[slotIndex] = (byte) type;
		qsChk[slotIndex] = chkNum;
		qsRes[slotIndex] = (short) (type == 0 ? inven[chkNum].num : chkNum);
		// As the engine does, tell the pad that its slots changed.
		NdkUiEventManager.updateQuickSlotItems();
	}

	@Implementation
	protected static synchronized void callNativeSetCleanQuickSlot(int slotIndex) {
		qsType[slotIndex] = -1;
		NdkUiEventManager.updateQuickSlotItems();
	}

	@Implementation
	protected static synchronized boolean callNativeIsSlotA() {
		return slotA;
	}

	// World map, warp gates, colosseum.

	@Implementation
	protected static int selectArea(int pos) {
		return indexOf(AREAS, pos);
	}

	@Implementation
	protected static int selectSubArea(int pos) {
		return indexOf(SUB_AREAS, pos);
	}

	@Implementation
	protected static short[] getAreaName(int pos) {
		return text("area " + indexOf(AREAS, pos));
	}

	@Implementation
	protected static short[] getSubAreaName(int pos) {
		return text("sub area " + indexOf(SUB_AREAS, pos));
	}

	@Implementation
	protected static synchronized short getHeroPosInWorldMap() {
		return (short) AREAS[area];
	}

	@Implementation
	protected static synchronized short getHeroPosInArea() {
		return (short) SUB_AREAS[subArea];
	}

	@Implementation
	protected static short getQuestFlagPosInWorldMap() {
		return (short) AREAS[1];
	}

	@Implementation
	protected static short getQuestFlagPosInArea() {
		return (short) SUB_AREAS[1];
	}

	@Implementation
	protected static synchronized int getWarpGateNum() {
		return warpGate;
	}

	/** The index counts the gates without the one the hero stands at; a gate opens at its GATE_LEVELS level. */
	@Implementation
	protected static synchronized boolean isWarpGateUsable(int index) {
		return level >= GATE_LEVELS[index < warpGate ? index : index + 1];
	}

	@Implementation
	protected static synchronized void useWarpGate(int gate) {
		warpGate = gate;
		area = gate % AREAS.length;
		subArea = 0;
		mainState = MS_GAMEPLAY;
	}

	/** The colosseum's rank 0..7 goes up every 10 levels from level 10; its entry level and fee go with it. */
	@Implementation
	protected static synchronized int getColosseumNum() {
		return Math.max(0, Math.min(7, level / 10 - 1));
	}

	@Implementation
	protected static synchronized int getColosseumInMoney() {
		return 1000 * (getColosseumNum() + 1);
	}

	@Implementation
	protected static synchronized int getColosseumInLimitLv() {
		return 10 * (getColosseumNum() + 1);
	}

	@Implementation
	protected static synchronized int getColosseumScore() {
		return colosseumScore;
	}

	/**
	 * Colosseum (true) or mystery dungeon (false): 2 = level below the entry level, 1 = not enough money,
	 * 3 = the hero reached a new colosseum rank (told once, OK acknowledges it), 4 = the entry offer.
	 */
	@Implementation
	protected static synchronized int isColosseumUsable(boolean isColosseum) {
		if (level < (isColosseum ? getColosseumInLimitLv() : DUNGEON_LV)) return 2;
		rankShown = isColosseum && getColosseumNum() > colosseumRank;
		if (rankShown) return 3;
		return money < (isColosseum ? getColosseumInMoney() : DUNGEON_FEE) ? 1 : 4;
	}

	@Implementation
	protected static synchronized void enterDungeon() {
		money -= DUNGEON_FEE;
		inDungeon = true;
		mainState = MS_MYSTERYDUNGEON;
	}

	@Implementation
	protected static synchronized void endShowDungeonReward() {
		inDungeon = false;
		mainState = MS_GAMEPLAY;
	}

	/** 0 = the menu (set portal or second play, once the story is cleared), else straight to the portal question. */
	@Implementation
	protected static synchronized int getTownPortalState() {
		return portalChoice != 0 ? portalChoice : cleared ? 0 : 1;
	}

	@Implementation
	protected static synchronized void setTownPortal() {
		portalChoice = 1;
	}

	@Implementation
	protected static synchronized void setSecondPlay() {
		portalChoice = 2;
	}

	@Implementation
	protected static synchronized void gameOverDead() {
		hp = maxHp();
		sp = maxSp();
		area = townPortal;
		subArea = 0;
		monsterName = null;
		mainState = MS_GAMEPLAY;
	}

	@Implementation
	protected static synchronized void endTypingAndScrollText() {
		scriptStep++;
	}

	/**
	 * Keys of the NPC and engine-driven states; true when the key was taken. OK at the colosseum pays
	 * the fee and starts the fight (or acknowledges a new rank), OK at the town portal sets the portal
	 * here or starts the second play; cancel leaves and closes the engine's menu.
	 */
	static boolean npcKey(int key) {
		switch (mainState) {
		case MS_COLOSSEUM:
			if (key == OK && rankShown) {
				colosseumRank = getColosseumNum();
				rankShown = false;
			} else if (key == OK && money >= getColosseumInMoney()) {
				money -= getColosseumInMoney();
				mainState = MS_FIGHTING;
			} else if (key == OK || key == CANCEL) {
				leave();
			}
			return true;
		case MS_TOWNPORTALSET:
			if (key == OK && portalChoice == 2) {
				quests = new int[] {1, 101, 0, 0, 0, 0, 0};
				questCnts = new int[7];
				area = subArea = warpGate = portalChoice = 0;
				cleared = false;
				mainState = MS_GAMEPLAY;
			} else if (key == OK) {
				townPortal = area;
			} else if (key == CANCEL) {
				portalChoice = 0;
				leave();
			}
			return true;
		case MS_WARPGATESET:
			if (key == CANCEL) leave();
			return true;
		case MS_FIGHTING:
			// OK on the shown result: close it and the fight view, which cancels back to play
			if (key == OK) {
				NdkUiEventManager.updateColosseumState(8);
				NdkUiEventManager.closeColosseumView();
			} else if (key == CANCEL) {
				mainState = MS_GAMEPLAY;
			}
			return true;
		case MS_GAMETIP:
			if (key == OK) mainState = MS_GAMEPLAY;
			return true;
		case MS_GAMESCRIPT:
			if (key == OK) scriptStep++;
			if (key == SKIP) mainState = MS_GAMEPLAY;
			return true;
		case MS_RACE:
			if (key == OK || key == LEFT || key == RIGHT) raceSpeed = Math.min(25, raceSpeed + 1);
			return true;
		}
		return false;
	}

	static void leave() {
		mainState = MS_GAMEPLAY;
		NdkUiEventManager.closePopUp();
	}

	// Brand shop and network storage.

	@Implementation
	protected static Inven callNativeBrandShopInven() {
		return inven(stock(BRAND), false);
	}

	@Implementation
	protected static synchronized boolean isPurcahsableBag() {
		return inven.length < MAX_INVEN;
	}

	/** Whether the bag takes count of num; the cash is checked by the caller (BrandShopUi) and by callNativeBuyBrandItem. */
	@Implementation
	protected static synchronized boolean isBuyableBrandItem(int num, int count) {
		return slotFor(inven, num, count) >= 0;
	}

	@Implementation
	protected static synchronized int callNativeBuyBrandItem(int index, int count) {
		int num = BRAND[index], price = def(num)[5] * count;
		if (cashPoints < price) return -1;
		int added = add(inven, num, count, true, 0);
		if (added >= 0) cashPoints -= price;
		return added;
	}

	@Implementation
	protected static synchronized void callNativeNP_setGetNetItem(byte[] items) {
		netItems = items;
	}

	/** Takes count of network record index into the inventory: -1 = no room. */
	@Implementation
	protected static synchronized int callNativeWithdrawItem(int index, int count) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(netItems, 1 + index * 108 + 4, 104));
			int num = in.readInt();
			boolean identity = in.readByte() != 0;
			in.skipBytes(12);
			int upgradeLv = in.readByte();
			return add(inven, num, count, identity, upgradeLv);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// Texts asked one at a time.

	@Implementation
	protected static short[] callNativeNpcName(int index) {
		return text("npc " + index);
	}

	@Implementation
	protected static short[] callNativeGameTip() {
		return text("game tip");
	}

	@Implementation
	protected static short[] callNativeScrTxt(int index) {
		return text("script text " + index);
	}

	@Implementation
	protected static short[] getCharacterName() {
		return text("speaker");
	}
}
