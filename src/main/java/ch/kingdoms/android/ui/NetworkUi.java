/*
 * Runs the game's online menu against a game server. popUpNetworkView connects on a worker thread
 * and sends a connect packet keyed by the phone line number. Depending on the answer it asks for a
 * new id, or opens the network menu and starts a chain of startup checks: sync, notices, received
 * fence, received items and sale results. Each request is built by PACKET_FAC with an
 * OnResultListener and sent over the shared NETWORK, and that listener picks the next popup or
 * request. The inner views for rankings, auction browsing, own sales, deposits and server-side
 * storage stack popups through ChViewGen. The static isPopUped flag makes a view ignore its own
 * buttons while a child popup it opened is still up.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.network.ChNetwork;
import ch.android.api.network.ChNetworkItemData;
import ch.android.api.network.ChResultPacket;
import ch.android.api.network.ChTime;
import ch.android.api.ui.ChCustomIvenView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChNetworkNoticeView;
import ch.android.api.ui.ChPopUpEditTextView;
import ch.android.api.ui.ChPopUpMenuView;
import ch.android.api.ui.ChPopUpMyAuctionItemInfoView;
import ch.android.api.ui.ChPopUpTradeItemView;
import ch.android.api.ui.ChRankView;
import ch.android.api.ui.ChTextSlimButton;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.android.network.ChPacketFactory;
import ch.kingdoms.android.network.ChPacketFactory.ChPacket;
import ch.kingdoms.android.network.ChPacketFactory.OnResultListener;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.Inven.Item;

import com.openfeint.api.R;

import java.util.ArrayList;

public class NetworkUi {
	/**
	 * Host activity for every popup and dialog opened here; its application context is used to
	 * build most buttons and views.
	 */
	private final Activity ACTIVITY;
	/**
	 * The game menu is hidden when the network flow starts and shown again by showViewInCenter on
	 * leaving or on connection errors.
	 */
	private final IGameMenu GAMEMENU_UI;
	private final ChPacketFactory PACKET_FAC;
	private final ChNetwork NETWORK;
	private final DisplayInfo DI;
	/**
	 * Read once in the constructor from TelephonyManager and passed as the first identifying
	 * argument of every packet this class builds, so the server keys the account by it.
	 */
	private final String PHONE_NUMBER;
	/**
	 * A Handler created with no Looper argument binds to the constructing thread's looper; the
	 * connect thread and result callbacks post to it whenever they must create or dismiss views.
	 */
	final Handler handler = new Handler();
	/**
	 * Set from the registration id on a 10000 registration result, or from field 0 of the sync
	 * result; shown as the player's name in both rank views.
	 */
	private String userId; 
	/**
	 * The package versionCode, or 0 when the package lookup throws. It is sent when registering
	 * and when updating info, and checkSync compares it with the server's stored version.
	 */
	private int VERSION; 
	
	/**
	 * Static, so every NetworkUi and every inner view shares one flag. Views set it when they open
	 * a child popup and test it in back and item handlers to drop input until the child clears it;
	 * popUpOkNetworkView saves and restores it around its own popup.
	 */
	private static boolean isPopUped;
	/**
	 * Set by the colosseum menu to the pressed button id plus 4, giving 4 to 11, and read by
	 * ColosseumRankView when it builds a rank-list request.
	 */
	private int colosseumNumber; 
	
	/**
	 * Only reads device data and creates the network client and packet factory; no connection is
	 * opened until popUpNetworkView calls connect().
	 */
	public NetworkUi(Activity ACTIVITY, DisplayInfo di, IGameMenu gamemenuUi) {
		
		this.ACTIVITY = ACTIVITY;
		this.DI = di;
		this.GAMEMENU_UI = gamemenuUi;
		
		TelephonyManager telephonyMgr = (TelephonyManager) this.ACTIVITY.getSystemService(Context.TELEPHONY_SERVICE);
		this.PHONE_NUMBER = telephonyMgr.getLine1Number();
		// The endpoint is fixed at construction; every later request in this class goes through
		// this one client.
		this.NETWORK = new ChNetwork("game-server.example", 10217);
		this.PACKET_FAC = new ChPacketFactory(ACTIVITY);
		// Default kept if getPackageInfo throws NameNotFoundException below, so a failed lookup
		// sends version 0.
		this.VERSION = 0;

		try {
			PackageInfo pInfo = ACTIVITY.getPackageManager().getPackageInfo(ACTIVITY.getPackageName(), 0);
			VERSION = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 
	}
	
	/**
	 * Turns a server result code into a message and shows it in an OK popup. The work is posted to
	 * the handler so any packet callback can call this. Codes with no case, such as 10014, fall to
	 * the default text; a few codes show literal strings instead of loaded text.
	 */
	private void popUpNetworkError(final int result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String txt;
				// Several codes share one text: 10004, 10005 and the default use game menu text
				// 208, and 10013 and 10015 both use network text 93.
				switch (result) {
				case 10003 :
					txt = NdkTextLoader.getGameMenuTxt(264);
					break;
				case 10004 :
					txt = NdkTextLoader.getGameMenuTxt(208);
					break;
				case 10005 :
					txt = NdkTextLoader.getGameMenuTxt(208);
					break;
				case 10006 :
					txt = NdkTextLoader.getGameMenuTxt(216);
					break;
				case 10007 :
					txt = NdkTextLoader.getNetworkTxt(22);
					break;
				case 10008 :
					txt = NdkTextLoader.getNetworkTxt(208);
					break;
				case 10009 :
					txt = "RESULT_NO_EVENT";
					break;
				case 10010 :
					txt = NdkTextLoader.getNetworkTxt(27);
					break;
				case 10011 :
					txt = NdkTextLoader.getGameMenuTxt(251);
					break;
				case 10012 :
					txt = NdkTextLoader.getGameMenuTxt(81);
					break;
				case 10013 :
					txt = NdkTextLoader.getNetworkTxt(93);
					break;
				case 10015 :
					txt = NdkTextLoader.getNetworkTxt(93);
					break;
				case 10016 :
					txt = "RESULT_NO_EQUAL_ITEM";
					break;
				case 10017 :
					txt = NdkTextLoader.getNetworkTxt(66);
					break;
				case 10018 :
					txt = NdkTextLoader.getNetworkTxt(65);
					break;
				case 10019 :
					txt = NdkTextLoader.getNetworkTxt(66);
					break;
				case 10020 :
					txt = NdkTextLoader.getNetworkTxt(23);
					break;
				case 10021 :
					txt = NdkTextLoader.getNetworkTxt(64);
					break;
				case 10022 :
					txt = NdkTextLoader.getNetworkTxt(208);
					break;
				case 10023 :
					txt = NdkTextLoader.getNetworkTxt(83);
					break;
				case 10024 :
					txt = NdkTextLoader.getNetworkTxt(96);
					break;
				case 10025 :
					txt = NdkTextLoader.getNetworkTxt(95);
					break;
				case 10026 :
					txt = NdkTextLoader.getNetworkTxt(94);
					break;
				case 10027 :
					txt = "RESULT_OVERWRITE";
					break;
				case 10028 :
					txt = "RESULT_NO_DATA";
					break;
				case 10029 :
					txt = NdkTextLoader.getNetworkTxt(208);
					break;
				case 10030 :
					txt = NdkTextLoader.getNetworkTxt(109);
					break;
				case 10031 :
					txt = NdkTextLoader.getNetworkTxt(84);
					break;
				case 10032 :
					txt = NdkTextLoader.getNetworkTxt(100);
					break;
				case 10034 :
					txt = "ALREADY REGISTERED";
					break;
				case 10035 :
					// For 10035 every popup layer is closed until the level reaches 0 and the game
					// menu is shown again, so the message appears over the bare game menu. The
					// loop ends only because each closePopUpView lowers the layer level by one.
					while(ChViewGen.getEventLayerLevel() != 0) {
						ChViewGen.closePopUpView();
					}
					GAMEMENU_UI.showViewInCenter();
					txt = NdkTextLoader.getNetworkTxt(1);
					break;
				default :
					txt = NdkTextLoader.getGameMenuTxt(208);
				}
				
				// No listener is passed, so the click just closes the message and restores
				// isPopUped.
				NetworkUi.popUpOkNetworkView(ACTIVITY, txt);
			}
		});
	}
    
	/**
	 * Entry point of the online flow. It hides the game menu, shows a progress dialog, connects on
	 * a new thread and arms a 30000 ms watchdog on the handler. Result 10001 to the connect packet
	 * opens the network menu and starts checkSync; 10002 starts registration.
	 */
	public void popUpNetworkView() {
		
		GAMEMENU_UI.hideViewInCenter();
		
		final ProgressDialog pd = ProgressDialog.show(ACTIVITY, NdkTextLoader.getGameMenuTxt(189), 
				NdkTextLoader.getNetworkTxt(2));
		pd.show();
		
		// Blocking connect and the first send run off the handler thread. The dialog is dismissed
		// through handler posts because it may only be touched on the thread that created it.
		final Thread connectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (NETWORK.connect()) {
					ChPacket packet = PACKET_FAC.createConnect(new OnResultListener() {
						@Override
						public void onResult(ChResultPacket resultPacket) {
							// Only 10001 and 10002 are handled; the connect result picks between
							// an existing account and first-time registration.
							switch (resultPacket.getResult()) {
							case 10001 :
								popUpNetworkMenu();
								checkSync();
								break;
							case 10002 :
								popUpRegisterNewMember();
								break;
							}					
						}
					}, PHONE_NUMBER);
					// The dismiss below is posted after sendPacket returns, so the dialog stays up
					// for the whole send.
					packet.sendPacket(NETWORK);
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
						}
					});
				} else {
					// connect() returned false: dismiss the dialog and show the connection text;
					// the click brings the game menu back.
					handler.post(new Runnable() {
						@Override
						public void run() {
							NetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(1), 
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										GAMEMENU_UI.showViewInCenter();
									}
								}
							);
							pd.dismiss();
						}
					});
				}
			}
		});
		
		connectThread.start();
		
		// Watchdog run on the handler 30 s after start. If the connect thread is still alive it is
		// interrupted, the dialog closed, and an error shown whose click closes every popup layer
		// before showing the game menu. Otherwise it only dismisses the dialog if it is still
		// showing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (connectThread.isAlive()) {
					connectThread.interrupt();
					
					pd.dismiss();
					
					NetworkUi.popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(1),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									while (ChViewGen.getEventLayerLevel() > 0) {
										ChViewGen.closePopUpView();
									}
									GAMEMENU_UI.showViewInCenter();
								}
							});
				} else {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		}, 30000);
	}
	
	/**
	 * Shows the id input popup for a phone number the server does not know yet. The work is posted
	 * because it is called from the connect result listener.
	 */
	private void popUpRegisterNewMember() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Captures the layer the new popup will occupy (current level plus one). Clicks
				// are handled only while that popup is the top layer: with the menu at level 0 it
				// sits at 1, and an error popup over it raises the level to 2, so its buttons are
				// ignored until that error closes.
				final int layerLvel = ChViewGen.getEventLayerLevel() + 1;
				
				final ChPopUpEditTextView editTxtPopUp = new ChPopUpEditTextView(ACTIVITY.getApplicationContext(),
						DI, R.drawable.popup, NdkTextLoader.getGameMenuTxt(218));
				ChViewGen.popUp(ACTIVITY, editTxtPopUp);
				
				editTxtPopUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (layerLvel == ChViewGen.getEventLayerLevel()) {
							switch (v.getId()) {
							// 10050 submits the typed id; 10052 closes the popup, drops the
							// connection and returns to the game menu.
							case 10050 :
								popUpRegisterId(editTxtPopUp);
								break;
							case 10052 :
								ChViewGen.closePopUpView();
								NETWORK.disconnect();
								GAMEMENU_UI.showViewInCenter();
								break;
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Checks the typed id before sending a registration packet; on failure the input popup stays
	 * open under the message, except in the empty case.
	 */
	private void popUpRegisterId(ChPopUpEditTextView editTxtPopUp) {
		final String idStr = editTxtPopUp.getEditText();
		// For an empty or null id, popUpOkNetworkView closes its own message first, so the
		// closePopUpView in this listener removes the input popup beneath it as well.
		if (idStr == null || idStr.length() == 0) {
			popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(218),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							ChViewGen.closePopUpView();			
						}
					});
		} else if (idStr.length() > 8) {
			// Ids longer than 8 characters are refused locally: "abcdefghi" (9) shows text 221,
			// while "abcdefgh" (8) is sent.
			popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(221));
			
		} else {
			// Registers the phone number, id, device model and VERSION. 10000 stores the id as
			// userId and, once its message is clicked, opens the network menu; 10007 and 10006
			// show messages and leave the input popup up.
			ChPacket packet = PACKET_FAC.createRegisterMember(
					new OnResultListener() {
						@Override
						public void onResult(ChResultPacket resultPacket) {
							switch (resultPacket.getResult()) {
							case 10000 :
								userId = idStr;
								popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(215),
										 new OnClickListener() {
											@Override
											public void onClick(View v) {
												// The OK wrapper has already closed the message, so
												// this closes the id input popup before the menu
												// opens.
												ChViewGen.closePopUpView();
												popUpNetworkMenu();
											}
										});
								break;
							case 10007 :
								popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(217));
								break;
							case 10006 :
								popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(216));
								break;
							}		
						}
					}, PHONE_NUMBER, idStr, Build.MODEL, VERSION);
			packet.sendPacket(NETWORK);
		} 
	}

	/**
	 * Builds the three-button network menu with button ids 100 to 102. The menu's own close
	 * control arrives as id 10052 on the same listener. The work is posted because it is reached
	 * from packet callbacks.
	 */
	private void popUpNetworkMenu() {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				Context appContext = ACTIVITY.getApplicationContext();
				ChTextSlimButton itemManageBtn = new ChTextSlimButton(
						appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
						NdkTextLoader.getNetworkTxt(6));
				itemManageBtn.setId(100);
		
				ChTextSlimButton rankBtn = new ChTextSlimButton(
						appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
						NdkTextLoader.getNetworkTxt(7));
				rankBtn.setId(101);
				
				ChTextSlimButton colosseumRankBtn = new ChTextSlimButton(
						appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
						NdkTextLoader.getNetworkTxt(8));
				colosseumRankBtn.setId(102);
				
				View[] btns = {itemManageBtn, rankBtn, colosseumRankBtn};
				ChPopUpMenuView menuPopUp = new ChPopUpMenuView(ACTIVITY, DI,
						R.drawable.network_txt, R.drawable.popup_big_bg, btns, null);
				
				OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {				
						// Every branch closes this menu before opening the next screen, so the
						// popup stack does not grow as the user moves between menus.
						switch (v.getId()) {
						case 100 :
							ChViewGen.closePopUpView();
							popUpItemManageMenu();
							break;
						case 101 :
							ChViewGen.closePopUpView();
							popUpRank();	
						break;
						case 102 :
							ChViewGen.closePopUpView();
							popUpColosseumMenu();
							break;
						case 10052 :
							ChViewGen.closePopUpView();
							// Leaving from this menu is the point where the connection is closed.
							NETWORK.disconnect();
							GAMEMENU_UI.showViewInCenter();
							break;
						}
						
					}
				};
				menuPopUp.setOnClickListener(onClickListener);
				itemManageBtn.setOnClickListener(onClickListener);
				rankBtn.setOnClickListener(onClickListener);
				colosseumRankBtn.setOnClickListener(onClickListener);
				
				ChViewGen.popUp(ACTIVITY, menuPopUp);
			}
		});
	}

	/**
	 * First request of the startup chain after a 10000 or 10001 connect. The chain runs sync, an
	 * optional info update, checkNotice, checkGift with its pages, checkGiftItem with its pages,
	 * then checkAuction. Each step starts only after the previous one finishes or its last page is
	 * clicked, and a non-10000 result from sync, info update, notice, fence or item requests stops
	 * the chain with popUpNetworkError.
	 */
	private void checkSync() {
		ChPacket packet = PACKET_FAC.createSynchronize(new OnResultListener() {
			@Override
			public void onResult(ChResultPacket resultPacket) {
				int resultValue = resultPacket.getResult();
				switch (resultValue) {
				case 10000 :
					// Sync payload layout as read here: field 0 is the user id, field 2 the device
					// model, field 3 the game version; field 1 is not read.
					userId = resultPacket.get(0);
					String model = resultPacket.get(2);
					// Integer.valueOf throws NumberFormatException if field 3 is not a decimal
					// number.
					int gameVersion = Integer.valueOf(resultPacket.get(3));
					
					// Model is compared ignoring case, so a stored "abc" matches Build.MODEL
					// "ABC". Any mismatch, or a stored version 5 against VERSION 6, sends an info
					// update first and continues to checkNotice only if it returns 10000.
					if (!model.equalsIgnoreCase(Build.MODEL) || gameVersion != VERSION) { 
						ChPacket packet = PACKET_FAC.createInfoUpdateRequest(new OnResultListener() {
							@Override
							public void onResult(ChResultPacket resultPacket) {
								int resultValue = resultPacket.getResult();
								switch (resultValue) {
								case 10000 :
									checkNotice();
									break;
								default :
									popUpNetworkError(resultValue);
								}
							}
						}, PHONE_NUMBER, Build.MODEL, VERSION);
						packet.sendPacket(NETWORK);
					} else {
						checkNotice();
					}
					break;
				default :
					popUpNetworkError(resultValue);
				}
			}
		}, PHONE_NUMBER);
		packet.sendPacket(NETWORK);
		
	}
	
	/**
	 * Fetches notices; the last argument is the byte 2. Field 0 holds the count and each notice
	 * takes three fields after it. With at least one notice, a notice view is shown and closing it
	 * continues to checkGift; with none, checkGift runs directly. Both paths post to the handler.
	 */
	private void checkNotice() {
		ChPacket packet = PACKET_FAC.createShowNotice(new OnResultListener() {
			@Override
			public void onResult(ChResultPacket resultPacket) {
				int resultValue = resultPacket.getResult();
				switch (resultValue) {
				case 10000 :
					int size = Integer.valueOf(resultPacket.get(0));
					final ArrayList<ChNetworkNoticeView.NoticeData> notices = new ArrayList<ChNetworkNoticeView.NoticeData>();
					createNoticeData(0, size, resultPacket);
					// Notices are added from the last page down to page 0, so with size 3 the list
					// holds pages 2, 1, 0 in that order.
					for (int i = size-1; i > -1; i--) {
						notices.add(createNoticeData(i, size, resultPacket));
					}
					
					// Only the notice view is built when size is positive, so an empty list never
					// reaches ChNetworkNoticeView.
					if (size > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ChNetworkNoticeView noticeView = new ChNetworkNoticeView(ACTIVITY.getApplicationContext(), 
										DI, R.drawable.popup_ok_xbig, false);
								noticeView.addNotices(notices);
								ChViewGen.popUp(ACTIVITY, noticeView);
								
								noticeView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ChViewGen.closePopUpView();
										checkGift();
									}
								});
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								checkGift();
							}
						});
					}
					break;
				default :
					popUpNetworkError(resultValue);
				}
			}
		}, PHONE_NUMBER, (byte) 2);
		packet.sendPacket(NETWORK);
	}
	
	/**
	 * Reads one notice at position pageNum and returns null when size is 0. Fields sit three per
	 * notice after the count: index at pageNum*3+1, title at +2, content at +3, so page 1 uses
	 * fields 4, 5 and 6. The time comes from the packet's separate time list at the same position.
	 */
	private ChNetworkNoticeView.NoticeData createNoticeData(int pageNum, int size, ChResultPacket resultPacket) {
		ChNetworkNoticeView.NoticeData data = null;

		if (size > 0) {
			int noticeIndex = Integer.valueOf(resultPacket.get(0 + pageNum * 3 + 1));
			// title
			String title = resultPacket.get(0 + pageNum * 3 + 1 + 1);
			// content
			String contents = resultPacket.get(0 + pageNum * 3 + 1 + 2);
			ChTime time = resultPacket.getTime(pageNum);
			
			// The heading becomes the index, " : " and the title, for example "7 : title".
			data = ChNetworkNoticeView.newInstance(noticeIndex + " : "+ title, time.toString(), contents);
		}
		
		return data;
	}
	
	/**
	 * Asks for fence received from others; the entry count is the number of times in the packet,
	 * not a data field. Entries are shown one popup each, or the chain moves to checkGiftItem when
	 * there are none.
	 */
	private void checkGift() {
		ChPacket packet = PACKET_FAC.createReceivedFence(new OnResultListener() {
			@Override
			public void onResult(ChResultPacket resultPacket) {
				int resultValue = resultPacket.getResult();
				switch (resultValue) {
				case 10000 :
					int size = resultPacket.getTimeCount();
					if (size > 0) {
						popUpGiftFencePopUp(0, size, resultPacket);
					} else {
						checkGiftItem();
					}
					break;
				default :
					popUpNetworkError(resultValue);
				}
			}
		}, PHONE_NUMBER);
		packet.sendPacket(NETWORK);
	}
	
	/**
	 * Shows entry pageNum of the received-fence list and chains itself per click. Each entry uses
	 * two fields, pageNum*2 and pageNum*2+1 (page 2 uses 4 and 5), joined by network texts 97 and
	 * 99 and followed by the entry's time.
	 */
	private void popUpGiftFencePopUp(final int pageNum, final int size, final ChResultPacket resultPacket) {
		StringBuffer txtBuffer = new StringBuffer();
		ChTime time = resultPacket.getTime(pageNum);
		txtBuffer.append(resultPacket.get(pageNum * 2) + NdkTextLoader.getNetworkTxt(97) + 
				resultPacket.get(1 + pageNum * 2) + NdkTextLoader.getNetworkTxt(99) + 
				time.toString());
		popUpOkNetworkView(ACTIVITY,txtBuffer.toString(),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With size 2, page 0 opens page 1, and clicking page 1 continues to
						// checkGiftItem because 1+1 is not below 2.
						if (pageNum + 1 < size) {
							popUpGiftFencePopUp(pageNum + 1, size, resultPacket);
						} else {
							checkGiftItem();
						}
					}
				});
	}

	/**
	 * Same pattern as checkGift for received items: the count is the packet's time count, and the
	 * chain moves on to checkAuction when it is 0.
	 */
	private void checkGiftItem() {
		ChPacket packet = PACKET_FAC.createReceivedItem(new OnResultListener() {
			@Override
			public void onResult(ChResultPacket resultPacket) {
				int resultValue = resultPacket.getResult();
				switch (resultValue) {
				case 10000 :
					int size = resultPacket.getTimeCount();
					if (size > 0) {
						popUpGiftItemPopUp(0, size, resultPacket);
					} else {
						checkAuction();
					}
					break;
				default :
					popUpNetworkError(resultValue);
				}
			}
		}, PHONE_NUMBER);
		packet.sendPacket(NETWORK);

	}
	
	/**
	 * Shows received item pageNum: the sender field sits at index pageNum itself, and the item is
	 * decoded from the packet's item data at the same index through a fresh Inven. After the last
	 * page the chain continues to checkAuction.
	 */
	private void popUpGiftItemPopUp(final int pageNum, final int size, final ChResultPacket resultPacket) {
		Inven inven = new Inven();

		StringBuffer txtBuffer = new StringBuffer();
		Item item = inven.getItem(resultPacket.getItemData(pageNum), pageNum);
		ChTime time = resultPacket.getTime(pageNum);
		txtBuffer.append(resultPacket.get(pageNum) + NdkTextLoader.getNetworkTxt(97) + 
				item.name + NdkTextLoader.getNetworkTxt(98) + time.toString());
		popUpOkNetworkView(ACTIVITY,txtBuffer.toString(),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pageNum + 1 < size) {
							popUpGiftItemPopUp(pageNum + 1, size, resultPacket);
						} else {
							checkAuction();
						}
					}
				});
	}

	/**
	 * Last step of the startup chain. Only result 10000 leads anywhere; the count comes from
	 * getItemCount and is passed on even when it is 0, in which case popUpAuctionCheck shows
	 * nothing.
	 */
	private void checkAuction() {
		ChPacket packet = PACKET_FAC.createCheckSaleItems(new OnResultListener() {
			@Override
			public void onResult(ChResultPacket resultPacket) {
				int resultValue = resultPacket.getResult();
				switch (resultValue) {
				case 10000 :
					int size = resultPacket.getItemCount();
					popUpAuctionCheck(0, size, resultPacket);
					break;
				}
			}
		}, PHONE_NUMBER);
		packet.sendPacket(NETWORK);
	}

	/**
	 * Reports what happened to each of the player's sale entries, one popup per entry. The status
	 * field at index pageNum picks network text 88, 87 or 89 for 3, 4 or 5, and any other value
	 * adds no status text. Clicking the last page only closes it, which ends the chain.
	 */
	private void popUpAuctionCheck(final int pageNum, final int size, final ChResultPacket resultPacket) {
		if (size > 0) {
			StringBuffer txtBuffer = new StringBuffer();
			Inven inven = new Inven();

			Item item = inven.getItem(resultPacket.getItemData(pageNum), pageNum);
			ChTime time = resultPacket.getTime(pageNum);
			
			txtBuffer.append(NdkTextLoader.getNetworkTxt(86));
			txtBuffer.append(item.name);
			
			int result = Integer.valueOf(resultPacket.get(pageNum));
			switch (result) {
			case 3 :
				txtBuffer.append(NdkTextLoader.getNetworkTxt(88));
				break;
			case 4 :
				txtBuffer.append(NdkTextLoader.getNetworkTxt(87));
				break;
			case 5 :
				txtBuffer.append(NdkTextLoader.getNetworkTxt(89));
				break;
			}
			txtBuffer.append("\n" + time.toString());
			
			popUpOkNetworkView(ACTIVITY,txtBuffer.toString(),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same bound as pageNum + 1 < size: with size 3, pages 0 and 1 advance
							// and page 2 stops.
							if (pageNum < size - 1) {
								popUpAuctionCheck(pageNum + 1, size, resultPacket);
							}
						}
					});
		}
	}

	/**
	 * Lists eight colosseums in two columns of four, labelled with game menu texts 190 to 197 plus
	 * the colosseum resource word. Picking one closes this menu and opens its ranking.
	 */
	private void popUpColosseumMenu() {
		final Context appContext = ACTIVITY.getApplicationContext();
		final String colosseumWords = appContext.getResources().getString(R.string.colosseum);
		
		ChTextSlimButton colosseum1 = new ChTextSlimButton(
				appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(190) + colosseumWords);
		ChTextSlimButton colosseum2 = new ChTextSlimButton(
				appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(191) + colosseumWords);
		ChTextSlimButton colosseum3 = new ChTextSlimButton(
				appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(192) + colosseumWords);
		ChTextSlimButton colosseum4 = new ChTextSlimButton(
				appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(193) + colosseumWords);
		ChTextSlimButton colosseum5 = new ChTextSlimButton(
				appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(194) + colosseumWords);
		ChTextSlimButton colosseum6 = new ChTextSlimButton(
				appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(195) + colosseumWords);
		ChTextSlimButton colosseum7 = new ChTextSlimButton(
				appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(196) + colosseumWords);
		ChTextSlimButton colosseum8 = new ChTextSlimButton(
				appContext, R.drawable.longup_btn, R.drawable.longdown_btn,
				NdkTextLoader.getGameMenuTxt(197) + colosseumWords);
		
		// The first array fills the left column and the second the right one; their order fixes
		// the ids given in the loops below.
		View[] views1 = {colosseum1, colosseum2, colosseum3, colosseum4};
		View[] views2 = {colosseum5, colosseum6, colosseum7, colosseum8};

		// The menu's close control, id 10052, returns to the network menu.
		ChPopUpMenuView popUpMenuView = new ChPopUpMenuView(ACTIVITY, DI, 0, R.drawable.popup_xbig_bg, views1, views2,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 10052 :
							ChViewGen.closePopUpView();
							popUpNetworkMenu();
							break;
						}
					}
				});
		
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = v.getId();
				ChViewGen.closePopUpView();
				
				// Ids are 0 to 7, so the number ranges from 4 to 11, and the title index
				// colosseumNumber - 4 + 190 equals id + 190, the same text as the pressed button.
				// Example: the third button of the second column has id 6, number 10 and title
				// text 196.
				colosseumNumber = index + 4;
				
				ChViewGen.popUp(ACTIVITY, new ColosseumRankView(appContext, DI,
						NdkTextLoader.getGameMenuTxt(colosseumNumber - 4 + 190) + colosseumWords, colosseumNumber, false));
			}
		};
		

		// Ids are set after the buttons are built and before the menu is shown; the left column
		// gets 0 to 3 and the right column 4 to 7.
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
	 * Ranking list for one colosseum. It is built with registration off, so the register hook does
	 * nothing. COLOSSEUM_NUM feeds the own-rank inquiry, while onPageMove reads the outer
	 * colosseumNumber; both are set from the same menu click.
	 */
	private class ColosseumRankView extends ChRankView {
		
		private final int COLOSSEUM_NUM;

		public ColosseumRankView(Context context, DisplayInfo di, String colosseumName, int colosseumNum, boolean isRegitable) {
			super(context, di, colosseumName, isRegitable);
			this.COLOSSEUM_NUM = colosseumNum;
		}

		@Override
		protected void init() {
			// Loads page 1 only.
			onPageMove(1);
		}

		@Override
		protected void onRegisterRankButton() {}

		@Override
		protected void onCloseButton() {
			// Closing returns to the colosseum menu rather than the network menu.
			ChViewGen.closePopUpView();
			popUpColosseumMenu();
		}

		@Override
		protected void onPageMove(final int toIndex) {
			// Pages are 1-based and hold 10 rows. A request goes out for page 1, for a forward
			// move only when the current page holds exactly 10 rows, or for a move back. Example:
			// on page 2 with 7 rows, page 3 is ignored but page 1 loads.
			if (toIndex > 0) {
				if ((toIndex == 1) || (toIndex > 1 && getRanksCount() == 10) || (toIndex < getCurPageNum())) {
					ChPacket packet = PACKET_FAC.createInquireRankList(new OnResultListener() {
						@Override
						public void onResult(ChResultPacket resultPacket) {
							switch (resultPacket.getResult()) {
							case 10000:
								// Four fields per row: rank at i*4, id at +2 and score at +3;
								// field +1 is not read.
								int size = resultPacket.getDataSize() / 4;
								ArrayList<String> ranks = new ArrayList<String>();
								ArrayList<String> ids = new ArrayList<String>();
								ArrayList<String> scores = new ArrayList<String>();
								for (int i = 0; i < size; i++) {
									int index = i * 4;
									int rank = Integer.valueOf(resultPacket.get(index));
									// Rows whose rank is not above the previous page's last rank
									// are dropped. For page 2 the threshold is 10, so rank 10 is
									// skipped and rank 11 kept.
									if ((toIndex - 1) * 10 < rank) {
										ranks.add(resultPacket.get(index));
										ids.add(resultPacket.get(index + 2));
										scores.add(resultPacket.get(index + 3));
									}
								}
								
								updatePage(toIndex, ranks.toArray(new String[0]), 
										ids.toArray(new String[0]), scores.toArray(new String[0]));
								break;
							default:
								// The page is cleared with null arrays before the error popup so
								// stale rows from another page are not left showing.
								updatePage(toIndex, null, null, null);
								popUpNetworkError(resultPacket.getResult());
							}
						}
					}, PHONE_NUMBER,
							(toIndex - 1) * 10 + 1,
							(byte) 0,
							(byte) 9,
							(byte) colosseumNumber, (byte) 3, (byte) 3, (byte) 3);
					packet.sendPacket(NETWORK);
				}
			} 
		}
		
		private void updateMyInfo() {
			// Looks up the player's rank in this colosseum. Field 0 is shown as the rank and field
			// 1 as the second value, with the native hero score and userId alongside; on any other
			// result both server values are blank.
			ChPacket packet = PACKET_FAC.createInquireRank(new OnResultListener() {
				@Override
				public void onResult(ChResultPacket resultPacket) {
					switch (resultPacket.getResult()) {
					case 10000 :
						updateMyInfo(NdkUiEventManager.getHeroScore(), resultPacket.get(0), 
								userId, resultPacket.get(1));
						break;
					default :
						updateMyInfo(NdkUiEventManager.getHeroScore(), "", userId, "");
					}
				}
			}, PHONE_NUMBER, (byte) COLOSSEUM_NUM, (byte) 3, (byte) 3);
			packet.sendPacket(NETWORK);
		}
	}
	
	private void popUpRank() {
		// The total ranking is built with registration allowed, unlike the colosseum ranking.
		ChViewGen.popUp(ACTIVITY, new TotalRankView(ACTIVITY.getApplicationContext(), DI, true));
	}
	
	private class TotalRankView extends ChRankView {
		
		public TotalRankView(Context context, DisplayInfo di, boolean isRegitable) {
			super(context, di, NdkTextLoader.getNetworkTxt(117), isRegitable);
		}
		
		/**
		 * Submits the hero's current score. Only jobs below 4 may register, and the category byte
		 * is job + 3, so job 1 sends 4. 10000 refreshes the own-rank line and confirms; 10030
		 * shows text 109; jobs of 4 and up get a fixed message and no request.
		 */
		@Override
		protected void onRegisterRankButton() {

			HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
			int job = hero.getJob();
			final int score = NdkUiEventManager.getHeroScore();
			
			if (job < 4) {
				ChPacket packet = PACKET_FAC.createRegisterRank(new OnResultListener() {
					@Override
					public void onResult(ChResultPacket resultPacket) {
						switch (resultPacket.getResult()) {
						case 10000 :
							updateMyInfo();
							popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(108));
							break;
						case 10030 :
							popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(109));
							break;
						default :
							popUpNetworkError(resultPacket.getResult());
						}
					}
				}, PHONE_NUMBER, (byte) 3, (byte) (job + 3), score);
				packet.sendPacket(NETWORK);
			} else {
		  		popUpOkNetworkView(ACTIVITY, "register rank is disallow");
			}
		}

		@Override
		protected void onPageMove(final int toIndex) {
			if (toIndex > 0) {
				// Pages here hold 9 rows: forward moves need a full page of 9, and the start rank
				// is (toIndex - 1) * 9 + 1, so page 2 starts at 10. Rows are copied as received,
				// with no rank filtering.
				if ((toIndex == 1) || (toIndex > 1 && getRanksCount() == 9) || (toIndex < getCurPageNum())) {
					ChPacket packet = PACKET_FAC.createInquireRankList(new OnResultListener() {
						@Override
						public void onResult(ChResultPacket resultPacket) {
							switch (resultPacket.getResult()) {
							case 10000 :
								int size = resultPacket.getDataSize() / 4;
								String[] ranks = new String[size];
								String[] ids = new String[size];
								String[] scores = new String[size];
								for (int i = 0; i < size; i++) {
									int index = i * 4;
									ranks[i] = resultPacket.get(index);
									ids[i] = resultPacket.get(index + 2);
									scores[i] = resultPacket.get(index + 3);
								}
								updatePage(toIndex, ranks, ids, scores);
								break;
							default :
								updatePage(toIndex, null, null, null);
								popUpNetworkError(resultPacket.getResult());
							}		
						}
					}, PHONE_NUMBER, (toIndex - 1) * 9 + 1, 
					(byte) 0, (byte) 9, 
					(byte) 3, (byte) 3, (byte) 3, (byte) 3);
					packet.sendPacket(NETWORK);
				}
			} 
		}
		
		@Override
		protected void init() {
			// Own rank is requested before page 1 so both parts of the view start loading at once.
			updateMyInfo();
			onPageMove(1);
		}

		@Override
		protected void onCloseButton() {
			ChViewGen.closePopUpView();
			popUpNetworkMenu();
		}

		/**
		 * Starts the per-job own-rank requests with {-1, -1}, meaning no rank and no score yet,
		 * then fills the own-rank line from the array. The rank and score are shown, and the
		 * current page reloaded, only when a score has been stored in slot 1; otherwise the line
		 * shows blanks.
		 */
		private void updateMyInfo() {
			final int[] myRankInfos = {-1, -1};
			updateMyInfo(myRankInfos, 0);
			
			if (myRankInfos[1] != -1) {
				updateMyInfo(NdkUiEventManager.getHeroScore(), String.valueOf(myRankInfos[0]), 
						userId, String.valueOf(myRankInfos[1]));
				onPageMove(getCurPageNum());
			} else {
				updateMyInfo(NdkUiEventManager.getHeroScore(), "", userId, "");
			}
		}
		/**
		 * Walks jobs 0 to 3 with one request each, using category byte job + 3 (3 to 6). Every
		 * result, whatever its code, triggers the next job, and recursion stops at job 4. The
		 * array keeps the highest score and its rank: scores 120 for job 0 and 300 for job 2 leave
		 * {rank of job 2, 300}, and an equal later score does not replace an earlier one because
		 * the test is strict.
		 */
		private void updateMyInfo(final int[] myRankInfos, final int job) {
			if (job <= 3) {
				ChPacket packet = PACKET_FAC.createMyRank(new OnResultListener() {
					@Override
					public void onResult(ChResultPacket resultPacket) {
						switch (resultPacket.getResult()) {
						case 10000 :
							int score = Integer.valueOf(resultPacket.get(1));
							if (myRankInfos[1] < score) {
								myRankInfos[0] = Integer.valueOf(resultPacket.get(0));
								myRankInfos[1] = score;
							}
							break;
						}
						updateMyInfo(myRankInfos, job + 1);
					}
				}, PHONE_NUMBER, (byte) 3, (byte) 3, (byte) (job + 3));
				packet.sendPacket(NETWORK);
			}
		}
	}
	
	/**
	 * Item management menu with ids 100 to 103: local deposit view, server storage, own sales and
	 * the auction browser. This menu's back listener closes on any id rather than only 10052.
	 */
	private void popUpItemManageMenu() {
		final Context appContext = ACTIVITY.getApplicationContext();
		View depositBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
				R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(18));
		depositBtn.setId(100);
		View networkInvenBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
				R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(12));
		networkInvenBtn.setId(101);
		View myAuctionBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
				R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(59));
		myAuctionBtn.setId(102);
		
		View auctionBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
				R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(13));
		auctionBtn.setId(103);
		
		View[] views = {depositBtn, networkInvenBtn, myAuctionBtn, auctionBtn};
		
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 100 :
					ChViewGen.closePopUpView();
					ChViewGen.popUp(ACTIVITY, new MyInvenView());
					break;
				case 101 :
					// Server storage needs the stored money first, so the storage view opens only
					// after this fence query returns 10000; field 0 is the money string.
					ChPacket packet = PACKET_FAC.createShowFence(new OnResultListener() {
						@Override
						public void onResult(ChResultPacket resultPacket) {
							switch (resultPacket.getResult()) {
							case 10000 :
								String money = resultPacket.get(0);
								ChViewGen.closePopUpView();
								ChViewGen.popUp(ACTIVITY, new NetworkInvenView(money));
								break;
							default :
								// On failure the game menu is shown and the connection text popped
								// up, while this menu is left as it is.
								GAMEMENU_UI.showViewInCenter();
								popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(1));
							}
						}
					}, PHONE_NUMBER);
					packet.sendPacket(NETWORK);
					break;
				case 102 :
					ChViewGen.closePopUpView();
					popUpMyAuction();
					break;
				case 103 :
					ChViewGen.closePopUpView();
					popUpMainTypeMenu();
					break;
				}
			}
		};
		
		for (View view : views) {
			view.setOnClickListener(ocl);
		}
		
		ChPopUpMenuView itemManagePopUpView = new ChPopUpMenuView(
				appContext, DI, 0, R.drawable.popup_big_bg, views,
				new OnClickListener() {
					@Override
					public void onClick(View v) {				
						ChViewGen.closePopUpView();
						popUpNetworkMenu();
					}
				});
		ChViewGen.popUp(ACTIVITY, itemManagePopUpView);
	}

	/**
	 * First level of the auction browser. Button ids are AuctionView's MAIN_TYPE values 100 to
	 * 103, and a click hands that id to popUpSubTypeMenu.
	 */
	private void popUpMainTypeMenu() {
		final Context appContext = ACTIVITY.getApplicationContext();
		
		ChTextSlimButton weaponBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
				R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(35));
		weaponBtn.setId(AuctionView.MAIN_TYPE_WEAPON);
		
		ChTextSlimButton armorBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
				R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(36));
		armorBtn.setId(AuctionView.MAIN_TYPE_ARMOR);
		
		ChTextSlimButton ringBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
				R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(37));
		ringBtn.setId(AuctionView.MAIN_TYPE_RING);
		
		ChTextSlimButton useBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
				R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(38));
		useBtn.setId(AuctionView.MAIN_TYPE_USE);
		
		View[] views = {weaponBtn, armorBtn, ringBtn, useBtn};
		
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChViewGen.closePopUpView();
				popUpSubTypeMenu(v.getId());
			}
		};
		
		for (View view : views) {
			view.setOnClickListener(ocl);
		}
		
		ChPopUpMenuView mainTypeMenuView = new ChPopUpMenuView(
				appContext, DI, 0, R.drawable.popup_big_bg, views,
				new OnClickListener() {
					@Override
					public void onClick(View v) {				
						// Only id 10052 (close) is acted on; it returns to the item management
						// menu.
						switch (v.getId()) {
						case 10052 :
							ChViewGen.closePopUpView();
							popUpItemManageMenu();
							break;
						}	
					}
				});
		ChViewGen.popUp(ACTIVITY, mainTypeMenuView);
	}

	/**
	 * Builds four subtype buttons for weapon and armor. Ring and use have none, so views stays
	 * null and the auction opens directly with subType 0. Both paths first query the fence because
	 * AuctionView needs the current money string.
	 */
	private void popUpSubTypeMenu(final int mainType) {
		final Context appContext = ACTIVITY.getApplicationContext();

		View[] views = null;
		switch (mainType) {
		case AuctionView.MAIN_TYPE_WEAPON :
			ChTextSlimButton swordBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
					R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(40));
			swordBtn.setId(AuctionView.SUB_TYPE_SWORD);
			
			ChTextSlimButton chakramBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
					R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(41));
			chakramBtn.setId(AuctionView.SUB_TYPE_CHAKRAM);
			
			ChTextSlimButton bowBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
					R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(42));
			bowBtn.setId(AuctionView.SUB_TYPE_BOW);
			
			ChTextSlimButton wandBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
					R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(43));
			wandBtn.setId(AuctionView.SUB_TYPE_WAND);
			
			views = new View[] {swordBtn, chakramBtn, bowBtn, wandBtn};
			break;
		case AuctionView.MAIN_TYPE_ARMOR :
			ChTextSlimButton helmetBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
					R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(44));
			helmetBtn.setId(AuctionView.SUB_TYPE_HELMET);
			
			ChTextSlimButton armorBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
					R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(45));
			armorBtn.setId(AuctionView.SUB_TYPE_ARMOR);
			
			ChTextSlimButton glovesBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
					R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(46));
			glovesBtn.setId(AuctionView.SUB_TYPE_GLOVES);
			
			ChTextSlimButton bootsBtn = new ChTextSlimButton(appContext, R.drawable.medium_up_btn,
					R.drawable.medium_down_btn, NdkTextLoader.getNetworkTxt(47));
			bootsBtn.setId(AuctionView.SUB_TYPE_BOOTS);
			
			views = new View[] {helmetBtn, armorBtn, glovesBtn, bootsBtn};
			break;
		case AuctionView.MAIN_TYPE_RING :
			break;
		case AuctionView.MAIN_TYPE_USE :
			break;
		}
		
		if (views != null) {
			ChPopUpMenuView subTypeMenuView = new ChPopUpMenuView(
					appContext, DI, 0, R.drawable.popup_big_bg, views,
					new OnClickListener() {
						@Override
						public void onClick(View v) {				
							switch (v.getId()) {
							case 10052 :
								ChViewGen.closePopUpView();
								popUpMainTypeMenu();
								break;
							}	
						}
					});
			
			OnClickListener ocl = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The subtype is the button id, for example SUB_TYPE_BOW = 202, and
					// getTypeFlags later maps it to filter bytes.
					final int subType = v.getId();
					
					// The subtype menu closes before the fence request, so on failure nothing of
					// the auction path is left on screen.
					ChViewGen.closePopUpView();
					
					ChPacket fencePacket = PACKET_FAC.createShowFence(
							new OnResultListener() {
								@Override
								public void onResult(ChResultPacket resultPacket) {
									switch (resultPacket.getResult()) {
									case 10000 :
										String money = resultPacket.get(0);
										AuctionView auctionView = new AuctionView(
												ACTIVITY, DI, mainType, subType, money);
										ChViewGen.popUp(ACTIVITY, auctionView);
										break;
									default :
										GAMEMENU_UI.showViewInCenter();
										popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(1));
									}
								}
							}, PHONE_NUMBER);
					fencePacket.sendPacket(NETWORK);		
				}
			};
			
			for (View view : views) {
				view.setOnClickListener(ocl);
			}
			
			ChViewGen.popUp(ACTIVITY, subTypeMenuView);
		} else {
			// No subtype screen: getTypeFlags ignores the subtype for ring and use, so 0 is
			// passed.
			ChPacket fencePacket = PACKET_FAC.createShowFence(
					new OnResultListener() {
						@Override
						public void onResult(ChResultPacket resultPacket) {
							switch (resultPacket.getResult()) {
							case 10000 :
								String money = resultPacket.get(0);
								AuctionView auctionView = new AuctionView(
										ACTIVITY, DI, mainType, 0, money);
								ChViewGen.popUp(ACTIVITY, auctionView);
								break;
							default :
								GAMEMENU_UI.showViewInCenter();
								popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(1));
							}	
						}
					}, PHONE_NUMBER);
			fencePacket.sendPacket(NETWORK);
		}
	}

	private void popUpMyAuction() {
		// Money is passed as "0" because the constructor hides the money view; store type 7 is
		// passed to the base view as it stands.
		MyAuctionView myAuctionView = new MyAuctionView(ACTIVITY, DI, NdkTextLoader.getNetworkTxt(30), "0", 7,
				R.drawable.store_bg);
		ChViewGen.popUp(ACTIVITY, myAuctionView);
	}

	/**
	 * Auction browser for one item type. It shows 32 listings per page, has sort buttons and
	 * previous/next paging, and lets the user buy a listing after a confirmation.
	 */
	private class AuctionView extends ChCustomIvenView {

		/**
		 * These values double as menu button ids in popUpMainTypeMenu and popUpSubTypeMenu;
		 * getTypeFlags turns them into the four filter bytes sent to the server.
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

		private final int ID_PREVIOUS_BTN = 200;
		private final int ID_NEXT_BTN = 201;
		/**
		 * Used as the page label's view id so the previous and next buttons can be placed LEFT_OF
		 * and RIGHT_OF it.
		 */
		private final int ID_CUR_PAGE = 202;

		/**
		 * The selected value is sent unchanged as the sort byte of each search request.
		 */
		private final int SORT_TYPE_RECENTLY = 3;
		private final int SORT_TYPE_CHEAP = 4;
		private final int SORT_TYPE_EXPENSIVE = 5;

		/**
		 * Computed once in the constructor, so a view searches one category for its whole life; a
		 * new category needs a new AuctionView.
		 */
		private final byte[] TYPES;

		/**
		 * Page size and request count; with it, page n asks from offset n * 32.
		 */
		private final static int NUM_ITEMS_PER_PAGE = 32;
		private int curSortType;
		
		/**
		 * Parallel lists rebuilt on each result and indexed by item.index, which equals the loop
		 * position because getItem receives i; onItemSelect reads seller names and times through
		 * that index.
		 */
		private ArrayList<Item> items;
		private ArrayList<ChTime> times;
		private ArrayList<String> names;
		final ChTextView curPageView;
		
		/**
		 * Zero-based; the label shows curPage + 1, so page 0 reads "1".
		 */
		private int curPage;
		public AuctionView(final Activity activity, DisplayInfo di, final int mainType, 
				final int subType, String money) {
			super(activity, di, NdkTextLoader.getNetworkTxt(32), money, 1, R.drawable.gamemenu_bg);
			
			final Context context = activity.getApplicationContext();
			
			TYPES = getTypeFlags(mainType, subType);
			
			// Cleared on open so a flag left set by an earlier screen does not block this view's
			// handlers.
			isPopUped = false;
			
			ChTextSlimButton recentlyBtn = new ChTextSlimButton(
					context, R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					NdkTextLoader.getNetworkTxt(52));
			recentlyBtn.setId(100);

			ChTextSlimButton cheapBtn = new ChTextSlimButton(
					context, R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					NdkTextLoader.getNetworkTxt(53));
			cheapBtn.setId(101);
			
			ChTextSlimButton expensiveBtn = new ChTextSlimButton(
					context, R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					NdkTextLoader.getNetworkTxt(54));
			expensiveBtn.setId(102);
			
			ChLinearLayout sortTypeLayout = new ChLinearLayout(context);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 4 dp side margins scaled by screen density; at density 1.5 that is 6 px.
			llp.leftMargin = llp.rightMargin = (int) (4 * DI.density);
			sortTypeLayout.addView(recentlyBtn, llp);
			llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.leftMargin = llp.rightMargin = (int) (4 * DI.density);
			sortTypeLayout.addView(cheapBtn, llp);
			llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.leftMargin = llp.rightMargin = (int) (4 * DI.density);
			sortTypeLayout.addView(expensiveBtn, llp);

			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlp1.topMargin = (int)(13 * DI.density);
			addView(sortTypeLayout, rlp1);
			
			// Sorting keeps the current page and re-requests it with the new order; the selected
			// sort is then kept for later page moves.
			OnClickListener sortListner = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 100 :
						curSortType = SORT_TYPE_RECENTLY;
						requestItems(curPage, curSortType);
						break;
					case 101 :
						curSortType = SORT_TYPE_CHEAP;
						requestItems(curPage, curSortType);
						break;
					case 102 :
						curSortType = SORT_TYPE_EXPENSIVE;
						requestItems(curPage, curSortType);
					default :
						break;
					}
				}
			};
			recentlyBtn.setOnClickListener(sortListner);
			cheapBtn.setOnClickListener(sortListner);
			expensiveBtn.setOnClickListener(sortListner);
			
			ChTextSlimButton previousBtn = new ChTextSlimButton(
					context, R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					context.getString(R.string.previous));
			previousBtn.setId(200);
			
			ChTextSlimButton nextBtn = new ChTextSlimButton(
					context, R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					context.getString(R.string.next));
			nextBtn.setId(201);
			
			curPageView = new ChTextView(context);
			curPageView.setId(ID_CUR_PAGE);
			curPageView.setText(String.valueOf(curPage + 1));
			curPageView.setTypeface(TextPaints.TYPE_FACE_BOLD);
			curPageView.setTextColor(Color.WHITE);
			
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, getInvenId());
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlp.leftMargin = rlp.rightMargin = (int) (4 * DI.density);
			addView(curPageView, rlp);
			
			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.BELOW, getInvenId());
			rlp2.addRule(RelativeLayout.LEFT_OF, ID_CUR_PAGE);
			rlp2.leftMargin = rlp2.rightMargin = (int) (4 * DI.density);
			addView(previousBtn, rlp2);
			
			RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp3.addRule(RelativeLayout.BELOW, getInvenId());
			rlp3.addRule(RelativeLayout.RIGHT_OF, ID_CUR_PAGE);
			rlp3.leftMargin = rlp3.rightMargin = (int) (4 * DI.density);
			addView(nextBtn, rlp3);
			
			// Previous asks for curPage - 1; on page 0 that is -1, which requestItems ignores
			// because it is neither 0 nor positive.
			OnClickListener pageBtnListner = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 200 :
						requestItems(curPage - 1, curSortType);
						break;
					case 201 :
						requestItems(curPage + 1, curSortType);
						break;
					}
				}
			};
			previousBtn.setOnClickListener(pageBtnListner);
			nextBtn.setOnClickListener(pageBtnListner);
			
			curSortType = SORT_TYPE_RECENTLY;
			
			requestItems(curPage, curSortType);
		}
		/**
		 * Validates the page, updates curPage and its label, then requests the listings. Page 0
		 * always passes. A positive page passes when it is not past the current one, which covers
		 * re-sorting and going back. Example: on page 1 with 20 listings, page 2 is refused. The
		 * label changes before the request, so it shows the new page even if the request fails.
		 */
		private void requestItems(final int page, final int sortType) {
			// a later page is only requested when the current one is full
			if (page == 0 || (page > 0 && ((curPage >= page) || curPage < page && getItemCount() == NUM_ITEMS_PER_PAGE))) {
				curPage = page;
				curPageView.setText(String.valueOf(curPage + 1));
				ChPacket sellingItemsPacket = PACKET_FAC.createAuctionSearchByType(
						new OnResultListener() {
							@Override
							public void onResult(ChResultPacket resultPacket) {
								switch (resultPacket.getResult()) {
								case 10000 :
									// Field 1 holds the listing count and each listing uses three
									// fields from 2: seller at 2+3i, price at 3+3i and database
									// index at 4+3i, so listing 1 reads fields 5, 6 and 7. Field 0
									// is not read.
									int size = Integer.valueOf(resultPacket.get(1));
									items = new ArrayList<Item>();
									times = new ArrayList<ChTime>();
									names = new ArrayList<String>();
									Inven inven = new Inven();
									for (int i = 0; i < size; i++) {
										Item item = inven.getItem(resultPacket.getItemData(i), i);
										names.add(resultPacket.get(2 + 3 * i));

										// dbIndex is the server-side id used later by the purchase
										// request; buyPrice is the listed price.
										item.dbIndex = Integer.valueOf(resultPacket.get(4 + 3 * i));
										item.buyPrice = Integer.valueOf(resultPacket.get(3 + 3 * i));
										
										items.add(item);
										times.add(resultPacket.getTime(i));
									}
									// The first argument, equipped items, is null because only the
									// listing grid is shown.
									AuctionView.this.update(null, items.toArray(new Item[0]));
									break;
								default :
									popUpNetworkError(resultPacket.getResult());
								}
							}
						}, PHONE_NUMBER, 
						TYPES[0], TYPES[1], TYPES[2], TYPES[3], (byte) -1,
						(byte) sortType, page * NUM_ITEMS_PER_PAGE, (byte) NUM_ITEMS_PER_PAGE);
				sellingItemsPacket.sendPacket(NETWORK);
			}
		}
		
		@Override
		protected void onMoneyClick(ChTextView moneyView) {}

		@Override
		protected void onBackButtonClick() {
			// Back is ignored while a confirmation opened by this view is up.
			if (!isPopUped) {
				ChViewGen.closePopUpView();
				popUpItemManageMenu();
			}
		}

		@Override
		protected void onItemSelect(View view, final Item item) {
			// Shows seller, listing time and a confirmation for a purchase. isPopUped is set after
			// the dialog is created, so its own buttons pass their isPopUped check. 10050 buys by
			// dbIndex and, on 10000, shows text 85 and reloads the same page with the same sort;
			// 10051 just closes.
			if (!isPopUped) {
				ChViewGen.popUpConfirmYesNoView(ACTIVITY, ACTIVITY.getString(R.string.seller) + ": " + names.get(item.index) + "\n"
						+ NdkTextLoader.getNetworkTxt(69) + " " + times.get(item.index).toString() + "\n" + 
						NdkTextLoader.getNetworkTxt(82),
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isPopUped) {
							switch (v.getId()) {
							case 10050 :
								ChViewGen.closePopUpView();
								isPopUped = false;
								
								ChPacket buyPacket = PACKET_FAC.createPurchaseItem(
										new OnResultListener() {
											@Override
											public void onResult(ChResultPacket resultPacket) {
												switch (resultPacket.getResult()) {
												case 10000 :
													popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(85));
													requestItems(curPage, curSortType);
													break;
												default :
													popUpNetworkError(resultPacket.getResult());
												}
											}
										}, PHONE_NUMBER, item.dbIndex);
								buyPacket.sendPacket(NETWORK);
								break;
							case 10051 :
								ChViewGen.closePopUpView();
								isPopUped = false;
								break;
							}
						}
					}
				});
				isPopUped = true;
			}
		}

		@Override
		protected RelativeLayout.LayoutParams getInvenLayoutParams() {
			// The grid sits 35 dp from the top, below the sort row placed at 13 dp.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.topMargin = (int) (35 * DI.density);
			return rlp;
		}
		
		/**
		 * Maps a main and sub type to four filter bytes that start as -1. Weapon plus bow gives
		 * {1, 0, 2, -1}, armor plus gloves gives {1, 1, 2, -1}, ring gives {1, 3, -1, -1} and use
		 * gives {0, -1, -1, -1}. A subtype unknown to its main type leaves all four at -1, and no
		 * branch sets the fourth byte.
		 */
		private byte[] getTypeFlags(int mainType, int subType) {
			byte[] types = {-1, -1, -1, -1};
			
			switch (mainType) {
			case MAIN_TYPE_WEAPON :
				switch (subType) {
				case SUB_TYPE_SWORD :
					types[0] = 1;
					types[1] = 0;
					types[2] = 0;
					break;
				case SUB_TYPE_CHAKRAM :
					types[0] = 1;
					types[1] = 0;
					types[2] = 1;
					break;
				case SUB_TYPE_BOW :
					types[0] = 1;
					types[1] = 0;
					types[2] = 2;
					break;
				case SUB_TYPE_WAND :
					types[0] = 1;
					types[1] = 0;
					types[2] = 3;
					break;
				}
				break;
			case MAIN_TYPE_ARMOR :
				switch (subType) {
				case SUB_TYPE_HELMET :
					types[0] = 1;
					types[1] = 1;
					types[2] = 0;
					break;
				case SUB_TYPE_ARMOR :
					types[0] = 1;
					types[1] = 1;
					types[2] = 1;
					break;
				case SUB_TYPE_GLOVES :
					types[0] = 1;
					types[1] = 1;
					types[2] = 2;
					break;
				case SUB_TYPE_BOOTS :
					types[0] = 1;
					types[1] = 1;
					types[2] = 3;
					break;
				}
				break;
			case MAIN_TYPE_RING :
				types[0] = 1;
				types[1] = 3;
				break;
			case MAIN_TYPE_USE :
				types[0] = 0;
				break;
			}
			
			return types;
		}
	}
	
	/**
	 * Lists the player's own auction entries with their states and offers extend or cancel per
	 * entry. The money view is hidden because no money is shown here.
	 */
	private class MyAuctionView extends ChCustomIvenView {
		private ArrayList<Item> items;
		private ArrayList<ChTime> times;

		public MyAuctionView(Activity activity, DisplayInfo di, String title,
				String moeny, int _storeType, int bgResId) {
				super(activity, di, title, moeny, _storeType, bgResId);
				
			super.setMoneyViewVisibility(View.INVISIBLE);	
			updateInven();
			
			isPopUped = false;
		}
		/**
		 * Reloads the own-sales list. Two fields per entry give the price at 2i and the state at
		 * 2i+1, so entry 3 reads fields 6 and 7; items and times are rebuilt so item.index matches
		 * the list position.
		 */
		private void updateInven() {
			ChPacket myAuctionPacket = PACKET_FAC.createShowSaleItems(new OnResultListener() {
				@Override
				public void onResult(ChResultPacket resultPacket) {
					switch (resultPacket.getResult()) {
					case 10000 :
						Inven inven = new Inven();
						items = new ArrayList<Item>();
						times = new ArrayList<ChTime>();

						int size = resultPacket.getItemCount();
						for (int i = 0; i < size; i++) {
							Item item = inven.getItem(resultPacket.getItemData(i), i);
							item.buyPrice = Integer.valueOf(resultPacket.get(0 + 2 * i));
							item.auctionState = Integer.valueOf(resultPacket.get(1 + 2 * i));
							items.add(item);
							times.add(resultPacket.getTime(i));
						}
						update(null, items.toArray(new Item[0]));
						break;
					default :
						popUpNetworkError(resultPacket.getResult());
					}	
				}
			}, PHONE_NUMBER);
			myAuctionPacket.sendPacket(NETWORK);
		}
		
		@Override
		protected void onMoneyClick(ChTextView moneyView) {}

		@Override
		protected void onBackButtonClick() {
			if (!isPopUped) {
				ChViewGen.closePopUpView();
				popUpItemManageMenu();
			}
		}

		@Override
		protected void onItemSelect(View view, final Item item) {
			// Only grid cells, which report view id 10067, open the info popup; it shows the
			// entry's time and state.
			if (!isPopUped) {
				switch (view.getId()) {
				case 10067 :
					ChPopUpMyAuctionItemInfoView myAuctionItemInfoView = new ChPopUpMyAuctionItemInfoView(
							getContext(), DI, R.drawable.popup_ok_big, true,
							times.get(item.index).toString(), item.auctionState);
					myAuctionItemInfoView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case 10001 :
								ChViewGen.closePopUpView();
								// Extend and cancel go on to a server request only for entries in
								// state 4; other states show network text 78 or 75 instead.
								if (item.auctionState == 4) {
									requestExtend(item);
								} else {
									popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(78),
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													if (isPopUped) {
														ChViewGen.closePopUpView();
														isPopUped = false;
													}
												}
											});
								}
								break;
							case 10002 :
								ChViewGen.closePopUpView();
								if (item.auctionState == 4) {
									requestCancel(item);
								} else {
									popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(75),
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													if (isPopUped) {
														ChViewGen.closePopUpView();
														isPopUped = false;
													}
												}
											});
								}
								break;
							case 10052 :
								// The info popup's close id 10052 closes it only while the flag is
								// still set.
								if (isPopUped) {
									ChViewGen.closePopUpView();
									isPopUped = false;
								}
								break;
							}
						}
					});
					ChViewGen.popUp(ACTIVITY, myAuctionItemInfoView);
					isPopUped = true;
					break;
				}
			}
		}

		@Override
		protected RelativeLayout.LayoutParams getInvenLayoutParams() {
			return null;
		}

		/**
		 * Confirms and sends an extend request for the entry's dbIndex. The confirmation stays up
		 * until the result arrives and is closed in the listener. The result is used only while
		 * isPopUped is still set; on 10000 the list is reloaded and the new expiry from time 0 is
		 * shown.
		 */
		private void requestExtend(final Item item) {
			isPopUped = true;
			ChViewGen.popUpConfirmYesNoView(ACTIVITY, NdkTextLoader.getNetworkTxt(79),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case 10050 :
								ChPacket extendPacket = PACKET_FAC.createExtendSaleItem(new OnResultListener() {
									@Override
									public void onResult(ChResultPacket resultPacket) {
										if (isPopUped) {
											switch (resultPacket.getResult()) {
											case 10000 :
												ChTime time = resultPacket.getTime(0);
												ChViewGen.closePopUpView();
												updateInven();
												isPopUped = false;
												popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(80) + 
														"\n" + NdkTextLoader.getNetworkTxt(69) +
														" " + time.toString());
												break;
											default :
												ChViewGen.closePopUpView();
												isPopUped = false;
												popUpNetworkError(resultPacket.getResult());
											}
										}
									}
								}, PHONE_NUMBER, item.dbIndex);
								extendPacket.sendPacket(NETWORK);
								break;
							case 10051 :
								if (isPopUped) {
									ChViewGen.closePopUpView();
									isPopUped = false;
								}
								break;
							}
						}
					});
		}

		/**
		 * Same confirm-then-request pattern as requestExtend for cancelling a sale. Here the list
		 * is reloaded on failure as well, so it reflects the server's state either way.
		 */
		private void requestCancel(final Item item) {
			isPopUped = true;
			ChViewGen.popUpConfirmYesNoView(ACTIVITY, NdkTextLoader.getNetworkTxt(74),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case 10050 :
								ChPacket extendPacket = PACKET_FAC.createCancelSaleItem(new OnResultListener() {
									@Override
									public void onResult(ChResultPacket resultPacket) {
										if (isPopUped) {
											switch (resultPacket.getResult()) {
											case 10000 :
												ChViewGen.closePopUpView();
												updateInven();
												isPopUped = false;
												
												popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(77));
												
												break;
											default :
												updateInven();
												ChViewGen.closePopUpView();
												isPopUped = false;
												popUpNetworkError(resultPacket.getResult());
											}
										}
									}
								}, PHONE_NUMBER, item.dbIndex);
								extendPacket.sendPacket(NETWORK);
								break;
							case 10051 :
								if (isPopUped) {
									ChViewGen.closePopUpView();
									isPopUped = false;
								}
								break;
							}
						}
					});
		}
	}

	/**
	 * Local inventory and equipment read from native game state, with the hero's money; from here
	 * money or an item can be deposited to server storage.
	 */
	private class MyInvenView extends ChCustomIvenView {

		public MyInvenView() {
			super(ACTIVITY, DI, NdkTextLoader.getNetworkTxt(18), 
					String.valueOf(NdkUiEventManager.callNativeGetHeroInfo().getMoney()), 
					4, R.drawable.store_bg);
			super.update(NdkUiEventManager.callNativeGetEquipItems(),
					NdkUiEventManager.callNativeGetInven().getItems());
			
			isPopUped = false;
		}
		
		/**
		 * Lets the player pick an amount up to the hero's money with trade type 14 and deposits
		 * it. Local money is reduced only after the server answers 10000, so a failed request
		 * leaves the hero unchanged.
		 */
		@Override
		protected void onMoneyClick(final ChTextView moneyView) {
			HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
			final ChPopUpTradeItemView tradePopUp = ChViewGen.popUpTradeItemView(ACTIVITY, DI, hero.getMoney(), 
					14,
					new Inven().getNullItem(), NdkUiEventManager.callNativeGetInven().getItems(), null);
			isPopUped = true;
			
			tradePopUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPopUped) {
						switch (v.getId()) {
						case 10050 :
							ChViewGen.closePopUpView();
							isPopUped = false;
							
							HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
							// No request is sent when the hero has no money, whatever amount the
							// popup holds.
							if (hero.getMoney() > 0) {
								ChPacket depositFencePacket = PACKET_FAC.createDepositFence(
										new OnResultListener() {
											@Override
											public void onResult(ChResultPacket resultPacket) {
												switch (resultPacket.getResult()) {
												case 10000 :
													HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
													// The hero is re-read at result time and the
													// deposited amount subtracted: 500 held and 120
													// deposited leaves 380, which is then recalculated
													// natively, saved and shown.
													int money = hero.getMoney() - tradePopUp.getQuantity();
													hero.setMoney(money);
													NdkUiEventManager.callNativeCalHeroInfo(hero);
													NdkUiEventManager.saveGame();
													
													moneyView.setText(String.valueOf(money));
													break;
												default :
													popUpNetworkError(resultPacket.getResult());
												}
												
											}
										}, PHONE_NUMBER, tradePopUp.getQuantity());
								depositFencePacket.sendPacket(NETWORK);
							}
							break;
						default :
							ChViewGen.closePopUpView();
							isPopUped = false;
						}
					}
				}
			});
		}
		
		@Override
		protected void onItemSelect(View view, final Item item) {
			if (!isPopUped) {
				switch (view.getId()) {
				case 10067 :
					final ChPopUpTradeItemView tradePopUp = ChViewGen.popUpTradeItemView(ACTIVITY, DI, 0,
							12,
							item, NdkUiEventManager.callNativeGetInven().getItems(), null);
					isPopUped = true;
					tradePopUp.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isPopUped) {
								switch (v.getId()) {
								case 10050 :
									ChViewGen.closePopUpView();
									isPopUped = false;
									boolean canDeposit = true;
									if (!item.equiped && item.exist) {
										if (item.mainType == 2) {
											canDeposit = false;
										}
										
										// items that can't be deposited
										switch (item.num) {
										case 284 :
										case 285 :
										case 286 :
										case 264 :
										case 267 :
										case 269 :
										case 270 :
										case 271 :
										case 272 :
										case 273 :
										case 274 :
										case 275 :
										case 276 :
										case 277 :
										case 262 :
										case 263 :
										case 265 :
										case 266 :
										case 295 :
										case 301 :
										case 306 :
										case 307 :
										case 308 :
										case 309 :
										case 310 :
										case 268 :
										case 260 :
										case 261 :
											canDeposit = false;
											break;
										}
										// Inclusive ranges: num 249 or 162 is blocked, while 251
										// and 165 pass this check.
										if ((item.num >= 247 && item.num <= 250) || (item.num >= 161 && item.num <= 164)) {
											canDeposit = false;
										}
									} else {
										canDeposit = false;
									}
		
									if (canDeposit) {
										// The server is asked first. The item leaves the local
										// inventory, through callNativeDeleteItem on slot
										// item.index, only after 10000, and the game is saved only
										// if that delete returns true. After every result the view
										// reloads both item lists from native state.
										ChPacket depositPacket = PACKET_FAC.createDepositItem(
												new OnResultListener() {
													@Override
													public void onResult(ChResultPacket resultPacket) {
														String resultTxt = null;
														switch (resultPacket.getResult()) {
														case 10000 :
															boolean result = 
																NdkUiEventManager.callNativeDeleteItem(item.index, tradePopUp.getQuantity());
															if (!result) {
																popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(52));
															} else {
																NdkUiEventManager.saveGame();
															}
															break;
														case 10020 :
															resultTxt = NdkTextLoader.getNetworkTxt(28);
															break;
														case 10011 :
															resultTxt = "low game version";
															break;
														// Codes other than 10000, 10020 and 10011 show the
														// game menu again under the connection text.
														default :
															GAMEMENU_UI.showViewInCenter();
															resultTxt = NdkTextLoader.getNetworkTxt(1);
														}
														
														if (resultTxt != null) {
															popUpOkNetworkView(ACTIVITY, resultTxt);
														}
														MyInvenView.this.update(NdkUiEventManager.callNativeGetEquipItems(),
																NdkUiEventManager.callNativeGetInven().getItems());
													}
												}, PHONE_NUMBER, item.name, 
												new ChNetworkItemData(item, tradePopUp.getQuantity()));
										depositPacket.sendPacket(NETWORK);
									} else {
										popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(26));
									}
									break;
								default :
									ChViewGen.closePopUpView();
									isPopUped = false;
									break;
								}
							}
						}
					});
					break;
				}
			}
		}

		@Override
		protected void onBackButtonClick() {
			if (!isPopUped) {
				ChViewGen.closePopUpView();
				popUpItemManageMenu();
			}
		}

		@Override
		protected RelativeLayout.LayoutParams getInvenLayoutParams() {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			return rlp;
		}
	}
	
	/**
	 * Server-side storage. It shows stored items and stored money, and lets the player withdraw or
	 * gift either, or put an item up for sale.
	 */
	private class NetworkInvenView extends ChCustomIvenView {

		public NetworkInvenView(String money) {
			super(ACTIVITY, DI,
					NdkTextLoader.getNetworkTxt(12), money, 7, 
					R.drawable.store_bg);
			updateNetworkInven();
			
			isPopUped = false;
		}

		/**
		 * Loads stored items. The result code is not checked; the grid is rebuilt from
		 * getItemCount, and a non-empty list also hands all raw item data to native code.
		 */
		private void updateNetworkInven() {
			ChPacket networkItemsPacket = PACKET_FAC.createNetworkInven(
					new OnResultListener() {
						@Override
						public void onResult(ChResultPacket resultPacket) {
							Item[] items = new Item[resultPacket.getItemCount()];
							Inven inven = new Inven();
							final int size = items.length;
							for (int i = 0; i < size; i++) {
								items[i] = inven.getItem(resultPacket.getItemData(i), i);	
							}
							
							NetworkInvenView.this.update(null, items);
							
							if (items != null && items.length > 0) {
								NdkUiEventManager.callNativeNP_setGetNetItem(resultPacket.getAllItemdatas());
							}
						}
					}, PHONE_NUMBER);
			networkItemsPacket.sendPacket(NETWORK);
		}
		@Override
		protected void onMoneyClick(ChTextView moneyView) {
			// The money label is parsed back into an int, so it must hold only digits or
			// Integer.valueOf throws.
			popUpMoneyMenu(moneyView, Integer.valueOf(moneyView.getText().toString()));
		}
		/**
		 * Withdraw (100) or gift (101) menu for stored money. The flag is set after the popup is
		 * shown, and the close id 10052 acts only while it is set.
		 */
		private void popUpMoneyMenu(final ChTextView moneyView, final int money) {
			ChTextSlimButton withdrawBtn = new ChTextSlimButton(
					getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					NdkTextLoader.getNetworkTxt(19));
			withdrawBtn.setId(100);
			
			ChTextSlimButton giftBtn = new ChTextSlimButton(
					getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					NdkTextLoader.getNetworkTxt(15));
			giftBtn.setId(101);
			
			OnClickListener btnOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 100 :
						ChViewGen.closePopUpView();
						popUpWithdrawMoney(moneyView, money);
						break;
					case 101 :
						ChViewGen.closePopUpView();
						popUpGiftMoney(moneyView, money);
						break;
					}
				}
			};
			View[] views = {withdrawBtn, giftBtn};
			for (View view : views) {
				view.setOnClickListener(btnOnClickListener);
			}
			
			ChPopUpMenuView popUpMenu = new ChPopUpMenuView(getContext(), DI,
					0, R.drawable.popup_store_bg, views,
					new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isPopUped) {
									switch (v.getId()) {
									case 10052 :
										ChViewGen.closePopUpView();
										isPopUped = false;		
										break;
									}	
								}
							}
						});
			ChViewGen.popUp(ACTIVITY, popUpMenu);
			isPopUped = true;
		}
		
		/**
		 * Withdraws an amount up to the stored money. On 10000 the amount is added to the hero,
		 * recalculated and saved, and the label becomes the money value captured when the menu
		 * opened minus the amount: 1000 stored and 300 withdrawn shows 700. Other buttons return
		 * to the money menu.
		 */
		private void popUpWithdrawMoney(final ChTextView moneyView, final int money) {
			final ChPopUpTradeItemView tradePopUp = ChViewGen.popUpTradeItemView(
					ACTIVITY, DI, money, 14, 
					new Inven().getNullItem(),
					NdkUiEventManager.callNativeGetInven().getItems(), null);

			isPopUped = true;
			
			tradePopUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPopUped) {
						switch (v.getId()) {
						case 10050 :
							ChViewGen.closePopUpView();
							isPopUped = false;
							ChPacket withdrawFencePacket = PACKET_FAC.createDrawFence(
									new OnResultListener() {
										@Override
										public void onResult(ChResultPacket resultPacket) {
											switch (resultPacket.getResult()) {
											case 10000 :
												HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
												hero.setMoney(hero.getMoney() + tradePopUp.getQuantity());
												NdkUiEventManager.callNativeCalHeroInfo(hero);
												NdkUiEventManager.saveGame();
												
												moneyView.setText(String.valueOf(money - tradePopUp.getQuantity()));
												break;
											default :
												popUpNetworkError(resultPacket.getResult());
											}	
										}
									}, PHONE_NUMBER, tradePopUp.getQuantity());
							withdrawFencePacket.sendPacket(NETWORK);
							break;
						default :
							ChViewGen.closePopUpView();
							isPopUped = false;
							popUpMoneyMenu(moneyView, money);
							break;
						}
					}
				}
			});
		}
		/**
		 * Gifts stored money in three steps: amount, receiver id, then confirmation. The request
		 * goes out only when the typed id is non-empty; an empty id leaves the confirmation open
		 * and sends nothing. On 10000 the label is lowered by the amount.
		 */
		private void popUpGiftMoney(final ChTextView moneyView, final int money) {
			final ChPopUpTradeItemView tradePopUp = ChViewGen.popUpTradeItemView(
					ACTIVITY, DI, money, 14, 
					new Inven().getNullItem(),
					NdkUiEventManager.callNativeGetInven().getItems(), null);

			isPopUped = true;
			
			tradePopUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 10050 :
						ChViewGen.closePopUpView();
						isPopUped = false;
						final ChPopUpEditTextView editPopUp = new ChPopUpEditTextView(getContext(),
								DI, R.drawable.popup, NdkTextLoader.getGameMenuTxt(218));
						ChViewGen.popUp(ACTIVITY, editPopUp);
						isPopUped = true;
						
						editPopUp.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isPopUped) {	
									switch (v.getId()) {
									case 10050 :
										ChViewGen.closePopUpView();
										ChViewGen.popUpConfirmYesNoView(ACTIVITY, NdkTextLoader.getNetworkTxt(90),
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														switch (v.getId()) {
														case 10050 :
															String receiverId = editPopUp.getEditText();
																	
															if (receiverId != null && receiverId.length() > 0) {
																ChViewGen.closePopUpView();
																isPopUped = false;
																ChPacket giftMoney = PACKET_FAC.createGiveFence(
																		new OnResultListener() {
																			@Override
																			public void onResult(ChResultPacket resultPacket) {
																				switch (resultPacket.getResult()) {
																				case 10000 :
																					popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(91));
																					
																					moneyView.setText(String.valueOf(money - tradePopUp.getQuantity()));
																					break;
																				default :
																					popUpNetworkError(resultPacket.getResult());
																				}
																			}
																		}, PHONE_NUMBER, receiverId, tradePopUp.getQuantity());
																giftMoney.sendPacket(NETWORK);
															}
															break;
														// Declining the confirmation closes it and reopens
														// the money menu with the old amount.
														case 10051 :
															ChViewGen.closePopUpView();
															isPopUped = false;
															popUpMoneyMenu(moneyView, money);
														}
													}
												});
										break;
									case 10052 :
										ChViewGen.closePopUpView();
										isPopUped = false;
										popUpMoneyMenu(moneyView, money);
										break;
									}
								}
							}
						});
						break;
					default :
						if (isPopUped) {
							ChViewGen.closePopUpView();
							isPopUped = false;
							popUpMoneyMenu(moneyView, money);
						}
						break;
					}
				}
			});
		}
		
		@Override
		protected void onItemSelect(View view, final Item item) {
			// Only grid cells, view id 10067, open the per-item menu, and only when no other popup
			// from this view is up.
			if (!isPopUped) {
				switch (view.getId()) {
				case 10067 :
					popUpSelectMenu(item);
					break;
				} 
			}
		}

		/**
		 * Per-item menu: withdraw (100), gift (101) or register for sale (102); each closes the
		 * menu before opening its quantity popup.
		 */
		private void popUpSelectMenu(final Item item) {
			ChTextSlimButton withdrawBtn = new ChTextSlimButton(
					getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					NdkTextLoader.getNetworkTxt(19));
			withdrawBtn.setId(100);
			
			ChTextSlimButton giftBtn = new ChTextSlimButton(
					getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					NdkTextLoader.getNetworkTxt(15));
			giftBtn.setId(101);
			
			ChTextSlimButton registerBtn = new ChTextSlimButton(
					getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn,
					NdkTextLoader.getNetworkTxt(14));
			registerBtn.setId(102);
			
			OnClickListener btnOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 100 :
						ChViewGen.closePopUpView();
						popUpWithdraw(item);
						break;
					case 102 :
						ChViewGen.closePopUpView();
						popUpRegistAuction(item);
						break;
					case 101 :
						ChViewGen.closePopUpView();
						popUpGiftItem(item);
						break;
					}
				}
			};
			View[] views = {withdrawBtn, giftBtn, registerBtn};
			for (View view : views) {
				view.setOnClickListener(btnOnClickListener);
			}
			
			ChPopUpMenuView popUpMenu = new ChPopUpMenuView(getContext(), DI,
					0, R.drawable.popup_big_bg, views,
					new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isPopUped) {
									switch (v.getId()) {
									case 10052 :
										ChViewGen.closePopUpView();
										isPopUped = false;		
										break;
									}	
								}		
							}
						});
			ChViewGen.popUp(ACTIVITY, popUpMenu);
			isPopUped = true;
		}

		/**
		 * Withdraws a quantity of a stored item using trade type 12. The native withdraw runs
		 * first, and the server request is sent only when it returns 0 or more; -1 and -2 show
		 * game texts 82 and 83 instead. On 10000 or 10014 the storage is reloaded and the game
		 * saved.
		 */
		private void popUpWithdraw(final Item item) {
			final ChPopUpTradeItemView tradePopUp = ChViewGen.popUpTradeItemView(
					ACTIVITY, DI, 0, 12, 
					item, null, null);

			isPopUped = true;
			
			tradePopUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPopUped) {
						switch (v.getId()) {
						case 10050 :
							ChViewGen.closePopUpView();
							isPopUped = false;
							
							int result = NdkUiEventManager.callNativeWithdrawItem(item.index, tradePopUp.getQuantity());
							if (result == -1) {
								popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(82));
							} else if (result == -2) {
								popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(83));
							} else if (result >= 0) {
								ChPacket withdrawPacket = PACKET_FAC.createDrawItem(
										new OnResultListener() {
											@Override
											public void onResult(ChResultPacket resultPacket) {
												switch (resultPacket.getResult()) {
												case 10000 :
													updateNetworkInven();
													NdkUiEventManager.saveGame();
													break;
												case 10014 :
													popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(20));
													updateNetworkInven();
													NdkUiEventManager.saveGame();
													break;
												case 10016 :
													popUpOkNetworkView(ACTIVITY, "RESULT_NO_EQUAL_ITEM");
													break;
												case 10017 :
													popUpOkNetworkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(83));
													break;
												default :
													popUpNetworkError(resultPacket.getResult());
												}	
											}
										}, PHONE_NUMBER, item.dbIndex, tradePopUp.getQuantity());
								withdrawPacket.sendPacket(NETWORK);
							}
							break;
						default :
							ChViewGen.closePopUpView();
							isPopUped = false;
							// Cancelling the quantity popup goes back to the per-item menu rather
							// than the grid.
							popUpSelectMenu(item);
							break;
						}
					}
				}
			});
		}

		/**
		 * Gifts a stored item: quantity with trade type 13, then receiver id, then confirmation.
		 * The request carries receiver id, dbIndex and quantity. 10000 and 10014 reload storage,
		 * and an empty receiver id sends nothing.
		 */
		private void popUpGiftItem(final Item item) {
			final ChPopUpTradeItemView tradePopUp = ChViewGen.popUpTradeItemView(
					ACTIVITY, DI, 0, 13, 
					item, NdkUiEventManager.callNativeGetInven().getItems(), null);

			isPopUped = true;
			
			tradePopUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 10050 :
						ChViewGen.closePopUpView();
						
						final ChPopUpEditTextView editPopUp = new ChPopUpEditTextView(getContext(),
								DI, R.drawable.popup, NdkTextLoader.getGameMenuTxt(218));
						ChViewGen.popUp(ACTIVITY, editPopUp);
						
						isPopUped = true;
						editPopUp.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case 10050 :
									ChViewGen.closePopUpView();
									
									ChViewGen.popUpConfirmYesNoView(ACTIVITY, NdkTextLoader.getNetworkTxt(90),
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													if (isPopUped) {
														switch (v.getId()) {
														case 10050 :
															String receiverId = editPopUp.getEditText();
															
															if (receiverId != null && receiverId.length() > 0) {
																ChViewGen.closePopUpView();
																isPopUped = false;
																ChPacket giftItem = PACKET_FAC.createGiveItem(
																		new OnResultListener() {
																			@Override
																			public void onResult(ChResultPacket resultPacket) {
																				switch (resultPacket.getResult()) {
																				case 10000 :
																					popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(91));
																					updateNetworkInven();
																					break;
																				case 10014 :
																					popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(20));
																					updateNetworkInven();
																					break;
																				default :
																					popUpNetworkError(resultPacket.getResult());
																				}
																			}
																		}, PHONE_NUMBER, receiverId, item.dbIndex, tradePopUp.getQuantity());
																giftItem.sendPacket(NETWORK);
															}
															break;
														case 10051 :
															ChViewGen.closePopUpView();
															isPopUped = false;
															break;
														}
													}
												}
											});
									break;
								case 10052 :
									if (isPopUped) {
										ChViewGen.closePopUpView();
										isPopUped = false;
									}
									break;
								}
							}
						});
						break;
					default :
						if (isPopUped) {
							ChViewGen.closePopUpView();
							isPopUped = false;
							popUpSelectMenu(item);
						}
						break;
					}
				}
			});
		}

		/**
		 * Puts a stored item up for sale in two steps: quantity with trade type 11, then price
		 * with trade type 14 and an upper value of 99999000. The request carries dbIndex, quantity
		 * and price, and the flag is cleared right after sending, before the result arrives.
		 */
		private void popUpRegistAuction(final Item item) {
			final ChPopUpTradeItemView quantityView = ChViewGen.popUpTradeItemView(
					ACTIVITY, DI, 0, 11, 
					item, NdkUiEventManager.callNativeGetInven().getItems(), null);

			isPopUped = true;
			
			quantityView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					switch (v.getId()) {
					case 10050 :
						ChViewGen.closePopUpView();
						isPopUped = false;
						
						// The price popup uses a null item from a fresh Inven, so it works as a
						// plain number picker.
						final ChPopUpTradeItemView priceView = ChViewGen.popUpTradeItemView(
								ACTIVITY, DI, 99999000, 14, 
								new Inven().getNullItem(), null, null);

						isPopUped = true;
						
						priceView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isPopUped) {
									switch (v.getId()) {
									case 10050 :
										ChViewGen.closePopUpView();
										ChPacket registerPacket = PACKET_FAC.createRegisterSaleItem(
												new OnResultListener() {
													@Override
													public void onResult(ChResultPacket resultPacket) {
														switch (resultPacket.getResult()) {
														case 10000 :
															popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(63));
															updateNetworkInven();
															break;
														case 10014 :
															popUpOkNetworkView(ACTIVITY, NdkTextLoader.getNetworkTxt(20));
															updateNetworkInven();
															break;
														default :
															popUpNetworkError(resultPacket.getResult());
														}
													}
												}, PHONE_NUMBER, item.dbIndex, 
												quantityView.getQuantity(), priceView.getQuantity());
										registerPacket.sendPacket(NETWORK);
										isPopUped = false;
										break;
									case 10051 :
										ChViewGen.closePopUpView();
										isPopUped = false;		
										popUpSelectMenu(item);
										break;
									}
								}
							}
						});
						break;
					default :
						if (isPopUped) {
							ChViewGen.closePopUpView();
							isPopUped = false;
							popUpSelectMenu(item);
						}
						break;
					}
				}
			});
		}

		@Override
		protected void onBackButtonClick() {
			// Back leaves storage for the item management menu only when no child popup is open.
			if (!isPopUped) {
				ChViewGen.closePopUpView();
				popUpItemManageMenu();
			}
		}

		@Override
		protected RelativeLayout.LayoutParams getInvenLayoutParams() {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			return rlp;
		}
	}
	
	/**
	 * Shows text in an OK popup with no extra action on click.
	 */
	private static void popUpOkNetworkView(final Activity activity, final String text) {
		popUpOkNetworkView(activity, text, null);
	}
	/**
	 * Wraps ChViewGen.popUpOkView so the message blocks view handlers through isPopUped. The
	 * previous flag is saved; on click the popup is closed once, and the flag is cleared only if
	 * it was false before. Called from inside a flow that already set the flag, the flag stays
	 * true afterwards and the caller's listener decides when to clear it.
	 */
	private static void popUpOkNetworkView(final Activity activity, final String text, final OnClickListener ocl) {
		final boolean isAlreadyPopUped = isPopUped;
		isPopUped = true;

		ChViewGen.popUpOkView(activity, text, new OnClickListener() {
			private boolean isClicked = false;
			@Override
			public void onClick(View v) {
				// isClicked limits closePopUpView to the first click so a repeated tap cannot
				// close the layer underneath; ocl still runs on each click.
				if (!isClicked) {
					isClicked = true;
					ChViewGen.closePopUpView();
				} 
				if (!isAlreadyPopUped) {
					isPopUped = false;	
				}
				if (ocl != null) {
					ocl.onClick(v);
				}
			}
		});
	}

}
