/*
 * Minimal popup with no button area, since both button hooks return null, and with the base's
 * close-button option turned on. One listener given to setOnClickListener fires from the popup,
 * its text view and the whole-region handler.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import ch.android.api.util.DisplayInfo;

public class ChPopUpOKView extends ChPopUpView {
	public ChPopUpOKView(Context context, int _bgBmpId) {
		super(context, DisplayInfo.getInstance(), _bgBmpId, true);
	}
	
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		TEXT_VIEW.setOnClickListener(l);
		super.setOnClickListenerJustAllRegion(l);
	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		return null;
	}

	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(int _txtViewId) {
		return null;
	}

	@Override
	protected boolean isNeedScroll() {
		return false;
	}
}
