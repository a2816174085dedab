/*
 * The same looping back-button animation, with fixed back_up_btn and back_down_btn frames set up
 * once in the constructor.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.openfeint.api.R;

public class ChBackButton extends ImageButton implements IChView {

	private final AnimationDrawable AD;

	public ChBackButton(final Context context) {
		super(context);
		AD = new AnimationDrawable();
		// Not one-shot, so the two frames repeat, one full cycle taking 400 ms.
		AD.setOneShot(false);

		BitmapDrawable frame;
		frame = (BitmapDrawable) context.getResources().getDrawable(R.drawable.back_up_btn);
		AD.addFrame(frame, 200);

		frame = (BitmapDrawable) context.getResources().getDrawable(R.drawable.back_down_btn);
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

		// Clearing each frame's callback stops the frames from holding a reference to this view
		// after release.
		for (int i = 0; i < size; i++) {
			AD.getFrame(i).setCallback(null);
		}
	}
}
