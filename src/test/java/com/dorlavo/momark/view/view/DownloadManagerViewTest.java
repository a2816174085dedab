/*
 * Checks that two DownloadManagerView instances on one activity list both URLs under a single
 * group. A local HttpServer holds every request on a latch, so both downloads are still under way
 * while the list is read. Releasing the latch lets them finish, and the loop then waits up to
 * about five seconds for both.
 */
package com.dorlavo.momark.view.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerViewTest {

	@Test
	public void listsEachDownloadUnderWay() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// Each request waits for the latch, five seconds at most, before answering with
				// three bytes.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("apk".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
		String other = "http://127.0.0.1:" + server.getAddress().getPort() + "/map.apk";
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			new DownloadManagerView(activity, "true", true, url);
			DownloadManagerView view = new DownloadManagerView(activity, "true", true, other);

			// Id 111 is the ExpandableListView in the second view's container; group 0 must hold
			// both URLs in the order they were started, even though the first view object is not
			// kept.
			ExpandableListAdapter list = ((ExpandableListView) view.getContainer().findViewById(111)).getExpandableListAdapter();
			assertEquals("正在下载", ((Map) list.getGroup(0)).get("group"));
			assertEquals(2, list.getChildrenCount(0));
			assertEquals(url, ((Map) list.getChild(0, 0)).get("child"));
			assertEquals(other, ((Map) list.getChild(0, 1)).get("child"));

			release.countDown();
			for (int i = 0; i < 500 && (view.downloader.isDownloading(url) || view.downloader.isDownloading(other)); i++) {
				Thread.sleep(10);
			}
		} finally {
			// Counting down again in finally frees any handler still waiting when an assertion
			// failed before the first countDown.
			release.countDown();
			server.stop(0);
		}
	}
}
