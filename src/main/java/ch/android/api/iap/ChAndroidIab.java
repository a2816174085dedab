/*
 * Routes in-app purchases and restores through a shared ChInAppBilling instance and applies their
 * results to game state. All state is static, so init must run first: every other method uses
 * sIab, sDba and sUiHandler. A purchase is posted to the UI handler. Its callback either writes an
 * unlock flag to the database or adds cash points through the native layer, then logs the outcome
 * to a server. It then hands the result to the caller's listener on the UI thread and clears the
 * busy flags. Restores mark the same unlock flags and forward each result.
 */
package ch.android.api.iap;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import ch.android.api.network.ChHttp;
import ch.android.api.util.NativeHeapChecker;
import ch.android.lib.iab.ChInAppBilling;
import ch.android.lib.iab.ChOnPurchaseListener;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.lib.gsonobjects.SeedPoint;

import com.google.gson.Gson;

public class ChAndroidIab
{
	static Handler sUiHandler;
	static String sPhoneNumber;
	static ChInAppBilling sIab;
	static DBAdapter sDba;
	private static Activity sActivity;

	/**
	 * Listener for the current purchase or restore; each new call overwrites it, so the most
	 * recent caller receives the callbacks.
	 */
	static ChOnPurchaseListener sOpl;
	/**
	 * Non-null while a purchase is pending; popUpPurchaseDlg ignores new requests until the
	 * purchase callback clears it.
	 */
	static Product sProduct;
	/**
	 * Set while billing is in progress so that a purchase and a restore do not start on top of
	 * each other.
	 */
	static boolean isRunBilling = false;
	
	public static void init(Activity activity, String phoneNumber, Handler uiHandler, DBAdapter dba, ChInAppBilling iab)
	{
		sActivity = activity;
		sPhoneNumber = phoneNumber;
		sUiHandler = uiHandler;
		sDba = dba;
		sIab = iab;
	}
	
	/**
	 * Public entry for a purchase: it wraps the arguments in a Product and defers to the private
	 * overload. That overload ignores the call while another purchase is pending.
	 */
	public static void popUpPurchaseDlg(String productId, boolean isManagedItem, String key, int value, ChOnPurchaseListener opl)
	{
		popUpPurchaseDlg(new Product(productId, isManagedItem, key, value), opl);
	}

	/**
	 * Replays items already owned, returning at once when billing is unsupported or another
	 * operation is running. Each restored id with result 0 sets its database unlock flag. Every
	 * result, successful or not, is passed to opl on the UI thread.
	 */
	public static void restoreManagedItems(ChOnPurchaseListener opl)
	{
		if (!sIab.checkBillingSupported() || isRunBilling)
			return;
		
		isRunBilling = true;
		sOpl = opl;
		sIab.restore(new ChOnPurchaseListener() {
			public void onPurchased(final int result, final String id, final int quantity)
			{
				// 0: purchased
				if (result == 0)
				{
					if (id.equalsIgnoreCase("item_colosseum_unlock"))
					{
						sDba.setPurchase("COLOSSEUM", true);
					}
					else if (id.equalsIgnoreCase("item_warpgate_unlock"))
					{
						sDba.setPurchase("WARPGATE", true);
					}
				}
				sUiHandler.post(new Runnable() {
					public void run()
					{
						sOpl.onPurchased(result, id, quantity);
					}
				});
			}
		});
		// Cleared as soon as restore(...) returns, without waiting for the per-item callbacks.
		isRunBilling = false;
	}

