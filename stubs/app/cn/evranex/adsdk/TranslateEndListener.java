package cn.evranex.adsdk;

import android.view.View;
import android.view.animation.Animation;

/**
 * Stand-in for the evranex SDK's listener at the end of an old ad's slide-out: the old ad leaves the view.
 */
class TranslateEndListener implements Animation.AnimationListener {
    private final CaseeAdView view;
    private final AdAssets oldAdView;

    TranslateEndListener(CaseeAdView view, AdAssets oldAdView) {
        this.view = view;
        this.oldAdView = oldAdView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        oldAdView.setVisibility(View.GONE);
        view.removeView(oldAdView);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
