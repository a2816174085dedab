/*
 * Starts a paused ad request on the AdView reached through the parent runnable's listener.
 */
package com.ixtavia.android.ads;

class RequestAdRunnable implements Runnable {
	final AdResponseRunnable parent;

	RequestAdRunnable(AdResponseRunnable r) {
		this.parent = r;
	}

	@Override
	public void run() {
		AdView.callRequestAd(this.parent.listener.adView, true);
	}
}
