/*
 * Shows short messages over gameplay: a centred banner for map names, quest progress and notices,
 * and up to three item-pickup lines below it. All state is static, so init must run first to
 * create the handler, views and queue. The popUp methods only store text and post runnables, and
 * the runnables change the views on the handler's thread. A banner hides 1500 ms after its last
 * update unless whale text is set. Item lines fill slots by index and overflow into a queue, and
 * each shown line schedules a delayed hide that shifts the lines down.
 */
package ch.android.api.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;

import com.openfeint.api.R;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ChGamePlayMessage {
	private static final int SHOW_TIME = 1500;
	private static Resources res;
	private static Handler handler;
	private static String mapName;
	private static String itemName;
	private static ChLinearLayout layout;
	private static ChTextView mapNameView;
	private static BlockingQueue<String> itemNames;
	private static ChTextView[] itemNameViews;
	/**
	 * Number of item slots in use, from 0 to 3. At 3 all slots are full and further names wait in
	 * itemNames.
	 */
	private static int curItemNameViewStackIndex;
	/**
	 * Count of item lines shown in the same millisecond as the one before, so that the next hide
	 * pass removes them together.
	 */
	private static int duplicatedTimeCount;
	private static long previousTime;
	private static String whale;
	/**
	 * Ten instances are built here, and this array's length is also the bound checked in
	 * popUpItemName before queueing a name.
	 */
	private static ProduceNameViewStaticRunnable[] produceNameViewStatckRunnables = new ProduceNameViewStaticRunnable[10];
	static {
		for(int i = 0; i < produceNameViewStatckRunnables.length; i++) {
			produceNameViewStatckRunnables[i] = new ProduceNameViewStaticRunnable();
		}
	}
	private static ShowViewStackRunnable[] showViewStackRunnables = new ShowViewStackRunnable[3];
	static {
		for(int i = 0; i < showViewStackRunnables.length; i++) {
			showViewStackRunnables[i] = new ShowViewStackRunnable();
		}
	}

	private ChGamePlayMessage() {}

	public static View init(Activity activity, DisplayInfo di) {
		res = activity.getResources();
		// new Handler() binds to the looper of the thread calling init. Every posted runnable
		// touches these views, so that must be the thread that owns them.
		handler = new Handler();
		Context context = activity.getApplicationContext();
		layout = new ChLinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		mapNameView = new ChTextView(context);
		mapNameView.setTextColor(Color.WHITE);
		mapNameView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		mapNameView.setGravity(Gravity.CENTER);
		mapNameView.setBackgroundResource(R.drawable.mapname_bg);
		mapNameView.setVisibility(View.INVISIBLE);

		curItemNameViewStackIndex = 0;
		duplicatedTimeCount = 0;
		itemNames = new LinkedBlockingQueue<String>();
		itemNameViews = new ChTextView[3];
		for(int i = 0; i < itemNameViews.length; i++) {
			itemNameViews[i] = new ChTextView(context);
			itemNameViews[i].setBackgroundResource(R.drawable.getdropitemname_bg);
			itemNameViews[i].setTextColor(Color.WHITE);
			itemNameViews[i].setTypeface(TextPaints.TYPE_FACE_BOLD);
			itemNameViews[i].setGravity(Gravity.CENTER);
			itemNameViews[i].setVisibility(View.INVISIBLE);
		}

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		llp.topMargin = (int) (60 * di.density);
		llp.bottomMargin = (int) (75 * di.density);
		layout.addView(mapNameView, llp);
		
		// Views are added from the highest index down, so slot 0 sits lowest and new lines stack
		// upward above the older ones.
		for(int i = itemNameViews.length - 1; i > -1; i--) {
			llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER_HORIZONTAL;
			llp.topMargin = llp.bottomMargin = (int) (2 * di.density);
			layout.addView(itemNameViews[i], llp);
		}
		return layout;
	}

	public static void popUpMapName(short[] unicode) {
		try {
			// The shorts are turned into bytes and decoded as UTF-16, which Java reads as
			// big-endian unless a byte-order mark says otherwise. Every Java platform supports
			// this charset.
			mapName = new String(NdkTextLoader.shortArrayToByteArray(unicode), "UTF-16");
			handler.post(showMapNameRunnable);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void popUpMapName(String mapNameStr) {
		mapName = mapNameStr;
		handler.post(showMapNameRunnable);
	}
	
	public static void popUpQuest(short[] unicode, int type, int killCount, int toKillCount) {
		try {
			mapName = new String(NdkTextLoader.shortArrayToByteArray(unicode), "UTF-16");
			// Type 0 appends progress, for example "Cave ( 3 / 10 )". Type 1 and every other type
			// append fixed menu texts instead.
			switch(type) {
			case 0:
				mapName += " ( "+killCount + " / " +toKillCount + " )";
				break;
			case 1:
				mapName += NdkTextLoader.getGameMenuTxt(166);
				break;
			default:
				mapName += NdkTextLoader.getGameMenuTxt(167);
				break;
			}
			handler.post(showMapNameRunnable);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void popUpTeleportDisable() {
		mapName = NdkTextLoader.getGameMenuTxt(97);
		handler.post(showMapNameRunnable);
	}
	
	public static void popUpWhaleSummon() {
		// The whale text is loaded once and kept until hideWhaleSummonRunnable clears it. While it
		// is set, hideMapNameRunnable shows it again instead of hiding the banner.
		if(whale == null) {
			whale = NdkTextLoader.getGameMenuTxt(168);
		}
		handler.post(showWhaleSummonRunnable);
	}
	
	public static void popDownWhaleSumon() {
		if(whale != null) {
			handler.post(hideWhaleSummonRunnable);
		}
	}

	public static void popDownMapName() {
		handler.post(hideMapNameRunnable);
	}

	public static void popUpItemName(String name) {
		itemName = name;
		// With all three slots in use, the name waits in the queue until a hide pass frees the top
		// slot.
		if(curItemNameViewStackIndex > itemNameViews.length - 1) {
			if(curItemNameViewStackIndex < produceNameViewStatckRunnables.length) {
				try {
					itemNames.put(name);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			// The runnable for each slot is reused, so its name and index are set just before
			// posting.
			showViewStackRunnables[curItemNameViewStackIndex].setName(name, curItemNameViewStackIndex);
			handler.post(showViewStackRunnables[curItemNameViewStackIndex]);
			curItemNameViewStackIndex++;
		}
	}
	
	public static void popUpItemName(String name, int quantity) {
		// For example ("Potion", 3) becomes "Potion 3".
		popUpItemName(name + " " + quantity);
	}

	public static void popUpItemNameNative(short[] unicode) {
		try {
			String name = new String(NdkTextLoader.shortArrayToByteArray(unicode), "UTF-16");
			popUpItemName(name);
			// The single-name form reports a quantity of 1 to the quick slot.
			NdkUiEventManager.updateQuickSlotItem(name, 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void popUpItemNameNative(short[] unicode, int quantity) {
		try {
			String name = new String(NdkTextLoader.shortArrayToByteArray(unicode), "UTF-16");
			popUpItemName(name, quantity);
			NdkUiEventManager.updateQuickSlotItem(name, quantity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void popUpMoneyNative(int quantity) {
		// The amount comes first and the resource text is appended, for example 50 becomes "50"
		// followed by that text.
		popUpItemName(quantity + res.getString(R.string.fence));
	}

	public static void popDownItemName() {
		handler.post(hideAllItemNameRunnable);
	}

	private static Runnable showWhaleSummonRunnable = new Runnable() {
		@Override
		public void run() {
			mapNameView.setText(whale);
			mapNameView.setVisibility(View.VISIBLE);
		}
	};
	
	private static Runnable hideWhaleSummonRunnable = new Runnable() {
		@Override
		public void run() {
			if(mapNameView.getVisibility() == View.VISIBLE) {
				mapNameView.setText(whale);
				whale = null;
				mapNameView.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	private static Runnable showMapNameRunnable = new Runnable() {
		@Override
		public void run() {
			mapNameView.setText(mapName);
			mapNameView.setVisibility(View.VISIBLE);
			// Cancelling the pending hide gives a new banner its full 1500 ms instead of ending on
			// an earlier timer.
			handler.removeCallbacks(hideMapNameRunnable);
			handler.postDelayed(hideMapNameRunnable, SHOW_TIME);
		}
	};
	
	private static Runnable hideMapNameRunnable = new Runnable() {
		@Override
		public void run() {
			// An active whale message keeps the banner visible, so a timed-out map name falls back
			// to the whale text.
			if(whale != null) {
				mapNameView.setText(whale);				
			}
			else if(mapNameView.getVisibility() == View.VISIBLE) {
				mapNameView.setVisibility(View.INVISIBLE);
			}
		}
	};

	private static Runnable hideItemNameRunnable = new Runnable() {
		@Override
		public void run() {
			// In the full case, the texts move down one slot, dropping slot 0. The top slot takes
			// the next queued name or is hidden, and the pass repeats after 1500 ms.
			if(curItemNameViewStackIndex > itemNameViews.length - 1) {
				for(int i = 0; i < itemNameViews.length-1; i++) {
					itemNameViews[i].setText(itemNameViews[i+1].getText().toString());
				}
				String name = itemNames.poll();
				if(name != null) {
					itemNameViews[itemNameViews.length - 1].setText(name);
				}
				else {
					itemNameViews[itemNameViews.length - 1].setVisibility(View.INVISIBLE);
					curItemNameViewStackIndex--;
				}
				handler.postDelayed(hideItemNameRunnable, SHOW_TIME);
			}
			else {
				// Texts shift down past the lines being dropped. For example, with 2 slots in use
				// and a duplicate count of 1, slot 0 takes slot 1's text, slots 0 and 1 are
				// hidden, and the count becomes 2 - 1 - 1 = 0.
				for(int i = 0; i < curItemNameViewStackIndex - duplicatedTimeCount; i++) {
					itemNameViews[i].setText(itemNameViews[i+1].getText().toString());
				}
				// If every line in use was shown in the same millisecond, all slots are cleared
				// and the queue and counters are reset.
				if(curItemNameViewStackIndex <= duplicatedTimeCount) {
					for(int i = 0; i < itemNameViews.length; i++) {
						itemNameViews[i].setVisibility(View.INVISIBLE);
					}
					curItemNameViewStackIndex = 0;
					duplicatedTimeCount = 0;
					itemNames.clear();
				}
				else {
					for(int i = curItemNameViewStackIndex - duplicatedTimeCount - 1; i < curItemNameViewStackIndex; i++) {
						itemNameViews[i].setVisibility(View.INVISIBLE);
					}
				}
				// One line, plus each duplicate, leaves the stack. The value is clamped at 0
				// because the reset branch above has already set it to 0.
				curItemNameViewStackIndex = curItemNameViewStackIndex - 1 - duplicatedTimeCount;
				if(curItemNameViewStackIndex < 0) curItemNameViewStackIndex = 0;
				duplicatedTimeCount = 0;
			}
		}
	};
	
	private static Runnable hideAllItemNameRunnable = new Runnable() {
		@Override
		public void run() {
			for(int i = 0; i < itemNameViews.length; i++) {
				itemNameViews[i].setVisibility(View.INVISIBLE);
			}
			curItemNameViewStackIndex = 0;
			duplicatedTimeCount = 0;
			itemNames.clear();
		}
	};

	private static class ProduceNameViewStaticRunnable implements Runnable {
		private String name;
		
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			try {
				itemNames.put(name);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static class ShowViewStackRunnable implements Runnable {
		private String name;
		private int index;
		
		public void setName(String name, int index) {
			this.name = name;
			this.index= index;
		}

		@Override
		public void run() {
			itemNameViews[index].setText(name);
			itemNameViews[index].setVisibility(View.VISIBLE);
			long curTime = System.currentTimeMillis();
			// items shown within the same millisecond are hidden together
			if(previousTime == curTime) {
				duplicatedTimeCount++;
			}
			previousTime = curTime;
			// Each shown line schedules its own hide pass, so several passes can be pending at
			// once, and each one removes lines.
			handler.postDelayed(hideItemNameRunnable, SHOW_TIME);
		}
	}
}
