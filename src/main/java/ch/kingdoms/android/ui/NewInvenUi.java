/*
 * Builds and drives an inventory screen: a row of filter tabs, a bar with counts and money, a grid
 * of item slots, and a side panel that shows either the chosen item's details or a second picker
 * grid. NewInvenUi owns one InvenAndInfoView, hands it out through getView, and handles the tab
 * clicks. InvenAndInfoView handles slot clicks and action-button clicks, and calls
 * NdkUiEventManager to read inventory state and to use, equip, quick-slot, delete, open sockets
 * on, reset sockets on or identify items. Every handler acts only when ChViewGen's current event
 * layer level equals the stored layer level, so setLayerLevel must be called before clicks are
 * expected. initInven must run before any item action, because it fills the cached item arrays
 * that refreshInven later reloads after each native call.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChImageTextView;
import ch.android.api.ui.ChInvenView;
import ch.android.api.ui.ChItemInfoView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChOnOffButton;
import ch.android.api.ui.ChPopUpItemInfoView;
import ch.android.api.ui.ChPopUpMenuView;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextSlimButton;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

/**
 * 신 개념의 인벤트 UI 용 컨트롤러 클래스.
 */
public class NewInvenUi implements OnClickListener
{
	// 생성자에서 전달 받는 값
	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final IGameMenu GAMEMENU_UI;
	
	/**
	 * Layer level at which this menu accepts clicks; every handler compares it with
	 * ChViewGen.getEventLayerLevel(), and it stays 0 until setLayerLevel is called.
	 */
	private int layerLevel;
	
	private final InvenAndInfoView invenAndInfoView;
	
	// 이미지의 크기 값.
	private final int w;
	/**
	 * Pixel width and height of the store_bg drawable, read once in the constructor;
	 * InvenAndInfoView.onMeasure forces its own measured size to these two values.
	 */
	private final int h;
	
	// 인벤 필터링 버튼 id
	private final int ID_TAB_ALL		= 1000;
	/**
	 * The tab ids run consecutively from 1000 and must stay at or above ID_TAB_ALL, because
	 * onClick treats any id of 1000 or more as a tab click.
	 */
	private final int ID_TAB_EQUIP		= 1001;
	private final int ID_TAB_RING		= 1002;
	private final int ID_TAB_ITEM		= 1003;
	private final int ID_TAB_QUEST		= 1004;
	
	/**
	 * 생성자.
	 * @param _activity 액티비티
	 * @param _di 화면 정보
	 * @param gameMenuUi 아이템 사용시에 창을 닫기 위해 사용
	 */
	public NewInvenUi(Activity _activity, DisplayInfo _di, IGameMenu gameMenuUi)
	{
		ACTIVITY = _activity;
		DI = _di;
		GAMEMENU_UI = gameMenuUi;
		
		// The application context is used for the view tree here, while the buttons and text views
		// in the inner classes are created with ACTIVITY.
		Context context = ACTIVITY.getApplicationContext();
		
		// The whole view hierarchy exists from construction on, but it holds no inventory data
		// until initInven runs.
		invenAndInfoView = new InvenAndInfoView(context);
		
		w = BmpUtil.getBmpWidth(ACTIVITY.getResources(), R.drawable.store_bg);
		h = BmpUtil.getBmpHeight(ACTIVITY.getResources(), R.drawable.store_bg);
	}
	
	/**
	 * 이 메뉴의 LayerLevel값을 설정한다.
	 * @param layerLevel
	 */
	public void setLayerLevel(int layerLevel)
	{
		this.layerLevel = layerLevel;
	}
	
	/**
	 * 인벤을 초기화 한다.
	 */
	public void initInven()
	{
		invenAndInfoView.initIven();
	}

	/**
	 * 인벤 View 를 반환한다.
	 * 
	 * @return 인벤 View
	 */
	public View getView()
	{
		return invenAndInfoView;
	}
	
	@Override
	public void onClick(View v)
	{
		// Ids of 1000 or more come from the filter tabs; an id above 1004 passes the range test
		// but matches no case and does nothing.
		int id = v.getId();
		
		// 필터 탭 버튼 클릭.
		if(id >= ID_TAB_ALL)
		{
			// Tab clicks are dropped while the event layer differs from this menu's layer, for
			// example when a popup is in front.
			if(ChViewGen.getEventLayerLevel() == layerLevel)
			{
				switch(id)
				{
				case ID_TAB_ALL:
					invenAndInfoView.filterDefault();
					break;
				case ID_TAB_EQUIP:
					invenAndInfoView.filterEquip();
					break;
				case ID_TAB_RING:
					invenAndInfoView.filterRing();
					break;
				case ID_TAB_ITEM:
					invenAndInfoView.filterItem();
					break;
				case ID_TAB_QUEST:
					invenAndInfoView.filterQuest();
					break;
				}
			}
		}
	}
	
