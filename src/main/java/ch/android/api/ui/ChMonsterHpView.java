/*
 * Draws a monster status panel: a background bitmap, an HP bar cropped to the current share of the
 * maximum, and the name and level as text. ChPointView.updateRects rewrites the bar's source and
 * target rects in place whenever the HP changes, and onDraw paints with those shared rects.
 * setMonster resets the HP to full. The panel stays hidden while HP is zero or below or the
 * visible flag is cleared, and a positive HP sets the flag again.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.TextPaints;

import com.openfeint.api.R;

public class ChMonsterHpView extends ChPointView {

	private final Paint TXT_PAINT = TextPaints.getDefault();
	private final float f_density;

	private int m_hp, m_level, m_maxHp;
	private String m_name;

	private final int NAME_LEFT, NAME_TOP;
	private final int LV_LEFT, LV_TOP;
	private final int HP_LEFT, HP_TOP;
	private final Bitmap f_bgBmp, f_hpBmp;
	/**
	 * Updated in place by updateRects, and onDraw reads them directly.
	 */
	private final Rect f_hpSrcRect, f_hpDstRect; // 현재 hp

	private boolean isVisible;

	public boolean isMonHpVisible() {
		return isVisible;
	}

	public void setMonHpVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public ChMonsterHpView(Context context, float _density) {
		super(context, _density);

		f_density = _density;
		NAME_LEFT = (int) (79 * f_density);
		NAME_TOP = (int) (16 * f_density);
		LV_LEFT = (int) (36 * f_density);
		LV_TOP = (int) (32 * f_density);
		HP_LEFT = (int) (52 * f_density);
		HP_TOP = (int) (25 * f_density);

		Resources res = context.getResources();
		f_bgBmp = BitmapFactory.decodeResource(res, R.drawable.mon_hp);
		f_hpBmp = BitmapFactory.decodeResource(res, R.drawable.hp_bar);
		f_hpSrcRect = new Rect(0, 0, f_hpBmp.getWidth(), f_hpBmp.getHeight());
		f_hpDstRect = new Rect(HP_LEFT, HP_TOP, HP_LEFT + f_hpBmp.getWidth(), HP_TOP + f_hpBmp.getHeight());

		isVisible = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The measured size is always the background bitmap's, whatever the parent's specs ask
		// for.
		setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), R.drawable.mon_hp),
				BmpUtil.getBmpHeight(getResources(), R.drawable.mon_hp));
	}

	public void setMonster(String _name, int _level, int _maxHp) {
		m_name = _name;
		m_level = _level;
		m_maxHp = _maxHp;
		// Sets the HP to the new maximum, so a freshly set monster shows a full bar.
		setHp(_maxHp);
	}

	public void setHp(int _hp) {
		// An unchanged value skips recomputing the rects.
		if (m_hp != _hp) {
			m_hp = _hp;
			super.updateRects(f_hpSrcRect, f_hpDstRect, f_hpBmp, m_maxHp, m_hp);

			// A positive HP clears an earlier setMonHpVisible(false); an HP of zero leaves the
			// flag alone, but onDraw still hides the panel.
			if (m_hp > 0) {
				isVisible = true;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isVisible && m_hp > 0) {
			canvas.drawBitmap(f_bgBmp, 0f, 0f, null);
			canvas.drawBitmap(f_hpBmp, f_hpSrcRect, f_hpDstRect, null);

			if (m_name != null) {
				canvas.drawText(String.valueOf(m_name), NAME_LEFT, NAME_TOP, TXT_PAINT);
			}
			// A level of zero or below is left off the panel.
			if (m_level > 0) {
				canvas.drawText(String.valueOf(m_level), LV_LEFT, LV_TOP, TXT_PAINT);
			}
		}
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();

		// No null check is made; both bitmaps are decoded in the constructor.
		if (!f_bgBmp.isRecycled()) {
			f_bgBmp.recycle();
		}
		if (!f_hpBmp.isRecycled()) {
			f_hpBmp.recycle();
		}

		Drawable drawable = getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}

	}

}
