/*
 * Adds a finish callback to AnimationDrawable: each frame step checks whether a one-shot run has
 * just reached its last frame and, if so, schedules the callback after that frame's duration.
 */
package ch.android.api.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * An AnimationDrawable that can run a callback when a one-shot animation ends.
 */
public class ChAnimationDrawable extends AnimationDrawable {
	private Runnable onFinishCallback;

	/**
	 * <code>_callback</code> runs once, when a one-shot animation has shown its last frame for that
	 * frame's duration. It is scheduled through the drawable's callback (the view showing it), so
	 * it runs on the UI thread. Looping animations never call it.
	 */
	public void setOnFinishCallback(Runnable _callback) {
		onFinishCallback = _callback;
	}

	/**
	 * Moves to the next frame. A one-shot animation schedules nothing after selecting its last
	 * frame, so the finish callback is scheduled here instead.
	 */
	@Override
	public void run() {
		super.run();

		final int last = getNumberOfFrames() - 1;
		if (onFinishCallback != null && isOneShot() && getCurrent() == getFrame(last)) {
			// With a last frame of 120 ms, the callback runs 120 ms after that frame appears; it
			// is posted only once, because no further frame step follows the last frame.
			scheduleSelf(onFinishCallback, SystemClock.uptimeMillis() + getDuration(last));
		}
	}
}
