/*
 * Shows the player's network inventory and money, and lets an item be withdrawn, given to another
 * user or put up for sale, and lets money be withdrawn or given. Each action is a chain of pop-ups
 * built by ChViewGen. The last confirm builds a packet with ChPacketFactory and sends it to the
 * NewNetworkUi handler in a Message whose what code names the request. Replies come back through
 * processResultPacketOnUi under that same code, where the view refreshes its items, adjusts money
 * or shows a message. The static NewNetworkUi pop-up flag is shared by every step: it is set as a
 * pop-up opens and cleared as one closes, and it gates item taps, the back button and most click
 * handlers.
 */
package ch.kingdoms.android.ui.network;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import ch.android.api.network.ChResultPacket;
import ch.android.api.ui.ChCustomIvenView;
import ch.android.api.ui.ChPopUpEditTextView;
import ch.android.api.ui.ChPopUpMenuView;
import ch.android.api.ui.ChPopUpTradeItemView;
import ch.android.api.ui.ChTextSlimButton;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.android.network.ChPacketFactory;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.Inven.Item;

import com.openfeint.api.R;

/**
 * Implements ProcessablaResultPacket so that replies to the requests sent here can be passed back
 * together with their what code.
 */
class NetworkInvenView extends ChCustomIvenView implements ProcessablaResultPacket{

	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final NewNetworkUi UI;
	private final ChPacketFactory PACKET_FAC;
	private final String PHONE_NUMBER;
	
	/**
	 * Amounts from the latest money withdraw and money gift requests. They are kept so the
	 * matching reply can adjust the money. Only the last value is held, so each reply uses
	 * whatever was stored most recently.
	 */
	private int withdrawMoney, gitfMoney;
	
	public NetworkInvenView(String money, Activity activity, DisplayInfo di,
			NewNetworkUi ui, ChPacketFactory packetFac, String phoneNumber) {
		// The money string passed to the parent becomes the text that onMoneyClick later parses
		// back into an int.
		super(activity, di, NdkTextLoader.getNetworkTxt(12), money, 7 ,R.drawable.store_bg);
		
		this.ACTIVITY = activity;
		this.DI = di;
		this.UI = ui;
		this.PACKET_FAC = packetFac;
		this.PHONE_NUMBER  = phoneNumber;
		
		// Requests the inventory at once. The items appear only when the 19027 reply reaches
		// processResultPacketOnUi.
		updateNetworkInven();

		// Clears the shared flag so item taps and the back button respond from the start.
		NewNetworkUi.setIsPopUped(false);
	}

	/**
	 * Sends a bare 19027 message with no packet object. It is called after every reply that
	 * changes the item list.
	 */
	private void updateNetworkInven(){
		final Message msg = UI.obtainMessage();
		msg.what = 19027;
		UI.sendMessage(msg);
	}
	
	@Override
	protected void onItemSelect(View view, Item item) {
		// Taps are ignored while any pop-up is open, so menus cannot stack. Only views with id
		// 10067 open the action menu.
		if(!NewNetworkUi.isPopUped()){
			switch(view.getId()){
			case 10067:
				popUpSelectMenu(item);
				break;
			}
		}
	}

	/**
	 * The buttons 100, 101 and 102 share one listener. It closes this menu without clearing the
	 * flag, because the withdraw, gift and sale pop-ups set the flag again as they open.
	 */
	private void popUpSelectMenu(final Item item){
		ChTextSlimButton btnWithdraw = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(19));
		btnWithdraw.setId(100);
		
