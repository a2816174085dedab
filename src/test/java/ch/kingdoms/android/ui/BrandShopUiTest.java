/*
 * Drives the brand shop through the host's taps and touches. openBrandShop starts a new game in
 * slot 0 and opens the shop, and buy1000Points buys the 1000 pack. Each test then checks
 * EngineStandIn, the DBAdapter purchase flags, the server's point log or the activity that was
 * started. BillingService.answerPaid decides whether a purchase comes back paid. It and the server
 * outlive a test, so stop resets them after each one, and a test that wants a paid answer must set
 * it before opening the shop.
 */
package ch.kingdoms.android.ui;

import static ch.kingdoms.kor.KingdomsHost.frames;
import static ch.kingdoms.kor.KingdomsHost.screen;
import static ch.kingdoms.kor.KingdomsHost.tap;
import static ch.kingdoms.kor.KingdomsHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ch.android.lib.iab.BillingService;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.kor.KingdomsHost;
import ch.kingdoms.ndk.EngineStandIn;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.server.ServerStandIn;

import com.openfeint.api.OpenFeint;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandShopUiTest {
	private ServerStandIn server;

	/**
	 * KingdomsHost.stop runs first, then the paid answer goes back to false so the next test
	 * starts unpaid. Only the test that starts a server sets server, hence the null check.
	 */
	@After
	public void stop() throws Exception {
		KingdomsHost.stop();
		BillingService.answerPaid(false);
		if (server != null)
			server.stop();
	}

	/** A new game on slot 0, then the top bar's points button. */
	static void openBrandShop() {
		KingdomsHost.start();
		touch(400, 340);
		tap(100);
		tap(0);
		frames(50);
		touch(399, 367);
		tap(10050);
		frames(50);
		tap(10033);
		frames(50);
	}

	/** Buy points, the 1000 pack, and the Market's answer. */
	static void buy1000Points() {
		tap(100);
		tap(1000);
		frames(60);
	}

	@Test
	public void unpaidPurchasesCreditAndUnlockNothing() {
		openBrandShop();
		buy1000Points();
		// With an unpaid answer the 1000 pack credits nothing, and the unlock buy that follows
		// leaves COLOSSEUM unset.
		assertEquals(0, EngineStandIn.cashPoints);
		tap(10052);
		tap(101);
		tap(10053);
		frames(60);
		assertFalse(DBAdapter.getInstance().isPurchased("COLOSSEUM"));
	}

	@Test
	public void aPaidPointPackAfterARestoreIsCreditedOnceSavedAndLogged() throws Exception {
		server = ServerStandIn.start();
		BillingService.answerPaid(true);
		openBrandShop();
		// a restore first: the pack's answer must still reach the purchase
		tap(101);
		touch(60, 464);
		frames(60);
		tap(10052);
		buy1000Points();
		assertEquals(1000, EngineStandIn.cashPoints);
		// (a game started earlier in this JVM still listens to the Market and logs 0 points)
		int logged = 0;
		// Counting the entries, rather than just finding one, makes a second log entry for the
		// same pack fail the test.
		for (String entry : server.getSeedPointLog())
			logged += entry.contains("\"true/Seed3And/item_point_1000\",\"point\":1000") ? 1 : 0;
		assertEquals(1, logged);
		// Zeroing the points and then loading slot 0 shows that the 1000 come back from the save,
		// not from memory.
		EngineStandIn.cashPoints = 0;
		NdkUiEventManager.startLoadGame(0);
		assertEquals(1000, EngineStandIn.cashPoints);
	}

	@Test
	public void paidUnlocksAreStoredAndARestoreSetsThemAgain() {
		BillingService.answerPaid(true);
		openBrandShop();
		tap(101);
		// the gallery's first buy button (warp gate), then the top one (colosseum)
		KingdomsHost.activity.findViewById(10053).performClick();
		frames(60);
		tap(10053);
		frames(60);
		DBAdapter db = DBAdapter.getInstance();
		assertTrue(db.isPurchased("WARPGATE") && db.isPurchased("COLOSSEUM"));
		// as after a reinstall: the Market still has them
		db.setPurchase("WARPGATE", false);
		db.setPurchase("COLOSSEUM", false);
		touch(60, 464);
		frames(60);
		assertTrue(db.isPurchased("WARPGATE") && db.isPurchased("COLOSSEUM"));
	}

	@Test
	public void earnPointsOpensTheOfferWallForTheSignedInUser() {
		openBrandShop();
		tap(103);
		Intent wall = shadowOf(KingdomsHost.activity).getNextStartedActivity();
		assertEquals(SponsorPayPublisher.ACTION_OFFER_WALL, wall.getAction());
		assertEquals(OpenFeint.getCurrentUser().userID(), wall.getStringExtra(SponsorPayPublisher.EXTRA_USER_ID));
	}

	@Test
	public void theItemShopSellsForCashPoints() {
		openBrandShop();
		EngineStandIn.cashPoints = 10;
		tap(102);
		tap(3);
		tap(10065);
		tap(10050);
		// Cash points go from 10 to 8, so this item costs 2.
		assertEquals(8, EngineStandIn.cashPoints);
		assertEquals(6, EngineStandIn.inven[0].count);
	}

	@Test
	public void theItemShopRefusesAutoRoutingBoughtForThisSlotAndSaysNothingWhenCashIsShort() {
		openBrandShop();
		EngineStandIn.cashPoints = 1;
		DBAdapter.getInstance().purchaseAutoRouting(0);
		tap(102);
		tap(2);
		tap(10065);
		assertTrue(screen().contains("menu 283"));
		// With 1 point, below the 2 that item 3 costs, the buy must leave the screen text
		// unchanged.
		touch(400, 240);
		tap(3);
		String shown = screen();
		tap(10065);
		assertEquals(shown, screen());
	}
}
