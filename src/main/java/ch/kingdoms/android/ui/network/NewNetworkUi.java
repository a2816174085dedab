/*
 * Runs the game's online menu. UI actions post Messages to a PipelineThread, whose messageHandler
 * turns each message code into a packet and sends it over the shared ChNetwork connection. Each
 * packet's listener posts a NetworkUiRunnable back to the UI Handler, where
 * processResultPacketOnUi dispatches on the same code to popups, toasts or the open inventory and
 * auction views. The flow starts with connect(), whose response leads either to a sync followed by
 * the item-management menu or to member registration. numOfMsg counts outstanding messages to keep
 * a ProgressDialog up, and the static isPopUped flag tracks nested OK popups.
 */
package ch.kingdoms.android.ui.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ch.android.api.network.ChNetwork;
import ch.android.api.network.ChResultPacket;
import ch.android.api.network.ChTime;
import ch.android.api.pipelinethread.MessageHandlable;
import ch.android.api.pipelinethread.PipelineThread;
import ch.android.api.ui.ChNetworkNoticeView;
import ch.android.api.ui.ChPopUpEditTextView;
import ch.android.api.ui.ChPopUpMenuView;
import ch.android.api.ui.ChPopUpTradeItemView;
import ch.android.api.ui.ChRankView;
import ch.android.api.ui.ChTextSlimButton;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.android.lib.openfeint.ChOpenFeint;
import ch.kingdoms.android.network.ChPacketFactory;
import ch.kingdoms.android.ui.IGameMenu;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

import java.util.ArrayList;

public class NewNetworkUi {
	/**
	 * Delay in milliseconds (30 s) after connect() before timeOutRunnable checks whether the
	 * pipeline thread is still busy.
	 */
	private final long TIME_OUT = 30000;
	/**
	 * Identifier taken from ChOpenFeint.getCurrentUserId() and passed to every packet factory
	 * call, so all requests from this object use the same user.
	 */
	private final String PHONE_NUMBER;
	private final IGameMenu GAMEMENU_UI;
	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final ChNetwork NETWORK;
	private final ChPacketFactory PACKET_FAC;
	private ProgressDialog progressDialog;
	/**
	 * Built when the object is constructed, so results and popups posted here run on the
	 * constructing thread, which needs a Looper for the no-argument Handler constructor.
	 */
	final Handler handler = new Handler();
	private final PipelineThread networkThread;
	/**
	 * Written by the auction search dialog and read later, when the 19042 response opens an
	 * AuctionView with them.
	 */
	private int sortType, mainType, subType;
	private String userId;
	private int colosseumNumber;
	/**
	 * Point at the most recently opened network views; responses for their message codes are
	 * forwarded to them, so each must be set before its codes are answered.
	 */
	private ProcessablaResultPacket myAuctionInven, netInven, myInven,
			auctionInven;
	/**
	 * Holds the package versionCode, or 0 if the lookup fails; it is compared with the server's
	 * copy in processCheckSync and sent with update and register requests.
	 */
	private int VERSION;
	/**
	 * Static, so the flag is shared by every instance and by the static popUpOkNetworkView
	 * helpers.
	 */
	private static boolean isPopUped;

	/**
	 * Messages passed to sendMessage whose responses have not yet gone through
	 * processResultPacketOnUi; the progress dialog is dismissed when this drops back to zero.
	 */
	private int numOfMsg = 0;

