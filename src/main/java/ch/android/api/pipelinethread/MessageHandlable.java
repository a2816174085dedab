/*
 * Callback that PipelineThread invokes for each message, on its own worker thread.
 */
package ch.android.api.pipelinethread;

import android.os.Message;

public interface MessageHandlable {
	void handle(Message msg);
}
