package cn.evranex.adsdk;

import android.view.View;
import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener of the swipe hint: the hand hides.
 */
class HandAnimationListener implements Animation.AnimationListener {
	private final AdClickListener listener;

	HandAnimationListener(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		listener.handLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
