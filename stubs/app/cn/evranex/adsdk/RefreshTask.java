package cn.evranex.adsdk;

import java.util.TimerTask;

/**
 * Stand-in for the evranex SDK's timed ad refresh: asks the view to show an ad.
 */
class RefreshTask extends TimerTask {
    private final CaseeAdView view;

    RefreshTask(CaseeAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.showAd2();
    }
}
