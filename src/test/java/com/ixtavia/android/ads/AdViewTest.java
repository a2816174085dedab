/*
 * Puts an AdView in a Robolectric activity and, for about five seconds, runs the main looper's
 * queued tasks every 10 ms until a no-ad message is logged under the SDK's tag. It then checks
 * that the view is ready, no longer requesting and holds no ad.
 */
package com.ixtavia.android.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	@Test
	public void requestsAnAdOnceReadyAndReportsThatNoneCame() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView view = new AdView(activity);
		activity.setContentView(view);

		for (int i = 0; i < 500 && !noAdLogged(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertTrue(noAdLogged());
		assertTrue(view.ready);
		assertFalse(view.requesting);
		assertFalse(view.hasAd());
	}

	/**
	 * Only the start of each message is matched, so any text after the prefix still counts.
	 */
	private static boolean noAdLogged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TinmooSDK")) {
			if (item.msg.startsWith("No ad received")) {
				return true;
			}
		}
		return false;
	}
}
