package com.ixtavia.android.ads;

/**
 * Stand-in for the ixtavia SDK's kinds of ad.
 */
enum AdType {
	None, Unknow, Text, Banner
}
