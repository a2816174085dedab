/*
 * Builds the town's popup menus and confirmation dialogs and passes the player's choices to the
 * native game layer. Several entry points create buttons, attach anonymous click listeners and
 * show them through ChViewGen. The listeners read and close ChViewGen's popup stack and check its
 * event layer level. Each choice ends in one of three ways: NdkInputManager.inputOk or
 * inputCancel, a native NdkUiEventManager call, or a full-screen view added to the activity.
 * Listeners with an isClick flag act on the first tap only. Chained flows close their own popup
 * before the next one opens.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import ch.android.api.ui.ChPopUpMenuView;
import ch.android.api.ui.ChSlimImageButton;
import ch.android.api.ui.ChTextSlimButton;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;

import com.openfeint.api.R;

public class MainStateUi {
	
	/**
	 * show menu in town portal
	 */
	public static void showTownPortalUi(final Activity activity){
		
		final DisplayInfo di = DisplayInfo.getInstance();
		final Context context = activity.getApplicationContext();
		
		// A town portal state of zero shows a two-button menu first. Any other state goes straight
		// to the portal confirmation.
		if(NdkUiEventManager.getTownPortalState() == 0) {
			ChTextSlimButton setPortalBtn = new ChTextSlimButton(context, 
					R.drawable.medium_up_btn, R.drawable.medium_down_btn, 
					NdkTextLoader.getGameMenuTxt(184));
			// The shared listener below tests only for id 100, so any other id, here 101, takes
			// the second-play path.
			setPortalBtn.setId(100);

		
			ChTextSlimButton secondPlaylBtn = new ChTextSlimButton(context,
					R.drawable.medium_up_btn, R.drawable.medium_down_btn, 
						NdkTextLoader.getGameMenuTxt(185));
			secondPlaylBtn.setId(101);
			
			View[] views = {setPortalBtn, secondPlaylBtn};
			// Captured as one above the current event layer before the menu is popped up. The
			// listener acts only while the level equals this value, so taps are ignored whenever
			// the level has moved away from it.
			final int layerLevel = ChViewGen.getEventLayerLevel() + 1;
			
			// onClickListener
			OnClickListener ocl = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(layerLevel == ChViewGen.getEventLayerLevel()) {
						
						if(v.getId() == 100) {

							// On the portal path the native side is told first, then the same
							// confirmation used when a portal state already exists is shown.
							NdkUiEventManager.setTownPortal();
							popUpSelectPortal(activity);
					
						} else {
							
							NdkUiEventManager.setSecondPlay();
							
							// Shadows the outer layerLevel with the level the confirmation below
							// will occupy, so the confirmation's listener makes its own check.
							final int layerLevel = ChViewGen.getEventLayerLevel()+1;
							// set confirmation view for second play 
							OnClickListener ocl = new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									if(layerLevel == ChViewGen.getEventLayerLevel()) {
										
										// The confirmation is closed before the answer is sent,
										// whichever button was pressed.
										ChViewGen.closePopUpView();
										// Id 10050 sends inputOk. Any other id from this
										// confirmation sends inputCancel.
										if(v.getId() == 10050){
											
											NdkInputManager.inputOk();
											
											// Closes every remaining popup, including the
											// two-button menu underneath, until the layer level
											// reaches zero.
											while(ChViewGen.getEventLayerLevel() > 0) {
												
												ChViewGen.closePopUpView();
											}
										} else {
											
											NdkInputManager.inputCancel();
										}
									}
								}
							};
							
							ChViewGen.popUpConfirmYesNoView(
									activity, 
									NdkTextLoader.getGameMenuTxt(187),
									ocl);
					
							// The tip is shown right after the confirmation is created, so both
							// are put up by the same click.
							ChViewGen.popUpGameTipView(activity, di, 
									NdkTextLoader.getGameMenuTxt(186), false);
						}						
					}					
				}
			};
			
			// set Listener
			for(View v : views) {
			
				// Both buttons share one listener and are told apart by id.
				v.setOnClickListener(ocl);
			}
			
			
			// The last listener belongs to the menu itself. It sends inputCancel and, unlike the
			// button listener, makes no layer check.
			ChPopUpMenuView p_menu = new ChPopUpMenuView(context, 
					di, 
					-1, 
					R.drawable.popup_store_bg, 
					views, 
					new OnClickListener() {

						@Override
						public void onClick(View v) {
			
							NdkInputManager.inputCancel();
						}
			
			});
			
			ChViewGen.popUp(activity, p_menu);
			
		} else {
			
			popUpSelectPortal(activity);
		}
	}
	/**
	 * pop up confirmation for the town portal
	 * @param activity
	 */
	static void popUpSelectPortal(final Activity activity) {
		
		// Any click closes the confirmation first. Id 10050 then sends inputOk and shows a notice
		// whose OK closes it and sends inputCancel. Any other id only sends inputCancel.
		OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChViewGen.closePopUpView();
				
				if(v.getId() == 10050) {
					
					NdkInputManager.inputOk();
					OnClickListener listener = new OnClickListener(){

						@Override
						public void onClick(View v) {
							
							ChViewGen.closePopUpView();
							NdkInputManager.inputCancel();
						}
					};
					ChViewGen.popUpOkView(activity, 
							NdkTextLoader.getGameMenuTxt(174), 
							listener);
					
				} else {
					
					NdkInputManager.inputCancel();
				}
				
			}
			
		};
		
		ChViewGen.popUpConfirmYesNoView(activity, 
				NdkTextLoader.getGameMenuTxt(173),
				l
			);
		
	}
	/**
	 * pop up colosseum or mystery dungeon
	 * @param activity
	 */
	public static void showColosseumUi(final Activity activity) {
		
		// The unlock is looked up under the key COLOSSEUM. The same key is passed to checkPurchase
		// when the player agrees to buy.
		if(DBAdapter.getInstance().isPurchased("COLOSSEUM")) {
			
			popUpColosseumOrDungeon(activity);
		}
		else {
			
			ChViewGen.popUpConfirmYesNoView(
					activity, 
					NdkTextLoader.getGameMenuTxt(280),
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// inputCancel is sent for both answers, before the purchase check
							// starts on id 10050.
							NdkInputManager.inputCancel();
							if(v.getId() == 10050) {
								
								BrandShopUi.checkPurchase(
										"item_colosseum_unlock", 
										"COLOSSEUM");
							}
						}
					});
		}
	}
	/**
	 * pop up ui colosseum/mystery dungeon
	 * @param activity
	 * @param isColosseum [true:colosseum, false:mystery dungeon]
	 */
	public static void popUpColosseumUi(final Activity activity, final boolean isColosseum) {
		
			// The native result picks the dialog. Results 1 and 2 show a message whose OK sends
			// inputCancel. Result 3 shows a level-limit message whose OK continues to the offer.
			// Result 4 goes straight to the offer, and any other result shows nothing.
			switch(NdkUiEventManager.isColosseumUsable(isColosseum)) {
			
			case 1:
				
				OnClickListener ocl = new OnClickListener() {
					
					private boolean isClick = false;
					
					@Override
					public void onClick(View v) {
						
						if(!isClick) {
							
							// Latches on the first tap, so a repeated tap cannot send inputCancel
							// twice.
							isClick = true;
							NdkInputManager.inputCancel();
						}
					}
				};
				ChViewGen.popUpOkView(activity, 
						NdkTextLoader.getGameMenuTxt(163), 
						ocl);
				break;
				
			case 2:
				
				OnClickListener ocl1 = new OnClickListener() {
					
					private boolean isClick = false;
					
					@Override
					public void onClick(View v) {
						
						if(!isClick) {
							
							isClick = true;
							NdkInputManager.inputCancel();
						}
					}
				};
				ChViewGen.popUpOkView(activity, 
						NdkTextLoader.getGameMenuTxt(164), 
						ocl1);
				break;
				
			case 3:
				
				OnClickListener ocl2 = new OnClickListener() {
					
					private boolean isClick = false;
					
					@Override
					public void onClick(View v) {
						
						if(!isClick) {
							
							isClick = true;
							ChViewGen.closePopUpView();
							// The OK is reported to the native side before the entry offer opens.
							NdkInputManager.inputOk();
							
							// The offer that follows matches isColosseum.
							if(isColosseum) {
								popUpColosseum(activity);
							} else {
								popUpDungeon(activity);
							}
						}
					}
				};
				
				// The native level limit is prefixed to the message text.
				ChViewGen.popUpOkView(activity, 
						NdkUiEventManager.getColosseumInLimitLv()+NdkTextLoader.getGameMenuTxt(165), 
						ocl2);
				break;
				
			case 4:
				
				if(isColosseum) {
					
					popUpColosseum(activity);
				} else {
					
					popUpDungeon(activity);
				}
				
				break;
				
			}
	}
	/**
	 * pop up menu to select this is colosseum or mystery dungeon
	 * @param activity
	 */
	private static void popUpColosseumOrDungeon(final Activity activity) {
		final Context context = activity.getApplicationContext();
		ChTextSlimButton colosseumBtn = new ChTextSlimButton(
				context, 
				R.drawable.longup_btn, 
				R.drawable.longdown_btn, 
				NdkTextLoader.getGameMenuTxt(159));
		// Ids 100 and 101 choose colosseum and dungeon in the shared listener. That listener is
		// also given to the menu itself, so it handles id 10052 as well as the two buttons.
		colosseumBtn.setId(100);
		
		ChTextSlimButton dungeonBtn = new ChTextSlimButton(
				context, 
				R.drawable.longup_btn, 
				R.drawable.longdown_btn, 
				NdkTextLoader.getGameMenuTxt(160));
		dungeonBtn.setId(101);
		
		View[] views = {colosseumBtn, dungeonBtn};
		
		OnClickListener ocl = new OnClickListener() {
			
			private boolean isClick = false;
			
			@Override
			public void onClick(View view  ) {
				
				
				// Only the three handled ids set the latch. A click with any other id is ignored
				// and leaves the menu able to react.
				if(!isClick) {
					
					switch(view.getId()) {
					
					case 100:
						
						isClick = true;
						ChViewGen.closePopUpView();
						// The menu is closed before the usability check opens its own dialog.
						popUpColosseumUi(activity, true);
						break;
						
					case 101:
						
						isClick = true;
						ChViewGen.closePopUpView();
						popUpColosseumUi(activity, false);
						break;
						
					case 10052:
						
						isClick = true;
						ChViewGen.closePopUpView();
						NdkInputManager.inputCancel();
						break;
						
					}
				} 
			}	
		};
		// set click listener
		colosseumBtn.setOnClickListener(ocl);
		dungeonBtn.setOnClickListener(ocl);
		
		ChPopUpMenuView menu = new ChPopUpMenuView(
				context, 
				DisplayInfo.getInstance(), 
				R.drawable.brandshop_txt, 
				R.drawable.popup_store_bg, 
				views, 
				ocl);
		ChViewGen.popUp(activity, menu);
	}
	/**
	 * pop up menu to enter colosseum
	 */
	private static void popUpColosseum(final Activity activity) {
		
		// The first click of either answer sets the latch, so the dialog reacts once.
		OnClickListener ocl = new OnClickListener() {
			
			private boolean isClick = false;
			
			@Override
			public void onClick(View v) {
				
				if(!isClick) {
					
					isClick = true;
					
					if(v.getId() == 10050) {
						
						ChViewGen.closePopUpView();
						
						OnClickListener ocl_2 = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ChViewGen.closePopUpView();
								// inputOk is sent only when this notice is dismissed, not when id
								// 10050 first arrives.
								NdkInputManager.inputOk();
							}
						};
						ChViewGen.popUpOkView(activity, 
								NdkTextLoader.getGameMenuTxt(172),
								ocl_2);
					} else {
						
						NdkInputManager.inputCancel();
					}
				}
					
			}
		};
		
		// The message splices the values from getColosseumInMoney and getColosseumInLimitLv
		// between three localized texts.
		ChViewGen.popUpConfirmYesNoView(activity, 
				NdkTextLoader.getGameMenuTxt(161)+NdkUiEventManager.getColosseumInMoney()+
				NdkTextLoader.getGameMenuTxt(162)+NdkUiEventManager.getColosseumInLimitLv()+
				NdkTextLoader.getGameMenuTxt(230), 
				ocl);
	}
	/**
	 * pop up menu to enter mystery dungeon
	 * @param activity
	 */
	private static void popUpDungeon(final Activity activity) {
		
		final DBAdapter dba = DBAdapter.getInstance();
		// Holds the day number of the last unpaid entry as decimal text bytes. It is null when no
		// such entry has been recorded.
		byte[] b = dba.getData("MYSTERYDUNGEON_LAST_DAY");
		
		// Days are whole 86400000 ms periods since the epoch, so times 172800000 and 259199999
		// both give day 2 and count as the same day. A recorded day equal to today selects the
		// paid confirmation.
		if(b != null && Long.parseLong(new String(b)) == System.currentTimeMillis() / 86400000L) {
			
			// entering again on the same day costs cash points
			OnClickListener ocl_2 = new OnClickListener() {
				
				private boolean isClick = false;
				
				@Override
				public void onClick(View v) {
					
					if(!isClick) {
						
						isClick = true;
						
						if(v.getId() == 10050) {
							
							ChViewGen.closePopUpView();
							HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
							
							// The hero is read from native code, charged 190 cash points, written
							// back and saved before the notice appears. With exactly 190 points
							// the balance becomes 0; with 189 the entry is refused.
							if(hero.getCashPoints() >= 190) {
								
								hero.setCashPoins(hero.getCashPoints() - 190);
								NdkUiEventManager.callNativeCalHeroInfo(hero);
								NdkUiEventManager.saveGame();
								
								OnClickListener ocl_3 = new OnClickListener() {
									
									private boolean isClick = false;
									
									@Override
									public void onClick(View v) {
										
										if(!isClick) {
											
											isClick = true;
											ChViewGen.closePopUpView();
											// The day record is not rewritten on this path; it
											// keeps the value the unpaid path stored.
											NdkUiEventManager.enterDungeon();
										}
									}
								};
								ChViewGen.popUpOkView(activity, 
										NdkTextLoader.getGameMenuTxt(172), 
										ocl_3);
							} else {
								
								// Too few points cancels the input and explains with a toast
								// instead of a dialog.
								NdkInputManager.inputCancel();
								Toast.makeText(activity, NdkTextLoader.getGameMenuTxt(156), 
										Toast.LENGTH_LONG).show();
							}
						} else {
							
							NdkInputManager.inputCancel();
						}
					}
				}
			};
			ChViewGen.popUpConfirmYesNoView(activity, 
					NdkTextLoader.getGameMenuTxt(282), 
					ocl_2);
			
		}
		else {
			OnClickListener ocl = new OnClickListener() {
				
				private boolean isClick = false;
				
				@Override
				public void onClick(View v) {
					
					if(!isClick) {
						
						isClick = true;
						
						if(v.getId() == 10050) {
							
							ChViewGen.closePopUpView();
							
							OnClickListener ocl_2 = new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ChViewGen.closePopUpView();
									// Today's day number is stored just before entering, which
									// sends any later entry on the same day down the paid path.
									long nowDate = System.currentTimeMillis() / 86400000L;
									dba.setData("MYSTERYDUNGEON_LAST_DAY", String.valueOf(nowDate).getBytes());
									NdkUiEventManager.enterDungeon();
								}
							};
							ChViewGen.popUpOkView(activity, 
									NdkTextLoader.getGameMenuTxt(172),
									ocl_2);
						} else {
							
							NdkInputManager.inputCancel();
						}
					}
						
				}
			};
			
			// Unlike popUpColosseum, the figures here are the literals 20000 and 90 rather than
			// values read from native code.
			ChViewGen.popUpConfirmYesNoView(activity, 
					NdkTextLoader.getGameMenuTxt(161)+ 20000 +
					NdkTextLoader.getGameMenuTxt(162)+ 90 +
					NdkTextLoader.getGameMenuTxt(230), 
					ocl);
			
		}
	}
	
	/**
	 * pop up ui select world
	 * @param activity
	 */

	public static void showWarpGateUi(final Activity activity) {
				
		// Follows the same pattern as showColosseumUi but keyed on WARPGATE. A purchased unlock
		// opens WarpGateUi; otherwise the player is offered the item_warpgate_unlock purchase.
		if(DBAdapter.getInstance().isPurchased("WARPGATE")){
			
			WarpGateUi warpGateUi = new WarpGateUi(activity);
			warpGateUi.popUp();
			
		}else{
			
			ChViewGen.popUpConfirmYesNoView(
					activity, 
					NdkTextLoader.getGameMenuTxt(277),
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							NdkInputManager.inputCancel();
							if(v.getId() == 10050) {
								
								BrandShopUi.checkPurchase(
										"item_warpgate_unlock", 
										"WARPGATE");
							}
						}
					});
		}
	}
	
	/**
	 * show main menu items
	 * @param activity
	 * @param di
	 * @param _isTitle title or not
	 * @return the main menu ui that was popped up
	 */
	public static MainMenuUi showMainMenuUi(final Activity activity, final DisplayInfo di, final boolean _isTitle) {
		
		// The menu is returned after it is popped up, so the caller keeps a handle on the shown
		// view.
		MainMenuUi mmUi = new MainMenuUi(activity, di, _isTitle);
		ChViewGen.popUp(activity, mmUi);
		return mmUi;
	}
	
	public static void showSelectJobUi(final Activity _activity, final DisplayInfo _di) {
		
		SelectJobUi selectJobUi = new SelectJobUi(_activity, _di);
		// Shown as a popup through ChViewGen, like the main menu, rather than added as activity
		// content.
		ChViewGen.popUp(_activity, selectJobUi);
	}
	
	public static void showWareHouseUi(final Activity _activity, final DisplayInfo _di) {
		
		Context context = _activity.getApplicationContext();
		ChTextSlimButton positBtn = new ChTextSlimButton(context, R.drawable.longup_btn, 
														R.drawable.longdown_btn,
														NdkTextLoader.getGameMenuTxt(99));
		ChTextSlimButton withdrawBtn = new ChTextSlimButton(context, R.drawable.longup_btn, 
				R.drawable.longdown_btn, NdkTextLoader.getGameMenuTxt(100));
		
		View[] views = {positBtn, withdrawBtn};
		
		// The buttons get no ids, and each is given its own listener after the menu is popped up.
		// The menu's own listener sends inputCancel on its first click only.
		ChPopUpMenuView popUpView = new ChPopUpMenuView(context, _di,
														R.drawable.storage_txt, 
														R.drawable.popup_store_bg, 
														views, 
														new OnClickListener() {
		
				private boolean isClicked = false;
							
				@Override
				public void onClick(View v) {
					
					if(isClicked == false) {
						
						isClicked = true;
						NdkInputManager.inputCancel();
					}
				}
		});
		
		ChViewGen.popUp(_activity, popUpView);
		
		// set click listener
		positBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The warehouse view is added full screen to the activity before the menu closes.
				// This button passes mode 4 and the other passes 5.
				_activity.addContentView(
						new PrivateWareHouseUi(_activity, _di, 
								4).getView(), 
								new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					
				ChViewGen.closePopUpView();
			}
		});
		
		withdrawBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				_activity.addContentView(
						new PrivateWareHouseUi(_activity, _di, 
								5).getView(), 
								new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
									
				ChViewGen.closePopUpView();
						
			}
		});
	}
	

	public static void showStoreUi(final Activity _activity, final DisplayInfo _di) {
				
		Context context = _activity.getApplicationContext();
		
		ChSlimImageButton buyBtn = new ChSlimImageButton(
				context, 
				R.drawable.buyup_btn, 
				R.drawable.buydown_btn);
		// Ids 10053 and 10054 let the shared listener tell the two buttons apart.
		buyBtn.setId(10053);
		
		ChSlimImageButton sellBtn = new ChSlimImageButton(
				context, 
				R.drawable.sellup_btn, 
				R.drawable.selldown_btn);
		sellBtn.setId(10054);
		
		OnClickListener ocl = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch(v.getId()){
				
					case 10053 :
						
						// Every popup is closed down to layer zero before the full-screen store
						// view is added. The boolean is true for this button and false for the
						// other.
						while(ChViewGen.getEventLayerLevel() > 0) {
							ChViewGen.closePopUpView();
						}
						_activity.addContentView(
								new StoreUi(_activity, _di,
											NdkTextLoader.getGameMenuTxt(74),
											true)
								.getView(), 
								new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						break;
					
					case 10054 :
						
						while(ChViewGen.getEventLayerLevel() > 0) {
							ChViewGen.closePopUpView();
						}
						_activity.addContentView(
								new StoreUi(_activity, _di,
											NdkTextLoader.getGameMenuTxt(76), 
											false)
											.getView(), 
								new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
						break;
				}
			}
		};
		
		View[] views = {buyBtn, sellBtn};
		for(View view : views) {
			
			// Both buttons share one listener that switches on id. The menu's own listener below
			// only cancels, and only once.
			view.setOnClickListener(ocl);
		}
		
		ChPopUpMenuView menuView = new ChPopUpMenuView(
				context, 
				_di, 
				R.drawable.shop_txt, 
				R.drawable.popup_store_bg, 
				views, 
				new OnClickListener() {
					
					private boolean isClicked = false;
					
					@Override
					public void onClick(View v) {
						if(!isClicked) {
							
							isClicked = true;
							NdkInputManager.inputCancel();
						}
					}
				});
		ChViewGen.popUp(_activity, menuView);
	}
	
	public static void ShowBlackSmithUi(final Activity _activity, final DisplayInfo _di) {
		
		Context context = _activity.getApplicationContext();
		final Resources res = context.getResources();
		
		ChTextSlimButton upgradeBtn = new ChTextSlimButton(
				context, 
				R.drawable.longup_btn, 
				R.drawable.longdown_btn, 
				res.getString(R.string.upgrade_item_txt));
		// Ids 0 to 3 also serve as the index passed to the native availability check and to
		// BlackSmithUi.
		upgradeBtn.setId(0);
		
		ChTextSlimButton socketBtn = new ChTextSlimButton(
				context, 
				R.drawable.longup_btn, 
				R.drawable.longdown_btn, 
				res.getString(R.string.power_item_txt));
		socketBtn.setId(1);
		
		ChTextSlimButton repowerBtn = new ChTextSlimButton(
				context, 
				R.drawable.longup_btn, 
				R.drawable.longdown_btn, 
				res.getString(R.string.repower_item_txt));
		repowerBtn.setId(2);
		
		ChTextSlimButton mixBtn = new ChTextSlimButton(
				context, 
				R.drawable.longup_btn, 
				R.drawable.longdown_btn, 
				res.getString(R.string.mix_item_txt));
		mixBtn.setId(3);
		
		final View[] views = {upgradeBtn, socketBtn, repowerBtn, mixBtn};
		OnClickListener ocl = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int result;
				
				switch(v.getId()){

					case 0 :
						
						result = NdkUiEventManager.callNativeIsBlackSmithAvailable(
								0);
						
						// Zero from the native check opens the view and then closes the menu. Any
						// other result shows an alarm and returns, leaving the menu up for another
						// choice.
						if(result == 0) {
							
							_activity.addContentView(
									new BlackSmithUi(_activity, _di, 
											0,
											res.getString(R.string.upgrade_item_txt)).getView(), 
									new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));							
							ChViewGen.closePopUpView();
						} else {
							
							ChViewGen.popUpAlarmViewWithoutOK(_activity, _di, -1, -1, 
									NdkTextLoader.getGameMenuTxt(113), "");
							return ;
						}
						break;
					
					case 1 :
						
						result = NdkUiEventManager.callNativeIsBlackSmithAvailable(
								1);
						if(result == 0) {
							
							_activity.addContentView(
									new BlackSmithUi(_activity, _di, 
											1, 
											res.getString(R.string.power_item_txt)).getView(), 
											new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
							ChViewGen.closePopUpView();
						} else {
							
							ChViewGen.popUpAlarmViewWithoutOK(_activity, _di, -1, -1, 
									NdkTextLoader.getGameMenuTxt(120), "");
							return ;
						}
						break;
					
					case 2 :
						
						result = NdkUiEventManager.callNativeIsBlackSmithAvailable(
								2);
						if(result == 0) {
							
							_activity.addContentView(
									new BlackSmithUi(_activity, _di, 
											2, 
											res.getString(R.string.repower_item_txt)).getView(), 
											new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
							ChViewGen.closePopUpView();
						} else {
							
							ChViewGen.popUpAlarmViewWithoutOK(_activity, _di, -1, -1, 
									NdkTextLoader.getGameMenuTxt(122), "");
							return ;
						}
						break;
					
					case 3 :
						
						result = NdkUiEventManager.callNativeIsBlackSmithAvailable(
								3);
						if(result == 0) {
							
							_activity.addContentView(
									new BlackSmithUi(_activity, _di, 
											3, 
											res.getString(R.string.mix_item_txt)).getView(), 
											new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
							ChViewGen.closePopUpView();
						} else {
							
							ChViewGen.popUpAlarmViewWithoutOK(_activity, _di, -1, -1, 
									NdkTextLoader.getGameMenuTxt(116), "");
							return ;
						}
						break;
				}
			}
		};
		
		for(View view : views) {
			
			view.setOnClickListener(ocl);
		}
	
		// The menu's listener acts only on id 10052, calling setToGamePlayFromBlacksmith; other
		// ids are ignored.
		ChPopUpMenuView menuView = new ChPopUpMenuView(
				context, 
				_di, 
				R.drawable.shop_txt, 
				R.drawable.popup_blacksmith_bg, 
				views, 
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						switch(v.getId()) {
						
						case 10052 :
							
							NdkUiEventManager.setToGamePlayFromBlacksmith();
							break;
						}
					}
				});
		
		ChViewGen.popUp(_activity, menuView);
	}
}
