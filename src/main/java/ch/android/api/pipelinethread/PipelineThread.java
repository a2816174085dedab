/*
 * Runs a worker thread with its own Looper and Handler, passing each message to the given
 * MessageHandlable one at a time on that thread. start() must run first: until it returns,
 * sendMessage drops messages and obtainMessage returns null. stop() quits the looper, which ends
 * the thread.
 */
package ch.android.api.pipelinethread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

public class PipelineThread {

	private final Thread thread;
	private volatile Handler handler;
	/**
	 * True only while handle is running on the worker thread; other threads read it through
	 * isProcessing.
	 */
	private boolean isProcessing = false;
	private final CountDownLatch handlerReady = new CountDownLatch(1);

	public PipelineThread(final MessageHandlable messageHandlable) {

		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();

				// The handler exists only after the thread has started and run this far; start()
				// waits for it, so sendMessage and obtainMessage find it once start() returns.
				handler = new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						super.handleMessage(msg);
						isProcessing = true;
						messageHandlable.handle(msg);
						isProcessing = false;
					}

				};
				handlerReady.countDown();

				Looper.loop();
			}
		});

	}

	public void sendMessage(final Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public Message obtainMessage() {
		return handler != null ? handler.obtainMessage() : null;
	}

	public void start() {
		thread.start();
		try {
			// If this wait is interrupted, start returns without a guarantee that the handler
			// exists.
			handlerReady.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		final Handler current = handler;
		if (current != null) {
			// Calling stop before start does nothing; once the looper quits, messages still queued
			// are not delivered.
			current.getLooper().quit();
		}
	}

	public void interrupt() {
		thread.interrupt();
	}

	public boolean isAlive() {
		return thread.isAlive();
	}

	public boolean isProcessing() {
		return isProcessing;
	}

}
