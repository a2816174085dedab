/*
 * Draws a background bitmap with an experience bar bitmap on top, inset by a density-scaled
 * offset. setExp hands the bar's source and destination rectangles to the parent's updateRects
 * only when the maximum or current value changed, so onDraw just paints both bitmaps with whatever
 * rectangles are current. The view sizes itself to the background, and releaseRsources recycles
 * both bitmaps.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.openfeint.api.R;

public class ChExpView extends ChPointView {

	private final float f_density;

	private final int HP_LEFT;
	private final int HP_TOP;
	
	private final Bitmap f_bgBmp;
	private final Bitmap f_expBmp;

	private final Rect f_expSrcRect;
	private final Rect f_expDstRect;

	private int m_maxExp;
	private int m_exp;

	public ChExpView(Context context, float _density) {
		super(context, _density);
		
		f_density = _density;
		
		// Bar inset in pixels, truncated: at density 1.5 the left is 34 (23 * 1.5 = 34.5) and the
		// top is 9.
		HP_LEFT = (int) (23 * f_density);
		HP_TOP = (int) (6 * f_density);
		
		Resources res = context.getResources();
		f_bgBmp = BitmapFactory.decodeResource(res, R.drawable.hero_exp);
		f_expBmp = BitmapFactory.decodeResource(res, R.drawable.exp_bar);

		// Both rectangles start at the bar bitmap's full size, so the bar draws full until setExp
		// is called with values other than the initial zeros.
		f_expSrcRect = new Rect(0, 0, f_expBmp.getWidth(), f_expBmp.getHeight());

		f_expDstRect = new Rect(HP_LEFT, HP_TOP, HP_LEFT + f_expBmp.getWidth(), HP_TOP + f_expBmp.getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever the parent measured, so the view is always exactly the background
		// bitmap's pixel size whatever the measure specs ask.
		setMeasuredDimension(f_bgBmp.getWidth(), f_bgBmp.getHeight());
	}

	public void setExp(int _maxExp, int _exp) {
		if(m_maxExp != _maxExp || m_exp != _exp) {
			m_maxExp = _maxExp;
			m_exp = _exp;
			
			super.updateRects(f_expSrcRect, f_expDstRect, f_expBmp, m_maxExp, m_exp);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(f_bgBmp, 0, 0, null);
		canvas.drawBitmap(f_expBmp, f_expSrcRect, f_expDstRect, null);
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();
		
		if(!f_bgBmp.isRecycled()) {
			f_bgBmp.recycle();
		}
		if(!f_expBmp.isRecycled()) {
			f_expBmp.recycle();
		}
	}
}
