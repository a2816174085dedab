package com.ixtavia.android.ads;

/**
 * Stand-in for the ixtavia SDK's click target of an ad: the url a tap opens.
 */
class ClickTarget {
	String url;

	String getUrl() {
		return this.url;
	}
}
