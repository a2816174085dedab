package cn.evranex.adsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the evranex SDK's ad factory. The ad server is not rebuilt, so no ad comes.
 */
class AdFactory {

    static AdInfo createAd(Context context, CaseeAdView view) {
        Log.i("ADCO-AD", "no ad: there is no ad server.");
        return null;
    }
}
