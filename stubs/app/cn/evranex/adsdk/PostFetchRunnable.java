package cn.evranex.adsdk;

import android.util.Log;

/**
 * Stand-in for the evranex SDK's step after a fetched ad, run on the UI thread.
 * The fetch thread gives no way to its view, so it only logs; AdFactory never gets an ad anyway.
 */
class PostFetchRunnable implements Runnable {
    private final CaseeAdView.AdFetchThread thread;

    PostFetchRunnable(CaseeAdView.AdFetchThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        Log.i("ADCO-AD", "ad fetched by " + thread.getName());
    }
}
