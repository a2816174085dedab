/*
 * Handler task that asks for a fresh ad, without pausing, unless it has been cancelled or the view
 * has been collected.
 */
package com.ixtavia.android.ads;

import java.lang.ref.WeakReference;

class AdRefreshTask implements Runnable {
	public boolean cancelled;
	final AdView adView;
	private WeakReference adViewRef;

	public AdRefreshTask(AdView adView) {
		this.adView = adView;
		this.adViewRef = new WeakReference(adView);
	}

	@Override
	public void run() {
		try {
			AdView adView = (AdView) this.adViewRef.get();
			if (!this.cancelled && (adView != null))
				AdView.callRequestAd(this.adView, false);
		} catch (Exception e) {
		}
	}
}
