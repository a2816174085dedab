package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ixtavia SDK's ad style: the background of text ads and the text colour.
 */
class AdStyle {
	static Drawable backgroundDrawable;
	static int textColor = -1;

	static void updateBackground(Rect bounds, Context context, int color) {
		Drawable d = new ColorDrawable(color);
		d.setBounds(bounds);
		backgroundDrawable = d;
	}
}
