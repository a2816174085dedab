package cn.evranex.adsdk;

import android.util.Log;

/**
 * Stand-in for the evranex SDK's click report. The ad server is not rebuilt, so the click is only logged.
 */
class ClickTask extends Thread {
	private final AdClickListener listener;

	ClickTask(AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Log.i("AD-SDK", "ad clicked: " + listener.adData.getClickUrl());
	}
}
