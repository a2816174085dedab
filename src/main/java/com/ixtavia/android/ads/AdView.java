/*
 * Ad banner that fetches ads on a background thread and then walks a queue, showing one item at a
 * time. requestAd starts an AdFetchTask. A received config goes through applyConfig via
 * AdResponseListener, and setAdQueue loads the items. showNextAd then posts an AdShowRunnable for
 * each usable item. Two timers drive repeats: refreshTask on the handler re-requests ads, and
 * refreshRunnable is posted on the view itself. Visibility, window focus and attachment start or
 * stop both timers. The requesting flag blocks overlapping fetches, and paused stops showNextAd.
 * The static call* methods let package helpers reach the private members.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import java.util.Vector;

import org.json.JSONObject;

public class AdView extends RelativeLayout {

	/**
	 * Item chosen by showNextAd and read by AdShowRunnable when it builds the content view.
	 */
	AdItem currentAdItem;
	/**
	 * Null until the first content view is recorded; AdShowRunnable uses null to choose the
	 * fade-in path, and hasAd reports it.
	 */
	AdContentView currentAd;
	AdListener listener;
	private AdRefreshTask refreshTask;
	/**
	 * Next position in adQueue; setAdQueue resets it to 0.
	 */
	private int adIndex;
	int attrBackgroundColor;
	private long lastRequestTime;
	/**
	 * Zero disables both timers; only setRequestInterval changes it.
	 */
	private int refreshIntervalMs;
	int refreshIntervalSeconds;
	Context context;
	/**
	 * Values from the server config set by applyConfig; they are separate from the attr* values
	 * that the getters return.
	 */
	int textColor = -1;
	int backgroundColor = -16777216;
	int attrTextColor;
	int refreshSeconds = 0;
	int imageRefresh;
	int textRefresh;
	boolean overrideRefresh;
	private boolean paused;
	/**
	 * Set by requestAd and cleared by showNextAd when the queue is exhausted or empty, so a fetch
	 * that never reaches showNextAd leaves further requests blocked.
	 */
	boolean requesting;
	boolean autoRefresh;
	/**
	 * Bound to the thread that constructs the view; refresh tasks and response runnables run
	 * there.
	 */
	Handler handler = new Handler();

	private Vector adQueue = new Vector();
	private DelayedRefreshRunnable refreshRunnable;
	private boolean attached;
	boolean ready;
	private final int flipDuration = 700;
	private final float flipDepth = -0.4F;

	public AdView(Context context) {
		this(context, null, 0);
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);

		this.context = context;

		this.autoRefresh = true;

		setFocusable(true);
		setDescendantFocusability(262144);
		setClickable(true);

		// Attributes are read before the background RefreshThread starts.
		readAttributes(attrs);

		new Thread(new RefreshThread(this)).start();
	}

	private void cancelRefreshTask() {
		// Setting the flag stops a task that is already posted, because AdRefreshTask checks it
		// before requesting.
		if (this.refreshTask != null) {
			this.refreshTask.cancelled = true;

			this.refreshTask = null;
		}
	}

	/**
	 * Reads the app-namespace attributes textColor, backgroundColor and refreshInterval. Defaults
	 * remain when attrs is null or reading throws.
	 */
	private void readAttributes(AttributeSet attrs) {
		this.attrTextColor = -1;
		this.attrBackgroundColor = -16777216;
		this.refreshIntervalSeconds = 0;
		String namespace;

		if (attrs != null) {
			try {
				namespace = "http://schemas.android.com/apk/res/" + this.context.getPackageName();
				this.attrTextColor = attrs.getAttributeUnsignedIntValue(namespace, "textColor", -1);
				this.attrBackgroundColor = attrs.getAttributeUnsignedIntValue(namespace, "backgroundColor", -16777216);
				this.refreshIntervalSeconds = attrs.getAttributeIntValue(namespace, "refreshInterval", 0);
			} catch (Exception e) {
				Log.i("xml:", "初始化客户端的XML广告文件失败！");
			}
		}
	}

	// Entry points for the helper classes in this package; the targets stay private.
	static void callSetAdQueue(AdView view, AdItem[] items) {
		view.setAdQueue(items);
	}

	static boolean callApplyConfig(AdView view, JSONObject json) {
		return view.applyConfig(json);
	}

	static void callShowAd(AdView view, AdContentView contentView) {
		view.showAd(contentView);
	}

	static void callRequestAd(AdView view, boolean pause) {
		view.requestAd(pause);
	}

	static void callHideAd(AdView view, AdContentView contentView) {
		view.hideAd(contentView);
	}

	static void callScheduleNextRefresh(AdView view, boolean unpause) {
		view.scheduleNextRefresh(unpause);
	}

	private void showAd(AdContentView contentView) {
		this.currentAd = contentView;
		// The fade-in runs only while attached to a window, but currentAd is recorded either way.
		if (this.attached) {
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0F, 1.0F);
			alphaAnim.setDuration(233L);
			alphaAnim.startNow();
			alphaAnim.setFillAfter(true);
			alphaAnim.setInterpolator(new AccelerateInterpolator());
			startAnimation(alphaAnim);
		}
	}

	/**
	 * Dropped when the view is not visible or a request is already in flight. Otherwise it stamps
	 * lastRequestTime and fetches on a new thread.
	 */
	private void requestAd(boolean pause) {
		if (super.getVisibility() != View.VISIBLE) {
			Log.d("TinmooSDK", "Cannot requestFreshAd() when the AdView is not visible.");
			return;
		}

		if (this.requesting) {
			Log.d("TinmooSDK", "Ignoring requestFreshAd() because we are requesting an ad right now already.");
			return;
		}

		this.requesting = true;

		this.lastRequestTime = SystemClock.uptimeMillis();
		synchronized (this) {
			new Thread(new AdFetchTask(this, pause)).start();
		}
	}

	/**
	 * Despite its name, now=true delays the task by the full interval, while now=false posts it at
	 * once. Nothing is scheduled while the interval is 0 or the view is not visible, and disabling
	 * or a zero interval cancels any pending task.
	 */
	final void scheduleRefresh(boolean enabled, boolean now) {
		synchronized (this) {
			if ((enabled) && (this.refreshIntervalMs > 0) && (getVisibility() == View.VISIBLE)) {
				cancelRefreshTask();
				this.refreshTask = new AdRefreshTask(this);
				if (now) {
					this.handler.postDelayed(this.refreshTask, this.refreshIntervalMs);
				} else {
					this.handler.post(this.refreshTask);
				}
			} else if ((!enabled) || (this.refreshIntervalMs == 0))
				cancelRefreshTask();
		}
	}

	/**
	 * Replaces the whole queue, clears the pause and immediately tries to show the first item.
	 */
	private void setAdQueue(AdItem[] myAdlList) {
		this.adIndex = 0;
		this.adQueue.clear();
		for (AdItem adItem : myAdlList) {
			this.adQueue.add(adItem);
		}
		this.paused = false;
		showNextAd();
	}

	/**
	 * Each key is read on its own, so one malformed value only logs and leaves that field
	 * unchanged. Colors are parsed as hex without '#', e.g. "ff0000" becomes "#ff0000". Any
	 * non-null object returns true; null returns false.
	 */
	private boolean applyConfig(JSONObject myJson) {
		if (myJson == null)
			return false;
		try {
			if (!myJson.isNull("textColor"))
				this.textColor = Color.parseColor("#" + myJson.getString("textColor"));
		} catch (Exception e) {
			Log.i("TinmooSDK", "textColor为空并赋值失败！");
		}

		try {
			if (!myJson.isNull("backgroundColor"))
				this.backgroundColor = Color.parseColor("#" + myJson.getString("backgroundColor"));
		} catch (Exception e) {
			Log.i("TinmooSDK", "backgroundColor为空并赋值失败！");
		}

		try {
			if (!myJson.isNull("refresh"))
				this.refreshSeconds = myJson.getInt("refresh");
		} catch (Exception e) {
			Log.i("TinmooSDK", "refresh为空并赋值失败！");
		}
		try {
			if (!myJson.isNull("textRefresh"))
				this.textRefresh = myJson.getInt("textRefresh");
		} catch (Exception e) {
			Log.i("TinmooSDK", "textRefresh为空并赋值失败！");
		}
		try {
			if (!myJson.isNull("imageRefresh"))
				this.imageRefresh = myJson.getInt("imageRefresh");
		} catch (Exception e) {
			Log.i("TinmooSDK", "imageRefresh为空并赋值失败！");
		}
		try {
			if (!myJson.isNull("override")) {
				int override = myJson.getInt("override");
				// Only the value 1 sets the flag, and nothing here clears it again.
				if (override == 1)
					this.overrideRefresh = true;
			}
		} catch (Exception e) {
			Log.i("TinmooSDK", "override为空并赋值失败！");
		}
		return true;
	}

	/**
	 * Steps adIndex through the queue. Vector.get past the end throws
	 * ArrayIndexOutOfBoundsException, which here means the queue is exhausted: requesting is
	 * cleared and, with autoRefresh on, a refresh is posted at once. An empty queue instead waits
	 * one interval.
	 */
	final synchronized void showNextAd() {
		if (this.adQueue.size() > 0) {
			if (this.paused)
				return;

			boolean noExeption = true;
			try {
				this.currentAdItem = ((AdItem) this.adQueue.get(this.adIndex));
				this.adIndex += 1;
			} catch (ArrayIndexOutOfBoundsException e) {
				noExeption = false;
			}
			if (!noExeption) {
				this.requesting = false;
				if (this.autoRefresh)
					scheduleRefresh(true, false);
			} else {
				try {
					int visibility = super.getVisibility();

					// Skip entries that have no usable content and move on to the next one.
					boolean newAdFound = (this.currentAdItem.getType() != AdType.None) && (this.currentAdItem.getType() != AdType.Unknow)
							&& (this.currentAdItem.getType() != null);

					// Text ads need non-empty text, banners need an image, and a click target
					// needs a URL, or the item is skipped by recursing to the next one.
					if ((this.currentAdItem.getType() == AdType.Text) && ((this.currentAdItem.getText() == null) || (this.currentAdItem.getText().length() == 0)))
						newAdFound = false;
					if ((this.currentAdItem.getType() == AdType.Banner) && (this.currentAdItem.getImage() == null))
						newAdFound = false;
					if ((this.currentAdItem.getClickTarget() != null) && (this.currentAdItem.getClickTarget().getUrl() == null))
						newAdFound = false;

					if (newAdFound) {
						// The current visibility is passed as initialShow.
						post(new AdShowRunnable(this, visibility));
					} else {
						showNextAd();
					}
				} catch (Exception e) {
					Log.e("TinmooSDK", "Unhandled exception refreshing a fresh ad.", e);
				}
			}
		} else {
			this.requesting = false;
			if (this.autoRefresh)
				scheduleRefresh(true, true);
		}
	}

	private void hideAd(AdContentView contentView) {
		contentView.setVisibility(View.GONE);

		float centerX = getWidth() / 2.0F;
		float centerY = getHeight() / 2.0F;
		// The depth is proportional to width, e.g. a 480-pixel view flips with depth -192.
		float depthZ = -0.4F * getWidth();

		FlipAnimation flip = new FlipAnimation(0.0F, -90.0F, centerX, centerY, depthZ, true);

		flip.setDuration(700L);
		flip.setFillAfter(true);
		flip.setInterpolator(new AccelerateInterpolator());
		// The listener receives the content view so it can act when the 700 ms flip to -90 degrees
		// ends.
		flip.setAnimationListener(new FlipOutListener(this, contentView));

		startAnimation(flip);
	}

	/**
	 * Unpausing with a positive interval replaces any pending runnable with one due after the
	 * interval. Every other case pauses showNextAd and cancels the pending runnable.
	 */
	private synchronized void scheduleNextRefresh(boolean unpause) {
		if ((unpause) && (this.refreshIntervalMs > 0)) {
			cancelNextRefresh();
			this.paused = false;
			this.refreshRunnable = new DelayedRefreshRunnable(this);
			postDelayed(this.refreshRunnable, this.refreshIntervalMs);
		} else {
			this.paused = true;
			cancelNextRefresh();
		}
	}

	private void cancelNextRefresh() {
		if (this.refreshRunnable != null) {
			this.refreshRunnable.cancelled = true;

			this.refreshRunnable = null;
		}
	}

	public static void main(String[] args) {
	}

	public AdListener getAdListener() {
		return this.listener;
	}

	public int getBackgroundColor() {
		// Returns the attribute or setter value, not the color received from the server config.
		return this.attrBackgroundColor;
	}

	public int getRequestInterval() {
		return this.refreshIntervalMs / 1000;
	}

	public int getTextColor() {
		return this.attrTextColor;
	}

	public boolean hasAd() {
		return this.currentAd != null;
	}

	public void load(boolean productAds) {
		// Passing false for productAds switches AdManager into test mode before the request.
		AdManager.setTest(!productAds);
		requestFreshAd();

		Log.w("TinmooSDK", "Deprecated method load was called. See JavaDoc for instructions to remove.");
	}

	@Override
	protected void onAttachedToWindow() {
		this.attached = true;
		scheduleRefresh(true, true);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		this.attached = false;
		// Both timers are stopped so nothing fires while the view is off-window.
		scheduleNextRefresh(false);
		scheduleRefresh(false, true);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int screenHeight = AdManager.getScreenHeight(this.context);

		// Keeps the measured width but forces the height that AdSizeCalculator derives from the
		// screen size.
		setMeasuredDimension(measuredWidth, AdSizeCalculator.getAdHeight(AdManager.getScreenWidth(this.context), screenHeight));
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		scheduleNextRefresh(hasWindowFocus);
		scheduleRefresh(hasWindowFocus, true);
	}

	public void requestFreshAd() {
		if (!this.ready) {
			Log.d("TinmooSDK", "Ignoring requestFreshAd. AdView is not ready for request.");
		} else if (this.autoRefresh) {
			Log.d("TinmooSDK", "Ignoring requestFreshAd. Request interval overridden by the system.");
		} else {
			// A request goes out only when the whole seconds since lastRequestTime are 0 or at
			// least 15. For example, 20000 ms gives 20 and proceeds, while 8000 ms gives 8 and is
			// dropped.
			long nowMs = SystemClock.uptimeMillis();
			long difMs = nowMs - this.lastRequestTime;
			if (difMs / 1000L <= 0L || difMs / 1000L >= 15L) {
				requestAd(false);
			} else
				Log.d("TinmooSDK", "Ignoring requestFreshAd. Refreshes must be at least 15 apart.");
		}
	}

	public void setAdListener(AdListener myAdListener) {
		synchronized (this) {
			this.listener = myAdListener;
		}
	}

	@Override
	public void setBackgroundColor(int backgroundColorArgb) {
		// Forces full opacity, e.g. 0x00336699 becomes 0xFF336699, then rebuilds the shared
		// AdStyle background at screen width by ad height.
		this.attrBackgroundColor = (0xFF000000 | backgroundColorArgb);
		int screenHeight = AdManager.getScreenHeight(this.context);
		int screenWidth = AdManager.getScreenWidth(this.context);

		AdStyle.updateBackground(new Rect(0, 0, screenWidth, AdSizeCalculator.getAdHeight(screenWidth, screenHeight)), getContext(),
				this.attrBackgroundColor);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabling maps to VISIBLE and disabling to GONE, so setVisibility also reschedules both
		// timers.
		if (enabled)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.GONE);
	}

	public void setRequestInterval(int seconds) {
		// A positive value equal to the current interval is ignored. Values are clamped to 15–600
		// seconds, e.g. 5 becomes 15 and 15000 ms. Zero or a negative value turns autoRefresh off
		// and cancels the pending task.
		if (this.refreshIntervalMs != seconds * 1000 || seconds <= 0) {
			int newSeconds;
			if (seconds <= 0) {
				newSeconds = 0;
			} else {
				if (seconds < 15) {
					seconds = 15;
					Log.d("TinmooSDK", "refreshInterval must be set more than 15s.");
				} else if (seconds > 600) {
					seconds = 600;
					Log.d("TinmooSDK", "refreshInterval must be set less than 600s.");
				}
				newSeconds = seconds;
			}

			this.refreshIntervalSeconds = newSeconds;
			this.refreshIntervalMs = (newSeconds * 1000);
			this.autoRefresh = true;
			if (newSeconds <= 0) {
				this.autoRefresh = false;
				cancelRefreshTask();
			}
		}
	}

	public void setTextColor(int textColorArgb) {
		this.attrTextColor = (0xFF000000 | textColorArgb);
		// AdStyle.textColor is static, so this changes the text color for every AdView in the
		// process.
		AdStyle.textColor = this.attrTextColor;
	}

	@Override
	public void setVisibility(int visibility) {
		// Children are updated only on an actual change, but both timers are rescheduled on every
		// call, with 0 meaning VISIBLE.
		if (super.getVisibility() != visibility)
			synchronized (this) {
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					View childView = getChildAt(i);
					childView.setVisibility(visibility);
				}
				super.setVisibility(visibility);
				invalidate();
			}
		scheduleNextRefresh(visibility == 0);
		scheduleRefresh(visibility == 0, true);
	}
}
