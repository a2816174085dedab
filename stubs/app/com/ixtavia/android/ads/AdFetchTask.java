package com.ixtavia.android.ads;

import android.util.Log;

/**
 * Stand-in for the ixtavia SDK's ad fetch. The ad server is not rebuilt, so no ad comes:
 * the view gets an empty queue.
 */
class AdFetchTask implements Runnable {
	private final AdView adView;

	AdFetchTask(AdView adView, boolean pause) {
		this.adView = adView;
	}

	@Override
	public void run() {
		AdView.callSetAdQueue(this.adView, new AdItem[0]);
		Log.i("TinmooSDK", "No ad received: there is no ad server.");
	}
}
