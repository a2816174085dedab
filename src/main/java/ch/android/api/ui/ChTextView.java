/*
 * A text view whose resource release detaches its background drawable's callback, so the drawable
 * no longer refers back to this view.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class ChTextView extends TextView implements IChView {

	public ChTextView(final Context context) {
		super(context);
	}

	@Override
	public void releaseRsources() {
        Drawable d = getBackground();
        if (d != null) d.setCallback(null);
	}

}
