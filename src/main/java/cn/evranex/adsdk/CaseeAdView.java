/*
 * Shows an advertising banner inside a RelativeLayout. A constructor reads the site id, cid,
 * testing flag and layout settings from the application meta-data, the XML attributes or its
 * arguments, then initSdk posts a delayed InitialShowTask and starts a push service. Gaining
 * window focus calls startShowing, which starts the shared AdRequestThread and a RefreshTask
 * timer, and showAd2 starts an AdFetchThread that builds an AdInfo through AdFactory, notifies the
 * AdListener and adjusts the refresh interval. The old and new AdAssets children are swapped by
 * one of several randomly chosen animations, and their end listeners finish the swap. Static
 * helpers fetch online parameters over HTTP, keep them through ParamStore and ParamUpdater, and
 * set the process proxy for some mobile networks. siteId, cid, testing and the push flags are
 * static, so all instances share them and the last constructor to run sets them.
 */
package cn.evranex.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Displays advertising. The site id, cid and testing flag are read from the
 * "cn.evranex.adsdk.*" meta-data of the application unless they are given to a
 * constructor.
 */
public class CaseeAdView extends RelativeLayout {

    /**
     * Called from AdFetchThread.run on its background thread. Which method fires depends on
     * lastReceived: the first outcome and every change from failure to success use the plain
     * methods, a repeated success uses onReceiveRefreshAd, and a failure after a success uses
     * onFailedToReceiveRefreshAd.
     */
    public interface AdListener {

        /**
         * Failed to receive an ad
         */
        public void onFailedToReceiveAd(CaseeAdView adView);

        /**
         * Failed to receive a refresh ad
         */
        public void onFailedToReceiveRefreshAd(CaseeAdView adView);


        /**
         * Receive an ad
         */
        public void onReceiveAd(CaseeAdView adView);

        /**
         * Receive a refresh ad
         */
        public void onReceiveRefreshAd(CaseeAdView adView);
    }

    public interface DownloadThreadListener {
    }

    private Context context;

    /**
     * the text size
     */
    private float textSize;

    /**
     * True while a fetch or swap is in progress. showAd2 starts no new fetch while it is set. A
     * failed fetch, swapAds skipping a hidden view, and the translate, fade-in, scale-in and
     * rotate-in paths clear it.
     */
    private boolean adShowing;

    /**
     * the refresh interval
     */
    private int refreshInterval;

    /**
     * Interval fixed at construction. It is restored when a fetched ad reports a refresh interval
     * of -1.
     */
    private int defaultInterval;

    /**
     * Set by startShowing and onShown, cleared by onUnshown. While it is false, showAd2 and
     * swapAds only log.
     */
    private boolean shown;

    /**
     * Written by AdFetchThread on its own thread, and set to null when a fetch fails.
     */
    AdInfo adData;

    /**
     * Non-null exactly while a RefreshTask is scheduled. stopRefresh cancels it and sets it to
     * null, so that startShowing can schedule a new one.
     */
    private Timer refreshTimer;

    private AdListener listener;

    /**
     * Three states: null until the first fetch finishes, then the outcome of the last fetch, which
     * decides which listener method fires.
     */
    private Boolean lastReceived;

    private final boolean enabledByDefault = true;

    private final boolean disabledByDefault = false;

    /**
     * Picks both the animation kind in swapAds and the row of the frame table it uses.
     */
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Each row holds eight values relative to the view's own size. The first four are the outgoing
     * X from/to and Y from/to, and the last four are the incoming ones. Example: in row 0 the old
     * view moves X 0 to -1 (out to the left) while the new one moves X 1 to 0 (in from the right).
     * In row 2 the old view drops Y 0 to 1 and the new one enters from Y -1.
     */
    private float[][] translateFrames;

    /**
     * Rows are ScaleAnimation arguments: X from/to, Y from/to, then the pivot X and Y relative to
     * self. Every row shrinks 1 to 0, pivoting on one of the four corners or on the centre (0.5,
     * 0.5).
     */
    private float[][] shrinkFrames;

    /**
     * Mirror of shrinkFrames: it grows 0 to 1 about the same five pivots. Both tables have five
     * rows, so an index drawn from shrinkFrames.length is valid here.
     */
    private float[][] growFrames;

    /**
     * Static flag written only through setHasRAD.
     */
    private static volatile boolean hasRad;

    /**
     * Created at most once while pushTimerStarted stays true, and shared by every instance.
     */
    private static PushService pushService;

    /**
     * Screen density, which onMeasure uses to choose the banner's fixed thickness.
     */
    private float density;

    /**
     * Recomputed on every onMeasure pass, so values from setAdViewWidth or setAdViewHeight last
     * only until the next measure.
     */
    int adWidth = 0;

    int adHeight = 0;

    // this site ID must be a 32 character string.
    private static String siteId;
    /**
     * Static and shared; getCid falls back to defaultCid while it is blank.
     */
    private static String cid;
    /**
     * Used when the meta-data has no cid, and always used by the short getOnlineParams and
     * updateLocalParams overloads.
     */
    private static String defaultCid = "casee";

    /**
     * When true, initSdk does not start the push service.
     */
    private static boolean testing;

    /**
     * Static guard so that the push service is started once per process, whichever instance is
     * built first.
     */
    private static volatile boolean pushTimerStarted;

    /**
     * Gate for both startShowing and showAd2. It is set to true in scheduleInitialShow.
     */
    private boolean showRich;