		ChTextSlimButton btnGive = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(15));
		btnGive.setId(101);
		
		ChTextSlimButton btnRegist = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(14));
		btnRegist.setId(102);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case 100://output
					ChViewGen.closePopUpView();
					popUpWithdraw(item);
					break;
				case 101://gift
					ChViewGen.closePopUpView();
					popUpGiftItem(item);
					break;
				case 102://auction
					ChViewGen.closePopUpView();
					popUpRegistAuction(item);
					break;
				}
			}
		};
		
		View[] viewArr = new View[]{btnWithdraw, btnGive, btnRegist};
		for(View btn : viewArr)
			btn.setOnClickListener(onClickListener);
		
		// The second listener serves the menu's own controls. Only 10052 closes it and clears the
		// flag, and only while the flag is set.
		ChPopUpMenuView popUpMenuView = new ChPopUpMenuView(getContext(), 
				DI, 0, R.drawable.popup_big_bg, viewArr, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (NewNetworkUi.isPopUped()) {
							switch (v.getId()) {
							case 10052:
								ChViewGen.closePopUpView();
								NewNetworkUi.setIsPopUped(false);
								break;
							}
						}
					}
				});
		
		ChViewGen.popUp(ACTIVITY, popUpMenuView);
		
		// While this flag stays true, onItemSelect and onBackButtonClick do nothing until a
		// listener clears it.
		NewNetworkUi.setIsPopUped(true);
	}
	
	/**
	 * Asks for a quantity and first passes the item's local index and that quantity to the native
	 * withdraw call. Results -1 and -2 show a message and send nothing. Zero or more sends a
	 * draw-item packet with the item's dbIndex, and its reply lands in the 19022 branch. Any other
	 * control reopens the action menu.
	 */
	private void popUpWithdraw(final Item item){
		final ChPopUpTradeItemView popUpTradeItemView = ChViewGen.popUpTradeItemView(ACTIVITY,
				DI, 0, 12, item, null, null);
		
		NewNetworkUi.setIsPopUped(true);
		popUpTradeItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NewNetworkUi.isPopUped()) {
					switch (v.getId()) {
					case 10050:
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						final int RESULT = NdkUiEventManager.callNativeWithdrawItem(item.index, popUpTradeItemView.getQuantity());
						
						switch(RESULT){
						case -1:
							NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(82));
							break;
						case -2:
							NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(83));
							break;
							default:
								// Results below -2 also reach this default. They fail this check,
								// so nothing is shown and nothing is sent.
								if(RESULT >= 0){
									final Message msg = UI.obtainMessage();
									msg.what = 19022;
									msg.obj = PACKET_FAC.createDrawItem(null, PHONE_NUMBER, item.dbIndex, popUpTradeItemView.getQuantity());
									UI.sendMessage(msg);
								}
								break;
						}
						break;
					default:
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						popUpSelectMenu(item);
						break;
					}
				}
			}
		});
		
	}
	
	/**
	 * The gift goes through three steps: a quantity pop-up, a text pop-up for the receiver id,
	 * then a yes/no confirm. The quantity view is kept final so the innermost listener can still
	 * read its quantity after that view has closed. The reply arrives as 19024.
	 */
	private void popUpGiftItem(final Item item){
		final Inven inven = NdkUiEventManager.callNativeGetInven();
		final ChPopUpTradeItemView popUpTradeItemView = ChViewGen.popUpTradeItemView(ACTIVITY, DI, 0, 13, item, inven.getItems(), null);
		NewNetworkUi.setIsPopUped(true);
		popUpTradeItemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case 10050:
					ChViewGen.closePopUpView();
					
					final ChPopUpEditTextView editPopUp = new ChPopUpEditTextView(getContext(), DI, 
							R.drawable.popup, NdkTextLoader.getGameMenuTxt(218));
					ChViewGen.popUp(ACTIVITY, editPopUp);
					NewNetworkUi.setIsPopUped(true);
					editPopUp.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch(v.getId()) {
							case 10050:
								ChViewGen.closePopUpView();
								ChViewGen.popUpConfirmYesNoView(ACTIVITY, NdkTextLoader.getNetworkTxt(90), new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(NewNetworkUi.isPopUped()) {
										switch(v.getId()) {
										case 10050:
											final String RECEIVER_ID = editPopUp.getEditText();
											// A null or empty receiver leaves the confirm open
											// with nothing sent. The text pop-up was already
											// closed above.
											if(RECEIVER_ID != null && RECEIVER_ID.length() > 0) {
												ChViewGen.closePopUpView();
												NewNetworkUi.setIsPopUped(false);
												final Message msg = UI.obtainMessage();
												msg.what = 19024;
												msg.obj = PACKET_FAC.createGiveItem(null, PHONE_NUMBER, RECEIVER_ID, item.dbIndex
														,popUpTradeItemView.getQuantity());
												UI.sendMessage(msg);
											}
											break;
										case 10051:
											ChViewGen.closePopUpView();
											NewNetworkUi.setIsPopUped(false);
											break;
									}
								}
							}
						});
							break;
						// 10052 on the text pop-up only closes it. It does not reopen the action
						// menu, unlike the quantity pop-up's other controls.
						case 10052:
							if(NewNetworkUi.isPopUped()) {
								ChViewGen.closePopUpView();
								NewNetworkUi.setIsPopUped(false);
							}
							break;
						}
					}
				});
					break;
				default :
					if(NewNetworkUi.isPopUped()) {
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						popUpSelectMenu(item);
					}
			}
		}
	});
	}
	

	/**
	 * Uses two amount pop-ups. The first picks how many of the item; the second opens with
	 * 99999000 and an empty item. Confirming the second sends a register-sale packet carrying both
	 * quantities, and the reply arrives as 19026.
	 */
	private void popUpRegistAuction(final Item item){
		final Inven inven = NdkUiEventManager.callNativeGetInven();
		final ChPopUpTradeItemView popUpTradeItemView1 = ChViewGen.popUpTradeItemView(ACTIVITY, DI, 0, 11, item, inven.getItems(), null);
		
		NewNetworkUi.setIsPopUped(true);
		popUpTradeItemView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case 10050:
					ChViewGen.closePopUpView();
					NewNetworkUi.setIsPopUped(false);
					// The first view has just closed, but its quantity is still read when the
					// packet is built, so both views must stay referenced.
					final ChPopUpTradeItemView popUpTradeItemView2 = ChViewGen.popUpTradeItemView(ACTIVITY, DI, 99999000, 14,
							new Inven().getNullItem(), null, null);
					NewNetworkUi.setIsPopUped(true);
					popUpTradeItemView2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(NewNetworkUi.isPopUped()) {
								switch(v.getId()) {
								case 10050:
									ChViewGen.closePopUpView();
									
									final Message msg = UI.obtainMessage();
									msg.what = 19026;
									msg.obj = PACKET_FAC.createRegisterSaleItem(null, PHONE_NUMBER, item.dbIndex, popUpTradeItemView1.getQuantity()
											,popUpTradeItemView2.getQuantity());
									UI.sendMessage(msg);
									
									NewNetworkUi.setIsPopUped(false);
									break;
								case 10051:
									// Cancelling the second amount goes back to the action menu,
									// not to the first amount pop-up.
									ChViewGen.closePopUpView();
									NewNetworkUi.setIsPopUped(false);
									popUpSelectMenu(item);
									break;
								}
							}
						}
					});
					break;
				default :
					if(NewNetworkUi.isPopUped()) {
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						popUpSelectMenu(item);
					}
				}
			}
		});
	}
	
	
	@Override
	protected void onMoneyClick(ChTextView textMoney) {
		// The shown money text is parsed back into an int. Text that is not a plain integer makes
		// Integer.valueOf throw NumberFormatException, and zero or less opens nothing.
		final int MONEY = Integer.valueOf(textMoney.getText().toString());
		if(MONEY > 0)
			popUpMoneyMenu(textMoney, MONEY);
	}
	
	/**
	 * Follows the same pattern as popUpSelectMenu but with only withdraw and give. MONEY is
	 * carried into each sub-pop-up so that backing out can rebuild this menu with the same amount.
	 */
	private void popUpMoneyMenu(final ChTextView textMoney, final int MONEY){
		ChTextSlimButton btnWithdraw = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(19));
		btnWithdraw.setId(100);
		
		ChTextSlimButton btnGive = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(15));
		btnGive.setId(101);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case 100://output
					ChViewGen.closePopUpView();
					popUpWithdrawMoney(textMoney, MONEY);
					break;
				case 101://gift
					ChViewGen.closePopUpView();
					popUpGiftMoney(textMoney, MONEY);
					break;
				}
			}
		};
		
		View[] viewArr = new View[]{btnWithdraw, btnGive};
		for(View btn : viewArr)
			btn.setOnClickListener(onClickListener);
		
		ChPopUpMenuView popUpMenuView = new ChPopUpMenuView(getContext(), 
				DI, 0, R.drawable.popup_store_bg, viewArr, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (NewNetworkUi.isPopUped()) {
							switch (v.getId()) {
							case 10052:
								ChViewGen.closePopUpView();
								NewNetworkUi.setIsPopUped(false);
								break;
							}
						}
					}
				});
		
		ChViewGen.popUp(ACTIVITY, popUpMenuView);
		
		NewNetworkUi.setIsPopUped(true);
	}
	
	private void popUpWithdrawMoney(final ChTextView textMoney, final int MONEY){
		// The current money and an empty item are passed to the quantity pop-up in place of a real
		// item.
		final ChPopUpTradeItemView popUpTradeItemView = ChViewGen.popUpTradeItemView(ACTIVITY,
				DI, MONEY, 14, new Inven().getNullItem(), NdkUiEventManager.callNativeGetInven().getItems(), null);
		
		NewNetworkUi.setIsPopUped(true);
		popUpTradeItemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (NewNetworkUi.isPopUped()) {
					switch (v.getId()) {
					case 10050:
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						final Message msg = UI.obtainMessage();
						msg.what = 19023;
						// Stored here because the 19023 reply adds this amount to the hero's money
						// and subtracts it from the shown money.
						withdrawMoney = popUpTradeItemView.getQuantity();
						msg.obj = PACKET_FAC.createDrawFence(null, PHONE_NUMBER,
								withdrawMoney);
						UI.sendMessage(msg);
						break;
					default:
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						popUpMoneyMenu(textMoney, MONEY);
						break;
					}
				}
			}
		});
	}
	
	private void popUpGiftMoney(final ChTextView textMoney, final int MONEY){
		final ChPopUpTradeItemView popUpTradeItemView = ChViewGen.popUpTradeItemView(ACTIVITY, DI, MONEY, 14, 
				new Inven().getNullItem(), NdkUiEventManager.callNativeGetInven().getItems(), null);
		
		NewNetworkUi.setIsPopUped(true);
		popUpTradeItemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case 10050:
					ChViewGen.closePopUpView();
					NewNetworkUi.setIsPopUped(false);
					final ChPopUpEditTextView editPopUp = new ChPopUpEditTextView(getContext(), DI, 
							R.drawable.popup, NdkTextLoader.getGameMenuTxt(218));
					ChViewGen.popUp(ACTIVITY, editPopUp);
					NewNetworkUi.setIsPopUped(true);
					
					editPopUp.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(NewNetworkUi.isPopUped()) {
								switch(v.getId()) {
								case 10050:
									ChViewGen.closePopUpView();
									ChViewGen.popUpConfirmYesNoView(ACTIVITY, NdkTextLoader.getNetworkTxt(90), new View.OnClickListener() {
									
										@Override
										public void onClick(View v) {
											switch(v.getId()) {
											case 10050:
												final String RECEIVER_ID = editPopUp.getEditText();
												if(RECEIVER_ID != null && RECEIVER_ID.length() > 0) {
													ChViewGen.closePopUpView();
													NewNetworkUi.setIsPopUped(false);
													final Message msg = UI.obtainMessage();
													msg.what = 19025;
													// Stored here for the 19025 reply, which subtracts
													// it from the shown money.
													gitfMoney = popUpTradeItemView.getQuantity(); 
													msg.obj = PACKET_FAC.createGiveFence(null, PHONE_NUMBER,
															RECEIVER_ID, gitfMoney);
													UI.sendMessage(msg);
												}
												break;
											case 10051:
												ChViewGen.closePopUpView();
												NewNetworkUi.setIsPopUped(false);
												popUpMoneyMenu(textMoney, MONEY);
												break;
											}
										}
									});
									break;
								// Unlike the item gift flow, 10052 here reopens the money menu.
								case 10052:
									ChViewGen.closePopUpView();
									NewNetworkUi.setIsPopUped(false);
									popUpMoneyMenu(textMoney, MONEY);
									break;
								}
							}
						}
					});
					break;
				default :
					if(NewNetworkUi.isPopUped()) {
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						popUpMoneyMenu(textMoney, MONEY);
					}
				}
			}
		});
	}
	
	@Override
	protected void onBackButtonClick() {
		// Works only when no pop-up is open. It closes this view and returns to the item
		// management menu.
		if(!NewNetworkUi.isPopUped()){
			ChViewGen.closePopUpView();
			UI.popUpItemManageMenu();
		}
	}

	
	@Override
	protected RelativeLayout.LayoutParams getInvenLayoutParams() {
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return layoutParams;
	}

	@Override
	public void processResultPacketOnUi(int what, ChResultPacket resultPacket) {
		switch(what){
		case 19022:
			switch(resultPacket.getResult()){
			// 10000 and 10014 both refresh the list and save the game, and 10014 shows a message
			// first. 10017 reuses the text shown for native result -2. Any other result goes to
			// the generic error pop-up.
			case 10000:
				updateNetworkInven();
				NdkUiEventManager.saveGame();
				break;
			case 10014:
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(20));
				updateNetworkInven();
				NdkUiEventManager.saveGame();
				break;
			case 10016:
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, "RESULT_NO_EQUAL_ITEM");
				break;
			case 10017:
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(83));
				break;
			default :
				UI.popUpNetworkError(resultPacket.getResult());
				break;
			}
			break;
		case 19027:
			// Each item is decoded from its own data slot using its position as the index. For
			// example, with 3 items the slots 0, 1 and 2 give items 0, 1 and 2. A count of zero
			// still empties the view but skips the native call.
			final Item[] invenData = new Item[resultPacket.getItemCount()];
			final Inven inven = new Inven();
			for(int i = 0, size = invenData.length; i < size; i++)
				invenData[i] = inven.getItem(resultPacket.getItemData(i), i);
			
			update(null, invenData);
			if(invenData != null && invenData.length > 0) {
				NdkUiEventManager.callNativeNP_setGetNetItem(resultPacket.getAllItemdatas());
			}
			break;
		case 19023:
			switch(resultPacket.getResult()){
			case 10000:
				// On 10000 the hero's money rises through native code and the game is saved, then
				// the shown money drops by the same amount. For example, 500 shown with 200
				// withdrawn leaves 300 shown.
				final HeroStatus heroStatus = NdkUiEventManager.callNativeGetHeroInfo();
				heroStatus.setMoney(heroStatus.getMoney() + withdrawMoney);
				NdkUiEventManager.callNativeCalHeroInfo(heroStatus);
				NdkUiEventManager.saveGame();
				setMoney(getMoney() - withdrawMoney);
				break;
			default :
				UI.popUpNetworkError(resultPacket.getResult());
			}
			break;
		case 19024:
			switch(resultPacket.getResult()){
			case 10000:
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(91));
				updateNetworkInven();
				break;
			case 10014:
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(20));
				updateNetworkInven();
				break;
			default :
				UI.popUpNetworkError(resultPacket.getResult());
			}
			break;
		case 19025:
			switch(resultPacket.getResult()){
			case 10000:
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(91));
				// Unlike 19023, the hero's own money is left unchanged here.
				setMoney(getMoney() - gitfMoney);
				break;
			default :
				UI.popUpNetworkError(resultPacket.getResult());
			}
			break;
		case 19026:
			switch(resultPacket.getResult()){
			case 10000:
				// Both 10000 and 10014 show a message and then refresh the list.
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(63));
				updateNetworkInven();
				break;
			case 10014:
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(20));
				updateNetworkInven();
				break;
			default :
				UI.popUpNetworkError(resultPacket.getResult());
			}
			break;
		}
	}
}
