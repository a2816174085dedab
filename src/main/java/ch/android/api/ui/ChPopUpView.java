/*
 * Builds a fixed-size popup: its background bitmap sets both its measured size and the box that
 * holds its text, and a subclass may supply a strip of buttons. The constructor calls getBtnsView.
 * When that returns a view, the text is wrapped in a scroll view with id TEXT_VIEW_ID, and the
 * strip is placed using the params from getBtnsLayout. Otherwise the text sits alone in the inner
 * relative layout. The text is shown through a button whose background is made transparent, and
 * the setText overloads and the text click setter all act on that one view.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;

public abstract class ChPopUpView extends ChLinearLayout
{
	/**
	 * Id given to the scroll view, so the params returned by getBtnsLayout can anchor the button
	 * strip to it.
	 */
	protected final int		TEXT_VIEW_ID			= 100000;
	
	protected final ScrollView	SCROLL_VIEW;
	protected final ChButton		TEXT_VIEW;
	protected final ChImageButton	CLOSE_BTN;
	
	private final int			BG_WIDTH;
	private final int			BG_HEIGHT;
	
	ChRelativeLayout			layout;
	
	public ChPopUpView(Context context, final DisplayInfo _di, final int _bgBmpId, final boolean isExistCloseBtn)
	{
		super(context);
		if (_bgBmpId != 0) {
			super.setBackgroundResource(_bgBmpId);
		}
		
		// DisplayInfo build
		final DisplayInfo		myDI	= _di == null ? DisplayInfo.getInstance() : _di;
		
		// value, Object init
		final Resources	res	= context.getResources();
		
		// Pixel size of the background bitmap, used by onMeasure and by the text area below.
		BG_WIDTH	= BmpUtil.getBmpWidth(res, _bgBmpId);
		BG_HEIGHT	= BmpUtil.getBmpHeight(res, _bgBmpId);
		
		// build parameters
		final RelativeLayout.LayoutParams	textLayoutParams	= new RelativeLayout.LayoutParams((int)(BG_WIDTH * 0.85), (int)(BG_HEIGHT - (myDI.density * (19.0f + 65.0f))));
		// The params above give a text area 85% of the background width and 84 dp shorter than it,
		// placed 40 dp from the top. With density 1.5 and a 400x300 background, that is 340x174 px
		// with a 60 px top margin.
		textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textLayoutParams.topMargin	= (int)(myDI.density * 40.0f);
		
		// textView settings
		TEXT_VIEW	= new ChButton(context);
		TEXT_VIEW.setTextColor(Color.WHITE);
		TEXT_VIEW.setGravity(Gravity.CENTER);
		// background drawable setting
		final Drawable	btnDrawable	= TEXT_VIEW.getBackground();
		// Fading the button's own background to alpha 0 leaves only its white, centred text
		// visible.
		if (btnDrawable != null) {
			btnDrawable.setAlpha(0);
		}
		
		// init layout
		layout	= new ChRelativeLayout(context);
		
		// set btns Layout
		final View	btnsView	= getBtnsView(context, myDI == null ? 0.0f : myDI.density);
		// getBtnsView runs inside this constructor, before the subclass constructor body and its
		// field initializers. An override can rely only on its arguments, and any field it assigns
		// must have no initializer, or the value is overwritten afterwards.
		if (btnsView != null) {
			SCROLL_VIEW	= new ScrollView(context);
			SCROLL_VIEW.addView(TEXT_VIEW, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			// getBtnsLayout receives this same id, so the strip can be placed below or beside the
			// scroll view.
			SCROLL_VIEW.setId(TEXT_VIEW_ID);
            SCROLL_VIEW.setFocusable(false);
            SCROLL_VIEW.setClickable(false);
			layout.addView(SCROLL_VIEW, textLayoutParams);
			layout.addView(btnsView, getBtnsLayout(TEXT_VIEW_ID));
		}
		else {
			// With no strip, SCROLL_VIEW stays null, so subclasses must check it before use.
			SCROLL_VIEW	= null;
			layout.addView(TEXT_VIEW, textLayoutParams);
		}
		if (isExistCloseBtn) {
			CLOSE_BTN	= null;
		}
		else {
			CLOSE_BTN	= null;
		}
		
		// set parameter
		final LinearLayout.LayoutParams	params	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The inner layout fills this view in both directions.
		addView(layout, params);
	}
	protected abstract View getBtnsView(final Context _context, final float _density);
	protected abstract RelativeLayout.LayoutParams getBtnsLayout(final int _txtViewId);
	protected abstract boolean isNeedScroll();
	
	// override
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super measures the children first; the result is then replaced by the background bitmap
		// size, whatever the parent's constraints are.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(BG_WIDTH, BG_HEIGHT);
	}
	
	/**
	 * The listener goes only to the close button when one exists, so this does not make the popup
	 * body clickable; setOnClickListenerJustAllRegion does that.
	 */
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		// Listener Setting.
		if (CLOSE_BTN != null) {
			CLOSE_BTN.setOnClickListener(l);
		}
	}
	public void setOnClickListenerJustAllRegion(OnClickListener l)
	{
		// Calling super bypasses the override above. The inner layout fills this view, so it gets
		// the same listener as well.
		super.setOnClickListener(l);
		layout.setOnClickListener(l);
	}
	
	// functions

	public void setText(final int _id)
	{
		TEXT_VIEW.setText(_id);
	}
	public void setText(final String _text)
	{
		TEXT_VIEW.setText(_text);
	}
	public void setText(final CharSequence _text)
	{
		TEXT_VIEW.setText(_text);
	}
	
	/**
	 * Sets the listener on the text view itself, separate from the popup-wide and close-button
	 * listeners.
	 */
	public void setTextOnClickListener(OnClickListener l) {
		TEXT_VIEW.setOnClickListener(l);
	}
	
	// inline
	protected final int		getBgWidth(){ return BG_WIDTH;}
	protected final int		getBgHeight(){ return BG_HEIGHT;}
}
