/*
 * Builds a store popup with stacked buy and sell buttons and a close button in the top-right
 * corner. getBtnsView creates the three buttons and gives each its own id. setOnClickListener
 * hands one listener to all of them, and that listener tells them apart by id.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.openfeint.api.R;

public class ChPopUpStoreView extends ChPopUpView {
	private ChSlimImageButton buyBtn;
	private ChSlimImageButton sellBtn;
	private ChSlimImageButton closeBtn;
	
	public ChPopUpStoreView(Context context, int _bgBmpId) {
		super(context, null, _bgBmpId, false);
	}
	
	/**
	 * Routes the listener to the three buttons instead of the popup; they are created in
	 * getBtnsView, so this must only be called after that has run.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		buyBtn.setOnClickListener(l);
		sellBtn.setOnClickListener(l);
		closeBtn.setOnClickListener(l);
	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		ChRelativeLayout layout = new ChRelativeLayout(_context);
		
		
		buyBtn = new ChSlimImageButton(_context, R.drawable.buyup_btn, 
				R.drawable.buydown_btn);
		// Ids 10053, 10054 and 10052 are what a shared click listener switches on; 10052 is also
		// the close id in the quick-slot popup.
		buyBtn.setId(10053);
		sellBtn = new ChSlimImageButton(_context, R.drawable.sellup_btn, 
				R.drawable.selldown_btn);
		sellBtn.setId(10054);
		closeBtn = new ChSlimImageButton(_context, R.drawable.close_btn, 
				R.drawable.close_btn);
		closeBtn.setId(10052);
		
		LinearLayout lLayout = new LinearLayout(getContext());
		
		lLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Both buttons are 80 units tall scaled by density, fill the width inside 15-unit margins
		// and carry 15 units of top and bottom padding; at density 1.5 the height is 120 pixels.
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (80 * _density));
		llp1.gravity = Gravity.CENTER;
		llp1.weight = 1;
		llp1.setMargins((int) ( 15 * _density), (int) ( 15 * _density), 
				(int) ( 15 *_density), (int) ( 15* _density));
		buyBtn.setPadding(0, (int) (15 * _density), 0, (int) (15 * _density));
		
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (80 * _density));
		llp2.gravity = Gravity.CENTER;
		llp2.weight = 1;
		llp2.setMargins((int) ( 15 * _density), (int) ( 15 * _density), 
				(int) ( 15 *_density), (int) ( 15* _density));
		sellBtn.setPadding(0, (int) (15 * _density), 0, (int) (15 * _density));
		lLayout.addView(buyBtn, llp1);
		lLayout.addView(sellBtn, llp2);
	
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(lLayout, rlp);
		
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The close button is pinned to the top-right corner of the container, which getBtnsLayout
		// stretches over the whole popup.
		layout.addView(closeBtn, rlp1);
		return layout;
	}

	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(int _txtViewId) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		return rlp;
	}

	@Override
	protected boolean isNeedScroll() {
		return false;
	}

}
