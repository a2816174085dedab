package com.ixtavia.android.ads;

/**
 * Stand-in for the ixtavia SDK's ad size: a banner 50 high per 320 of the screen's short side.
 */
class AdSizeCalculator {

	static int getAdHeight(int screenWidth, int screenHeight) {
		return Math.min(screenWidth, screenHeight) * 50 / 320;
	}
}
