package ch.android.api.pipelinethread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PipelineThread {

	private final Thread thread;
	private volatile Handler handler;
	private boolean isProcessing = false;

	public PipelineThread(final MessageHandlable messageHandlable) {

		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();

				// The handler exists only after the thread has started and run this far; until
				// then sendMessage drops messages and obtainMessage returns null.
				handler = new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						super.handleMessage(msg);
						// Set around each message so isProcessing reports whether a message is
						// being handled right now.
						isProcessing = true;
						messageHandlable.handle(msg);
						isProcessing = false;
					}

				};

				// Blocks here handling messages until the looper quits or the thread is stopped.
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
	}

	public void stop() {
		final Handler current = handler;
		if (current != null) {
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
