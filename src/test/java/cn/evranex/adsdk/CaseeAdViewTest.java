/*
 * Builds a CaseeAdView in a bare Robolectric activity and checks that, when no ad arrives,
 * onFailedToReceiveAd fires within five seconds and getAdView stays null. The latch lets the test
 * wait for a callback that may come on another thread. The other three callbacks are left empty.
 */
package cn.evranex.adsdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaseeAdViewTest {

    @Test
    public void tellsItsListenerThatNoAdCame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaseeAdView view = new CaseeAdView(activity, "0123456789abcdef0123456789abcdef", false, 30000,
                Color.WHITE, Color.BLACK, false);
        activity.setContentView(view);
        final CountDownLatch failed = new CountDownLatch(1);
        view.setListener(new CaseeAdView.AdListener() {
            public void onFailedToReceiveAd(CaseeAdView adView) {
                failed.countDown();
            }

            public void onFailedToReceiveRefreshAd(CaseeAdView adView) {
            }

            public void onReceiveAd(CaseeAdView adView) {
            }

            public void onReceiveRefreshAd(CaseeAdView adView) {
            }
        });

        view.onWindowFocusChanged(true);
        view.showAd2();

        // await gives false after five seconds without the callback, so the assert fails instead
        // of the test hanging.
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertNull(view.getAdView());
        view.onWindowFocusChanged(false);
    }
}
