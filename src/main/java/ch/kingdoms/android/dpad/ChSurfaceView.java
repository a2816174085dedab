/*
 * Base view for surfaces drawn on a background thread: subclasses implement onDraw, and a private
 * thread repeatedly locks the holder's canvas, calls draw and posts the result. The thread starts
 * in surfaceCreated and is stopped and joined in surfaceDestroyed. A Java thread cannot be started
 * twice, so surfaceCreated builds a new one when the old one is no longer alive.
 */
package ch.kingdoms.android.dpad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ch.android.api.ui.IChView;

abstract class ChSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IChView {

	private final SurfaceHolder SURFACE_HOLDER;
	private ZS_SurfaceViewThread m_thread;

	public ChSurfaceView(final Context context_) {
		super(context_);
		SURFACE_HOLDER = this.getHolder();
		SURFACE_HOLDER.addCallback(this);
		m_thread = new ZS_SurfaceViewThread();
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {

		if (!m_thread.isAlive()) {
			m_thread = new ZS_SurfaceViewThread();
		}
		// Only a thread that has not been started is started, so a second surfaceCreated never
		// starts the same thread again.
		if (m_thread.getState() == Thread.State.NEW) {
			m_thread.setRunning(true);
			m_thread.start();
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		// Clearing the flag ends the loop after the current frame, and join waits for that so the
		// surface is not drawn after this callback returns; an interrupt only logs and waits
		// again.
		m_thread.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				m_thread.join();
				retry = false;
			} catch (final InterruptedException e) {
				Log.e("KD", "wait thread end. [GameSurfaceView.surfaceDestroyed]");
			}
		}
	}

	@Override
	public final void draw(final Canvas canvas_) {
		super.draw(canvas_);
		// onDraw runs after the base drawing, so the subclass paints on top of it.
		onDraw(canvas_);
	}

	@Override
	public void releaseRsources() {
	}

	@Override
	protected abstract void onDraw(Canvas canvas_);

	/** Render loop that keeps drawing onto the surface while running. */
	private class ZS_SurfaceViewThread extends Thread {

		private boolean m_isRunning;

		public ZS_SurfaceViewThread() {
			m_isRunning = false;
		}

		public void setRunning(final boolean run_) {
			m_isRunning = run_;
		}

		@Override
		public void run() {
			while (m_isRunning) {
				Thread.yield();
				Canvas canvas = null;

				try {
					// lockCanvas returns null when the surface cannot be drawn on, and that pass
					// of the loop then draws nothing.
					canvas = SURFACE_HOLDER.lockCanvas(null);
					if (canvas != null) {
						synchronized (SURFACE_HOLDER) {
							ChSurfaceView.this.draw(canvas);
						}
					}
				} finally {
					if (canvas != null) {
						// In a finally block, so a canvas that was locked is posted even if draw
						// throws.
						SURFACE_HOLDER.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