	/**
	 * 필터 탭 View 클래스 
	 */
	private class FilterTabView extends ChLinearLayout
	{
		/**
		 * Id of the tab currently shown as selected; it is 0 before the first selectBtn call,
		 * which matches no tab, so that first call unselects nothing.
		 */
		private int selectedBtnId;
		private final ChOnOffButton ALL_BTN;
		private final ChOnOffButton EQUIP_BTN;
		private final ChOnOffButton RING_BTN;
		private final ChOnOffButton ITEM_BTN;
		private final ChOnOffButton QUEST_BTN;
		
		public FilterTabView(Context context)
		{
			super(context);
			
			selectedBtnId = 0;
			
			super.setOrientation(LinearLayout.HORIZONTAL);
			
			// Each tab is an on/off button with up and down images, and its listener is the outer
			// NewInvenUi, so tab clicks reach NewInvenUi.onClick rather than
			// InvenAndInfoView.onClick.
			ALL_BTN = ChViewGen.createOnOffButton(ACTIVITY, ID_TAB_ALL, R.drawable.filterallup_btn, R.drawable.filteralldown_btn, NewInvenUi.this);
			EQUIP_BTN = ChViewGen.createOnOffButton(ACTIVITY, ID_TAB_EQUIP, R.drawable.filterequipup_btn, R.drawable.filterequipdown_btn, NewInvenUi.this);
			RING_BTN = ChViewGen.createOnOffButton(ACTIVITY, ID_TAB_RING, R.drawable.filterringup_btn, R.drawable.filterringdown_btn, NewInvenUi.this);
			ITEM_BTN = ChViewGen.createOnOffButton(ACTIVITY, ID_TAB_ITEM, R.drawable.filteritemup_btn, R.drawable.filteritemdown_btn, NewInvenUi.this);
			QUEST_BTN = ChViewGen.createOnOffButton(ACTIVITY, ID_TAB_QUEST, R.drawable.filterquestup_btn, R.drawable.filterquestdown_btn, NewInvenUi.this);
			
			add(ALL_BTN);
			add(EQUIP_BTN);
			add(RING_BTN);
			add(ITEM_BTN);
			add(QUEST_BTN);
		}
		
		private void add(View _view)
		{
			// A FILL_PARENT width with weight 1 gives each of the five tabs an equal share of the
			// row width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.weight = 1f;
			super.addView(_view, lp);
		}
		
		/**
		 * Selects the tab with the given id and unselects only the previously selected one,
		 * leaving the others untouched. Example: with 1000 selected, selectBtn(1002) selects
		 * RING_BTN, unselects ALL_BTN and then records 1002. Calling it again with the same id
		 * only re-selects that tab.
		 */
		public void selectBtn(int _id)
		{
			ChOnOffButton[] btns = { ALL_BTN, EQUIP_BTN, RING_BTN, ITEM_BTN, QUEST_BTN };
			
			for(ChOnOffButton btn : btns)
			{
				if(btn.getId() == _id)
				{
					btn.setToSelect();
				}
				else
				{
					if(selectedBtnId == btn.getId())
					{
						btn.setToUnSelect();
					}
				}
			}
			
			selectedBtnId = _id;
		}
	}
	
	/**
	 * 소지금, 인벤 개수 View 클래스. 
	 */
	private class InfoView extends ChRelativeLayout
	{
		private final ChImageTextView TOTAL;
		private final ChImageTextView EMPTY;
		private final ChImageTextView MONEY;
		
