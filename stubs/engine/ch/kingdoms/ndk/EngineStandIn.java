/*
 * Stands in for the game's native (JNI) engine, which is not in the repository. This class holds the
 * engine's plain game state; the Robolectric shadows in this package (ShadowNdkUiEventManager and the
 * others) answer the native methods from it. Test scope only.
 */
package ch.kingdoms.ndk;

import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.ItemRes;
import ch.kingdoms.ndk.data.SaveSlotInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

/**
 * The state is in public static fields. reset() runs when the app initialises the engine
 * (NdkResourceManager.init), so every activity start gets a fresh engine. States a player reaches by
 * walking (store 14, blacksmith 15, warehouse 19, colosseum 24, town portal 28, warp gate 32, ...) are
 * set with walkTo(state); meetMonster stands for walking into a monster.
 */
public class EngineStandIn {

	public static final int MS_LOGO = 0, MS_TITLE = 1, MS_GAMEMENU = 2, MS_GAMEPLAY = 11, MS_GAMEPOPUP = 13;
	public static final int MS_STORE = 14, MS_SELECTJOB = 16, MS_WAREHOUSE = 19;
	public static final int MS_COLOSSEUM = 24, MS_TOWNPORTALSET = 28;
	public static final int MS_WARPGATESET = 32, MS_MYSTERYDUNGEON = 41;

	/** Keys as the Java side sends them: type 1000 press; OK, cancel, left, right, A/B toggle. */
	public static final int PRESS = 1000, OK = 1115, CANCEL = 1116, LEFT = 1101, RIGHT = 1100, SLOT_AB = 1112;
	/** Quick-slot keys 0..5 of the shown set (Dpad). */
	public static final int[] SLOT_KEYS = {1103, 1105, 1113, 1114, 1109, 1111};

	/** Item table: num, mainType, subType, secondSubType, buy price, cash price, limit level, option[0]. */
	static final int[][] ITEMS = {
		{1, 0, 0, 0, 20, 2, 1, 50},			// HP potion (heals option[0])
		{2, 0, 0, 1, 20, 2, 1, 30},			// SP potion
		{3, 0, 0, 3, 30, 3, 1, 50},			// TP potion
		{4, 0, 2, 0, 100, 0, 1, 0},			// town scroll
		{5, 0, 3, 0, 100, 0, 1, 0},			// identify scroll
		{60, 0, 6, 0, 500, 0, 1, 0},		// upgrade scroll
		{10, 1, 0, 0, 300, 0, 1, 12},		// sword (class 0 weapon, option[0] = attack)
		{11, 1, 0, 1, 300, 0, 1, 14},		// two-handed sword (class 1)
		{12, 1, 0, 2, 300, 0, 1, 10},		// bow (class 2)
		{13, 1, 0, 3, 300, 0, 1, 9},		// orb (class 3)
		{20, 1, 1, 0, 150, 0, 1, 3},		// helmet (option[0] = defence)
		{21, 1, 1, 1, 250, 0, 1, 6},		// body armour
		{22, 1, 1, 2, 120, 0, 1, 2},		// gloves
		{23, 1, 1, 3, 120, 0, 1, 2},		// boots
		{30, 1, 3, 0, 500, 0, 5, 2},		// ring
		{267, 0, 12, 0, 0, 100, 1, 8},		// bag (8 more inventory slots)
		{268, 0, 9, 0, 1000, 30, 1, 0},		// repower stone
		{275, 0, 20, 0, 0, 50, 1, 0},		// auto routing
		{276, 0, 21, 0, 0, 80, 1, 0},		// set gamble (the brand shop sells it only when none is held)
		{277, 0, 22, 0, 0, 80, 1, 0},		// set gamble all (likewise)
		{70, 0, 10, 0, 300, 0, 1, 0},		// socket open scroll
		{71, 0, 11, 0, 300, 0, 1, 0},		// socket reset scroll
		{74, 0, 24, 0, 0, 20, 1, 0},		// ring gamble (the first unequipped ring becomes another)
		{80, 1, 2, 0, 0, 0, 1, 5},			// set helmet (set pieces come from the set gambles)
		{81, 1, 2, 1, 0, 0, 1, 9},			// set armour
		{82, 1, 2, 2, 0, 0, 1, 4},			// set gloves
		{83, 1, 2, 3, 0, 0, 1, 4},			// set boots
		{31, 1, 3, 0, 800, 0, 5, 4},		// ring of power
		{84, 1, 0, 0, 900, 0, 10, 30},		// great sword (class 0 weapon from level 10)
		{61, 0, 6, 1, 500, 0, 1, 0},		// armour upgrade scroll
		{165, 0, 7, 0, 200, 0, 1, 0},		// OB shard, mixed into socket stone 186
		{185, 0, 7, 0, 300, 0, 1, 0},		// OB mix base
		{186, 0, 8, 0, 800, 0, 1, 5},		// OB socket stone, for weapons (option[0] = the socket's %)
		{206, 0, 7, 1, 200, 0, 1, 0},		// crystal shard, mixed into socket stone 227
		{226, 0, 7, 1, 300, 0, 1, 0},		// crystal mix base
		{227, 0, 8, 1, 800, 0, 1, 5},		// crystal socket stone, for armour
	};
	public static final int[] SET_PIECES = {80, 81, 82, 83}, RINGS = {30, 31};
	public static final int[] STORE = {1, 2, 3, 4, 5, 60, 10, 11, 12, 13, 20, 21, 22, 23, 30, 61, 165, 185, 206, 226, 70};
	public static final int[] BRAND = {267, 268, 275, 1, 2, 3, 276, 277};
	static final int[][] JOB_STATS = {{8, 8, 4, 2}, {10, 6, 4, 2}, {5, 5, 10, 4}, {3, 4, 5, 10}};
	static final byte[] A_UNLOCKS = {1, 3, 6, 10, 15, 20}, B_UNLOCKS = {1, 4, 8, 12, 16, 25};
	/** World map tiles (row * 10 + col) of the areas, and sub-area tiles inside every area. */
	public static final int[] AREAS = {23, 45, 67}, SUB_AREAS = {11, 33, 55};
	public static final int MAX_INVEN = 64, BUFF_TICKS = 600, BLINK_TICKS = 120;

