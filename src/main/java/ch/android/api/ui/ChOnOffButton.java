/*
 * Toggle image button that switches its background between an "up" and a "down" drawable resource
 * and reports the state through isOn(). Its size is always the pixel size of the up drawable's
 * bitmap.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import ch.android.api.util.BmpUtil;

public class ChOnOffButton extends ImageButton implements IChView {
	protected final int f_upDrawable, f_downDrawable;
	private boolean m_isSelect;
	protected int alpha;

	public ChOnOffButton(Context context, int _upDrawable, int _downDrawable) {
		super(context);
		f_upDrawable = _upDrawable;
		f_downDrawable = _downDrawable;
		m_isSelect = false;

		final Drawable bgDrawable = super.getBackground();
		// The default button background is made transparent and then replaced by the up drawable,
		// so the button starts in the off state.
		bgDrawable.setAlpha(0);
		super.setBackgroundResource(f_upDrawable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension(
				BmpUtil.getBmpWidth(getResources(), f_upDrawable),
				BmpUtil.getBmpHeight(getResources(), f_upDrawable));
	}

	public boolean isOn() {
		return m_isSelect;
	}

	/**
	 * Flips the state. The setters swap the background only when the state actually changes, so
	 * calling either one twice does nothing the second time.
	 */
	public void click() {
		if (m_isSelect) {
			setToUnSelect();
		} else {
			setToSelect();
		}
	}

	public void setToSelect() {
		if (!m_isSelect) {
			super.setBackgroundResource(f_downDrawable);
			m_isSelect = true;
		}
	}

	public void setToUnSelect() {
		if (m_isSelect) {
			super.setBackgroundResource(f_upDrawable);
			m_isSelect = false;
		}
	}

	@Override
	public void releaseRsources() {
		// Detaches the drawables' callbacks so they no longer refer back to this view.
		Drawable drawable = this.getDrawable();
		if (drawable != null)
			drawable.setCallback(null);

		drawable = this.getBackground();
		if (drawable != null)
			drawable.setCallback(null);
	}
}
