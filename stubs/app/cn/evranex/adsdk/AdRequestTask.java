package cn.evranex.adsdk;

import android.os.Looper;

/**
 * Stand-in for the evranex SDK's request of the ad page: loads the url in the ad dialog's
 * web view, on the UI thread.
 */
class AdRequestTask implements Runnable {
	private final AdClickListener listener;
	private final String url;

	AdRequestTask(AdClickListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			listener.handler.post(this);
			return;
		}
		listener.webView.loadUrl(url);
	}
}
