package cn.ralrinor.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

/**
 * Stand-in for the ralrinor SDK's download retry: downloads once more each download that
 * "downloadinfo" still lists ("name#url#current#total#package+version") and that is not running.
 */
public class DownloadRetryTask implements Runnable
{
    private final Context context;


    public DownloadRetryTask( Context context )
    {
        this.context = context;
    }


    @Override
    public void run()
    {
        SharedPreferences prefs = AdSdkUtil.getPrefs( context, "downloadinfo" );
        for ( Iterator it = prefs.getAll().values().iterator(); it.hasNext(); )
        {
            String[] info = String.valueOf( it.next() ).split( "#" );
            if ( info.length < 5 || AdSdkUtil.downloadInfos.containsKey( info[ 0 ] ) )
                continue;
            prefs.edit().remove( info[ 0 ] ).commit();
            AdSdkUtil.downloadFile( context, info[ 1 ], AdSdkUtil.getLocalFile( context, info[ 0 ] ), info[ 4 ] );
        }
    }
}