	public NewNetworkUi(Activity activity, DisplayInfo di, IGameMenu gameMenuUi) {
		ACTIVITY = activity;
		DI = di;
		GAMEMENU_UI = gameMenuUi;
		PHONE_NUMBER = ChOpenFeint.getCurrentUserId();
		// Only the connection object is created here; the socket is opened on the pipeline thread
		// when it handles code 19000.
		NETWORK = new ChNetwork("game-server.example", 10217);
		PACKET_FAC = new ChPacketFactory(ACTIVITY);
		
		VERSION = 0;
		// If the package lookup throws NameNotFoundException, VERSION stays 0 and the version
		// comparison during sync will not match unless the server also holds 0.
		try {
			PackageInfo pInfo = ACTIVITY.getPackageManager().getPackageInfo(
					ACTIVITY.getPackageName(), 0);
			VERSION = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The thread is created but not started; connect() starts it, so connect() must run before
		// any other message is sent.
		networkThread = new PipelineThread(messageHandler);
	}

	/**
	 * Turns a server result code into a message text and shows it in an OK popup; several codes
	 * share the same text, and a few show the literal code name instead.
	 */
	public void popUpNetworkError(int result) {
		// Posting puts the popup on the handler's thread no matter which thread calls this method.
		handler.post(new Runnable() {
			@Override
			public void run() {
				String txt = null;
				switch (result) {
				case 10003:
					txt = NdkTextLoader.getGameMenuTxt(264);
					break;
				case 10004:
					txt = NdkTextLoader.getGameMenuTxt(208);
					break;
				case 10005:
					txt = NdkTextLoader.getGameMenuTxt(208);
					break;
				case 10006:
					txt = NdkTextLoader.getGameMenuTxt(216);
					break;
				case 10007:
					txt = NdkTextLoader.getNetworkTxt(22);
					break;
				case 10008:
					txt = NdkTextLoader.getNetworkTxt(208);
					break;
				case 10009:
					txt = "RESULT_NO_EVENT";
					break;
				case 10010:
					txt = NdkTextLoader.getNetworkTxt(27);
					break;
				case 10011:
					txt = NdkTextLoader.getGameMenuTxt(251);
					break;
				case 10012:
					txt = NdkTextLoader.getGameMenuTxt(81);
					break;
				case 10013:
					txt = NdkTextLoader.getNetworkTxt(93);
					break;
				case 10015:
					txt = NdkTextLoader.getNetworkTxt(93);
					break;
				case 10016:
					txt = "RESULT_NO_EQUAL_ITEM";
					break;
				case 10017:
					txt = NdkTextLoader.getNetworkTxt(66);
					break;
				case 10018:
					txt = NdkTextLoader.getNetworkTxt(65);
					break;
				case 10019:
					txt = NdkTextLoader.getNetworkTxt(66);
					break;
				case 10020:
					txt = NdkTextLoader.getNetworkTxt(23);
					break;
				case 10021:
					txt = NdkTextLoader.getNetworkTxt(64);
					break;
				case 10022:
					txt = NdkTextLoader.getNetworkTxt(208);
					break;
				case 10023:
					txt = NdkTextLoader.getNetworkTxt(83);
					break;
				case 10024:
					txt = NdkTextLoader.getNetworkTxt(96);
					break;
				case 10025:
					txt = NdkTextLoader.getNetworkTxt(95);
					break;
				case 10026:
					txt = NdkTextLoader.getNetworkTxt(94);
					break;
				case 10027:
					txt = "RESULT_OVERWRITE";
					break;
				case 10028:
					txt = "RESULT_NO_DATA";
					break;
				case 10029:
					txt = NdkTextLoader.getNetworkTxt(208);
					break;
				case 10030:
					txt = NdkTextLoader.getNetworkTxt(109);
					break;
				case 10031:
					txt = NdkTextLoader.getNetworkTxt(84);
					break;
				case 10032:
					txt = NdkTextLoader.getNetworkTxt(100);
					break;
				case 10034:
					txt = "ALREADY REGISTERED";
					break;
				// For 10035 and for any code without its own case, every open popup is closed and
				// the game menu recentered, so the message appears over the base menu.
				case 10035:
					while (ChViewGen.getEventLayerLevel() > 0)
						ChViewGen.closePopUpView();
					GAMEMENU_UI.showViewInCenter();
					
					txt = NdkTextLoader.getNetworkTxt(1);
					break;
				default:
					while (ChViewGen.getEventLayerLevel() > 0)
						ChViewGen.closePopUpView();
					GAMEMENU_UI.showViewInCenter();
					txt = NdkTextLoader.getGameMenuTxt(208);
					break;
				}
				// txt is always set by the switch, because the default branch also assigns it.
				popUpOkNetworkView(ACTIVITY, txt);
			}
		});
	}

	/**
	 * Starts the pipeline thread, waits briefly, then queues the 19000 message, whose handler
	 * opens the socket and sends the connect packet.
	 */
	public void connect() {
		networkThread.start();
		// give the pipeline thread a moment to start up
		try {
			// The 111 ms pause gives the thread time to start before the first message is queued.
			Thread.sleep(111);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message msg = networkThread.obtainMessage();
		msg.what = 19000;
		// Removing any pending timeout first leaves only one timeout scheduled, 30 s from this
		// call.
		handler.removeCallbacks(timeOutRunnable);
		handler.postDelayed(timeOutRunnable, TIME_OUT);
		sendMessage(msg);
	}

	/**
	 * Creates and shows a progress dialog when none is showing, then counts the message and hands
	 * it to the pipeline thread. Because it builds a dialog it must be called on the UI thread.
	 * For example, processCheckNotice calls this four times, so numOfMsg rises by 4 and the dialog
	 * stays up until the fourth response has been processed.
	 */
	public void sendMessage(Message msg) {
		if(progressDialog == null || !progressDialog.isShowing()){
			progressDialog = new ProgressDialog(ACTIVITY);
			progressDialog.setTitle(NdkTextLoader
					.getGameMenuTxt(189));
			progressDialog.setMessage(NdkTextLoader
					.getGameMenuTxt(204));
			progressDialog.show();
		}
		Log.d("NETWORK", "send msg : " + msg.what);
		numOfMsg++;
		networkThread.sendMessage(msg);
	}

	/**
	 * Messages for sendMessage must come from the pipeline thread's pool, so callers outside this
	 * class use this method.
	 */
	public Message obtainMessage() {
		return networkThread.obtainMessage();
	}

	/**
	 * Runs on the UI handler through NetworkUiRunnable. It switches on the message code that
	 * produced the response, then on the result code, and finally decrements numOfMsg. A null
	 * packet is treated as result 10029, so the branches that check result fall through to their
	 * error path.
	 */
	private void processResultPacketOnUi(int what, ChResultPacket resultPacket) {
		int result = 10029;
		if (resultPacket != null)
			result = resultPacket.getResult();
		Log.d("NETWORK", "response from msg : " + what + ", result : "
				+ result);
		switch (what) {
		case 19003:
			processCheckSync(result, resultPacket);
			break;
		case 19000:
			// Connect response: 10001 queues the sync request and opens the item menu, 10002
			// starts registration, and every other code shows an error.
			switch (result) {
			case 10001:
				// The sync request goes out before the menu opens, so the menu appears at once and
				// the sync result arrives later.
				Message sendMsg = networkThread.obtainMessage();
				sendMsg.what = 19003;
				sendMessage(sendMsg);
				popUpNetworkMenu();
				break;
			case 10002:
				popUpRegisterNewMember();
				break;
			case 10003:
				GAMEMENU_UI.showViewInCenter();
				popUpNetworkError(result);
				break;
			case 10006:
			default:
				popUpNetworkError(result);
				break;
			}
			break;
		case 19004:
			switch (result) {
			case 10000:
				processCheckNotice();
				break;
			default:
				popUpNetworkError(result);
				break;
			}
			break;
		case 19011:
			switch (result) {
			case 10000:
				// Field 0 carries the notice count, and createNoticeData reads three fields per
				// notice after it.
				int size = Integer.valueOf(resultPacket.get(0));

				ArrayList<ChNetworkNoticeView.NoticeData> notices = new ArrayList<ChNetworkNoticeView.NoticeData>();
				createNoticeData(0, size, resultPacket);
				// Iterating from size - 1 down to 0 hands the notices to the view last-to-first;
				// with size 3 the order is pages 2, 1, 0.
				for (int i = size - 1; i > -1; i--) {
					notices.add(createNoticeData(i, size, resultPacket));
				}
				// With a count of 0 no notice view is shown.
				if (size > 0) {
					ChNetworkNoticeView noticeView = new ChNetworkNoticeView(
							ACTIVITY.getApplicationContext(), DI,
							R.drawable.popup_ok_xbig, false);
					noticeView.addNotices(notices);
					ChViewGen.popUp(ACTIVITY, noticeView);
					noticeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChViewGen.closePopUpView();
						}
					});
				}
				break;
			default:
				popUpNetworkError(result);
				break;
			}
			break;
		case 19012:
			switch (result) {
			case 10000:
				// The gift count is taken from the number of time entries in the packet, one per
				// gift, and the popup chain starts at page 0.
				int size = resultPacket.getTimeCount();
				if (size > 0)
					popUpGiftItemPopUp(0, size, resultPacket);
				break;
			default:
				popUpNetworkError(result);
				break;
			}
			break;
		case 19013:
			switch (result) {
			case 10000:
				int size = resultPacket.getTimeCount();
				if (size > 0)
					popUpGiftFencePopUp(0, size, resultPacket);
				break;
			default:
				popUpNetworkError(result);
				break;
			}
			break;
		case 19014:
			switch (result) {
			case 10000:
				int size = resultPacket.getTimeCount();
				if (size > 0)
					popUpGiftPointPopUp(0, size, resultPacket);
				break;
			default:
				popUpNetworkError(result);
				break;
			}
			break;
		// checkCashPoint
		case 19015:
			// Only result 10000 opens the trade popup; any other code shows an error and leaves
			// this case.
			if (result != 10000) {
				popUpNetworkError(result);
				break;
			}
			// Field 0 is parsed as the server-side cash point balance and given to the trade
			// popup.
			int networkCahsPoint = Integer.parseInt(resultPacket.get(0));

			final ChPopUpTradeItemView tradePopUp = ChViewGen
					.popUpTradeItemView(ACTIVITY, DI, networkCahsPoint,
							16,
							new Inven().getNullItem(), null, null);

			// isClick makes only the first click count. Button id 10050 queues a 19029 withdraw
			// request for the quantity chosen in the popup, and any click that counts closes the
			// popup.
			View.OnClickListener ocl = new View.OnClickListener() {
				private boolean isClick = false;

				@Override
				public void onClick(View v) {
					if (!isClick) {
						isClick = true;
						switch (v.getId()) {
						case 10050:
							Message sendMsg = networkThread.obtainMessage();
							sendMsg.what = 19029;
							// The packet is built with a null listener; the pipeline handler's
							// 19029 case attaches its own listener before sending it.
							sendMsg.obj = PACKET_FAC.createWithdrawCashPoint(
									null, PHONE_NUMBER,
									tradePopUp.getQuantity());
							sendMessage(sendMsg);
							break;
						}
						ChViewGen.closePopUpView();
					}
				}
			};

			tradePopUp.setOnClickListener(ocl);
			break;
		// These codes go to the inventory view opened by menu button 100, and 19022 to 19027 go to
		// the one opened by button 101.
		case 19020:
		case 19021:
			myInven.processResultPacketOnUi(what, resultPacket);
			break;
		case 19022:
			netInven.processResultPacketOnUi(what, resultPacket);
			break;
		case 19023:
			netInven.processResultPacketOnUi(what, resultPacket);
			break;
		case 19024:
			netInven.processResultPacketOnUi(what, resultPacket);
			break;
		case 19025:
			netInven.processResultPacketOnUi(what, resultPacket);
			break;
		case 19026:
		case 19027:
			netInven.processResultPacketOnUi(what, resultPacket);
			break;
		case 19029:
			switch (result) {
			case 10000:
				// Field 1 is the withdrawn amount, which is added to the hero's cash points before
				// the native side recalculates the hero.
				int point = Integer.parseInt(resultPacket.get(1));

				HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
				hero.setCashPoins(hero.getCashPoints() + point);
				NdkUiEventManager.callNativeCalHeroInfo(hero);
				// Saving right away keeps the withdrawn points in the saved game.
				NdkUiEventManager.saveGame();

				Toast.makeText(
						ACTIVITY,
						NdkTextLoader
								.getNetworkTxt(140),
						Toast.LENGTH_SHORT).show();
				break;
			case 10036:
				Toast.makeText(ACTIVITY,
						NdkTextLoader.getNetworkTxt(135),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				popUpNetworkError(result);
				break;
			}
			break;
		case 19030:
		case 19031:
		case 19032:
			myAuctionInven.processResultPacketOnUi(what, resultPacket);
			break;
		case 19040:
		case 19041:
			auctionInven.processResultPacketOnUi(what, resultPacket);
			break;
		case 19042:
			// This uses result, which is 10029 when the packet is null.
			switch (result) {
			// Field 0 of the fence response is passed as the money value to the AuctionView that
			// replaces the search dialog.
			case 10000:
				ChViewGen.closePopUpView();
				popUpMainTypeMenu(resultPacket.get(0));
				break;
			default:
				GAMEMENU_UI.showViewInCenter();
				popUpOkNetworkView(ACTIVITY,
						NdkTextLoader.getNetworkTxt(1));
				break;
			}
			// the auction view also gets the result
			if (auctionInven != null)
				auctionInven.processResultPacketOnUi(what, resultPacket);
			break;
		default:
			break;
		}
		
		// The counter is decremented after every dispatch, including cases that only forward to a
		// view.
		numOfMsg--;
		if(numOfMsg == 0 && progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Both the connect flow and the close buttons of the rank and colosseum views return to the
	 * item-management menu through this method.
	 */
	private void popUpNetworkMenu() {
		popUpItemManageMenu();
	}

	/**
	 * Builds the five-button item menu with ids 100 to 104 and one shared click listener. The
	 * menu's own close listener closes it, disconnects the network and recenters the game menu.
	 */
	public void popUpItemManageMenu() {
		Context appContext = ACTIVITY.getApplicationContext();

		View depositBtn = new ChTextSlimButton(appContext,
				R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(18));
		depositBtn.setId(100);
		View networkInvenBtn = new ChTextSlimButton(appContext,
				R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(12));
		networkInvenBtn.setId(101);

		View myAuctionBtn = new ChTextSlimButton(appContext,
				R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(59));
		myAuctionBtn.setId(102);

		View auctionBtn = new ChTextSlimButton(appContext,
				R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(13));
		auctionBtn.setId(103);

		View withDrawPointBtn = new ChTextSlimButton(appContext,
				R.drawable.medium_up_btn, R.drawable.medium_down_btn,
				NdkTextLoader.getNetworkTxt(16));
		withDrawPointBtn.setId(104);

		View[] views = { depositBtn, networkInvenBtn, myAuctionBtn, auctionBtn,
				withDrawPointBtn };
		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message sendMsg;
				ChPacketFactory.ChPacket fencePacket;
				MyInvenView myInvenView;
				switch (v.getId()) {
				// The MyInvenView is kept in myInven so that later 19020 and 19021 responses reach
				// it.
				case 100:
					ChViewGen.closePopUpView();
					
					myInvenView = new MyInvenView(ACTIVITY, DI,
							NewNetworkUi.this, PACKET_FAC, PHONE_NUMBER);
					myInven = myInvenView;
					ChViewGen.popUp(ACTIVITY, myInvenView);
					break;
				case 101:
					// This request is sent straight from the click and not through the pipeline
					// thread, so it shows no progress dialog and does not change numOfMsg. On
					// 10000, field 0 becomes the money value of the new NetworkInvenView.
					fencePacket = PACKET_FAC.createShowFence(
							new ChPacketFactory.OnResultListener() {

								@Override
								public void onResult(ChResultPacket resultPacket) {
									switch (resultPacket.getResult()) {
									case 10000:
										final String money = resultPacket
												.get(0);
										ChViewGen.closePopUpView();
										NetworkInvenView netInvenView = new NetworkInvenView(
												money, ACTIVITY, DI,
												NewNetworkUi.this, PACKET_FAC,
												PHONE_NUMBER);
										// Kept in netInven so that 19022 to 19027 responses are
										// forwarded to this view.
										netInven = netInvenView;
										ChViewGen.popUp(ACTIVITY, netInvenView);
										break;
									default:
										GAMEMENU_UI.showViewInCenter();
										popUpOkNetworkView(ACTIVITY,
												NdkTextLoader
														.getNetworkTxt(1));
										break;
									}
								}
							}, PHONE_NUMBER);
					fencePacket.sendPacket(NETWORK);
					break;
				case 102:
					ChViewGen.closePopUpView();
					popUpMyAuction();
					break;
				case 103:

					ChViewGen.closePopUpView();
					popUpMainTypeMenu();
					break;
				// Goes through the pipeline as 19015, and its response opens the cash point trade
				// popup.
				case 104:
					sendMsg = networkThread.obtainMessage();
					sendMsg.what = 19015;
					sendMessage(sendMsg);
					break;
				}
			}
		};

		for (int i = 0; i < views.length; i++) {
			views[i].setOnClickListener(ocl);
		}

		ChPopUpMenuView itemManagePopUpView = new ChPopUpMenuView(appContext,
				DI, 0, R.drawable.popup_big_bg, views,
				new View.OnClickListener() {
					boolean isClick = false;

					@Override
					public void onClick(View v) {
						if (!isClick ) {
							ChViewGen.closePopUpView();
							// Closing the menu also closes the connection, so reopening the menu
							// needs a fresh connect.
							NETWORK.disconnect();
							GAMEMENU_UI.showViewInCenter();
						}
					}
				});
		ChViewGen.popUp(ACTIVITY, itemManagePopUpView);
	}

