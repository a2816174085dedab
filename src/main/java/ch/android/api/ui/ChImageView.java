/*
 * An ImageView whose releaseRsources detaches the current drawable's callback so the drawable
 * stops referring back to this view.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ChImageView extends ImageView implements IChView {
	
	public ChImageView(Context context) {
		super(context);
	}	
	
	@Override
	public void releaseRsources() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}
	
}
