package com.ixtavia.android.ads;

/**
 * Stand-in for the ixtavia SDK's step after the configuration, on the UI thread:
 * the view is ready or not, and a ready view asks for an ad.
 */
class AdResponseRunnable implements Runnable {
	final AdResponseListener listener;
	private final boolean ready;

	AdResponseRunnable(AdResponseListener listener, boolean ready) {
		this.listener = listener;
		this.ready = ready;
	}

	@Override
	public void run() {
		this.listener.adView.ready = this.ready;
		if (this.ready) {
			this.listener.adView.handler.post(new RequestAdRunnable(this));
		}
	}
}
