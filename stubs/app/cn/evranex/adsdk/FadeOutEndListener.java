package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener at the end of a fade-out: the new ad fades in.
 */
class FadeOutEndListener implements Animation.AnimationListener {
    final CaseeAdView view;
    final AdAssets oldAdView;
    final AdAssets newAdView;

    FadeOutEndListener(CaseeAdView view, AdAssets oldAdView, AdAssets newAdView) {
        this.view = view;
        this.oldAdView = oldAdView;
        this.newAdView = newAdView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.fadeIn(oldAdView, newAdView);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
