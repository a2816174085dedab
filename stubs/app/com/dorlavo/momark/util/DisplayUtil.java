package com.dorlavo.momark.util;

import android.content.Context;

/**
 * Stand-in for the momark SDK's display helper: dip to pixels.
 */
public class DisplayUtil {

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
