/*
 * Plays the NPC screens a hero reaches by walking: the store, warehouse, blacksmith, town portal,
 * warp gate and colosseum. Each is driven by taps and typed counts and checked against
 * EngineStandIn's money, inventory, equipment and flags. walkTo passes the NPC's main state to
 * EngineStandIn.walkTo and runs frames so its screen appears. trade, count, smith and closeSmith
 * replay the fixed tap sequences of those screens, and ok dismisses the centred popup. dice
 * replaces EngineStandIn.random so the blacksmith's rolls are fixed, and each screen test ends
 * back in state 11 with no event layer.
 */
package ch.kingdoms.android.ui;

import static ch.kingdoms.android.ui.GameMenuUiTest.play;
import static ch.kingdoms.android.ui.GameMenuUiTest.state;
import static ch.kingdoms.kor.KingdomsHost.find;
import static ch.kingdoms.kor.KingdomsHost.frames;
import static ch.kingdoms.kor.KingdomsHost.screen;
import static ch.kingdoms.kor.KingdomsHost.tap;
import static ch.kingdoms.kor.KingdomsHost.touch;
import static ch.kingdoms.kor.KingdomsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.android.api.ui.ChViewGen;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.kor.KingdomsHost;
import ch.kingdoms.ndk.EngineStandIn;
import ch.kingdoms.ndk.EngineStandIn.Item;

