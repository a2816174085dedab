package cn.evranex.adsdk;

import android.util.Log;

/**
 * Stand-in for the evranex SDK's ad record: holds one ad as the ad server would send it.
 * The server is not rebuilt, so AdFactory never fills one.
 */
class AdInfo {
    int refreshInterval;
    String clickUrl;
    String smsBody;
    String packageName;
    String installUrl;
    String ssq;
    String sid;
    String asq;
    String aid;

    int getRefreshInterval() {
        return refreshInterval;
    }

    String getClickUrl() {
        return clickUrl;
    }

    String getSmsBody() {
        return smsBody;
    }

    String getPackageName() {
        return packageName;
    }

    String getInstallUrl() {
        return installUrl;
    }

    String getSsq() {
        return ssq;
    }

    String getSid() {
        return sid;
    }

    String getAsq() {
        return asq;
    }

    String getAid() {
        return aid;
    }

    /**
     * Records that the ad is shown (runs on the fetch thread, so it touches no view).
     */
    void show() {
        Log.i("ADCO-AD", "show ad: " + clickUrl);
    }
}
