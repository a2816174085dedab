package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener at the end of a grow-in: the shown ad takes clicks again.
 */
class ScaleInEndListener implements Animation.AnimationListener {
    private final CaseeAdView view;

    ScaleInEndListener(CaseeAdView view) {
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