	/**
	 * On 10000, field 0 is the user id and fields 2 and 3 are the stored model and version. If
	 * both match this device (model compared ignoring case), the notice and gift requests go out
	 * at once. Otherwise a 19004 info-update request is sent first, and its 10000 response calls
	 * processCheckNotice.
	 */
	private void processCheckSync(int resultValue, ChResultPacket resultPacket) {
		switch (resultValue) {
		case 10000:
			Toast.makeText(
					ACTIVITY,
					ACTIVITY.getResources().getString(R.string.welcome)
							+ resultPacket.get(0), Toast.LENGTH_SHORT).show();
			userId = resultPacket.get(0);
			String model = resultPacket.get(2);
			// Integer.valueOf throws NumberFormatException if field 3 is not a decimal number.
			int version = Integer.valueOf(resultPacket.get(3));

			if (model.equalsIgnoreCase(android.os.Build.MODEL)
					&& version == VERSION) {
				processCheckNotice();
			} else {
				Message msg = networkThread.obtainMessage();
				msg.what = 19004;
				sendMessage(msg);
			}

			break;
		default:
			popUpNetworkError(resultValue);
			break;
		}
	}

	/**
	 * Queues four independent requests back to back; their responses may be handled in any order,
	 * and each is dispatched by its own code.
	 */
	private void processCheckNotice() {
		Message sendMsg = networkThread.obtainMessage();
		sendMsg.what = 19011;
		sendMessage(sendMsg);

		sendMsg = networkThread.obtainMessage();
		sendMsg.what = 19012;
		sendMessage(sendMsg);

		sendMsg = networkThread.obtainMessage();
		sendMsg.what = 19013;
		sendMessage(sendMsg);

		sendMsg = networkThread.obtainMessage();
		sendMsg.what = 19014;
		sendMessage(sendMsg);
	}

