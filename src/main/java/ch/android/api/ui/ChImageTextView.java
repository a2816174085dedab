/*
 * Builds a horizontal row holding an icon followed by a bold white label, both centred vertically
 * and given equal weight. setText and setIcon later change the two children in place.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;

import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;

public class ChImageTextView extends ChLinearLayout {

	private ChImageView IMG_VIEW;
	private ChTextView TEXT_VIEW;
	
	public ChImageTextView(Context context, final int _imgId, final String _txt) {
		super(context);
		super.setOrientation(HORIZONTAL);
		final DisplayInfo di= DisplayInfo.getInstance();
		
		IMG_VIEW = new ChImageView(context);
		IMG_VIEW.setImageResource(_imgId);
		// Padding values are scaled by screen density, so a density of 2 gives 6 px here.
		IMG_VIEW.setPadding((int)(di.density * 3), 0, 0, 0);
		
		TEXT_VIEW = new ChTextView(context);
		TEXT_VIEW.setText(_txt);
		TEXT_VIEW.setGravity(Gravity.CENTER);
		TEXT_VIEW.setTextColor(0xFFFFFFFF);

		TEXT_VIEW.setTypeface(TextPaints.TYPE_FACE_BOLD);
		TEXT_VIEW.setTextSize(TextPaints.getSmallSize());
		TEXT_VIEW.setPadding((int)(di.density * 3), 0, (int)(di.density * 6), 0);
		
		final Paint txtPaint = TEXT_VIEW.getPaint();
		// The paint's typeface is set again after setTypeface, so the label is rendered with a
		// bold default face.
		final Typeface typeFace = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		txtPaint.setTypeface(typeFace);
		
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp0.weight = 1;
		lp0.gravity = Gravity.CENTER_VERTICAL;
		super.addView(IMG_VIEW, lp0);
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.weight = 1;
		lp1.gravity = Gravity.CENTER_VERTICAL;
		super.addView(TEXT_VIEW, lp1);
	}
	
	public void setText(final String _txt) {
		TEXT_VIEW.setText(_txt);
	}
	
	public void setIcon(final int resId) {
		IMG_VIEW.setImageResource(resId);
	}

}
