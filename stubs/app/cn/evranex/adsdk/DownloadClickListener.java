package cn.evranex.adsdk;

import android.view.View;

/**
 * Stand-in for the evranex SDK's download button of the recommended-apps panel:
 * downloads the app on the page shown.
 */
class DownloadClickListener implements View.OnClickListener {
	private final AdClickListener listener;

	DownloadClickListener(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		listener.openSelectedAd();
	}
}
