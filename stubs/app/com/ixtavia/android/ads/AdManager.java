package com.ixtavia.android.ads;

import android.content.Context;

/**
 * Stand-in for the ixtavia SDK's manager: the screen size, and whether test ads are asked for.
 */
class AdManager {
	static boolean test;

	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	static void setTest(boolean test) {
		AdManager.test = test;
	}
}