		public InfoView(Context context)
		{
			super(context);
			
			// The placeholder texts stay on screen until update() runs.
			TOTAL = ChViewGen.createImageTextView(ACTIVITY, R.drawable.total_txt, "XX");
			// The ids 101 and 102 exist so that the layout rules below can refer to them; EMPTY is
			// placed RIGHT_OF id 101.
			TOTAL.setId(101);
			
			EMPTY = ChViewGen.createImageTextView(ACTIVITY, R.drawable.empty_txt, "YY");
			EMPTY.setId(102);
			
			MONEY = ChViewGen.createImageTextView(ACTIVITY, R.drawable.money_icon, "MONEY");
			MONEY.setId(103);
			
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Margins are given in density-independent units and scaled by DI.density; at a
			// density of 1.5 this left margin is 15 px.
			lp1.leftMargin = (int) (10*DI.density);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.RIGHT_OF, 101);
			lp2.leftMargin = (int) (3*DI.density);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// MONEY is pinned to the right edge, independently of the other two views.
			lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp3.rightMargin = (int) (15 * DI.density);
			
			super.addView(TOTAL, lp1);
			super.addView(EMPTY, lp2);
			super.addView(MONEY, lp3);
		}
		
		/**
		 * 업데이트 함수.
		 */
		public void update()
		{
			// Reads the counts and the hero's money from the native side on every call and caches
			// nothing, so it has to be called again after any action that changes the inventory or
			// the money.
			TOTAL.setText(String.valueOf(NdkUiEventManager.getInvenCount()));
			EMPTY.setText(String.valueOf(NdkUiEventManager.getEmptyInvenCount()));
			MONEY.setText(String.valueOf(NdkUiEventManager.callNativeGetHeroInfo().getMoney()));
		}
	}
	
	/**
	 * 이 View 가 인벤과 아이템정보UI, 필터 탭 등을 모두 포함한다.
	 */
	private class InvenAndInfoView extends ChRelativeLayout implements OnClickListener
	{
		private final FilterTabView FILTER_TAB_VIEW;
		private final InfoView INFO_VIEW;
		private final ChInvenView INVEN_VIEW;
		private final ChLinearLayout ITEMINFO_LAYOUT;
		
		/**
		 * Detail panel for the last clicked slot, replaced on each slot click; its action buttons
		 * report ids 10060 and up to this class's onClick.
		 */
		private ChItemInfoView itemInfoView;
		private Inven.Item selectedItem;
		/**
		 * Cached copy of the native inventory, indexed by Inven.Item.index; the action branches
		 * read subTypes from it, so refreshInven must have loaded it before any action button is
		 * pressed.
		 */
		private Inven.Item[] m_invenItems;
		private short[] m_equipedItemIndices;

		public InvenAndInfoView(Context context)
		{
			super(context);

			super.setBackgroundResource(R.drawable.store_bg);
			
			// The vertical stack holds the tab row, then the info bar, then a horizontal row with
			// the slot grid and the detail panel.
			ChLinearLayout mainLayout = new ChLinearLayout(context);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			
			FILTER_TAB_VIEW = new FilterTabView(context);
			INFO_VIEW = new InfoView(context);
			
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER;
			mainLayout.addView(FILTER_TAB_VIEW, llp);
			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp1.gravity = Gravity.CENTER;
			mainLayout.addView(INFO_VIEW, llp1);
			
			// The grid starts without items; refreshInven fills it. Its padding is scaled by
			// density like every other size here.
			INVEN_VIEW = new ChInvenView(context, null, null, DI.density);
			INVEN_VIEW.setPadding((int)(15*DI.density), (int)(12*DI.density), (int)(5*DI.density), 0);
			// Slot clicks come back to this class's onClick, with the slot's filtered position as
			// the view id.
			INVEN_VIEW.setOnClickListener(this);
			
			ITEMINFO_LAYOUT = new ChLinearLayout(context); 
					
			ITEMINFO_LAYOUT.setBackgroundResource(R.drawable.equipinfo_top_bg);

			ChLinearLayout ll = new ChLinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			// The grid has a fixed size of 172 by 148 dp; at a density of 2 that is 344 by 296 px.
			ll.addView(INVEN_VIEW, new RelativeLayout.LayoutParams((int)(172*DI.density), (int)(148*DI.density)));
			LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll.addView(ITEMINFO_LAYOUT, llp2);
			mainLayout.addView(ll);
			
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			addView(mainLayout, rlp);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// super.onMeasure runs first so the children get measured; the view's own size is then
			// overridden with the bitmap size w by h, whatever the parent's specs ask for.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			super.setMeasuredDimension(w, h);
		}

		
		@Override
		public void onClick(View v)
		{
			// Ids below 10060 are slot positions from INVEN_VIEW; ids 10060 to 10063 are the
			// action buttons in the detail panel.
			int index = v.getId();
			
			if(ChViewGen.getEventLayerLevel() == layerLevel)
			{
				// 인벤 슬롯 클릭
				if(index < 10060)
				{
					// getFilteredItem maps a filtered slot position to an item. When it returns
					// null the screen does not change, but the selectedItem field is left null.
					selectedItem = INVEN_VIEW.getFilteredItem(index);
					if(selectedItem != null)
					{
						INVEN_VIEW.setToSelect(index);
						// A new detail view is built on every click; empty() removes the previous
						// one before the new one is added at 240 by 148 dp.
						itemInfoView = new ChItemInfoView(getContext(), selectedItem, 0);
						itemInfoView.setPadding((int)(20 * DI.density), (int)(20 * DI.density),(int)(12 * DI.density),0);
						itemInfoView.setOnClickListener(this);
						empty();
						ITEMINFO_LAYOUT.addView(itemInfoView, new RelativeLayout.LayoutParams((int) (240*DI.density), (int) (148*DI.density)));
					}
				}
				else if(itemInfoView != null && itemInfoView.getItem() != null)
				{
					// 사용
					final Inven.Item selectedItem = itemInfoView.getItem();
					
					// The actions work on the item shown in the detail panel. The local
					// selectedItem holds it and hides the field of the same name, so the listeners
					// below capture this local.
					switch(v.getId())
					{
					case 10060:
						// The native check gates every use path; when it fails nothing happens
						// apart from the counts update after the dispatch.
						if(NdkUiEventManager.callNativeCheckUseItem(selectedItem.index) == true)
						{
							// For subTypes 13 and 2, a successful use closes all popups and the
							// game menu instead of refreshing the grid; a failed use shows text
							// 50.
							if(m_invenItems[selectedItem.index].subType == 13 || m_invenItems[selectedItem.index].subType == 2)
							{
								if(NdkUiEventManager.callNativeUseItem(selectedItem.index) == true)
								{
									// 성공
									ChViewGen.closeAllPopUpViews();
									GAMEMENU_UI.closeInfo();
								}
								else
								{
									ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(50));
								}
							}
						else if(m_invenItems[selectedItem.index].subType == 3)
						{
							// SubTypes 3, 10 and 11 do not act at once; they open a picker in the
							// detail panel so the user can choose a target item.
							useIdentity(m_invenItems[selectedItem.index]);
						}
							else if(m_invenItems[selectedItem.index].subType == 10)
						{
							useSocketOpen(m_invenItems[selectedItem.index]);
						}
							else if(m_invenItems[selectedItem.index].subType == 11)
						{
							useSocketReset(m_invenItems[selectedItem.index]);
						}
							else if(m_invenItems[selectedItem.index].subType == 12 // 가방
							|| m_invenItems[selectedItem.index].subType == 18 // 순간이동 스크롤
							|| m_invenItems[selectedItem.index].subType == 19 // 순간이동 스크롤
							|| m_invenItems[selectedItem.index].subType == 20 // 자동 길찾기
								)
							{
								// These subTypes go through useSaveItem; on success the grid is
								// reloaded, and on failure text 88 is shown.
								if(NdkUiEventManager.useSaveItem(selectedItem.index) == true)
								{
									if(m_invenItems[selectedItem.index].subType == 20)
									{
										// For subType 20 the purchase and the enabled state are
										// written to the database for the current save slot, and
										// the native flag is set as well.
										DBAdapter dba = DBAdapter.getInstance();
										int saveSlot = NdkUiEventManager.getCurrentSaveSlotIndex();
										dba.purchaseAutoRouting(saveSlot);
										dba.setAutoRouting(saveSlot, true);
										NdkUiEventManager.setAutoRouting(true);
									}
									// 리프레시 시켜줄 것.
									refreshInven();
								}
								else
								{
									ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(88));
								}
							}
							else if(m_invenItems[selectedItem.index].subType == 21)
							{
								// For subTypes 21, 22 and 24 the grid is reloaded whether or not
								// the native call succeeded; a failure also shows text 82.
								boolean result = NdkUiEventManager.useSetGamble(selectedItem.index);
								
								if(result == false)
								{
									ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(82));
								}
								
								refreshInven();
							}
							else if(m_invenItems[selectedItem.index].subType == 22)
							{
								boolean result = NdkUiEventManager.useSetGambleAll(selectedItem.index);
								
								if(result == false)
								{
									ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(82));
								}
								
								refreshInven();
							}
							// 반지 체인지 주문서
							else if(m_invenItems[selectedItem.index].subType == 24) 
							{
								boolean result = NdkUiEventManager.useGambleRing(selectedItem.index);
								
								if(result == false)
								{
									ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(82));
								}
								
								refreshInven();
							}
							else if(m_invenItems[selectedItem.index].subType == 15) //고래 소환
							{
								// All popups and the game menu are closed before the native call
								// is made.
								ChViewGen.closeAllPopUpViews();
								GAMEMENU_UI.closeInfo();
								NdkUiEventManager.useCallWhale();
							}
						else // 일반 아이템
						{
								// Every subType not matched above goes through the plain native
								// use: success reloads the grid, failure shows text 50.
								if(NdkUiEventManager.callNativeUseItem(selectedItem.index) == true)
							{
									// 리프레시 시켜줄 것.
									refreshInven();
								}
								else
								{
									ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(50));
								}	
							}
						}
						// Runs after every press of 10060, even when the check failed, so the
						// counts and the money match any change.
						INFO_VIEW.update();
						break;
					// 장비
					case 10061:
						// For subType 3 the user picks a side: the button with id 1 equips into
						// slot 2, and the button with id 2 equips into slot 5. Both close the
						// popup and reload the grid.
						if(selectedItem.subType == 3) // 좌/우 슬롯 선택
						{
							ChTextSlimButton leftBtn = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn, NdkTextLoader.getGameMenuTxt(62));
							leftBtn.setId(1);
							ChTextSlimButton rightBtn = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn, NdkTextLoader.getGameMenuTxt(63));
							rightBtn.setId(2);
							View[] views = { leftBtn, rightBtn };
							OnClickListener ocl = new OnClickListener() {
								@Override
								public void onClick(View v)
								{
									switch(v.getId())
									{
									case 1:
										ChViewGen.closePopUpView();
										NdkUiEventManager.callNativeEquipItem(selectedItem.index, 2);
										refreshInven();
										break;
									case 2:
										ChViewGen.closePopUpView();
										NdkUiEventManager.callNativeEquipItem(selectedItem.index, 5);
										refreshInven();
										break;
									// Neither button has id 10052. The same listener is also
									// passed to ChPopUpMenuView, so this id comes from a view
									// inside that popup, and it only closes the popup.
									case 10052:
										ChViewGen.closePopUpView();
										break;
									}
								}
							};
							leftBtn.setOnClickListener(ocl);
							rightBtn.setOnClickListener(ocl);
							ChPopUpMenuView leftRightView = new ChPopUpMenuView(getContext(), DI, 0, R.drawable.popup_store_bg, views, ocl);
							ChViewGen.popUp(ACTIVITY, leftRightView);
						}
						else
						{
							// Other items go through equipItem, with the slot type taken from
							// getItemType; the listener passed in only closes a popup, and the
							// grid is reloaded only when the call returns true.
							boolean result = NdkUiEventManager.equipItem(m_invenItems[selectedItem.index],
									getItemType(m_invenItems[selectedItem.index]),
									new OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											ChViewGen.closePopUpView();
										}
									});
							
							if(result == true)
							{
								// 리프레시해 줄 것
								refreshInven();
							}
						}
						break;
					// 퀵 슬롯
					case 10062:
						// The quick-slot popup receives the item index; nothing is refreshed here.
						ChViewGen.popUpQuickSlotsView(ACTIVITY, DI, 0, selectedItem.index);

						break;
					// 버림
					case 10063:
						// deleteItem receives a listener: id 10050 runs the native delete with -1
						// as the second argument, and id 10051 only closes the popup.
						NdkUiEventManager.deleteItem(m_invenItems[selectedItem.index], new OnClickListener() {
							@Override
							public void onClick(View v)
							{
								switch(v.getId())
								{
								case 10050:
									ChViewGen.closePopUpView();
									// A failed delete shows text 52; the grid reload and the
									// counts update run in both cases.
									if(NdkUiEventManager.callNativeDeleteItem(selectedItem.index, -1) == false)
									{
										ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(52));
									}
									refreshInven();
									INFO_VIEW.update();
									break;
								case 10051:
									ChViewGen.closePopUpView();
									break;
								}
							}
						});
						// Runs as soon as the dialog opens, before any choice is made; the update
						// that reflects the delete happens inside the listener.
						INFO_VIEW.update();
						break;
					}
				}
			}
		}
		
		@Override
		public void releaseRsources()
		{
			super.releaseRsources();
		}
		
		public void initIven()
		{
			// Order: the counts come first, then filterDefault marks the All tab and applies the
			// default flag, then refreshInven loads the arrays and the grid data and clears the
			// panel.
			INFO_VIEW.update();
			filterDefault();
			refreshInven();
		}
		
		public void empty()
		{
			// Removes only the first child, which is enough because every caller keeps at most one
			// view in the panel. Setting the listener again keeps slot clicks routed here after
			// grid updates.
			if(ITEMINFO_LAYOUT.getChildCount()> 0)
			{
				ITEMINFO_LAYOUT.removeView(ITEMINFO_LAYOUT.getChildAt(0));
			}
			INVEN_VIEW.setOnClickListener(this);
		}
		
		public void refreshInven()
		{
			// Clears the selection, reloads the items and the equipped indices from the native
			// side, pushes both into the grid and then empties the panel, which also removes any
			// detail view or picker shown there.
			selectedItem = null;
			m_invenItems = NdkUiEventManager.callNativeGetInven().getItems();
			m_equipedItemIndices = NdkUiEventManager.callNativeGetEquipItems();
			INVEN_VIEW.update(m_equipedItemIndices, m_invenItems);
			INVEN_VIEW.setOnClickListener(this);
			empty();
		}
		
		public void refreshInven(int flag)
		{
			// Applies a filter flag, with 4 as the second argument, to the grid's current data
			// without reloading anything from the native side.
			INVEN_VIEW.update(flag, 4);
			empty();
			INVEN_VIEW.setOnClickListener(this);
		}
		
		public void filterDefault()
		{
			// Each filter method marks its own tab and then reapplies the grid with its own flag;
			// the tab ids and the flags go together in pairs.
			FILTER_TAB_VIEW.selectBtn(ID_TAB_ALL);
			refreshInven(ChInvenView.FLAG_DEFAULT);
		}
		
		public void filterEquip()
		{
			FILTER_TAB_VIEW.selectBtn(ID_TAB_EQUIP);
			refreshInven(-268435449);
		}
		
		public void filterRing()
		{
			FILTER_TAB_VIEW.selectBtn(ID_TAB_RING);
			refreshInven(-268435453);
		}
		
		public void filterItem()
		{
			FILTER_TAB_VIEW.selectBtn(ID_TAB_ITEM);
			refreshInven(-268435448);
		}
		
		public void filterQuest()
		{
			FILTER_TAB_VIEW.selectBtn(ID_TAB_QUEST);
			refreshInven(-268435447);
		}
		
		/**
		 * 장착가능한 아이템 Type을 얻습니다.
		 */
		private int getItemType(Inven.Item _item)
		{
			// The starting value 3 is overwritten on every path. mainType 1 with subType 0 gives
			// 3; mainType 1 with subType 1 or 2 maps secondSubType 0, 1, 2 and 3 to 0, 1, 4 and 6,
			// and any other value to 2; everything else gives 2. Example: mainType 1, subType 2,
			// secondSubType 3 gives 6.
			int itemType = 3;

			if(_item.mainType == 1 && _item.subType == 0)
			{
				itemType = 3;
			}
			else if(_item.mainType == 1 && (_item.subType == 1 || _item.subType == 2))
			{
				if(_item.secondSubType == 0)
				{
					itemType = 0;
				}
				else if(_item.secondSubType == 1)
				{
					itemType = 1;
				}
				else if(_item.secondSubType == 2)
				{
					itemType = 4;
				}
				else if(_item.secondSubType == 3)
				{
					itemType = 6;
				}
				else
				{
					itemType = 2;
				}
			}
			else
			{
				itemType = 2;
			}
			return itemType;
		}
		
		/**
		 * 소켓 초기화를 한다.
		 */
		private void useSocketReset(final Inven.Item socketResetItem)
		{
			// Looks for an existing item with mainType 1 and a subType other than 3 that has at
			// least one socket filled; if there is none, text 127 is shown and no picker opens.
			boolean isExist = false;
			
			for(Inven.Item item : m_invenItems)
			{
				if(item.exist && item.mainType == 1 && item.subType != 3)
				{
					if(item.firstExist || item.secondExist)
					{
						isExist = true;
						break;
					}
				}
			}
			
			if(isExist)
			{
				// The picker is a second ChInvenView over the same cached array, filtered by its
				// own flag, and it replaces whatever the detail panel held.
				final ChInvenView invenView = new ChInvenView(ACTIVITY, null, m_invenItems ,DI.density);
				invenView.update(-268435423, 4);
				invenView.setPadding((int)(15*DI.density), (int)(15*DI.density), (int)(15*DI.density), 0);
				ITEMINFO_LAYOUT.removeAllViews();
				ITEMINFO_LAYOUT.addView(invenView, new RelativeLayout.LayoutParams((int) (240*DI.density), (int) (148*DI.density)));
				
				// The layer level is captured now, so later picker clicks are ignored while
				// another layer is in front; this local hides the outer field.
				final int layerLevel = ChViewGen.getEventLayerLevel();
				
				invenView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v)
					{
						if(layerLevel == ChViewGen.getEventLayerLevel())
						{
							int index = v.getId();
							
							invenView.setToSelect(index);
							
							// Picker ids are filtered positions; getFilteredItemInvenIndex turns
							// one into the absolute inventory index used by the native calls and
							// by m_invenItems.
							final int absoluteIndex = invenView.getFilteredItemInvenIndex(index);
							// Keeps a reference to this listener so it can be attached again after
							// the picker's data is replaced.
							final OnClickListener o = this;
							ChViewGen.popUpConfirmYesNoView(ACTIVITY,
									NdkTextLoader.getGameMenuTxt(130),
									new OnClickListener()
									{
										@Override
										public void onClick(View view)
										{
											ChViewGen
													.closePopUpView();
											// Only id 10050 runs the reset; any other id just
											// closes the confirmation popup.
											if(view.getId() == 10050)
											{
												final boolean result = NdkUiEventManager
														.useSocketReset(absoluteIndex);
												// After the reset, checkSocketResetable decides
												// whether the picker stays usable: if it returns
												// true, the picker gets the new items and its
												// listener back; if not, text 127 is shown and only
												// the main grid is reloaded.
												if(NdkUiEventManager
														.checkSocketResetable(absoluteIndex))
												{
													refreshInven();
													invenView.update(m_invenItems);
													invenView.setOnClickListener(o);
												}
												else
												{
													ChViewGen
															.popUpOkView(
																	ACTIVITY,
																	NdkTextLoader
																			.getGameMenuTxt(127));
													refreshInven();
												}

												// The result popup reads m_invenItems[absoluteIndex]
												// after refreshInven, so it shows the item's new
												// state; id 10064 closes it.
												if(result)
												{
													// 결과창 보여줌.
													ChPopUpItemInfoView popUpItemInfoView = new ChPopUpItemInfoView(
															getContext(),
															m_invenItems[absoluteIndex], DI,
															true);
													ChViewGen.popUp(ACTIVITY, popUpItemInfoView);
													popUpItemInfoView
															.setOnClickListener(new OnClickListener()
															{
																@Override
																public void onClick(View view)
																{
																	switch(view.getId())
																	{
																	case 10064:
																		ChViewGen
																				.closePopUpView();
																		break;
																	}
																}
															});
												}
											}
										}
									}
									);
						}
					}
				});
			}
			else
			{
				ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(127));
			}
		}
		
		/**
		 * 소켓 열기를 한다.
		 */
		private void useSocketOpen( final Inven.Item socketOpenItem )
		{
			// This is the opposite test to the socket reset: it needs a matching item with at
			// least one socket missing, and text 126 is shown if there is none.
			boolean isExist = false;
			
			for( Inven.Item item : m_invenItems )
			{
				if( item.exist && item.mainType == 1 && item.subType != 3 )  // 반지가 아닌 무기나 방어구
				{
					if( !item.firstExist || !item.secondExist )	// exist하지 않은 소켓이 있으면, 지금 필요한 장비가 있다는 뜻이다.
					{
						isExist = true;
						break;
					}
				}
			}
			
			if( isExist )
			{
				final ChInvenView invenView = new ChInvenView(getContext(), null, m_invenItems, DI.density);
				invenView.update(-268435424, 4);
				invenView.setPadding((int)(15*DI.density), (int)(15*DI.density), (int)(15*DI.density), 0);
				ITEMINFO_LAYOUT.removeAllViews();
				ITEMINFO_LAYOUT.addView(invenView, new RelativeLayout.LayoutParams((int) (240*DI.density), (int) (148*DI.density)));
				
				final int layerLevel = ChViewGen.getEventLayerLevel();
				invenView.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						if(layerLevel == ChViewGen.getEventLayerLevel())
						{
							final int index = v.getId();
							
							invenView.setToSelect(index);
							
							int absoluteIndex = invenView.getFilteredItemInvenIndex(index);
							
							// Unlike the reset, there is no confirmation step: the click applies
							// the socket open at once. isSocketOpenable takes no index and decides
							// whether the picker stays, and text 129 is shown when it does not.
							boolean result	= NdkUiEventManager.useSocketOpen(absoluteIndex);
							if( NdkUiEventManager.isSocketOpenable() )
							{
								refreshInven();
								invenView.update( m_invenItems );
								invenView.setOnClickListener(this);
							}
							else
							{
								ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(129));
								refreshInven();
							}
							
							if(result)
							{
								// 결과창 보여줌.
								ChPopUpItemInfoView popUpItemInfoView = new ChPopUpItemInfoView(getContext(), m_invenItems[absoluteIndex], DI,true);
								ChViewGen.popUp(ACTIVITY, popUpItemInfoView);
								popUpItemInfoView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view)
									{
										switch(view.getId())
										{
										case 10064:
											ChViewGen.closePopUpView();
											break;
										}
									}
								});
							}
						}
					}
				});
			}
			else
			{
				ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(126));
			}
		}
		
		/**
		 * 감정 주문서를 사용한다.
		 * @param identityItem 감정 주문서 아이템
		 */
		private void useIdentity(final Inven.Item identityItem)
		{
			// isIdentityUsable decides whether the picker opens at all; when it returns false,
			// text 57 is shown instead.
			if(NdkUiEventManager.isIdentityUsable())
			{
				final ChInvenView invenView = new ChInvenView(ACTIVITY.getApplicationContext(), null, m_invenItems ,DI.density);
				invenView.update(-268435431, 4);
				invenView.setPadding((int)(15*DI.density), (int)(15*DI.density), (int)(15*DI.density), 0);
				ITEMINFO_LAYOUT.removeAllViews();
				ITEMINFO_LAYOUT.addView(invenView, new RelativeLayout.LayoutParams((int) (240*DI.density), (int) (148*DI.density)));
				
				final int layerLevel = ChViewGen.getEventLayerLevel();
				invenView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						if(layerLevel == ChViewGen.getEventLayerLevel())
						{
							int index = v.getId();
							
							invenView.setToSelect(index);

							final int absoluteIndex = invenView.getFilteredItemInvenIndex(index);

							// identifyItem gets the target's absolute index and the scroll's own
							// index; isIdentityUsable is checked again afterwards to decide
							// whether the picker stays.
							boolean result = NdkUiEventManager.identifyItem(absoluteIndex, identityItem.index);
							final boolean isExistUnidentifiedItem = NdkUiEventManager.isIdentityUsable();
							
							if(isExistUnidentifiedItem)
							{
								refreshInven();
								// Both branches rebuild the main grid and rebind its listener
								// after refreshInven, but only this branch refreshes the picker
								// and keeps it active.
								INVEN_VIEW.update(m_equipedItemIndices, m_invenItems);
								INVEN_VIEW.setOnClickListener(InvenAndInfoView.this);
								invenView.update(m_invenItems);
								invenView.setOnClickListener(this);
							}
							else
							{
								refreshInven();
								INVEN_VIEW.update(NdkUiEventManager.callNativeGetEquipItems(), NdkUiEventManager.callNativeGetInven().getItems());
								INVEN_VIEW.setOnClickListener(InvenAndInfoView.this);
							}
							
							if(result)
							{
								// 결과창 보여줌.
								ChPopUpItemInfoView popUpItemInfoView = new ChPopUpItemInfoView(getContext(), m_invenItems[absoluteIndex], DI, true);
								ChViewGen.popUp(ACTIVITY, popUpItemInfoView);
								popUpItemInfoView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view)
									{
										switch(view.getId())
										{
										case 10064:
											ChViewGen.closePopUpView();
											// When no unidentified item is left, closing the
											// result popup also shows text 57 and clears the
											// detail panel, which removes the picker.
											if(!isExistUnidentifiedItem)
											{
												ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(57));
												ITEMINFO_LAYOUT.removeAllViews();
											}
											break;
										}
									}
								});
							}
						}
					}
				});
			}
			else
			{
				ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(57));
			}
		}
	}
}
