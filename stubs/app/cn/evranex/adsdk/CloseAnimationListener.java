package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener of the ad page sliding out: the ad dialog closes.
 */
class CloseAnimationListener implements Animation.AnimationListener {
	private final AdClickListener listener;

	CloseAnimationListener(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (listener.dialog != null) {
			listener.dialog.dismiss();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
