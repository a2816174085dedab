/*
 * Wraps a billing service so callers can request a purchase or a transaction restore and get a
 * single result code back through a ChOnPurchaseListener. purchase and restore store the listener
 * and product, send the request, then post a runnable to the caller's handler that shows a
 * progress dialog and schedules a timeout on purchaseHandler. When the inner observer receives a
 * purchase state change, it cancels that timeout, dismisses the dialog and reports the mapped
 * result with the stored point value. onStart and onStop register and unregister the observer with
 * ResponseHandler, and close unbinds the service.
 */
package ch.android.lib.iab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import ch.android.api.iap.Product;

public class ChInAppBilling {
	public static final String		PRODUCT_ID_COLOSSEUM = "item_colosseum_unlock";
	public static final String		PRODUCT_ID_WARPGATE = "item_warpgate_unlock";
	//Seed Point상품들
	public static final String		PRODUCT_ID_1000POINT = "item_point_1000";
	public static final String		PRODUCT_ID_2200POINT = "item_point_2200";
	public static final String		PRODUCT_ID_3600POINT = "item_point_3600";
	public static final String		PRODUCT_ID_6000POINT = "item_point_6000";
	public static final String		PRODUCT_ID_14000POINT = "item_point_14000";
	
	private final Activity activity;
	private final Handler handler;
	private BillingService			mBillingService;
	private ChPurchaseObserver		mPurchaseObserver;
	private Handler					purchaseHandler;
	/**
	 * 20000 ms, so the listener gets RESULT_TIMEOUT 20 seconds after the dialog appears if no
	 * state change has arrived.
	 */
	private	final int				REQUEST_PURCHASE_WAITING_TIME = 20000;	//응답까지 최대 대기시간(ms)
	/**
	 * Set to true by onPurchaseStateChange; the timeout runnable reports only while it is false.
	 */
	private boolean					isTimeIn;
	private ProgressDialog			m_progressDialog;
	private ChOnPurchaseListener	curPurchaseListener;
	private String					productId = "";
	/**
	 * The timeout is scheduled here, so the 20 seconds count from when the dialog is shown, not
	 * from when the request was sent.
	 */
	private Runnable				showProgressDialogRunnable = new Runnable() {
										@Override
										public void run() {
											Log.i("IAB", "showProgressDialogRunnable");
											m_progressDialog = ProgressDialog.show(activity, "", "Waiting response...", true);
											purchaseHandler.postDelayed(purchaseTimeOutRunnable, REQUEST_PURCHASE_WAITING_TIME);
											isTimeIn = false;
										}
									};
	private Runnable				purchaseTimeOutRunnable = new Runnable() {
										@Override
										public void run() {
											// A state change normally removes this callback first;
											// the flag also keeps a late run from reporting a
											// second result.
											if( !isTimeIn ) {
												curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_TIMEOUT, productId, 0);	//시간초과 Error
												m_progressDialog.dismiss();
											}	
										}
									};
	
	//구입한 상품의 시드포인트 계산용 변수
	private int						purchasedSeedPoint = 0;
	

	public ChInAppBilling(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;

		// Created on the constructor's thread, so its callbacks run on that thread's looper.
		purchaseHandler = new Handler();
		
		mPurchaseObserver = new ChPurchaseObserver(new Handler());
		mBillingService = new BillingService();
		mBillingService.setContext(this.activity);
		ResponseHandler.register(mPurchaseObserver);
		if( mBillingService.checkBillingSupported() == false )
			Log.d("IAB", "ChInAppBilling. inAppBilling not available.");
	}

	/**
	 * Posts the dismiss to handler so the dialog is closed on that handler's thread rather than on
	 * the observer's thread.
	 */
	public void checkProgressDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("IAB", "checkProgressDialog...");
				if( m_progressDialog != null ) {
					Log.d("IAB", "m_progressDialog.dismiss...");
					m_progressDialog.dismiss();
				}	
			}
		});
	}
	
	public boolean checkBillingSupported() {
		return mBillingService.checkBillingSupported();
	}
	
	/**
	 * Synchronized with purchase because both replace the shared listener; with a null listener
	 * nothing is sent and false is returned.
	 */
	public synchronized boolean restore(ChOnPurchaseListener opl) {
		boolean isSend = false;
		
		curPurchaseListener = opl;
		
		if( curPurchaseListener != null ) {
			if( mBillingService.restoreTransactions() ) {
				handler.post( showProgressDialogRunnable );
				
				Log.d("IAB", "send restore.");
				isSend = true;
			}
			else {
				Log.d("IAB", "restore failed.");
				isSend = false;
				// Reports the productId left from the last purchase, which is empty if none was
				// made.
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_ERROR, productId, 0);
			}
		}
		return isSend;
	}

	public synchronized boolean purchase(Product product, ChOnPurchaseListener opl) {
		boolean isSend = false;

		curPurchaseListener = opl;
		
		if( curPurchaseListener != null ) {
			// Kept in fields so later callbacks and the timeout can report this product and its
			// points.
			productId = product.ID;
			purchasedSeedPoint = product.value;
			if( mBillingService.requestPurchase(productId, null) ) {
				handler.post( showProgressDialogRunnable );
				
				Log.d("IAB", "send purchase.");
				isSend = true;
			}
			else {
				Log.d("IAB", "purchase is failed.");
				isSend = false;
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_ERROR, productId, 0);
				purchasedSeedPoint = 0;
			}
		}
		return isSend;
	}

	public void onStart() {
		ResponseHandler.register(mPurchaseObserver);
	}

	public void onStop() {
		ResponseHandler.unregister(mPurchaseObserver);
	}
	
	public void close() {
		mBillingService.unbind();
	}
	
	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
	 * messages to this application so that we can update the UI.
	 */
	private class ChPurchaseObserver extends PurchaseObserver {

		public ChPurchaseObserver(Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i("IAB", "supported: "+supported);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) {
			
			// Stops the pending timeout before any result is reported, so the caller gets a single
			// answer.
			purchaseHandler.removeCallbacks(purchaseTimeOutRunnable);
			isTimeIn = true;

			Log.d("IAB", "onPurchaseStateChange : " + itemId);
			
			checkProgressDialog();
			if( curPurchaseListener != null ) {
				// The value 1 is RESULT_NOT_PURCHASED, and the switch always overwrites it.
				int	result = 1;
				
				switch(purchaseState) {
					case PURCHASED:
						result = ChOnPurchaseListener.RESULT_PURCHASED;
						break;
					case REFUNDED:
						result = ChOnPurchaseListener.RESULT_REFUNDED;
						break;
					// Every other state, such as CANCELED, is reported as not purchased with the
					// stored points.
					default:
						//CANCELED
						result = ChOnPurchaseListener.RESULT_NOT_PURCHASED;
						break;
				}
				
				curPurchaseListener.onPurchased(result, itemId, purchasedSeedPoint);
			}
			
			purchasedSeedPoint = 0;
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			Log.d("IAB", request.mProductId + " : " + responseCode);
			// RESULT_OK only logs; the final result arrives later through onPurchaseStateChange.
			// Other codes report NOT_PURCHASED with 0 points, but the timeout stays scheduled.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i("IAB", "purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i("IAB", "user canceled purchase");
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_NOT_PURCHASED, productId, 0);
			} else {
				Log.i("IAB", "purchase failed");
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_NOT_PURCHASED, productId, 0);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// A failed restore reports RESULT_ERROR, shows the code in a toast and closes the
			// dialog.
			if( responseCode != Consts.ResponseCode.RESULT_OK ) {
				curPurchaseListener.onPurchased(ChOnPurchaseListener.RESULT_ERROR, productId, 0);
				Log.d("IAB", "RestoreTransactions error: "+responseCode);
				Toast.makeText(activity, "RestoreTransactions error: "+responseCode, Toast.LENGTH_LONG).show();
				if( m_progressDialog != null )
					m_progressDialog.dismiss();
			}
			else {
				Log.d("IAB", "completed RestoreTransactions request");
			}
		}
	}
}
