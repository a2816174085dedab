/*
 * Image view base that reveals a bitmap from the left in proportion to a point value out of a
 * maximum.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

abstract class ChPointView extends ChImageView {
	public ChPointView(Context context, float _density) {
		super(context);
	}

	protected void updateRects(Rect _srcRect, Rect _dstRect, Bitmap _bmp,
			int _maxPoint, int _point) {
		// Float math avoids integer truncation; e.g. width 100, point 30, max 120 gives a source
		// right edge of 25, and the destination is widened to match.
		_srcRect.right = (int) ((float) _bmp.getWidth() * _point / _maxPoint);
		_dstRect.right = _dstRect.left + _srcRect.right;
	}
}
