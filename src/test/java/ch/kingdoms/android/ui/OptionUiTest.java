/*
 * Drives the app through Robolectric as a player would, using the KingdomsHost helpers to start
 * it, tap view ids or touch screen points, and then checks what reached EngineStandIn and
 * DBAdapter. Each test starts the app afresh, either at the title through titleOptions or in play
 * through GameMenuUiTest.play. The @After hook stops it again, so no test inherits another's
 * screens. The helpers at the end send raw MotionEvents to the decor view where a plain tap is not
 * enough: a press that stays down, a drag, and a search for the topmost shown view of a type.
 */
package ch.kingdoms.android.ui;

import static ch.kingdoms.android.ui.GameMenuUiTest.page;
import static ch.kingdoms.android.ui.GameMenuUiTest.play;
import static ch.kingdoms.android.ui.GameMenuUiTest.tab;
import static ch.kingdoms.kor.KingdomsHost.find;
import static ch.kingdoms.kor.KingdomsHost.frames;
import static ch.kingdoms.kor.KingdomsHost.screen;
import static ch.kingdoms.kor.KingdomsHost.tap;
import static ch.kingdoms.kor.KingdomsHost.touch;
import static ch.kingdoms.ndk.EngineStandIn.held;
import static ch.kingdoms.ndk.EngineStandIn.qsChk;
import static ch.kingdoms.ndk.EngineStandIn.qsType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.android.dpad.DpadCustomizingView;
import ch.kingdoms.kor.KingdomsActivityTest;
import ch.kingdoms.kor.KingdomsHost;
import ch.kingdoms.ndk.EngineStandIn;
import ch.kingdoms.ndk.EngineStandIn.Item;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Options from the title and in play, pad customising, help, quick slots and the pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real Paint: its colour carries the alpha
public class OptionUiTest {

	/**
	 * Runs after every test, failing ones included. In the pad test the app is stopped and started
	 * again part way through, so this stop closes that second run.
	 */
	@After
	public void stop() throws Exception {
		KingdomsHost.stop();
	}

	/** The title's main menu, then Options. */
	static void titleOptions() {
		KingdomsHost.start();
		// The touch at the title opens the main menu, whose entries use ids 100 to 103.
		touch(400, 340);
		tap(102);
	}

	@Test
	public void optionsFromTheTitleSetSpeedSoundAndVibrationButNotAutoRouting() {
		titleOptions();
		touch(565, 135); // the end of the game speed bar
		touch(475, 176); // sound
		touch(475, 216); // vibration
		touch(475, 256); // auto-routing
		touch(625, 95); // back
		// The four rows are touched in order before back. The asserts show that the end of the bar
		// gives speed 4 and that sound and vibration switch off. Touching the auto-routing row
		// from the title leaves it false. find(100) finding a view proves back returned to the
		// main menu.
		assertEquals(4, EngineStandIn.gameSpeed);
		assertFalse(EngineStandIn.soundOn);
		assertFalse(DBAdapter.getInstance().isSoundOn());
		assertEquals(0, EngineStandIn.vibration);
		assertFalse(EngineStandIn.autoRouting);
		assertNotNull(find(100));
	}

	@Test
	public void theAutoRoutingItemBuysItForTheSlotAndOptionsInPlaySwitchItOff() {
		play();
		// The item must be in inventory slot 3 before the menu opens so that page 5, tab 2 lists
		// it at position 3. Using it must mark auto-routing bought in the DB for index 0 and turn
		// it on.
		EngineStandIn.inven[3] = new Item(275, 1, true);
		page(5);
		tab(2);
		tap(3);
		tap(10060);
		assertTrue(DBAdapter.getInstance().isPurchaseAutoRouting(0));
		assertTrue(EngineStandIn.autoRouting);
		// Tab 5 and 1003 reach the options in play, where the same auto-routing row now switches
		// it off and the DB stores that.
		tab(5);
		tap(1003);
		touch(475, 256);
		touch(625, 95);
		assertFalse(EngineStandIn.autoRouting);
		assertFalse(DBAdapter.getInstance().isAutoRoutingOn(0));
	}

