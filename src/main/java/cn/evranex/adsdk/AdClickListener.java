/*
 * Drives what happens after an ad is tapped. onClick calls openTarget, which either fires a phone,
 * SMS, mail or map intent or passes a rewritten click URL to openAd. openAd either downloads an
 * .apk directly or builds a fullscreen AdDialog holding a WebView, a bottom bar of six nav icons,
 * and later a five-page swipeable panel listing more ads. AdDialog.onTouchEvent maps raw touch
 * points onto the HitArea rectangles that initHitAreas computes from the screen size; those
 * rectangles must line up with the icon positions that buildControls lays out. Shared state such
 * as dialog, panel, adList and rootLayout is rebuilt on every openAd and cleared in
 * AdDialog.onStop.
 */
package cn.evranex.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one ad's AdInfo and owns the dialog, layout and WebView built for it. Work passes between
 * the UI thread and helper threads (AdListLoader, AdRequestTask, ApkDownloader), and messages go
 * through handler.
 */
class AdClickListener implements View.OnClickListener {
	private final String prefsName = "AdClickListenerShaPreF";
	
	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	private final int stateFour = 4;
	/**
	 * An axis-aligned rectangle in screen pixels. contains is inclusive on every edge, so a width
	 * of w covers w+1 columns and neighbouring areas share one edge column. The order of the
	 * checks in onTouchEvent decides which area wins that column: with width 720, expandArea spans
	 * x 0..120 and backArea spans 120..240, and a touch at x=120 goes to expandArea.
	 */
	class HitArea {
		public int x;
		public int y;
		public int width;
		public int height;
		public Point origin;
		
		public HitArea(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.origin = new Point(x, y);
		}
		
		public boolean contains(Point point) {
			return this.x <= point.x && this.y <= point.y
					&& point.x <= this.x + this.width
					&& point.y <= this.y + this.height;
		}
	};

	/**
	 * Used only for its display density when the hit areas are sized.
	 */
	CaseeAdView adView = null;

	Context context = null;
	private final String apiUrl = "http://adserver.example/sdkapi.php";
	private RelativeLayout rootLayout;
	private ImageButton downloadButton;

	WebView webView = null;
	
	private HitArea backArea;
	private HitArea forwardArea;
	private HitArea reloadArea;
	private HitArea searchArea;
	private HitArea openBrowserArea;
	private HitArea expandArea;
	private HitArea panelArea;
	private HitArea closeArea;

	ImageView introLogo;
	ImageView loadingIcon;

	private ImageView backIcon;
	private ImageView nextIcon;
	private ImageView refreshIcon;
	private ImageView openWebIcon;
	private ImageView exitIcon;
	
	private ImageView panelBackground;

	/**
	 * Delay in milliseconds before message 1 is posted after the bar's fifth slot closes the ad.
	 */
	private int closeDelay = 700;
	/**
	 * Thirty density-independent pixels converted to pixels. Every size and margin in the bar and
	 * the panel is a fraction or multiple of this value.
	 */
	private int unitSize;

	boolean ready = true;
	AdInfo adData = null;

	ArrayList pendingAds = new ArrayList();

	/*
	 * 广告列表数据,panel显示
	 */
	ArrayList adList;
	/**
	 * Left-edge shadow of the panel, made from the rotated side image. It shows when there is a
	 * page to the left.
	 */
	private RelativeLayout flippedSide;
	RelativeLayout sidePage;// 显示第一个信息侧面
	RelativeLayout handLayout;
	AdDialog dialog = null;

	RelativeLayout panel;
	/**
	 * Set by closeAd so the back key falls through to the default Dialog handling while the close
	 * animation runs.
	 */
	private boolean closing = false;
	/**
	 * The URL last accepted by openAd. The bar's fifth hit area searches for it or views it.
	 */
	String currentUrl;

	/**
	 * The hit areas are computed once here from the current screen size, so they are not
	 * recomputed when the screen size later changes.
	 */
	AdClickListener(Context context, AdInfo adInfo, CaseeAdView view) {
		super();
		this.context = context;
		this.adData = adInfo;
		this.adView = view;

		initHitAreas(context, view);
	}

	/**
	 * A fullscreen translucent dialog that routes touches to the bar and panel hit areas by
	 * coordinate rather than through per-view click listeners. The context passed in must be an
	 * Activity, because the constructor casts it.
	 */
	class AdDialog extends Dialog {
		/**
		 * Set by showIntroLogo once the ad list has arrived and reset by buildControls. It gates
		 * the expand button.
		 */
		private boolean shown = false;
		/**
		 * Index of the panel page in view, from 0 to maxIndex. It selects the adList entry that
		 * openSelectedAd downloads.
		 */
		int pageIndex;
		private Point touchStart;
		private boolean moved;
		/**
		 * The panel is five screen widths wide, so the last page index is 4 whatever the size of
		 * adList.
		 */
		private int maxIndex = 4;
		/**
		 * Set after one page step so that a single drag moves at most one page. It is cleared on
		 * the next ACTION_DOWN.
		 */
		private boolean swiping = false;
		private int targetIndex;
		private Activity ownerActivity;

		public AdDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setOwnerActivity((Activity) context);
            this.ownerActivity = (Activity) context;
		}

