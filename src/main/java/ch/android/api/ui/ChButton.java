/*
 * A plain Button whose releaseRsources detaches its background drawable's callback and does
 * nothing when there is no background.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class ChButton extends Button implements IChView {

	public ChButton(Context context) {
		super(context);
	}

	@Override
	public void releaseRsources() {
		Drawable drawable = getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

}
