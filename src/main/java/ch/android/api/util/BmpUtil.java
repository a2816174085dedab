/*
 * Reports a drawable resource's pixel size scaled to the screen density. Both getters decode the
 * resource, keep only the filled-in options and multiply the size by getDensity.
 * DisplayInfo.getInstance(WindowManager) must run first, because the no-argument getInstance
 * returns null until then.
 */
package ch.android.api.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BmpUtil {
    public static int getBmpWidth(Resources _res, int _resId) {
        DisplayInfo di = DisplayInfo.getInstance();
        BitmapFactory.Options opts = getBmpOpts(_res, _resId);
        return (int) (opts.outWidth * getDensity(opts, di));
    }

    public static int getBmpHeight(Resources _res, int _resId) {
        DisplayInfo di = DisplayInfo.getInstance();
        BitmapFactory.Options opts = getBmpOpts(_res, _resId);
        return (int) (opts.outHeight * getDensity(opts, di));
    }

    /**
     * A 160-dpi resource on a 240-dpi screen gives 1.5, so 100 pixels report as 150. A density of
     * zero, or one that equals the screen's, gives 1.
     */
    private static float getDensity(BitmapFactory.Options opts, DisplayInfo di) {
        return (opts.inDensity != 0) && (opts.inDensity != di.densityDpi) ?
                ((float) di.densityDpi / opts.inDensity) : 1;
    }

    private static BitmapFactory.Options getBmpOpts(Resources _res, int _resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeResource(_res, _resId, opts);
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        return opts;
    }
}
