/*
 * Image view that draws one slot bitmap at its top left and measures itself to exactly that
 * bitmap's size.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.openfeint.api.R;

public class ChQuickSlot extends ChImageView
{
	// background bitmap
	private final Bitmap        f_bgBmp;

	// contructor
	public ChQuickSlot(Context context)
	{
		super(context);
		
		final Resources res	= context.getResources();
		
		f_bgBmp	= BitmapFactory.decodeResource(res, R.drawable.quickslot_btn);
	}
	
	// functions
	public void setSlot(final int _id)
	{
	}
	
	// inherited function
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.drawBitmap(f_bgBmp, 0, 0, null);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The measured size is the bitmap's pixel size, whatever the parent allows.
		setMeasuredDimension(f_bgBmp.getWidth(), f_bgBmp.getHeight());
	}

	@Override
	public void releaseRsources()
	{
		// The bitmap is recycled before super releases; onDraw must not run afterwards, since it
		// draws this bitmap.
		if (!f_bgBmp.isRecycled()) {
			f_bgBmp.recycle();
		}
		
		super.releaseRsources();
	}
}
