package ch.android.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.util.DisplayInfo;

import com.openfeint.api.R;

/**
 * Prompt popup that shows a label beside a text input and an OK button below them, right-aligned.
 * The views are created in getBtnsView and centred in the popup by getBtnsLayout; the constructor
 * then fills in the label. A listener set on the popup is also set on the OK button, and
 * getEditText reads what the user typed.
 */
public class ChPopUpEditTextView extends ChPopUpView {
	private ChTextView txtView;
	private EditText editText;
	private ChImageButton okBtn;

	public ChPopUpEditTextView(Context context, DisplayInfo _di,
			final int _bgBmpId, String txt) {
		super(context, _di, _bgBmpId, true);
		// txtView exists only because getBtnsView has already run during the super call; otherwise
		// this line would fail.
		txtView.setText(txt);
	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		ChLinearLayout lLayout = new ChLinearLayout(_context);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		ChLinearLayout teLayout = new ChLinearLayout(_context);
		txtView = new ChTextView(_context);
		editText = new EditText(_context);
		okBtn = new ChImageButton(_context, R.drawable.ok_up_btn,
				R.drawable.ok_down_btn);
		// The OK button's id 10050 lets a listener shared with the popup tell its clicks apart
		// from others.
		okBtn.setId(10050);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The label and the input both have weight 1, so they share the row's spare space.
		lp1.weight = 1;
		lp1.leftMargin = (int) (25F * _density);
		teLayout.addView(txtView, lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.weight = 1;
		lp2.topMargin = (int) (10F * _density);
		lp2.rightMargin = (int) (25F * _density);
		teLayout.addView(editText, lp2);

		lLayout.addView(teLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		lp.topMargin = (int) (30F * _density);
		lp.rightMargin = (int) (25F * _density);
		lLayout.addView(okBtn, lp);
		return lLayout;
	}

	@Override
	protected android.widget.RelativeLayout.LayoutParams getBtnsLayout(
			int _txtViewId) {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlp;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// The same listener covers both the popup and the OK button; okBtn already exists because
		// getBtnsView ran during construction.
		okBtn.setOnClickListener(l);
	}

	@Override
	public void setText(String txt) {
		txtView.setText(txt);
	}

	public String getEditText() {
		// Returns the input's current contents as a String, which is empty if nothing was typed.
		return editText.getText().toString();
	}

	@Override
	protected boolean isNeedScroll() {
		return false;
	}
}
