/*
 * Shows the player's equipment and inventory for a network trade and turns a confirmed popup into
 * a deposit request, either for one item stack or for an amount of money. Item and money clicks
 * open a ChPopUpTradeItemView. Its confirm button (id 10050) builds a packet with ChPacketFactory
 * and posts it to the NewNetworkUi handler with what 19020 or 19021. The reply returns through
 * processResultPacketOnUi, which on result 10000 updates native game state through
 * NdkUiEventManager and saves. The static NewNetworkUi popup flag is shared by every handler here
 * and blocks new selections and back presses while a popup is open.
 */
package ch.kingdoms.android.ui.network;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.android.api.network.ChNetworkItemData;
import ch.android.api.network.ChResultPacket;
import ch.android.api.ui.ChCustomIvenView;
import ch.android.api.ui.ChPopUpTradeItemView;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.android.network.ChPacketFactory;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

/**
 * 뉴 트레이드에서 인벤토리 교환 시도
 */
class MyInvenView extends ChCustomIvenView implements ProcessablaResultPacket {

	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final NewNetworkUi UI;
	private final ChPacketFactory PACKET_FAC;
	private final String PHONE_NUMBER;

	/*
	 * 응답 받을 아이템 정보
	 */
	private Inven.Item depositItem;
	/**
	 * depositItem and quantities are written when a request is sent and read when its reply
	 * arrives. Both flows write quantities, so a reply uses the value from the latest request.
	 */
	private int quantities;

	public MyInvenView(Activity activity, DisplayInfo di, NewNetworkUi ui,
			ChPacketFactory packetFac, String phoneNumber) {
		// The title text and money string are read from native state once, at construction, and
		// the grid is then filled from the equipped items and the inventory list.
		super(activity, di, NdkTextLoader.getNetworkTxt(18), NdkUiEventManager
				.callNativeGetHeroInfo().getMoney()
				+ "", 4, R.drawable.store_bg);
		super.update(NdkUiEventManager.callNativeGetEquipItems(),
				NdkUiEventManager.callNativeGetInven().getItems());
		// Clears the popup flag so a flag left set elsewhere does not block onItemSelect and
		// onBackButtonClick here.
		NewNetworkUi.setIsPopUped(false);

		ACTIVITY = activity;
		DI = di;
		UI = ui;
		PACKET_FAC = packetFac;
		PHONE_NUMBER = phoneNumber;
	}

	@Override
	protected void onItemSelect(View view, Inven.Item item) {
		// Returns early while a popup is open, so a second trade popup cannot be stacked over the
		// first.
		if (NewNetworkUi.isPopUped())
			return;
		switch (view.getId()) {
		case 10067:

			final ChPopUpTradeItemView tradePopUp = ChViewGen.popUpTradeItemView(
					ACTIVITY, DI, 0,
					12,
					item, NdkUiEventManager.callNativeGetInven().getItems(),
					null);
			NewNetworkUi.setIsPopUped(true);
			tradePopUp.setOnClickListener(new View.OnClickListener() {
				/**
				 * 팝업 버튼을 눌렀을 경우
				 */
				@Override
				public void onClick(View v) {

					// Drops clicks that arrive after the popup flag was already cleared.
					if (!NewNetworkUi.isPopUped())
						return;
					switch (v.getId()) {
					case 10050:
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						// Equipped items, absent items, items of mainType 2, the listed item
						// numbers and the ranges 247–250, 161–164 and 331–334 are not sent, and
						// network text 26 is shown instead. For example, item.num 248 falls in the
						// first range and is refused.
						if (item.equiped || !item.exist
								|| item.mainType == 2
								|| item.num == 285 || item.num == 286
								|| item.num == 284 || item.num == 268
								|| item.num == 261 || item.num == 260
								|| item.num == 277 || item.num == 276
								|| item.num == 263 || item.num == 262
								|| item.num == 266 || item.num == 265
								|| item.num == 275 || item.num == 267
								|| item.num == 264 || item.num == 273
								|| item.num == 274 || item.num == 272
								|| item.num == 271 || item.num == 270
								|| item.num == 269 || item.num == 160
								|| item.num == 301 || item.num == 295
								|| (item.num >= 247 && item.num <= 250)
								|| (item.num >= 161 && item.num <= 164)
								|| (item.num >= 331 && item.num <= 334))
							NewNetworkUi.popUpOkNetworkView(ACTIVITY,
									NdkTextLoader.getNetworkTxt(26));
						else {
							final Message msg = UI.obtainMessage();
							msg.what = 19020;
							msg.obj = PACKET_FAC.createDepositItem(null,
									PHONE_NUMBER, item.name,
									new ChNetworkItemData(item, tradePopUp
											.getQuantity()));
							// The item and quantity are stored before sending so the reply handler
							// can remove exactly that amount when the server accepts.
							depositItem = item;
							quantities = tradePopUp.getQuantity();
							UI.sendMessage(msg);
						}
						break;
					default:
						ChViewGen.closePopUpView();
						NewNetworkUi.setIsPopUped(false);
						break;
					}
				}
			});
			break;
		}

	}

