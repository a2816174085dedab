package cn.evranex.adsdk;

import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener at the end of a flip-out: the new ad turns in.
 */
class FlipEndListener extends FadeOutEndListener {

    FlipEndListener(CaseeAdView view, AdAssets oldAdView, AdAssets newAdView) {
        super(view, oldAdView, newAdView);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.rotateIn(oldAdView, newAdView);
    }
}
