/*
 * A table layout that releases resources for its IChView children. On request it releases the
 * whole tree through ChViewGen. When a child is removed through any of the overridden removal
 * paths, that child's releaseRsources is called after the framework removal completes.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

public class ChTableLayout extends TableLayout implements IChView {

	public ChTableLayout(Context context) {
		super(context);
	}

	@Override
	public void releaseRsources() {
		ChViewGen.releaseResourcesInViewGroup(this);
	}

	@Override
	protected void removeDetachedView(View child, boolean animate) {
		super.removeDetachedView(child, animate);
		if(child instanceof IChView) {
			((IChView)child).releaseRsources();
		}
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		if(view instanceof IChView) {
			((IChView)view).releaseRsources();
		}
	}

	@Override
	public void removeViewAt(int index) {
		// The child is fetched before removal, because afterwards the index no longer refers to
		// it.
		View v = getChildAt(index);
		super.removeViewAt(index);
		if(v instanceof IChView) {
			((IChView)v).releaseRsources();
		}
	}

	@Override
	public void removeViewInLayout(View view) {
		super.removeViewInLayout(view);
		if(view instanceof IChView) {
			((IChView)view).releaseRsources();
		}
	}
}
