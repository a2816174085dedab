package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener at the end of a shrink-out: the new ad grows in.
 */
class ScaleEndListener implements Animation.AnimationListener {
    private final CaseeAdView view;
    private final AdAssets oldAdView;
    private final AdAssets newAdView;
    private final int frame;

    ScaleEndListener(CaseeAdView view, AdAssets oldAdView, AdAssets newAdView, int frame) {
        this.view = view;
        this.oldAdView = oldAdView;
        this.newAdView = newAdView;
        this.frame = frame;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.scaleIn(oldAdView, newAdView, frame);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
