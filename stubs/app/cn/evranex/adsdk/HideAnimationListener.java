package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener of the ad page sliding in: the page starts loading.
 */
class HideAnimationListener implements Animation.AnimationListener {
	private final AdClickListener listener;

	HideAnimationListener(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		listener.startLoadingAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