	/**
	 * Same as the three-argument form with no extra callback after the popup closes.
	 */
	public static void popUpOkNetworkView(Activity activity, String text) {
		popUpOkNetworkView(activity, text, null);
	}

	/**
	 * Reads one notice: the number, title and contents sit at fields 3p+1, 3p+2 and 3p+3, and the
	 * time at time entry p. For page 2 that means fields 7, 8 and 9 and time entry 2. It returns
	 * null when size is 0 or less.
	 */
	private ChNetworkNoticeView.NoticeData createNoticeData(int pageNum,
			int size, ChResultPacket resultPacket) {
		ChNetworkNoticeView.NoticeData data = null;
		if (size > 0) {
			int noticeIndex = Integer
					.valueOf(resultPacket.get((pageNum * 3) + 1));
			String title = resultPacket.get((pageNum * 3) + 2);
			String contents = resultPacket.get((pageNum * 3) + 3);
			ChTime time = resultPacket.getTime(pageNum);

			data = ChNetworkNoticeView.newInstance(noticeIndex + " : " + title,
					time.toString(), contents);
		}

		return data;
	}

	/**
	 * Shows one received-fence gift per popup, with two fields per page: the item name at 2p and
	 * the tier at 2p+1. Clicking OK shows the next page until pageNum + 1 equals size, so size 3
	 * shows pages 0, 1 and 2 in turn.
	 */
	private void popUpGiftFencePopUp(final int pageNum, final int size,
			final ChResultPacket resultPacket) {
		StringBuffer txtBuffer = new StringBuffer();
		ChTime time = resultPacket.getTime(pageNum);
		String itemName = resultPacket.get(pageNum * 2);
		String tier = resultPacket.get((pageNum * 2) + 1);
		txtBuffer.append(itemName
				+ NdkTextLoader
						.getNetworkTxt(97)
				+ tier
				+ NdkTextLoader
						.getNetworkTxt(99)
				+ time.toString());

		popUpOkNetworkView(ACTIVITY, txtBuffer.toString(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pageNum + 1 < size) {
							popUpGiftFencePopUp(pageNum + 1, size, resultPacket);
						}
					}
				});
	}

	/**
	 * Same paging as the fence gifts, with a comment at field 2p and a point amount at 2p+1.
	 */
	private void popUpGiftPointPopUp(final int pageNum, final int size,
			final ChResultPacket resultPacket) {
		StringBuffer txtBuffer = new StringBuffer();
		ChTime time = resultPacket.getTime(pageNum);
		String comment = resultPacket.get(pageNum * 2);
		String point = resultPacket.get((pageNum * 2) + 1);

		txtBuffer.append(comment
				+ NdkTextLoader
						.getNetworkTxt(97)
				+ point
				+ NdkTextLoader
						.getNetworkTxt(139)
				+ time.toString());

		popUpOkNetworkView(ACTIVITY, txtBuffer.toString(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pageNum + 1 < size) {
							popUpGiftPointPopUp(pageNum + 1, size, resultPacket);
						}
					}
				});
	}

	/**
	 * Unlike the other gift chains, each page uses a single plain field, the tier at index p, and
	 * the item comes from the packet's item data for that page.
	 */
	private void popUpGiftItemPopUp(final int pageNum, final int size,
			final ChResultPacket resultPacket) {
		Inven inven = new Inven();
		StringBuffer txtBuffer = new StringBuffer();

		Inven.Item item = inven.getItem(resultPacket.getItemData(pageNum),
				pageNum);
		ChTime time = resultPacket.getTime(pageNum);

		String tier = resultPacket.get(pageNum);
		txtBuffer
				.append(tier
						+ NdkTextLoader
								.getNetworkTxt(97)
						+ item.name
						+ NdkTextLoader
								.getNetworkTxt(98)
						+ time.toString());

		popUpOkNetworkView(ACTIVITY, txtBuffer.toString(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pageNum + 1 < size) {
							popUpGiftItemPopUp(pageNum + 1, size, resultPacket);
						}
					}
				});
	}

	/**
	 * Remembers whether the flag was already set before this popup, then sets it. Only the popup
	 * that set it from false clears it on close. Example: popup A opens with the flag false and B
	 * opens over it; closing B leaves the flag true, and closing A clears it.
	 */
	public static void popUpOkNetworkView(Activity activity, String text,
			final View.OnClickListener ocl) {
		final boolean isAlreadyPopUped = isPopUped;

		isPopUped = true;

		ChViewGen.popUpOkView(activity, text, new View.OnClickListener() {
			private boolean isClicked = false;

			@Override
			public void onClick(View v) {
				// isClicked stops repeated taps from closing more than one popup, but the extra
				// callback ocl still runs on every click.
				if (!isClicked) {
					isClicked = true;
					ChViewGen.closePopUpView();
				}
				if (!isAlreadyPopUped)
					isPopUped = false;
				if (ocl != null)
					ocl.onClick(v);
			}
		});
	}

	// my auction
	private void popUpMyAuction() {
		// Kept in myAuctionInven so that 19030 to 19032 responses reach this view; start() is
		// called before the view is popped up.
		MyAuctionView myAuctionView = new MyAuctionView(ACTIVITY, DI, this,
				PACKET_FAC, PHONE_NUMBER,
				NdkTextLoader.getNetworkTxt(30),
				"0", 7, com.openfeint.api.R.drawable.store_bg);
		myAuctionInven = myAuctionView;
		myAuctionView.start();
		ChViewGen.popUp(ACTIVITY, myAuctionView);
	}

	/**
	 * Runs on the pipeline thread. For each message it either builds a packet from PHONE_NUMBER or
	 * takes a prebuilt packet from msg.obj. It attaches a listener that carries msg.what, so the
	 * response is dispatched by the same code.
	 */
	private MessageHandlable messageHandler = new MessageHandlable() {

		class ConcreteOnNetworkMessageResultListener implements
				ChPacketFactory.OnResultListener {
			private final int what;

			public ConcreteOnNetworkMessageResultListener(int what) {
				this.what = what;
			}

			@Override
			public void onResult(ChResultPacket resultPacket) {
				// Hands the result, which may be null, back to the UI handler, because
				// processResultPacketOnUi touches views.
				handler.post(new NetworkUiRunnable(what, resultPacket));
			}
		}

		@Override
		public void handle(Message msg) {
			ChPacketFactory.ChPacket packet = null;
			ConcreteOnNetworkMessageResultListener listener = new ConcreteOnNetworkMessageResultListener(
					msg.what);

			switch (msg.what) {
			case 19000:
				// The socket is opened here, off the UI thread. On failure no packet is sent, and
				// the posted runnable shows the error and dismisses the progress dialog itself.
				if (NETWORK.connect()) {
					packet = PACKET_FAC.createConnect(listener, PHONE_NUMBER);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(1),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GAMEMENU_UI.showViewInCenter();
										}
									});
							if (progressDialog != null)
								progressDialog.dismiss();
						}
					});
				}
				break;
			// No packet is built for 19001; it only closes the connection and recenters the game
			// menu.
			case 19001:
				NETWORK.disconnect();
				GAMEMENU_UI.showViewInCenter();
				break;
			case 19003:
				packet = PACKET_FAC.createSynchronize(listener, PHONE_NUMBER);
				break;
			case 19004:
				packet = PACKET_FAC.createInfoUpdateRequest(listener,
						PHONE_NUMBER, Build.MODEL, VERSION);
				break;
			case 19011:
				packet = PACKET_FAC.createShowNotice(listener, PHONE_NUMBER,
						(byte) 2);
				break;
			case 19012:
				packet = PACKET_FAC.createReceivedItem(listener, PHONE_NUMBER);
				break;
			case 19013:
				packet = PACKET_FAC.createReceivedFence(listener, PHONE_NUMBER);
				break;
			case 19014:
				packet = PACKET_FAC.createCheckGiftCashPoint(listener,
						PHONE_NUMBER);
				break;
			case 19015:
				packet = PACKET_FAC.createCheckCashPoint(listener, PHONE_NUMBER);
				break;
			case 19027:
				packet = PACKET_FAC
						.createNetworkInven(listener, PHONE_NUMBER);
				break;

			case 19020:
			case 19021:
			case 19022:
			case 19023:
			case 19024:
			case 19025:
			case 19026:
				// For these codes the views build the packet themselves and pass it in msg.obj,
				// which must be a ChPacket or the cast throws ClassCastException; only the routing
				// listener is added here.
				packet = (ChPacketFactory.ChPacket) msg.obj;
				packet.setOnResultListener(listener);
				break;

			case 19029:
				packet = (ChPacketFactory.ChPacket) msg.obj;
				packet.setOnResultListener(listener);
				break;

			case 19031:
			case 19032:
				packet = (ChPacketFactory.ChPacket) msg.obj;
				packet.setOnResultListener(listener);
				break;
			case 19030:
				packet = PACKET_FAC.createShowSaleItems(listener, PHONE_NUMBER);
				break;
			case 19042:
				packet = PACKET_FAC.createShowFence(listener, PHONE_NUMBER);
				break;
			case 19040:
			case 19041:
				packet = (ChPacketFactory.ChPacket) msg.obj;
				packet.setOnResultListener(listener);
				break;
			default:
				break;
			}

			// packet stays null for unknown codes, for 19001 and for a failed connect, and in
			// those cases nothing is sent.
			if (packet != null)
				packet.sendPacket(NETWORK);
		}
	};

	/**
	 * Scheduled only by connect(). If the thread is still processing after the timeout, it
	 * interrupts the thread, drops the dialog and shows an error whose OK closes every popup and
	 * recenters the menu. Otherwise it only dismisses a dialog that is still showing.
	 */
	private Runnable timeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (networkThread.isProcessing()
					&& networkThread.isAlive()) {
				networkThread.interrupt();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				popUpOkNetworkView(ACTIVITY,
						NdkTextLoader.getNetworkTxt(1),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								while(ChViewGen.getEventLayerLevel() > 0)
									ChViewGen.closePopUpView();
								
								GAMEMENU_UI.showViewInCenter();
							}
						});
			} else if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	};

	/**
	 * Moves a message code and its result packet, possibly null, from the network side onto the UI
	 * handler.
	 */
	private class NetworkUiRunnable implements Runnable {
		private final int what;
		private final ChResultPacket resultPacket;

		public NetworkUiRunnable(int what, ChResultPacket resultPacket) {
			this.what = what;
			this.resultPacket = resultPacket;
		}

		@Override
		public void run() {
			processResultPacketOnUi(what, resultPacket);
		}
	}

	// Auction menu
	private void popUpMainTypeMenu() {
		// Search dialog for the auction. Button 10050 turns the choices into mainType = main +
		// 100, subType = sub + 200 + main * 10 and sortType = sort + 3, then queues 19042. For
		// example, main 2, sub 1 and sort 0 give 102, 221 and 3. Button 10052 goes back to the
		// item menu.
		final AuctionSearchSettingView assv = new AuctionSearchSettingView(
				ACTIVITY.getApplicationContext());

		ChViewGen.popUp(ACTIVITY, assv);
		assv.setOnClickListener(new View.OnClickListener() {
			boolean isClicked = false;

			@Override
			public void onClick(View v) {
				if (!isClicked) {
					switch (v.getId()) {
					case 10050:
						mainType = assv.getMainType() + 100;
						subType = assv.getSubType() + 200
								+ (assv.getMainType() * 10);
						sortType = assv.getSortType() + 3;

						Message msg = obtainMessage();
						msg.what = 19042;

						sendMessage(msg);
						break;
					case 10052:
						ChViewGen.closePopUpView();
						popUpItemManageMenu();
						break;
					}
				}
			}
		});
	}

	/**
	 * Opens the auction list using the search values stored by the dialog; keeping it in
	 * auctionInven routes 19040, 19041 and 19042 responses to it.
	 */
	private void popUpMainTypeMenu(String money) {
		AuctionView auctionView = new AuctionView(ACTIVITY, DI, this,
				PACKET_FAC, PHONE_NUMBER, mainType, subType, sortType, money);
		auctionInven = auctionView;
		ChViewGen.popUp(ACTIVITY, auctionView);
	}

	/**
	 * Lets other code reset the shared popup flag directly.
	 */
	public static void setIsPopUped(boolean isPopuped) {
		NewNetworkUi.isPopUped = isPopuped;
	}

	public static boolean isPopUped() {
		return isPopUped;
	}

	public void showViewInCenter() {
		GAMEMENU_UI.showViewInCenter();
	}

	// 콜로세움 관련
	private void popUpColosseumMenu() {
		// Shows eight colosseum buttons in two groups of four. The ids 0 to 7 are given in the
		// loops below, and the shared listener uses them to select a label text and a colosseum
		// number.
		Context appContext = ACTIVITY.getApplicationContext();

		String colosseumWords = appContext.getResources().getString(
				R.string.colosseum);

		View colosseum1 = new ChTextSlimButton(appContext,
				R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(190) + colosseumWords);
		View colosseum2 = new ChTextSlimButton(appContext,
				R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(191) + colosseumWords);
		View colosseum3 = new ChTextSlimButton(appContext,
				R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(192) + colosseumWords);
		View colosseum4 = new ChTextSlimButton(appContext,
				R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(193) + colosseumWords);

		View colosseum5 = new ChTextSlimButton(appContext,
				R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(194) + colosseumWords);
		View colosseum6 = new ChTextSlimButton(appContext,
				R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(195) + colosseumWords);
		View colosseum7 = new ChTextSlimButton(appContext,
				R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(196) + colosseumWords);
		View colosseum8 = new ChTextSlimButton(appContext,
				R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(197) + colosseumWords);

		View[] views1 = { colosseum1, colosseum2, colosseum3, colosseum4 };
		View[] views2 = { colosseum5, colosseum6, colosseum7, colosseum8 };

		ChPopUpMenuView popUpMenuView = new ChPopUpMenuView(ACTIVITY, DI, 0,
				R.drawable.popup_xbig_bg, views1, views2,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 10052:
							ChViewGen.closePopUpView();
							popUpNetworkMenu();
							break;
						}
					}
				});

		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id picks both the title, getGameMenuTxt(190 + id), matching the button
				// label, and colosseumNumber = id + 4. For example, the second button of the
				// second group has id 5, giving text 195 and number 9.
				int index = v.getId();
				ChViewGen.closePopUpView();
				// Stored in the field as well, because the rank query in ColosseumRankView reads
				// colosseumNumber from here.
				colosseumNumber = index + 4;
				ChViewGen.popUp(
						ACTIVITY,
						new ColosseumRankView(appContext, DI,
								NdkTextLoader.getGameMenuTxt(index + 190) + colosseumWords,
								colosseumNumber, false));
			}
		};

		for (int i = 0; i < views1.length; i++) {
			views1[i].setId(i);
			views1[i].setOnClickListener(ocl);
		}

		for (int i = 0; i < views2.length; i++) {
			views2[i].setId(views1.length + i);
			views2[i].setOnClickListener(ocl);
		}

		ChViewGen.popUp(ACTIVITY, popUpMenuView);
	}

	/**
	 * Opens the overall ranking with the register button enabled.
	 */
	private void popUpRank() {
		ChViewGen.popUp(ACTIVITY, new TotalRankView(
				ACTIVITY.getApplicationContext(), DI, true));
	}

	/**
	 * Registers using the ChOpenFeint user name, the device model and VERSION, sending the packet
	 * straight on NETWORK from the handler. On 10000 it stores the name as userId and leads to the
	 * menu. 10006 and 10007 disconnect and show a string resource, and any other code goes to
	 * popUpNetworkError.
	 */
	private void popUpRegisterNewMember() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ChPacketFactory.ChPacket packet = PACKET_FAC.createRegisterMember(new ChPacketFactory.OnResultListener() {
					@Override
					public void onResult(ChResultPacket resultPacket) {
						switch (resultPacket.getResult()) {
						case 10000:
							userId = ChOpenFeint.getCurrentUserName();
							popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(215),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ChViewGen.closePopUpView();
											popUpNetworkMenu();
										}
									});
							break;
						case 10006:
							NETWORK.disconnect();
							GAMEMENU_UI.showViewInCenter();
							ChViewGen.popUpOkView(ACTIVITY, R.string.duplicate_username);
							break;
						case 10007:
							NETWORK.disconnect();
							GAMEMENU_UI.showViewInCenter();
							ChViewGen.popUpOkView(ACTIVITY, R.string.banned_username);
							break;
						default:
							popUpNetworkError(resultPacket.getResult());
							break;
						}
					}
				}, PHONE_NUMBER, ChOpenFeint.getCurrentUserName(),
						android.os.Build.MODEL, VERSION);

				packet.sendPacket(NETWORK);
			}
		});
	}

	/**
	 * Checks the typed id: null or empty, and more than 8 characters, each get their own message.
	 * Otherwise it registers with that id. Results other than 10000, 10006 and 10007 show nothing.
	 */
	private void popUpRegisterId(ChPopUpEditTextView editTxtPopUp) {
		String idStr = editTxtPopUp.getEditText();
		if (idStr == null || idStr.length() == 0) {
			popUpOkNetworkView(ACTIVITY,
					NdkTextLoader.getGameMenuTxt(218),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChViewGen.closePopUpView();
						}
					});
		} else if (idStr.length() > 8) {
			popUpOkNetworkView(ACTIVITY,
					NdkTextLoader.getGameMenuTxt(221));
		} else {
			ChPacketFactory.ChPacket packet = PACKET_FAC
					.createRegisterMember(new ChPacketFactory.OnResultListener() {
						@Override
						public void onResult(ChResultPacket resultPacket) {
							switch (resultPacket.getResult()) {
							case 10000:
								popUpOkNetworkView(ACTIVITY,
										NdkTextLoader.getGameMenuTxt(215),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ChViewGen.closePopUpView();
												popUpNetworkMenu();
											}
										});
								break;
							case 10006:
								popUpOkNetworkView(
										ACTIVITY,
										NdkTextLoader
												.getGameMenuTxt(216));
								break;
							case 10007:
								popUpOkNetworkView(
										ACTIVITY,
										NdkTextLoader
												.getGameMenuTxt(217));
								break;
							}
						}
					}, PHONE_NUMBER, idStr, android.os.Build.MODEL, VERSION);
			packet.sendPacket(NETWORK);
		}

	}

	/**
	 * Ranking view for one colosseum, loaded in pages of 10 ranks.
	 */
	private class ColosseumRankView extends ChRankView {
		private final int COLOSSEUM_NUM;

		public ColosseumRankView(Context context, DisplayInfo di,
				String colosseumName, int colosseumNum, boolean isRegitable) {
			super(context, di, colosseumName, isRegitable);
			COLOSSEUM_NUM = colosseumNum;
		}

		@Override
		protected void init() {
			// The first page is requested as soon as the view initialises.
			onPageMove(1);
		}

		@Override
		protected void onPageMove(final int toIndex) {
			// A page is requested only when it is page 1, when moving forward from a full page of
			// 10, or when moving back. For example, going from page 2 with 7 ranks to page 3 sends
			// nothing.
			if (toIndex > 0
					&& (toIndex == 1
							|| (toIndex > 1 && getRanksCount() == 10) || toIndex < getCurPageNum())) {
				// The start rank is (toIndex - 1) * 10 + 1, so page 3 starts at rank 21.
				ChPacketFactory.ChPacket rankListPacket = PACKET_FAC.createInquireRankList(
						new ChPacketFactory.OnResultListener() {
							@Override
							public void onResult(ChResultPacket resultPacket) {
								switch (resultPacket.getResult()) {
								case 10000:
									// 4 fields per entry: rank, (unused), id, score
									int size = resultPacket.getDataSize() / 4;
									ArrayList<String> ranks = new ArrayList<String>();
									ArrayList<String> ids = new ArrayList<String>();
									ArrayList<String> scores = new ArrayList<String>();

									for (int i = 0; i < size; i++) {
										int index = i * 4;
										int rank = Integer
												.valueOf(resultPacket
														.get(index));
										// Only entries ranked after the previous page are kept;
										// for page 2 that means ranks above 10.
										if ((toIndex - 1) * 10 < rank) {
											ranks.add(resultPacket.get(index));
											ids.add(resultPacket
													.get(index + 2));
											scores.add(resultPacket
													.get(index + 3));
										}
									}

									updatePage(toIndex,
											ranks.toArray(new String[0]),
											ids.toArray(new String[0]),
											scores.toArray(new String[0]));
									break;
								default:
									// On failure the page is cleared with null arrays before the
									// error popup is shown.
									updatePage(toIndex, null, null, null);
									popUpNetworkError(resultPacket.getResult());
									break;
								}
							}
						}, PHONE_NUMBER, (toIndex - 1) * 10 + 1, (byte) 0,
						(byte) 9, (byte) colosseumNumber, (byte) 3, (byte) 3,
						(byte) 3);
				rankListPacket.sendPacket(NETWORK);
			}
		}

		@Override
		protected void onRegisterRankButton() {
		}

		@Override
		protected void onCloseButton() {
			// Closing returns to the colosseum list, not to the item menu.
			ChViewGen.closePopUpView();
			popUpColosseumMenu();
		}
	}

	/**
	 * Overall ranking view, paged by 9 ranks, with a button that registers the hero's score.
	 */
	private class TotalRankView extends ChRankView {
		public TotalRankView(Context context, DisplayInfo di,
				boolean isRegitable) {
			super(context, di, NdkTextLoader.getNetworkTxt(117), isRegitable);
		}

		@Override
		protected void onPageMove(final int toIndex) {
			// Same paging rule as the colosseum view, except that a full page holds 9 ranks.
			if (toIndex > 0
					&& (toIndex == 1
							|| (toIndex > 1 && getRanksCount() == 9) || toIndex < getCurPageNum())) {
				// The start rank is (toIndex - 1) * 9 + 1, so page 2 starts at rank 10. Every
				// received entry is shown, without the rank filter the colosseum view applies.
				ChPacketFactory.ChPacket rankListPacket = PACKET_FAC
						.createInquireRankList(new ChPacketFactory.OnResultListener() {
							@Override
							public void onResult(ChResultPacket resultPacket) {
								switch (resultPacket.getResult()) {
								case 10000:
									// 4 fields per entry: rank, (unused), id, score
									int size = resultPacket.getDataSize() / 4;
									String[] ranks = new String[size];
									String[] ids = new String[size];
									String[] scores = new String[size];

									for (int i = 0; i < size; i++) {
										int index = i * 4;
										ranks[i] = resultPacket.get(index);
										ids[i] = resultPacket.get(index + 2);
										scores[i] = resultPacket
												.get(index + 3);
									}

									updatePage(toIndex, ranks, ids, scores);
									break;
								default:
									updatePage(toIndex, null, null, null);
									popUpNetworkError(resultPacket.getResult());
									break;
								}
							}
						}, PHONE_NUMBER, (toIndex - 1) * 9 + 1, (byte) 0,
								(byte) 9, (byte) 3, (byte) 3, (byte) 3, (byte) 3);
				rankListPacket.sendPacket(NETWORK);
			}
		}

		@Override
		protected void onRegisterRankButton() {
			// Only heroes whose job is below 4 can register; the job is sent as job + 3 together
			// with the native hero score.
			HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
			int job = hero.getJob();
			int score = NdkUiEventManager.getHeroScore();

			if (job < 4) {
				ChPacketFactory.ChPacket registerRankPacket = PACKET_FAC
						.createRegisterRank(new ChPacketFactory.OnResultListener() {
							@Override
							public void onResult(ChResultPacket resultPacket) {
								switch (resultPacket.getResult()) {

								case 10000:
									// 랭크 등록 성공
									updateMyInfo();
									popUpOkNetworkView(ACTIVITY,
											NdkTextLoader.getNetworkTxt(108));
									break;
								case 10030:
									popUpOkNetworkView(ACTIVITY,
											NdkTextLoader.getNetworkTxt(109));
									break;
								default:
									popUpNetworkError(resultPacket.getResult());
									break;
								}
							}
						}, PHONE_NUMBER, (byte) 3, (byte) (job + 3), score);
				registerRankPacket.sendPacket(NETWORK);
			} else {
				popUpOkNetworkView(ACTIVITY, "register rank is disallow");
			}
		}

		@Override
		protected void init() {
			// The player's own row is loaded before the first page.
			updateMyInfo();
			onPageMove(1);
		}

		@Override
		protected void onCloseButton() {
			ChViewGen.closePopUpView();
			popUpNetworkMenu();
		}

		private void updateMyInfo() {
			// Index 0 is the rank and index 1 the score; -1 marks that no score has been recorded.
			int[] myRankInfos = { -1, -1 };
			updateMyInfo(myRankInfos, 0);
			// The array is checked right after the chain starts. If index 1 is still -1, the row
			// shows the local score and userId with blank rank fields.
			if (myRankInfos[1] != -1) {
				updateMyInfo(NdkUiEventManager.getHeroScore(),
						String.valueOf(myRankInfos[0]), userId,
						String.valueOf(myRankInfos[1]));
				onPageMove(this.getCurPageNum());
			} else {
				updateMyInfo(NdkUiEventManager.getHeroScore(), "", userId, "");
			}
		}

		/**
		 * Asks for the player's rank for jobs 0 to 3, one request at a time, each sent with job +
		 * 3. Every response moves on to the next job, whatever its result, and the chain ends once
		 * job reaches 4.
		 */
		private void updateMyInfo(final int[] myRankInfos, final int job) {
			if (job <= 3) {

				ChPacketFactory.ChPacket myRankPacket = PACKET_FAC.createMyRank(

				new ChPacketFactory.OnResultListener() {
					@Override
					public void onResult(ChResultPacket resultPacket) {
						switch (resultPacket.getResult()) {
						case 10000:
							int score = Integer.valueOf(resultPacket.get(1));
							// Keeps the rank that belongs to the highest score seen. With scores
							// 50, 80 and 30, the array ends up holding 80 and its rank.
							if (myRankInfos[1] < score) {
								myRankInfos[0] = Integer.valueOf(resultPacket
										.get(0));
								myRankInfos[1] = score;
							}
							break;
						}
						updateMyInfo(myRankInfos, job + 1);
					}
				}, PHONE_NUMBER, (byte) 3, (byte) 3, (byte) (job + 3));
				myRankPacket.sendPacket(NETWORK);
			}
		}
	}
}
