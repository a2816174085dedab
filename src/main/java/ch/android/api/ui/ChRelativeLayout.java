/*
 * RelativeLayout that calls releaseRsources on any IChView child removed through one of the
 * overridden removal methods. Its own releaseRsources passes this layout to
 * ChViewGen.releaseResourcesInViewGroup.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class ChRelativeLayout extends RelativeLayout implements IChView
{
	// functions
	public ChRelativeLayout(Context context)
	{
		super(context);
	}
	
	// inherited functions
	@Override
	public void releaseRsources()
	{
		ChViewGen.releaseResourcesInViewGroup(this);
	}
	@Override
	protected void removeDetachedView(View child, boolean animate)
	{
		// Each override calls super before releasing, so a child is released only after it has
		// been detached.
		super.removeDetachedView(child, animate);
		
		if (child instanceof IChView) {
			((IChView) child).releaseRsources();
		}
	}

	@Override
	public void removeView(View view)
	{
		super.removeView(view);
		
		if (view instanceof IChView) {
			((IChView) view).releaseRsources();
		}
	}

	@Override
	public void removeViewAt(int index)
	{
		// The child is fetched first, because after removal the index no longer refers to it.
		View	view	= getChildAt(index);
		
		super.removeViewAt(index);
		
		if (view instanceof IChView) {
			((IChView) view).releaseRsources();
		}
	}

	@Override
	public void removeViewInLayout(View view)
	{
		super.removeViewInLayout(view);
		
		if (view instanceof IChView) {
			((IChView) view).releaseRsources();
		}
	}
	
}
