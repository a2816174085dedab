/*
 * Drives ChPacketFactory packets over a real ChNetwork session against the server that
 * ServerStandIn.start() launches before each test and stops after it. Every packet shares one
 * listener that stores the reply in the result field. The tests rely on that listener having run
 * by the time sendPacket returns, so send() can clear the field, send, and read the reply back.
 * The tests cover registering and reconnecting, depositing and withdrawing items and money,
 * refused overdrafts, the SMS agreement, and an auction sale between two members.
 */
package ch.kingdoms.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ch.android.api.network.ChNetwork;
import ch.android.api.network.ChNetworkItemData;
import ch.android.api.network.ChResultPacket;
import ch.kingdoms.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChPacketFactoryTest {
	private ServerStandIn server;
	private ChPacketFactory factory;
	private ChResultPacket result;
	/**
	 * One listener shared by every packet; it overwrites result, so only the reply to the latest
	 * packet is kept.
	 */
	private final ChPacketFactory.OnResultListener keep = r -> result = r;

	@Before
	public void setUp() throws Exception {
		server = ServerStandIn.start();
		// buildActivity(...).get() returns the activity without running its lifecycle, which is
		// enough for the factory to hold a context.
		factory = new ChPacketFactory(Robolectric.buildActivity(Activity.class).get());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A session as the network screen opens it (src/test/resources/hosts maps the name). */
	private ChNetwork connect() {
		ChNetwork network = new ChNetwork("game-server.example", 10217);
		assertTrue(network.connect());
		return network;
	}

	private ChResultPacket send(ChNetwork network, ChPacketFactory.ChPacket packet) {
		// Cleared first, so a packet whose listener never fires gives null instead of the previous
		// reply.
		result = null;
		packet.sendPacket(network);
		return result;
	}

	/**
	 * Opens a session and sends Connect then RegisterMember without checking either result, so a
	 * test can start from a registered member on an open session.
	 */
	private ChNetwork member(String phone, String userId) {
		ChNetwork network = connect();
		send(network, factory.createConnect(keep, phone));
		send(network, factory.createRegisterMember(keep, phone, userId, "Pixel", 7));
		return network;
	}

	@Test
	public void aNewMemberRegistersThenConnectsAsAMember() {
		ChNetwork network = connect();
		// On a phone not yet registered, Connect gives 10002; after RegisterMember on a fresh
		// session it gives 10001, so the two cases are told apart.
		assertEquals(10002, send(network, factory.createConnect(keep, "p1")).getResult());
		assertEquals(10000, send(network, factory.createRegisterMember(keep, "p1", "hero", "Pixel", 7)).getResult());
		network.disconnect();

		// A new session is opened so that the connect below is checked as a fresh login, not on
		// the session that registered.
		network = connect();
		assertEquals(10001, send(network, factory.createConnect(keep, "p1")).getResult());
		// Synchronize hands back what RegisterMember stored: the user id at index 0 and the device
		// name at index 2.
		ChResultPacket sync = send(network, factory.createSynchronize(keep, "p1"));
		assertEquals("hero", sync.get(0));
		assertEquals("Pixel", sync.get(2));
	}

	@Test
	public void whatIsDepositedComesBackOnWithdraw() {
		ChNetwork network = member("p1", "hero");
		assertEquals(10000, send(network, factory.createDepositItem(keep, "p1", "sword", new ChNetworkItemData())).getResult());
		ChResultPacket inven = send(network, factory.createNetworkInven(keep, "p1"));
		assertEquals(1, inven.getItemCount());
		// The item is drawn by the db index read from the listing, with quantity 1, which must
		// empty the storage.
		assertEquals(10000, send(network, factory.createDrawItem(keep, "p1", inven.getItemData(0).getDB_INDEX(), 1)).getResult());
		assertEquals(0, send(network, factory.createNetworkInven(keep, "p1")).getItemCount());

		assertEquals(10000, send(network, factory.createDepositFence(keep, "p1", 500)).getResult());
		// Depositing 500 and then drawing 200 leaves 300, which the draw reply carries as its
		// first field.
		assertEquals("300", send(network, factory.createDrawFence(keep, "p1", 200)).get(0));
	}

	@Test
	public void overdrawingMoneyOrPointsIsRefusedAndChangesNothing() {
		ChNetwork network = member("p1", "hero");
		send(network, factory.createDepositFence(keep, "p1", 100));
		// Drawing 101 against a balance of 100 is refused, and the ShowFence check below shows the
		// balance was not touched.
		assertEquals(10023, send(network, factory.createDrawFence(keep, "p1", 101)).getResult());
		assertEquals("100", send(network, factory.createShowFence(keep, "p1")).get(0));

		// Cash points are credited by user id, not phone, so this needs the id that member()
		// registered.
		server.giveCashPoint("event", "hero", 50);
		// the client maps no server code to its own "lack point" result
		assertEquals(10029, send(network, factory.createWithdrawCashPoint(keep, "p1", 80)).getResult());
		assertEquals("50", send(network, factory.createCheckCashPoint(keep, "p1")).get(0));
		// After the refused 80, all 50 points remain, so withdrawing 30 leaves 20.
		assertEquals("20", send(network, factory.createWithdrawCashPoint(keep, "p1", 30)).get(0));
	}

	@Test
	public void anSmsAgreementIsRecordedAndTheSavedDataStays() {
		ChNetwork network = member("p1", "hero");
		// Slot 1 is saved before agreeing, so the GetDataSize check at the end shows the agreement
		// left that slot in place.
		send(network, factory.createSaveData(keep, "p1", (byte) 1, new byte[] { 7, 8 }));
		assertEquals(10000, send(network, factory.createSmsAgreement(keep, "p1", ChPacketFactory.SMS_AGREEMENT_YES)).getResult());
		// The same agreement sent a second time gets a different code from the first.
		assertEquals(10034, send(network, factory.createSmsAgreement(keep, "p1", ChPacketFactory.SMS_AGREEMENT_YES)).getResult());
		assertEquals(10000, send(network, factory.createGetDataSize(keep, "p1", (byte) 1)).getResult());
	}

	@Test
	public void aLotSoldToOneBuyerIsSoldOutForTheNext() {
		ChNetwork seller = member("p1", "seller");
		send(seller, factory.createDepositItem(keep, "p1", "sword", new ChNetworkItemData()));
		int item = send(seller, factory.createNetworkInven(keep, "p1")).getItemData(0).getDB_INDEX();
		// The lot is quantity 1 at price 70, so after the sale the seller's money is exactly 70.
		assertEquals(10000, send(seller, factory.createRegisterSaleItem(keep, "p1", item, 1, 70)).getResult());

		ChNetwork buyer = member("p2", "buyer");
		// 200 covers the price of 70, so the buyer can afford the purchase.
		send(buyer, factory.createDepositFence(keep, "p2", 200));
		// new ChNetworkItemData() has main type 1 and sub types 1, 1: the body armor search
		ChResultPacket found = send(buyer, factory.createAuctionSearchByType(keep, "p2",
				(byte) 1, (byte) 1, (byte) 1, (byte) -1, (byte) -1, (byte) 4, 0, (byte) 32));
		// Row fields come back as strings: index 2 is the seller's user id and index 4 the lot
		// index that PurchaseItem takes.
		assertEquals("seller", found.get(2));
		int lot = Integer.parseInt(found.get(4));
		assertEquals(10000, send(buyer, factory.createPurchaseItem(keep, "p2", lot)).getResult());
		// A second purchase of the same lot gets a different code, since the lot is no longer on
		// sale.
		assertEquals(10022, send(buyer, factory.createPurchaseItem(keep, "p2", lot)).getResult());
		assertEquals("70", send(seller, factory.createShowFence(keep, "p1")).get(0));
	}
}
