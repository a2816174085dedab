/*
 * Shows a tip popup on the info background whose body is a single text view. Tapping the popup or
 * the text closes it through ChViewGen, and first sends an OK input to the native layer when
 * _isAutoClick is set.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkInputManager;

import com.openfeint.api.R;

public class ChPopUpGameTipView extends ChPopUpView {
	private ChTextView	txtView;
	
	public ChPopUpGameTipView(Context context, DisplayInfo _di, String _txt, final boolean _isAutoClick) {
		super(context, _di, R.drawable.info_bg, false);
		
		// txtView is assigned by getBtnsView during super(); because the field has no initializer,
		// it keeps that value after super() returns.
		txtView.setText(_txt);
		// Padding scales with density: at density 1.5 it is left 25, top 30, right 22 and bottom
		// 25 px.
		txtView.setPadding((int)(_di.density * 17), (int)(_di.density * 20), (int)(_di.density * 15), (int)(_di.density * 17));
		
		final OnClickListener ocl = new OnClickListener() {
			public void onClick(View v) {
				if(_isAutoClick) NdkInputManager.inputOk();
				ChViewGen.closePopUpView();
			}};
		setOnClickListener(ocl);
		txtView.setOnClickListener(ocl);
	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		txtView = new ChTextView(_context);
		return txtView;
	}

	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(int _txtViewId) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		return rlp;
	}

	@Override
	protected boolean isNeedScroll() {
		return false;
	}
}