		/**
		 * Shows the right shadow when a page exists to the right and the left shadow when one
		 * exists to the left. At 0 only the right shows, at 4 only the left, and in between both.
		 */
		private void updatePanels() {
			if (this.pageIndex == 0) {
				AdClickListener.this.flippedSide.setVisibility(View.GONE);
				AdClickListener.this.sidePage.setVisibility(View.VISIBLE);
			} else if (this.pageIndex == this.maxIndex) {
				AdClickListener.this.flippedSide.setVisibility(View.VISIBLE);
				AdClickListener.this.sidePage.setVisibility(View.GONE);
			} else {
				AdClickListener.this.flippedSide.setVisibility(View.VISIBLE);
				AdClickListener.this.sidePage.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Slides the panel from page fromIndex to page toIndex. Each page is one screen width, so
		 * on a 720 px screen going from 1 to 2 moves the panel from -720 to -1440. fillAfter keeps
		 * the panel at the end offset because its layout position never changes.
		 */
		private void animateSlide(int fromIndex, int toIndex) {
			int width = getScreenWidth((Activity) context);

			Animation a = new TranslateAnimation(-fromIndex * width, -toIndex
					* width, 0, 0);

			a.setDuration(500);
			a.setInterpolator(new AccelerateInterpolator(9.8f));
			a.setFillAfter(true);

			panel.startAnimation(a);
		}

		/**
		 * Fades the panel in if it is hidden, otherwise fades it out. Fading out first clears the
		 * hand hint and both shadows so they do not linger over the web page.
		 */
		private void toggleNavPanel() {
			if (AdClickListener.this.panel.getVisibility() != View.VISIBLE) {
				panel.setVisibility(View.VISIBLE);
				Animation a = new AlphaAnimation(0.1f, 1.0f);
				a.setDuration(300);
				a.setFillAfter(true);
				a.setInterpolator(new AccelerateInterpolator(9.8f));
				a.setAnimationListener(new FadeInListener(this));
				panel.startAnimation(a);
			} else {
				panel.clearAnimation();
				handLayout.clearAnimation();
				handLayout.setVisibility(View.GONE);
				flippedSide.setVisibility(View.GONE);
				sidePage.setVisibility(View.GONE);
				
				Animation a = new AlphaAnimation(0.9f, 0.0f);
				a.setDuration(300);
				a.setFillAfter(true);
				a.setInterpolator(new AccelerateInterpolator(9.8f));
				a.setAnimationListener(new FadeOutListener(this));
				panel.startAnimation(a);
			}
		}

		/**
		 * The back key first walks the WebView history and closes the ad only when there is none.
		 * Once closing is set, the key goes to the Dialog default.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean b = false;
			if (webView != null && !closing && keyCode == KeyEvent.KEYCODE_BACK) {
				if (webView.canGoBack())
					webView.goBack();
				else
					closeAd(this.ownerActivity);
				b = true;
			} else
				b = super.onKeyDown(keyCode, event);
			return b;
		}

		@Override
		protected void onStop() {
			super.onStop();

			// Clears every shared reference to this dialog and panel so that the next openAd and
			// the expand button start from scratch.
			WebView.disablePlatformNotifications();
			if (AdClickListener.this.dialog != null) {
				AdClickListener.this.dialog.dismiss();
				if (AdClickListener.this.dialog != null)
					AdClickListener.this.dialog.cancel();
				AdClickListener.this.dialog = null;
			}
			AdClickListener.this.panel = null;
			AdAssets.adOpen = false;
			this.shown = false;
		}

		/**
		 * Only ACTION_DOWN drives the bottom bar. MOVE decides drags and page swipes, and UP
		 * treats an undragged touch inside the panel as a tap on the current ad.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			boolean consumed = false;
			Point touch = new Point(x, y);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.moved = false;
				this.swiping = false;
				this.touchStart = touch;

				// The areas are tested in bar order, left to right: slot 0 is expand, slots 1 to 3
				// are back, forward and reload, slot 4 is search or view, and slot 5 closes.
				if (AdClickListener.this.backArea.contains(touch)) {
					if (webView.canGoBack()) {
						webView.goBack();
						updateNavIcons();
					}
					consumed = true;
				} else if (AdClickListener.this.forwardArea.contains(touch)) {
					if (webView.canGoForward()) {
						webView.goForward();
						updateNavIcons();
					}
					consumed = true;
				} else if (AdClickListener.this.reloadArea.contains(touch)) {
					webView.reload();
					consumed = true;
				} else if (AdClickListener.this.searchArea.contains(touch)) {
					try {
						Intent intent = new Intent(Intent.ACTION_SEARCH, Uri
								.parse(currentUrl));
						intent.putExtra("query", currentUrl);
						context.startActivity(intent);
						consumed = true;
					} catch (ActivityNotFoundException ex) {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse(currentUrl));
							context.startActivity(i);
							consumed = true;
						} catch (ActivityNotFoundException ex2) {
							consumed = true;
						}
					}
				} else if (AdClickListener.this.openBrowserArea.contains(touch)) {
					// The fifth slot, where buildControls draws the exit icon, starts the close
					// animation and then posts message 1 after closeDelay.
					closeAd(this.ownerActivity);
					handler.sendEmptyMessageDelayed(1, closeDelay);
					consumed = true;
				} else if (AdClickListener.this.expandArea.contains(touch)) {
					// Does nothing until showIntroLogo has marked the dialog shown. The first tap
					// builds the panel from a cached list or fetches the list again, and later
					// taps toggle the panel.
					if (shown && introLogo != null) {
						introLogo.clearAnimation();
                        if(AdClickListener.this.panel == null){
                        	if(adList != null && adList.size() > 0){
            					buildAdPanel();
            					consumed = true;
                        	}else{
                        		adList = null;
                        		loadAdList();
                        		consumed = true;
                        	}
                        }else{
                        	toggleNavPanel();
                        	consumed = true;
                        }
					}
				} else if (!AdClickListener.this.panelArea.contains(touch)
						&& AdClickListener.this.panel != null
						&& AdClickListener.this.panel.getVisibility() == View.VISIBLE
						&& AdClickListener.this.closeArea.contains(touch)) {
					// A tap above the panel while it is visible hides it again.
					toggleNavPanel();
					consumed = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Movement of more than 8 px on either axis marks the gesture as a drag, which
				// stops ACTION_UP from treating it as a tap.
				if (this.touchStart != null
						&& touch != null
						&& (Math.abs(this.touchStart.x - touch.x) > 8 || Math
								.abs(this.touchStart.y - touch.y) > 8)) {
					this.moved = true;
				}

				if (AdClickListener.this.panel != null
						&& AdClickListener.this.panel.getVisibility() == View.VISIBLE
						&& AdClickListener.this.panelArea.contains(touch)) {
					if (this.swiping)
						break;

					// A leftward drag of more than 20 px inside the panel goes to the next page, a
					// rightward one to the previous page, each limited to the range 0..maxIndex.
					if ((this.touchStart.x - touch.x) > 20) {
						if (this.pageIndex < this.maxIndex) {
							this.targetIndex = this.pageIndex + 1;
							animateSlide(this.pageIndex, this.targetIndex);
							this.pageIndex++;
							updatePanels();
							this.swiping = true;
							consumed = true;
						}
					}
					if ((touch.x - this.touchStart.x) > 20) {
						if (this.pageIndex > 0) {
							this.targetIndex = this.pageIndex - 1;
							animateSlide(this.pageIndex, this.targetIndex);
							this.pageIndex--;
							updatePanels();
							this.swiping = true;
							consumed = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (this.moved == false
						&& AdClickListener.this.panel != null
						&& AdClickListener.this.panel.getVisibility() == View.VISIBLE
						&& AdClickListener.this.panelArea.contains(touch)) {
					openSelectedAd();
					// Left unconsumed so the Dialog's own touch handling still sees the release.
					consumed = false;
				}
				break;
			}

			return (consumed) ? true : super.onTouchEvent(event);
		}
	}

	/**
	 * Adds the views for adList entry i to the panel, offset by i screen widths so that each entry
	 * fills one page. panelWidth is the screen width, width receives the screen height, and widths
	 * is the shadow bitmap width used as side padding for the description. Each entry must hold
	 * the String keys title, size, author, fee_type and content and a Bitmap under bitmap.
	 */
	private void addAdItem(int panelWidth, int width, int i, int widths) {
		ImageView iconItem = new ImageView(this.context);

		Bitmap icon = (Bitmap) ((HashMap) this.adList.get(i)).get("bitmap");
		iconItem.setBackgroundDrawable(new BitmapDrawable(icon));
		// The icon is 1.5 unitSize square: with unitSize 60 that is 90 px, placed 20 px from the
		// page's left edge and 24 px from the top.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				this.unitSize * 150 / 100, this.unitSize * 150 / 100);
		p.setMargins(panelWidth * i + this.unitSize / 3, this.unitSize * 40
				/ 100, 0, 0);
		this.panel.addView(iconItem, p);
		
		//显示标题
		TextView textViewTitle = new TextView(this.context);
		String title = (String) ((HashMap) this.adList.get(i)).get("title");
		// A title longer than 8 characters keeps its first 7, and then anything from the first
		// space on is dropped. For example "Super Puzzle Game" becomes "Super P" and then "Super".
		if(title.length()>8){
			title = title.substring(0,7);
		}
		if(title.indexOf(" ") != -1){
			title = title.substring(0,title.indexOf(" "));
		}
		textViewTitle.setText(title);
		textViewTitle.setTextSize(18);
		textViewTitle.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p4.setMargins(panelWidth * i + this.unitSize * 2, this.unitSize / 4, 0, 0);
		this.panel.addView(textViewTitle, p4);
		
		//显示APK文件大小
		TextView textViewApkSize = new TextView(this.context);
		String apkSize = (String) ((HashMap) this.adList.get(i)).get("size");
		// Values longer than 10 characters keep their first 9, and values of 10 or fewer are shown
		// as they are.
		if(apkSize.length() > 10){
			apkSize = apkSize.substring(0,9);;
		}
		textViewApkSize.setText(apkSize);
		textViewApkSize.setTextSize(15);
		textViewApkSize.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p5.setMargins(panelWidth * (i + 1) - this.unitSize * 4, this.unitSize / 4,
				0, 0);
		this.panel.addView(textViewApkSize, p5);
		
		ImageButton downloadBtn  = new ImageButton(this.context);
		// Only the first page's button is kept, because buildAdPanel bounces that one.
		if(i==0) this.downloadButton = downloadBtn;
		
		Bitmap downLoadIcon = BitmapFactory.decodeStream(AdAssets.class
		.getResourceAsStream("webview_download_icon_up.png"));
		downloadBtn.setBackgroundDrawable(new BitmapDrawable(downLoadIcon));

		RelativeLayout.LayoutParams p11 = new RelativeLayout.LayoutParams(
				this.unitSize, this.unitSize);
		// Right-aligns the button within page i using the decoded icon's own width, not the
		// unitSize the button is given.
		p11.setMargins((i+1) * panelWidth - downLoadIcon.getWidth() - this.unitSize/2,
				this.unitSize / 2, 0, 0);
		this.panel.addView(downloadBtn, p11);
		downloadBtn.setOnClickListener(new DownloadClickListener(this));
		
		//显示开发商
		TextView textViewDeveloper = new TextView(this.context);
		String developer = (String) ((HashMap) this.adList.get(i)).get("author");
		if(developer.length() > 10){
			developer = developer.substring(0,9);;
		}
		textViewDeveloper.setText(developer);
		textViewDeveloper.setTextSize(15);
		textViewDeveloper.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p2.setMargins(panelWidth * i + this.unitSize * 2, this.unitSize * 120 / 100, 0,
				0);
		this.panel.addView(textViewDeveloper, p2);
		
		//显示收费类型
		TextView textViewChargingMode = new TextView(this.context);
		String chargingMode = (String) ((HashMap) this.adList.get(i)).get("fee_type");
		if(chargingMode.length()>10){
			chargingMode = chargingMode.substring(0,9);
		}
		textViewChargingMode.setText(chargingMode);
		textViewChargingMode.setTextSize(15);
		textViewChargingMode.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p3.setMargins(panelWidth * (i + 1) - this.unitSize * 4,
				this.unitSize * 120 / 100, 0, 0);
		this.panel.addView(textViewChargingMode, p3);
		
		int contentLength = 0;
		// A landscape screen, where the width exceeds the height, allows 120 description
		// characters and portrait allows 70. Text longer than that keeps one character fewer, 119
		// or 69.
		if(panelWidth>width){
			contentLength = 120;
		}else{
			contentLength = 70;
		}
		//显示简介
		TextView textView = new TextView(this.context);
		String content = (String) ((HashMap) this.adList.get(i)).get("content");
		//过滤，去掉HTML标签
		String regEx="<[^>]*>"; 
		// Strips anything shaped like a tag before truncating, so a cut cannot fall inside a tag
		// that Html.fromHtml would then see.
		Pattern p1 = Pattern.compile(regEx); 
		Matcher m = p1.matcher(content);
		content=m.replaceAll("");
		if(content.length()>contentLength){
			content = content.substring(0,contentLength-1);
		}
		// The text is rendered as HTML so that the trailing red underlined "点击下载" link markup is
		// styled.
		textView.setText(Html.fromHtml("    "+content+"....<font color='red' ><u>点击下载</u></font> !"));
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(
				panelWidth, this.unitSize * 325 / 100);
		// The right margin of (4 - i) page widths plus padding stops the text from spilling past
		// page i in the five-page panel.
		p6.setMargins(panelWidth * i + widths, this.unitSize * 2,
				(4 - i) * panelWidth + widths, 0);
		this.panel.addView(textView, p6);
		
	}

	/**
	 * Assigns webView before the cache check, so an expired cache is cleared on this new view.
	 * JavaScript and file access are enabled, and links and downloads go through the
	 * AdWebViewClient and AdDownloadListener built here.
	 */
	private void initWebView(Context context) {
		webView = new WebView(context);

		clearCacheIfExpired();

		WebView.enablePlatformNotifications();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new AdWebViewClient(this));
		webView.setDownloadListener(new AdDownloadListener(this));
	}

	/**
	 * Clears the process-wide favicon database and, when a view is given, its cache including disk
	 * files.
	 */
	private void clearWebCache(Context context, WebView webView) {
		WebIconDatabase.getInstance().removeAllIcons();

		if (webView != null)
			webView.clearCache(true);
	}

	private void initHitAreas(Context context, CaseeAdView view) {
		// On a density 2.0 screen unitSize is 60 px, so the bar is 90 px tall.
		this.unitSize = ((int) (30.0f * view.getResources()
				.getDisplayMetrics().density));
		int height = getScreenHeight((Activity) context);
		// The bar's hit row starts one bar height above the bottom edge: at a height of 1280 and a
		// unitSize of 60 that is y = 1190.
		int y = height - this.unitSize * 6 / 4;
		int width = getScreenWidth((Activity) context);

		// Six equal columns of width / 6. On a 720 px screen each column is 120 px, and
		// openBrowserArea starts at x = 600.
		this.expandArea = new HitArea(0, y, width / 6, this.unitSize * 6 / 4);
		this.backArea = new HitArea(width / 6, y, width / 6, this.unitSize * 6
				/ 4);
		this.forwardArea = new HitArea(width * 2 / 6, y, width / 6,
				this.unitSize * 6 / 4);
		this.reloadArea = new HitArea(width * 3 / 6, y, width / 6,
				this.unitSize * 6 / 4);
		this.searchArea = new HitArea(width * 4 / 6, y, width / 6,
				this.unitSize * 6 / 4);
		this.openBrowserArea = new HitArea(width * 5 / 6, y, width / 6,
				this.unitSize * 6 / 4);

		// The top of the visible frame gives the status bar height, which moves the panel and
		// close areas into the same coordinates as the touches.
		Rect rectgle = new Rect();
		Window window = ((Activity) context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int statusBarHeight = rectgle.top;
		// The panel's hit area starts 6.25 unitSize plus the status bar above the bottom and is
		// 4.8 unitSize tall. closeArea covers everything between the status bar and that height.
		this.panelArea = new HitArea(0, height - this.unitSize * 625 / 100
				- statusBarHeight, width, this.unitSize * 480 / 100);
		this.closeArea = new HitArea(0, statusBarHeight, width, height
				- this.unitSize * 625 / 100);
	}

	/**
	 * Places a unitSize-square icon on the bottom edge at left offset start. The parameter named
	 * width is applied as the bottom margin.
	 */
	private void addNavButton(View button, int start, int width) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				this.unitSize, this.unitSize);
		// 12 is RelativeLayout.ALIGN_PARENT_BOTTOM.
		param.addRule(12);
		param.setMargins(start, 0, 0, width);

		this.rootLayout.addView(button, param);
	}

