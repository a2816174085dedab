// Stand-in for the SponsorPay publisher SDK (com.sponsorpay.sdk.android.publisher), which can't be
// had: it only builds the Intent that opens the offer wall for a user; no offer wall is rebuilt.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {
	public static final String ACTION_OFFER_WALL = "com.sponsorpay.sdk.android.publisher.OFFER_WALL";
	public static final String EXTRA_USER_ID = "userId";

	public static Intent getIntentForOfferWallActivity(Context context, String userId) {
		Intent intent = new Intent(ACTION_OFFER_WALL);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_USER_ID, userId);
		return intent;
	}
}