    /**
     * Static flag shared by all instances. It is read and written only through isFirst and
     * setFirst.
     */
    private static boolean first;

    /**
     * When true, onMeasure swaps roles so the banner has a fixed width and takes its measured
     * height.
     */
    private boolean vertical;
    private int bgColor = Color.BLACK;
    private int textColor = Color.WHITE;

    /**
     * Static, so the first startShowing in the process creates and starts it, and every later
     * instance reuses it.
     */
    static AdRequestThread fetchThread;

    /**
     * Created on the thread that builds the view. AdFetchThread posts PostFetchRunnable through it
     * to get back onto that thread.
     */
    Handler handler;

    /**
     * Current ad child. setVisibility and setTextColor forward to it, and setVisibility uses its
     * presence to choose the background.
     */
    AdAssets adChildView;

    public CaseeAdView(Context context) {
        this(context, null);
    }

    /**
     * Both short constructors end in the three-argument one, which takes its settings from the
     * manifest meta-data.
     */
    public CaseeAdView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CaseeAdView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Every failure below, including the IllegalArgumentExceptions thrown for a bad site id or
        // interval, is caught and logged. The constructor then returns before initSdk, leaving a
        // view that never fetches ads.
        try {
            this.random = new Random(System.currentTimeMillis());
            this.textSize = 18;
            this.refreshInterval = 30000;
            this.defaultInterval = this.refreshInterval;
            this.bgColor = Color.BLACK;
            this.textColor = Color.WHITE;
            this.density = getResources().getDisplayMetrics().density;
            this.translateFrames = new float[][]{{0.0F, -1F, 0.0F, 0.0F, 1F,
                    0.0F, 0.0F, 0.0F}, {0.0F, 1F, 0.0F, 0.0F, -1F, 0.0F, 0.0F,
                    0.0F}, {0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, -1F, 0.0F},
                    {0.0F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, 1.0F, 0.0F}};
            this.shrinkFrames = new float[][]{{1.0F, 0.0F, 1.0F, 0.0F, 0.0F,
                    0.0F}, {1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F},
                    {1.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F}, {1.0F, 0.0F, 1.0F,
                        0.0F, 1.0F, 1.0F}, {1.0F, 0.0F, 1.0F, 0.0F, 0.5F, 0.5F}};
                    this.growFrames = new float[][]{{0.0F, 1.0F, 0.0F, 1.0F, 0.0F,
                        0.0F}, {0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 1.0F},
                        {0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F}, {0.0F, 1.0F, 0.0F, 1.0F,
                            1.0F, 1.0F}, {0.0F, 1.0F, 0.0F, 1.0F, 0.5F, 0.5F}};
            this.context = context;

            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is required; without it metaData is not filled in.
            ApplicationInfo app_info = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Custom XML attributes are looked up in the application's own resource namespace
            // rather than the android one.
            String actv = "http://schemas.android.com/apk/res/"
                    + context.getPackageName();

            if (app_info != null) {
                // Overwrites the static siteId for every instance, not just this one.
                siteId = app_info.metaData.getString("cn.evranex.adsdk.appid");
                String cid_ = app_info.metaData.getString("cn.evranex.adsdk.cid");
                // A missing or blank cid becomes defaultCid, because setCid throws on blank input.
                if (cid_ == null || cid_.trim().equals("")) {
                    setCid(CaseeAdView.defaultCid);
                } else {
                    setCid(cid_);
                }
                // The testing flag defaults to false when the meta-data key is absent.
                CaseeAdView.testing = app_info.metaData.getBoolean("cn.evranex.adsdk.istesting", this.disabledByDefault);
            }

            if (siteId == null || siteId.length() != 32) {
                throw new IllegalArgumentException("Site ID must be a string "
                        + "which contains 32 chars.");
            }

            if (attr != null) {
                // Defaults to 30000 ms. Accepted values are 10000 to 900000 ms inclusive. Example:
                // an attribute of 5000 throws, the catch logs it, and initSdk never runs.
                this.refreshInterval = attr.getAttributeIntValue(actv,
                        "refreshInterval", refreshInterval);
                if (refreshInterval < 10000 || refreshInterval > 900000) {
                    throw new IllegalArgumentException("Fetch interval must be "
                            + "between 15 secs and 15 mins.");
                }
                // Kept equal to the attribute value, so that a server interval of -1 later
                // restores this value rather than 30000.
                this.defaultInterval = this.refreshInterval;
                // Read as unsigned so that colours with the high alpha bit set, such as
                // 0xFFFFFFFF, keep their full value.
                this.textColor = attr.getAttributeUnsignedIntValue(actv,
                        "textColor", textColor);
                this.bgColor = attr.getAttributeUnsignedIntValue(actv,
                        "backgroundColor", bgColor);
                this.vertical = attr.getAttributeBooleanValue(actv, "vertical",
                        vertical);
            }
        } catch (Exception e) {
            Log.e("ADCO-AD", e.getMessage(), e);
            return;
        }

