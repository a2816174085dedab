package ch.android.api.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChAnimationDrawableTest {
	private int finished;

	@Test
	public void finishCallbackRunsOnceAfterTheLastFrame() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ImageView view = new ImageView(activity);
		activity.setContentView(view);

		final ChAnimationDrawable animation = new ChAnimationDrawable();
		animation.addFrame(new ColorDrawable(Color.RED), 100);
		animation.addFrame(new ColorDrawable(Color.GREEN), 100);
		animation.addFrame(new ColorDrawable(Color.BLUE), 100);
		animation.setVisible(true, true);
		animation.setOnFinishCallback(new Runnable() {
			public void run() {
				assertEquals(animation.getFrame(2), animation.getCurrent());
				finished++;
			}
		});
		animation.setOneShot(true);
		view.setBackgroundDrawable(animation);
		animation.start();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(0, finished);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, finished);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, finished);
	}
}