	public static class Item {
		public int num, count, upgradeLv;
		public boolean identity;
		/** Open sockets, 0..2. */
		public int sockets;
		/** Per open socket, the number of the stone set in it (0 none). Repower's bonus, -1 none. */
		public int[] stones = new int[2];
		public int bonus = -1;

		public Item(int num, int count, boolean identity) {
			this.num = num;
			this.count = count;
			this.identity = identity;
		}
	}

	public static int mainState, slot;
	public static boolean inGame;

	public static int job, level, exp, hp, sp, tp, money, cashPoints;
	public static int statPoints, str, vit, dex, intel, aSkillPoints, bSkillPoints;
	public static byte[] actSkillLvs, bufSkillLvs;

	public static Item[] inven, warehouse;
	/** Inventory index per equip slot (0 helmet, 1 armour, 2 left ring, 3 weapon, 4 gloves, 5 right ring, 6 boots), -1 empty. */
	public static short[] equip;
	public static int warehouseMoney;
	/** Quest number per slot (0 main quest, 1..6 sub quests; 0 = none) and its progress. */
	public static int[] quests, questCnts;
	/** Quick slots 0..11 (0..5 set A): type (-1 empty, 0 item, 1 buff skill, 2 active skill), inventory index or skill row, item number. */
	public static byte[] qsType;
	public static short[] qsChk, qsRes;
	public static boolean slotA;
	public static int area, subArea, warpGate;

	public static String monsterName;
	public static int monsterLv, monsterMaxHp, monsterHp;
	public static int buff, buffTicks;

	public static int gameSpeed, vibration;
	public static boolean soundOn, autoRouting;
	/** Game keys pressed and not yet released. */
	public static java.util.Set<Integer> held = new java.util.HashSet<Integer>();
	/** Gambles drawn so far; each picks the next set piece or ring. */
	public static int gambles;
	/** Network items as the Java side sent them (count byte, then 108-byte records). */
	public static byte[] netItems;

	// NPC screens and engine-driven states.
	public static final int MS_GAMEOVER = 18, MS_GAMESCRIPT = 20, MS_FIGHTING = 25, MS_GAMETIP = 26, MS_RACE = 30;
	public static final int SKIP = 1114;
	/** Hero level at which each of the 8 warp gates opens. */
	static final int[] GATE_LEVELS = {1, 1, 5, 10, 20, 30, 40, 50};
	public static final int SMITH_FEE = 100, DUNGEON_FEE = 20000, DUNGEON_LV = 90;
	/** The blacksmith's dice (a test may load them). */
	public static Random random;
	/** cleared: the story is done, so the town portal offers second play. townPortal: the area a town scroll goes to. */
	public static boolean cleared, inDungeon;
	public static int townPortal, colosseumRank, colosseumScore, scriptStep, raceSpeed;
	static int portalChoice;
	static boolean rankShown;

