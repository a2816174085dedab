/*
 * Checks that a message sent to a PipelineThread right after start() reaches its handler, which
 * copies msg.what into a one-slot queue.
 */
package ch.android.api.pipelinethread;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PipelineThreadTest {

	@Test
	public void aMessageSentRightAfterStartIsHandled() throws Exception {
		final BlockingQueue<Integer> handled = new ArrayBlockingQueue<Integer>(1);
		PipelineThread thread = new PipelineThread(msg -> handled.add(msg.what));
		thread.start();
		Message msg = thread.obtainMessage();
		msg.what = 19000;
		thread.sendMessage(msg);
		// poll waits up to five seconds, so a message that is never handled fails the test with
		// null instead of hanging it.
		assertEquals(Integer.valueOf(19000), handled.poll(5, TimeUnit.SECONDS));
		thread.stop();
	}
}
