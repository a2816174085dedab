/*
 * A LinearLayout that frees the resources of each IChView child when it is taken out through any
 * of the four removal methods overridden here, and frees all its children through ChViewGen when
 * it is released itself.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class ChLinearLayout extends LinearLayout implements IChView {

	public ChLinearLayout(Context context) {
		super(context);
	}

	@Override
	public void releaseRsources() {
		ChViewGen.releaseResourcesInViewGroup(this);
	}

	@Override
	protected void removeDetachedView(View child, boolean animate) {
		super.removeDetachedView(child, animate);
		if (child instanceof IChView) {
			((IChView) child).releaseRsources();
		}
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		if (view instanceof IChView) {
			((IChView) view).releaseRsources();
		}
	}

	@Override
	public void removeViewAt(int index) {
		// The child is read before removal because afterwards the index no longer refers to it.
		View view = getChildAt(index);
		super.removeViewAt(index);
		if (view instanceof IChView) {
			((IChView) view).releaseRsources();
		}
	}

	@Override
	public void removeViewInLayout(View view) {
		super.removeViewInLayout(view);
		if (view instanceof IChView) {
			((IChView) view).releaseRsources();
		}
	}

}
