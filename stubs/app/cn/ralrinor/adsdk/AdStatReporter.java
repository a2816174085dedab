package cn.ralrinor.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ralrinor SDK's statistics: counts the requests ("r"), clicks ("c")
 * and shows ("s") in shared preferences. No statistics server is rebuilt.
 */
public class AdStatReporter
{
    public static void record( Context context, String kind )
    {
        SharedPreferences prefs = AdSdkUtil.getPrefs( context, "ADUU_STATS" );
        prefs.edit().putInt( kind, prefs.getInt( kind, 0 ) + 1 ).commit();
    }
}
