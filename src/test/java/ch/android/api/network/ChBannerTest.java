package ch.android.api.network;

import static ch.kingdoms.kor.KingdomsHost.frames;
import static ch.kingdoms.kor.KingdomsHost.tap;
import static ch.kingdoms.kor.KingdomsHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.kor.KingdomsHost;
import ch.kingdoms.server.ServerStandIn;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChBannerTest {
	private static final String SERVER_LINK = "market://details?id=ch.example.banner";
	private ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = ServerStandIn.start();
	}

	@After
	public void tearDown() throws Exception {
		KingdomsHost.stop();
		server.stop();
	}

	/** The banner's layer on top of the screen: the banner, then its close button. */
	private static ViewGroup banner() {
		// Polls up to 100 times, letting 5 frames run between looks, until the topmost child of
		// the content view is exactly a RelativeLayout.
		for (int i = 0; i < 100; i++) {
			ViewGroup content = KingdomsHost.activity.findViewById(android.R.id.content);
			View top = content.getChildAt(content.getChildCount() - 1);
			if (top.getClass() == RelativeLayout.class)
				return (ViewGroup) top;
			frames(5);
		}
		throw new AssertionError("no banner");
	}

	/** Taps the banner; the link of the page it opens. */
	private static String open() {
		banner().getChildAt(0).performClick();
		// Clicking the banner starts an activity, and that intent's data is the link.
		return shadowOf(KingdomsHost.activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void theBannerIsFetchedKeptAWeekOpensItsLinkAndCloses() {
		KingdomsHost.start();
		assertEquals(SERVER_LINK, open());
		// within the week the kept list is used: the menu coming back shows its link
		DBAdapter dba = DBAdapter.getInstance();
		// Overwrites the cached list with one entry whose link differs from the server's, so the
		// next banner shows which source was used.
		dba.setData("bannerinfo", ("[{\"imageSrc\":\"http://game-server.example/banner.png\","
				+ "\"link\":\"http://kept.example/\"}]").getBytes());
		touch(400, 340);
		tap(100);
		tap(10052);
		assertEquals("http://kept.example/", open());
		// a week later it is fetched again
		dba.setData("bannerinfoupdatetime", ByteBuffer.allocate(8).putLong(System.currentTimeMillis() - 8 * 86400000L).array());
		tap(100);
		tap(10052);
		assertEquals(SERVER_LINK, open());

		ViewGroup banner = banner();
		banner.getChildAt(1).performClick();
		// Child 1 is the close button; clicking it detaches the layer from its parent.
		assertNull(banner.getParent());
	}

	@Test
	public void dateFromWebReadsTheTimePage() {
		assertEquals(System.currentTimeMillis(), DateFromWeb.getTodayDate().getTime(), 2000);
	}
}
