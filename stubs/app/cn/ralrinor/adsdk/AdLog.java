package cn.ralrinor.adsdk;

import android.util.Log;

/**
 * Stand-in for the ralrinor SDK's log: writes each line to the Android log under "ADUU".
 */
public class AdLog
{
    private static final String TAG = "ADUU";


    public static void info( String where, String msg )
    {
        Log.i( TAG, where + ": " + msg );
    }


    public static void debug( String where, String msg )
    {
        Log.d( TAG, where + ": " + msg );
    }


    public static void warn( String where, String msg )
    {
        Log.w( TAG, where + ": " + msg );
    }
}
