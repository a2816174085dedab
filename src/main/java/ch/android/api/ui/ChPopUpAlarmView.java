/*
 * Alarm popup on the standard popup background, showing a coloured title, a white message and,
 * optionally, a title image in the top-left corner. getBtnsView builds the title-and-message
 * layout, sized by getBtnsLayout to the full background. A tap anywhere closes the popup through
 * ChViewGen, optionally calling NdkInputManager.inputOk() first.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkInputManager;

import com.openfeint.api.R;

public class ChPopUpAlarmView extends ChPopUpView {
	private final int ID_TITLE_VIEW = 100;
	private TextView titleView;
	private ChImageView titleImgView;
	private RelativeLayout rlayout;
	private TextView txtView;

	public ChPopUpAlarmView(Context context, DisplayInfo _di,
			final int _titleResId, final int _titleColor, final String _title,
			final String _txt, final boolean isInputOk) {
		super(context, _di, R.drawable.popup, false);
		// A title resource id of 0 or -1 means no title image.
		if (_titleResId != 0 && _titleResId != -1) {
			titleImgView = new ChImageView(context);
			titleImgView.setImageResource(_titleResId);
			android.widget.RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.topMargin = rlp.leftMargin = (int) (20F * _di.density);
			// rlayout, titleView and txtView are assigned only in getBtnsView, so this constructor
			// relies on that method having run during the super call.
			rlayout.addView(titleImgView, rlp);
		}

		titleView.setText(_title);
		titleView.setTextColor(_titleColor);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		txtView.setText(_txt);
		txtView.setGravity(Gravity.CENTER_HORIZONTAL);
		txtView.setTextColor(Color.WHITE);
		txtView.setPadding((int) (15F * _di.density), 0,
				(int) (15F * _di.density), 0);
		final OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInputOk)
					NdkInputManager.inputOk();
				ChViewGen.closePopUpView();
			}
		};

		// The same listener goes on every layer, because a child view with a listener takes the
		// tap itself; this way a tap on the text, the layout or the surrounding area all close the
		// popup.
		super.setOnClickListener(onClickListener);
		titleView.setOnClickListener(onClickListener);
		txtView.setOnClickListener(onClickListener);
		rlayout.setOnClickListener(onClickListener);
		super.setOnClickListenerJustAllRegion(onClickListener);
	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		rlayout = new RelativeLayout(_context);
		titleView = new TextView(_context);
		titleView.setId(ID_TITLE_VIEW);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Pushes the title 42 dp down, with the message placed directly below it through the
		// title's id.
		rlp.topMargin = (int) (42F * _density);
		rlayout.addView(titleView, rlp);

		txtView = new TextView(_context);
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp1.addRule(RelativeLayout.BELOW, ID_TITLE_VIEW);
		rlayout.addView(txtView, rlp1);
		return rlayout;
	}

	@Override
	protected android.widget.RelativeLayout.LayoutParams getBtnsLayout(
			int _txtViewId) {
		// The content layer covers the whole background bitmap, so the alarm's views can use any
		// part of the popup.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				getBgWidth(), getBgHeight());
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return rlp;
	}

	@Override
	protected boolean isNeedScroll() {
		return false;
	}
}