	static int[] pushedHero;
	static boolean monsterPushed;
	static int pushedMonsterHp;

	static {
		reset();
	}

	public static void reset() {
		mainState = MS_LOGO;
		slot = 0;
		inGame = false;
		gameSpeed = 2;
		vibration = 1;
		soundOn = true;
		autoRouting = false;
		netItems = null;
		held.clear();
		gambles = 0;
		random = new Random();
		newHero(0);
	}

	/** Stands for walking to an NPC (store 14, blacksmith 15, warehouse 19, colosseum 24, ...). */
	public static void walkTo(int state) {
		mainState = state;
	}

	/** Stands for walking into a monster; the next tick shows its HP bar. */
	public static void meetMonster(String name, int lv, int maxHp) {
		monsterName = name;
		monsterLv = lv;
		monsterMaxHp = monsterHp = maxHp;
		monsterPushed = false;
	}

	static void newHero(int _job) {
		job = _job;
		level = 1;
		exp = 0;
		money = 1000;
		cashPoints = 0;
		statPoints = 0;
		str = JOB_STATS[job][0];
		vit = JOB_STATS[job][1];
		dex = JOB_STATS[job][2];
		intel = JOB_STATS[job][3];
		aSkillPoints = bSkillPoints = 1;
		actSkillLvs = new byte[6];
		bufSkillLvs = new byte[6];
		inven = new Item[40];
		inven[0] = new Item(1, 5, true);
		inven[1] = new Item(10 + job, 1, true);
		inven[2] = new Item(21, 1, true);
		warehouse = new Item[40];
		warehouseMoney = 0;
		equip = new short[] {-1, 2, -1, 1, -1, -1, -1};
		quests = new int[] {1, 101, 0, 0, 0, 0, 0};
		questCnts = new int[7];
		qsType = new byte[12];
		Arrays.fill(qsType, (byte) -1);
		qsChk = new short[12];
		qsRes = new short[12];
		qsType[0] = 0;
		qsRes[0] = 1;
		slotA = true;
		area = subArea = warpGate = 0;
		hp = maxHp();
		sp = maxSp();
		tp = maxTp();
		buff = -1;
		buffTicks = 0;
		monsterName = null;
		pushedHero = null;
		cleared = inDungeon = rankShown = false;
		townPortal = colosseumRank = colosseumScore = scriptStep = raceSpeed = portalChoice = 0;
	}

	static int maxExp() { return level * 100; }
	static int maxHp() { return 80 + level * 20 + vit * 10; }
	static int maxSp() { return 20 + level * 10 + intel * 5; }
	static int maxTp() { return 100; }
	static int score() { return level * 1000 + exp; }

	static void gainExp(int n) {
		exp += n;
		while (exp >= maxExp()) {
			exp -= maxExp();
			level++;
			statPoints += 5;
			aSkillPoints++;
			bSkillPoints++;
			hp = maxHp();
			sp = maxSp();
		}
	}

	/** minAtk, maxAtk, atr, minSatk, maxSatk, agi, def, crt with the given equipment. */
	static int[] ability(short[] eq) {
		int atk = 0, def = 0;
		for (short idx : eq) {
			if (idx >= 0 && inven[idx] != null) {
				int[] d = def(inven[idx].num);
				int value = (d == null ? 0 : d[7]) + inven[idx].upgradeLv * 2;
				if (d != null && d[2] == 0) atk += value; else def += value;
			}
		}
		return new int[] {str * 2 + atk, str * 2 + atk + dex, dex, intel * 2, intel * 2 + dex, dex, vit + def, dex / 4};
	}

