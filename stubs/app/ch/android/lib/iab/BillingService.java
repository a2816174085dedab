// Stand-in for the Android Market in-app billing service (ch.android.lib.iab.BillingService and the
// Market behind it), which can't be had. Billing is supported, every purchase comes back unpaid
// (CANCELED) and a restore finds nothing owned. Only a test's own call to answerPaid(true) makes
// purchases come back PURCHASED; the items bought that way are what a restore then returns.
package ch.android.lib.iab;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingService {
	/**
	 * Milliseconds the Market takes to answer a request (its checkout).
	 */
	static final long ANSWER_DELAY = 1000;

	private static boolean sPaid = false;
	private static final Set<String> sOwned = new LinkedHashSet<String>();

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}

	/**
	 * For tests only: from now on purchases come back PURCHASED (<code>paid</code> true) or
	 * CANCELED.
	 */
	public static synchronized void answerPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * There is no Market service to bind to.
	 */
	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		final Consts.PurchaseState state;
		synchronized (BillingService.class) {
			if (sPaid) {
				sOwned.add(productId);
				state = Consts.PurchaseState.PURCHASED;
			} else {
				state = Consts.PurchaseState.CANCELED;
			}
		}
		// Both responses reach ResponseHandler at once on the caller's thread, before
		// requestPurchase returns. The real service only sends the request and delivers the
		// answers later through broadcasts.
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId, developerPayload),
				Consts.ResponseCode.RESULT_OK);
		ResponseHandler.purchaseResponse(state, productId, System.currentTimeMillis(), developerPayload);
		return true;
	}

	public boolean restoreTransactions() {
		final List<String> owned;
		synchronized (BillingService.class) {
			owned = new ArrayList<String>(sOwned);
		}
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		for (String productId : owned) {
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId,
					System.currentTimeMillis(), null);
		}
		return true;
	}

	public void unbind() {
	}
}
