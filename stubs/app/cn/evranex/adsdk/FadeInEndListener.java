package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener at the end of a fade-in: the shown ad takes clicks again.
 */
class FadeInEndListener implements Animation.AnimationListener {
    private final CaseeAdView view;

    FadeInEndListener(CaseeAdView view) {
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
