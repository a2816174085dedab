/*
 * Builds and places the content view for the ad that showNextAd picked, on the UI thread.
 * initialShow holds the AdView's visibility at the time the ad was picked, so 0 (View.VISIBLE)
 * means the view is added now. The first visible ad fades in and reports notifyAdShowed. Later
 * ones go through hideAd's flip. A hidden view only records the content as currentAd. In every
 * case it then posts AdShownRunnable and re-arms the delayed refresh.
 */
package com.ixtavia.android.ads;

import android.util.Log;
import android.widget.RelativeLayout;

class AdShowRunnable implements Runnable {
	final AdView adView;
	private final int initialShow;

	AdShowRunnable(AdView adView, int initialShow) {
		this.adView = adView;
		this.initialShow = initialShow;
	}

	@Override
	public void run() {
		if (this.adView.currentAdItem.getType() == AdType.Banner) {
			this.adView.setBackgroundDrawable(null);
		} else {
			this.adView.setBackgroundDrawable(AdStyle.backgroundDrawable);
		}

		// Ad types other than Text and Banner get a refresh of 0.
		int refresh = 0;
		if (this.adView.currentAdItem.getType() == AdType.Text) {
			refresh = this.adView.textRefresh;
		} else if (this.adView.currentAdItem.getType() == AdType.Banner) {
			refresh = this.adView.imageRefresh;
		}
		AdContentView contentView = new AdContentView(this.adView.context, this.adView.currentAdItem, refresh);

		int screenHeight = AdManager.getScreenHeight(this.adView.context);
		int screenWidth = AdManager.getScreenWidth(this.adView.context);

		// Width is capped at 640 pixels, e.g. a 720-wide screen uses 640, and the height comes
		// from AdSizeCalculator for that width.
		if (screenWidth >= 640) {
			screenWidth = 640;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, AdSizeCalculator.getAdHeight(screenWidth, screenHeight));

		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentView.setLayoutParams(lp);

		if (this.initialShow == 0) {
			this.adView.addView(contentView);

			if (this.adView.currentAd == null) {
				AdView.callShowAd(this.adView, contentView);
				try {
					contentView.notifyAdShowed();
				} catch (Exception e) {
					Log.i("TinmooSDK", "onAdShowed　Failure --展示广告失败");
				}
			} else {
				AdView.callHideAd(this.adView, contentView);
			}
		} else {
			this.adView.currentAd = contentView;
		}

		this.adView.handler.post(new AdShownRunnable(this.adView, this.initialShow));

		AdView.callScheduleNextRefresh(this.adView, true);
	}
}
