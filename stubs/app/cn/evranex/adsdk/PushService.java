package cn.evranex.adsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the evranex SDK's push service. The push server is not rebuilt.
 */
class PushService {

    void start(Context context, String siteId) {
        Log.i("ADCO-AD", "no push server for site " + siteId);
    }
}
