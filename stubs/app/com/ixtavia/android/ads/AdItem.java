package com.ixtavia.android.ads;

import android.graphics.Bitmap;

/**
 * Stand-in for the ixtavia SDK's ad: its kind, text, image and click target.
 * The ad server is not rebuilt, so AdFetchTask never fills one.
 */
class AdItem {
	AdType type;
	String text;
	Bitmap image;
	ClickTarget clickTarget;

	AdType getType() {
		return this.type;
	}

	String getText() {
		return this.text;
	}

	Bitmap getImage() {
		return this.image;
	}

	ClickTarget getClickTarget() {
		return this.clickTarget;
	}
}