	// ---------- private method ---------- // 
	private static void popUpPurchaseDlg(final Product product, ChOnPurchaseListener opl)
	{
		// Only one purchase may be pending; while sProduct is set the call does nothing, not even
		// replacing the listener.
		if (sProduct == null)
		{
			sProduct = product;
			sOpl = opl;
			
			if (sIab.checkBillingSupported() && !isRunBilling)
			{
				isRunBilling = true;
				// purchase is started from the UI handler's thread, and its listener runs all of
				// the result handling below.
				sUiHandler.post(new Runnable() {
					public void run()
					{
						sIab.purchase(sProduct, new ChOnPurchaseListener() {
							public void onPurchased(final int result, final String id, final int quantity) 
							{
								Log.d("KD", id);
								
								boolean isOk = true;
								// Result codes as logged: 0 purchased, 1 not purchased, 2
								// refunded, 3 timeout; every code other than 0 ends with isOk
								// false.
								switch(result)
								{
								case 0:
									Log.d("IAB", "ChOnPurchaseListener.RESULT_PURCHASED");
									
									// Managed status and the database key come from the id the
									// store returns, not from the Product fields; only the two
									// unlock ids count as managed.
									boolean isManagedItem = false;
									String dbKey = null;
									if (id.equalsIgnoreCase("item_colosseum_unlock"))
									{
										isManagedItem = true;
										dbKey = "COLOSSEUM";
									}
									else if (id.equalsIgnoreCase("item_warpgate_unlock"))
									{
										isManagedItem = true;
										dbKey = "WARPGATE";
									}
									
									if (isManagedItem)
									{
										// A false return from setPurchase marks the purchase as
										// failed even though the store reported success.
										if (sDba.setPurchase(dbKey, true))
										{
											Log.d("KD", id + " is purchased." + dbKey);
										}
										else
										{
											Log.d("KD", id + " is failed. db write fail.");
											isOk = false;
										}
									}
									else
									{
										boolean isSave = false;
										
										// Consumable purchase: the store-reported quantity is
										// added to the hero's cash points, e.g. 500 current plus
										// quantity 100 gives 600. The total is written back to
										// native state and then saved; a failed save sets isOk
										// false.
										int points = quantity;
										HeroStatus heroStatus = NdkUiEventManager.callNativeGetHeroInfo();
										heroStatus.setCashPoins(heroStatus.getCashPoints() + points);
										NdkUiEventManager.callNativeCalHeroInfo(heroStatus);
										isSave = NdkUiEventManager.saveGame();
										
										if (isSave)
										{
											Log.d("KD", id + " is purchased.");
										}
										else
										{
											Log.d("KD", id + " is failed. db write fail.");
											isOk = false;
										}
									}
									break;
								case 1:
									Log.d("IAB", "ChOnPurchaseListener.RESULT_NOT_PURCHASED");
									isOk = false;
									break;
								case 2:
									Log.d("IAB", "ChOnPurchaseListener.RESULT_REFUNDED");
									isOk = false;
									break;
								case 3:
									Log.d("IAB", "ChOnPurchaseListener.RESULT_TIMEOUT");
									isOk = false;
									break;
								case 5:
									Log.d("IAB", "ChOnPurchaseListener.RESULT_REFUNDED");
									isOk = false;
									break;
								default:
									Log.d("IAB", "unknown error");
									isOk = false;
									break;
								}
								
								// send purchase data to server
								if (result == 0 && isOk)
								{
									Thread thread = new Thread(new Runnable() {
										public void run()
										{
											Gson gson = new Gson();
											boolean result = ChHttp.post("http://game-server.example/seedpointlog", gson.toJson(new SeedPoint(sPhoneNumber, Build.MODEL, "true/Seed3And/" + id, quantity)));
											Log.d("IAB", "send purchase data to server : " + result);
										}
									});
									thread.run();
								}
								else if (result == 0 && !isOk)
								{
									Thread thread = new Thread(new Runnable() {
										public void run()
										{
											Gson gson = new Gson();
											boolean result = ChHttp.post("http://game-server.example/seedpointlog", gson.toJson(new SeedPoint(sPhoneNumber, Build.MODEL, "false/Seed3And/" + id, quantity)));
											Log.d("IAB", "send purchase data to server : " + result);
										}
									});
									thread.run();
								}
								// Three seconds later the billing object is asked to check its
								// progress dialog.
								sUiHandler.postDelayed(new Runnable() {
									public void run()
									{
										Log.d("IAB", "sUiHandler.postDelayed");
										sIab.checkProgressDialog();
									}
								}, 3000);
								// The caller's listener receives the raw result code on the UI
								// thread, whatever the outcome.
								sUiHandler.post(new Runnable() {
									public void run()
									{
										sOpl.onPurchased(result, id, quantity);
									}
								});								
								
								// Clearing both flags here, at the end of the callback, is what
								// allows the next purchase to start.
								isRunBilling = false;
								sProduct = null;
							}
						});
					}
				});
			}

			// Runs on every accepted call, whether or not billing was actually started.
			NativeHeapChecker.log();
		}
	}
}