	/**
	 * Hands the file to the package installer in a new task and registers the package-added
	 * receiver at most once per listener.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		this.context.startActivity(intent);

		if (this.receiverRegistered == false) {
			registerInstallReceiver();
		}
	}
	
	/**
	 * 检查应用是否已经安装
	 * @param context 上下文
	 * @param packageName 包名
	 * @return 是否已经安装
	 */
	private boolean isPackageInstalled(Context context,String packageName){ 
				// A missing or empty package name counts as installed, so openTarget keeps the
				// normal click URL instead of the install URL.
				if((packageName == null)||("".equals(packageName))){
					return true;
				}
				List<ApplicationInfo> m_List_AppInfos;
				PackageManager m_PackageManager = context.getPackageManager();
				// Scans every installed application for an exact package-name match, so the cost
				// grows with the number of installed apps.
				m_List_AppInfos = m_PackageManager.getInstalledApplications(PackageManager.GET_META_DATA);	
				for(int i=0; i < m_List_AppInfos.size(); i++){
					ApplicationInfo m_ApplicationInfo = (ApplicationInfo) m_List_AppInfos.get(i);
					if(m_ApplicationInfo!=null && m_ApplicationInfo.packageName.equals(packageName))
					{
						return true;
					}
				}
				return (false);	
	}

