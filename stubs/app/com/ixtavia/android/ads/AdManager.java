package com.ixtavia.android.ads;

import android.content.Context;

/**
 * Stand-in for the ixtavia SDK's manager: the screen size; no ad server, so test ads change nothing.
 */
class AdManager {
	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	static void setTest(boolean test) {
	}
}
