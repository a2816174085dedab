package com.ixtavia.android.ads;

import org.json.JSONObject;

/**
 * Stand-in for the ixtavia SDK's start-up of an AdView. There is no configuration server,
 * so the view gets an empty configuration and keeps its defaults.
 */
class RefreshThread implements Runnable {
	private final AdView adView;

	RefreshThread(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		new AdResponseListener(this.adView).onConfigReceived(new JSONObject());
	}
}
