/*
 * Item-info popup that places an item detail view and a close button inside the relative layout
 * that getBtnsView creates for the base popup. The base is constructed first, so the constructor
 * fills m_layout only after super() returns. setOnClickListener then sends one listener to the
 * popup, the detail view and the close button, and no scroll area is used.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

public class ChPopUpItemInfoView extends ChPopUpView {
	private final Inven.Item ITEM;
	private ChItemInfoView	ITEM_INFO_VIEW;
	private ChImageButton	CLOSE_BTN;
	private ChRelativeLayout m_layout;

	public ChPopUpItemInfoView(Context context, Inven.Item _item, DisplayInfo _di, boolean isOnlyView) {
		super(context, null, R.drawable.info_bg, false);

		ITEM = _item;
		
		// m_layout is set by getBtnsView during super(). With no field initializer it survives,
		// and this guard skips building the children if it was never created.
		if(m_layout != null) {
			// info view type: 8 for view-only, 0 otherwise
			ITEM_INFO_VIEW = new ChItemInfoView(context, ITEM, isOnlyView ? 8 : 0);
			CLOSE_BTN = new CloseButton(context);
			CLOSE_BTN.setId(10064);
			
			RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp0.setMargins(0, 0, 0, 0);
			lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// The close button sits in the top-right corner, inset 3 dp from the right and 2 dp
			// from the top.
			lp0.rightMargin = (int)(_di.density * 3);
			lp0.topMargin = (int)(_di.density * 2);

			// The detail area is fixed at 223 x 180 dp. At density 1.5 that is 334 x 270 px,
			// centered horizontally below an 18 dp top margin.
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int)(_di.density * 223), (int)(_di.density * 180));
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp1.setMargins((int)(_di.density * 3), (int)(_di.density * 18), (int)(_di.density * 3), (int)(_di.density * 15));
			
			// Horizontal padding is 7% of the background width on each side, for example 21 px
			// each for a 300 px background.
			ITEM_INFO_VIEW.setPadding((int)(super.getBgWidth() * 0.07f), 0, (int)(super.getBgWidth() * 0.07f), 0);

			m_layout.addView(CLOSE_BTN, lp0);
			m_layout.addView(ITEM_INFO_VIEW, lp1);
		}
	}

	/**
	 * ITEM_INFO_VIEW and CLOSE_BTN exist only when the constructor's m_layout branch ran.
	 */
	public void setOnClickListener(OnClickListener _ocl) {
		super.setOnClickListener(_ocl);
		ITEM_INFO_VIEW.setOnClickListener(_ocl);
		CLOSE_BTN.setOnClickListener(_ocl);
	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		m_layout = new ChRelativeLayout(_context);
		return m_layout;
	}

	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(int _txtViewId) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		return rlp;
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();
	}

	@Override
	protected boolean isNeedScroll() {
		return false;
	}
	
	private class CloseButton extends ChImageButton {
		public CloseButton(Context context) {
			super(context, R.drawable.close_btn, R.drawable.close_btn);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// super.onMeasure runs first, then the size is replaced by the close_btn bitmap's
			// dimensions, so the button is exactly the image size whatever spec it was given.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			super.setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), R.drawable.close_btn), BmpUtil.getBmpHeight(getResources(), R.drawable.close_btn));
		}
	}
}
