/*
 * Shows an inventory grid beside a detail panel for one item, with all sizes scaled by the display
 * density. Clicks on grid buttons come back to onClick, which finds the item from the button's
 * position in the filtered list, highlights that button and rebuilds the detail panel; selectItem
 * does the same from outside. Each update overload refills the grid, clears the panel and the
 * selection, and then attaches the click listener again, because the grid recreates its buttons
 * and the listener only reaches buttons that already exist.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;

import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

public class ChInvenAndInfoView extends ChLinearLayout implements View.OnClickListener {
	private final DisplayInfo DI;
	private final int STORE_TYPE;
	private final ChInvenView INVEN_VIEW;
	private final ItemInfoView INFO_VIEW;
	private Inven.Item selectedItem;
	
	public ChInvenAndInfoView(Context context, DisplayInfo _di, int _storeType, View.OnClickListener _ocl) {
		super(context);
		super.setOrientation(HORIZONTAL);
		DI = _di;
		STORE_TYPE = _storeType;
		
		// Built with no items, so the grid stays empty until one of the update methods supplies
		// them.
		INVEN_VIEW = new ChInvenView(getContext(), null, null, DI.density);
		INVEN_VIEW.setOnClickListener(this);
		INVEN_VIEW.setPadding((int)(DI.density * 15.0f), (int)(DI.density * 12.0f), (int)(DI.density * 5.0f), 0);
		LayoutParams lp = new LayoutParams((int)(DI.density * 172.0f), LayoutParams.FILL_PARENT);
		addView(INVEN_VIEW, lp);
		
		INFO_VIEW = new ItemInfoView(getContext());
		INFO_VIEW.setPadding((int)(DI.density * 15.0f), (int)(DI.density * 15.0f), (int)(DI.density * 10.0f), 0);
		// The panel does not attach this listener to itself; ItemInfoView stores it and hands it
		// to each detail view it creates.
		INFO_VIEW.setOnClickListener(_ocl);
		LayoutParams lp1 = new LayoutParams((int)(DI.density * 220.0f), (int)(DI.density * 148.0f));
		addView(INFO_VIEW, lp1);
	}
	
	public int getItemCount() { return INVEN_VIEW.getItemCount(); }
	
	public void update(Inven.Item[] items) {
		INVEN_VIEW.update(items);
		INFO_VIEW.empty();
		selectedItem = null;
		INVEN_VIEW.setOnClickListener(this);
	}
	
	public void update(short[] equipedItemIndices, Inven.Item[] items) {
		INVEN_VIEW.update(equipedItemIndices, items);
		INFO_VIEW.empty();
		selectedItem = null;
		INVEN_VIEW.setOnClickListener(this);
	}
	
	public void update(int _flag) {
		// Filters the current items with the given flag and lays them out four to a row.
		INVEN_VIEW.update(_flag, 4);
		INFO_VIEW.empty();
		selectedItem = null;
		INVEN_VIEW.setOnClickListener(this);
	}
	
	public void update() {
		INVEN_VIEW.update(NdkUiEventManager.callNativeGetEquipItems(), NdkUiEventManager.callNativeGetInven().getItems());
		INFO_VIEW.empty();
		selectedItem = null;
		INVEN_VIEW.setOnClickListener(this);
	}
	
	/**
	 * If the item is not among the filtered buttons, no button is highlighted, but the panel still
	 * shows the item.
	 */
	public void selectItem(Inven.Item item) {
		selectedItem = item;
		INVEN_VIEW.setToSelect(selectedItem);
		INFO_VIEW.setItem(selectedItem, STORE_TYPE);
	}
	
	public Inven.Item getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void onClick(View v) {
		// The id is the button's position in the filtered list, set when the grid was built, so it
		// indexes the filtered items rather than the whole inventory.
		int index = v.getId();
		selectedItem = INVEN_VIEW.getFilteredItem(index);
		INVEN_VIEW.setToSelect(index);
		INFO_VIEW.setItem(selectedItem, STORE_TYPE);
	}
	
	private class ItemInfoView extends ChLinearLayout {
		private ChItemInfoView infoView;
		private View.OnClickListener ocl;
		
		public ItemInfoView(Context context) {
			super(context);
			super.setBackgroundResource(R.drawable.equipinfo_top_bg);
		}
		
		@Override
		public void setOnClickListener(View.OnClickListener l) {
			ocl = l;
		}
		
		/**
		 * Any previous detail view is removed first, so the panel holds at most one child.
		 */
		public void setItem(Inven.Item _item, int _storeType) {
			empty();
			infoView = new ChItemInfoView(getContext(), _item, _storeType);
			infoView.setOnClickListener(ocl);
			LayoutParams lp = new LayoutParams((int)(DI.density * 200.0f), (int)(DI.density * 135.0f));
			addView(infoView, lp);
		}
		
		public void empty() {
			if (infoView != null) {
				removeView(infoView);
				infoView = null;
			}
		}
	}
}
