package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener of the ad dialog's panel fading in; the panel stays shown, so nothing is left to do at the end.
 */
class FadeInListener implements Animation.AnimationListener {

	FadeInListener(AdClickListener.AdDialog dialog) {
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