        // Reached only when every setting above was read and validated.
        initSdk(context);
    }

    /**
     * If you don't put the site id in the AndroidManifest.xml, you should use
     * this constructor.
     */
    public CaseeAdView(Context context, AttributeSet attr, int defStyle, String sitID, boolean istesting,
            int interval, int textColor, int backgroundColor) {
        // Same as the nine-argument constructor with vertical set to false.
        this(context, attr, defStyle, sitID, istesting, interval, textColor, backgroundColor, false);
    }

    /**
     * testu is passed on as the refresh interval, so the same 10000 to 900000 ms range applies to
     * it.
     */
    public CaseeAdView(Context context, String siteID, boolean istesting, int testu, int textc, int backc,
            boolean vertical) {
        this(context, null, 0, siteID, istesting, testu, textc, backc, vertical);
    }

    /**
     * If you don't put the site id in the AndroidManifest.xml, you should use
     * this constructor.
     */
    public CaseeAdView(Context context, AttributeSet attr, int defStyle,
            String sid, boolean istesting, int interval, int textColor,
            int backgroundColor, boolean vertical) {
        // Unlike the meta-data constructor, nothing here catches the IllegalArgumentExceptions, so
        // an invalid sid or interval reaches the caller.
        super(context, attr, defStyle);

        this.random = new Random(System.currentTimeMillis());
        this.textSize = 18;
        this.refreshInterval = 30000;
        this.defaultInterval = this.refreshInterval;
        this.bgColor = Color.BLACK;
        this.textColor = Color.WHITE;
        this.density = getResources().getDisplayMetrics().density;
        this.translateFrames = new float[][]{{0.0F, -1F, 0.0F, 0.0F, 1F,
                0.0F, 0.0F, 0.0F}, {0.0F, 1F, 0.0F, 0.0F, -1F, 0.0F, 0.0F,
                0.0F}, {0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, -1F, 0.0F},
                {0.0F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, 1.0F, 0.0F}};
        this.shrinkFrames = new float[][]{{1.0F, 0.0F, 1.0F, 0.0F, 0.0F,
                0.0F}, {1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F},
                {1.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F}, {1.0F, 0.0F, 1.0F,
                    0.0F, 1.0F, 1.0F}, {1.0F, 0.0F, 1.0F, 0.0F, 0.5F, 0.5F}};
                this.growFrames = new float[][]{{0.0F, 1.0F, 0.0F, 1.0F, 0.0F,
                    0.0F}, {0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 1.0F},
                    {0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F}, {0.0F, 1.0F, 0.0F, 1.0F,
                        1.0F, 1.0F}, {0.0F, 1.0F, 0.0F, 1.0F, 0.5F, 0.5F}};
        this.context = context;

        // siteId and testing are stored before the interval is checked, so a rejected interval
        // still leaves these static values changed.
        if (sid == null || sid.length() != 32) {
            throw new IllegalArgumentException("Site ID must be a string "
                    + "which contains 32 chars.");
        } else {
            CaseeAdView.siteId = sid;
            CaseeAdView.testing = istesting;
        }

        if (interval >= 10000 && interval <= 900000) {
            PackageManager packageManager = context.getPackageManager();

            try {
                ApplicationInfo app_info = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                // Only the cid comes from the meta-data here. The site id and testing flag come
                // from the arguments.
                if (app_info != null && app_info.metaData != null) {
                    String cid_ = app_info.metaData
                            .getString("cn.evranex.adsdk.cid");
                    if (cid_ == null || cid_.trim().equals("")) {
                        setCid(CaseeAdView.defaultCid);
                    } else {
                        setCid(cid_);
                    }
                }
            } catch (NameNotFoundException e) {
            }

            this.refreshInterval = interval;
            this.defaultInterval = this.refreshInterval;
            this.bgColor = backgroundColor;
            this.textColor = textColor;
            this.vertical = vertical;

            // Runs only when the interval is within range; otherwise the else branch throws.
            initSdk(context);
        } else {
            throw new IllegalArgumentException("Fetch interval must be between "
                    + "15 secs and 15 mins.");
        }
    }

    public CaseeAdView(Context context, AttributeSet attr, int defStyle, String sid,
            boolean istesting, int interval, int textColor,
            int backgroundColor, float textSize, boolean vertical) {
        this(context, attr, defStyle, sid, istesting, interval, textColor,
                backgroundColor, vertical);
    }

    /**
     * Get window screen height.
     *
     * @param activity the instance of Activity
     */
    public static int getScreenHeight(Activity activity) {
        // Returns the height in pixels from the default display's metrics.
        DisplayMetrics dm = new DisplayMetrics();
        // 取得窗口属性
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 窗口的高度
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * Reads a string field from the first JSON object found in the text.
     */
    private static String parseJsonField(String jsonStr, String key) {
        String fieldV = "";
        try {
            if (jsonStr != null && jsonStr != "" && jsonStr.trim() != "") {
                if (jsonStr.indexOf("{") != -1 && jsonStr.indexOf("}") != -1) {
                    // Keeps the text from the first '{' to the last '}', so any text around the
                    // JSON object is dropped. Example: abc{"app_value":"7"}xyz becomes
                    // {"app_value":"7"}, and asking for app_value gives "7".
                    jsonStr = jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1);
                    JSONObject json = new JSONObject(jsonStr);
                    if (json != null) {
                        // getString throws when the key is missing or not convertible. The empty
                        // catch below then leaves the result as "". The same happens when '}'
                        // comes before '{' and substring throws.
                        fieldV = json.getString(key);
                    }
                } else {
                    fieldV = "";
                }
            } else {
                fieldV = "";
            }
        } catch (Exception e) {
        }

        return fieldV;
    }

    /**
     * Opens a GET connection; returns null unless the server answers 200.
     */
    private static HttpURLConnection fetchUrl(Context context, String urlString) {
        if (urlString == null) {
            return null;
        }

        HttpURLConnection conn = null;

        try {
            // Must run before openConnection, because the default proxy selection reads the
            // http.proxyHost and http.proxyPort system properties.
            setProxyIfWap(context);

            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);
            // Connecting and reading are each limited to 5 seconds. A timeout throws, the catch
            // logs it, and the method returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // getResponseCode sends the request. Any status other than 200 gives null, which
            // callers treat as no data. On success the open connection is returned, and the caller
            // must read it and disconnect.
            if (conn != null && conn.getResponseCode() == 200) {

            } else {
                conn = null;
            }
        } catch (Exception e) {
            Log.i("result", "e--" + e.toString());
            conn = null;
        }

        return conn;

    }

    /**
     * Enables showing, schedules the initial task after 9000 milliseconds and
     * shows an ad.
     */
    private void scheduleInitialShow(Context context) {
        // showRich must be true first, because showAd2 and startShowing both do nothing while it
        // is false.
        setShowrich(this.enabledByDefault);

        // A new Timer is created for each call. Its task runs once, 9000 ms later, on that timer's
        // own thread.
        new Timer().schedule(new InitialShowTask(this), 9000L);

        // In a newly constructed view shown is still false, so this call only logs the skip
        // message.
        showAd2();
    }

    private void swapAds(AdAssets oldAdView, AdAssets newAdView) {
        if (!shown) {
            Log.i("ADCO-AD", "View is not shown, skip swap ad.");
            // Cleared so that a later showAd2 can start a new fetch once the view is shown again.
            adShowing = false;
        } else if (this.getVisibility() != View.VISIBLE) {
            Log.i("ADCO-AD", "View is invisible, pass swap ad.");
            adShowing = false;
        } else {
            // Restores the stored colour, because setVisibility may have made the background
            // transparent.
            super.setBackgroundColor(bgColor);
            // A value from 0 to 99 picks the animation. 0 to 29 gives translate, 30 to 49 flip, 50
            // to 80 scale and 81 to 99 fade. Example: 80 still selects scale, so scale covers 31
            // values and fade 19.
            int mension = random.nextInt(100);

            if (mension < 30) {//30 in 100 use followed animation[下沉上浮]
                translateSwap(oldAdView, newAdView, random.nextInt(translateFrames.length));
            } else if (mension < 50) {//20 in 100 use followed animation[翻转]
                // With no old view there is nothing to animate out, so each kind falls back to its
                // entrance-only variant.
                if (oldAdView != null) {
                    flipSwap(oldAdView, newAdView);
                } else {
                    rotateIn(oldAdView, newAdView);
                }
            } else if (mension <= 80) {//30 in 100 use followed animation[放出]
                if (oldAdView != null) {
                    scaleOutSwap(oldAdView, newAdView, random.nextInt(shrinkFrames.length));
                } else {
                    scaleIn(oldAdView, newAdView, random.nextInt(shrinkFrames.length));
                }
            } else {//other 20 in 100 use followed animation[渐隐]
                if (oldAdView != null) {
                    fadeOutSwap(oldAdView, newAdView);
                } else {
                    fadeIn(oldAdView, newAdView);
                }
            }
        }
    }

    private void translateSwap(AdAssets oldAdView, AdAssets newAdView, int i) {
        if (oldAdView != null) {
            // The outgoing view stops taking clicks while it slides out, and TranslateEndListener
            // is given it for the end of that animation.
            oldAdView.setClickable(false);
            Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    translateFrames[i][0], Animation.RELATIVE_TO_SELF,
                    translateFrames[i][1], Animation.RELATIVE_TO_SELF,
                    translateFrames[i][2], Animation.RELATIVE_TO_SELF,
                    translateFrames[i][3]);
            out.setDuration(800);
            out.setAnimationListener(new TranslateEndListener(
                    this, oldAdView));
            oldAdView.startAnimation(out);
        }
        // startAnimation returns at once, so the new view becomes clickable again on the next
        // line, while it is still sliding in.
        newAdView.setClickable(false);
        newAdView.setVisibility(View.VISIBLE);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                translateFrames[i][4], Animation.RELATIVE_TO_SELF,
                translateFrames[i][5], Animation.RELATIVE_TO_SELF,
                translateFrames[i][6], Animation.RELATIVE_TO_SELF,
                translateFrames[i][7]);
        in.setDuration(800);
        newAdView.startAnimation(in);
        newAdView.setClickable(true);
        Log.i("ADCO-AD", "display the ad successfully.");
        // Cleared as soon as both animations start, not when they end.
        adShowing = false;
    }

    /**
     * Get window screen width
     *
     * @param activity the instance of Activity
     */
    public static int getScreenWidth(Activity activity) {
        // Returns the width in pixels from the default display's metrics.
        DisplayMetrics dm = new DisplayMetrics();
        // 取得窗口属性
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 窗口的宽度
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    private static String getAllOnlineParams(Context context, String set10s, String cid) {
        // The "getall" type makes getOnlineParams skip the key check and return the raw response
        // body.
        return CaseeAdView.getOnlineParams(context, set10s, null, cid, "getall");
    }

    /**
     * The handler is bound to the calling thread, normally the one that inflates or builds the
     * view.
     */
    private void initSdk(Context context) {
        if (handler == null) {
            handler = new Handler();
        }
        scheduleInitialShow(context);

        // The flag is set before the service starts. Because the flag is static, a second instance
        // never starts a second push service, and in testing mode none is started.
        if (!testing && !isPushTimerStarted()) {
            setPushTimerStart(true);
            pushService = new PushService();

            pushService.start(context, siteId);
        }
    }

    /**
     * The new view is kept hidden while the whole container fades from 1 to 0 over 800 ms.
     * setFillAfter keeps it faded, and FadeOutEndListener receives both views to finish the swap.
     * Unlike translateSwap, adShowing is not cleared here.
     */
    private void fadeOutSwap(AdAssets oldAdView, AdAssets newAdView) {
        newAdView.setVisibility(View.GONE);
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(800);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.startNow();
        animation.setAnimationListener(new FadeOutEndListener(
                this, oldAdView, newAdView));
        startAnimation(animation);
    }

    /**
     * The old view shrinks toward the pivot in row i over 600 ms. The same row index is passed to
     * ScaleEndListener along with both views.
     */
    private void scaleOutSwap(AdAssets oldAdView, AdAssets newAdView, int i) {
        newAdView.setVisibility(View.GONE);
        Animation animation = new ScaleAnimation(shrinkFrames[i][0],
                shrinkFrames[i][1], shrinkFrames[i][2], shrinkFrames[i][3],
                Animation.RELATIVE_TO_SELF, shrinkFrames[i][4],
                Animation.RELATIVE_TO_SELF, shrinkFrames[i][5]);
        animation.setDuration(600L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.startNow();
        animation.setAnimationListener(new ScaleEndListener(this, oldAdView,
                newAdView, i));
        oldAdView.startAnimation(animation);
    }

    /**
     * Get site id.
     */
    static String getSiteId() {
        // Returns the value last stored by any constructor, since siteId is static.
        return CaseeAdView.siteId;
    }

    /**
     * 获取手机上网类型，若为wap上网则设置相应代理
     */
    private static void setProxyIfWap(Context context) {
        // Changes process-wide system properties, so every HttpURLConnection in the application is
        // affected, not just this SDK's requests.
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        String netInfo = null;
        boolean wap = false;
        // 若手机不是用WIFI上网，则为"wap"或"net"
        if (networkInfo != null
                && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            // 获取上网类型，若为wap上网则需设置相应代理
            netInfo = networkInfo.getExtraInfo();

            Log.i("TAG", "net type:" + netInfo);

            if (netInfo != null) {
                // Only these three extra-info names on a non-Wi-Fi network turn on the fixed proxy
                // host and port 80.
                if (netInfo.equals("cmwap") || netInfo.equals("3gwap")
                        || netInfo.equals("uniwap")) {
                    // 设置代理
                    Properties prop = System.getProperties();

                    prop.setProperty("http.proxyHost", "10.0.0.172");
                    prop.setProperty("http.proxyPort", "80");
                    wap = true;
                }
            }
        }

        // Removes the proxy only when it still holds the host this method sets, so a proxy
        // configured elsewhere with another host is left alone.
        if (!wap && "10.0.0.172".equals(System.getProperty("http.proxyHost"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        return;
    }

    /**
     * Removes any old view and fades the container from 0 to 1. The fade takes 300 ms when there
     * was no old view and 600 ms when one was replaced.
     */
    final void fadeIn(AdAssets oldAdView, AdAssets newAdView) {
        boolean showImmediately = false;
        if (oldAdView != null) {
            oldAdView.setVisibility(View.GONE);
            this.removeView(oldAdView);
        } else {
            showImmediately = true;
        }
        newAdView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        if (showImmediately) {
            animation.setDuration(300L);
        } else {
            animation.setDuration(600L);
        }
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new FadeInEndListener(this));
        animation.startNow();
        startAnimation(animation);
        Log.i("ADCO-AD", "display the ad successfully.");
        adShowing = false;
    }

    /**
     * Removes any old view, then grows the new one about the pivot in growFrames row i over 600
     * ms. ScaleInEndListener handles the end.
     */
    final void scaleIn(AdAssets oldAdView, AdAssets newAdView, int i) {
        if (oldAdView != null) {
            oldAdView.setVisibility(View.GONE);
            this.removeView(oldAdView);
        }
        newAdView.setVisibility(View.VISIBLE);
        Animation animation = new ScaleAnimation(growFrames[i][0],
                growFrames[i][1], growFrames[i][2], growFrames[i][3],
                Animation.RELATIVE_TO_SELF, growFrames[i][4],
                Animation.RELATIVE_TO_SELF, growFrames[i][5]);
        animation.setDuration(600L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new ScaleInEndListener(this));
        animation.startNow();
        newAdView.startAnimation(animation);
        Log.i("ADCO-AD", "display the ad successfully.");
        adShowing = false;
    }

    /**
     * The new view stays hidden while the old view is turned by a Rotate3dAnimation from 0 to 90
     * over 600 ms. FlipEndListener is given both views to continue the swap.
     */
    private void flipSwap(AdAssets oldAdView, AdAssets newAdView) {
        newAdView.setVisibility(View.GONE);
        Animation animation = new Rotate3dAnimation(0.0F, 90.0F,
                this.getWidth() / 2, this.getWidth() / 2);
        animation.setDuration(600L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.startNow();
        animation.setAnimationListener(new FlipEndListener(
                this, oldAdView, newAdView));
        oldAdView.startAnimation(animation);
    }

    /**
     * Get test mode
     */
    static boolean isTesting() {
        return CaseeAdView.testing;
    }

    /**
     * Get android version.
     */
    static String getOsVersion() {
        // Returns the Android release string, not the API level.
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Entrance half of the flip: any old view is removed, and the new one turns from -90 to 0 over
     * 600 ms.
     */
    final void rotateIn(AdAssets oldAdView, AdAssets newAdView) {
        if (oldAdView != null) {
            oldAdView.setVisibility(View.GONE);
            this.removeView(oldAdView);
        }
        newAdView.setVisibility(View.VISIBLE);
        Animation animation = new Rotate3dAnimation(-90.0F, 0.0F,
                this.getWidth() / 2, this.getWidth() / 2);
        animation.setDuration(600L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new RotateEndListener(this));
        animation.startNow();
        newAdView.startAnimation(animation);
        Log.i("ADCO-AD", "display the ad successfully.");
        adShowing = false;
    }

    /**
     * Get device model.
     */
    static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Get build id.
     */
    static String getDeviceId() {
        // Returns Build.ID, which identifies the system build, not the individual device.
        return android.os.Build.ID;
    }

    /**
     * 获取当前sdk版本的保存在本地的数据
     *
     * @param context
     * @param paramSetId
     * @param parameterKey 参数名（key）
     * @return parameterKey对应的value
     */
    public static String getLocalParams(Context context, String paramSetId, String parameterKey) {
        // Reads from what ParamStore holds locally, without any network access. The stored data
        // comes from updateLocalParams.
        return ParamStore.get(context).get(paramSetId, parameterKey);
    }

    /**
     * get parameters online from the server
     */
    public static String getOnlineParams(Context context, String set10, String key) {
        // Always uses defaultCid rather than the configured cid, and fetches a single key.
        return CaseeAdView.getOnlineParams(context, set10, key, CaseeAdView.defaultCid, null);
    }

    /**
     * 获取服务器相应key的值
     *
     * @ cid ->passage
     */
    public static String getOnlineParams(Context context, String set10, String key, String cid,
            String adType) {

        // "getall" returns the whole response. Any other adType, including null, asks for one key
        // and returns its app_value field.
        boolean all = (adType != null && adType.equals("getall")) ? true : false;

        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }

        // The set ID must be exactly 32 characters, the same rule the constructors apply to the
        // site id.
        if (set10 == null) {
            throw new IllegalArgumentException("set ID == null");
        } else if (set10.trim().equals("")) {
            throw new IllegalArgumentException("set ID is empty");
        } else if (set10.length() != 32) {
            throw new IllegalArgumentException("the length of set ID must be 32");
        }

        String url = "http://wap.adco.example:88/sdkupdate/getv.php";
        url += "?sid=" + set10;

        url += "&cid=" + cid;

        //添加sdk版本信息到正在请求的url中
        url += "&sdkvs=3.0";
        url += "&pacname=" + context.getPackageName();

        // 取得packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        // Without package info the avn and avc parameters are simply left out, and the request
        // still goes ahead.
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String avn = URLEncoder.encode(packInfo.versionName);
            int avc = packInfo.versionCode;
            url += "&avn=" + avn;
            url += "&avc=" + avc;
        } catch (NameNotFoundException e) {
            ;
        }
        // In single-key mode a null or blank key returns "" before any request is made.
        if (!all) {
            if (key == null || key.trim().equals("")) {
                return "";
            } else {
                url += "&key=" + key;
            }
        }

        HttpURLConnection conn = null;
        BufferedReader r = null;
        StringBuilder resultBuffer = new StringBuilder();
        try {
            // A null connection, meaning a failure or a status other than 200, falls through to
            // the final return of "".
            conn = fetchUrl(context, url);
            if (conn != null) {
                r = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String t = null;
                // Lines are joined without separators. parseJsonField only needs the braces, so
                // losing the newlines does not affect it.
                while ((t = r.readLine()) != null) {
                    resultBuffer.append(t);
                }

                String result = resultBuffer.toString();
                Log.i("result", "connect");

                // The value is computed before the finally block, which then disconnects and
                // closes the reader.
                return (all ? result : (parseJsonField(result, "app_value")));
            }
        } catch (Exception e) {
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (r != null) {
                    r.close();
                }
            } catch (IOException e) {

            }
        }

        return "";
    }

    /**
     * a parameter, it will useful in later
     *
     * @return String cid
     */
    public static String getCid() {
        // A null or blank cid reads back as defaultCid.
        return (CaseeAdView.cid != null && !CaseeAdView.cid.trim().equals("")) ? CaseeAdView.cid
                : CaseeAdView.defaultCid;
    }

    /**
     * a flag for push service
     */
    public static synchronized boolean isPushTimerStarted() {
        return pushTimerStarted;
    }

    /**
     * Starts showing ads and the refresh timer.
     */
    final void startShowing() {
        // Does nothing until showRich is true, which scheduleInitialShow ensures.
        if (isShowRich()) {
            // Warns when the site id is the sample value checked for here, compared without regard
            // to case.
            if (siteId != null
                    && "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
                            .equalsIgnoreCase(siteId)) {
                Log.w("ADCO-AD", "You are using the " + "sample site ID. "
                        + "Before release your application, please "
                        + "use a formal site id which you get from " + "ADCO.");
            }
            // Set before the fetch and refresh timer start, so showAd2 and swapAds no longer skip.
            shown = true;
            Log.i("ADCO-AD", "start to show ad: appid - " + siteId
                    + "; isTesting - " + testing + "; interval - "
                    + refreshInterval);

            // A static thread started only once. Later calls and other instances do not restart
            // it.
            if (fetchThread == null) {
                fetchThread = new AdRequestThread(getContext());
                fetchThread.start();
            }

            // The null check stops repeated focus events from stacking timers. Example: with 30000
            // the RefreshTask runs at 1 s, 31 s, 61 s and so on.
            if (refreshInterval > 0 && refreshTimer == null) {
                refreshTimer = new Timer();
                refreshTimer.schedule(new RefreshTask(this), 1000L, refreshInterval);
            }
        }
    }

    /**
     * Cancels the refresh timer.
     */
    private void stopRefresh() {
        // Cancelling and setting the timer to null lets the next startShowing schedule a new
        // timer, for instance with a changed interval.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * set a parameter, it will useful in later
     *
     * @param cid
     */
    public static void setCid(String cid) {
        // Rejects null and whitespace-only values, which is why constructors fall back to
        // defaultCid before calling it.
        if (cid == null || cid.trim().equals("")) {
            throw new IllegalArgumentException("cid must be a string which contains  chars.");
        } else {
            CaseeAdView.cid = cid;
        }
    }

    /**
     * a flag for push service
     */
    public static synchronized void setHasRAD(boolean hasRAD) {
        CaseeAdView.hasRad = hasRAD;
    }

    /**
     * a flag for push service
     */
    public static synchronized void setPushTimerStart(boolean b) {
        CaseeAdView.pushTimerStarted = b;
    }

    final void showAd2() {
        // Only one fetch at a time: adShowing stays true until the fetch fails or a swap clears
        // it.
        if (isShowRich() && !adShowing) {
            // start to show
            Log.d("ADCO-AD", "==================showAd()================");
            if (handler == null) {
                handler = new Handler();
            }

            if (!shown) {
                Log.i("ADCO-AD", "View is not shown, skip show ad.");
            } else if (this.getVisibility() != View.VISIBLE) {
                Log.i("ADCO-AD", "View is invisible, pass show ad.");
            } else {
                // Set before the thread starts, so calls arriving while the fetch runs are
                // ignored.
                adShowing = true;

                new AdFetchThread().start();
            }
        }
    }

    /**
     * 想服务器请求相应cid或当前版本sdk的相应的所有数据参数并保存，以备将来使用
     *
     * @param context
     * @param set10
     */
    public static void updateLocalParams(Context context, String set10) {
        CaseeAdView.updateLocalParams(context, set10, CaseeAdView.defaultCid);
    }

    /**
     * 想服务器请求相应cid或当前版本sdk的相应的所有数据参数并保存，以备将来使用
     *
     * @param context
     * @param set10
     * @param cid sdk中对应一个passage，cid就是passage
     */
    public static void updateLocalParams(Context context, String set10, String cid) {
        // Returns at once. The fetch and store run on a new thread inside ParamUpdater.
        ParamUpdater updater = new ParamUpdater(context, set10, cid);
        new Thread(updater).start();
    }

    /**
     * Return the textsize of the AdView.
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Return the background color of the AdView.
     */
    public int getBackgroundColor() {
        return bgColor;
    }

    /**
     * Return the text color of the AdView.
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Return the loaded ad content.
     */
    public AdInfo getAdView() {
        // Returns the AdInfo from the latest fetch, or null before any fetch or after a failed
        // one.
        return adData;
    }

    /**
     * Return the mode of the AdView.
     */
    public boolean isVertical() {
        return vertical;
    }

    /**
     * Return the width of the AdView.
     */
    public int getAdWidth() {
        return adWidth;
    }

    /**
     * Return the height of the AdView.
     */
    public int getAdHeight() {
        return adHeight;
    }

    /**
     * Return the first flag.
     */
    public boolean isFirst() {
        // Static, so the value is shared by all instances.
        return CaseeAdView.first;
    }

    /**
     * Show ad or not.
     */
    public boolean isShowRich() {
        return showRich;
    }

    /**
     * Get screen orientation.
     */
    public int getOrientation() {
        // The context must be an Activity, or the cast throws ClassCastException. Equal width and
        // height count as landscape.
        int screenWidth = getScreenWidth((Activity) context);
        int screenHeight = getScreenHeight((Activity) context);
        return (screenWidth < screenHeight ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDetachedFromWindow() {
        // Only stops the refresh timer. The static fetchThread and any running AdFetchThread are
        // left alone.
        this.stopRefresh();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defaultHeight;
        // Picks the banner thickness in raw pixels: 24 below density 1, 48 at exactly 1, and 72
        // above it.
        if (this.density < 1.0F) {
            defaultHeight = 24;
        } else {
            if (this.density == 1.0F) {
                defaultHeight = 48;
            } else {
                defaultHeight = 72;
            }
        }

        // In vertical mode the thickness becomes the width, and the height follows the measured
        // value.
        if (this.vertical) {
            this.adWidth = defaultHeight;
            this.adHeight = getMeasuredHeight();
        } else {
            this.adWidth = getMeasuredWidth();
            this.adHeight = defaultHeight;
            // Only a positive, exact layout height can lower the banner height. MATCH_PARENT and
            // WRAP_CONTENT are negative and are ignored. Example: density 2 gives 72, and a layout
            // height of 40 makes it 40.
            int h = getLayoutParams().height;
            if (h > 0) {
                this.adHeight = Math.min(this.adHeight, h);
            }
            // Heights from 2 to 47 px switch the text size to 13. Example: a height of 40 gives
            // 13, while 50 keeps 18.
            if (this.adHeight < 48 && this.adHeight > 1) {
                this.textSize = 13;
            }
        }

        setMeasuredDimension(this.adWidth, this.adHeight);
    }

    /**
     * View shown in the view tree.
     */
    public void onShown() {
        // Only sets the flag; no fetch starts until showAd2 runs through the timer, setVisibility
        // or PostFetchRunnable.
        shown = true;
    }

    /**
     * Remove the view to the view tree.
     */
    public void onUnshown() {
        shown = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Gaining focus starts or resumes showing. Losing it cancels the refresh timer, and the
        // next gain schedules a new one.
        if (hasWindowFocus) {
            Log.i("ADCO-AD", "Adview got focus, start ...");
            this.startShowing();
        } else {
            Log.i("ADCO-AD", "Adview lost focus, cancel timer.");
            this.stopRefresh();
        }
    }

    /**
     * The height of the AdView.
     *
     * @param i The height of the AdView.
     */
    public void setAdViewHeight(int i) {
        // Lasts only until the next onMeasure, which recomputes the height.
        this.adHeight = i;
    }

    /**
     * The width of the AdView.
     *
     * @param i The width of the AdView.
     */
    public void setAdViewWidth(int i) {
        this.adWidth = i;
    }

    /**
     * Set the background color.
     *
     * @param i Set the background color.
     */
    @Override
    public void setBackgroundColor(int i) {
        // The stored colour is reapplied by swapAds and setVisibility, so it must be kept as well
        // as passed up.
        this.bgColor = i;
        super.setBackgroundColor(i);
    }

    /**
     * Set the first flag.
     *
     * @param b the first flag.
     */
    public void setFirst(boolean b) {
        CaseeAdView.first = b;
    }

    /**
     * Set the callback interface that is called in response to connection
     * events with the ad server.
     *
     * @param listener The callback interface.
     */
    public void setListener(AdListener listener) {
        // The assignment takes place while holding this view's monitor.
        synchronized (this) {
            this.listener = listener;
        }
    }

    /**
     * Show ad or not.
     *
     * @param b True when show ad.
     */
    public void setShowrich(boolean b) {
        // Only the flag is set here. Showing starts through startShowing or showAd2.
        this.showRich = b;
    }

    /**
     * Set the text color.
     * <p>If it is not set the default text color is white
     *
     * @param i set the text color.
     */
    public void setTextColor(int i) {
        // The colour is stored for later use and also applied at once to the current child, if
        // there is one.
        this.textColor = i;
        if (adChildView != null) {
            adChildView.setTextColor(i);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Does nothing when the visibility is unchanged, which avoids repeated fetches.
        if (visibility != super.getVisibility()) {
            // The stored background shows only when the view is not GONE and has an ad child.
            // Otherwise it is transparent, so an empty view paints nothing.
            if (visibility != View.GONE && adChildView != null) {
                super.setBackgroundColor(bgColor);
            } else {
                super.setBackgroundColor(Color.TRANSPARENT);
            }

            if (adChildView != null) {
                adChildView.setVisibility(visibility);
            }

            super.setVisibility(visibility);

            // Becoming visible with no ad child yet starts a fetch through showAd2.
            if (visibility == View.VISIBLE && adChildView == null) {
                showAd2();
            }
        }
    }

    /**
     * Runs on its own thread. AdFactory gets both the context and this view to build the ad.
     */
    class AdFetchThread extends Thread {

        @Override
        public void run() {
            adData = AdFactory
                    .createAd(CaseeAdView.this.getContext(),
                            CaseeAdView.this);
            if (adData == null) {
                // Cleared on failure so that the next RefreshTask or setVisibility call can try
                // again.
                adShowing = false;
                if (listener != null) {
                    // Example sequence of fail, fail, success, success, fail: onFailedToReceiveAd,
                    // then nothing, onReceiveAd, onReceiveRefreshAd, and
                    // onFailedToReceiveRefreshAd.
                    if (lastReceived == null) {
                        lastReceived = new Boolean(false);
                        listener.onFailedToReceiveAd(CaseeAdView.this);
                    } else if (lastReceived) {
                        lastReceived = new Boolean(false);
                        listener.onFailedToReceiveRefreshAd(CaseeAdView.this);
                    }
                }
                Log.i("ADCO-AD", "cannot fetch ad.");
            } else {

                if (listener != null) {
                    if (lastReceived == null || !lastReceived) {
                        lastReceived = new Boolean(true);
                        listener.onReceiveAd(CaseeAdView.this);
                    } else if (lastReceived) {
                        lastReceived = new Boolean(true);
                        listener.onReceiveRefreshAd(CaseeAdView.this);
                    }
                }

                Log.i("ADCO-AD", "fetch an ad successfully.");

                // A positive interval from the ad replaces the current one. Example: with 30000 in
                // use and the ad giving 60000, the timer is cancelled and rescheduled at 60000. A
                // later -1 brings back defaultInterval, and 0 or other negative values change
                // nothing.
                if (adData.getRefreshInterval() > 0 && refreshInterval != adData.getRefreshInterval()) {
                    refreshInterval = adData.getRefreshInterval();
                    // stopRefresh must come first, because startShowing schedules a new timer only
                    // when refreshTimer is null.
                    stopRefresh();
                    startShowing();
                } else if (adData.getRefreshInterval() == -1 && refreshInterval != defaultInterval) {
                    refreshInterval = defaultInterval;
                    stopRefresh();
                    startShowing();
                }

                adData.show();
                // show runs on this background thread. The remaining work is posted through
                // handler so that it runs on the thread that created the handler.
                handler.post(new PostFetchRunnable(this));
            }
        }
    }
}
