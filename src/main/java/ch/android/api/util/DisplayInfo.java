/*
 * Keeps one shared DisplayMetrics filled from the default display. The first
 * getInstance(WindowManager) call creates and fills it, and later calls ignore their window
 * manager. The no-argument getInstance only returns the object, logging an error and returning
 * null if none exists yet. init refills the same object and is the only path that applies the
 * width and height swap.
 */
package ch.android.api.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class DisplayInfo extends DisplayMetrics {
    private static DisplayInfo displayInfo;
    private static int screenStartX;

    private DisplayInfo() {
    }

    public static DisplayInfo getInstance(WindowManager wm_) {
        if (displayInfo == null) {
            displayInfo = new DisplayInfo();
            wm_.getDefaultDisplay().getMetrics(displayInfo);
        }
        return displayInfo;
    }

    public static DisplayInfo getInstance() {
        if (displayInfo == null) {
            Log.e(Consts.LOG_TAG, "DisplayInfo.getInstance : displayInfo is null : ");
        }
        return displayInfo;
    }

    public void init(WindowManager wm_) {
        wm_.getDefaultDisplay().getMetrics(displayInfo);
        checkDisplayMetrics(displayInfo);
    }

    /**
     * Makes width the larger side, so a portrait reading of 480 by 800 becomes 800 by 480.
     */
    private static void checkDisplayMetrics(DisplayMetrics _metrics) {
        if (_metrics.widthPixels < _metrics.heightPixels) {
            Log.e(Consts.LOG_TAG, "DisplayInfo.checkDisplayMetrics : widthPixels < heightPixels");
            int temp = _metrics.widthPixels;
            _metrics.widthPixels = _metrics.heightPixels;
            _metrics.heightPixels = temp;
        }
    }

    public static int getScreenStartX() {
        return screenStartX;
    }

    @Override
    public String toString() {
        String txt = "Display Info \ndensity : " + displayInfo.density;
        txt += "\nWidth : " + displayInfo.widthPixels;
        txt += ", Height : " + displayInfo.heightPixels;
        return txt;
    }
}
