package cn.evranex.adsdk;

import android.util.Log;

/**
 * Stand-in for the evranex SDK's loader of the recommended-apps list. The ad server
 * is not rebuilt, so no list comes and the list stays empty.
 */
class AdListLoader implements Runnable {

	AdListLoader(AdClickListener listener) {
	}

	@Override
	public void run() {
		Log.i("AD-SDK", "no ad list: there is no ad server.");
	}
}