	/**
	 * Slides rootLayout up from one screen height below into place over 500 ms. It also drops the
	 * cached ad list, so the next expand tap fetches it again.
	 */
	private void hideAd(Activity activity) {
		this.adList = null;
		this.ready = true;

		AdAssets.adOpen = false;
		Animation slideOut = new TranslateAnimation(0,
				0, getScreenHeight(activity), 0);

		slideOut.setDuration(500);
		slideOut.setFillAfter(true);
		slideOut.setInterpolator(new AccelerateInterpolator(9.8f));
		slideOut.setAnimationListener(new HideAnimationListener(this));

		rootLayout.startAnimation(slideOut);
	}

	/**
	 * Asks handler to show a message by sending what=3 with the text under the key "toast", so
	 * callers on any thread can use it.
	 */
	private void showToast(String msg) {
		Bundle data = new Bundle();
		data.putString("toast", msg);
		Message m = new Message();
		m.setData(data);
		m.what = 3;
		this.handler.sendMessageDelayed(m, 0L);
	}

	/**
	 * Returns true only when an intent was started or openAd returned a layout. Every exception is
	 * logged and reported as false.
	 */
	private boolean openTarget() {
		boolean b = false;
		try {
			Intent intent = null;

			String clickedUrl = this.adData.getClickUrl();
			if ((clickedUrl != null) && (!"".equals(clickedUrl))) {
				// tel links call directly when the host app holds CALL_PHONE and otherwise only
				// open the dialer. smsto adds the ad's SMS body, and mailto and geo are passed
				// through.
				if (clickedUrl.startsWith("tel")) {
					Uri uri = Uri.parse(clickedUrl);
					PackageManager pm = this.context.getPackageManager();
					if (pm.checkPermission(
							"android.permission.CALL_PHONE",
							this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
						intent = new Intent(Intent.ACTION_CALL, uri);
					else
						intent = new Intent(Intent.ACTION_DIAL, uri);
				} else if (clickedUrl.startsWith("smsto")) {
					Uri uri = Uri.parse(clickedUrl);
					intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", adData.getSmsBody());
				} else if (clickedUrl.startsWith("mailto")) {
					Uri uri = Uri.parse(clickedUrl);
					intent = new Intent(Intent.ACTION_SENDTO, uri);
				} else if (clickedUrl.startsWith("geo")) {
					Uri uri = Uri.parse(clickedUrl);
					intent = new Intent(Intent.ACTION_VIEW, uri);
				} else {
					// Any other link points to the install URL when the advertised package is
					// missing. The $(ssq), $(sid), $(asq) and $(aid) placeholders are then filled
					// from the ad.
					if(!isPackageInstalled(this.context,this.adData.getPackageName())){
						clickedUrl = this.adData.getInstallUrl();
					}
					if (clickedUrl != null && !"".equals(clickedUrl)) {
						clickedUrl = clickedUrl
								.replace("$(ssq)", this.adData.getSsq())
								.replace("$(sid)", this.adData.getSid())
								.replace("$(asq)", this.adData.getAsq())
								.replace("$(aid)", this.adData.getAid());
					}

					// A shared flag blocks a second web click while one is in progress and returns
					// false. A ResetFlagTask is scheduled 3 s later, and closeAd also clears the
					// flag.
					if (AdAssets.clickLocked)
						return b;
					AdAssets.clickLocked = true;
					new Timer().schedule(new ResetFlagTask(this), 3000L);

					if (openAd(this.context, clickedUrl) != null)
						return true;
				}
			}

			// Reached by the scheme branches, and also by web links when openAd returned null,
			// which leaves intent null and the result false.
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(intent);
				b = true;
			} else {
				b = false;
			}
		} catch (Exception exp) {
			Log.e("AD-SDK",
					"open new activity error:" + this.adData.getClickUrl(), exp);
			b = false;
		}
		return b;
	}

	/**
	 * Decodes a bitmap bundled beside AdAssets on the classpath, not an Android resource, and uses
	 * it as the view's background.
	 */
	private ImageView loadIcon(String iconName) {
		ImageView imageView = new ImageView(this.context);
		Bitmap ico = BitmapFactory.decodeStream(AdAssets.class
				.getResourceAsStream(iconName));
		imageView.setBackgroundDrawable(new BitmapDrawable(ico));

		return imageView;
	}

	private void clearCacheIfExpired() {
		// 0 is Context.MODE_PRIVATE.
		this.prefs = this.context.getSharedPreferences(prefsName, 0);
		long now = System.currentTimeMillis();
		long last = this.prefs.getLong("lastcleartime", 0L);

		// 86400000 * 7 = 604,800,000 ms, which is seven days and still fits in an int. On first
		// use the stored value is 0, so the cache is cleared at once.
		if (now - last > 86400000 * 7) {
			clearWebCache(this.context, this.webView);
			this.prefs.edit().putLong("lastcleartime", now).commit();
		}
	}

	/**
	 * Slides rootLayout one screen height down over 500 ms. The global ad-open and click-lock
	 * flags are cleared at once, not when the animation ends.
	 */
	private void closeAd(final Activity activity) {
		this.closing = true;

		// Moves from 0 to the full screen height, the reverse of the entry slide in hideAd.
		Animation animation = new TranslateAnimation(0, 0, 0,getScreenHeight(activity));
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator(0.1f));
		animation.setAnimationListener(new CloseAnimationListener(this));

		
		rootLayout.startAnimation(animation);

		AdAssets.adOpen = false;
		AdAssets.clickLocked = false;
	}

