package com.ixtavia.android.ads;

/**
 * Stand-in for the ixtavia SDK's step after an ad is shown: the request is over.
 */
class AdShownRunnable implements Runnable {
	private final AdView adView;

	AdShownRunnable(AdView adView, int initialShow) {
		this.adView = adView;
	}

	@Override
	public void run() {
		this.adView.requesting = false;
	}
}
