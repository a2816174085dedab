/*
 * Stand-in for the phone that hosts the game: starts KingdomsActivity in Robolectric, does the GL
 * thread's part (Robolectric gives the GL view no surface, so this runs its frames), plays a
 * script of taps and keys, prints what the screen shows and writes a screenshot.
 *
 *   mvn -q test -Dtest=KingdomsHost -Dplay="touch:400/340,tap:100,tap:0,touch:399/367,tap:10050,key:47"
 *
 * With -Dserver it also runs the game's server stand-in on 127.0.0.1 for the online screens.
 */
package ch.kingdoms.kor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.kingdoms.android.ChGLSurfaceView;
import ch.kingdoms.ndk.EngineStandIn;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.server.ServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KingdomsHost {

	public static KingdomsActivity activity;
	private static ActivityController<KingdomsActivity> controller;
	private static volatile Thread glThread;
	private static volatile int drawn;

	public static KingdomsActivity start() {
		controller = Robolectric.buildActivity(KingdomsActivity.class).setup();
		activity = controller.get();
		final ChGLSurfaceView glView = (ChGLSurfaceView) find(activity.getWindow().getDecorView(), ChGLSurfaceView.class);
		// Unlike a real GLSurfaceView, whose GL thread passes a live GL10 and EGLConfig here and
		// then calls onSurfaceChanged with the surface size, this host passes nulls and never
		// calls onSurfaceChanged; onDrawFrame below also gets null.
		glView.onSurfaceCreated(null, null);
		glThread = new Thread("GLThread") {
			@Override
			public void run() {
				while (glThread == this) {
					glView.onDrawFrame(null);
					drawn++;
					try {
						// Frames are paced by a fixed 10 ms sleep, not by buffer swaps as on a
						// device's continuous-render GL thread.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		glThread.start();
		frames(300);
		return activity;
	}

	/** Ends the GL thread and the activity; every run that started them ends them. */
	public static void stop() throws InterruptedException {
		Thread t = glThread;
		glThread = null;
		if (t != null) {
			t.join();
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Lets n frames' time (20 ms each) pass on the UI thread, while the GL thread draws. The last
	 * one waits for a whole frame of the GL thread, so it takes what that frame posted (the screen
	 * of a new main state) however busy the machine.
	 */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			if (i == n - 1)
				glFrame();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(2);
				// as on a phone, a key waits for the next frame to take it
				for (int wait = 0; wait < 1000 && pendingKey().y != 0; wait++)
					Thread.sleep(2);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void glFrame() {
		int last = drawn;
		try {
			for (int wait = 0; wait < 1000 && glThread != null && drawn < last + 2; wait++)
				Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static Point pendingKey() throws Exception {
		Field f = NdkInputManager.class.getDeclaredField("key");
		f.setAccessible(true);
		return (Point) f.get(null);
	}

	/** Clicks the topmost shown view with this id. */
	public static void tap(int id) {
		View v = find(id);
		if (v == null)
			throw new AssertionError("nothing shown with id " + id + "\n" + screen());
		v.performClick();
		frames(10);
	}

	/** Touches the screen at (x, y), down then up. */
	public static void touch(int x, int y) {
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(2);
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		frames(10);
	}

	/** Presses and releases a hardware key (an Android key code). */
	public static void key(int code) {
		// On a device, the key event reaches the focused view through dispatchKeyEvent first, and
		// onKeyDown runs only if no view consumes it; here the activity's handlers are called
		// directly with an event whose down and event times are zero.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(2);
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(10);
	}

	/** Types text into the topmost shown text field, as the phone's keyboard would. */
	public static void type(String text) {
		((EditText) field(activity.getWindow().getDecorView())).setText(text);
		// setText above replaces the field's whole text at once, with no composing text and no
		// InputConnection, unlike a soft keyboard, which commits characters at the cursor.
		frames(2);
	}

	private static View field(View v) {
		View found = v instanceof EditText && v.isShown() ? v : null;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = field(((ViewGroup) v).getChildAt(i));
				if (f != null)
					found = f;
			}
		}
		return found;
	}

	public static View find(int id) {
		return find(activity.getWindow().getDecorView(), id);
	}

	private static View find(View v, int id) {
		if (!v.isShown())
			return null;
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = vg.getChildCount() - 1; i >= 0; i--) {
				View found = find(vg.getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return v.getId() == id ? v : null;
	}

	private static View find(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The shown views, one a line: class, id, and the words each one shows. */
	public static String screen() {
		StringBuilder sb = new StringBuilder("main state " + NdkUiEventManager.getMainState() + "\n");
		dump(activity.getWindow().getDecorView(), "", sb);
		return sb.toString();
	}

	private static void dump(View v, String indent, StringBuilder sb) {
		if (!v.isShown())
			return;
		String words = words(v);
		if (v.getId() != View.NO_ID || !words.isEmpty() || v.hasOnClickListeners())
			sb.append(indent).append(v.getClass().getSimpleName())
				.append(v.getId() != View.NO_ID ? " #" + v.getId() : "").append(words)
				.append(v.hasOnClickListeners() ? " at " + centre(v) : "").append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + " ", sb);
	}

	private static String centre(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return (xy[0] + v.getWidth() / 2) + "/" + (xy[1] + v.getHeight() / 2);
	}

	/** Text of a TextView, and the strings that the game's own views keep to draw. */
	private static String words(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		for (Class<?> c = v.getClass(); c.getName().startsWith("ch."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				try {
					f.setAccessible(true);
					Object o = java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : f.get(v);
					if (o instanceof String && !((String) o).isEmpty())
						sb.append(" \"").append(o).append('"');
				} catch (Exception e) {
					// a field that can't be read shows nothing
				}
			}
		}
		return sb.toString();
	}

	public static void screenshot(File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Plays -Dplay: frames:N, tap:ID, touch:X/Y, key:ANDROID_KEYCODE, type:TEXT, separated by commas. */
	@Test
	public void play() throws Exception {
		ServerStandIn server = System.getProperty("server") != null ? ServerStandIn.start() : null;
		start();
		for (String step : System.getProperty("play", "").split(",")) {
			String[] s = step.trim().split(":");
			if (s[0].equals("frames"))
				frames(Integer.parseInt(s[1]));
			else if (s[0].equals("tap"))
				tap(Integer.parseInt(s[1]));
			else if (s[0].equals("touch"))
				touch(Integer.parseInt(s[1].split("/")[0]), Integer.parseInt(s[1].split("/")[1]));
			else if (s[0].equals("key"))
				key(Integer.parseInt(s[1]));
			else if (s[0].equals("type"))
				type(s[1]);
			else if (s[0].equals("state")) { EngineStandIn.walkTo(Integer.parseInt(s[1])); frames(10); }
		}
		System.out.println(screen());
		File shot = new File("target/screen.png");
		screenshot(shot);
		System.out.println("screenshot: " + shot.getAbsolutePath());
		stop();
		if (server != null)
			server.stop();
	}
}
