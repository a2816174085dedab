package cn.evranex.adsdk;

import java.util.TimerTask;

/**
 * Stand-in for the evranex SDK's first show of an ad: asks the view to show an ad.
 */
class InitialShowTask extends TimerTask {
    private final CaseeAdView view;

    InitialShowTask(CaseeAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.showAd2();
    }
}
