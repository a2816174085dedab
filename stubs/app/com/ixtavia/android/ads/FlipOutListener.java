package com.ixtavia.android.ads;

import android.view.View;
import android.view.animation.Animation;

/**
 * Stand-in for the ixtavia SDK's end of a flip-out: the old ad goes and the new one is shown.
 */
class FlipOutListener implements Animation.AnimationListener {
	private final AdView adView;
	private final AdContentView contentView;

	FlipOutListener(AdView adView, AdContentView contentView) {
		this.adView = adView;
		this.contentView = contentView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (this.adView.currentAd != null) {
			this.adView.removeView(this.adView.currentAd);
		}
		this.contentView.setVisibility(View.VISIBLE);
		AdView.callShowAd(this.adView, this.contentView);
		this.contentView.notifyAdShowed();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
