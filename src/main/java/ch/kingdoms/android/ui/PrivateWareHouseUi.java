/*
 * Builds a warehouse screen that either moves items and money from the hero into storage or takes
 * them back out, depending on the store type given at construction. The outer class owns a root
 * layout that centers the inner view. The inner view stacks a title, an inventory/info panel and a
 * money label, and adds a close button that returns to the warehouse menu. Clicks on the label or
 * the panel start a popup chain: an optional quantity picker, then a yes/no confirm that calls the
 * native layer, saves the game, shows a result message and refreshes the panel or label. The
 * shared isConfirmPopUp flag blocks new clicks and the close button while a chain is open, so
 * every listener that ends a chain must clear it.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChBackAnimationButton;
import ch.android.api.ui.ChGamePlayMessage;
import ch.android.api.ui.ChInvenAndInfoView;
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

/**
 * Holds one warehouse screen. getView hands out the root so a caller can attach it, and the close
 * button detaches it again.
 */
public class PrivateWareHouseUi {
	
	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final Resources RESOURCE;
	
	/**
	 * Type 4 shows the hero's inventory and equipment for depositing. Any other value shows the
	 * warehouse contents, and onClick treats only 5 as a withdrawal.
	 */
	private final int STORE_TYPE;
	private final ChRelativeLayout LAYOUT;
	
	//币型
	private final int ID_DEPOSIT_MONEY 		= 1234;
	/**
	 * The money label gets one of these two ids, so onClick tells a money click from a panel click
	 * by id alone.
	 */
	private final int ID_WITHDRAW_MONEY 	= 1235;
	
	/**
	 * Set when a popup chain opens and cleared by the listener that closes it. While it is true,
	 * clicks on the label, panel and close button are ignored.
	 */
	private boolean isConfirmPopUp = false;
	
	public PrivateWareHouseUi(Activity _activity, DisplayInfo _di, int _storeType) {
		ACTIVITY 	= _activity;
		DI 			= _di;
		RESOURCE 	= ACTIVITY.getResources();

		STORE_TYPE 	= _storeType;
		
		Context context = ACTIVITY.getApplicationContext();
		
		LAYOUT = new ChRelativeLayout(context);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The title text is picked by store type: menu text 99 for type 4, 100 otherwise.
		LAYOUT.addView(new PrivateWareHouseView(context, STORE_TYPE == 4 ? NdkTextLoader.getGameMenuTxt(99) : NdkTextLoader.getGameMenuTxt(100)), rlp);
	}
	
	public View getView() {
		return(LAYOUT);
	}
	
	/**
	 * Listens to its own money label and also to the info panel, which receives this view as its
	 * listener, so both kinds of click arrive at onClick.
	 */
	private class PrivateWareHouseView extends ChRelativeLayout implements View.OnClickListener  {

		private final ChInvenAndInfoView INVEN_INFO_VIEW;
		private final ChTextView MONEY_VIEW;
		
		public PrivateWareHouseView(Context context, String _title) {
			super(context);
			//주위 여백을 담당한다.(self-layout)
			setBackgroundResource(R.drawable.store_bg);
			
			ChLinearLayout lLayout = new ChLinearLayout(context);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			{
				ChTextView titleView = new ChTextView(context);
				titleView.setText(_title);
				titleView.setGravity(Gravity.CENTER);
				titleView.setTypeface(TextPaints.TYPE_FACE_BOLD);
				titleView.setTextColor(Color.YELLOW);
				titleView.setBackgroundResource(R.drawable.storeinner_top_bg);
				
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lLayout.addView(titleView, llp);
			}
			
			{
				INVEN_INFO_VIEW =  new ChInvenAndInfoView(context, DI, STORE_TYPE, this);
				INVEN_INFO_VIEW.setBackgroundResource(R.drawable.storeinner_bottom_bg);
				
				// Sizes the panel exactly to its background bitmap rather than to its content.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(BmpUtil.getBmpWidth(RESOURCE, R.drawable.storeinner_bottom_bg), 
						BmpUtil.getBmpHeight(RESOURCE, R.drawable.storeinner_bottom_bg));
				lLayout.addView(INVEN_INFO_VIEW, llp);
			}
			
