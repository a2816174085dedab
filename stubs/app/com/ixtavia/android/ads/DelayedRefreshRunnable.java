package com.ixtavia.android.ads;

/**
 * Stand-in for the ixtavia SDK's timed switch to the next ad of the queue.
 */
class DelayedRefreshRunnable implements Runnable {
	boolean cancelled;
	private final AdView adView;

	DelayedRefreshRunnable(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		if (!this.cancelled) {
			this.adView.showNextAd();
		}
	}
}
