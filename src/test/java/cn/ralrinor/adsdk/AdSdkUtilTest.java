/*
 * Runs a local HTTP server for the ad request path that records each query string and answers with
 * a fixed JSON reply. It then calls AdSdkUtil.requestAd and checks both what was sent and what was
 * parsed. App id, secret and uuid are set first because the query is expected to start with a
 * fixed prefix followed by the saved uuid.
 */
package cn.ralrinor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSdkUtilTest
{
    @Test
    public void requestAdTurnsTheServersReplyIntoAdData() throws Exception
    {
        final List<String> queries = new ArrayList<String>();
        // src/test/resources/hosts points mgr.adserver.example at 127.0.0.1
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 80 ), 0 );
        server.createContext( "/adif/m/v2/req", exchange -> {
            queries.add( exchange.getRequestURI().getQuery() );
            // Only rsd and st are checked, through getRsd and getShowStyle. The c and t fields are
            // sent but not asserted.
            byte[] body = "{\"c\":\"0\",\"rsd\":\"R7\",\"st\":\"1\",\"t\":\"Sale<p>today\"}".getBytes( "UTF-8" );
            exchange.sendResponseHeaders( 200, body.length );
            exchange.getResponseBody().write( body );
            exchange.close();
        } );
        server.start();
        try
        {
            Context context = RuntimeEnvironment.getApplication();
            // the SDK's MODE_WORLD_READABLE preferences predate Android 7
            context.getApplicationInfo().targetSdkVersion = 23;
            AdSdkUtil.setAppId( "app1" );
            AdSdkUtil.setAppSecret( "secret1" );
            AdSdkUtil.saveUuid( context, "uuid-0123456789" );

            AdData ad = AdSdkUtil.requestAd( context, 1 );

            assertTrue( queries.get( 0 ).startsWith( "q=0303uuid-0123456789" ) );
            assertEquals( "R7", ad.getRsd() );
            assertEquals( "1", ad.getShowStyle() );
        }
        finally
        {
            // In finally, so port 80 is freed even when an assert fails.
            server.stop( 0 );
        }
    }
}