			{
				MONEY_VIEW = new ChTextView(context);
				// Read once at build time; afterwards the label changes only in
				// processMoneyBusiness.
				HeroStatus heroStatus = NdkUiEventManager.callNativeGetHeroInfo();
				MONEY_VIEW.setText(STORE_TYPE == 4 ? String.valueOf(heroStatus.getMoney()) : String.valueOf(NdkUiEventManager.callNativeGetWareHouseMoney()));
				MONEY_VIEW.setGravity(Gravity.CENTER);
				MONEY_VIEW.setTypeface(TextPaints.TYPE_FACE_BOLD);
				MONEY_VIEW.setTextColor(Color.WHITE);
				MONEY_VIEW.setBackgroundResource(R.drawable.money_bg);
				// The id records which money direction this screen offers, so onClick needs no
				// second store-type check for money.
				MONEY_VIEW.setId(STORE_TYPE == 4 ? ID_DEPOSIT_MONEY : ID_WITHDRAW_MONEY);
				MONEY_VIEW.setOnClickListener(this);
				
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				llp.gravity = Gravity.CENTER_HORIZONTAL;
				lLayout.addView(MONEY_VIEW, llp);
			}
			
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(lLayout, rlp);
			
			//오른쪽 상단 닫기 버턴
			{
				ChBackAnimationButton backBtn = new ChBackAnimationButton(context);
				backBtn.setOnClickListener(new View.OnClickListener() {
					// Per-listener guard, so a double tap removes the layout and reopens the menu
					// only once.
					private boolean isClicked = false;
					@Override
					public void onClick(View v) {
						if(!isConfirmPopUp && !isClicked){
							isClicked = true;
							ViewGroup vg = (ViewGroup) LAYOUT.getParent();
							// The layout may not be attached yet, in which case only the menu is
							// shown.
							if(vg != null){vg.removeView(LAYOUT);}
							MainStateUi.showWareHouseUi(ACTIVITY, DI);
						}
					}
				});
				RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				addView(backBtn, rlp1);
			}
			
			// Deposit mode fills the panel with equipped items plus inventory; withdraw mode
			// passes null equipment and the warehouse items.
			if(STORE_TYPE == 4){
				Inven inven = NdkUiEventManager.callNativeGetInven();
				Inven.Item[] items = inven.getItems();
				INVEN_INFO_VIEW.update(NdkUiEventManager.callNativeGetEquipItems(), items);
			}else{
				Inven wareHouseInven = NdkUiEventManager.callNativeWareHouseInven();
				Inven.Item[] items = wareHouseInven.getItems();
				INVEN_INFO_VIEW.update(null, items);
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Overrides the measured size with the store background bitmap size whatever the specs
			// say. The super call still runs first so that children get measured.
			setMeasuredDimension(BmpUtil.getBmpWidth(RESOURCE, R.drawable.store_bg), BmpUtil.getBmpHeight(RESOURCE, R.drawable.store_bg));
		}

		@Override
		public void onClick(View v) {
			// Acts only when ChViewGen reports event layer level 0 and no chain from this screen
			// is open.
			if(ChViewGen.getEventLayerLevel() == 0 && !isConfirmPopUp){
				final int id = v.getId();
				if(id == ID_DEPOSIT_MONEY){
					// Money popups get the empty item from a fresh Inven instead of a selection
					// from the panel.
					final Inven.Item item = new Inven().getNullItem();
					processMoneyBusiness(true, item);
				}else if(id == ID_WITHDRAW_MONEY){
					final Inven.Item item = new Inven().getNullItem();
					processMoneyBusiness(false, item);
				}else{
					// Any other id comes from the panel. Only types 4 and 5 act; other store types
					// ignore the click.
					switch (STORE_TYPE) {
						case 4: {
							Inven.Item item = INVEN_INFO_VIEW.getSelectedItem();
							processWareHouse(true, item);
							break;
						}case 5: {
							Inven.Item item = INVEN_INFO_VIEW.getSelectedItem();
							processWareHouse(false, item);
							break;
						}
					}
				}
			}
		}
		
