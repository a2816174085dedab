package cn.evranex.adsdk;

/**
 * Stand-in for the evranex SDK's listener at the end of a turn-in: the shown ad takes clicks again.
 */
class RotateEndListener extends FadeInEndListener {

    RotateEndListener(CaseeAdView view) {
        super(view);
    }
}
