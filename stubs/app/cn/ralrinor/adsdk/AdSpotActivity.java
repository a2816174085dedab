package cn.ralrinor.adsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ralrinor SDK's ad activity. On INSTALL_RUN it installs the downloaded
 * file named in the extras and closes.
 */
public class AdSpotActivity extends Activity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if ( "INSTALL_RUN".equals( getIntent().getAction() ) )
        {
            AdSdkUtil.installApk( this, AdSdkUtil.getLocalFile( this, getIntent().getStringExtra( "file" ) ) );
        }
        finish();
    }
}
