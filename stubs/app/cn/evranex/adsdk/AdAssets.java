package cn.evranex.adsdk;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the evranex SDK's ad view: the text view of one ad, and the
 * flags shared by the ad views (an ad page is open, clicks are locked).
 * Its class is also the anchor AdClickListener loads its images next to.
 */
class AdAssets extends TextView {
    static boolean adOpen;
    static boolean clickLocked;

    AdAssets(Context context) {
        super(context);
    }
}
