/*
 * Static helper layer for an Android ad client: it reads app credentials and tuning values from
 * manifest meta-data, registers the device with an ad server to obtain a uuid, then requests,
 * shows and reports ads over plain HTTP GET requests whose responses are JSON with a result code
 * "c". Every server call goes through getResponseText, which picks a direct or carrier proxy
 * connection in getHttpURLConnection depending on Wi-Fi and APN state. Images and downloaded files
 * are cached under a local file name taken from the MD5 of the URL or from the URL's last path
 * segment. Download progress is shared through the static downloadInfos map and a "downloadinfo"
 * preferences file, which the isFile* checks read to tell finished, in-progress, stale and missing
 * files apart. register must succeed, or a uuid must already be stored, before requestAd, clickAd,
 * showAd or reportWallEvent can send anything.
 */
package cn.ralrinor.adsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdSdkUtil
{
    /**
     * Cached value from the ADUU_SDK_CHANGE_MODE meta-data; null means not yet read, and
     * setChangeMode can set it first so the manifest is never consulted.
     */
    private static String     changeMode;
    /**
     * Cached app id; filled on the first getAppId call from meta-data unless setAppId ran earlier.
     */
    private static String     appId;
    /**
     * Cached app secret, used only as input to the md5 request signatures, never sent on its own.
     */
    private static String     appSecret;
    private static String     channel;
    /**
     * In-memory copy of the server-issued uuid; getUuid reloads it from the ADUU_PREFS preferences
     * while it is null or empty.
     */
    private static String     uuid;
    /**
     * Spot display time; 0 means unset, so getSpotTime reads ADUU_SDK_SPOT_TM and clamps the
     * result.
     */
    private static int        spotTime;
    /**
     * Refresh interval; 0 means unset, so getInterval reads ADUU_SDK_INTERVAL, while -9 is kept as
     * given.
     */
    private static int        interval;
    /**
     * Active downloads keyed by destination file name, each value being
     * "name#url#bytesSoFar#totalBytes#packageNameAndversionCode"; downloadFile adds and removes
     * entries and isFileDownloading / isFileStale test for a key.
     */
    public static Map         downloadInfos     = new HashMap();
    private static final Proxy cmwapProxy       = new Proxy( Proxy.Type.HTTP,
                                                        new InetSocketAddress( "10.0.0.172", 80 ) );                  // 中国移动代理，设置为10.0.0.172，80端口
    private static final Proxy ctwapProxy       = new Proxy( Proxy.Type.HTTP,
                                                        new InetSocketAddress( "10.0.0.200", 80 ) );                  // 中国电信代理，设置为10.0.0.200，80端口


    /**
     * Converts density-independent pixels to pixels, adding 0.5 before the int cast so the result
     * rounds instead of truncating: 50 dip at density 0.75 gives 37.5 + 0.5 = 38.
     */
    public static int dipToPx( Context context, float dip )
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ( dip * scale + 0.5f );
    }


    /**
     * Fetches an image over the carrier-aware connection from openConnection2 and decodes it;
     * returns null when an IOException occurs or when the stream cannot be decoded as a bitmap.
     */
    public static Bitmap getBitmapFromUrl( Context context, String url )
    {
        AdLog.info( "getBitmapFromURL", url );
        Bitmap bm = null;
        try
        {
            HttpURLConnection conn = openConnection2( context, url );
            conn.setDoInput( true );
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream( is );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        return bm;
    }


    /**
     * Requests one ad of type 1 or 2 and returns it with its images already loaded; any other
     * type, missing credentials, a failed registration, an empty response or a result code other
     * than "0" yields null.
     */
    public static AdData requestAd( Context context, int ad_type )
    {
        AdLog.debug( "requestAd", "Start..." );
        AdData adData = null;
        if ( ad_type == 1 || ad_type == 2 )
        {
            String app_id = getAppId( context );
            String app_sec = getAppSecret( context );
            // A missing uuid triggers a synchronous registration here, so the first ad request
            // also performs the register round trip.
            String uuid = getUuid( context );
            // The current time in milliseconds goes both into the signature and into the URL, so
            // the server can recompute the md5.
            String rst = String.valueOf( System.currentTimeMillis() );
            if ( uuid == null || uuid.length() == 0 )
                uuid = register( context );
            if ( app_id == null || app_id.length() == 0 || app_sec == null || app_sec.length() == 0
                    || uuid == null || uuid.length() == 0 )
            {
                return null;
            }
            // Type 1 asks for a full-width strip 50 dip tall (75 px at density 1.5); type 2 asks
            // for the whole screen.
            int width = getScreenWidth( context );
            int height = dipToPx( context, 50 );
            if ( ad_type == 2 )
                height = getScreenHeight( context );
            StringBuilder sbrequrl = new StringBuilder();
            sbrequrl.append( "http://mgr.adserver.example/adif/m/v2/req?" );
            // Parameters after q=0303 are appended with no separators: uuid,
            // md5(uuid+app_id+app_sec+rst), app_id, timestamp, type and "widthSheight", so the
            // server depends on this exact order.
            sbrequrl.append( "q=" ).append( "0303" );
            sbrequrl.append( uuid );
            sbrequrl.append(
                    md5( uuid + app_id + app_sec + rst ) );
            sbrequrl.append( app_id );
            sbrequrl.append( rst );
            sbrequrl.append( ad_type );
            sbrequrl.append( width ).append( "S" ).append( height );
            AdLog.debug( "sbrequrl", sbrequrl.toString() );
            String jsonResult = getResponseText( context, sbrequrl.toString() );
            // The "r" statistic is recorded after every request that reaches this point, whether
            // or not the response holds an ad.
            AdStatReporter.record( context, "r" );
            if ( jsonResult != null && jsonResult.length() != 0 )
            {
                AdLog.debug( "jsonResult", jsonResult );
                try
                {
                    JSONObject matches = new JSONObject( jsonResult.toString() );
                    // If "c" is absent, getJsonString returns null and s.equals throws; the catch
                    // below then turns the result into null.
                    String s = getJsonString( matches, "c" );
                    AdLog.debug( "jsonResult isOK", s );
                    if ( s.equals( "0" ) )
                    {
                        AdLog.debug( "isOK", s );
                        // parseAdFromJson checks "c" again and validates the fields for the ad's
                        // style; loadAdImages then attaches cached or freshly downloaded bitmaps.
                        adData = parseAdFromJson( jsonResult );
                        loadAdImages( context, adData );
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                    adData = null;
                }
            }
            else
            {
                AdLog.debug( "jsonResult", "requestAd getFromUrl return null" );
            }
        }
        return adData;
    }


    /**
     * Downloads u into dest when external storage is mounted, recording progress in downloadInfos
     * and in the "downloadinfo" preferences until the copy ends. dest is always returned, even
     * when nothing was written, so callers use isFileVerified to find out whether the file is
     * complete.
     */
    public static File downloadFile( Context context, String u, File dest, String packageNameAndversionCode )
    {
        String state = Environment.getExternalStorageState();
        boolean isSdCrdExist = Environment.MEDIA_MOUNTED.equals( state );
        boolean flag = false;
        try
        {
            if ( isSdCrdExist )
            {
                URL url = new URL( u );
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream( dest );
                byte[] buf = new byte[ 256 ];
                conn.connect();
                double count = 0;
                long currentDownloadFileSize = 0L;
                long totalDownloadFileSize = conn.getContentLength();
                // The same progress record goes to memory for in-process checks and to preferences
                // so it outlives the process; both start with 0 bytes and the Content-Length,
                // which is -1 when the server sends none.
                downloadInfos
                        .put( dest.getName(),
                                dest.getName() + "#" + u + "#"
                                        + String.valueOf( currentDownloadFileSize ) + "#"
                                        + String.valueOf( totalDownloadFileSize ) + "#"
                                        + packageNameAndversionCode );
                SharedPreferences prefs = getPrefs( context, "downloadinfo" );
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString( dest.getName(), dest.getName() + "#" + u + "#"
                        + String.valueOf( currentDownloadFileSize ) + "#"
                        + String.valueOf( totalDownloadFileSize ) + "#" + packageNameAndversionCode );
                edit.commit();
                // An HTTP status of 400 or higher skips the copy loop and leaves dest as the empty
                // file opened above.
                if ( conn.getResponseCode() >= 400 )
                {
                    flag = true;
                }
                else
                    while ( count <= 100 && !flag )
                    {
                        if ( is != null )
                        {
                            int numRead = is.read( buf );
                            if ( numRead <= 0 )
                            {
                                break;
                            }

                            currentDownloadFileSize += 1024;
                            // Keeps the counted size from going past the reported total.
                            if ( (long) currentDownloadFileSize > totalDownloadFileSize )
                                currentDownloadFileSize = totalDownloadFileSize;
                            fos.write( buf, 0, numRead );
                        }
                        else
                        {
                            flag = true;
                            break;
                        }
                    }
                conn.disconnect();
                fos.close();
                is.close();
                // After a normal finish both progress records are removed, so isFileDownloading no
                // longer sees this file.
                SharedPreferences prefs_download_delete = getPrefs( context, "downloadinfo" );
                SharedPreferences.Editor edit_download_delete = prefs_download_delete.edit();
                edit_download_delete.remove( dest.getName() );
                edit_download_delete.commit();
                downloadInfos.remove( dest.getName() );
            }
        }
        catch ( Exception e )
        {
            // On any exception only the in-memory entry is removed, the preferences entry stays,
            // and a DownloadRetryTask is started on a new thread.
            downloadInfos.remove( dest.getName() );
            Thread thread = new Thread( new DownloadRetryTask( context ) );
            thread.start();
        }
        return dest;
    }


    /**
     * Returns the stored uuid, or registers the device and stores the uuid the server returns.
     * Returns null when credentials are missing, the response is empty, or the returned uuid is 10
     * characters or shorter.
     */
    public static String register( Context context )
    {
        String uuid = getUuid( context );
        if ( uuid == null || uuid.length() == 0 )
        {
            String appId = getAppId( context );
            String appSecret = getAppSecret( context );
            String ms = String.valueOf( System.currentTimeMillis() );
            if ( appId == null || appId.length() == 0 || appSecret == null || appSecret.length() == 0 )
            {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            // Unlike the ad request URL, registration sends named query parameters joined with
            // "&".
            sb.append( "http://mgr.adserver.example/adif/m/v2/reg?" );
            sb.append( "v=" ).append( "0303" );
            sb.append( "&p=" + appId );
            // The signature is md5(appId+appSecret+ms) and ms is sent alongside it as m.
            sb.append( "&e="
                    + md5( appId + appSecret + ms ) );
            sb.append( "&m=" + ms );
            // Each device attribute is added only when it is non-null and non-empty, so missing
            // telephony data just drops its parameter.
            String deviceid = getDeviceId2( context );
            String subscriberid = getSubscriberId2( context );
            String deviceModel = getDeviceModel( context );
            String sdkVersion = getSdkVersion( context );
            String screenSize = getScreenSize( context );
            String channel = getChannel( context );
            if ( deviceid != null && deviceid.length() > 0 )
                sb.append( "&a=" + deviceid );
            if ( subscriberid != null && subscriberid.length() > 0 )
                sb.append( "&b=" + subscriberid );
            if ( deviceModel != null && deviceModel.length() > 0 )
                sb.append( "&c=" + deviceModel );
            if ( channel != null && channel.length() > 0 )
                sb.append( "&d=" + channel );
            if ( sdkVersion != null && sdkVersion.length() > 0 )
                sb.append( "&f=" + sdkVersion );
            if ( screenSize != null && screenSize.length() > 0 )
                sb.append( "&s=" + screenSize );
            AdLog.debug( "regurl", sb.toString() );
            String jsonResult = getResponseText( context, sb.toString() );
            if ( jsonResult != null && jsonResult.length() != 0 )
            {
                AdLog.debug( "jsonResult", jsonResult );
                try
                {
                    JSONObject obj = new JSONObject( jsonResult.toString() );
                    String s = getJsonString( obj, "c" );
                    AdLog.debug( "jsonResult isOK", s );
                    if ( s.equals( "0" ) )
                    {
                        AdLog.debug( "isOK", s );
                        uuid = getJsonString( obj, "uuid" );
                        // A uuid of 10 characters or fewer is rejected and not saved.
                        if ( uuid == null || uuid.length() <= 10 )
                        {
                            return null;
                        }
                        // The uuid is written only to preferences; the static field is refreshed
                        // by the next getUuid call, which reads it back.
                        saveUuid( context, uuid );
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
            else
            {
                AdLog.debug( "jsonResult", "reg getFromUrl return null" );
                // An empty response discards whatever value getUuid returned at the start.
                uuid = null;
            }
        }
        return uuid;
    }


    /*
     * 获得MD5加密码字符
     */
    public static String md5( String string )
    {
        // Takes the MD5 digest of the string's bytes in the platform default charset and writes
        // each of the 16 bytes as two characters, high nibble first, for 32 characters in total.
        byte[] hash;
        byte oname[] = string.getBytes();
        // Each 4-bit value from 0 to 15 indexes this local table, so the output is not standard
        // hexadecimal and matches only what the server computes with the same table.
        char[] hexChars = new char[] { 'c', 'f', '9', 'b', '4', 'a', '6', '5', '8', '3', '7', 'd', 'e', 'a', '0', '1' };
        try
        {
            MessageDigest md5 = MessageDigest.getInstance( "MD5" );
            md5.update( oname );
            hash = md5.digest();

            char buf[] = new char[ 32 ];
            byte i = 0;
            // i walks the 16 digest bytes while j moves two output slots per byte, ending at j =
            // 32.
            for ( byte j = 0; i < 16; j += 2 )
            {
                byte k = hash[ i ];
                // k is a signed byte, so >>> 4 works on the sign-extended int and the & 0xf mask
                // is what keeps the index within 0..15.
                buf[ j ] = hexChars[ k >>> 4 & 0xf ];
                buf[ ( j + 1 ) ] = hexChars[ k & 0xf ];
                i++;
            }
            return new String( buf );
        }
        catch ( NoSuchAlgorithmException e )
        {
            // Returns null when the platform offers no MD5 implementation.
            return null;
        }
    }


    /**
     * Returns the string value for Key, or null when the key is missing or the lookup throws;
     * callers must check for null before calling equals on the result.
     */
    public static String getJsonString( JSONObject json, String Key )
    {
        String str = null;
        try
        {
            str = json.getString( Key );
            return str;
        }
        catch ( Exception e )
        {}
        return str;
    }


    /**
     * Takes datas as "package,versionCode,versionName;..." and returns one "package,status;" line
     * per match: 0 not installed, 2 installed with a different version code, 1 same code and same
     * version name. For example "a,3,1.0;b,2,x", with a installed at code 3 and name "1.0" and b
     * absent, gives "a,1;b,0;".
     */
    public static String buildPackageStatus( Context mActivity, String datas )
    {
        String[] temparray = datas.split( ";" );
        // Splitting an empty datas string still gives one empty entry, which comes out as ",0;".
        String p_ary[][] = new String[ temparray.length ][];

        for ( int i = 0; i < temparray.length; i++ )
        {
            String[] temparray2 = temparray[ i ].split( "," );
            p_ary[ i ] = new String[ temparray2.length ];
            for ( int j = 0; j < temparray2.length; j++ )
            {
                p_ary[ i ][ j ] = temparray2[ j ];
            }
        }

        // p_rst has one row for every input entry, and rows that are never filled stay null and
        // print as "null,null;" at the end of the output.
        String p_rst[][] = new String[ p_ary.length ][ 2 ];
        StringBuffer rsbuf = new StringBuffer();

        PackageManager pm = mActivity.getPackageManager();
        List packages = pm.getInstalledPackages( 0 );
        // Indexing installed packages by name once turns each input lookup into a single map get
        // instead of a scan of the whole list.
        Map ipmap = new HashMap();
        for ( int i = 0; i < packages.size(); i++ )
        {
            PackageInfo old_packageInfo = (PackageInfo) packages.get( i );
            ipmap.put( old_packageInfo.packageName, old_packageInfo );
        }

        int count = 0;
        // 判断应用是否是 不存在
        for ( int i = 0; i < p_ary.length; i++ )
        {
            PackageInfo old_packageInfo = (PackageInfo) ipmap.get( p_ary[ i ][ 0 ] );
            if ( old_packageInfo == null )
            {
                p_rst[ count ][ 0 ] = p_ary[ i ][ 0 ];
                p_rst[ count ][ 1 ] = "0";
                count++;
            }
            else
            {
                // Integer.parseInt throws when an entry has no numeric second field, and that
                // exception is not caught here.
                if ( old_packageInfo != null && old_packageInfo.versionCode != Integer.parseInt( p_ary[ i ][ 1 ] ) )
                {
                    p_rst[ count ][ 0 ] = p_ary[ i ][ 0 ];
                    p_rst[ count ][ 1 ] = "2";
                    count++;
                }
                // A package with the same code but a different version name matches neither branch
                // and adds no row.
                if ( old_packageInfo != null && old_packageInfo.versionCode == Integer.parseInt( p_ary[ i ][ 1 ] )
                        && old_packageInfo.versionName.equals( p_ary[ i ][ 2 ] ) )
                {
                    p_rst[ count ][ 0 ] = p_ary[ i ][ 0 ];
                    p_rst[ count ][ 1 ] = "1";
                    count++;
                }
            }
        }

        for ( int i = 0; i < p_rst.length; i++ )
        {
            for ( int j = 0; j < p_rst[ i ].length; j++ )
            {
                rsbuf.append( p_rst[ i ][ j ] );
                if ( j != p_rst[ i ].length - 1 )
                    rsbuf.append( "," );
            }
            rsbuf.append( ";" );
        }
        return rsbuf.toString();
    }


    /**
     * Opens an unconnected HttpURLConnection, direct on Wi-Fi or on a mobile APN without a known
     * prefix, and through one of the two fixed HTTP proxies on the listed wap APNs. Returns null
     * when neither network is available; timeouts are in milliseconds.
     */
    public static HttpURLConnection getHttpURLConnection( Context ctx, String urlstr, int timeout, int readtimeout )
    {
        HttpURLConnection ucon = null;
        try
        {
            URL url = new URL( urlstr );
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkInfo ni = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
            NetworkInfo wifiInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );

            // Wi-Fi is checked first, so the proxies are used only when Wi-Fi is unavailable.
            if ( wifiInfo != null && wifiInfo.isAvailable() )
            {
                AdLog.info( "", "WIFI is available" );
                ucon = (HttpURLConnection) url.openConnection();
            }
            else if ( ni != null && ni.isAvailable() )
            {
                String currentAPN = ni.getExtraInfo();
                // A null APN name becomes "" so the prefix tests below fall through to a direct
                // connection.
                currentAPN = currentAPN != null ? currentAPN.toLowerCase() : "";
                AdLog.info( "current APN", currentAPN );
                // cmwap 用代理
                if ( currentAPN.startsWith( "cmwap" ) || currentAPN.startsWith( "uniwap" ) || currentAPN.startsWith( "3gwap" ) )
                {
                    ucon = (HttpURLConnection) url.openConnection( cmwapProxy );
                }
                else if ( currentAPN.startsWith( "ctwap" ) )
                {
                    ucon = (HttpURLConnection) url.openConnection( ctwapProxy );
                }
                else
                {
                    ucon = (HttpURLConnection) url.openConnection();
                }
            }
            else
            {
                ucon = null;
            }
            if ( ucon == null )
            {
                AdLog.warn( "getHttpURLConnection", "conn is null" );
                return null;
            }
            ucon.setConnectTimeout( timeout );
            ucon.setReadTimeout( readtimeout );
        }
        catch ( Exception ex )
        {
            // On an exception ucon is returned as it stands, which can be null or a connection
            // with no timeouts set.
            ex.printStackTrace();
        }
        return ucon;
    }


    /**
     * Performs a GET and returns the whole body decoded as UTF-8 with line breaks removed, or null
     * when no connection is available or the request fails.
     */
    public static String getResponseText( Context ctx, String url )
    {// read resoponse
        String sResponseText = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        // Each run of spaces becomes one "+", so "a  b" is sent as "a+b".
        url = url.replaceAll( "[ ]+", "+" );
        AdLog.debug( "getFromUrl", "url is:" + url );
        if ( url == null || url.length() == 0 )
        {
            AdLog.warn( "getFromUrl", "url is null." );
            sResponseText = null;
            return sResponseText;
        }
        AdLog.warn( "getFromUrl", "url is : " + url );
        try
        {
            HttpURLConnection con = openConnection2( ctx, url );
            if ( con == null )
            {
                sResponseText = null;
                return sResponseText;
            }
            con.setDoInput( true );
            con.connect();
            inputStream = con.getInputStream();
            if ( inputStream != null )
            {
                bufferedReader = new BufferedReader( new InputStreamReader( inputStream, "utf-8" ) );
                StringBuffer oBuffer = new StringBuffer();
                String sLine = null;
                // readLine drops line terminators, so lines are joined directly, which is enough
                // for one-line JSON bodies.
                while ( true )
                {
                    if ( ( sLine = bufferedReader.readLine() ) == null )
                        break;
                    oBuffer.append( sLine );
                }
                sResponseText = oBuffer.toString();
            }
            else
            {
                sResponseText = null;
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            // Both the reader and the raw stream are closed, and any close failure is swallowed so
            // it cannot hide the result.
            if ( bufferedReader != null )
                try
                {
                    bufferedReader.close();
                }
                catch ( Exception e )
                {}
            if ( inputStream != null )
                try
                {
                    inputStream.close();
                }
                catch ( Exception e )
                {}
        }

        return sResponseText;
    }


    /**
     * Decodes a cached image from the file getLocalFile maps fileName to; returns null when the
     * file is missing, cannot be decoded, or getLocalFile gives null (the resulting exception is
     * caught).
     */
    public static Bitmap getBitmapFromFile( Context context, String fileName )
    {
        AdLog.info( "getBitmapFromFile", fileName );
        File file;
        try
        {
            file = getLocalFile( context, fileName );
            if ( file.exists() )
            {
                Bitmap bmp = BitmapFactory.decodeStream( new FileInputStream( file ) );
                return bmp;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds an AdData from a response whose "c" is "0", requiring rsd and st and the fields
     * needed by the style in st; any missing required field, an unknown st or a parse error gives
     * null.
     */
    private static AdData parseAdFromJson( String jsonString )
    {
        AdData adData = null;
        AdLog.debug( "jsonResult", jsonString );
        if ( jsonString == null || jsonString.length() == 0 )
            return null;

        try
        {
            JSONObject obj = new JSONObject( jsonString.toString() );
            String s = getJsonString( obj, "c" );
            AdLog.debug( "jsonResult isOK", s );
            // A non-"0" code gives null because adData has not yet been created.
            if ( !s.equals( "0" ) )
            {
                AdLog.debug( "json result", s );
            }
            else
            {
                adData = new AdData();
                String rsd = getJsonString( obj, "rsd" );
                String st = getJsonString( obj, "st" );
                if ( rsd == null || rsd.length() == 0 || st == null || st.length() == 0 )
                {
                    return null;
                }
                adData.setRsd( rsd );
                adData.setSt( st );
                // The optional "o" value is stored for every style, even when it is null.
                adData.setOValue( getJsonString( obj, "o" ) );
                if ( "1".equals( st ) )
                {
                    String i = getJsonString( obj, "i" );
                    String t = getJsonString( obj, "t" );
                    String r = getJsonString( obj, "r" );
                    String bg = getJsonString( obj, "bg" );
                    String stc = getJsonString( obj, "stc" );
                    if ( t == null || t.length() == 0 )
                    {
                        return null;
                    }
                    adData.setIconUrl( i );
                    // Title and subtitle share "t", separated by "<p>": "Sale<p>Today only" gives
                    // title "Sale" and subtitle "Today only"; two or more markers leave the
                    // subtitle unset.
                    String[] strarray = t.split( "<p>" );
                    adData.setTitle( strarray[ 0 ] );
                    if ( strarray.length == 2 && strarray[ 1 ] != null && strarray[ 1 ].length() > 0 )
                    {
                        adData.setSubtitle( strarray[ 1 ] );
                    }
                    adData.setStc( stc );
                    adData.setRValue( r );
                    adData.setBackgroundUrl( bg );
                }
                else if ( "2".equals( st ) )
                {
                    String p = getJsonString( obj, "p" );
                    if ( p == null || p.length() == 0 )
                    {
                        return null;
                    }
                    adData.setPictureUrl( p );
                    adData.setBackgroundUrl( getJsonString( obj, "bg" ) );
                    // For style 2, "t" is not checked, so a missing title makes split throw and
                    // the catch returns null.
                    String t = getJsonString( obj, "t" );
                    String[] strarray = t.split( "<p>" );
                    adData.setTitle( strarray[ 0 ] );
                    if ( strarray.length == 2 && strarray[ 1 ] != null && strarray[ 1 ].length() > 0 )
                    {
                        adData.setSubtitle( strarray[ 1 ] );
                    }
                }
                else if ( "3".equals( st ) )
                {
                    String bp = getJsonString( obj, "bp" );
                    if ( bp == null || bp.length() == 0 )
                    {
                        return null;
                    }
                    // Style 3 needs only the "bp" picture URL.
                    adData.setWallPictureUrl( bp );
                }
                else
                {
                    return null;
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            adData = null;
        }
        return adData;
    }


    /**
     * Returns the API level string and the release name joined by "-", for the registration "f"
     * parameter.
     */
    public static String getSdkVersion( Context ctx )
    {
        String rVersion;
        String ver_num = Build.VERSION.SDK;
        String ver_codename = Build.VERSION.RELEASE;
        rVersion = ver_num + "-" + ver_codename;
        return rVersion;
    }


    /**
     * Returns brand and model joined by "--", for the registration "c" parameter.
     */
    public static String getDeviceModel( Context ctx )
    {
        String rModel;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        rModel = brand + "--" + model;
        return rModel;
    }


    /**
     * Builds a multi-line text of screen width, height, density and physical dpi, for logging.
     */
    public static String getDeviceInfo( Context ctx )
    {
        String log = "";
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
        // 获取屏幕的宽
        int w = metrics.widthPixels;
        // 获取屏幕的高
        int h = metrics.heightPixels;
        // 逻辑密度 密度系数，为了框架硬件屏幕分辩率大小。 它代表了DPI除以160，还是实际是1，1.5，2等。
        // 以取得显示密度密度系数的标清mdpi将保持为1，的高分辨率显示器hdpi将是1.5，提供HVGA需要一个2.（密度系数）。
        float density = metrics.density;
        // X维度在物理上的每英寸像素数
        float xd = metrics.xdpi;
        // Y维度在物理上的每英寸像素数
        float ys = metrics.ydpi;
        log += "The absolute width:" + String.valueOf( w ) + "pixels" + "\n";
        log += "The absolute heightin:" + String.valueOf( h ) + "pixels" + "\n";
        log += "The logical density of the display.:" + String.valueOf( density ) + "\n";
        log += "X dimension :" + String.valueOf( xd ) + "pixels per inch" + "\n";
        log += "Y dimension :" + String.valueOf( ys ) + "pixels per inch" + "\n";
        return log;
    }


    /**
     * Returns the screen size as "widthSheight", e.g. "480S800", the same form requestAd uses for
     * the requested ad size.
     */
    public static String getScreenSize( Context ctx )
    {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
        // 获取屏幕的宽
        int w = metrics.widthPixels;
        // 获取屏幕的高
        int h = metrics.heightPixels;

        return String.valueOf( w ) + "S" + String.valueOf( h );
    }


    public static int getScreenWidth( Context ctx )
    {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
        // 获取屏幕的宽
        return metrics.widthPixels;
    }


    public static int getScreenHeight( Context ctx )
    {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();
        // 获取屏幕的高
        return metrics.heightPixels;
    }


    /**
     * Inverse of dipToPx with the same rounding: 100 px at density 1.5 gives 66.67 + 0.5, which
     * truncates to 67.
     */
    public static int pxToDip( Context ctx, float value )
    {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) ( value / scale + 0.5f );
    }


    /**
     * Reads the device id through TelephonyManager, which needs the phone-state permission;
     * without it the platform call throws.
     */
    public static String getDeviceId2( Context ctx )
    {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService( Context.TELEPHONY_SERVICE );
        return telephonyManager.getDeviceId();
    }


    /**
     * Reads the subscriber id through TelephonyManager, with the same permission requirement as
     * getDeviceId2.
     */
    public static String getSubscriberId2( Context ctx )
    {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService( Context.TELEPHONY_SERVICE );
        return telephonyManager.getSubscriberId();
    }


    /**
     * Attaches bitmaps to adData according to its show style; each image is first looked up in the
     * local cache under md5(url) and downloaded and cached only on a miss. Does nothing for null
     * data, a null style or an unknown style.
     */
    public static void loadAdImages( Context context, AdData adData )
    {
        if ( adData == null )
        {
            return;
        }
        else
        {
            String style = adData.getShowStyle();
            if ( style == null )
                return;
            if ( style.equals( "1" ) )
            {
                String platform = adData.getIconUrl();
                String pad = adData.getImageUrl();
                String login = adData.getExtraImageUrl();
                if ( platform != null && platform.length() > 0 )
                {
                    // The cache key is the md5 of the URL, so the same URL always maps to the same
                    // file and a changed URL always misses.
                    Bitmap bitmap = getBitmapFromFile( context,
                            md5( platform ) );
                    if ( bitmap == null )
                    {
                        bitmap = getBitmapFromUrl( context, platform );
                        // saveBitmap ignores a null bitmap, so a failed download leaves no cache
                        // file and is retried on the next load.
                        saveBitmap( context, bitmap, md5(
                                platform ) );
                    }
                    if ( bitmap != null )
                        adData.setIconBitmap( bitmap );
                }
                if ( pad != null && pad.length() > 0 )
                {
                    Bitmap bitmap = getBitmapFromFile( context,
                            md5( pad ) );
                    if ( bitmap == null )
                    {
                        bitmap = getBitmapFromUrl( context, pad );
                        saveBitmap( context, bitmap, md5(
                                pad ) );
                    }
                    if ( bitmap != null )
                        adData.setImageBitmap( bitmap );
                }
                if ( login != null && login.length() > 0 )
                {
                    Bitmap bitmap = getBitmapFromFile( context, md5(
                            login ) );
                    if ( bitmap == null )
                    {
                        bitmap = getBitmapFromUrl( context, login );
                        saveBitmap( context, bitmap, md5( login ) );
                    }
                    if ( bitmap != null )
                        adData.setExtraImageBitmap( bitmap );
                }
            }
            else if ( style.equals( "2" ) )
            {
                String phone = adData.getPictureUrl();
                if ( phone != null && phone.length() > 0 )
                {
                    Bitmap bitmap = getBitmapFromFile( context,
                            md5( phone ) );
                    if ( bitmap == null )
                    {
                        bitmap = getBitmapFromUrl( context, phone );
                        saveBitmap( context, bitmap, md5(
                                phone ) );
                    }
                    if ( bitmap != null )
                        adData.setPictureBitmap( bitmap );
                }
            }
            else if ( style.equals( "3" ) )
            {
                String phone = adData.getWallPictureUrl();
                if ( phone != null && phone.length() > 0 )
                {
                    Bitmap bitmap = getBitmapFromFile( context,
                            md5( phone ) );
                    if ( bitmap == null )
                    {
                        bitmap = getBitmapFromUrl( context, phone );
                        saveBitmap( context, bitmap, md5(
                                phone ) );
                    }
                    if ( bitmap != null )
                        adData.setWallPictureBitmap( bitmap );
                }
            }
        }
    }


    /**
     * Shorthand for a type 1 request.
     */
    public static AdData requestDefaultAd( Context ctx )
    {
        return requestAd( ctx, 1 );
    }


    /**
     * Writes the bitmap as PNG to the file getLocalFile returns for fileName; PNG is lossless, so
     * the quality value 70 has no effect. Null bitmaps and empty names are ignored.
     */
    public static void saveBitmap( Context ctx, Bitmap bitmap, String fileName )
    {
        if ( bitmap != null && fileName != null && fileName.length() != 0 )
        {
            FileOutputStream fos;
            try
            {
                File file = getLocalFile( ctx, fileName );
                fos = new FileOutputStream( file );
                if ( bitmap.compress( Bitmap.CompressFormat.PNG, 70, fos ) )
                {
                    fos.flush();
                    fos.close();
                }
            }
            catch ( FileNotFoundException e )
            {
                e.printStackTrace();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens a connection with a 40-second connect timeout and a 60-second read timeout.
     */
    public static HttpURLConnection openConnection2( Context ctx, String url )
    {
        String urlstr = url;
        HttpURLConnection httpUrlCon = getHttpURLConnection( ctx, urlstr, 40000, 60000 );
        return httpUrlCon;
    }


    /**
     * getMetaData never returns null, so whatever it gives on the first call stays cached until
     * setAppId replaces it.
     */
    public static String getAppId( Context ctx )
    {
        if ( appId == null )
        {
            appId = getMetaData( ctx, "ADUU_SDK_APP_ID" );
        }
        return appId;
    }


    public static String getAppSecret( Context ctx )
    {
        if ( appSecret == null )
        {
            appSecret = getMetaData( ctx, "ADUU_SDK_APP_SEC" );
        }
        return appSecret;
    }


    public static String getChannel( Context ctx )
    {
        if ( channel == null )
        {
            channel = getMetaData( ctx, "ADUU_SDK_APP_CHANEL" );
        }
        return channel;
    }


    /**
     * Returns the cached uuid or loads it from ADUU_PREFS; a null result means no registration has
     * succeeded yet.
     */
    public static String getUuid( Context ctx )
    {
        if ( uuid == null || uuid.length() == 0 )
        {
            SharedPreferences prefs = (SharedPreferences) ctx
                    .getSharedPreferences( "ADUU_PREFS",
                            Context.MODE_PRIVATE );
            uuid = prefs.getString( "uuid", null );
        }
        return uuid;
    }


    /**
     * Returns the meta-data value as text, or "error" when the lookup throws. An absent key is
     * concatenated into "null", and a value that is blank after trim is still returned, because
     * ret is assigned before the exception is thrown.
     */
    public static String getMetaData( Context context, String metaName )
    {
        String ret = "error";
        try
        {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
            if ( appInfo != null )
            {
                ret = appInfo.metaData.get( metaName ) + "";
                if ( ret.trim().equals( "" ) )
                {
                    throw new Exception();
                }
            }
        }
        catch ( Exception e )
        {}
        return ret;
    }


    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    public static SharedPreferences getPrefs( Context context, String name )
    {
        return context.getSharedPreferences( name, 0 );
    }


    /**
     * Setting a value here stops getAppId from reading the manifest.
     */
    public static void setAppId( String appId )
    {
        AdSdkUtil.appId = appId;
    }


    public static void setAppSecret( String appSecret )
    {
        AdSdkUtil.appSecret = appSecret;
    }


    public static void setChannel( String channel )
    {
        AdSdkUtil.channel = channel;
    }


    /**
     * Stores the uuid in ADUU_PREFS, or removes the key when it is null or empty, so the next
     * registration starts again; commit writes synchronously.
     */
    public static void saveUuid( Context ctx, String uuid )
    {
        SharedPreferences prefs = (SharedPreferences) ctx
                .getSharedPreferences( "ADUU_PREFS",
                        Context.MODE_PRIVATE );
        SharedPreferences.Editor edit = prefs.edit();
        if ( uuid == null || uuid.length() == 0 )
        {
            edit.remove( "uuid" );
        }
        else
        {
            edit.putString( "uuid", uuid );
        }
        edit.commit();
    }


    /**
     * Passing 0 makes the next getInterval call read the manifest value again.
     */
    public static void setInterval( int interval )
    {
        AdSdkUtil.interval = interval;
    }


    /**
     * Returns the interval with a floor of 20, e.g. 15 becomes 20 and 45 stays 45; -9 passes
     * through unchanged. When the meta-data is not a number, parseInt throws, 30 is returned, and
     * the field stays 0, so the next call reads the manifest again.
     */
    public static int getInterval( Context ctx )
    {
        int result = 30;
        try
        {
            if ( interval == 0 )
            {
                interval = Integer.parseInt( getMetaData( ctx, "ADUU_SDK_INTERVAL" ) );
            }
            if ( interval == -9 )
                interval = -9;
            else if ( interval <= 20
                    && interval != -9 )
                interval = 20;
            result = interval;
        }
        catch ( Exception e )
        {}
        return result;
    }


    /**
     * Returns the spot time clamped to 5..60, so 3 becomes 5 and 90 becomes 60; a non-numeric
     * meta-data value gives 5 and leaves the field at 0.
     */
    public static int getSpotTime( Context ctx )
    {
        int result = 5;
        try
        {
            if ( spotTime == 0 )
            {
                spotTime = Integer.parseInt( getMetaData( ctx, "ADUU_SDK_SPOT_TM" ) );
            }
            if ( spotTime <= 5 )
                spotTime = 5;
            if ( spotTime >= 60 )
                spotTime = 60;
            result = spotTime;
        }
        catch ( Exception e )
        {}
        return result;
    }


    /**
     * Passing 0 makes the next getSpotTime call read the manifest again.
     */
    public static void setSpotTime( int spotTime )
    {
        AdSdkUtil.spotTime = spotTime;
    }


    /**
     * Returns the archive's package name only when exactly that package, version code and version
     * name are installed as a non-system app; returns null when the archive cannot be read or no
     * exact match exists.
     */
    public static String checkApkInstalled( Context mActivity, File file )
    {
        String installed_package_version_param = null;
        Map apkinfoMap = getApkInfo( mActivity, file );
        if ( apkinfoMap == null || apkinfoMap.size() == 0 )
            return installed_package_version_param;
        String packageName = (String) apkinfoMap.get( "packageName" );
        installed_package_version_param = packageName;
        // getApkInfo stores the version code as text, so it is parsed back to int here.
        int versionCode = Integer.parseInt( (String) apkinfoMap.get( "versionCode" ) );
        String versionName = (String) apkinfoMap.get( "versionName" );
        boolean isInstalled = isInstalledApp( mActivity, packageName, versionCode, versionName );
        if ( !isInstalled )
        {
            // 检查是否更新
            boolean isNeedUpdateFlag = isNeedUpdateApp( mActivity, packageName, versionCode, versionName );
            if ( isNeedUpdateFlag )
            {
                installed_package_version_param = null;
            }
            else
                installed_package_version_param = null;
        }

        return installed_package_version_param;
    }


    /**
     * Scans installed non-system packages for one matching name, version code and version name;
     * returns true at the first match.
     */
    public static boolean isInstalledApp( Context mActivity, String packageName, int versionCode, String versionName )
    {
        boolean rst = false;
        PackageManager pm = mActivity.getPackageManager();
        List packages = pm.getInstalledPackages( 0 );
        for ( int i = 0; i < packages.size(); i++ )
        {
            PackageInfo packageInfo = (PackageInfo) packages.get( i );
            if ( ( packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) != 0 )
            { // 跳过系统应用
                continue;
            }
            if ( packageName.equals( packageInfo.packageName )
                    && versionCode == packageInfo.versionCode
                    && versionName.equals( packageInfo.versionName ) )
            {
                rst = true;
                Log.i( "requestRecommendations2", "isInstalledApp" + packageName + "#"
                        + packageInfo.packageName + "#" + versionCode + "#"
                        + packageInfo.versionCode + "#" + versionName + "#"
                        + packageInfo.versionName );
                return rst;
            }
        }
        return rst;
    }


    /**
     * Returns true when a non-system package with this name is installed under a different version
     * code; the version name is only logged.
     */
    public static boolean isNeedUpdateApp( Context mActivity, String packageName, int versionCode, String versionName )
    {
        boolean rst = false;
        PackageManager pm = mActivity.getPackageManager();
        List packages = pm.getInstalledPackages( 0 );
        for ( int i = 0; i < packages.size(); i++ )
        {
            PackageInfo packageInfo = (PackageInfo) packages.get( i );
            if ( ( packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) != 0 )
            { // 跳过系统应用
                continue;
            }
            if ( packageName.equals( packageInfo.packageName )
                    && versionCode != packageInfo.versionCode )
            {
                rst = true;
                Log.i( "requestRecommendations2", "isNeedUpdateApp" + packageName + "#"
                        + packageInfo.packageName + "#" + versionCode + "#"
                        + packageInfo.versionCode + "#" + versionName + "#"
                        + packageInfo.versionName );
                return rst;
            }
        }
        return rst;
    }


    public static void showToast( Context ctx, String msg )
    {
        Toast.makeText( ctx, msg, Toast.LENGTH_SHORT ).show();
    }


    /**
     * Checks only the currently active network, unlike getHttpURLConnection, which looks at Wi-Fi
     * and mobile separately.
     */
    public static boolean isNetworkAvailable( Context context )
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo curNetInfo = cm.getActiveNetworkInfo();
        if ( curNetInfo != null )
        {
            return curNetInfo.isAvailable();
        }
        return false;
    }


    public static void setChangeMode( String changeMode )
    {
        AdSdkUtil.changeMode = changeMode;
    }


    /**
     * Caches the ADUU_SDK_CHANGE_MODE meta-data on the first call unless setChangeMode already
     * supplied a value.
     */
    public static String getChangeMode( Context ctx )
    {
        if ( changeMode == null )
        {
            changeMode = getMetaData( ctx, "ADUU_SDK_CHANGE_MODE" );
        }
        return changeMode;
    }


    /**
     * Sends a wall event and returns true only when the server answers with "c" equal to "0".
     * Unlike requestAd it does not register, so without a stored uuid it returns false at once.
     */
    public static boolean reportWallEvent( Context ctx, String packageName, String versionCode, String rst,
            int event_type )
    {
        boolean isOK = false;
        String app_id = getAppId( ctx );
        String app_sec = getAppSecret( ctx );
        String uuid = getUuid( ctx );
        String ms = String.valueOf( System.currentTimeMillis() );
        if ( app_id == null || app_id.length() == 0 || app_sec == null || app_sec.length() == 0
                || uuid == null || uuid.length() == 0 )
        {
            return isOK;
        }
        StringBuilder sbrequrl;

        sbrequrl = new StringBuilder();
        sbrequrl.append( "http://mgr.adserver.example/adif/m/v2/wallevt?" );
        sbrequrl.append( "q=" ).append( "0303" );
        // Fields follow q=0303 with no separators: event type, uuid,
        // md5(uuid+rst+app_id+app_sec+ms), rst, ms, package name, app id, version code.
        sbrequrl.append( event_type ).append( uuid );
        sbrequrl.append( md5( uuid + rst + app_id + app_sec + ms ) );
        sbrequrl.append( rst );
        sbrequrl.append( ms );
        sbrequrl.append( packageName );
        sbrequrl.append( app_id );
        sbrequrl.append( versionCode );
        AdLog.debug( "sbrequrl", sbrequrl.toString() );
        String jsonResult = getResponseText( ctx, sbrequrl.toString() );
        // The "c" statistic is recorded before the outcome is known.
        AdStatReporter.record( ctx, "c" );
        if ( jsonResult != null && jsonResult.length() != 0 )
        {
            AdLog.debug( "jsonResult", jsonResult );
            try
            {
                JSONObject matches = new JSONObject( jsonResult.toString() );
                String s = getJsonString( matches, "c" );
                AdLog.debug( "jsonResult isOK", s );
                if ( s.equals( "0" ) )
                {
                    AdLog.debug( "isOK", s );
                    isOK = true;
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            AdLog.debug( "jsonResult", "clickAd getFromUrl return null" );
        }
        return isOK;
    }


    /**
     * Reports a click on adData with the same signature scheme as reportWallEvent; adData must be
     * non-null because its rsd value is read before any check.
     */
    public static boolean clickAd( Context ctx, AdData adData, int event_type )
    {
        boolean isOK = false;
        String app_id = getAppId( ctx );
        String app_sec = getAppSecret( ctx );
        String uuid = getUuid( ctx );
        String rst = adData.getRsd();
        String ms = String.valueOf( System.currentTimeMillis() );
        if ( app_id == null || app_id.length() == 0 || app_sec == null || app_sec.length() == 0
                || uuid == null || uuid.length() == 0 )
        {
            return isOK;
        }
        StringBuilder sbrequrl;
        sbrequrl = new StringBuilder();
        sbrequrl.append( "http://mgr.adserver.example/adif/m/v2/evt?" );
        // The event type sits between q=0303 and the uuid, followed by the signature, rsd and
        // timestamp.
        sbrequrl.append( "q=" ).append( "0303" ).append( event_type ).append( uuid );
        sbrequrl.append( md5( uuid + rst + app_id + app_sec + ms ) );
        sbrequrl.append( rst );
        sbrequrl.append( ms );
        AdLog.debug( "sbrequrl", sbrequrl.toString() );
        String jsonResult = getResponseText( ctx, sbrequrl.toString() );
        AdStatReporter.record( ctx, "c" );
        if ( jsonResult != null && jsonResult.length() != 0 )
        {
            AdLog.debug( "jsonResult", jsonResult );
            try
            {
                JSONObject matches = new JSONObject( jsonResult.toString() );
                String s = getJsonString( matches, "c" );
                AdLog.debug( "jsonResult isOK", s );
                if ( s.equals( "0" ) )
                {
                    AdLog.debug( "isOK", s );
                    isOK = true;
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            AdLog.debug( "jsonResult", "clickAd getFromUrl return null" );
        }
        return isOK;
    }


    /**
     * Reports a display of adData and returns true only on "c" equal to "0"; the event type is not
     * part of this URL.
     */
    public static boolean showAd( Context ctx, AdData adData )
    {
        boolean isOK = false;
        String app_id = getAppId( ctx );
        String app_sec = getAppSecret( ctx );
        String uuid = getUuid( ctx );
        String rst = adData.getRsd();
        String ms = String.valueOf( System.currentTimeMillis() );
        if ( app_id == null || app_id.length() == 0 || app_sec == null || app_sec.length() == 0
                || uuid == null || uuid.length() == 0 )
        {
            return isOK;
        }
        StringBuilder sbrequrl;

        sbrequrl = new StringBuilder();
        sbrequrl.append( "http://mgr.adserver.example/adif/m/v2/shw?" );
        sbrequrl.append( "q=" ).append( "0303" );
        sbrequrl.append( uuid );
        sbrequrl.append( md5( uuid + rst + app_id + app_sec + ms ) );
        sbrequrl.append( rst );
        sbrequrl.append( ms );
        AdLog.debug( "sbrequrl", sbrequrl.toString() );
        String jsonResult = getResponseText( ctx, sbrequrl.toString() );
        if ( jsonResult != null && jsonResult.length() != 0 )
        {
            AdLog.debug( "jsonResult", jsonResult );
            try
            {
                JSONObject matches = new JSONObject( jsonResult.toString() );
                String s = getJsonString( matches, "c" );
                AdLog.debug( "jsonResult isOK", s );
                // Unlike clickAd, the "s" statistic is recorded only once the response parses as
                // JSON.
                AdStatReporter.record( ctx, "s" );
                if ( s.equals( "0" ) )
                {
                    AdLog.debug( "isOK", s );
                    isOK = true;
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        else
        {
            AdLog.debug( "jsonResult", "showAd getFromUrl return null" );
        }
        return isOK;
    }


    /**
     * Maps a cache file name to the aduucache folder on external storage when it is mounted,
     * creating the folder as needed, or otherwise to the app's private files folder. Returns null
     * on any exception, for example when getFileStreamPath is given a name with a path separator.
     */
    public static File getLocalFile( Context ctx, String fileName )
    {
        File file = null;
        String state = Environment.getExternalStorageState();
        boolean isSdCrdExist = Environment.MEDIA_MOUNTED.equals( state );
        try
        {
            if ( isSdCrdExist )
            {
                File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard目录
                file = new File( sdCardDir + File.separator + "aduucache" + File.separator
                        + fileName );
                if ( !file.exists() )
                {
                    file.getParentFile().mkdirs();
                }
            }
            else
            {
                file = ctx.getFileStreamPath( fileName );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            file = null;
        }
        return file;
    }


    /**
     * Derives the local name from the URL's last path segment, so ".../abc.apk" maps to "abc.apk";
     * the last "." must come after the last "/", otherwise substring throws. Returns true only
     * when that file exists and its size equals the server's Content-Length.
     */
    public static boolean isFileVerified( Context ctx, String u )
    {
        String fileTyp = u.substring( u.lastIndexOf( "." ), u.length() );
        String md5Name = u.substring( u.lastIndexOf( "/" ) + 1, u.lastIndexOf( "." ) );
        File localFile = getLocalFile( ctx, md5Name + fileTyp );
        if ( localFile.exists() )
        {
            return isFileSizeMatch( ctx, u );
        }
        return false;
    }


    /**
     * True only when the local file exists, its size differs from the remote length, and
     * downloadFile still has an entry for it in downloadInfos.
     */
    public static boolean isFileDownloading( Context ctx, String u )
    {
        String fileTyp = u.substring( u.lastIndexOf( "." ), u.length() );
        String md5Name = u.substring( u.lastIndexOf( "/" ) + 1, u.lastIndexOf( "." ) );
        File localFile = getLocalFile( ctx, md5Name + fileTyp );
        if ( localFile.exists() )
        {
            if ( !isFileSizeMatch( ctx, u ) )
            {
                if ( downloadInfos.containsKey( localFile.getName() ) )
                    return true;
            }
            else
                return false;
        }
        return false;
    }


    /**
     * True when the local file exists with the wrong size but no download in this process is
     * tracking it, for example after a download was interrupted.
     */
    public static boolean isFileStale( Context ctx, String u )
    {
        String fileTyp = u.substring( u.lastIndexOf( "." ), u.length() );
        String md5Name = u.substring( u.lastIndexOf( "/" ) + 1, u.lastIndexOf( "." ) );
        File localFile = getLocalFile( ctx, md5Name + fileTyp );
        if ( localFile.exists() )
        {
            if ( !isFileSizeMatch( ctx, u ) )
            {
                if ( !downloadInfos.containsKey( localFile.getName() ) )
                    return true;
            }
            else
                return false;
        }
        return false;
    }


    /**
     * True when there is no local file and the remote length is not 0, because isFileSizeMatch
     * counts a missing file as size 0.
     */
    public static boolean isFileMissing( Context ctx, String u )
    {
        String fileTyp = u.substring( u.lastIndexOf( "." ), u.length() );
        String md5Name = u.substring( u.lastIndexOf( "/" ) + 1, u.lastIndexOf( "." ) );
        File localFile = getLocalFile( ctx, md5Name + fileTyp );
        if ( !localFile.exists() )
        {
            if ( !isFileSizeMatch( ctx, u ) )
                return true;
            return false;
        }
        return false;
    }


    /**
     * Compares the local size from available() (0 when the file is missing or unreadable) with the
     * remote Content-Length (-1 when unknown, 0 on error). A fresh direct connection is used for
     * the length, without the proxy choice in getHttpURLConnection.
     */
    public static boolean isFileSizeMatch( Context ctx, String fileURL )
    {
        long lSize1;
        long lSize2;
        String fileTyp = fileURL.substring( fileURL.lastIndexOf( "." ), fileURL.length() );
        String md5Name = fileURL.substring( fileURL.lastIndexOf( "/" ) + 1, fileURL.lastIndexOf( "." ) );
        File fileLoadLocal = getLocalFile( ctx, md5Name + fileTyp );
        try
        {
            FileInputStream fis = new FileInputStream( fileLoadLocal );
            lSize1 = fis.available();
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
            lSize1 = 0;
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            lSize1 = 0;
        }
        try
        {
            URL url = new URL( fileURL );
            HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
            lSize2 = urlconn.getContentLength();
        }
        catch ( MalformedURLException e1 )
        {
            e1.printStackTrace();
            lSize2 = 0;
        }
        catch ( IOException e1 )
        {
            e1.printStackTrace();
            lSize2 = 0;
        }
        if ( lSize1 == lSize2 )
            return true;
        else
            return false;
    }


    /**
     * Opens the system installer for the archive; FLAG_ACTIVITY_NEW_TASK is needed when ctx is not
     * an Activity.
     */
    public static void installApk( Context ctx, File file )
    {
        Intent sendIntent = new Intent();
        sendIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        sendIntent.setAction( Intent.ACTION_VIEW );
        sendIntent.setDataAndType( Uri
                .fromFile( file ), "application/vnd.android.package-archive" );
        ctx.startActivity( sendIntent );
    }


    /**
     * Launches AdSpotActivity with action INSTALL_RUN, passing the file name (not its path), an
     * APK_INSTALL marker and the ad's rsd; adData must be non-null.
     */
    public static void startInstallActivity( Context ctx, File file, AdData adData )
    {
        Intent intent = new Intent( ctx, AdSpotActivity.class );
        intent.setAction( "INSTALL_RUN" );
        Bundle bundle = new Bundle();
        bundle.putString( "file", file.getName() );
        bundle.putString( "install_from",
                "APK_INSTALL" );
        bundle.putString( "rsd", adData.getRsd() );
        intent.putExtras( bundle );
        ctx.startActivity( intent );
    }


    /**
     * Reads name, package, version name and version code (as a string) from an archive without
     * installing it; returns an empty map when the file cannot be parsed, which checkApkInstalled
     * treats as not installed.
     */
    public static Map getApkInfo( Context context, File file )
    {
        {
            Map<String, String> data = new HashMap<String, String>();
            String filePath = file.getPath();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo( filePath, PackageManager.GET_ACTIVITIES );
            if ( info != null )
            {
                ApplicationInfo appInfo = info.applicationInfo;
                String appName = pm.getApplicationLabel( appInfo ).toString();
                String packageName = appInfo.packageName;
                String version = info.versionName; // 得到版本信息
                int versionCode = info.versionCode;
                data.put( "appName", appName );
                data.put( "packageName", packageName );
                data.put( "versionName", version );
                data.put( "versionCode", versionCode + "" );
            }
            return data;
        }
    }


    /*
     * 发送短信息
     */
    public static void sendSms( Context context, String address, String body )
    {
        // Null or empty address or body opens nothing.
        if ( address == null || "".equals( address ) || body == null || "".equals( body ) )
            return;
        Uri smsToUri = Uri.parse( "smsto:" + address );
        // ACTION_SENDTO only opens the messaging app with the body prefilled; the user still has
        // to send the message.
        Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );
        mIntent.putExtra( "sms_body", body );
        context.startActivity( mIntent );
    }


    public static void dialPhone( Context context, String phoneNum )
    {
        // ACTION_DIAL fills in the dialer without placing the call.
        Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + phoneNum ) );
        context.startActivity( intent );
    }


    /**
     * Opens u only in the specific browser activity named here; when that component is absent the
     * ActivityNotFoundException is swallowed and nothing is shown.
     */
    public static void openBrowser( Context context, String u )
    {
        try
        {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( u ) );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.setClassName( "com.android.browser", "com.android.browser.BrowserActivity" );
            context.startActivity( intent );

        }
        catch ( ActivityNotFoundException e )
        {}
    }


    /**
     * Returns false when the package has no launchable activity; otherwise starts it and returns
     * true.
     */
    public static boolean launchApp( Context context, String packageName )
    {
        boolean isOK = true;
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage( packageName );
        if ( launcher == null )
            return false;
        context.startActivity( launcher );
        return isOK;
    }
}
