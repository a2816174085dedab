package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.TextView;

/**
 * Stand-in for the ixtavia SDK's view of one ad: its text, over its image if it has one.
 */
class AdContentView extends TextView {
	private final AdItem item;

	AdContentView(Context context, AdItem item, int refreshSeconds) {
		super(context);
		this.item = item;
		setText(item.getText());
		setTextColor(AdStyle.textColor);
		if (item.getImage() != null) {
			setBackgroundDrawable(new BitmapDrawable(item.getImage()));
		}
	}

	void notifyAdShowed() {
		Log.i("TinmooSDK", "ad shown: " + this.item.getText());
	}
}