	@Test
	public void padCustomisingStoresTheDraggedPadAndItsAlphaForTheNextStart() throws Exception {
		titleOptions();
		touch(475, 296);
		DpadCustomizingView view = topmost(DpadCustomizingView.class);
		// The first drag is undone by reset, which must give back (720, 10). Only the second drag
		// is stored. With dx -100 and dy -50 it gives (720 - 100, 10 + 50) = (620, 60), so the
		// stored y grows as the finger moves up.
		drag(view.getFireRect(), -100, -50);
		touch(110, 78); // reset
		assertEquals(new Point(720, 10), view.getFirePosition());
		drag(view.getFireRect(), -100, -50);
		SeekBar alpha = topmost(SeekBar.class);
		int[] xy = new int[2];
		alpha.getLocationInWindow(xy);
		int track = alpha.getWidth() - alpha.getPaddingLeft() - alpha.getPaddingRight();
		// Touches 40 % along the bar's track, measured from its padded left edge in window
		// coordinates, half way down. The asserted 105 is the alpha this point yields.
		touch(xy[0] + alpha.getPaddingLeft() + track * 4 / 10, xy[1] + alpha.getHeight() / 2);
		touch(210, 78); // exit
		assertEquals(new Point(620, 60), DBAdapter.getInstance().getFirePosition());
		assertEquals(105, DBAdapter.getInstance().getAlpha());
		touch(475, 296);
		assertEquals(105, topmost(DpadCustomizingView.class).getButtonsAlpha());
		touch(210, 78);

		// Stopping and starting a new game rebuilds the pad from the DB. The fire button's left
		// and bottom margins must equal the stored (620, 60) and its background must carry alpha
		// 105.
		KingdomsHost.stop();
		KingdomsActivityTest.newGame(0);
		KingdomsActivityTest.chooseClass();
		View fire = find(10001);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fire.getLayoutParams();
		assertEquals(620, lp.leftMargin);
		assertEquals(60, lp.bottomMargin);
		assertEquals(105, fire.getBackground().getAlpha());
	}

	@Test
	public void helpFromTheTitleShowsItsTextsAndGoesBack() {
		KingdomsHost.start();
		touch(400, 340);
		tap(103);
		// The help screen replaces the main menu, so find(100) is null until back (10052) returns.
		assertTrue(screen().contains("\"Game Screen\""));
		assertNull(find(100));
		tap(10052);
		assertNotNull(find(100));
	}

	@Test
	public void quickSlotPopupsSetItemsAndSkillsInSetsAAndBAndThePadShowsAndTogglesThem() {
		play(); // potions in A 1
		page(2);
		tap(0);
		tap(10062);
		touch(380, 204); // A 3: the potions move there
		touch(273, 258); // B 1
		tap(10052);
		tab(3);
		tap(12);
		tap(1004);
		touch(432, 204); // A 4
		tap(10052);
		tap(10040);
		// qsType -1 is the emptied first slot. Type 0 with qsChk 0 is the potion at A 3 and,
		// through index 6, B 1. Type 2 is the skill set at A 4.
		assertEquals(-1, qsType[0]);
		assertEquals(0, qsType[2]);
		assertEquals(0, qsChk[2]);
		assertEquals(0, qsType[6]);
		assertEquals(2, qsType[3]);
		assertEquals(0, qsChk[3]);
		assertNull(icon(10010));
		assertNotNull(icon(10012));
		assertNotNull(icon(10013));
		// Icons 10010 to 10013 show the four slots of the active set. Touching the set switch
		// makes slotA false, so 10010 now shows B 1's potion and 10012 is empty.
		View ab = find(10016);
		int[] xy = new int[2];
		ab.getLocationInWindow(xy);
		touch(xy[0] + ab.getWidth() / 2, xy[1] + ab.getHeight() / 2);
		assertFalse(EngineStandIn.slotA);
		assertNotNull(icon(10010));
		assertNull(icon(10012));
	}

	@Test
	public void aPadKeyHeldWhenAMenuOpensIsReleased() {
		play();
		// press never sends ACTION_UP, so the key code held by the fire button (1115) or by the
		// pad's left tenth (1101) can only be cleared by opening the menu with 10030.
		press(find(10001), 0.5f);
		assertTrue(held.contains(1115));
		tap(10030);
		assertFalse(held.contains(1115));
		tap(10040);
		press(find(10000), 0.1f); // the left of the direction pad
		assertTrue(held.contains(1101));
		tap(10030);
		assertFalse(held.contains(1101));
	}

	static Object icon(int id) {
		// A null drawable means the slot shows no icon. The cast requires the id to belong to an
		// ImageView.
		return ((ImageView) find(id)).getDrawable();
	}

	/** Puts a finger down at the given share of the view's width, half way down, and leaves it there. */
	static void press(View v, float x) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		long t = SystemClock.uptimeMillis();
		KingdomsHost.activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t,
				MotionEvent.ACTION_DOWN, xy[0] + v.getWidth() * x, xy[1] + v.getHeight() / 2, 0));
		// Ten frames pass so the press reaches the engine before the caller checks held.
		frames(10);
	}

	/** Drags from the middle of r by (dx, dy). */
	static void drag(Rect r, int dx, int dy) {
		View decor = KingdomsHost.activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// DOWN, MOVE and UP share down time t, with event times 20 ms apart. Two frames after UP
		// let the view apply the move.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, r.centerX() + dx, r.centerY() + dy, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, r.centerX() + dx, r.centerY() + dy, 0));
		frames(2);
	}

	/** The topmost shown view of a type. */
	static <T extends View> T topmost(Class<T> type) {
		return topmost(KingdomsHost.activity.getWindow().getDecorView(), type);
	}

	/**
	 * Depth first, with children from last to first, since later children are drawn above earlier
	 * ones. A hidden view cuts off its whole subtree, and a matching group is returned only when
	 * none of its children match.
	 */
	private static <T extends View> T topmost(View v, Class<T> type) {
		if (!v.isShown())
			return null;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				T found = topmost(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return type.isInstance(v) ? type.cast(v) : null;
	}
}