	static HeroStatus hero(short[] eq) {
		HeroStatus h = new HeroStatus();
		h.setInfo(job, job, money, level, maxExp(), exp, cashPoints);
		h.setPoint(maxHp(), hp, maxSp(), sp, maxTp(), tp);
		h.setStat(statPoints, str, vit, dex, intel);
		h.setEquipStat(0, 0, 0, 0);
		h.setSkillAddPoints(aSkillPoints, bSkillPoints);
		int hpIdx = find(inven, 1), tpIdx = find(inven, 3);
		h.setCarle(0, hpIdx < 0 ? 0 : inven[hpIdx].count, tpIdx < 0 ? 0 : inven[tpIdx].count);
		int[] a = ability(eq);
		h.setAbility(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
		return h;
	}

	static int[] def(int num) {
		for (int[] d : ITEMS) {
			if (d[0] == num) return d;
		}
		return null;
	}

	static ItemRes res(int num) {
		ItemRes r = new ItemRes();
		int[] d = def(num);
		if (d != null) {
			r.setType((byte) d[1], (byte) d[2], (byte) d[3], (byte) 0);
			r.setPrice(d[4], d[4] / 2, d[5], d[5] / 2, (short) d[6]);
			r.setOption(d[7], 0, 0, 0, 0);
		}
		r.setImgNum((short) num, (byte) 0, (short) 0, (byte) 0);
		r.setName(text("item " + num), text("item " + num + " explain"));
		return r;
	}

	static boolean stacks(int num) {
		int[] d = def(num);
		return d == null || d[1] != 1;
	}

	static Inven inven(Item[] items, boolean own) {
		Inven inv = new Inven();
		for (int i = 0; i < items.length; i++) {
			Item it = items[i];
			ItemRes r = res(it == null ? 0 : it.num);
			short[] equipOption = new short[32];
			Arrays.fill(equipOption, (short) -1);
			int[] st = it == null ? new int[2] : it.stones;
			equipOption[1] = (short) (it == null ? -1 : it.bonus);
			inv.addItem(it != null, it != null && it.identity, own && isEquipped(i), it == null ? 0 : it.num,
					it == null ? 0 : it.count, it == null ? 0 : it.upgradeLv, (short) (it == null ? 0 : it.upgradeLv * 2), 0, 0,
					equipOption, r.mainType, r.subType, r.secondSubType, r.thirdSubType,
					r.buyPrice, r.sellPrice, r.cashBuyPrice, r.cashSellPrice, r.limit, r.option.clone(),
					it != null && it.sockets > 0, socketType(st[0]), (byte) (st[0] > 0 ? def(st[0])[3] : 0), (short) (st[0] > 0 ? def(st[0])[7] : 0),
					it != null && it.sockets > 1, socketType(st[1]), (byte) (st[1] > 0 ? def(st[1])[3] : 0), (short) (st[1] > 0 ? def(st[1])[7] : 0),
					text(it == null ? "" : r.name), r.iconImgNum);
		}
		return inv;
	}

	/** Socket main type: 0 open, 1 an OB stone (186..205), 2 a crystal. */
	static byte socketType(int stone) {
		return (byte) (stone <= 0 ? 0 : stone >= 186 && stone <= 205 ? 1 : 2);
	}

	static Item[] stock(int[] nums) {
		Item[] items = new Item[nums.length];
		for (int i = 0; i < nums.length; i++) {
			items[i] = new Item(nums[i], 1, true);
		}
		return items;
	}

	static boolean isEquipped(int idx) {
		for (short e : equip) {
			if (e == idx) return true;
		}
		return false;
	}

	static int find(Item[] items, int num) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].num == num) return i;
		}
		return -1;
	}

	/** The slot that takes count items of num: a stack with room, else the first empty slot; -1 when full. */
	static int slotFor(Item[] items, int num, int count) {
		for (int i = 0; stacks(num) && i < items.length; i++) {
			if (items[i] != null && items[i].num == num && items[i].count + count <= 99) return i;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) return i;
		}
		return -1;
	}

	/** Puts count items into slotFor's slot; the slot index, or -1 when full. */
	static int add(Item[] items, int num, int count, boolean identity, int upgradeLv) {
		int i = slotFor(items, num, count);
		if (i >= 0 && items[i] == null) {
			items[i] = new Item(num, 0, identity);
			items[i].upgradeLv = upgradeLv;
		}
		if (i >= 0) items[i].count += count;
		return i;
	}

	static void take(Item[] items, int idx, int count) {
		items[idx].count -= count;
		if (items[idx].count <= 0) items[idx] = null;
	}

	/** Moves count items of slot idx from one item list to another; false if they don't fit. */
	static boolean move(Item[] from, int idx, Item[] to, int count) {
		Item it = from[idx];
		if (it == null || count < 1 || count > it.count || add(to, it.num, count, it.identity, it.upgradeLv) < 0) return false;
		take(from, idx, count);
		return true;
	}

	public static short[] text(String s) {
		short[] shorts = new short[s.length()];
		for (int i = 0; i < shorts.length; i++) {
			shorts[i] = (short) s.charAt(i);
		}
		return shorts;
	}

	// Saves are files of the engine, kept through NdkFileManager (which stores them in DBAdapter).

	static String saveName(int _slot) {
		return "save" + _slot;
	}

	static boolean save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Calendar c = Calendar.getInstance();
			out.writeShort(job);
			out.writeShort(level);
			for (int v : new int[] {score(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
					exp, hp, sp, tp, money, cashPoints, statPoints, str, vit, dex, intel, aSkillPoints, bSkillPoints,
					warehouseMoney, area, subArea, warpGate, slotA ? 1 : 0}) {
				out.writeInt(v);
			}
			out.write(actSkillLvs);
			out.write(bufSkillLvs);
			writeItems(out, inven);
			writeItems(out, warehouse);
			for (int i = 0; i < 7; i++) {
				out.writeShort(equip[i]);
				out.writeInt(quests[i]);
				out.writeInt(questCnts[i]);
			}
			for (int i = 0; i < 12; i++) {
				out.writeByte(qsType[i]);
				out.writeShort(qsChk[i]);
				out.writeShort(qsRes[i]);
			}
			byte[] data = bytes.toByteArray();
			int id = NdkFileManager.openFile(saveName(slot));
			int written = NdkFileManager.writeToFile(id, data, data.length);
			NdkFileManager.closeFile(id);
			return written == 1;
		}
		catch (IOException e) {
			return false;
		}
	}

	static void writeItems(DataOutputStream out, Item[] items) throws IOException {
		out.writeInt(items.length);
		for (Item it : items) {
			out.writeInt(it == null ? 0 : it.num);
			if (it != null) {
				out.writeInt(it.count);
				out.writeInt(it.upgradeLv);
				out.writeBoolean(it.identity);
			}
		}
	}

	static DataInputStream readSave(int _slot) {
		if (NdkFileManager.isExist(saveName(_slot)) == 0) return null;
		int id = NdkFileManager.openFile(saveName(_slot));
		byte[] data = NdkFileManager.readFromFile(id);
		NdkFileManager.closeFile(id);
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	static SaveSlotInfo slotInfo(int _slot) throws IOException {
		DataInputStream in = readSave(_slot);
		if (in == null) return new SaveSlotInfo(false, (short) 0, (short) 0, 0, 0, 0, 0, 0, 0, 0);
		return new SaveSlotInfo(true, in.readShort(), in.readShort(), in.readInt(),
				in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}

	static void load(int _slot) throws IOException {
		DataInputStream in = readSave(_slot);
		newHero(in.readShort());
		slot = _slot;
		level = in.readShort();
		in.skipBytes(7 * 4);
		int[] v = new int[18];
		for (int i = 0; i < v.length; i++) {
			v[i] = in.readInt();
		}
		exp = v[0]; hp = v[1]; sp = v[2]; tp = v[3]; money = v[4]; cashPoints = v[5];
		statPoints = v[6]; str = v[7]; vit = v[8]; dex = v[9]; intel = v[10];
		aSkillPoints = v[11]; bSkillPoints = v[12]; warehouseMoney = v[13];
		area = v[14]; subArea = v[15]; warpGate = v[16]; slotA = v[17] == 1;
		in.readFully(actSkillLvs);
		in.readFully(bufSkillLvs);
		inven = readItems(in);
		warehouse = readItems(in);
		for (int i = 0; i < 7; i++) {
			equip[i] = in.readShort();
			quests[i] = in.readInt();
			questCnts[i] = in.readInt();
		}
		for (int i = 0; i < 12; i++) {
			qsType[i] = in.readByte();
			qsChk[i] = in.readShort();
			qsRes[i] = in.readShort();
		}
	}

	static Item[] readItems(DataInputStream in) throws IOException {
		Item[] items = new Item[in.readInt()];
		for (int i = 0; i < items.length; i++) {
			int num = in.readInt();
			if (num != 0) {
				items[i] = new Item(num, in.readInt(), false);
				items[i].upgradeLv = in.readInt();
				items[i].identity = in.readBoolean();
			}
		}
		return items;
	}
}
