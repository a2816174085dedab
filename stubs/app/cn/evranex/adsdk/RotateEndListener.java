package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener at the end of a turn-in: the shown ad takes clicks again.
 */
class RotateEndListener implements Animation.AnimationListener {
    private final CaseeAdView view;

    RotateEndListener(CaseeAdView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (view.adChildView != null) {
            view.adChildView.setClickable(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
