/*
 * Runs the game-over animation on Robolectric's paused main looper and checks that its finish
 * callback fires once, after the last frame's time has passed, with the last frame showing.
 */
package ch.android.api.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import ch.kingdoms.android.ui.GameOverAniImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChAnimationDrawableTest {
	private int finished;
	private GameOverAniImageView view;

	@Test
	public void finishCallbackRunsOnceAfterTheLastFrame() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Twelve frames of 120 ms: the callback is due 1440 ms after the start.
		view = new GameOverAniImageView(activity, new Runnable() {
			public void run() {
				AnimationDrawable animation = (AnimationDrawable) view.getBackground();
				assertEquals(animation.getFrame(11), animation.getCurrent());
				finished++;
			}
		});
		activity.setContentView(view);
		view.startAnimation();

		// At 1400 ms the callback, which is due at 1440, has not yet run; by 1500 it has.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(0, finished);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, finished);
		// Two more seconds bring no second call, because a one-shot animation does not restart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, finished);
	}
}
