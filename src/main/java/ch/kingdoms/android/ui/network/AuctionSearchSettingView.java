/*
 * Builds an auction search popup with three tappable rows for main category, sub category and sort
 * order, each cycling through fixed text choices. Picking a main category swaps the sub-category
 * list. Whichever row was tapped turns cyan and the others turn white. The caller reads the chosen
 * indices through the three getters and gets OK and close taps through setOnClickListener.
 */
package ch.kingdoms.android.ui.network;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextView;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkTextLoader;

import com.openfeint.api.R;

public class AuctionSearchSettingView extends ChRelativeLayout {
	/**
	 * Instance initialisers run after super(context) and before the constructor body, so these
	 * arrays are filled before the rows use them. The first two main entries pair with
	 * WEAPON_CATEGORIES and ARMOR_CATEGORIES in the listener below.
	 */
	private final String[] MAIN_CATEGORIES = { NdkTextLoader.getNetworkTxt(35), NdkTextLoader.getNetworkTxt(36),
			NdkTextLoader.getNetworkTxt(37), NdkTextLoader.getNetworkTxt(38) };
	private final String[] WEAPON_CATEGORIES = { NdkTextLoader.getNetworkTxt(40), NdkTextLoader.getNetworkTxt(41), NdkTextLoader.getNetworkTxt(42), NdkTextLoader.getNetworkTxt(43) };
	private final String[] ARMOR_CATEGORIES = { NdkTextLoader.getNetworkTxt(44), NdkTextLoader.getNetworkTxt(45), NdkTextLoader.getNetworkTxt(46), NdkTextLoader.getNetworkTxt(47) };
	private final String[] SORT_CATEGORIES = { NdkTextLoader.getNetworkTxt(52), NdkTextLoader.getNetworkTxt(53), NdkTextLoader.getNetworkTxt(54) };
	private final CategoryView mainCategoryView;
	private final CategoryView subCategoryView;
	private final CategoryView sortCategoryView;
	private final ChImageButton okBtn;
	private final ChImageButton backBtn;

	public AuctionSearchSettingView(Context context) {
		super(context);
		super.setBackgroundResource(R.drawable.network_popup);
		mainCategoryView = new CategoryView(context, NdkTextLoader.getNetworkTxt(34) + "\t\t",
				MAIN_CATEGORIES);
		// Ids 200, 201 and 202 are how the shared listener tells the three rows apart.
		mainCategoryView.setId(200);
		subCategoryView = new CategoryView(context, NdkTextLoader.getNetworkTxt(39) + "\t\t\t", WEAPON_CATEGORIES);
		subCategoryView.setId(201);
		sortCategoryView = new CategoryView(context, NdkTextLoader.getNetworkTxt(49) + "\t\t\t",
				SORT_CATEGORIES);
		sortCategoryView.setId(202);
		// One listener serves all three rows. Tapping the main row from index 0 moves it to 1 and
		// loads the armor list into the sub row at index 0. Moving on to 2 or 3 leaves the sub row
		// empty.
		final OnCategoryViewClickListener ocvcl = new OnCategoryViewClickListener() {
			public void onClick(View view, int index, String category) {
				final int id = view.getId();
				switch (id) {
				case 200: {
					if (index == 0) {
						subCategoryView.setCategories(WEAPON_CATEGORIES);
					} else if (index == 1) {
						subCategoryView.setCategories(ARMOR_CATEGORIES);
					} else {
						subCategoryView.setCategories(null);
					}// end else
				}// end case
					break;
				}// end switch

				// Colours are set after any list swap, so only the tapped row ends up cyan.
				mainCategoryView.setContentColor(id == 200 ? Color.CYAN : Color.WHITE);
				subCategoryView.setContentColor(id == 201 ? Color.CYAN : Color.WHITE);
				sortCategoryView.setContentColor(id == 202 ? Color.CYAN : Color.WHITE);
			}// end onClick
		};
		mainCategoryView.setOnCategoryViewClickListener(ocvcl);
		subCategoryView.setOnCategoryViewClickListener(ocvcl);
		sortCategoryView.setOnCategoryViewClickListener(ocvcl);

		final ChLinearLayout ll = new ChLinearLayout(context);
		ll.setId(100);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundResource(R.drawable.category_bg);
		final DisplayInfo di = DisplayInfo.getInstance();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = lp.leftMargin = (int) (12 * di.density);
		ll.addView(mainCategoryView, lp);

		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = lp.leftMargin = (int) (12 * di.density);
		ll.addView(subCategoryView, lp);

		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = lp.leftMargin = (int) (12 * di.density);
		ll.addView(sortCategoryView, lp);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(ll, rlp);

		okBtn = new ChImageButton(context, R.drawable.ok_up_btn, R.drawable.ok_down_btn);
		// The caller's listener tells OK (10050) and close (10052) apart by these ids.
		okBtn.setId(10050);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.topMargin = (int) (178 * di.density);
		addView(okBtn, rlp);

		backBtn = new ChImageButton(context, R.drawable.close_btn, R.drawable.close_btn);
		backBtn.setId(10052);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.topMargin = rlp.rightMargin = (int) (20 * di.density);
		addView(backBtn, rlp);
	}// end AuctionSearchSettingView

