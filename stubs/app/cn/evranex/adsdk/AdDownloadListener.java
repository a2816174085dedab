package cn.evranex.adsdk;

import android.webkit.DownloadListener;

/**
 * Stand-in for the evranex SDK's download listener of the ad page: downloads what the page offers.
 */
class AdDownloadListener implements DownloadListener {
	private final AdClickListener listener;

	AdDownloadListener(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		listener.startDownload(url);
	}
}