		/**
		 * Returns false only when a deposit is refused. A null selection returns true without
		 * opening anything and leaves the flag unset.
		 */
		private boolean processWareHouse(final boolean _isDeposit, final Inven.Item item) {
			if(item != null){
				isConfirmPopUp = true;
				// An equipped item only gets an OK popup with text 104, and the flag is cleared
				// when it is dismissed.
				if(item.equiped) {
					ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(104), new OnClickListener() {
						private boolean isClicked = false;
						@Override
						public void onClick(View v) {
							if(!isClicked){
								isClicked = true;
								ChViewGen.closePopUpView();
								isConfirmPopUp = false;
							}
						}
					});
				}else{
					if(_isDeposit){
						// A deposit is refused with the same OK popup when the item does not
						// exist, has mainType 2, or has one of the listed numbers or ranges
						// (247–250, 161–164).
						if(item.equiped || !item.exist || item.mainType == 2 
								|| item.num == 285 || item.num == 286 || item.num == 284
								|| item.num == 268 || item.num == 261 || item.num == 260
								|| item.num == 277 || item.num == 276 || item.num == 263
								|| item.num == 262 || item.num == 266 || item.num == 265
								|| item.num == 275 || item.num == 267 || item.num == 264
								|| item.num == 273 || item.num == 274 || item.num == 272
								|| item.num == 271 || item.num == 270 || item.num == 269
								|| item.num == 160 || item.num == 301 || item.num == 295 
								|| item.num >= 247 && item.num <= 250 || item.num >= 161 && item.num <= 164){
							ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(104), new OnClickListener() {
								private boolean isClicked = false;
								@Override
								public void onClick(View v) {
									if(!isClicked){
										isClicked = true;
										ChViewGen.closePopUpView();
										isConfirmPopUp = false;
									}
								}
							});
							return(false);
						}
					}

					// A mainType 1 item skips the quantity picker and goes straight to
					// confirmation with a count of 1.
					if(item.mainType == 1){
						popUpConfirm(_isDeposit, item, 1);
					}else{
						// Picker mode is 12 for a deposit and 13 for a withdrawal. The item list
						// comes from the hero inventory or the warehouse to match.
						final ChPopUpTradeItemView wareHousPopUp = ChViewGen.popUpWareHouseView(ACTIVITY, DI, 
								NdkUiEventManager.callNativeGetHeroInfo().getMoney(), _isDeposit ? 12 : 13, 
								item, _isDeposit ? NdkUiEventManager.callNativeGetInven().getItems() : NdkUiEventManager.callNativeWareHouseInven().getItems(), null);
						wareHousPopUp.setOnClickListener(new OnClickListener() {
							private boolean isClicked = false;
							@Override
							public void onClick(View v) {
								if(!isClicked){
									isClicked = true;
									switch (v.getId()) {
										// Confirm opens the yes/no popup with the chosen quantity
										// while the picker stays open beneath it.
										case 10050:
											popUpConfirm(_isDeposit, item, wareHousPopUp.getQuantity());
											break;
										// Cancel closes only the picker and ends the chain.
										case 10051:
											ChViewGen.closePopUpView();
											isConfirmPopUp = false;
											break;
										default:
											break;
									}
								}
							}
						});
					}
				}
			}
			return(true);
		}
		
		/**
		 * A withdrawal with less than 1 in the warehouse returns before the flag is set, so
		 * nothing blocks later clicks.
		 */
		private void processMoneyBusiness(final boolean _isDeposit, final Inven.Item item) {
			if(!_isDeposit && NdkUiEventManager.callNativeGetWareHouseMoney() < 1){
				return;
			}
				
			isConfirmPopUp = true;
			// The picker's amount source is the hero's money for a deposit and the warehouse money
			// for a withdrawal; mode 14 marks a money transfer.
			final ChPopUpTradeItemView moneyPopUp = ChViewGen.popUpWareHouseView(ACTIVITY, DI, 
					_isDeposit ? NdkUiEventManager.callNativeGetHeroInfo().getMoney() : NdkUiEventManager.callNativeGetWareHouseMoney(), 
							14, item, NdkUiEventManager.callNativeGetInven().getItems(), null);
			moneyPopUp.setOnClickListener(new OnClickListener() {
				private boolean isClicked = false;
				@Override
				public void onClick(View v) {
					if(!isClicked){
						isClicked = true;
						switch (v.getId()) {
							case 10050: {
								ChViewGen.popUpConfirmYesNoView(ACTIVITY, _isDeposit ? NdkTextLoader.getGameMenuTxt(102) : NdkTextLoader.getGameMenuTxt(106), new OnClickListener() {
									private boolean isClicked = false;
									@Override
									public void onClick(View v) {
										if(!isClicked){
											isClicked = true;
											switch (v.getId()) {
												case 10050: {
													if(_isDeposit){
														//금전 관련 처리
														NdkUiEventManager.callNativePositMoney(moneyPopUp.getQuantity());
														// Saves right after the transfer. Text 72 is shown
														// when saving succeeds and 84 when it fails; the
														// transfer itself is not undone either way.
														if(NdkUiEventManager.saveGame()){
															ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(72));
														}else{
															ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(84));
														}
														// After a deposit the label shows the hero's
														// remaining money, matching what this screen showed
														// at build time.
														MONEY_VIEW.setText(String.valueOf(NdkUiEventManager.callNativeGetHeroInfo().getMoney()));	
													}else{
														//금전 관련 처리
														NdkUiEventManager.callNativeWithdrawMoney(moneyPopUp.getQuantity());
														if(NdkUiEventManager.saveGame()){
															ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(72));
														}else{
															ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(84));
														}
														// After a withdrawal the label shows the warehouse
														// balance instead.
														MONEY_VIEW.setText(String.valueOf(NdkUiEventManager.callNativeGetWareHouseMoney()));
													}
													break;
												}
												default: {
													break;
												}
											}
											// Closes the yes/no popup. When the item's isEquip is
											// false, the next close also removes the picker
											// beneath it.
											ChViewGen.closePopUpView();
											
											if(!item.isEquip){
												ChViewGen.closePopUpView();
											}
											isConfirmPopUp = false;
										}
									}
								});
								break;
							}
							case 10051: {
								ChViewGen.closePopUpView();
								isConfirmPopUp = false;
								break;
							}
							default: {
								break;
							}
						}
					}
				}
			});
		}
		
		/**
		 * cnt is the amount sent to the native call: 1 for mainType 1 items, otherwise the
		 * picker's quantity.
		 */
		private void popUpConfirm(final boolean isDeposit, final Inven.Item item, final int cnt) {
			ChViewGen.popUpConfirmYesNoView(ACTIVITY, isDeposit ? NdkTextLoader.getGameMenuTxt(102) : NdkTextLoader.getGameMenuTxt(106), new OnClickListener() {
				private boolean isClicked = false;
				@Override
				public void onClick(View v) {
					if(!isClicked){
						isClicked = true;
						switch (v.getId()) {
							case 10050: {
								if(isDeposit){
									NdkUiEventManager.callNativeInWareHouseItem(item.index, cnt);
									if(NdkUiEventManager.saveGame()){
										ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(72));
									}else{
										ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(84));
									}
									// Refills the panel from the same sources the constructor used
									// for deposit mode, so moved items disappear from view.
									INVEN_INFO_VIEW.update(NdkUiEventManager.callNativeGetEquipItems(), NdkUiEventManager.callNativeGetInven().getItems());
								}else{
									NdkUiEventManager.callNativeOutWareHouseItem(item.index, cnt);
									if(NdkUiEventManager.saveGame()){
										ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(72));
									}else{
										ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(84));
									}
									// Withdraw mode reloads only the warehouse list, keeping
									// equipment null as in the constructor.
									INVEN_INFO_VIEW.update(null, NdkUiEventManager.callNativeWareHouseInven().getItems());
								}
								break;
							}
							default: {
								break;
							}
						}
						// Both answers close two popups and then clear the flag, which ends the
						// chain.
						ChViewGen.closePopUpView();
						ChViewGen.closePopUpView();
						isConfirmPopUp = false;
					}
				}
			});
		}
	}
}