	@Override
	protected void onMoneyClick(ChTextView moneyView) {
		final HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
		final ChPopUpTradeItemView tradePopUp = ChViewGen.popUpTradeItemView(
				ACTIVITY, DI, hero.getMoney(),
				14,
				new Inven().getNullItem(), NdkUiEventManager
						.callNativeGetInven().getItems(), null);
		NewNetworkUi.setIsPopUped(true);
		/**
		 * 팝업 창 클릭 이벤트
		 */
		tradePopUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NewNetworkUi.isPopUped())
					return;
				switch (v.getId()) {
				case 10050:
					ChViewGen.closePopUpView();
					NewNetworkUi.setIsPopUped(false);
					final HeroStatus hero = NdkUiEventManager
							.callNativeGetHeroInfo();
					// A request is sent only when the balance is positive; the chosen quantity is
					// not compared with the balance here.
					if (hero.getMoney() > 0) {
						final Message msg = UI.obtainMessage();
						msg.what = 19021;
						quantities = tradePopUp.getQuantity();
						msg.obj = PACKET_FAC.createDepositFence(null,
								PHONE_NUMBER, quantities);
						UI.sendMessage(msg);
					}
					break;
				default:
					ChViewGen.closePopUpView();
					NewNetworkUi.setIsPopUped(false);
					break;
				}
			}
		});
	}

	@Override
	protected void onBackButtonClick() {
		// Back is ignored while a popup is open; otherwise the item management menu is shown.
		if (NewNetworkUi.isPopUped())
			return;
		ChViewGen.closePopUpView();
		UI.popUpItemManageMenu();
	}

	@Override
	protected RelativeLayout.LayoutParams getInvenLayoutParams() {
		final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlp;
	}

	@Override
	public void processResultPacketOnUi(int what,
			ChResultPacket resultPacket) {
		switch (what) {
		case 19020:
			String resultTxt = null;
			switch (resultPacket.getResult()) {
			case 10000:
				// On result 10000 the deposited quantity is removed at depositItem.index. If the
				// native delete fails, game menu text 52 is shown and the game is not saved.
				if (!NdkUiEventManager.callNativeDeleteItem(
						depositItem.index, quantities)) {
					NewNetworkUi.popUpOkNetworkView(ACTIVITY,
							NdkTextLoader.getGameMenuTxt(52));
				} else
					NdkUiEventManager.saveGame();
				break;
			case 10011:
				resultTxt = "low game version";
				break;
			case 10020:
				resultTxt = NdkTextLoader.getNetworkTxt(28);
				break;
			default:
				// Other results recenter the network view and show network text 1.
				UI.showViewInCenter();
				resultTxt = NdkTextLoader.getNetworkTxt(1);
				break;
			}
			// resultTxt stays null for 10000, so only failures get this popup. The grid is
			// refreshed after every 19020 reply.
			if (resultTxt != null)
				NewNetworkUi.popUpOkNetworkView(ACTIVITY, resultTxt);
			update(NdkUiEventManager.callNativeGetEquipItems(),
					NdkUiEventManager.callNativeGetInven().getItems());
			break;
		case 19021:
			switch (resultPacket.getResult()) {
			case 10000:
				HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
				// The accepted amount is subtracted from the hero's money. For example, 500 minus
				// a deposit of 120 leaves 380, which is written to native state, saved and shown
				// in the money view.
				int money = hero.getMoney() - quantities;
				hero.setMoney(money);
				NdkUiEventManager.callNativeCalHeroInfo(hero);
				NdkUiEventManager.saveGame();
				setMoney(money);
				break;
			default:
				// Any other result code is passed to popUpNetworkError.
				UI.popUpNetworkError(resultPacket.getResult());
				break;
			}
			break;
		}
	}
}
