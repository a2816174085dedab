/*
 * A slim image button with a fixed text label drawn over its image. The label position is computed
 * once from the up-state bitmap: half its width and 70% of its height. For example, a 200x60
 * bitmap puts the baseline point at (100, 42).
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.TextPaints;

public class ChTextSlimButton extends ChSlimImageButton {
	private final Paint TXT_PAINT = TextPaints.getDefault();
	private final String TXT;
	private final int pointX;
	private final int pointY;

	public ChTextSlimButton(Context context, int _upDrawable,
			int _downDrawable, String _txt) {
		super(context, _upDrawable, _downDrawable);
		TXT = _txt;
		pointX = BmpUtil.getBmpWidth(getResources(), f_upDrawable) / 2;
		pointY = BmpUtil.getBmpHeight(getResources(), f_upDrawable) * 7 / 10;
	}

	public void setTextColor(int color) {
		// This does not invalidate, so the new color appears only at the next redraw.
		TXT_PAINT.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != TXT) {
			canvas.drawText(TXT, pointX, pointY, TXT_PAINT);
		}
	}
}
