/*
 * Shows a store window where the hero buys store items or sells inventory items. It uses snapshots
 * of hero info, store items and inventory items that are fetched from native code when the object
 * is created. StoreView shows the item grid, and clicking an item puts that item's info panel on
 * the right. The panel's clicks come back to StoreUi.onClick. At event layer 0 those clicks open a
 * trade popup; at layer 1 the popup's confirm calls buyItem or sellItem and then refreshes money
 * or inventory. isPopUp, isBuy and selectedItem carry state between the two layers.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChBackButton;
import ch.android.api.ui.ChInvenView;
import ch.android.api.ui.ChItemInfoView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChPopUpTradeItemView;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

public class StoreUi implements View.OnClickListener {
	/**
	 * Snapshot of hero info used for the money display and the trade popups; only refresh replaces
	 * it.
	 */
	private HeroStatus HERO = NdkUiEventManager.callNativeGetHeroInfo();
	private final Inven.Item[] STORE_ITEMS = NdkUiEventManager.callNativeStoreInven().getItems();
	/**
	 * Inventory snapshot. refreshInven replaces it after a sale, so later popups and existItem see
	 * the current items.
	 */
	private Inven.Item[] INVEN_ITEMS = NdkUiEventManager.callNativeGetInven().getItems();

	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final ChRelativeLayout LAYOUT;
	private final StoreView STORE_VIEW;
	private ChPopUpTradeItemView tradeItemView;

	/**
	 * Buy or Sell
	 */
	private boolean isBuy;
	
	/**
	 * selected item
	 */
	private Inven.Item selectedItem;
	
	/**
	 * is a popup shown
	 */
	private boolean isPopUp = false;
	
	/**
	 * Constructs StoreUi
	 * 
	 * @param _activity
	 * @param _di
	 * @param _name
	 * @param _isBuy
	 */
	public StoreUi(final Activity _activity, final DisplayInfo _di,
			final String _name, final boolean _isBuy) {
		ACTIVITY = _activity;
		DI = _di;

		final Context context = _activity.getApplicationContext();
		LAYOUT = new ChRelativeLayout(context);

		// StoreView is built after DI is assigned, because its constructor reads DI.density and
		// the outer snapshots.
		STORE_VIEW = new StoreView(context, _name, _isBuy);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		LAYOUT.addView(STORE_VIEW, rlp);
	}

	/**
	 * @return the view
	 */
	public View getView() {
		return LAYOUT;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		
		// Level 0 handles the store window and the item panel, and level 1 handles the trade
		// popup; clicks at any other level are ignored.
		switch(ChViewGen.getEventLayerLevel()){
		case 0:
			// While a popup is open, level-0 clicks are dropped so that a second popup cannot be
			// opened.
			if(isPopUp)
				return;
		
			switch (id) {
			case 10052:
				// Close button: the layout detaches itself from its parent, if it has one, before
				// MainStateUi.showStoreUi is called.
				ViewGroup vg = (ViewGroup) LAYOUT.getParent();
				if (vg != null)
					vg.removeView(LAYOUT);
				MainStateUi.showStoreUi(ACTIVITY, DI);
				break;
			case 10065:
				// Buy uses the item last picked in StoreView, and does nothing if no item is
				// picked. isBuy records the mode for the confirm branch.
				this.selectedItem = STORE_VIEW.getSelectedItem();
				if (selectedItem != null){
					isBuy = true;
					tradeItemView =  
						ChViewGen.popUpTradeItemView(ACTIVITY, DI, HERO.getMoney(), isBuy, selectedItem, INVEN_ITEMS, this);
					isPopUp = true;
				}
				break;
			case 10066:
				this.selectedItem = STORE_VIEW.getSelectedItem();
				if (selectedItem != null){
					// Equipped items are not offered for sale; a message popup is shown instead.
					if(selectedItem.equiped){
						ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(86),
								new View.OnClickListener() {
									// One-shot guard, so repeated taps on OK close only one popup.
									private boolean isClicked = false;
									@Override
									public void onClick(View v) {
										if(!isClicked){
											isClicked = true;
											ChViewGen.closePopUpView();
											isPopUp = false;
										}
									}
						});
						isPopUp = true;
					}else{
						isBuy = false;
						tradeItemView = ChViewGen.popUpTradeItemView(ACTIVITY, DI, HERO.getMoney(), isBuy, selectedItem, INVEN_ITEMS, this);
						isPopUp = true;
					}
				}
				break;
			default:
				break;
			}			
			break;
		case 1:
			// Level-1 clicks are accepted only while this class has a popup open.
			if(!isPopUp)
				return;
			
			switch (id) {
			case 10050:
				if (isBuy) {
					// buyItem result 0 closes the trade popup and refreshes the money. Results 1,
					// 2 and 3 each put a message popup on top of the trade popup. Any other value
					// leaves the trade popup open.
					final int result 
						= NdkUiEventManager
							.buyItem(selectedItem.index, tradeItemView.getQuantity());
					
					switch (result) {
					case 0:	// success
						ChViewGen.closePopUpView();
						refresh();
						isPopUp = false;
						break;
					case 1:
						ChViewGen.popUpOkView(ACTIVITY, R.string.confirm_no_money, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Two closes: first the message popup, then the trade popup
								// beneath it.
								ChViewGen.closePopUpView();
								ChViewGen.closePopUpView();
								isPopUp = false;
							}
						});
						break;
					case 2:
						ChViewGen.popUpOkView(ACTIVITY, R.string.inven_full, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ChViewGen.closePopUpView();
								ChViewGen.closePopUpView();
								isPopUp = false;
							}
						});
						break;
					case 3:
						ChViewGen.popUpOkView(ACTIVITY, R.string.confirm_buyitem_itemnocount, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ChViewGen.closePopUpView();
								ChViewGen.closePopUpView();		
								isPopUp = false;
							}
						});
						break;
					}
				} else {
					// Money and inventory are reloaded only when the sale succeeds, but the popup
					// closes either way.
					final boolean result = NdkUiEventManager.sellItem(selectedItem.index, tradeItemView.getQuantity());
					if(result){
						refresh();
						STORE_VIEW.refreshInven();
					}
						
					ChViewGen.closePopUpView();
					isPopUp = false;
				}
				break;
			case 10051:
				ChViewGen.closePopUpView();
				isPopUp = false;
				break;
			default:
				break;
			}
			break;
		}		
	}
	
	/**
	 * Scans the current inventory snapshot for an item with a matching num; returns false for an
	 * empty inventory.
	 */
	public boolean existItem(final int _num){
		for(Inven.Item item : INVEN_ITEMS)
			if(item.num == _num)
				return true;
		return false;
	}
	
	
	/**
	 * StoreView
	 *
	 */
	private class StoreView extends ChRelativeLayout implements View.OnClickListener {
		private final ChTextView TITLE_VIEW;
		private final ChInvenView INVEN_VIEW;
		private final ChLinearLayout INFO_LAYOUT;
		private final ChTextView MONEY_VIEW;
		/**
		 * Chooses the grid source: store items when buying, or inventory items together with
		 * equipped items when selling.
		 */
		private final boolean IS_BUY;
		private Inven.Item selectedItem;

		/**
		 * Constructs StoreView
		 * 
		 * @param _context
		 * @param _title
		 * @param _isBuy
		 */
		public StoreView(Context _context, final String _title,
				final boolean _isBuy) {
			super(_context);

			IS_BUY = _isBuy;

			super.setBackgroundResource(R.drawable.store_bg);

			ChLinearLayout mainLayout = new ChLinearLayout(_context);
			mainLayout.setOrientation(LinearLayout.VERTICAL);

			// Title View
			TITLE_VIEW = new ChTextView(_context);
			TITLE_VIEW.setText(_title);
			TITLE_VIEW.setGravity(Gravity.CENTER);
			TITLE_VIEW.setBackgroundResource(R.drawable.storeinner_top_bg);
			TITLE_VIEW.setTypeface(TextPaints.TYPE_FACE_BOLD);
			TITLE_VIEW.setTextColor(Color.YELLOW);			

			if (_isBuy) {
				INVEN_VIEW = new ChInvenView(_context, null, STORE_ITEMS,
						DI.density);
			} else {
				INVEN_VIEW = new ChInvenView(_context, 
						NdkUiEventManager.callNativeGetEquipItems(), INVEN_ITEMS,
						DI.density);
				INVEN_VIEW.update(-268435391, 4);
			}
			// padding left, top, right, bottom
			INVEN_VIEW.setPadding((int) (15 * DI.density),
					(int) (12 * DI.density), (int) (5 * DI.density), 0);
			INVEN_VIEW.update();
			INVEN_VIEW.setOnClickListener(this);

			INFO_LAYOUT = new ChLinearLayout(_context);
			INFO_LAYOUT.setBackgroundResource(R.drawable.equipinfo_top_bg);			
			
			MONEY_VIEW = new ChTextView(_context);
			MONEY_VIEW.setText(String.valueOf(HERO.getMoney()));
			MONEY_VIEW.setGravity(Gravity.CENTER);
			MONEY_VIEW.setBackgroundResource(R.drawable.money_bg);			
			MONEY_VIEW.setTextSize(TextPaints.getSmallSize());
			MONEY_VIEW.setTypeface(TextPaints.TYPE_FACE_BOLD);
			MONEY_VIEW.setTextColor(Color.WHITE);

			mainLayout.addView(TITLE_VIEW);
			ChLinearLayout row = new ChLinearLayout(_context); 
			row.setOrientation(LinearLayout.HORIZONTAL);
			// The grid gets a fixed 172 by 148 dp box, which is 258 by 222 px at density 1.5.
			row.addView(INVEN_VIEW, new RelativeLayout.LayoutParams((int) (172 * DI.density), (int) (148 * DI.density)));
			row.addView(INFO_LAYOUT);
			mainLayout.addView(row);
			
			LinearLayout.LayoutParams moneyParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
													LayoutParams.WRAP_CONTENT);
			moneyParams.gravity = Gravity.CENTER_HORIZONTAL;
			mainLayout.addView(MONEY_VIEW,moneyParams);

			LayoutParams mainParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mainParams.addRule(CENTER_IN_PARENT);
			addView(mainLayout, mainParams);

			final ChBackButton closeBtn = new ChBackButton(_context);
			closeBtn.setId(10052);
			LayoutParams closeParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeParams.addRule(ALIGN_PARENT_RIGHT);
			closeParams.addRule(ALIGN_PARENT_TOP);
			closeBtn.setOnClickListener(StoreUi.this);
			addView(closeBtn, closeParams);

			// Posting the animation delays it until after the constructor returns, when the Looper
			// of the creating thread runs it.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					closeBtn.startAnimation();
				}
			});			
		}
		

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// super.onMeasure runs first so the children are measured, and then the window's own
			// size is fixed to the size of the store_bg bitmap.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			super.setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), R.drawable.store_bg), BmpUtil.getBmpHeight(getResources(), R.drawable.store_bg));			
		}		
		
		@Override
		public void onClick(View v) {
			// Item taps count only at layer 0, so the grid does not respond while a popup is up.
			if (ChViewGen.getEventLayerLevel() == 0) {
				final int index = v.getId();
				// The tapped view's id serves as the index into the grid's filtered items.
				this.selectedItem = INVEN_VIEW.getFilteredItem(index);

				if (selectedItem != null) {
					ChItemInfoView itemInfoView = new ChItemInfoView(
							getContext(), selectedItem,
							IS_BUY ? 1 : 2);
					itemInfoView.setPadding((int) (20 * DI.density),
							(int) (20 * DI.density), (int) (15 * DI.density), 0);
					itemInfoView.setOnClickListener(StoreUi.this);
					// INFO_LAYOUT holds at most one info panel, so the old panel is removed before
					// the new one is added.
					if(INFO_LAYOUT.getChildCount() > 0)
						INFO_LAYOUT.removeView(INFO_LAYOUT.getChildAt(0));
					INFO_LAYOUT.addView(itemInfoView, new LayoutParams((int)(240 * DI.density)
							, (int)(148 * DI.density)));						
				}
			}
		}
	
		
		@Override
		public void releaseRsources() {
			super.releaseRsources();
		}
		
		/**
		 * @return the selectedItem
		 */
		public Inven.Item getSelectedItem() {
			return selectedItem;
		}
		
		/**
		 * Reads from HERO, so refresh reloads HERO before calling this.
		 */
		public void refreshMoney(){
			MONEY_VIEW.setText(String.valueOf(HERO.getMoney()));
		}
	
		public void refreshInven(){
			// Replaces the outer INVEN_ITEMS, which later trade popups and existItem use.
			INVEN_ITEMS = NdkUiEventManager.callNativeGetInven().getItems();
			INVEN_VIEW.update(NdkUiEventManager.callNativeGetEquipItems(), INVEN_ITEMS);
			INVEN_VIEW.setOnClickListener(this);
			// Clears the info panel, since the item it showed may no longer be in the grid.
			if(INFO_LAYOUT.getChildCount() > 0)
				INFO_LAYOUT.removeView(INFO_LAYOUT.getChildAt(0));			
		}
	}
	
	/**
	 * Reloads hero info from native code and updates the money text; it does not reload any items.
	 */
	public void refresh(){
		HERO = NdkUiEventManager.callNativeGetHeroInfo();	
		STORE_VIEW.refreshMoney();
	}
}
