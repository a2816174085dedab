package com.ixtavia.android.ads;

import org.json.JSONObject;

/**
 * Stand-in for the ixtavia SDK's receiver of the ad configuration.
 */
interface AdResponseHandler {
	void onConfigReceived(JSONObject config);
}
