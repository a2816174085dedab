/*
 * Shows one page of auction listings, filtered by item category and sort order, and lets the
 * player buy a listing. Searches and purchases go out as Messages through the NewNetworkUi
 * handler. Replies come back through processResultPacketOnUi under the same codes: 19040 for a
 * page search and 19041 for a purchase. A successful search rebuilds three parallel lists (items,
 * seller names, times) that onItemSelect reads by item index, and a successful purchase requests
 * the current page again. Clicks are gated by the static popup flag on NewNetworkUi, which this
 * view clears on creation and sets while its confirmation popup is open.
 */
package ch.kingdoms.android.ui.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import ch.android.api.network.ChResultPacket;
import ch.android.api.network.ChTime;
import ch.android.api.ui.ChCustomIvenView;
import ch.android.api.ui.ChTextSlimButton;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.android.network.ChPacketFactory;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.Inven.Item;

import com.openfeint.api.R;

import java.util.ArrayList;

class AuctionView extends ChCustomIvenView
		implements ProcessablaResultPacket {

	/**
	 * Category codes for the constructor's mainType; getTypeFlags combines one of them with a
	 * SUB_TYPE_ code to build the search filter bytes.
	 */
	public static final int MAIN_TYPE_WEAPON = 100;
	public static final int MAIN_TYPE_ARMOR = 101;
	public static final int MAIN_TYPE_RING = 102;
	public static final int MAIN_TYPE_USE = 103;
	
	public static final int SUB_TYPE_SWORD = 200;
	public static final int SUB_TYPE_CHAKRAM = 201;
	public static final int SUB_TYPE_BOW = 202;
	public static final int SUB_TYPE_WAND = 203;
	
	public static final int SUB_TYPE_HELMET = 210;
	public static final int SUB_TYPE_ARMOR = 211;
	public static final int SUB_TYPE_GLOVES = 212;
	public static final int SUB_TYPE_BOOTS = 213;
	
	/**
	 * Values for the constructor's sortType, which is narrowed to a byte and sent unchanged in
	 * every search.
	 */
	public static final int SORT_TYPE_RECENTLY = 3;
	public static final int SORT_TYPE_CHEAP = 4;
	public static final int SORT_TYPE_EXPENSIVE = 5;
		
	private final DisplayInfo DI;
	private final Activity ACTIVITY;
	
	/**
	 * These ids serve only as RelativeLayout anchors; the LEFT_OF and RIGHT_OF rules for the
	 * buttons point at ID_CUR_PAGE.
	 */
	private final int ID_PREVIOUS_BTN = 200;
	private final int ID_NEXT_BTN = 201;
	private final int ID_CUR_PAGE = 202;
	
	/**
	 * Zero-based page index; it changes only inside requestItems, and only when a request is
	 * actually sent.
	 */
	private int curPage;
	/**
	 * Four filter bytes from getTypeFlags, passed in order as the first four type arguments of
	 * every search packet.
	 */
	private final byte[] TYPES;
	private final NewNetworkUi UI;
	private final ChPacketFactory PACKET_FAC;
	private final String PHONE_NUMBER;
	private final int curSortType;
	
	/**
	 * Page size, used both as the step of the search offset (page 2 starts at offset 64) and as
	 * the item count that allows moving forward.
	 */
	private static final int NUM_ITEMS_PER_PAGE = 32;
	
	/**
	 * Parallel lists, rebuilt on each successful search in the order the items arrive in the
	 * reply.
	 */
	private ArrayList<Inven.Item> items;
	private ArrayList<String> names;
	private ArrayList<ChTime> times;
	
	final ChTextView curPageView;
	
	public AuctionView(Activity activity, DisplayInfo di, final NewNetworkUi ui,
			ChPacketFactory packetFac, final String phoneNumber, 
			final int mainType, final int subType, final int sortType, String money) {
		super(activity,
				di,
				NdkTextLoader.getNetworkTxt(32),
				money,
				1,
				R.drawable.gamemenu_bg);
		
		final Context CONTEXT = activity.getApplicationContext();
		TYPES = getTypeFlags(mainType, subType);
		
		ACTIVITY = activity;
		DI = di;
		UI = ui;
		PACKET_FAC = packetFac;
		PHONE_NUMBER = phoneNumber;
		curSortType = sortType;

		// Clears the shared popup flag so a value left over from an earlier screen does not block
		// item selection or the back button here.
		NewNetworkUi.setIsPopUped(false);

		{
			ChTextSlimButton previousBtn = new ChTextSlimButton(
					CONTEXT,
					R.drawable.medium_up_btn,
					R.drawable.medium_down_btn,
					CONTEXT.getString(R.string.previous));
			previousBtn.setId(ID_PREVIOUS_BTN);

			ChTextSlimButton nextBtn = new ChTextSlimButton(
					CONTEXT,
					R.drawable.medium_up_btn,
					R.drawable.medium_down_btn,
					CONTEXT.getString(R.string.next));
			nextBtn.setId(ID_NEXT_BTN);
			
			curPageView = new ChTextView(CONTEXT);
			curPageView.setId(ID_CUR_PAGE);
			// curPage is still 0 here, so the label reads 1; the label always shows the index plus
			// one.
			curPageView.setText(String.valueOf(curPage + 1));
			curPageView.setTypeface(TextPaints.TYPE_FACE_BOLD);
			curPageView.setTextColor(Color.WHITE);
			
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, getInvenId());
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Margins scale with screen density; at density 1.5 the sides get 6 px and the top
			// gets 27 * 1.5 = 40.5, truncated to 40 px.
			rlp.leftMargin = rlp.rightMargin = (int) (4 * DI.density);
			rlp.topMargin = (int) (27 * DI.density);
			addView(curPageView, rlp);
			
			// Both buttons sit below the inventory and are anchored to the page label's id, so the
			// three form one row.
			rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, getInvenId());
			rlp.addRule(RelativeLayout.LEFT_OF, ID_CUR_PAGE);
			rlp.leftMargin = rlp.rightMargin = (int) (4 * DI.density);
			rlp.topMargin = (int) (27 * DI.density);
			addView(previousBtn, rlp);

			rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, getInvenId());
			rlp.addRule(RelativeLayout.RIGHT_OF, ID_CUR_PAGE);
			rlp.leftMargin = rlp.rightMargin = (int) (4 * DI.density);
			rlp.topMargin = (int) (27 * DI.density);
			addView(nextBtn, rlp);
			
			previousBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// From the first page this asks for page -1, which fails the check in
					// requestItems, so nothing is sent.
					requestItems(curPage - 1, curSortType);
				}
			});
			
			nextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestItems(curPage + 1, curSortType);
				}
			});
		}
		
		// Loads the first page; this call comes after curPageView is assigned because requestItems
		// writes to the label.
		requestItems(this.curPage, this.curSortType);
	}
	
	/**
	 * Sends a search for one page; a target below zero is ignored.
	 */
	private void requestItems(int page, int sortType) {
		// Going forward is only allowed while the current page is full
		if (page == 0
				|| (page > 0 && ((curPage >= page)
						|| (curPage < page && getItemCount() == NUM_ITEMS_PER_PAGE)))) {
			// Examples from page 1: asking for 0 or 1 always passes, while asking for 2 passes
			// only if the view holds exactly 32 items.
			curPage = page;
			
			curPageView.setText(String.valueOf(curPage + 1));
			
			Message msg = UI.obtainMessage();
			msg.what = 19040;
			// The offset is page * 32 and the count byte is 32; the fifth filter byte is fixed at
			// -1.
			msg.obj = PACKET_FAC.createAuctionSearchByType(
					null,
					PHONE_NUMBER,
					TYPES[0],
					TYPES[1],
					TYPES[2],
					TYPES[3],
					(byte) -1,
					(byte) sortType,
					page * NUM_ITEMS_PER_PAGE,
					(byte) NUM_ITEMS_PER_PAGE);
			UI.sendMessage(msg);
		}
	}

	@Override
	protected void onItemSelect(View view, final Item item) {
		// Ignored while any popup is flagged open; the flag is set after the confirmation opens
		// and cleared by either of its buttons.
		if (!NewNetworkUi.isPopUped()) {
			ChViewGen.popUpConfirmYesNoView(
					ACTIVITY,
					new StringBuilder(ACTIVITY.getString(R.string.seller))
							.append(": ")
							.append(names.get(item.index))
							.append("\n")
							.append(NdkTextLoader.getNetworkTxt(69))
							.append(" ")
							.append(times.get(item.index).toString())
							.append("\n")
							.append(NdkTextLoader.getNetworkTxt(82))
							.toString(),
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A click that arrives after the flag was cleared elsewhere does
							// nothing.
							if (NewNetworkUi.isPopUped()) {
								switch (v.getId()) {
								case 10050:
									ChViewGen.closePopUpView();
									NewNetworkUi.setIsPopUped(false);

									Message msg = UI.obtainMessage();
									msg.what = 19041;
									// The listing is named to the server by its dbIndex from the
									// search reply, not by its slot on the page; the reply returns
									// as 19041.
									msg.obj = PACKET_FAC.createPurchaseItem(
											null,
											PHONE_NUMBER,
											item.dbIndex);
									UI.sendMessage(msg);
									
									break;
									
								case 10051:
									ChViewGen.closePopUpView();
									NewNetworkUi.setIsPopUped(false);
									break;
								}
							}
						}
					});
			
			NewNetworkUi.setIsPopUped(true);
		}
	}

	@Override
	protected void onMoneyClick(ChTextView moneyView) {}

	@Override
	protected void onBackButtonClick() {
		// Back is ignored while a popup is flagged open; otherwise this view closes and the item
		// management menu opens.
		if (!NewNetworkUi.isPopUped()) {
			ChViewGen.closePopUpView();
			UI.popUpItemManageMenu();
		}
	}

	@Override
	protected RelativeLayout.LayoutParams getInvenLayoutParams() {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centers the inventory; the page controls hang below it through their BELOW rules on
		// getInvenId().
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		return rlp;
	}
	
	/**
	 * Starts all four bytes at -1 and changes only those a matching case assigns, so byte 3 always
	 * stays -1 and an unknown code pair returns all -1. Example: MAIN_TYPE_ARMOR with
	 * SUB_TYPE_GLOVES gives {1, 1, 2, -1}.
	 */
	private byte[] getTypeFlags(int mainType, int subType) {
		byte[] types = {-1,-1,-1,-1};
		
		switch (mainType) {
		case MAIN_TYPE_WEAPON:
			switch (subType) {
			case SUB_TYPE_SWORD:
				types[0] = 1;
				types[1] = 0;
				types[2] = 0;
				break;
				
			case SUB_TYPE_CHAKRAM:
				types[0] = 1;
				types[1] = 0;
				types[2] = 1;
				break;
				
			case SUB_TYPE_BOW:
				types[0] = 1;
				types[1] = 0;
				types[2] = 2;
				break;
				
			case SUB_TYPE_WAND:
				types[0] = 1;
				types[1] = 0;
				types[2] = 3;
				break;
			}
			break;
			
		case MAIN_TYPE_ARMOR:
			switch (subType) {
			case SUB_TYPE_HELMET:
				types[0] = 1;
				types[1] = 1;
				types[2] = 0;
				break;
				
			case SUB_TYPE_ARMOR:
				types[0] = 1;
				types[1] = 1;
				types[2] = 1;
				break;
				
			case SUB_TYPE_GLOVES:
				types[0] = 1;
				types[1] = 1;
				types[2] = 2;
				break;
				
			case SUB_TYPE_BOOTS:
				types[0] = 1;
				types[1] = 1;
				types[2] = 3;
				break;
			}
			break;
			
		// Rings and usable items ignore subType; a ring gives {1, 3, -1, -1} and a usable item
		// gives {0, -1, -1, -1}.
		case MAIN_TYPE_RING:
			types[0] = 1;
			types[1] = 3;
			break;
			
		case MAIN_TYPE_USE:
			types[0] = 0;
			break;
		}
		
		return types;
	}

	@Override
	public void processResultPacketOnUi(int netType,
			ChResultPacket resultPacket) {
		switch (netType) {
		case 19040:
			switch (resultPacket.getResult()) {
			case 10000:
				// Field 1 holds the count, and item i uses fields i*3+2 (seller), i*3+3 (price)
				// and i*3+4 (dbIndex); for i = 1 these are fields 5, 6 and 7. Integer.valueOf
				// throws NumberFormatException on a non-numeric field.
				int size = Integer.valueOf(resultPacket.get(1));
				// New lists replace the old ones, so a reply with a count of 0 empties the page.
				items = new ArrayList<Item>();
				times = new ArrayList<ChTime>();
				names = new ArrayList<String>();

				Inven inven = new Inven();
				for (int i = 0; i < size; i++) {
					Item item = inven.getItem(resultPacket.getItemData(i), i);
					
					names.add(resultPacket.get(i * 3 + 2));
					item.dbIndex = Integer.valueOf(resultPacket.get(i * 3 + 4));
					item.buyPrice = Integer.valueOf(resultPacket.get(i * 3 + 3));
					
					items.add(item);
					times.add(resultPacket.getTime(i));
				}
				update(null, items.toArray(new Item[0]));
				break;
				
			default:
				// Any result other than 10000 is shown as a network error and leaves the current
				// lists in place.
				UI.popUpNetworkError(resultPacket.getResult());
				break;
			}
			break;
			
		case 19041:
			switch (resultPacket.getResult()) {
			case 10000:
				// The success notice opens and the same page with the same sort is fetched again;
				// the popup flag is not changed here.
				NewNetworkUi.popUpOkNetworkView(ACTIVITY,
						NdkTextLoader.getNetworkTxt(85));
				// After a purchase the same page is requested again.
				requestItems(curPage, curSortType);
				break;
				
			default:
				UI.popUpNetworkError(resultPacket.getResult());
				break;
			}
			break;
		}
	}
}
