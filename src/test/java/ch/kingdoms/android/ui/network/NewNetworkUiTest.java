/*
 * Plays the network storage, gift, cash point and auction screens end to end against
 * ServerStandIn. Each test begins a fresh game in slot 0 and enters through the HUD and the System
 * tab, drives the screens by view id and touch, and waits on the progress dialog with net(). Other
 * members, and the player's own other phone, talk to the server over ChNetwork connections of
 * their own with ChPacketFactory packets. This lets server state be prepared before entering or
 * changed in the middle of a screen. Their replies are caught by the keep listener into result,
 * which send hands back.
 */
package ch.kingdoms.android.ui.network;

import static ch.kingdoms.kor.KingdomsHost.find;
import static ch.kingdoms.kor.KingdomsHost.frames;
import static ch.kingdoms.kor.KingdomsHost.screen;
import static ch.kingdoms.kor.KingdomsHost.tap;
import static ch.kingdoms.kor.KingdomsHost.touch;
import static ch.kingdoms.kor.KingdomsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import ch.android.api.network.ChNetwork;
import ch.android.api.network.ChNetworkItemData;
import ch.android.api.network.ChResultPacket;
import ch.kingdoms.android.network.ChPacketFactory;
import ch.kingdoms.kor.KingdomsActivityTest;
import ch.kingdoms.kor.KingdomsHost;
import ch.kingdoms.ndk.EngineStandIn;
import ch.kingdoms.server.ServerStandIn;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The network screens, opened from System as a player does, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewNetworkUiTest {
	private ServerStandIn server;
	private ChPacketFactory factory;
	private ChResultPacket result;
	/**
	 * Every packet sent through send uses this listener, so result holds the latest reply. send
	 * returns the matching reply only if sendPacket calls the listener before it returns.
	 */
	private final ChPacketFactory.OnResultListener keep = r -> result = r;

	@Before
	public void setUp() throws Exception {
		server = ServerStandIn.start();
		KingdomsActivityTest.newGame(0);
		KingdomsActivityTest.chooseClass();
		// Built after the game starts because it needs KingdomsHost.activity.
		factory = new ChPacketFactory(KingdomsHost.activity);
	}

	@After
	public void tearDown() throws Exception {
		KingdomsHost.stop();
		server.stop();
	}

	/** Status, the System tab, Network, yes. */
	private static void enter() {
		tap(10080);
		tap(105);
		tap(1004);
		tap(10050);
		net();
	}

	/** Waits while the progress dialog shows the requests under way. */
	private static void net() {
		frames(5);
		// Five frames first, then up to 500 single frames while the latest dialog shows, then five
		// more. If the wait runs out the test carries on and fails at its own asserts.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++)
			frames(1);
		frames(5);
	}

	/** Taps the OK popup in the middle of the screen. */
	private static void ok() {
		touch(400, 240);
	}

	private static void back() {
		touch(625, 95);
	}

	/** Another phone, talking to the server directly. */
	private ChNetwork member(String phone, String userId) {
		// Connects, then registers the phone under userId with the device info "old phone". The
		// synchronize check in the gift test depends on that info being out of date.
		ChNetwork network = new ChNetwork("game-server.example", 10217);
		network.connect();
		send(network, factory.createConnect(keep, phone));
		send(network, factory.createRegisterMember(keep, phone, userId, "old phone", 1));
		return network;
	}

	private ChResultPacket send(ChNetwork network, ChPacketFactory.ChPacket packet) {
		packet.sendPacket(network);
		return result;
	}

	@Test
	public void aNewMemberUsesNetworkStorageAndPutsALotUpThenExtendsAndCancelsIt() {
		enter();
		// A new member is greeted with the "menu 215" popup. The deposits take 5 - 3 = 2 potions
		// and 1000 - 300 = 700 money.
		assertTrue(screen(), screen().contains("menu 215"));
		ok();
		// deposit 3 of the 5 potions and 300 of the 1000 money
		tap(100);
		tap(0);
		tap(10067);
		type("3");
		tap(10050);
		net();
		touch(400, 347);
		type("300");
		tap(10050);
		net();
		assertEquals(2, EngineStandIn.inven[0].count);
		assertEquals(700, EngineStandIn.money);

		back();
		tap(101);
		net();
		assertTrue(screen(), screen().contains("\"300\""));
		// withdraw one potion and 100 money
		tap(0);
		tap(10067);
		tap(100);
		tap(10050);
		net();
		touch(400, 347);
		tap(100);
		type("100");
		tap(10050);
		net();
		assertEquals(3, EngineStandIn.inven[0].count);
		assertEquals(800, EngineStandIn.money);
		// one potion up for auction at 40
		tap(0);
		tap(10067);
		tap(102);
		tap(10050);
		type("40");
		tap(10050);
		net();
		// Putting one potion up at 40 must answer with the "network 63" popup.
		assertTrue(screen(), screen().contains("network 63"));
		ok();

		back();
		tap(102);
		net();
		// On the first own lot, 10001 and 10002 must give "network 80" and "network 77", the
		// extend and the cancel the test name speaks of.
		tap(0);
		tap(10067);
		tap(10001);
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("network 80"));
		ok();
		tap(0);
		tap(10067);
		tap(10002);
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("network 77"));
		ok();

		// leave
		back();
		// 10052 leaves the network screens, and System's 1004 is shown again.
		tap(10052);
		assertNotNull(find(1004));
	}

	@Test
	public void aMemberIsSyncedSeesNoticesAndGiftsGivesBackAndWithdrawsCashPoints() {
		// Everything is set up before player1 enters: the friend's gifts of one armour and 200 of
		// its 500 money, 50 cash points from gm, and a notice. Entering must then show four
		// popups, which the four OKs close.
		ChNetwork me = member("1000001", "player1");
		ChNetwork friend = member("2", "friend");
		send(friend, factory.createDepositFence(keep, "2", 500));
		send(friend, factory.createGiveFence(keep, "2", "player1", 200));
		send(friend, factory.createDepositItem(keep, "2", "armor", new ChNetworkItemData()));
		int item = send(friend, factory.createNetworkInven(keep, "2")).getItemData(0).getDB_INDEX();
		send(friend, factory.createGiveItem(keep, "2", "player1", item, 1));
		server.giveCashPoint("gm", "player1", 50);
		server.addNotice("news", "hello");

		enter();
		// joined from an older phone: the device info is brought up to date
		assertEquals(Build.MODEL, send(me, factory.createSynchronize(keep, "1000001")).get(2));
		String shown = screen();
		assertTrue(shown, shown.contains("1 : news") && shown.contains("hello"));
		assertTrue(shown, shown.contains("friendnetwork 97item 1network 98"));
		assertTrue(shown, shown.contains("friendnetwork 97200network 99"));
		assertTrue(shown, shown.contains("gmnetwork 9750network 139"));
		ok();
		ok();
		ok();
		ok();

		// the armour and 150 of the money go back to the friend
		tap(101);
		net();
		tap(0);
		tap(10067);
		tap(101);
		tap(10050);
		type("friend");
		tap(10050);
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("network 91"));
		ok();
		touch(400, 347);
		tap(101);
		type("150");
		tap(10050);
		type("friend");
		tap(10050);
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("\"50\""));
		ok();
		assertEquals(1, send(friend, factory.createNetworkInven(keep, "2")).getItemCount());
		assertEquals("450", send(friend, factory.createShowFence(keep, "2")).get(0));

		back();
		tap(104);
		net();
		type("40");
		tap(10050);
		net();
		// 40 of the 50 points move into EngineStandIn.cashPoints.
		assertEquals(40, EngineStandIn.cashPoints);
		// the other 10 points, but another phone of the same member takes 5 first
		tap(104);
		net();
		send(me, factory.createWithdrawCashPoint(keep, "1000001", 5));
		type("10");
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("network 208"));
		assertEquals(40, EngineStandIn.cashPoints);
	}

	@Test
	public void auctionSearchPagesThroughTheLotsAndBuys() {
		// 33 body armours from four sellers at 10 to 330
		for (int i = 0; i < 33; i++) {
			String seller = "seller" + i / 10;
			ChNetwork s = member(seller, seller);
			send(s, factory.createDepositItem(keep, seller, "armor", new ChNetworkItemData()));
			int item = send(s, factory.createNetworkInven(keep, seller)).getItemData(0).getDB_INDEX();
			send(s, factory.createRegisterSaleItem(keep, seller, item, 1, 10 * (i + 1)));
		}
		send(member("1000001", "player1"), factory.createDepositFence(keep, "1000001", 100));

		enter();
		tap(103);
		// armour, body armour, cheapest first
		tap(200);
		tap(201);
		tap(202);
		tap(10050);
		net();
		assertNotNull(find(31));
		tap(201);
		net();
		assertNull(find(1));
		tap(0);
		tap(10065);
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("network 83"));
		ok();

		tap(200);
		net();
		tap(0);
		tap(10065);
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("network 85"));
		ok();
		// the next cheapest is sold to a rival meanwhile
		ChNetwork rival = member("3", "rival");
		send(rival, factory.createDepositFence(keep, "3", 100));
		// The rival runs a search itself and buys the lot whose id is field 4 of the reply. When
		// the app then buys, it must get "network 208".
		String lot = send(rival, factory.createAuctionSearchByType(keep, "3",
				(byte) 1, (byte) 1, (byte) 1, (byte) -1, (byte) -1, (byte) 4, 0, (byte) 1)).get(4);
		send(rival, factory.createPurchaseItem(keep, "3", Integer.parseInt(lot)));
		tap(0);
		tap(10065);
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("network 208"));
	}

	@Test
	public void aDroppedConnectionClosesTheNetworkScreensWithANotice() {
		enter();
		ok();
		// With the server gone, every later request must show "network 1", and after the last OK
		// System's 1004 is back.
		server.stop();
		tap(103);
		tap(10050);
		net();
		assertTrue(screen(), screen().contains("network 1\""));
		ok();
		tap(10052);
		tap(104);
		net();
		assertTrue(screen(), screen().contains("network 1\""));
		ok();
		assertNotNull(find(1004));
	}
}
