package cn.evranex.adsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the evranex SDK's web client of the ad page: spins the loading icon while
 * a page loads, then updates the back/forward icons.
 */
class AdWebViewClient extends WebViewClient {
	private final AdClickListener listener;

	AdWebViewClient(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		listener.currentUrl = url;
		listener.loadingIcon.setVisibility(View.VISIBLE);
		listener.startLoadingAnimation();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		listener.loadingIcon.clearAnimation();
		listener.loadingIcon.setVisibility(View.GONE);
		listener.updateNavIcons();
	}
}
