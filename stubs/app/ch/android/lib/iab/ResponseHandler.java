// Stand-in for the Market billing response dispatcher (ch.android.lib.iab.ResponseHandler) that goes
// with the billing stand-in BillingService: it hands each answer to every registered observer.
package ch.android.lib.iab;

import java.util.LinkedHashSet;
import java.util.Set;

public class ResponseHandler {
	/**
	 * Every registered observer gets each answer here; the library holds one observer, and
	 * registering replaces it.
	 */
	private static final Set<PurchaseObserver> sObservers = new LinkedHashSet<PurchaseObserver>();

	public static synchronized void register(PurchaseObserver observer) {
		sObservers.add(observer);
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sObservers.remove(observer);
	}

	static synchronized void responseCodeReceived(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		for (final PurchaseObserver observer : sObservers) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		for (final PurchaseObserver observer : sObservers) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void purchaseResponse(final Consts.PurchaseState purchaseState,
			final String itemId, final long purchaseTime, final String developerPayload) {
		for (final PurchaseObserver observer : sObservers) {
			observer.post(new Runnable() {
				public void run() {
					// The quantity is always 1 here; the library passes the item's recorded count.
					observer.onPurchaseStateChange(purchaseState, itemId, 1, purchaseTime,
							developerPayload);
				}
			});
		}
	}
}