import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NpcScreensTest {

	@After
	public void stop() throws Exception {
		KingdomsHost.stop();
	}

	/** Stands for the walk to the NPC of this main state. */
	static void walkTo(int state) throws Exception {
		// The ten frames let the NPC screen build before the caller taps.
		EngineStandIn.walkTo(state);
		frames(10);
	}

	static boolean shows(String words) {
		return screen().contains(words);
	}

	/** Taps the OK popup in the middle of the screen. */
	static void ok() {
		touch(400, 240);
	}

	/** Picks the item at this list position, then its button (buy, sell, deposit...), and gives the count. */
	static void trade(int position, int button, String count) {
		tap(position);
		tap(button);
		count(count);
	}

	static void count(String count) {
		type(count);
		tap(10050);
	}

	@Test
	public void storeBuysWithinMoneyRoomAndCountAndSells() throws Exception {
		play();
		EngineStandIn.money = 3000;
		walkTo(14);
		tap(10053);
		trade(0, 10065, "60");
		// Sixty potions take the money from 3000 to 1800, 20 each, and the count from 5 to 65.
		assertEquals(1800, EngineStandIn.money);
		assertEquals(65, EngineStandIn.inven[0].count);
		// the list still counts 5 potions, so it lets 60 more through; the engine refuses 125
		trade(0, 10065, "60");
		assertTrue(shows("You cannot carry that many of this item."));
		ok();
		// upgrade scrolls at 500: the money pays for 3 of the 9, then for none
		trade(5, 10065, "9");
		// Only 1500 of the 1800 can buy scrolls at 500, so 3 of the 9 arrive and 300 is left.
		assertEquals(3, EngineStandIn.inven[3].count);
		assertEquals(300, EngineStandIn.money);
		trade(5, 10065, "1");
		assertTrue(shows("You do not have enough money."));
		ok();
		// Filling slot 4 onward with item 20 leaves no room, so the buy is refused without
		// charging.
		for (int i = 4; i < EngineStandIn.inven.length; i++)
			EngineStandIn.inven[i] = new Item(20, 1, true);
		trade(10, 10065, "1");
		assertTrue(shows("Your inventory is full."));
		ok();
		assertEquals(300, EngineStandIn.money);

		// sell: not the equipped sword, but potions
		tap(10052);
		tap(10054);
		tap(1);
		tap(10066);
		assertTrue(shows("menu 86"));
		ok();
		// Selling 5 potions brings in 50, 10 each: money goes from 300 to 350 and the count from
		// 65 to 60.
		trade(0, 10066, "5");
		assertEquals(350, EngineStandIn.money);
		assertEquals(60, EngineStandIn.inven[0].count);
		tap(10052);
		tap(10052);
		frames(10);
		assertEquals(11, state());
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}

	@Test
	public void warehouseKeepsItemsAndMoney() throws Exception {
		play();
		walkTo(19);
		// deposit (the menu's first button): not the equipped sword, but 3 potions and 400 money
		touch(400, 201);
		tap(1);
		tap(10067);
		assertTrue(shows("menu 104"));
		ok();
		// 3 of the 5 potions and 400 of the 1000 money go in, leaving 2 potions and 600 money.
		trade(0, 10067, "3");
		tap(10050);
		tap(1234);
		count("400");
		tap(10050);
		assertEquals(2, EngineStandIn.inven[0].count);
		assertEquals(3, EngineStandIn.warehouse[0].count);
		assertEquals(600, EngineStandIn.money);
		assertEquals(400, EngineStandIn.warehouseMoney);

		// back, withdraw
		touch(625, 95);
		touch(400, 279);
		trade(0, 10067, "1");
		tap(10050);
		tap(1235);
		count("100");
		tap(10050);
		assertEquals(3, EngineStandIn.inven[0].count);
		assertEquals(2, EngineStandIn.warehouse[0].count);
		assertEquals(700, EngineStandIn.money);
		assertEquals(300, EngineStandIn.warehouseMoney);
		touch(625, 95);
		tap(10052);
		frames(10);
		assertEquals(11, state());
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}

	/** At the blacksmith's menu: the service, the material and target (list positions, -1 none), smelt, yes, the animations. */
	static void smith(int service, int material, int target) {
		tap(service);
		tap(material);
		tap(10067);
		if (target >= 0) {
			tap(target);
			tap(10067);
		}
		touch(400, 372);
		tap(10050);
		// the load animation, unless the engine refused at once (83)
		if (!shows("menu 83")) {
			assertTrue(shows("menu " + (135 + service)));
			frames(200);
		}
	}

	/** Closes the result and the item shown with it; with the material used up that is the menu again. */
	static void closeSmith() {
		// View 10064 appears only with some results, so it is tapped only when present.
		if (find(10064) != null)
			tap(10064);
		touch(534, 136);
	}

	/** Dice that always roll n - 1 + shift (0 the best roll, 1 - n the worst). */
	static Random dice(final int shift) {
		// nextInt(n) returns n - 1 + shift whatever the range. For shift from 1 - n to 0 it stays
		// within 0 to n - 1, so dice(0).nextInt(6) is 5 and dice(-9).nextInt(10) is 0. No other
		// Random method is overridden.
		return new Random() {
			@Override
			public int nextInt(int n) {
				return n - 1 + shift;
			}
		};
	}

	@Test
	public void blacksmithUpgradesWithEveryOutcome() throws Exception {
		play();
		// the worst rolls: level 0 still goes up, level 1 fails, level 5 breaks
		EngineStandIn.random = dice(-9);
		Item sword = EngineStandIn.inven[1];
		walkTo(15);
		tap(0);
		assertTrue(shows("menu 113"));
		ok();
		EngineStandIn.inven[3] = new Item(60, 1, true);
		// Level 0 still goes to 1 on the worst roll, and the fee takes money from 1000 to 900.
		smith(0, 0, 0);
		assertTrue(shows("menu 141"));
		assertEquals(1, sword.upgradeLv);
		assertEquals(900, EngineStandIn.money);
		closeSmith();
		EngineStandIn.inven[3] = new Item(60, 1, true);
		// The level 1 attempt fails: the level stays at 1 but the scroll in inven[3] is used up.
		smith(0, 0, 0);
		assertTrue(shows("menu 140"));
		assertEquals(1, sword.upgradeLv);
		assertNull(EngineStandIn.inven[3]);
		closeSmith();
		// no money for the fee
		EngineStandIn.inven[3] = new Item(60, 1, true);
		EngineStandIn.money = 50;
		smith(0, 0, 0);
		assertTrue(shows("menu 83"));
		ok();
		// Menu 83 skips the animation, so ok and this touch take the place of closeSmith.
		touch(534, 136);
		EngineStandIn.money = 1000;
		sword.upgradeLv = 5;
		// At level 5 the worst roll breaks the sword: inven[1] empties and equip[3] drops to -1.
		smith(0, 0, 0);
		assertTrue(shows("menu 139"));
		assertNull(EngineStandIn.inven[1]);
		assertEquals(-1, EngineStandIn.equip[3]);
		closeSmith();
		tap(10052);
		frames(10);
		assertEquals(11, state());
	}

	@Test
	public void blacksmithSocketsRepowersAndMixes() throws Exception {
		play();
		Item sword = EngineStandIn.inven[1];
		// the socket open scroll from the store, used on the sword
		walkTo(14);
		tap(10053);
		trade(20, 10065, "1");
		tap(10052);
		tap(10052);
		GameMenuUiTest.page(2);
		tap(3);
		tap(10060);
		tap(0);
		assertEquals(1, sword.sockets);
		tap(10040);
		EngineStandIn.inven[3] = new Item(186, 1, true);
		walkTo(15);
		smith(1, 0, 0);
		assertTrue(shows("menu 141"));
		// Stone 186 fills the sword's first socket, stones[0].
		assertEquals(186, sword.stones[0]);
		closeSmith();

		// the best repower roll answers 5, shown as a success
		EngineStandIn.random = dice(0);
		EngineStandIn.inven[3] = new Item(268, 1, true);
		smith(2, 0, -1);
		assertTrue(shows("menu 141"));
		assertEquals(10, sword.bonus);
		closeSmith();

		EngineStandIn.inven[3] = new Item(185, 2, true);
		EngineStandIn.inven[4] = new Item(165, 2, true);
		// Two of item 185 and two of item 165 mix into a 186 placed in the first free slot,
		// inven[5]. The count of 185 drops from 2 to 1.
		smith(3, 0, 0);
		assertTrue(shows("menu 141"));
		assertEquals(186, EngineStandIn.inven[5].num);
		// the second mix finds no room for its stone
		for (int i = 5; i < EngineStandIn.inven.length; i++)
			EngineStandIn.inven[i] = new Item(20, 1, true);
		// Back at the menu, the same mix is tried with a full inventory. It is refused, and
		// neither the material count nor the money, 400, changes.
		touch(534, 136);
		tap(0);
		tap(10067);
		touch(400, 372);
		tap(10050);
		assertTrue(shows("Your inventory is full."));
		assertEquals(1, EngineStandIn.inven[3].count);
		assertEquals(400, EngineStandIn.money);
	}

	@Test
	public void townPortalSetsThePortalAndOffersSecondPlayOnceCleared() throws Exception {
		play();
		// before the story is cleared the portal question comes straight away
		EngineStandIn.area = 2;
		walkTo(28);
		assertTrue(shows("menu 173"));
		tap(10050);
		assertTrue(shows("menu 174"));
		ok();
		// Before the story is cleared, the question comes at once and stores area 2 as the portal.
		assertEquals(2, EngineStandIn.townPortal);
		assertEquals(11, state());

		// then the menu: set portal, and second play (its confirm under a game tip)
		EngineStandIn.cleared = true;
		EngineStandIn.area = 1;
		walkTo(28);
		tap(100);
		tap(10050);
		ok();
		assertEquals(1, EngineStandIn.townPortal);
		assertEquals(0, ChViewGen.getEventLayerLevel());

		// With quests[0] at 5, accepting second play resets it to 1 and sets cleared back to
		// false.
		EngineStandIn.quests[0] = 5;
		walkTo(28);
		tap(101);
		assertTrue(shows("menu 186"));
		ok();
		tap(10050);
		assertEquals(11, state());
		assertEquals(1, EngineStandIn.quests[0]);
		assertFalse(EngineStandIn.cleared);
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}

	@Test
	public void warpGateNeedsItsUnlockAndGoesOnlyToOpenGates() throws Exception {
		play();
		walkTo(32);
		assertTrue(shows("menu 277"));
		tap(10050);
		// Accepting the unlock offer with no paid answer leaves WARPGATE unset after 100 frames,
		// and play resumes.
		frames(100);
		assertFalse(DBAdapter.getInstance().isPurchased("WARPGATE"));
		assertEquals(11, state());
		assertEquals(0, ChViewGen.getEventLayerLevel());

		DBAdapter.getInstance().setPurchase("WARPGATE", true);
		// at level 5 gates 1 and 2 are open, gate 4 (button 3) is not
		EngineStandIn.level = 5;
		walkTo(32);
		assertTrue(shows("menu 194"));
		tap(3);
		assertTrue(shows("menu 198"));
		ok();
		tap(1);
		// Button 1 warps to gate 2.
		assertEquals(2, EngineStandIn.warpGate);
		assertEquals(11, state());
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}

	@Test
	public void colosseumChecksLevelRankAndMoneyThenTakesTheFee() throws Exception {
		play();
		DBAdapter.getInstance().setPurchase("COLOSSEUM", true);
		walkTo(24);
		tap(100);
		assertTrue(shows("menu 164"));
		ok();
		assertEquals(11, state());

		// level 20 reaches rank 1 (told once, then the offer: fee 2000, level 20), but 500 doesn't pay
		EngineStandIn.level = 20;
		EngineStandIn.money = 500;
		walkTo(24);
		tap(100);
		// The screen text runs together, so the level 20 and the menu 165 message read as one
		// string.
		assertTrue(shows("20menu 165"));
		ok();
		assertTrue(shows("menu 1612000menu 16220menu 230"));
		// Declining with 10051 returns to play, and the next visit gives menu 163 instead of the
		// rank message again.
		tap(10051);
		assertEquals(11, state());
		walkTo(24);
		tap(100);
		assertTrue(shows("menu 163"));
		ok();

		EngineStandIn.money = 3000;
		walkTo(24);
		tap(100);
		tap(10050);
		ok();
		// Paying 2000 of the 3000 enters the colosseum, main state 25.
		assertEquals(25, state());
		assertEquals(1000, EngineStandIn.money);
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}

	@Test
	public void colosseumAndMysteryDungeonNeedTheUnlockThenTheDungeonIsFreeOnceADay() throws Exception {
		play();
		walkTo(24);
		assertTrue(shows("menu 280"));
		tap(10050);
		frames(100);
		assertFalse(DBAdapter.getInstance().isPurchased("COLOSSEUM"));
		assertEquals(11, state());

		DBAdapter.getInstance().setPurchase("COLOSSEUM", true);
		EngineStandIn.level = 90;
		EngineStandIn.money = 50000;
		EngineStandIn.cashPoints = 200;
		walkTo(24);
		tap(101);
		// At level 90 the dungeon costs 20000 money. The day's first entry takes only money, 50000
		// to 30000, and no cash points.
		assertTrue(shows("menu 16120000menu 16290menu 230"));
		tap(10050);
		ok();
		assertEquals(41, state());
		assertTrue(EngineStandIn.inDungeon);
		assertEquals(30000, EngineStandIn.money);
		assertEquals(200, EngineStandIn.cashPoints);

		// the same day again costs 190 cash points, then refuses with too few
		walkTo(24);
		tap(101);
		assertTrue(shows("menu 282"));
		tap(10050);
		ok();
		// The second entry takes both the 20000 money and 190 cash points, 200 to 10.
		assertEquals(10, EngineStandIn.cashPoints);
		assertEquals(10000, EngineStandIn.money);
		EngineStandIn.money = 20000;
		walkTo(24);
		tap(101);
		tap(10050);
		// 10 cash points fall short of 190, so a toast refuses and the money stays at 20000.
		assertEquals("menu 156", ShadowToast.getTextOfLatestToast());
		assertEquals(20000, EngineStandIn.money);
		assertEquals(11, state());
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}
}
