/*
 * Image button placed on a RelativeLayout at given margins from its bottom-left corner. It
 * hit-tests points in the parent's coordinates and applies alpha to its background drawable.
 */
package ch.kingdoms.android.dpad;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChImageButton;

public class DButton extends ChImageButton {

	private final RelativeLayout parent;

	private final Rect hitRect;

	public DButton(Context _context, int _upDrawable, int _downDrawable,
			RelativeLayout _parent) {
		super(_context, _upDrawable, _downDrawable);

		parent = _parent;

		hitRect = new Rect();

		setBackgroundResource(_upDrawable);
	}

	public void setToSelect() {

		setImage(0);
	}

	public void setToUnSelect() {

		setImage(1);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

	public boolean isHit(int X, int Y) {

		// getHitRect fills the bounds in parent coordinates, so X and Y must be in that space; one
		// Rect is reused for every call.
		super.getHitRect(hitRect);

		return hitRect.contains(X, Y);
	}

	@Override
	public void setAlpha(int alpha_) {

		// Stores into the inherited alpha field and applies it only to the background drawable.
		alpha = alpha_;
		Drawable drawable = super.getBackground();
		drawable.setAlpha(alpha);
	}

	public void setPosition(int LEFT_MARGIN, int BOTTOM_MARGIN) {

		if (parent != null) {
			// The view is removed and added again so that the new layout params take effect.
			parent.removeView(this);
		}

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Margins are measured in from the parent's left and bottom edges because of the two
		// ALIGN_PARENT rules.
		rlp.leftMargin = LEFT_MARGIN;
		rlp.bottomMargin = BOTTOM_MARGIN;

		parent.addView(this, rlp);
	}

}
