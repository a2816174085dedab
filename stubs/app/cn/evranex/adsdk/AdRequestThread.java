package cn.evranex.adsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the evranex SDK's ad request thread. The ad server is not rebuilt,
 * so there is nothing to request.
 */
class AdRequestThread extends Thread {

    AdRequestThread(Context context) {
        super("AdRequestThread");
    }

    @Override
    public void run() {
        Log.i("ADCO-AD", "no ad server to request ads from.");
    }
}
