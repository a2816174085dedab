/*
 * An image button whose background is a looping two-frame animation, built by init from an up and
 * a down drawable, with each frame shown for 200 ms. The one-argument constructor uses back_up_btn
 * and back_down_btn. startAnimation starts the loop, and releaseRsources stops it and detaches the
 * frames.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.openfeint.api.R;

public class ChBackAnimationButton extends ImageButton implements IChView {

	private final AnimationDrawable AD;

	public ChBackAnimationButton(final Context context) {
		super(context);
		AD = new AnimationDrawable();
		init(context, R.drawable.back_up_btn, R.drawable.back_down_btn);
	}

	public ChBackAnimationButton(final Context context, final int _uResourceId, final int _dResourceId) {
		super(context);
		AD = new AnimationDrawable();
		init(context, _uResourceId, _dResourceId);
	}

	/**
	 * Each call appends two more frames to the same animation, so calling init again lengthens the
	 * cycle rather than replacing it; both resources must be bitmaps or the casts throw.
	 */
	public void init(final Context context, final int _uResourceId, final int _dResourceId) {
		AD.setOneShot(false);

		BitmapDrawable frame;
		frame = (BitmapDrawable) context.getResources().getDrawable(_uResourceId);
		AD.addFrame(frame, 200);

		frame = (BitmapDrawable) context.getResources().getDrawable(_dResourceId);
		AD.addFrame(frame, 200);

		AD.setVisible(true, true);
		super.setBackgroundDrawable(AD);
	}

	public void startAnimation() {
		AD.start();
	}

	@Override
	public void releaseRsources() {
		AD.stop();
		final int size = AD.getNumberOfFrames();

		for (int i = 0; i < size; i++) {
			AD.getFrame(i).setCallback(null);
		}
	}
}
