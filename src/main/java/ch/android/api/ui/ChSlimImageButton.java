/*
 * Image button measured to exactly the size of its up-state bitmap, ignoring the parent's
 * constraints.
 */
package ch.android.api.ui;

import android.content.Context;

import ch.android.api.util.BmpUtil;

public class ChSlimImageButton extends ChImageButton
{
	public ChSlimImageButton(Context context, int _upDrawable, int _downDrawable)
	{
		super(context, _upDrawable, _downDrawable);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// super runs first so measurement completes; the size is then replaced by the width and
		// height of f_upDrawable.
		super.setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), f_upDrawable), BmpUtil.getBmpHeight(getResources(), f_upDrawable));
	}

}
