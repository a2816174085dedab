package cn.evranex.adsdk;

import java.util.TimerTask;

/**
 * Stand-in for the evranex SDK's end of the click lock: ads take clicks again.
 */
class ResetFlagTask extends TimerTask {

	ResetFlagTask(AdClickListener listener) {
	}

	@Override
	public void run() {
		AdAssets.clickLocked = false;
	}
}