	/**
	 * Builds the panel from adList, which must be non-empty because the first item's download
	 * button is animated. The panel is five screen widths wide and is pushed off the right edge,
	 * so only page 0 shows until animateSlide moves it.
	 */
	private void buildAdPanel() {
		int screenHeight = getScreenHeight((Activity) this.context);
		int screenWidth = getScreenWidth((Activity) this.context);
		
		this.panel = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				screenWidth * 5, this.unitSize * 625 / 100);

		p2.addRule(12);
		// A right margin of -4 screen widths lets the 5x-wide panel extend past the screen, and
		// the bottom margin of 1.45 unitSize keeps it above the bar.
		p2.setMargins(0, 0, -screenWidth * 4, this.unitSize * 145 / 100);
		this.panel.setBackgroundColor(Color.argb(250, 77, 118, 189));
		this.rootLayout.addView(this.panel, p2);

		Bitmap shadowBmp = BitmapFactory.decodeStream(AdAssets.class
				.getResourceAsStream("webview_side_page.png"));
		// The left-edge shadow is the right-edge image rotated 180 degrees.
		Matrix m = new Matrix();
		m.postRotate(180f);
		Bitmap shadowBmp2 = Bitmap.createBitmap(shadowBmp, 0, 0, shadowBmp
				.getWidth(), shadowBmp.getHeight(), m, true);

