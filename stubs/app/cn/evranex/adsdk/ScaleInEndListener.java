package cn.evranex.adsdk;

/**
 * Stand-in for the evranex SDK's listener at the end of a grow-in: the shown ad takes clicks again.
 */
class ScaleInEndListener extends FadeInEndListener {

    ScaleInEndListener(CaseeAdView view) {
        super(view);
    }
}
