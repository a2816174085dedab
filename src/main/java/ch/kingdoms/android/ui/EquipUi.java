/*
 * Builds the hero equipment screen: a horizontal layout with seven slot buttons on the left and a
 * panel on the right that shows either the chosen slot's equipped item or a filtered inventory
 * list, above a stat panel. Every click goes through EquipUi.onClick, which compares the current
 * event layer with the level saved by updateLayerLevel. The same level means a tap on a slot, and
 * one level higher means a button in a popup. The equipped-slot indices and the inventory array
 * live in the outer class and are read and overwritten by both inner views. Slot ids 0 to 6 double
 * as view ids and as indices into the equipped-indices array.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChInvenView;
import ch.android.api.ui.ChItemInfoView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChNewItemButton;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChStatView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

public class EquipUi implements OnClickListener {
	private final Activity ACTIVITY;
	/**
	 * Event layer at which this screen is on top. It stays 0 until updateLayerLevel runs, and
	 * onClick ignores any click whose layer is neither this value nor one above it.
	 */
	private int LAYER_LEVEL;
	private final DisplayInfo DI;
	private final ChLinearLayout LAYOUT;
	private final EquipView EQUIP_VIEW;
	private final EquipInfoView INFO_VIEW;
	private View m_confirmOkView;
	
	/**
	 * One entry per slot, indexed by the EquipView slot ids. A negative entry means the slot is
	 * empty; otherwise it indexes m_invenItems. Both arrays stay null until updateQquip or a
	 * refresh assigns them.
	 */
	private short m_equipedItemIndices[];
	private ch.kingdoms.ndk.data.Inven.Item m_invenItems[];
	
	public EquipUi(Activity _activity, DisplayInfo _di) {

		ACTIVITY = _activity;
		DI = _di;
		final Context APPLI_COINTEXT = _activity.getApplicationContext();

		LAYOUT = new ChLinearLayout(APPLI_COINTEXT);
		LAYOUT.setOrientation(LinearLayout.HORIZONTAL);
		EQUIP_VIEW = new EquipView(APPLI_COINTEXT, _di);
		INFO_VIEW = new EquipInfoView(APPLI_COINTEXT, _di);
		
		final LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are density-scaled and truncated: 5 at density 1.5 gives 7.5, so 7 px.
		lp1.leftMargin = (int) (5 * _di.density);
		lp1.rightMargin = (int) (5 * _di.density);
		LAYOUT.addView(EQUIP_VIEW, lp1);

		final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LAYOUT.addView(INFO_VIEW, lp2);
	}
	
	/**
	 * Stores the given array references, then updates the slot buttons. init clears the panel
	 * state and removes its views before updateInven hands the same arrays to the inventory list.
	 */
	public void updateQquip(final short equipedItemIndices[], final ch.kingdoms.ndk.data.Inven.Item invenItems[]){
		m_equipedItemIndices = equipedItemIndices;
		m_invenItems = invenItems;
		EQUIP_VIEW.refresh();
		INFO_VIEW.init();
        INFO_VIEW.updateInven(m_equipedItemIndices, m_invenItems);
	}
	
	/**
	 * Reads the equipped indices from native code for the field, then reads them again together
	 * with the inventory for the panel. m_invenItems is left unchanged here; refreshInvenItems
	 * replaces it.
	 */
	private void refreshEquipedItems(){
		m_equipedItemIndices = NdkUiEventManager.callNativeGetEquipItems();
		EQUIP_VIEW.refresh();
        INFO_VIEW.updateInven(NdkUiEventManager.callNativeGetEquipItems(), NdkUiEventManager.callNativeGetInven().getItems());
	}
	
	private void refreshInvenItems(){
		m_invenItems = NdkUiEventManager.callNativeGetInven().getItems();
	}

	public View getView() {
		return LAYOUT;
	}
	
	/**
	 * Call this while this screen is the top layer, so that later clicks can be told apart from
	 * clicks made in popups opened above it.
	 */
	public void updateLayerLevel(){
		LAYER_LEVEL = ChViewGen.getEventLayerLevel();
	}
	
	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		
		int layerLevel = ChViewGen.getEventLayerLevel();
		if (layerLevel == LAYER_LEVEL) {
			// The slot highlight is updated first. The switch then passes the same id to the
			// panel, and ids outside the seven slots fall through with nothing more done.
			EQUIP_VIEW.selectButton(id);
			switch (id) {
			case EquipUi.EquipView.HELLMET_ID:
				INFO_VIEW.clickEquipedItem(EquipUi.EquipView.HELLMET_ID);
				break;
			case EquipUi.EquipView.ARMOR_ID:
				INFO_VIEW.clickEquipedItem(EquipUi.EquipView.ARMOR_ID);
				break;
			case EquipUi.EquipView.LEFT_RING_ID:
				INFO_VIEW.clickEquipedItem(EquipUi.EquipView.LEFT_RING_ID);
				break;
			case EquipUi.EquipView.BOOTS_ID:
				INFO_VIEW.clickEquipedItem(EquipUi.EquipView.BOOTS_ID);
				break;
			case EquipUi.EquipView.WEAPON_ID:
				INFO_VIEW.clickEquipedItem(EquipUi.EquipView.WEAPON_ID);
				break;
			case EquipUi.EquipView.GLOVES_ID:
				INFO_VIEW.clickEquipedItem(EquipUi.EquipView.GLOVES_ID);
				break;
			case EquipUi.EquipView.RIGHT_RING_ID:
				INFO_VIEW.clickEquipedItem(EquipUi.EquipView.RIGHT_RING_ID);
				break;
			}
		} else if (layerLevel == (LAYER_LEVEL + 1)) {
			// Clicks coming from the popup one layer above this screen
			switch (id) {
			// These ids belong to buttons in the item-info popup, whose click listener is this
			// object.
			case EquipUi.EquipInfoView.EQUIP_ID:
				INFO_VIEW.equip();
				break;
			case EquipUi.EquipInfoView.DELETE_ID:
				INFO_VIEW.deleteItem();
				break;
			case EquipUi.EquipInfoView.CLOSE_ID:
				INFO_VIEW.closePopUpItemInfoView();
				break;
			case EquipUi.EquipInfoView.CONFIRM_OK_ID:
				this.closeConfirmOk();
				break;
			}
		}
	}
	
	/**
	 * The popup closes itself through its own listener. The returned view is kept only so that
	 * closeConfirmOk can tell that a popup has been opened.
	 */
	public void popUpConfirmOk(){
		m_confirmOkView  = ChViewGen.popUpOkView(ACTIVITY, 
				R.string.confirm_no_items_in_inven, 
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						ChViewGen.closePopUpView();
					}
				});
		
	}
	
	/**
	 * Closes the top popup only if a confirm popup was created at some point, because
	 * m_confirmOkView is never set back to null.
	 */
	public void closeConfirmOk(){
		if(m_confirmOkView != null){
			ChViewGen.closePopUpView();
		}
	}

	private class EquipView extends ChLinearLayout {
		private final DisplayInfo DI;
		private final Resources RESOURCES;
		private final ChRelativeLayout LAYOUT;
		/**
		 * These values are the view ids set on each button and the anchors used by the
		 * RelativeLayout rules below. They are also indices into m_equipedItemIndices, and the
		 * button arrays list the buttons in the same 0 to 6 order.
		 */
		public static final int HELLMET_ID = 0;
		public static final int ARMOR_ID = 1;
		public static final int LEFT_RING_ID = 2;
		public static final int WEAPON_ID = 3;
		public static final int GLOVES_ID = 4;
		public static final int RIGHT_RING_ID = 5;
		public static final int BOOTS_ID = 6;
		private final EquipItemButton HELLMET_BTN;
		private final EquipItemButton ARMOOUR_BTN;
		private final EquipItemButton LEFT_RING_BTN;
		private final EquipItemButton WEAPON_BTN;
		private final EquipItemButton GLOVES_BTN;
		private final EquipItemButton RIGHT_RING_BTN;
		private final EquipItemButton BOOTS_BTN;

		public EquipView(final Context _context, final DisplayInfo di) {
			super(_context);
			super.setBackgroundResource(R.drawable.equip_bg);

			DI = di;
			RESOURCES = _context.getResources();
			LAYOUT = new ChRelativeLayout(_context);
			HELLMET_BTN = new EquipItemButton(_context, EquipUi.EquipView.HELLMET_ID, R.drawable.hellmet_txt);
			ARMOOUR_BTN = new EquipItemButton(_context, EquipUi.EquipView.ARMOR_ID, R.drawable.armour_txt);
			LEFT_RING_BTN = new EquipItemButton(_context, EquipUi.EquipView.LEFT_RING_ID, R.drawable.ring_txt);
			WEAPON_BTN = new EquipItemButton(_context, EquipUi.EquipView.WEAPON_ID, R.drawable.weapon_txt);
			GLOVES_BTN = new EquipItemButton(_context, EquipUi.EquipView.GLOVES_ID, R.drawable.gloves_txt);
			RIGHT_RING_BTN = new EquipItemButton(_context, EquipUi.EquipView.RIGHT_RING_ID, R.drawable.ring_txt);
			BOOTS_BTN = new EquipItemButton(_context, EquipUi.EquipView.BOOTS_ID, R.drawable.boots_txt);
			final EquipItemButton EQUIP_ITEM_BTNS[] = { HELLMET_BTN, ARMOOUR_BTN, LEFT_RING_BTN, WEAPON_BTN, GLOVES_BTN, RIGHT_RING_BTN, BOOTS_BTN };
			
			for (EquipItemButton qib : EQUIP_ITEM_BTNS) {
				qib.setOnClickListener(EquipUi.this);
			}
			
			// Inside EquipUi's constructor the outer arrays are still null, so this block is
			// skipped there and the buttons are first filled by refresh.
			if(m_equipedItemIndices != null){
				for (int i = 0; i < EQUIP_ITEM_BTNS.length; i++) {
					if (m_equipedItemIndices[i] >= 0) {
						EQUIP_ITEM_BTNS[i].setItem(m_invenItems[m_equipedItemIndices[i]]);
					}
				}
			}

			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			LAYOUT.addView(BOOTS_BTN, rlp1);

			final int topMargin = (int) (10 * di.density);
			final RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp2.topMargin = topMargin;
			LAYOUT.addView(LEFT_RING_BTN, rlp2);

			final RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The anchor is view id 2, the left ring. Armour sits above it, and helmet above
			// armour through anchor 1, which builds the left column.
			rlp3.addRule(RelativeLayout.ABOVE, 2);
			rlp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp3.topMargin = topMargin;
			LAYOUT.addView(ARMOOUR_BTN, rlp3);

			final RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp4.addRule(RelativeLayout.ABOVE, 1);
			rlp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			LAYOUT.addView(HELLMET_BTN, rlp4);

			final RelativeLayout.LayoutParams rlp21 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp21.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlp21.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp21.topMargin = topMargin;
			LAYOUT.addView(RIGHT_RING_BTN, rlp21);

			final RelativeLayout.LayoutParams rlp31 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The anchor is view id 5, the right ring. Gloves sit above it, and weapon above
			// gloves through anchor 4, mirroring the left column.
			rlp31.addRule(RelativeLayout.ABOVE, 5);
			rlp31.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp31.topMargin = topMargin;
			LAYOUT.addView(GLOVES_BTN, rlp31);

			final RelativeLayout.LayoutParams rlp41 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp41.addRule(RelativeLayout.ABOVE, 4);
			rlp41.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			LAYOUT.addView(WEAPON_BTN, rlp41);
			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image bounds are decoded, with no pixels, which is enough to size the inner
			// layout to the background image times density. For example, 200 px at density 1.5
			// gives 300.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(RESOURCES, R.drawable.equip_bg, options);

			super.addView(LAYOUT, new LinearLayout.LayoutParams((int) (options.outWidth * DI.density),
					(int) (options.outHeight * DI.density)));

		}
		
		/**
		 * Does nothing while the equipped indices are null, so the buttons keep their old state.
		 * Otherwise each slot is filled or emptied and always unselected.
		 */
		public void refresh(){
			final EquipItemButton EQUIP_ITEM_BTNS[] = { HELLMET_BTN, ARMOOUR_BTN, LEFT_RING_BTN, WEAPON_BTN, GLOVES_BTN, RIGHT_RING_BTN, BOOTS_BTN };
			for (int i = 0; i < EQUIP_ITEM_BTNS.length; i++) {
				if(m_equipedItemIndices != null){
					if (m_equipedItemIndices[i] >= 0) {
						EQUIP_ITEM_BTNS[i].setItem(m_invenItems[m_equipedItemIndices[i]]);
						EQUIP_ITEM_BTNS[i].setToUnSelect();
					}
					else{
						EQUIP_ITEM_BTNS[i].setItem(null);
						EQUIP_ITEM_BTNS[i].setToUnSelect();
					}
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The parent measures its children first. The view's own size is then forced to the
			// scaled background bounds, whatever the parent's measure specs are.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(RESOURCES, R.drawable.equip_bg, options);
			this.setMeasuredDimension((int) (options.outWidth * DI.density), (int) (options.outHeight * DI.density));
		}

		@Override
		public void releaseRsources() {
			super.releaseRsources();
		}

		/**
		 * A title image stacked over an item button. All three views share the slot id, so a tap
		 * on any of them reaches EquipUi.onClick with the same id.
		 */
		private class EquipItemButton extends ChLinearLayout {
			private final ImageView TITLE_IMG_VIEW;
			private final ChNewItemButton ITEM_BUTTON;

			public EquipItemButton(Context _context, int _id, int _titleResId) {
				super(_context);
				super.setOrientation(LinearLayout.VERTICAL);

				TITLE_IMG_VIEW = new ImageView(_context);
				TITLE_IMG_VIEW.setImageResource(_titleResId);
				ITEM_BUTTON = new ChNewItemButton(_context);
				
				super.setId(_id);
				TITLE_IMG_VIEW.setId(_id);
				ITEM_BUTTON.setId(_id);
				ITEM_BUTTON.setInteractiveFromTouch(false);
				
				super.addView(TITLE_IMG_VIEW);
				super.addView(ITEM_BUTTON);
			}
			
			/**
			 * Registered on the container and on both children, so each of them delivers clicks on
			 * its own.
			 */
			public void setOnClickListener(final OnClickListener l) {
				super.setOnClickListener(l);
				ITEM_BUTTON.setOnClickListener(l);
				TITLE_IMG_VIEW.setOnClickListener(l);
			}

			public void setItem(Inven.Item _item) {
				if (_item != null) {
					ITEM_BUTTON.setItem(_item);
				} else {
					ITEM_BUTTON.empty();
				}
			}

			public void setToUnSelect() {
				ITEM_BUTTON.setToUnSelect();
			}

			public void setToSelect() {
				ITEM_BUTTON.setToSelect();
			}

			public boolean isSelected() {
				return ITEM_BUTTON.isSelected();
			}
		}

		/**
		 * Buttons are matched by view id, so the order of the array does not matter. An id that
		 * matches no slot unselects whichever slot is selected.
		 */
		private void selectButton(int _id) {
			final EquipItemButton EQUIP_ITEM_BTNS[] = { HELLMET_BTN, ARMOOUR_BTN, LEFT_RING_BTN, BOOTS_BTN, WEAPON_BTN, GLOVES_BTN,
					RIGHT_RING_BTN };

			for (EquipItemButton qib : EQUIP_ITEM_BTNS) {
				if (qib.getId() == _id) {
					qib.setToSelect();
				} else if (qib.isSelected()) {
					qib.setToUnSelect();
				}
			}
		}
	}

	private class EquipInfoView extends ChLinearLayout implements OnClickListener {
		
		/**
		 * Compared in EquipUi.onClick against the ids of views in the item-info popup.
		 */
		public static final int EQUIP_ID = 10061;
		public static final int DELETE_ID = 10063;
		public static final int CLOSE_ID = 10064;
		public static final int CONFIRM_OK_ID = 10052;
		
		private final Context CONTEXT;
		private final ChRelativeLayout TOP_LAY_OUT;
		private final ChInvenView INVEN_VIEW;
		private final ChStatView ABILITY_VIEW;
		private ChItemInfoView m_itemInfoView;
		private int heroJob;
		
		/**
		 * Slot clicked last, or -1. A second click on the same slot switches from item info to the
		 * inventory list.
		 */
		private int m_previousBtn;
		/**
		 * Slot whose inventory filter is shown. It is passed to the native preview and equip calls
		 * as the slot type.
		 */
		private int m_curType;
		/**
		 * Filtered-list index of the item whose info popup was opened last, used by equip and
		 * deleteItem.
		 */
		private int m_curItem;
		/**
		 * Filtered-list index of the item currently equipped, compared against taps to decide
		 * whether to preview stats.
		 */
		private int m_originItem;
		/**
		 * Two-tap state, 0 or 1, paired with m_previousId, the filtered index tapped last, or -1.
		 */
		private int m_touchCount;
		private int m_previousId;
		
		public EquipInfoView(final Context _context, final DisplayInfo di) {
			super(_context);
			super.setOrientation(LinearLayout.VERTICAL);
			CONTEXT = _context;

			TOP_LAY_OUT = new ChRelativeLayout(_context);
			TOP_LAY_OUT.setBackgroundResource(R.drawable.equipinfo_top_bg);
			
			// The outer arrays are still null at this point, and DI is the outer field, which is
			// set before this view is built. The list is not attached here; changeToInven adds it
			// to the top area.
			INVEN_VIEW = new ChInvenView(_context, m_equipedItemIndices, m_invenItems, DI.density);
			INVEN_VIEW.setPadding(
					(int)(20*di.density), (int)(17*di.density), 
					(int)(20*di.density), (int)(15*di.density));
			
			HeroStatus origin = NdkUiEventManager.callNativeGetHeroInfo();
			
			ABILITY_VIEW  = new ChStatView(CONTEXT, origin, DI.density);
			ABILITY_VIEW.setBackgroundResource(R.drawable.equipinfo_bottom_bg);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			BitmapFactory.decodeResource(_context.getResources(), R.drawable.equipinfo_top_bg, options);
			// Sizes the top area from the decoded dimensions of its background image multiplied by
			// density.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					(int)(options.outWidth*di.density), 
					(int)(options.outHeight*di.density));
			super.addView(TOP_LAY_OUT, llp);
			
			// Width is 233 scaled by density, so 466 px at density 2. The 1.5 top margin becomes 3
			// px at that density.
			llp = new LinearLayout.LayoutParams((int)(233*di.density), LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER_HORIZONTAL;
			llp.topMargin = (int)(1.5*di.density);
			super.addView(ABILITY_VIEW, llp);
			
			m_previousBtn = -1;
			m_curType = -1;
			m_curItem = -1;
			m_originItem = -1;
			m_touchCount = 0;
			m_previousId = -1;
			
			ABILITY_VIEW.init(NdkUiEventManager.callNativeGetHeroInfo());
		}

		/**
		 * Resetting m_previousBtn to -1 makes the next slot click open item info, because no slot
		 * id equals -1. heroJob is recomputed here and is used later by the inventory filter.
		 */
		public void init() {
			m_previousBtn = -1;
			m_curType = -1;
			m_curItem = -1;
			m_originItem = -1;
			m_touchCount = 0;
			m_previousId = -1;

			TOP_LAY_OUT.removeView(m_itemInfoView);
			TOP_LAY_OUT.removeView(INVEN_VIEW);
			ABILITY_VIEW.init(NdkUiEventManager.callNativeGetHeroInfo());
			HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
			heroJob = hero.getJob();
			
			// Jobs 5 and 6 filter equipment by the hero's temporary job
			if(heroJob == 5 || heroJob == 6) {
				heroJob = hero.getTmpJob();
			}
		}
		
		/**
		 * Writes the outer class's fields, so EquipView sees the same arrays. The list's click
		 * listener is registered again after every update.
		 */
		public void updateInven(short equipedItemIndices[], final Inven.Item invenItems[]) {
			m_equipedItemIndices = equipedItemIndices;
			m_invenItems = invenItems;
			INVEN_VIEW.update(m_equipedItemIndices, m_invenItems);
			INVEN_VIEW.setOnClickListener(this);
		}
		
		/**
		 * For example: armour (1) shows its item info; armour again opens the armour inventory;
		 * helmet then shows helmet info. m_previousBtn is updated even when the inventory could
		 * not be shown.
		 */
		public void clickEquipedItem(int _selectedEquipBtnId) {
			if (m_previousBtn == _selectedEquipBtnId) {
				changeToInven(_selectedEquipBtnId);
			} else {
				changeToInfo(_selectedEquipBtnId);
			}
			m_previousBtn = _selectedEquipBtnId;
		}
		
		public void changeToInfo(int _selectedEquipBtnId) {

			TOP_LAY_OUT.removeView(m_itemInfoView);
			TOP_LAY_OUT.removeView(INVEN_VIEW);
			
			if(m_equipedItemIndices != null && m_invenItems != null){
				// A negative index means an empty slot. The top area then stays blank, while the
				// stats are still reset to the hero's current values.
				if (m_equipedItemIndices[_selectedEquipBtnId] > -1) {
					m_itemInfoView = new ChItemInfoView(CONTEXT, m_invenItems[m_equipedItemIndices[_selectedEquipBtnId]], 0);
					m_itemInfoView.setPadding((int)(DI.density*20), (int)(DI.density*20), 0, 0);
					TOP_LAY_OUT.addView(m_itemInfoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
			}
			ABILITY_VIEW.init(NdkUiEventManager.callNativeGetHeroInfo());
			m_touchCount = 0;
		}
		
		public void changeToInven(final int _selectedEquipButtonId) {
			// The panel is swapped only when the filter found items. Otherwise the confirm popup
			// is shown and the current panel content stays.
			if (this.updateInvenView(_selectedEquipButtonId)) {
				
				TOP_LAY_OUT.removeView(m_itemInfoView);
				TOP_LAY_OUT.removeView(INVEN_VIEW);
				TOP_LAY_OUT.addView(INVEN_VIEW);
				m_originItem = INVEN_VIEW.getEquipedItemIndexInFiltered();
				INVEN_VIEW.setOnClickListener(this);
			}
		}

		/**
		 * Picks a filter code for the list. Job 4 uses one code for every slot. For other jobs the
		 * code depends on the slot, and for the weapon slot also on jobs 0 to 3, with any other
		 * job falling to the default code. If the slot id is outside 0 to 6, the code stays 0,
		 * nothing is updated and false is returned.
		 */
		private boolean updateInvenView(final int _selectedEquipButtonId) {
			boolean isItemExist = false;
			int filterType = 0x00000000;
			m_curType = _selectedEquipButtonId;

			if (heroJob == 4) {
				filterType = -268435404;
			} else {
				switch (_selectedEquipButtonId) {
				case EquipUi.EquipView.HELLMET_ID:
					filterType = -268435455;
					break;
				case EquipUi.EquipView.LEFT_RING_ID:
				case EquipUi.EquipView.RIGHT_RING_ID:
					filterType = -268435453;
					break;
				case EquipUi.EquipView.WEAPON_ID:
					// Weapon filter depends on the hero's job
					switch (heroJob) {
					case 0:
						filterType = -268435408;
						break;
					case 1:
						filterType = -268435407;
						break;
					case 2:
						filterType = -268435406;
						break;
					case 3:
						filterType = -268435405;
						break;
					default:
						filterType = -268435404;
					}
					break;
				case EquipUi.EquipView.ARMOR_ID:
					filterType = -268435454;
					break;
				case EquipUi.EquipView.GLOVES_ID:
					filterType = -268435451;
					break;
				case EquipUi.EquipView.BOOTS_ID:
					filterType = -268435450;
					break;
				}
			}

			if (filterType != 0) {
				isItemExist = INVEN_VIEW.update(filterType, 4);
				if (!isItemExist) {
					EquipUi.this.popUpConfirmOk();
				} 
				else {
					isItemExist = true;
				}
			}
			return isItemExist;
		}

		@Override
		public void onClick(final View view) {
			// Taps are ignored while a popup is above this screen.
			if(ChViewGen.getEventLayerLevel() == LAYER_LEVEL){
				int index = view.getId();
				
				// First tap selects the item, a second tap on it opens its info popup
				if(m_touchCount == 0 || index != m_previousId ){
					m_touchCount = 1;
					INVEN_VIEW.setToSelect(index);
					m_previousId = index;
					m_originItem = INVEN_VIEW.getEquipedItemIndexInFiltered();
					
					// Tapping an item other than the equipped one asks native code for the hero's
					// stats with that item in slot m_curType, but only when item.identity is set.
					// Tapping the equipped item restores the plain stat display.
					if(m_originItem != index){
						Inven.Item item = INVEN_VIEW.getFilteredItem(index);
						if(item.identity){
							HeroStatus newest = NdkUiEventManager.callNativeGetTempHeroInfo(m_curType, item.index);
							ABILITY_VIEW.update(newest);
						}
						if(Consts.DEBUG){
							Log.d("KD", "m_originItem:"+m_originItem+",index:"+index+",m_curType"+m_curType);
						}
					}
					else{
						ABILITY_VIEW.init();
					}
				}
				else if(m_touchCount == 1 && index == m_previousId){
					m_curItem = index;
					// The popup's listener is the outer object, so its buttons arrive in
					// EquipUi.onClick on the layer one level above.
					ChViewGen.popUpItemInfoView(ACTIVITY, INVEN_VIEW.getFilteredItem(index), DI, EquipUi.this);
					INVEN_VIEW.setToUnselect(index);
					m_touchCount = 0;
					m_previousId = -1;
				}
			}
		}
		
		public void closePopUpItemInfoView() {
			ChViewGen.closePopUpView();
		}
		
		/**
		 * Maps the filtered index m_curItem to an inventory index. It does nothing unless both
		 * arrays exist and an item popup was opened.
		 */
		public void equip() {

			boolean result;
			if(m_equipedItemIndices != null && m_invenItems != null 
					&& m_curItem > -1){
				result = NdkUiEventManager.equipItem(
						m_invenItems[INVEN_VIEW.getFilteredItemInvenIndex(m_curItem)], 
						m_curType, new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The callback closes two popup layers in a row.
						ChViewGen.closePopUpView();
						ChViewGen.closePopUpView();
					}
				});

				// On success, the equipped indices are read before the inventory and the list is
				// rebuilt from both. The item popup is then closed, and m_originItem and the stats
				// are recomputed from the new state.
				if (result) {
					refreshEquipedItems();
					refreshInvenItems();
					INVEN_VIEW.update(m_equipedItemIndices, m_invenItems);
					INVEN_VIEW.setOnClickListener(this);
					ChViewGen.closePopUpView();
					m_originItem = INVEN_VIEW.getEquipedItemIndexInFiltered();
					ABILITY_VIEW.init(NdkUiEventManager.callNativeGetHeroInfo());
				}
			}
		}

		/**
		 * Opens a native confirm dialog for the chosen item. The work happens in its callback,
		 * keyed on the id of the tapped button.
		 */
		public void deleteItem() {
			if(m_invenItems != null && m_curItem > -1){
				final int invenNum = INVEN_VIEW.getFilteredItemInvenIndex(m_curItem);
				NdkUiEventManager.deleteItem(m_invenItems[invenNum], new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch(v.getId()){
						
						// Two popup layers are closed. The filtered index is then mapped again,
						// the native delete runs, and on failure a game-menu message is shown.
						// Whatever the result, the inventory and equipped indices are read again
						// and the list is rebuilt.
						case 10050:
							ChViewGen.closePopUpView();
							ChViewGen.closePopUpView();
							
							boolean result = NdkUiEventManager.callNativeDeleteItem(INVEN_VIEW.getFilteredItemInvenIndex(m_curItem), -1);

							if (!result) {
								ChViewGen.popUpOkView(ACTIVITY, NdkTextLoader.getGameMenuTxt(52));
							}
							refreshInvenItems();
							m_equipedItemIndices = NdkUiEventManager.callNativeGetEquipItems();
							INVEN_VIEW.update(m_equipedItemIndices, m_invenItems);
							INVEN_VIEW.setOnClickListener(EquipInfoView.this);
							break;
							
						// Only closes the dialog and leaves the inventory unchanged.
						case 10051:
							ChViewGen.closePopUpView();
							break;
						}
					}
				});
			}
		}
	}
}