		int shadowWidth = shadowBmp.getWidth();
		int shadowHeight = shadowBmp.getHeight();
		// Only as many pages as adList has entries are filled. Pages beyond that up to index 4
		// stay empty, yet can still be swiped to.
		for (int k = 0; k < this.adList.size(); k++) {
			addAdItem(screenWidth, screenHeight, k, shadowWidth);
		}

		// The right shadow is visible at page 0 and the left shadow starts hidden. updatePanels
		// switches them as pages change.
		sidePage = new RelativeLayout(this.context);
		sidePage.setBackgroundDrawable(new BitmapDrawable(shadowBmp));
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
				shadowWidth, shadowHeight);
		p3.setMargins(screenWidth - shadowBmp.getWidth(), screenHeight
				- this.unitSize * 465 / 100, 0, 0);
		sidePage.setVisibility(View.VISIBLE);
		sidePage.setFocusable(false);
		sidePage.setClickable(false);
		sidePage.getBackground().setAlpha(100);
		this.rootLayout.addView(sidePage, p3);
		
		flippedSide = new RelativeLayout(this.context);
		flippedSide.setBackgroundDrawable(new BitmapDrawable(shadowBmp2));
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(
				shadowWidth, shadowHeight);
		p4.setMargins(0, screenHeight - this.unitSize * 465 / 100, 0, 0);
		flippedSide.setVisibility(View.GONE);
		flippedSide.getBackground().setAlpha(100);
		flippedSide.setFocusable(false);
		flippedSide.setClickable(false);
		this.rootLayout.addView(flippedSide, p4);

		Bitmap handimage = BitmapFactory.decodeStream(AdAssets.class
				.getResourceAsStream("webview_hand.png"));
		handLayout = new RelativeLayout(this.context);
		handLayout.setBackgroundDrawable(new BitmapDrawable(handimage));
		RelativeLayout.LayoutParams p41 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p41.setMargins(screenWidth * 3 / 4, screenHeight - this.unitSize * 465
				/ 100, 0, 0);
		
		handLayout.setVisibility(View.VISIBLE);
		handLayout.setFocusable(false);
		handLayout.setClickable(false);
		this.rootLayout.addView(handLayout, p41);

		this.panel.setVisibility(View.VISIBLE);

		// Stops the WebView handling clicks while the panel is built.
		webView.setClickable(false);

		// Bounces the first download button a quarter unitSize, four times in all: once plus three
		// repeats.
		Animation a1 = new TranslateAnimation(0, 0, 0, this.unitSize / 4);
		a1.setDuration(500);
		a1.setRepeatCount(3);
		a1.setInterpolator(new AccelerateInterpolator(0.8f));
		this.downloadButton.startAnimation(a1);

		// The hand hint slides half a screen left over one second, which shows the swipe
		// direction.
		Animation a2 = new TranslateAnimation(0, -screenWidth * 2 / 4, 0, 0);
		a2.setDuration(1000L);
		a2.setInterpolator(new AccelerateInterpolator(9.8f));
		a2.setAnimationListener(new HandAnimationListener(this));
		this.handLayout.startAnimation(a2);
	}

	/**
	 * The list is fetched off the UI thread.
	 */
	final void loadAdList() {
		new Thread(new AdListLoader(this)).start();
	}

	/**
	 * Runs at most once per dialog, after the ad list has arrived. It reads index 0, so the list
	 * needs at least one entry. The first ad's icon becomes the bar's expand logo, which fades in.
	 */
	final void showIntroLogo() {
		if (this.dialog == null || this.dialog.shown || this.adList == null)
			return;

		Bitmap icon = (Bitmap) ((HashMap) this.adList.get(0)).get("bitmap");

		this.dialog.shown = true;

		if (icon != null)
			this.introLogo.setBackgroundDrawable(new BitmapDrawable(icon));

		Animation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(200);
		a.setFillAfter(true);
		a.setInterpolator(new AccelerateInterpolator(0.5f));

		introLogo.startAnimation(a);
	}

	/**
	 * Swaps the back and forward icons between their on and off bitmaps to match the WebView
	 * history. The bitmaps are decoded again on every call.
	 */
	final void updateNavIcons() {
		if (webView.canGoBack()) {
			Bitmap b = BitmapFactory.decodeStream(AdAssets.class
					.getResourceAsStream("webview_last_on.png"));

			this.backIcon.setImageBitmap(b);
			this.backIcon.invalidate();
		} else {
			Bitmap b = BitmapFactory.decodeStream(AdAssets.class
					.getResourceAsStream("webview_last_off.png"));

			this.backIcon.setImageBitmap(b);
			this.backIcon.invalidate();
		}

		if (webView.canGoForward()) {
			Bitmap b = BitmapFactory.decodeStream(AdAssets.class
					.getResourceAsStream("webview_next_on.png"));

			this.nextIcon.setImageBitmap(b);
			this.nextIcon.invalidate();
		} else {
			Bitmap b = BitmapFactory.decodeStream(AdAssets.class
					.getResourceAsStream("webview_next_off.png"));

			this.nextIcon.setImageBitmap(b);
			this.nextIcon.invalidate();
		}
	}

	final void startLoadingAnimation() {
		// Pivots on the icon's centre (1 is RELATIVE_TO_SELF). 3600 degrees in 6000 ms is ten
		// turns every six seconds, and a repeat count of -1 keeps it spinning.
		Animation a = new RotateAnimation(0, 3600, 1, 0.5f, 1, 0.5f);
		a.setDuration(6000);
		a.setRepeatCount(-1);

		this.loadingIcon.startAnimation(a);
	}

	/**
	 * Load a url in a new dialog window.
	 * 
	 * @param context
	 *            Activity used to build the layout.
	 * @param url
	 *            URL to load in the WebView.
	 */
	RelativeLayout openAd(Context context, String url) {
		// Returns null when nothing was shown, an empty layout for a dial or download that needs
		// no dialog, and rootLayout otherwise. openTarget treats any non-null result as success.
		PackageManager pm;
		RelativeLayout ret = null;
		try {
			if (url == null || url.trim().equals(""))
				return ret;

			pm = this.context.getPackageManager();

			int result1 = pm.checkPermission(
					"android.permission.ACCESS_NETWORK_STATE",
					this.context.getPackageName());
			int result2 = pm.checkPermission(
					"android.permission.WRITE_EXTERNAL_STORAGE",
					this.context.getPackageName());
			Log.i("result", result1 + "---" + result2);
			// Both permissions must be granted (0 is PERMISSION_GRANTED), or a toast asks for them
			// to be added and nothing opens.
			if (!(result1 == 0 && result2 == 0)) {
				showToast("请您查看最新的文档添加新的权限列表!");
				
				return null;
			}
			this.currentUrl = url;
			// WTAI "make call" links are dialed directly
			if (url.startsWith(WTAI_PREFIX) && url.startsWith(WTAI_MC_PREFIX)) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("tel:" + url.substring(WTAI_MC_PREFIX.length())));
				this.context.startActivity(intent);
				this.handler.sendEmptyMessageDelayed(1, 0L);
				ret = new RelativeLayout((Activity) context);
				return ret;
			}
			int exe_index = url.length() - 4;
			String url_check = url.substring(exe_index);
			boolean noAction2 = url_check.equalsIgnoreCase(".apk");
			if (noAction2) {
				Log.w("result", "download directly");
				startDownload(url);
				ret = new RelativeLayout((Activity) context);
				return ret;
			}
			// Only one dialog is kept; an earlier one is torn down before the new one is built.
			if (this.dialog != null) {
				dialog.dismiss();
				if (dialog != null)
					dialog.cancel();
				dialog = null;
			}

			// This must come before buildControls, which writes dialog.shown.
			this.dialog = new AdDialog(context);
			this.dialog.setOwnerActivity((Activity) context);

			Activity activity = (Activity) context;

			this.rootLayout = new RelativeLayout(activity);
			this.rootLayout.setVisibility(View.VISIBLE);
			this.dialog.addContentView(this.rootLayout,
					new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));

			initWebView(context);

			this.panelBackground = new ImageView(activity);
			Bitmap b = BitmapFactory.decodeStream(AdAssets.class
					.getResourceAsStream("webview_background.png"));
			this.panelBackground.setBackgroundDrawable(new BitmapDrawable(b));

			Rect rectgle = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			int statusBarHeight = rectgle.top;

			// The WebView height is the status bar plus the screen height less the bar. At 1280
			// px, a 50 px status bar and a unitSize of 60 that is 1240 px.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, statusBarHeight
							+ getScreenHeight(activity) - this.unitSize * 6 / 4);
			param.setMargins(0, 0, 0, 0);

			this.rootLayout.addView(this.webView, param);

			// Adds the bar on top of the WebView, so the icons draw over the page.
			buildControls(activity);

			if (!this.dialog.getOwnerActivity().getWindow().isActive())
				Log.w("result",
						"=== mDialog.getOwnerActivity().getWindow().isActive()");
			// A dialog with no window cannot be shown, so the shared state is reset and null is
			// returned.
			if (dialog.getWindow() == null) {
				Log.w("result",
						"=== mDialog.show() --> (mDialog.getWindow() == null");

				if (this.dialog != null) {
					this.dialog.dismiss();
					if (this.dialog != null)
						this.dialog.cancel();
					this.dialog = null;
				}
				this.panel = null;
				AdAssets.adOpen = false;
				return ret;
			}
			this.dialog.show();

			// Despite its name, hideAd slides the freshly shown layout into view.
			hideAd(activity);

			this.ready = true;

			// The URL is loaded and the ad list requested off the UI thread by AdRequestTask.
			new Thread(new AdRequestTask(this, url)).start();
		} catch (Exception ex) {
			Log.i("result", ex.toString());
		}
		// Any exception above is only logged, and the method still returns rootLayout, which may
		// be left from an earlier call.
		return this.rootLayout;
	}

	/**
	 * Returns the external storage root while it is mounted, otherwise null.
	 */
	public String getSdCardPath() {
		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (exist) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;

	}

	/**
	 * Set on first use by clearCacheIfExpired.
	 */
	private SharedPreferences prefs;

	/**
	 * Lays out the spinner, the bar background and six icons in columns of screenWidth / 6. Each
	 * column lines up with a HitArea from initHitAreas, and both are shifted by
	 * introLogoMarginLeft. rootLayout and dialog must already exist.
	 */
	protected void buildControls(Activity activity) {// 增加底部通栏
		int screenHeight = getScreenHeight((Activity) this.context);
		int screenWidth = getScreenWidth((Activity) this.context);
		
		int introLogoMarginLeft;
		// Landscape gets a wider left inset: 0.75 unitSize instead of 0.42, which is 45 px instead
		// of 25 px when unitSize is 60.
		if (screenHeight < screenWidth) {
			introLogoMarginLeft = this.unitSize * 9 / 12;
		} else {
			introLogoMarginLeft = this.unitSize * 5 / 12;
		}
		this.introLogo = loadIcon("webview_introduce_logo.png");
		this.backIcon = loadIcon("webview_last_off.png");
		this.nextIcon = loadIcon("webview_next_off.png");
		this.refreshIcon = loadIcon("webview_web_refresh.png");
		this.openWebIcon = loadIcon("webview_open_web.png");
		this.exitIcon = loadIcon("webview_exit.png");
		this.loadingIcon = loadIcon("webview_loading.png");

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 13 is RelativeLayout.CENTER_IN_PARENT.
		layoutParams.addRule(13);

		this.rootLayout.addView(this.loadingIcon, layoutParams);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, this.unitSize * 6 / 4);
		p.addRule(12);
		this.rootLayout.addView(this.panelBackground, p);

		// The logo sits 0.28 unitSize above the bottom and the other icons 0.25 unitSize above it.
		addNavButton(this.introLogo, introLogoMarginLeft, this.unitSize * 28
				/ 100);

		// Reset so that showIntroLogo can run once for this new dialog.
		dialog.shown = false;
		
		addNavButton(this.backIcon, screenWidth / 6 + introLogoMarginLeft,
				this.unitSize / 4);
		addNavButton(this.nextIcon, screenWidth * 2 / 6 + introLogoMarginLeft,
				this.unitSize / 4);
		addNavButton(this.refreshIcon, screenWidth * 3 / 6 + introLogoMarginLeft,
				this.unitSize / 4);
		addNavButton(this.openWebIcon, screenWidth * 4 / 6 + introLogoMarginLeft,
				this.unitSize / 4);
		addNavButton(this.exitIcon, screenWidth * 5 / 6 + introLogoMarginLeft,
				this.unitSize / 4);
	}

	/**
	 * Downloading runs on its own thread through ApkDownloader.
	 */
	protected void startDownload(final String url) {
		new Thread(new ApkDownloader(this, url)).start();
	}

	/**
	 * Reads the current display size in pixels, which follows the orientation at the moment of the
	 * call.
	 */
	public int getScreenHeight(Activity activity) {
		int screenHeight = 0;
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenHeight = metric.heightPixels;

		return screenHeight;
	}

	public int getScreenWidth(Activity activity) {
		int screenWidth = 0;
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;

		return screenWidth;
	}

	/**
	 * Returns the whole body with line breaks removed, or null when any step fails, including a
	 * null connection from createConnection.
	 */
	public String fetchResponse(String http) {
		HttpURLConnection connection = null;
		try {
			connection = createConnection(http);
			BufferedReader breader = null;
			try {
				breader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				StringBuilder bb = new StringBuilder();
				String i;
				try {
					// readLine strips the line endings and nothing is appended in their place, so
					// separate lines run together.
					while ((i = breader.readLine()) != null)
						bb.append(i);
				} finally {
					breader.close();
				}

				String s = bb.toString();

				return s;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} catch (Exception ex) {
			Log.e("result", ex.toString());
		}
		return null;
	}

	/**
	 * Returns null for a null URL or when opening fails. The connection is set up for POST with 5
	 * s connect and read timeouts.
	 */
	public HttpURLConnection createConnection(String url) {
		HttpURLConnection httpConn = null;
		try {
			if (url == null) {
				httpConn = null;
			} else {
				URL u = new URL(url);
				httpConn = (HttpURLConnection) u.openConnection();
				httpConn.setConnectTimeout(5000); // 几秒钟超时
				httpConn.setReadTimeout(5000);
				httpConn.setRequestMethod("POST");
				httpConn.setDoOutput(true);
			}
		} catch (Exception ex) {
			Log.e("result", ex.toString());
		}
		return httpConn;
	}

	/**
	 * URL prefixes for WTAI links. openAd acts only on the "make call" form.
	 */
	private final String WTAI_PREFIX = "wtai://wp/";
	private final String WTAI_MC_PREFIX = "wtai://wp/mc;";
	private final String WTAI_SMS_PREFIX = "wtai://wp/sd;";
	private final String WTAI_AP_PREFIX = "wtai://wp/ap;";

	/**
	 * Downloads the ad behind the current panel page. Pages past the end of adList, such as page 3
	 * with only three ads, and entries with a blank url do nothing.
	 */
	protected void openSelectedAd() {
		if (this.dialog.pageIndex >= this.adList.size())
			return;
		String url = (String) ((HashMap) this.adList.get(this.dialog.pageIndex))
				.get("url");
		
		if((url ==  null) || (url.trim().equals("")))
		{
			return;
		}
		
		this.startDownload(url);
	}

	protected PackageAddedReceiver receiver = null;
	/**
	 * Ensures the package-added receiver is registered only once per listener.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Listens for any newly added package, then sends message 4 after 600000 ms, which is ten
	 * minutes.
	 */
	protected void registerInstallReceiver() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("android.intent.action.PACKAGE_ADDED");
		intent.addDataScheme("package");
		this.receiver = new PackageAddedReceiver();
		this.context.registerReceiver(this.receiver, intent); // 完成注册广播接收者
		this.receiverRegistered = true;
		handler.sendEmptyMessageDelayed(4, 600000);
	}

	/**
	 * When any package is added, it launches that package's main activity. A failure, such as a
	 * package with no launch intent, is caught and printed.
	 */
	class PackageAddedReceiver extends BroadcastReceiver {
		public String packageName = "";

		private PackageAddedReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// strip the "package:" prefix
				packageName = intent.getDataString().substring(8);

				try {
					Intent launchIntent = context.getPackageManager()
							.getLaunchIntentForPackage(packageName);
					context.startActivity(launchIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

	}

	/**
	 * Receives message 1 after dialing or closing, 3 for toasts and 4 ten minutes after receiver
	 * registration.
	 */
	final Handler handler = new ClickHandler(this);

	/**
	 * Entry point from the ad view. ClickTask is started only after a target has actually opened.
	 */
	@Override
	public void onClick(View v) {
		Log.i("AD-SDK", "click ad.");
		boolean success = openTarget();

		if (success)
			new ClickTask(this).start();
	}
}