	/**
	 * Each index is a position in that row's current array. getSubType returns 0 while the sub row
	 * has no list, because setCategories resets the index and taps then change nothing.
	 */
	public int getMainType() {
		return mainCategoryView.getSelectedCategoryIndex();
	}// end getMainType

	public int getSubType() {
		return subCategoryView.getSelectedCategoryIndex();
	}// end getSubType

	public int getSortType() {
		return sortCategoryView.getSelectedCategoryIndex();
	}// end getSortType

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), R.drawable.network_popup),
				BmpUtil.getBmpHeight(getResources(), R.drawable.network_popup));
	}// end onMeasure

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		okBtn.setOnClickListener(l);
		backBtn.setOnClickListener(l);
	}// end setOnClickListener

	private interface OnCategoryViewClickListener {

		void onClick(View view, int index, String category);

	}// end OnCategoryViewClickListener

	/**
	 * One row holds a title and a value label, and tapping anywhere on the row moves to the next
	 * value.
	 */
	private class CategoryView extends ChLinearLayout {
		private final ChTextView titleView;
		private final ChTextView categoryView;
		private OnCategoryViewClickListener ocvcl;
		private int index;
		private String[] categories;

		/**
		 * A non-null list needs at least one entry, since entry 0 is shown at once. The index
		 * starts at 0 to match.
		 */
		public CategoryView(Context context, String _title, String[] _categories) {
			super(context);
			titleView = new ChTextView(context);
			titleView.setText(_title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextPaints.getNormalSize());
			titleView.setTextColor(Color.WHITE);
			categoryView = new ChTextView(context);
			categories = _categories;
			if (categories != null) {
				categoryView.setText(categories[0]);
			}// end if
			categoryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextPaints.getNormalSize());
			categoryView.setTextColor(Color.WHITE);
			setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (categories != null) {
						// Advances and wraps, so with three sort choices the index goes 0, 1, 2,
						// 0. The listener gets this row as the view, and its id names the row.
						index++;
						index = index < categories.length ? index : 0;
						categoryView.setText(categories[index]);
						if (ocvcl != null) {
							ocvcl.onClick(v, index, categories[index]);
						}// end if
					}// end if
				}// end onClick

			});
			addView(titleView);
			addView(categoryView);
		}// end CategoryView

		public int getSelectedCategoryIndex() {
			return index;
		}// end getSelectedCategoryIndex

		public void setContentColor(int color) {
			categoryView.setTextColor(color);
		}// end setContentColor

		/**
		 * Replacing the list resets the selection to the first entry and the colour to white. Null
		 * blanks the value and makes taps do nothing.
		 */
		public void setCategories(String[] categories) {
			this.categories = categories;
			index = 0;
			if (categories != null) {
				categoryView.setText(categories[index]);
			} else {
				categoryView.setText("");
			}// end else
			categoryView.setTextColor(Color.WHITE);
		}// end setCategories

		public void setOnCategoryViewClickListener(OnCategoryViewClickListener ocvcl) {
			this.ocvcl = ocvcl;
		}// end setOnCategoryViewClickListener

	}// CategoryView

}// end AuctionSearchSettingView
