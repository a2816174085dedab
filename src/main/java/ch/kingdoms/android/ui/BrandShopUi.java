/*
 * Builds the game's shop menu and the pop-up screens it opens: a menu of five buttons leads to a
 * help tip, a point-purchase list, a paid-content gallery, an offer wall or an item store. Every
 * screen reads the static activity set by init, so init must run before getView or any pop-up is
 * built. ChViewGen's event layer level filters clicks: the menu reacts only at level 1, and the
 * point list's own click handler only at level 2. Point and content purchases go through
 * ChAndroidIab. Store items are bought through NdkUiEventManager with the hero's cash points, and
 * the balance is re-read from native state after each success to refresh the label.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ch.android.api.iap.ChAndroidIab;
import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChInvenAndInfoView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChPaidContentView;
import ch.android.api.ui.ChPopUpMenuView;
import ch.android.api.ui.ChPopUpTradeItemView;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextSlimButton;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.android.lib.iab.ChOnPurchaseListener;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.R;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

public class BrandShopUi {
	
	/**
	 * Ids for the five menu buttons. A single switch in getView dispatches on them, so they must
	 * stay distinct from each other.
	 */
	private static final int ID_WHAT_POINT = 99;
	private static final int ID_BUY_POINT = ID_WHAT_POINT + 1;
	private static final int ID_BUY_CONTENT = ID_WHAT_POINT + 2;
	private static final int ID_BRAND_SHOP = ID_WHAT_POINT + 3;
	private static final int ID_EARN_POINTS = ID_WHAT_POINT + 4;
	
	/**
	 * Static and shared by all instances. It is null until init is called, and every
	 * screen-building method dereferences it.
	 */
	private static Activity ACTIVITY;
	/**
	 * Set to the OpenFeint user id on each offer-wall click and handed to SponsorPay. It stays
	 * null until that first click.
	 */
	public static String userId = null;
	
	public static 
	void init(Activity _activity) {
		ACTIVITY = _activity;
	}
	
	private final DisplayInfo DI;
	private final View.OnClickListener backBtnOnClickListener;
	
	/**
	 * The display metrics size every pop-up. The listener is attached to the menu view returned by
	 * getView.
	 */
	public BrandShopUi(DisplayInfo _di, View.OnClickListener _ocl) {
		DI = _di;
		backBtnOnClickListener = _ocl;
	}
	
	public View getView() {
		Context context = ACTIVITY.getApplicationContext();
		ChTextSlimButton whatPointBtn = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(143));
		whatPointBtn.setId(ID_WHAT_POINT);
		ChTextSlimButton buyPointBtn = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(144));
		buyPointBtn.setId(ID_BUY_POINT);
		ChTextSlimButton earPointBtn = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn,context.getResources().getString(R.string.earn_points));
		earPointBtn.setId(ID_EARN_POINTS);
		ChTextSlimButton buyContentBtn = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(145));
		buyContentBtn.setId(ID_BUY_CONTENT);
		ChTextSlimButton brandShopBtn = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(146));
		brandShopBtn.setId(ID_BRAND_SHOP);
		
		// Each button gets its own listener instance, but all run the same switch on the id
		// assigned above.
		View [] views = {buyContentBtn, whatPointBtn, buyPointBtn, earPointBtn, brandShopBtn};
		for (View view:views) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored unless the event layer level is exactly 1. At any other
					// level this menu does nothing.
					if (ChViewGen.getEventLayerLevel() == 1) {
					switch(v.getId()) {
					case ID_BUY_CONTENT:{
						popUpContents();
					}break;
					case ID_WHAT_POINT:{
						ChViewGen.popUpGameTipView(ACTIVITY, DI, NdkTextLoader.getGameMenuTxt(147), false);
					}break;
					case ID_BUY_POINT:{
						popUpBuyPoint();
					}break;
					case ID_BRAND_SHOP:{
						popUpBrandShop();
					}break;
					
					case ID_EARN_POINTS:{
						// The offer wall needs a logged-in user because the OpenFeint id becomes
						// the SponsorPay user. Otherwise a toast is shown and the handler returns
						// early.
						if (!OpenFeint.isUserLoggedIn()) {
							Toast.makeText(ACTIVITY, R.string.login_openfeint, Toast.LENGTH_SHORT).show();
							return;
						}
						
						userId = OpenFeint.getCurrentUser().userID();
						
						Intent i = SponsorPayPublisher.getIntentForOfferWallActivity(ACTIVITY.getApplicationContext(), userId);
						// Launched for a result with request code 0xff, which is 255.
						ACTIVITY.startActivityForResult(i, 0xff);
                        
					}break;
					default:
						break;
					}
					}
				}
			});
		}
		ChPopUpMenuView brandShopView = new ChPopUpMenuView(context, DI, R.drawable.brandshop_txt, R.drawable.popup_big_bg, views, null);
		brandShopView.setOnClickListener(backBtnOnClickListener);		
		return brandShopView;
	}

	/**
	 * Shared between popUpBuyPoint and its purchase callback. Each call to popUpBuyPoint replaces
	 * it, so a callback updates the most recently built label.
	 */
	private ChTextView cashPointView;
	private void popUpBuyPoint() {
		Context context = ACTIVITY.getApplicationContext();
		ChTextSlimButton btn1 = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(148));
		// Each button's id is also its point amount, and the click handler reads the id back as
		// cashPoint. For example, btn3 has id 3600, which maps to the sku "item_point_3600".
		btn1.setId(1000);
		ChTextSlimButton btn2 = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(149));
		btn2.setId(2200);
		ChTextSlimButton btn3 = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(150));
		btn3.setId(3600);
		ChTextSlimButton btn4 = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(151));
		btn4.setId(6000);
		ChTextSlimButton btn5 = new ChTextSlimButton(context, R.drawable.longup_btn, R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(152));
		btn5.setId(14000);
		
		View [] views = {btn5, btn4, btn3, btn2, btn1};
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cashPoint = v.getId();
				String sku;
				// The default branch covers 14000 and any other id, so an unexpected id still
				// resolves to "item_point_14000".
				switch(cashPoint) {
				case 1000:{
					sku = "item_point_1000";
				}break;
				case 2200:{
					sku = "item_point_2200";
				}break;
				case 3600:{
					sku = "item_point_3600";
				}break;
				case 6000:{
					sku = "item_point_6000";
				}break;
				default:{
					sku = "item_point_14000";
				}
				}
				
				// The point amount is passed into the dialog call. On result 0 the balance is
				// re-read from the native hero state rather than added to locally, so the label
				// shows whatever native code now holds.
				ChAndroidIab.popUpPurchaseDlg(sku, false, null, cashPoint, new ChOnPurchaseListener() {
					@Override
					public void onPurchased(int result, String item_id, int quantity) {
						if (result == 0) {
							HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
							cashPointView.setText(String.valueOf(hero.getCashPoints()));
							
							String itemStr = NdkTextLoader.getGameMenuTxt(205);
							
							Toast.makeText(ACTIVITY, itemStr, Toast.LENGTH_SHORT).show();							
						}
					}
				});
			}
		};
		
		for (View view:views) {
			view.setOnClickListener(ocl);
		}
		
		
		ChPopUpMenuView pucv = new ChPopUpMenuView(context, DI, 0, R.drawable.buypoint_bg, views, null);
		// Only the view with id 10052 (the id BrandShopView gives its close button) closes this
		// pop-up, and only at event layer level 2.
		pucv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ChViewGen.getEventLayerLevel() == 2) {
					switch(v.getId()) {
					case 10052:{
						ChViewGen.closePopUpView();
					}break;
					default:
						break;
					}
				}
			}
		});
		
		cashPointView = new ChTextView(context);
		cashPointView.setTextColor(Color.BLACK);
		cashPointView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
		cashPointView.setText(String.valueOf(hero.getCashPoints()));
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins scale with density. With density 1.5, a text size of 20 and a background 300
		// pixels high: leftMargin is 63, and topMargin is 300 - (int)(1.5*36) = 246.
		rlp.leftMargin = (int) (DI.density*42f);
		rlp.topMargin = BmpUtil.getBmpHeight(ACTIVITY.getResources(), R.drawable.buypoint_bg) 
							- (int) (DI.density*(cashPointView.getTextSize() + 16f));
		pucv.addView(cashPointView, rlp);
		
		// The label is added before the pop-up is shown, so the balance is visible as soon as it
		// opens.
		ChViewGen.popUp(ACTIVITY, pucv);
	}
	
	private void popUpBrandShop() {
		// A new store view is built on each click, so the store items and cash are re-read from
		// native code every time.
		BrandShopView bsv = new BrandShopView(ACTIVITY.getApplicationContext());
		ChViewGen.popUp(ACTIVITY, bsv);
	}
	
	private void popUpContents() {
		ContentsGalleryView cgv = new ContentsGalleryView(ACTIVITY.getApplicationContext());
		ChViewGen.popUp(ACTIVITY, cgv);
	}

	/**
	 * Shows two paid-content cards side by side in a scrolling gallery, with a restore button
	 * pinned to the bottom-left corner.
	 */
	private class ContentsGalleryView extends ChRelativeLayout {
		public ContentsGalleryView(Context context) {
			super(context);
			View.OnClickListener listener;
			DBAdapter db = DBAdapter.getInstance();
			
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view id 10053 starts a purchase check. Any other id closes the pop-up.
					if (v.getId() == 10053) {
						checkPurchase("item_warpgate_unlock", "WARPGATE");
					} else {
						ChViewGen.closePopUpView();
					}
				}
			};
			
			// The stored purchase flag for "WARPGATE" is read once here, when the card is built.
			ChPaidContentView warpgate = new ChPaidContentView(context, DI, NdkTextLoader.getGameMenuTxt(276),
																NdkTextLoader.getGameMenuTxt(278), R.drawable.warpgate
																, R.drawable.betina, db.isPurchased("WARPGATE"), listener);
			warpgate.startAnimation();
			
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == 10053) {
						checkPurchase("item_colosseum_unlock", "COLOSSEUM");
					} else {
						ChViewGen.closePopUpView();
					}
				}
			};
			
			ChPaidContentView colosseum = new ChPaidContentView(context, DI, NdkTextLoader.getGameMenuTxt(279),
																NdkTextLoader.getGameMenuTxt(281), R.drawable.colosseum
																, R.drawable.nechayeff, db.isPurchased("COLOSSEUM"), listener);
			colosseum.startAnimation();
			
			View [] views = {warpgate, colosseum};
			// The gallery has no adapter until initAdapter is called, so that call must follow
			// construction.
			ChItemGallery cig = new ChItemGallery(context, views);
			cig.initAdapter();
			cig.setSpacing((int) (5f*DI.density));
			
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			
			addView(cig, rlp);
			
			ChTextSlimButton restoreBtn = new ChTextSlimButton(context, R.drawable.medium_up_btn, R.drawable.medium_down_btn, 
					context.getResources().getString(R.string.restore));
			restoreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// On result 0 a toast names the restored content by its menu text. Item ids
					// other than the two unlock skus are ignored, and the match is
					// case-insensitive.
					ChAndroidIab.restoreManagedItems(new ChOnPurchaseListener() {
						@Override
						public void onPurchased(int result, String item_id, int quantity) {
							if (result == 0) {
								if(item_id.equalsIgnoreCase("item_colosseum_unlock")){
									Toast.makeText(ACTIVITY, NdkTextLoader.getGameMenuTxt(279)
											+ACTIVITY.getResources().getString(R.string.restore_complete), Toast.LENGTH_SHORT).show();
								} else if (item_id.equalsIgnoreCase("item_warpgate_unlock")) {
									Toast.makeText(ACTIVITY, NdkTextLoader.getGameMenuTxt(276)
											+ACTIVITY.getResources().getString(R.string.restore_complete), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			});
			rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(ALIGN_PARENT_BOTTOM);
			rlp.addRule(ALIGN_PARENT_LEFT);
			rlp.bottomMargin = (int)(5f*DI.density);
			rlp.leftMargin = (int)(5f*DI.density);
			
			addView(restoreBtn, rlp);
		}
		
		/**
		 * A Gallery whose items are a fixed array of views built up front, not views inflated on
		 * demand.
		 */
		class ChItemGallery extends Gallery {
			private final View [] views;
			
			public ChItemGallery(Context context, View [] views) {
				super(context);
				
				this.views = views;
			}
			
			public void initAdapter() {
				super.setAdapter(new PurchaseAdapter());
			}
			
			class PurchaseAdapter extends BaseAdapter {
				public PurchaseAdapter() {
				}
		
				@Override
				public int getCount() {
					return views.length;
				}
		
				@Override
				public Object getItem(int _position) {
					return _position;
				}
		
				@Override
				public long getItemId(int _position) {
					return _position;
				}
		
				/**
				 * Returns the prebuilt view and ignores the recycled _view. The position must lie
				 * in 0..views.length-1.
				 */
				@Override
				public View getView(final int _position, View _view, ViewGroup _parent) {
					return views[_position];
				}
			}
		
		}
	}
	
	
	/**
	 * Store pop-up: a title over an inventory grid with the cash balance, plus a close button in
	 * the top-right corner. Its size is taken from the store background bitmap.
	 */
	private class BrandShopView extends ChRelativeLayout {
		private final ChInvenAndInfoView INVEN_INFO_VIEW;
		private final ChTextView CASH_VIEW;
		/**
		 * Field initializers run after super() but before the rest of the constructor body, so the
		 * items are ready when update is called below.
		 */
		private final Inven.Item [] STORE_ITEMS = NdkUiEventManager.callNativeBrandShopInven().getItems();
		
		public BrandShopView(Context context) {
			super(context);
			
			INVEN_INFO_VIEW = new ChInvenAndInfoView(context, DI, 6, new View.OnClickListener() {
				// Set while a dialog opened from this listener is showing, so a second tap cannot
				// stack another dialog. Each dialog's dismiss handler clears it.
				private boolean isPopUped = false;
				
				@Override
				public void onClick(final View v) {
					if (isPopUped)
						return;
					
					final int id = v.getId();
					final Inven.Item selectedItem = INVEN_INFO_VIEW.getSelectedItem();
					// Only the view with id 10065 triggers a purchase flow. Other ids are ignored.
					if (id == 10065) {
						final int count = 1;
						final int itemID = selectedItem.num;
						DBAdapter db = DBAdapter.getInstance();
						// Item 267 is blocked when no bag is purchasable. Item 275 is blocked when
						// auto routing is already bought for the current save slot, or when the
						// item is held. Items 276 and 277 are blocked when held. A blocked item
						// shows message 283.
						if ((selectedItem.num == 267 && !NdkUiEventManager.isPurcahsableBag() ) ||
							(selectedItem.num == 275 && (db.isPurchaseAutoRouting(NdkUiEventManager.getCurrentSaveSlotIndex()) ||
										NdkUiEventManager.isItemExist(selectedItem.num))) ||
							((selectedItem.num == 277 || selectedItem.num == 276) && NdkUiEventManager.isItemExist(selectedItem.num))) 
						{
							ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(283), new View.OnClickListener() {
								boolean isClicked = false;
								@Override
								public void onClick(View v) {
									if (isClicked)
										return;
									
									isClicked = true;
									ChViewGen.closePopUpView();
									isPopUped = false;
								}
							});
							isPopUped = true;
						} else if (NdkUiEventManager.isBuyableBrandItem(itemID, count)) {
							HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
							// If cash is short, nothing is shown and the guard stays false. For
							// example, with 100 points and a price of 150 the tap does nothing.
							if (hero.getCashPoints() >= selectedItem.cashBuyPrice) {
								final ChPopUpTradeItemView busiv = 
										ChViewGen.popUpTradeItemView(ACTIVITY, DI, hero.getCashPoints(), 15, selectedItem, null, null);
								
								busiv.setOnClickListener(new View.OnClickListener() {
									private boolean isClick = false;
									
									@Override
									public void onClick(View v) {
										if (isClick)
											return;
										
										isClick = true;
										// Id 10050 confirms the purchase. Any other id closes the
										// dialog without buying. A native result of -1 or lower
										// counts as failure.
										if (v.getId() == 10050) {
											int cnt = busiv.getQuantity();
											if (NdkUiEventManager.callNativeBuyBrandItem(selectedItem.index, cnt) > -1) {
												// The game is saved right after a successful native
												// purchase, before the balance label is refreshed.
												NdkUiEventManager.saveGame();
												
												HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
												CASH_VIEW.setText(String.valueOf(hero.getCashPoints()));
												Toast.makeText(ACTIVITY, ACTIVITY.getResources().getString(R.string.item_purchase_success), Toast.LENGTH_LONG).show();
								    
									        } else {
												Toast.makeText(ACTIVITY, NdkTextLoader.getGameMenuTxt(157), Toast.LENGTH_LONG).show();
											}
										}
										
										// Runs on every path, so the dialog always closes and the
										// outer guard is released.
										ChViewGen.closePopUpView();
										isPopUped = false;
									}
								});
								
								isPopUped = true;
							}
						} else if (NdkUiEventManager.isItemExist(itemID)) {
							ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(83), new View.OnClickListener() {
								boolean isClicked = false;
								@Override
								public void onClick(View v) {
									if (isClicked)
										return;
									
									isClicked = true;
									ChViewGen.closePopUpView();
									isPopUped = false;
								}
							});
							isPopUped = true;
						} else {
							ChViewGen.popUpOkView(ACTIVITY, R.string.inven_full, new View.OnClickListener() {
								boolean isClicked = false;
								@Override
								public void onClick(View v) {
									if (isClicked)
										return;
									
									isClicked = true;
									ChViewGen.closePopUpView();
									isPopUped = false;
								}
							});
							isPopUped = true;
						}
					}
				}
			});
			
			// Fills the grid with the store's items. The first argument is passed as null.
			INVEN_INFO_VIEW.update(null, STORE_ITEMS);
			
			CASH_VIEW = new ChTextView(context);
			CASH_VIEW.setBackgroundResource(R.drawable.cash_bg);
			CASH_VIEW.setGravity(Gravity.CENTER);
			HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
			CASH_VIEW.setText(String.valueOf(hero.getCashPoints()));
			LinearLayout.LayoutParams lllp;
			RelativeLayout.LayoutParams rlp;
			{ // top title
				ChTextView tv = new ChTextView(context);
				
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(TextPaints.TYPE_FACE_BOLD);
				tv.setTextColor(Color.YELLOW);
				tv.setText(NdkTextLoader.getGameMenuTxt(65));
				tv.setBackgroundResource(R.drawable.storeinner_top_bg);
				
				ChLinearLayout ll = new ChLinearLayout(context);		
				ll.setOrientation(LinearLayout.VERTICAL);
				
				lllp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				lllp.gravity = Gravity.CENTER;
				ll.addView(tv, lllp);
						
				ChLinearLayout ml = new ChLinearLayout(context);
				ml.setOrientation(LinearLayout.VERTICAL);
				ml.setBackgroundResource(R.drawable.storeinner_bottom_bg);
				
				lllp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				ml.addView(INVEN_INFO_VIEW, lllp);
				
				
				lllp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				lllp.gravity = Gravity.CENTER;
				ml.addView(CASH_VIEW, lllp);
				
				ll.addView(ml);	
				
				rlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);		
				rlp.addRule(CENTER_IN_PARENT);
				
				addView(ll, rlp);			
			}
			
			{
				rlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);		
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				// The level is read while the view is built, before it is popped up, and the close
				// check compares against it.
				final int level = ChViewGen.getEventLayerLevel();
				ChImageButton closeBtn = new ChImageButton(context, R.drawable.close_btn, R.drawable.close_btn);
				closeBtn.setId(10052);
				closeBtn.setOnClickListener(new OnClickListener() {
					boolean isClosed = false;
					@Override
					public void onClick(View v) {
						if (isClosed)
							return;
						
						// Closes only when this view's layer is on top. Built at level 1, it acts
						// only at level 2, so a tap while a trade dialog is open on top is
						// ignored.
						if (level + 1 != ChViewGen.getEventLayerLevel())
							return;
						
						isClosed = true;
						ChViewGen.closePopUpView();
					}
				});
				
				addView(closeBtn, rlp);
			}
		}	
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// super runs so the children still get measured. The view's own size is then forced to
			// the store background bitmap's width and height.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), R.drawable.store_bg),
								 BmpUtil.getBmpHeight(getResources(), R.drawable.store_bg));
		}
	}
	
	/**
	 * Public and static, so any screen can call it once init has set the activity. The key selects
	 * the stored purchase flag, and itemName is the sku sent to the purchase dialog.
	 */
	public static void checkPurchase(final String itemName, final String key) {
		DBAdapter db = DBAdapter.getInstance();
		boolean isPurchased = db.isPurchased(key);
		
		if (isPurchased) {
			// An already-owned item only triggers message 157, and no dialog opens.
			Toast.makeText(ACTIVITY, NdkTextLoader.getGameMenuTxt(157), Toast.LENGTH_LONG).show();
		} else {
			// The key is passed through with true and a quantity argument of 0. This method shows
			// a toast on result 0 but writes nothing to the database itself.
			ChAndroidIab.popUpPurchaseDlg(itemName, true, key, 0, new ChOnPurchaseListener() {
				@Override
				public void onPurchased(int result, String item_id, int quantity) {
					if (result == 0) {
						Toast.makeText(ACTIVITY, NdkTextLoader.getGameMenuTxt(297), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
