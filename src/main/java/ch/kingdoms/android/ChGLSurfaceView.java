/*
 * Serves as both the GL view and its renderer. On every frame the GL thread takes the one pending
 * key under a semaphore it shares with the input side, advances the engine's timer, lets the
 * activity check the main state, then sleeps for the interval the engine chooses. Touches go to
 * the engine and, while in play, to the on-screen pad.
 */
package ch.kingdoms.android;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import ch.kingdoms.android.dpad.Dpad;
import ch.kingdoms.kor.KingdomsActivity;
import ch.kingdoms.ndk.NdkGraphicManager;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkUiEventManager;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface the engine draws on. Each frame hands the pending key to the engine, runs its
 * timer, and lets the activity follow the engine's main state.
 */
public class ChGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private final KingdomsActivity activity;
	private final Point key;
	private final Semaphore keySema;
	private final Dpad dpad;

	public ChGLSurfaceView(KingdomsActivity _activity, Point _key, Semaphore _keySema, Dpad _dpad) {
		super(_activity);
		activity = _activity;
		key = _key;
		keySema = _keySema;
		dpad = _dpad;
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		NdkGraphicManager.callNativeGLinit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Holding the semaphore keeps the input side from writing x and y while they are being
		// read and cleared.
		keySema.acquireUninterruptibly();
		if (key.y == NdkInputManager.KEY_UNSETGAME) {
			NdkUiEventManager.unSet_Game();
		} else if (key.y != 0) {
			NdkInputManager.callNativeHandleCletKeyEvent(key.x, key.y);
		}
		// Clearing after delivery means each key reaches the engine once; a y of 0 means no key is
		// pending.
		key.x = key.y = 0;
		keySema.release();

		NdkGraphicManager.callNativeTimerCallback();
		activity.onFrame();
		try {
			Thread.sleep(NdkGraphicManager.getSleepTime());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		NdkInputManager.input(event, getWidth(), getHeight());
		// State 11 is the one in which the activity shows the pad.
		if (NdkUiEventManager.getMainState() == 11) {
			dpad.processTouchEvent(event);
		}
		return true;
	}
}
