/*
 * Lists the player's own auction listings and lets the player extend or cancel one. Nothing loads
 * until start() sends message 19030, whose reply fills parallel item and time lists and refreshes
 * the inventory display. Selecting a listing opens an info popup. For auctionState 4, its buttons
 * lead to a confirmation that sends 19031 (extend) or 19032 (cancel) with the listing's dbIndex;
 * for other states they show a notice. The static popup flag on NewNetworkUi links the steps: it
 * stays set from the confirmation until the reply, and the extend and cancel replies are handled
 * only while it is set.
 */
package ch.kingdoms.android.ui.network;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import ch.android.api.network.ChResultPacket;
import ch.android.api.network.ChTime;
import ch.android.api.ui.ChCustomIvenView;
import ch.android.api.ui.ChPopUpMyAuctionItemInfoView;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.android.network.ChPacketFactory;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.Inven.Item;

import com.openfeint.api.R;

import java.util.ArrayList;

class MyAuctionView extends ChCustomIvenView
		implements ProcessablaResultPacket {

	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final NewNetworkUi UI;
	private final ChPacketFactory PACKET_FAC;
	private final String PHONE_NUMBER;
	
	/**
	 * Rebuilt on each 19030 reply; the info popup reads a listing's end time by item.index.
	 */
	private ArrayList<Inven.Item> items;
	private ArrayList<ChTime> times;
	
	public MyAuctionView(Activity activity, DisplayInfo di,
			final NewNetworkUi ui, ChPacketFactory packetFac,
			final String phoneNumber, String title, String moeny,
			int storeType, int bgResId) {
		super(activity, di, title, moeny, storeType, bgResId);
		
		ACTIVITY = activity;
		DI = di;
		UI = ui;
		PACKET_FAC = packetFac;
		PHONE_NUMBER = phoneNumber;
		// The money display is hidden in this view, and onMoneyClick does nothing.
		this.setMoneyViewVisibility(View.INVISIBLE);
	}
	
	/**
	 * The constructor loads nothing, so this must be called to show the listings; it also clears
	 * the shared popup flag so selection works.
	 */
	public void start() {
		updateInven();
		
		NewNetworkUi.setIsPopUped(false);
	}
	
	/**
	 * Sends only the message code with no packet object, unlike the extend and cancel requests.
	 */
	private void updateInven() {
		Message msg = UI.obtainMessage();
		msg.what = 19030;
		UI.sendMessage(msg);
	}

	@Override
	protected void onItemSelect(View view, final Item item) {
		if (!NewNetworkUi.isPopUped()) {
			// Only a view with id 10067 opens the info popup; any other id does nothing.
			switch (view.getId()) {
			case 10067:
				ChPopUpMyAuctionItemInfoView myAuctionItemInfoView =
						new ChPopUpMyAuctionItemInfoView(
								getContext(),
								DI,
								R.drawable.popup_ok_big,
								true,
								times.get(item.index).toString(),
								item.auctionState);
				
				myAuctionItemInfoView.setOnClickListener(new View.OnClickListener() {
					
			        @Override
					public void onClick(View v) {
			            switch(v.getId()) {
		                case 10001:
		                	{
				                // The info popup closes first; in the notice branch the flag stays
				                // set until the notice's own listener clears it.
				                ChViewGen.closePopUpView();
			                	// Extending is offered only when auctionState is 4; any other
			                	// state gets a notice instead.
			                	if (item.auctionState == 4) {
			                		requestExtend(item);
			                	}
			                	else {
			                		NewNetworkUi.popUpOkNetworkView(
			                    			ACTIVITY,
			                    			NdkTextLoader.getNetworkTxt(78),
			                    			new View.OnClickListener() {
			                    				
												@Override
												public void onClick(View v) {
													if (NewNetworkUi.isPopUped()) {
														ChViewGen.closePopUpView();
														NewNetworkUi.setIsPopUped(false);
													}
												}
											});
			                	}
		                	}
		                	break;
		                	
		                case 10002:
			                ChViewGen.closePopUpView();
		                	// Same rule as the extend button: a cancel confirmation for state 4, a
		                	// notice for any other state.
		                	if (item.auctionState == 4) {
		                		requestCancel(item);
		                	}
		                	else {
		                		NewNetworkUi.popUpOkNetworkView(
		                    			ACTIVITY,
		                    			NdkTextLoader.getNetworkTxt(75),
		                    			new View.OnClickListener() {
		                    				
											@Override
											public void onClick(View v) {
												if (NewNetworkUi.isPopUped()) {
													ChViewGen.closePopUpView();
													NewNetworkUi.setIsPopUped(false);
												}
											}
										});
		                	}
		                	break;
		                	
		                // Closes the info popup without sending any request.
		                case 10052:
		                	if (NewNetworkUi.isPopUped()) {
								ChViewGen.closePopUpView();
								NewNetworkUi.setIsPopUped(false);
		                	}
		                    break;
			            }
			        }
			    });
				
				ChViewGen.popUp(ACTIVITY, myAuctionItemInfoView);
				NewNetworkUi.setIsPopUped(true);
				break;
			}
		}
	}
	
	private void requestExtend(final Item item) {
		// Sets the flag again because the info popup has just closed. The 10050 button sends 19031
		// but leaves the confirmation open and the flag set, because the reply handler acts only
		// while the flag is set and closes the popup itself.
		NewNetworkUi.setIsPopUped(true);
		ChViewGen.popUpConfirmYesNoView(
				ACTIVITY,
				NdkTextLoader.getNetworkTxt(79),
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 10050:
							Message msg = UI.obtainMessage();
							msg.what = 19031;
							msg.obj = PACKET_FAC.createExtendSaleItem(
									null,
									PHONE_NUMBER,
									item.dbIndex);
							UI.sendMessage(msg);
							
							break;
							
						case 10051:
							if (NewNetworkUi.isPopUped()) {
								ChViewGen.closePopUpView();
								NewNetworkUi.setIsPopUped(false);
							}
							break;
						}
					}
				});
	}
	
	private void requestCancel(final Item item) {
		// Same flow as requestExtend, but the 10050 button sends 19032 built by
		// createCancelSaleItem.
		NewNetworkUi.setIsPopUped(true);
		ChViewGen.popUpConfirmYesNoView(
				ACTIVITY,
				NdkTextLoader.getNetworkTxt(74),
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 10050:
							Message msg = UI.obtainMessage();
							msg.what = 19032;
							msg.obj = PACKET_FAC.createCancelSaleItem(
									null,
									PHONE_NUMBER,
									item.dbIndex);
							UI.sendMessage(msg);
							
							break;
							
						case 10051:
							if (NewNetworkUi.isPopUped()) {
								ChViewGen.closePopUpView();
								NewNetworkUi.setIsPopUped(false);
							}
							break;
						}
					}
				});
	}

	@Override
	protected void onMoneyClick(ChTextView moneyView) {}
	
	@Override
	protected void onBackButtonClick() {
		if (!NewNetworkUi.isPopUped()) {
			ChViewGen.closePopUpView();
			UI.popUpItemManageMenu();
		}
	}
	
	@Override
	protected RelativeLayout.LayoutParams getInvenLayoutParams() {
		return null;
	}

	@Override
	public void processResultPacketOnUi(int netType,
			ChResultPacket resultPacket) {
		switch (netType) {
		case 19030:
			switch (resultPacket.getResult()) {
			case 10000:
				Inven inven = new Inven();
				items = new ArrayList<Item>();
				times = new ArrayList<ChTime>();
				// The count comes from getItemCount here. Item i reads its price from field i*2
				// and its state from field i*2+1, so item 3 uses fields 6 and 7.
				int size = resultPacket.getItemCount();

				for (int i = 0; i < size; i++) {
					Item item = inven.getItem(resultPacket.getItemData(i), i);
					item.buyPrice = Integer.valueOf(resultPacket.get(i * 2));
					item.auctionState = Integer.valueOf(resultPacket.get(i * 2 + 1));
					
					items.add(item);
					times.add(resultPacket.getTime(i));
				}
				update(null, items.toArray(new Item[0]));
				break;
				
			default:
				UI.popUpNetworkError(resultPacket.getResult());
				break;
			}
			break;
			
		case 19031:
			// The reply is dropped if the flag was already cleared, for example when the 10051
			// button dismissed the confirmation before the reply arrived.
			if (NewNetworkUi.isPopUped()) {
				switch (resultPacket.getResult()) {
				case 10000:
					// The time in slot 0 is the new end of the sale, shown in the success notice.
					ChTime saleUntil = resultPacket.getTime(0);

					ChViewGen.closePopUpView();
					// Reloading refills the times list from the server, so the info popup shows
					// the extended end time.
					updateInven();
					
					NewNetworkUi.setIsPopUped(false);
					NewNetworkUi.popUpOkNetworkView(
							ACTIVITY,
							new StringBuilder(
									NdkTextLoader.getNetworkTxt(80))
											.append("\n")
											.append(NdkTextLoader.getNetworkTxt(69))
											.append(" ")
											.append(saleUntil.toString())
											.toString());
					break;
					
				default:
					// On failure the list is not reloaded, unlike the cancel failure path.
					ChViewGen.closePopUpView();
					NewNetworkUi.setIsPopUped(false);
					UI.popUpNetworkError(resultPacket.getResult());
					break;
				}
			}
			break;
			
		case 19032:
			if (NewNetworkUi.isPopUped()) {
				switch (resultPacket.getResult()) {
				case 10000:
					ChViewGen.closePopUpView();
					updateInven();
					
					NewNetworkUi.setIsPopUped(false);
					NewNetworkUi.popUpOkNetworkView(
							ACTIVITY,
							NdkTextLoader.getNetworkTxt(77));
					break;
					
				default:
					// A failed cancel still reloads the list before the error is shown.
					updateInven();
					ChViewGen.closePopUpView();
					NewNetworkUi.setIsPopUped(false);
					UI.popUpNetworkError(resultPacket.getResult());
					break;
				}
			}
			break;
		}
	}
}
