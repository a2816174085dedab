/*
 * Applies a received config to the AdView, then posts an AdResponseRunnable with the result to the
 * view's handler thread.
 */
package com.ixtavia.android.ads;

import org.json.JSONObject;

class AdResponseListener implements AdResponseHandler {
	final AdView adView;

	AdResponseListener(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void onConfigReceived(JSONObject myJson) {
		boolean ready = AdView.callApplyConfig(this.adView, myJson);
		this.adView.handler.post(new AdResponseRunnable(this, ready));
	}
}
