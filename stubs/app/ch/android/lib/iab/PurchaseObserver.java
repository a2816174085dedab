// Stand-in for the Market billing observer (ch.android.lib.iab.PurchaseObserver) that goes with the
// billing stand-in BillingService: the answers reach it on its own handler's thread.
package ch.android.lib.iab;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		// The activity is dropped here, while the library's observer keeps it to open the Market's
		// buy page.
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	/**
	 * Runs <code>answer</code> on this observer's handler once the Market has taken its time to
	 * answer.
	 */
	void post(Runnable answer) {
		mHandler.postDelayed(answer, BillingService.ANSWER_DELAY);
	}
}
