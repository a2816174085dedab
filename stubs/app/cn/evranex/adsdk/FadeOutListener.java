package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener of the ad dialog's panel fading out. The dialog gives no way to its panel, so nothing is done at the end.
 */
class FadeOutListener implements Animation.AnimationListener {

	FadeOutListener(AdClickListener.AdDialog dialog) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
