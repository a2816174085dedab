/*
 * Extends the on/off image button with two lines of text drawn over it: a caption whose baseline
 * sits at the vertical center, and a stat value one text-size below it. Both lines are set
 * together through setText, which triggers a redraw.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import ch.android.api.util.TextPaints;

public class ChStatButton extends ChOnOffButton {

	private final Paint TXT_PAINT = TextPaints.getDefault();
	
	private String m_txt = null;
	private String m_stat;
	
	public ChStatButton(Context context, int _upDrawable, int _downDrawable) {
		super(context, _upDrawable, _downDrawable);
	}

	public void setText(String _txt, String _stat) {
		m_txt = _txt;
		m_stat = _stat;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setText has supplied a caption. The stat line is drawn only
		// alongside it.
		if(null != m_txt) {
			canvas.drawText(m_txt, getWidth()/2, getHeight()/2, TXT_PAINT);
			canvas.drawText(m_stat, getWidth()/2, getHeight()/2+TXT_PAINT.getTextSize(), TXT_PAINT);
		}
	}
}
