/*
 * Popup for one of the user's own auction listings. The base popup's text shows the listing's date
 * and a state label, and getBtnsView supplies an extend button, a cancel button and a close
 * button. The buttons carry fixed ids, so a single listener passed to setOnClickListener can tell
 * them apart with getId. The buttons are created inside the base constructor, so the fields are
 * set by the time setText and setOnClickListener run.
 */
package ch.android.api.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkTextLoader;

import com.openfeint.api.R;

public class ChPopUpMyAuctionItemInfoView extends ChPopUpView {
	/**
	 * Click listeners check these ids to identify the extend and cancel buttons.
	 */
	public static final int ID_EXTEND = 10001;
	public static final int ID_CANCEL = 10002;
	private ChTextSlimButton	extendBtn;
	private ChTextSlimButton	cancelBtn;
	private ChImageButton		closeBtn;
	
	public ChPopUpMyAuctionItemInfoView(Context context, DisplayInfo _di, int _bgBmpId, boolean isExistCloseBtn, String date, int state) {
		super(context, _di, _bgBmpId, isExistCloseBtn);
		
		String stateStr;
		
		// States 4 and 5 get their own labels. Every other value falls back to text 72, the same
		// string used as the cancel button's label.
		switch(state) {
		case 4:
			stateStr = NdkTextLoader.getNetworkTxt(70);
			break;
		case 5:
			stateStr = NdkTextLoader.getNetworkTxt(71);
			break;
		default:
			stateStr = NdkTextLoader.getNetworkTxt(72);
			break;
		}
		
		// The text is white HTML, with the date line and the state line separated by a line break;
		// date is inserted as given.
		setText(Html.fromHtml("<font color='#ffffff'>" + NdkTextLoader.getNetworkTxt(69) + " " + date + 
							  "<br />" + NdkTextLoader.getNetworkTxt(67) + " " + stateStr + 
							  "</font>"));
	}

	/**
	 * This does not call super, so taps on the popup background reach no listener; only the three
	 * buttons do.
	 */
	public void setOnClickListener(OnClickListener _ocl) {
		extendBtn.setOnClickListener(_ocl);
		cancelBtn.setOnClickListener(_ocl);
		closeBtn.setOnClickListener(_ocl);
	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		extendBtn = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn, 
										 NdkTextLoader.getNetworkTxt(73));
		extendBtn.setId(ID_EXTEND);
		
		cancelBtn = new ChTextSlimButton(getContext(), R.drawable.medium_up_btn, R.drawable.medium_down_btn, 
				 						 NdkTextLoader.getNetworkTxt(72));
		cancelBtn.setId(ID_CANCEL);
		
		ChRelativeLayout rLayout = new ChRelativeLayout(_context);
		
		ChLinearLayout layout = new ChLinearLayout(_context);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 15 dp on each side of the gap gives 30 dp between the buttons, for example 45 px at
		// density 1.5.
		lp1.rightMargin = lp2.leftMargin = (int)(15.0f * _density);
		
		layout.addView(extendBtn, lp1);
		layout.addView(cancelBtn, lp2);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The button row sits 115 dp below the top of the button area.
		rlp.topMargin = (int)(115 * _density);
		
		rLayout.addView(layout, rlp);
		
		closeBtn = new ChImageButton(_context, R.drawable.close_btn, R.drawable.close_btn);
		
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp1.topMargin = (int)(14 * _density);
		// The close button is positioned from the left, 50 dp in from the background's right edge,
		// so getBgWidth must already be set when this runs.
		rlp1.leftMargin = getBgWidth() - (int)(50 * _density);
		
		closeBtn.setId(10052);
		rLayout.addView(closeBtn, rlp1);
		
		return rLayout;
	}

	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(int _txtViewId) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		return rlp;
	}

	@Override
	protected boolean isNeedScroll() {
		return true;
	}
}
