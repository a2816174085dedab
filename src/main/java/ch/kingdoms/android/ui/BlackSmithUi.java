/*
 * Runs a blacksmith screen in which the player picks items from the inventory and then confirms a
 * native blacksmith operation on them. The outer class holds the shared selection state:
 * selectStep, the two item indexes and the two cached items. The inner ItemSelectView and
 * BlackSmithView both read and change this state. setSelectStep moves between step 0 (pick the
 * first item), step 1 (pick the second item) and step 2 (swap in a freshly built BlackSmithView
 * for the chosen pair). BlackSmithView asks for confirmation, calls the native result, plays the
 * load and result animations and refreshes its item references. It then steps back to selection or
 * closes, which detaches the layout and reopens the blacksmith entry screen.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChAnimationDrawable;
import ch.android.api.ui.ChBackAnimationButton;
import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChImageView;
import ch.android.api.ui.ChInvenAndInfoView;
import ch.android.api.ui.ChMixImageView;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChUpgradeImageView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

public class BlackSmithUi{

	/**
	 * Operation kinds stored in TYPE; each one chooses the inventory filter flags, the native
	 * result type, the texts and how items are re-resolved after a result.
	 */
	public final static int TYPE_UPGRADE = 0;
	public final static int TYPE_SOCKET = 1;
	public final static int TYPE_REPOWER = 2;
	public final static int TYPE_MIX=3;
	

	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final Resources RESOURCE;
	private final int TYPE;
	private final ChRelativeLayout LAYOUT;
	/**
	 * Holds 0, 1 or 2; the inner views' listeners advance it or step it back through
	 * setSelectStep.
	 */
	private ItemSelectView itemSelectView;
	private BlackSmithView blackSmithView;
	private String name;
	private int selectStep;
	/**
	 * Cached items for the current pair, filled by setInfoImgView; step 0 reselects them when the
	 * list is rebuilt.
	 */
	private Inven.Item firstItem;
	private Inven.Item secondItem;
	/**
	 * Inventory slot indexes of the chosen items, where -1 means none chosen; they are passed to
	 * the native result call.
	 */
	private int firstItemIndex;
	private int secondItemIndex;

	public BlackSmithUi(Activity _activity, DisplayInfo _di, int _type, String _name) {
		ACTIVITY = _activity;
		DI = _di;
		RESOURCE = ACTIVITY.getResources();
		TYPE = _type;
		name = _name;

		LAYOUT = new ChRelativeLayout(ACTIVITY.getApplicationContext());

		selectStep = 0;
		// Built once and reused across steps; the trailing 3 is the store type handed to
		// ChInvenAndInfoView.
		itemSelectView = new ItemSelectView(ACTIVITY.getApplicationContext(), _di, name, 3);
		firstItem = null;
		secondItem = null;
		firstItemIndex = -1;
		secondItemIndex = -1;

		// selectStep is already 0 here, so the 0-to-0 branch in setSelectStep attaches
		// itemSelectView and applies the first filter.
		setSelectStep(0);
	}

	private void close() {
		// The layout may not be attached yet, so the parent is checked before removal.
		ViewGroup vg = (ViewGroup) LAYOUT.getParent();
		if (vg != null) {
			vg.removeView(LAYOUT);
		}

		MainStateUi.ShowBlackSmithUi(ACTIVITY, DI);
	}

	private void setSelectStep(int _step) {
		// && binds tighter than ||, so this reads (2 → 0 or 1) or (0 → 0). For example, going back
		// from step 2 to 1 swaps the work view out for the selection view again, and the
		// constructor's initial 0 → 0 call attaches the selection view the first time.
		if (selectStep == 2 && (_step == 0 || _step == 1)
				|| selectStep == 0 && _step == 0) {

			LAYOUT.removeView(blackSmithView);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

			LAYOUT.addView(itemSelectView, rlp);

		}

		// The new step is stored before the switch, so the recursive call from step 1 into step 2
		// sees selectStep 1 and skips the re-attach above.
		selectStep = _step;

		switch (selectStep) {
		case 0:
			switch (TYPE) {
			case TYPE_UPGRADE:
				itemSelectView.update(-268435440);

				break;
			case TYPE_SOCKET:
				itemSelectView.update(-268435434);

				break;
			case TYPE_REPOWER:
				itemSelectView.update(-268435392);

				break;
			case TYPE_MIX:
				itemSelectView.update(-268435437);

				break;
			}

			// Reselects the previous choice after the filter update. Repower prefers secondItem,
			// which is kept after a result. Other types reselect firstItem and drop the second
			// choice.
			if (TYPE == TYPE_REPOWER && secondItem != null) {
				itemSelectView.selectItem(secondItem);
			} else if (firstItem != null) {
				itemSelectView.selectItem(firstItem);

				secondItem = null;
			}

			break;
		case 1:
			Inven.Item item = itemSelectView.getSelectedItem();

			// The click listener sets firstItemIndex before advancing, so on a normal click the
			// item is read fresh from the inventory at that slot rather than from the view's
			// selection.
			if (item == null || firstItemIndex > -1) {
				Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
				item = items[firstItemIndex];
			}

			if (item != null) {
				firstItemIndex = item.index;

				switch (TYPE) {
				case TYPE_UPGRADE:
					// The second-step filter depends on the first item's subtypes, so the list
					// offers only items that fit the one already chosen.
					if (item.secondSubType == 0) {
						itemSelectView.update(-251658222);
					} else if (item.subType == 6 && item.secondSubType == 2) {
						itemSelectView.update(-268435376);
					} else{
						itemSelectView.update(-268435439);
					} 
					break;
				case TYPE_SOCKET:
					// For item numbers 186 to 205 a different filter is used, and for 186 the flag
					// also depends on whether any inventory entry has number 315.
					if (item.num >= 186 && item.num <= 205) {
						if(item.num == 186){
							
							boolean isQuest = false;
							Inven.Item[] invens = NdkUiEventManager.callNativeGetInven().getItems();
							for(Inven.Item i : invens){
								if(i.num == 315){
									isQuest = true;
									break;
								}
							}
							
							if(isQuest){
								itemSelectView.update(-268435422);
							}else{
								itemSelectView.update(-268435433);
							}
							
							
						}
						else{
						itemSelectView.update(-268435433);
						}
					} else {
						itemSelectView.update(-268435432);
					}

					break;
				case TYPE_REPOWER:
					// 재각인석 타입은 스텝 1이 없음.
					setSelectStep(2);

					break;
				case TYPE_MIX:	
					if(item.num==185){
						itemSelectView.update(-268435436);						
					}else{
						itemSelectView.update(-268435435);	
					}

					break;
				}
			}

			break;
		case 2:
			// Mirrors step 1 for the second slot. For repower, secondItemIndex is still -1 here,
			// so the item chosen at step 0 becomes the second item.
			item = itemSelectView.getSelectedItem();

			if (item == null || secondItemIndex > -1) {
				Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
				item = items[secondItemIndex];
			}

			if (item != null) {
				secondItemIndex = item.index;
				selectStep = 2;

				LAYOUT.removeView(itemSelectView);
				// A new BlackSmithView is built for each pair, because its constructor reads both
				// indexes and caches the items.
				blackSmithView = new BlackSmithView(ACTIVITY.getApplicationContext(), name);

				// The size comes from the blacksmith_bg bitmap, matching the view's own onMeasure.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(BmpUtil.getBmpWidth(RESOURCE,
						R.drawable.blacksmith_bg), BmpUtil.getBmpHeight(RESOURCE, R.drawable.blacksmith_bg));
				rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

				LAYOUT.addView(blackSmithView, rlp);
			}

			break;
		}
	}

	public View getView() {
		return LAYOUT;
	}

	/**
	 * Selection panel: a title above an inventory list, plus a back button in the top right
	 * corner.
	 */
	private class ItemSelectView extends ChRelativeLayout {
		private final ChInvenAndInfoView invenAndInfoView; 

		public ItemSelectView(Context context, DisplayInfo _di, String _txt, int _storeType) {
			super(context);
			super.setBackgroundResource(R.drawable.store_bg);

			LinearLayout lLayout = new LinearLayout(context);
			lLayout.setOrientation(LinearLayout.VERTICAL);

			ChTextView titleView = new ChTextView(context);
			titleView.setGravity(Gravity.CENTER);
			titleView.setText(_txt);
			titleView.setBackgroundResource(R.drawable.storeinner_top_bg);

			titleView.setTypeface(TextPaints.TYPE_FACE_BOLD);
			// -256 is the ARGB value 0xFFFFFF00, opaque yellow.
			titleView.setTextColor(-256);

			invenAndInfoView = new ChInvenAndInfoView(context, _di, _storeType, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the clicked slot for the current step before advancing;
					// setSelectStep then reads the inventory at that index.
					if (selectStep == 0) {
						firstItemIndex = invenAndInfoView.getSelectedItem().index;
					} else if (selectStep == 1) {
						secondItemIndex = invenAndInfoView.getSelectedItem().index;
					}

					setSelectStep(selectStep + 1);
				}
			});
			invenAndInfoView.setBackgroundResource(R.drawable.storeinner_bottom_bg);

			lLayout.addView(titleView);
			lLayout.addView(invenAndInfoView);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

			addView(lLayout, rlp);

			final ChBackAnimationButton backBtn = new ChBackAnimationButton(context);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back steps down one level; at step 0 it leaves the screen.
					switch (selectStep) {
					case 0:
						close();
						break;
					case 1:
						setSelectStep(0);
						break;
					case 2:
						setSelectStep(1);
						break;
					}
				}
			});

			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			addView(backBtn, rlp1);

			// Posting defers the button animation to the current thread's message loop, so it
			// starts after construction returns.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					backBtn.startAnimation();
				}
			});
		}

		public void selectItem(Inven.Item item) {
			invenAndInfoView.selectItem(item);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// super is called so the children are measured; the panel's own size is then forced to
			// the store_bg bitmap size, whatever spec the parent gives.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			setMeasuredDimension(
					BmpUtil.getBmpWidth(RESOURCE, R.drawable.store_bg), 
					BmpUtil.getBmpHeight(RESOURCE, R.drawable.store_bg));
		}

		public void update(int _flag) {
			// Pushes fresh inventory and equipped items into the list first, then applies the
			// filter flag to that data.
			Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
			invenAndInfoView.update( NdkUiEventManager.callNativeGetEquipItems(),items);
			invenAndInfoView.update(_flag);
		}

		public Inven.Item getSelectedItem() {
			return invenAndInfoView.getSelectedItem();
		}
	}

	/**
	 * Work panel for the chosen pair: it shows the pair, confirms, runs the native operation and
	 * plays the result animation.
	 */
	private class BlackSmithView extends ChRelativeLayout {
		private View infoImgView;
		private ChImageView resultAniImgView;
		private ChTextView infoTxtView;

		private final ChAnimationDrawable LOAD_ANIMATION;
		private final ChAnimationDrawable SUCCESS_ANIMAIOTN;
		private final ChAnimationDrawable FAIL_ANIMATION;

		private final ChTextView TITLE_VIEW;
		private final ChImageButton SMELT_BTN;
		private ChImageButton closeBtn;

		private boolean isItemInfoPopUped = false;
		/**
		 * True while the yes/no popup is open; the first close button listener ignores clicks
		 * during that time.
		 */
		private boolean isConfirmPopUp;

		public BlackSmithView(Context context, String name) {
			super(context);
			super.setBackgroundResource(R.drawable.blacksmith_bg);

			// Every frame lasts 150 ms, so these 22 frames (12 loading, 10 bling) play once in
			// 3300 ms before the finish callback runs.
			LOAD_ANIMATION = generateAnimation(context,
				new int[] { 
					R.drawable.bs_loading01, R.drawable.bs_loading02,
					R.drawable.bs_loading03, R.drawable.bs_loading04,
					R.drawable.bs_loading05, R.drawable.bs_loading06,
					R.drawable.bs_loading07, R.drawable.bs_loading08,
					R.drawable.bs_loading09, R.drawable.bs_loading10,
					R.drawable.bs_loading11, R.drawable.bs_loading12,
					
					R.drawable.bs_bling01, R.drawable.bs_bling02,
					R.drawable.bs_bling03, R.drawable.bs_bling04,
					R.drawable.bs_bling06, R.drawable.bs_bling07,
					R.drawable.bs_bling08, R.drawable.bs_bling09,
					R.drawable.bs_bling10, R.drawable.bs_bling11 
					});			
			LOAD_ANIMATION.setOneShot(true);

			
			// Five frames that loop while the result is shown, 750 ms per cycle.
			SUCCESS_ANIMAIOTN = generateAnimation(context,
				new int[] { 
					R.drawable.bs_success01, R.drawable.bs_success02,
					R.drawable.bs_success03, R.drawable.bs_success04,
					R.drawable.bs_success05 });
			SUCCESS_ANIMAIOTN.setOneShot(false);

		
			// Fourteen entries with bs_fail09 listed twice, so that frame stays up for 300 ms and
			// the whole run lasts 2100 ms, played once.
			FAIL_ANIMATION = generateAnimation(context, 
				new int[] { 
					R.drawable.bs_fail01, R.drawable.bs_fail02,
					R.drawable.bs_fail03, R.drawable.bs_fail04,
					R.drawable.bs_fail05, R.drawable.bs_fail06,
					R.drawable.bs_fail07, R.drawable.bs_fail08,
					R.drawable.bs_fail09, R.drawable.bs_fail09,
					R.drawable.bs_fail10, R.drawable.bs_fail11,
					R.drawable.bs_fail12, R.drawable.bs_fail13 });
			FAIL_ANIMATION.setOneShot(true);

			int resultType;
			String confirmTxt;
			String loadTxt;
			
			// resultType goes to the native result call. Upgrade is 1, socket is 2, repower is 3
			// and any other type, mix included, is 4.
			switch (TYPE) {
			case TYPE_UPGRADE:
				resultType = 1;
				confirmTxt = NdkTextLoader.getGameMenuTxt(115);
				loadTxt = NdkTextLoader.getGameMenuTxt(135);
				
				break;
			case TYPE_SOCKET:
				resultType = 2;
				confirmTxt = NdkTextLoader.getGameMenuTxt(121);
				loadTxt = NdkTextLoader.getGameMenuTxt(136);
				
				break;
			case TYPE_REPOWER:
				resultType = 3;
				confirmTxt = NdkTextLoader.getGameMenuTxt(124);
				loadTxt = NdkTextLoader.getGameMenuTxt(137);
				
				break;
			default:
				resultType = 4;
				confirmTxt = NdkTextLoader.getGameMenuTxt(118);
				loadTxt = NdkTextLoader.getGameMenuTxt(138);
				
				break;
			}

			
			TITLE_VIEW = new ChTextView(context);
			TITLE_VIEW.setText(name);
			TITLE_VIEW.setTypeface(TextPaints.TYPE_FACE_BOLD);
			TITLE_VIEW.setTextColor(-256);
			TITLE_VIEW.setGravity(Gravity.BOTTOM);

			SMELT_BTN = new ChImageButton(context, R.drawable.smeltup_btn, R.drawable.smeltdown_btn);
			closeBtn = new ChImageButton(context, R.drawable.close_btn, R.drawable.close_btn);

			closeBtn.setOnClickListener(new View.OnClickListener() {
				// Guards against repeated clicks; once set it stays set for this listener
				// instance.
				private boolean isClicked = false;

				@Override
				public void onClick(View v) {
					if (!isConfirmPopUp && !isClicked) {

						isClicked = true;
						
						close();
					}
				}
			});

			setInfoImgView(TYPE);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Margins scale with screen density; at density 1.5, 23 becomes (int) 34.5 = 34
			// pixels.
			rlp.topMargin = (int) ( 23 * DI.density);
			
			addView(TITLE_VIEW, rlp);
			
			
			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);

			addView(SMELT_BTN, rlp1);
			
			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp2.topMargin = rlp2.rightMargin = (int) (28 * DI.density);

			addView(closeBtn, rlp2);

			final String finalConfirmTxt = confirmTxt;
			final int finalResultType = resultType;
			final String finalLoadTxt = loadTxt;			
			
			SMELT_BTN.setOnClickListener(new View.OnClickListener() {
				// Stops a second confirmation popup from opening; it is released only when the
				// popup is answered.
				private boolean islock = false;

				@Override
				public void onClick(View v) {
					if (!islock) {
						islock = true;
						
						isConfirmPopUp = true;
						
						ChViewGen.popUpConfirmYesNoView(ACTIVITY, finalConfirmTxt, new View.OnClickListener() {
							private boolean isClicked = false;

							@Override
							public void onClick(View v) {
								if (!isClicked) {

									isClicked = true;
									
									// Button id 10050 runs the operation and 10051 only dismisses;
									// both release the lock first.
									switch (v.getId()) {
									case 10050:
										ChViewGen.closePopUpView();
										
										islock = false;
										isConfirmPopUp=false;
										
										// The native call performs the operation on the two slots.
										// Results 3 and 4 only show a message popup; any other
										// value starts the animation.
										int result = NdkUiEventManager.callNativeGetBlackSmithResult(finalResultType, firstItemIndex, secondItemIndex);
										
										if (result == 3) {
											ChViewGen.popUpOkView(ACTIVITY, R.string.inven_full, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ChViewGen.closePopUpView();
												}
											});
										} else if(result == 4){
											ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(83), new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ChViewGen.closePopUpView();
												}
											});
										} else {
											if (result == 5) {
												// A result of 5 is treated like 2, so it gets the
												// success animation, text 141 and the item popup.
												result = 2;
											}
											setResultAniView(result,finalLoadTxt);											
										}
										
										break;
									case 10051:
										ChViewGen.closePopUpView();
										
										islock = false;
										isConfirmPopUp=false;
										
										break;
									}
								}
							}
						});
					}
				}
			});

			Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
			// Both indexes must point at valid slots here, because the debug log indexes the
			// inventory with them.
			if(Consts.DEBUG) Log.d("KD", "BLACK_SMITH:[" + firstItemIndex +"]" + items[firstItemIndex].name + ", [" + secondItemIndex +"]" +items[secondItemIndex].name);
			isConfirmPopUp = false;
		}

		/**
		 * Resets the panel to the pre-operation state: it removes the result views, re-enables the
		 * smelt button and shows the pair. The switch uses TYPE.
		 */
		private void setInfoImgView(int _type) {
			removeView(resultAniImgView);
			removeView(infoTxtView);
			
			SMELT_BTN.setVisibility(View.VISIBLE);
			SMELT_BTN.setEnabled(true);
			
			// Upgrade falls through to socket, so both show the pair through ChUpgradeImageView.
			switch (TYPE) {
			case TYPE_UPGRADE:
				
			case TYPE_SOCKET:
				{Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
				infoImgView = new ChUpgradeImageView(getContext(), DI, items[firstItemIndex], items[secondItemIndex]);
				
				firstItem = items[firstItemIndex];
				secondItem = items[secondItemIndex];}

				break;
			case TYPE_REPOWER:{
				Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
				Inven.Item stoneItem = null;
				// Repower ignores firstItemIndex and uses the first inventory entry with number
				// 268 as stoneItem; if none exists, stoneItem stays null.
				for(Inven.Item i : items){
					if( i.num == 268){
						stoneItem = i;
						break;
					}
				}
				
				infoImgView = new ChUpgradeImageView(getContext(), DI,stoneItem, items[secondItemIndex]);
				
				firstItem = stoneItem;
				secondItem = items[secondItemIndex];				
				}
							
				break;
			case TYPE_MIX:{
				Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
				infoImgView = new ChMixImageView(getContext(), DI, items[firstItemIndex], items[secondItemIndex]);
				
				firstItem = items[firstItemIndex];
				secondItem = items[secondItemIndex];				
				}
				
				break;
			}

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

			addView(infoImgView, rlp);
		}

		private void setResultAniView(final int _result, final String _loadTxt) {
			removeView(infoImgView);

			
			// Hidden and disabled so the operation cannot be started again while the result is
			// showing.
			SMELT_BTN.setVisibility(View.INVISIBLE);
			SMELT_BTN.setEnabled(false);
			
			Context appContext = ACTIVITY.getApplicationContext();

			resultAniImgView = new ChImageView(appContext);
			// The fixed id lets infoTxtView be laid out below this view.
			resultAniImgView.setId(1000000);

			infoTxtView = new ChTextView(appContext);
			infoTxtView.setGravity(Gravity.CENTER);
			infoTxtView.setBackgroundResource(R.drawable.resulttxt_bg);

			infoTxtView.setText(_loadTxt);

			// The close button does nothing until the load animation ends; OCL is attached at the
			// end of the finish callback.
			closeBtn.setOnClickListener(null);

			final View.OnClickListener OCL = new View.OnClickListener() {
				private boolean isClicked = false;

				@Override
				public void onClick(View v) {
					if (!isClicked) {
						// Ignored while the item info popup is open. It runs setCloseProcess only
						// once and detaches the result animations so they stop being drawn.
						if (!isItemInfoPopUped) {
							isClicked = true;

							setCloseProcess(_result);

							SUCCESS_ANIMAIOTN.setCallback(null);
							FAIL_ANIMATION.setCallback(null);
						}
					}
				}
			};

			

			resultAniImgView.setBackgroundDrawable(LOAD_ANIMATION);
			LOAD_ANIMATION.setOnFinishCallback(new Runnable() {
				@Override
				public void run() {
					AnimationDrawable animationDrawable;
					
					// Result 2 shows success with text 141, result 1 shows the fail animation with
					// text 140, and any other value shows the fail animation with text 139.
					if (_result == 2 || _result == 1) {
						animationDrawable = _result == 2 ? SUCCESS_ANIMAIOTN : FAIL_ANIMATION;

						infoTxtView.setText((_result == 2) ? NdkTextLoader.getGameMenuTxt(141) : NdkTextLoader.getGameMenuTxt(140));
						
					} else {
						animationDrawable = FAIL_ANIMATION;

						infoTxtView.setText(NdkTextLoader.getGameMenuTxt(139));
						
					}

					// Upgrade and socket fall through to repower; the inventory changed natively,
					// so the cached items and indexes are resolved again.
					switch (TYPE) {
					case TYPE_UPGRADE:
						
					case TYPE_SOCKET:
						
					case TYPE_REPOWER:{
							// When the second item has number 315, it is replaced by the first
							// entry with number 316. If none is found, secondItem stays unchanged.
							if(secondItem.num == 315){
								Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
								for(Inven.Item i : items){
									if(i.num == 316){
										secondItem = i;
										break;
									}
								}
								secondItemIndex = secondItem.index;
							} else{
								Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
								if (TYPE == TYPE_UPGRADE || TYPE == TYPE_SOCKET) {
									
									boolean isFirstItemExist = NdkUiEventManager.isItemExist(firstItem.num);
									// If the first item's number is gone and its slot came before
									// the second, the entry one slot lower is taken. For example,
									// with firstItemIndex 3 and secondItemIndex 7 it reads
									// items[6].
									if (!isFirstItemExist && firstItemIndex < secondItemIndex) {
										secondItem = items[secondItemIndex -1];
										
									} else {
										secondItem = items[secondItemIndex];
										
									}
									
								} else {
									// Repower scans from the end for an existing entry with the
									// same number as the second item.
									for (int i = items.length - 1; i > -1; i--) {
										if (items[i].exist && items[i].num == secondItem.num) {
											secondItem = items[i];
											
											break;
										}
									}
									
								}
							
								// Indexes are rebuilt from the refreshed items, so a return to
								// step 1 or step 0 reads the right slots.
								firstItemIndex = firstItem.index;
								secondItemIndex = secondItem.index;							
							}
							

							// For results 1 and 2 the resulting item is shown in a popup;
							// isItemInfoPopUped blocks OCL until that popup closes.
							if (_result == 2||_result==1) {
								isItemInfoPopUped = true;
								
								ChViewGen.popUpItemInfoView(ACTIVITY, secondItem, DI, new View.OnClickListener() {
									private boolean isClicked = false;

									@Override
									public void onClick(View v) {
										if (!isClicked) {
											isClicked = true;

											isItemInfoPopUped = false;

											ChViewGen.closePopUpView();											
										}
									}
								}, true);
							}
						}
						break;
					case TYPE_MIX:{
							Inven.Item[] items = NdkUiEventManager.callNativeGetInven().getItems();
							
							// For mix only the first item is looked up again, from the end of the
							// inventory; if it is not found, firstItemIndex stays -1.
							firstItemIndex = -1;
							secondItemIndex = -1;
							
							for (int i = items.length - 1; i > -1; i--) {
								if (items[i].exist && items[i].num == firstItem.num) {
									firstItem = items[i];
									firstItemIndex = firstItem.index;
									
									break;
								}
							}							
						}
						
						break;
					}

					NdkUiEventManager.playResultGameEffSound();

					// Repower keeps secondItem so that step 0 can reselect it; other types drop
					// it.
					if (TYPE != TYPE_REPOWER)
						secondItem = null;

					resultAniImgView.setBackgroundDrawable(animationDrawable);

					Handler handler = new Handler();
					// Starting is posted, so the animation begins after the background swap is
					// handled.
					handler.post(new Runnable() {
						@Override
						public void run() {
							animationDrawable.start();
						}
					});

					closeBtn.setOnClickListener(OCL);
				}
			});

			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// At density 1.5 this top margin is 87 pixels.
			rlp1.topMargin = (int) (58 * DI.density);

			addView(resultAniImgView, rlp1);

			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlp2.addRule(RelativeLayout.BELOW, 1000000);

			addView(infoTxtView, rlp2);

			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					LOAD_ANIMATION.start();
				}
			});

			
		}

		/**
		 * Decides where to go after a result. Upgrade, socket and mix return to step 1 while the
		 * first item's number is still in the inventory; repower returns to step 0 while number
		 * 268 remains. Otherwise it clears both indexes and closes.
		 */
		private void setCloseProcess(int result) {
			if (TYPE == TYPE_UPGRADE || TYPE == TYPE_SOCKET || TYPE == TYPE_MIX) {
				if (firstItem != null && NdkUiEventManager.isItemExist(firstItem.num)) {
					// Only the second choice is cleared, so step 1 reads the kept firstItemIndex
					// and offers a new second item for the same first item.
					secondItemIndex = -1;

					setSelectStep(1);
				} else {
					firstItemIndex = -1;
					secondItemIndex = -1;

					close();
				}
			} else {
				if (NdkUiEventManager.isItemExist(268)) {
					firstItemIndex = -1;
					secondItemIndex = -1;

					setSelectStep(0);
				} else {
					firstItemIndex = -1;
					secondItemIndex = -1;

					close();
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Forces the panel to the blacksmith_bg bitmap size, the same size the parent layout
			// params use.
			setMeasuredDimension(
					BmpUtil.getBmpWidth(RESOURCE, R.drawable.blacksmith_bg), 
					BmpUtil.getBmpHeight(RESOURCE, R.drawable.blacksmith_bg));
		}

		private ChAnimationDrawable generateAnimation(Context _context, int[] _ids) {
			ChAnimationDrawable ad = new ChAnimationDrawable();

			Drawable drawable;
			for (int id : _ids) {

				// Each id must be a bitmap drawable, or the cast throws ClassCastException.
				drawable = (BitmapDrawable) _context.getResources().getDrawable(id);

				ad.addFrame(drawable, 150);
			}

			ad.setVisible(true, true);

			return ad;
		}
	}
}
