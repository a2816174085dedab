/*
 * Popup with a centred pair of yes and no image buttons below its text. The parent gets no
 * DisplayInfo, so its shared instance supplies the density used for the button spacing. Both
 * buttons are created in getBtnsView during the parent constructor and later share the one
 * listener passed to setOnClickListener.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.openfeint.api.R;

class ChPopUpYesNoView extends ChPopUpView
{
	// sub views
	private ChImageButton	m_yesBtn,
						m_noBtn;
	
	// functions
	public ChPopUpYesNoView(final Context context,  final int _bgDrawable)
	{
		// false asks for no close button, so clicks reach only the yes and no buttons.
		super(context, null, _bgDrawable, false);
	}
	
	// inherited functions
	@Override
	public void setOnClickListener(OnClickListener _ocl)
	{
		// The buttons are assigned during the parent constructor and have no field initializers,
		// so they are non-null here. The listener tells them apart by ids 10050 and 10051.
		m_yesBtn.setOnClickListener(_ocl);
		m_noBtn.setOnClickListener(_ocl);
	}
	
	// inherited functions
	@Override
	public void releaseRsources()
	{
		super.releaseRsources();
	}
	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(final int _txtViewId)
	{
		final RelativeLayout.LayoutParams	rlp	= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Places the button row directly under the scroll view that holds the text.
		rlp.addRule(RelativeLayout.BELOW, _txtViewId);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return rlp;
	}
	@Override
	protected View getBtnsView(final Context context, final float _density)
	{
		// make
		m_yesBtn	= new ChImageButton(context, R.drawable.yesup_btn, R.drawable.yesdown_btn);
		m_noBtn		= new ChImageButton(context, R.drawable.noup_btn, R.drawable.nodown_btn);
		m_yesBtn.setId(10050);
		m_noBtn.setId(10051);
		
		// sub layout
		final ChLinearLayout	layout	= new ChLinearLayout(context);
		
		// parameter
		final int		PADDING_PIXEL	= (int)(15.0f * _density);
		LinearLayout.LayoutParams	params	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity	= Gravity.CENTER;
		// Equal weights split the row's spare width evenly between the two buttons.
		params.weight	= 1.0f;
		LinearLayout.LayoutParams	params2	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity	= Gravity.CENTER;
		params2.weight	= 1.0f;
		
		// A right margin on yes and a left margin on no leave 30 dp between them; at density 2
		// each margin is 30 px, for a 60 px gap.
		params.rightMargin	= params2.leftMargin	= PADDING_PIXEL;
		
		// add sub layout
		layout.addView(m_yesBtn, params);
		layout.addView(m_noBtn, params2);
		
		return	layout;
	}
	@Override
	protected boolean isNeedScroll()
	{
		return true;
	}
}
