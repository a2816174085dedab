/*
 * Starts the app under Robolectric and walks the title, main menu, new game, class choice, save
 * and continue, checking NdkUiEventManager's main state and EngineStandIn fields. The public
 * static helpers newGame, chooseClass and field are shared with the other UI tests, which call
 * newGame before chooseClass. saveAndLeave ends at the main menu so that the next taps hit its
 * entries.
 */
package ch.kingdoms.kor;

import static ch.kingdoms.kor.KingdomsHost.find;
import static ch.kingdoms.kor.KingdomsHost.frames;
import static ch.kingdoms.kor.KingdomsHost.key;
import static ch.kingdoms.kor.KingdomsHost.screen;
import static ch.kingdoms.kor.KingdomsHost.tap;
import static ch.kingdoms.kor.KingdomsHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ch.kingdoms.ndk.EngineStandIn;
import ch.kingdoms.ndk.NdkUiEventManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KingdomsActivityTest {

	@After
	public void stop() throws Exception {
		KingdomsHost.stop();
	}

	/** Title, then the main menu's New game and the slot list. */
	public static void newGame(int slot) {
		KingdomsHost.start();
		touch(400, 340);
		tap(100);
		// Picks the entry at this index in the slot list.
		tap(slot);
	}

	/** Class selection: OK, then yes. */
	public static void chooseClass() {
		// Touches OK on the class screen and confirms with 10050. Twenty frames then pass so play
		// has started before the caller looks.
		touch(399, 367);
		tap(10050);
		frames(20);
	}

	/** Quick save, then System's way back to the main menu. */
	static void saveAndLeave() {
		tap(10032);
		// Posts the unset-game event directly instead of tapping through System, then gives 20
		// frames to reach the main menu.
		NdkUiEventManager.postUnSetGame();
		frames(20);
	}

	/**
	 * Reads a field declared on the object's own class even if it is private. A field that is only
	 * inherited throws NoSuchFieldException.
	 */
	public static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void startShowsTheTitleAndATapOpensTheMainMenu() {
		KingdomsHost.start();
		assertEquals(1, NdkUiEventManager.getMainState());
		assertNull(find(100));
		touch(400, 340);
		for (int id = 100; id <= 103; id++)
			assertNotNull(screen(), find(id));
	}

	@Test
	public void newGameOnAnEmptySlotChoosesAClassAndPlaysWithTheHeroOnTheHud() throws Exception {
		newGame(2);
		// State 16 holds while the class screen is up and 11 once play starts. The touch at (530,
		// 210) changes the script shown from 20 to 21 and picks the class later seen as job 1.
		assertEquals(16, NdkUiEventManager.getMainState());
		assertTrue(screen().contains("\"script 20\""));
		touch(530, 210);
		assertTrue(screen(), screen().contains("\"script 21\""));
		chooseClass();
		assertEquals(11, NdkUiEventManager.getMainState());
		assertEquals(1, EngineStandIn.job);
		View hud = find(10080);
		assertEquals(EngineStandIn.level, field(hud, "m_lv"));
		assertEquals(EngineStandIn.hp, field(hud, "m_hp"));
		assertNotNull(find(10030));
	}

	@Test
	public void newGameOnAUsedSlotAsksBeforeOverwriting() {
		newGame(0);
		chooseClass();
		saveAndLeave();
		tap(100);
		tap(0);
		// A used slot asks first. 10051 declines and returns to state 2. Choosing slot 0 again and
		// confirming reaches class choice at 16.
		assertNotNull(find(10051));
		tap(10051);
		assertEquals(2, NdkUiEventManager.getMainState());
		tap(0);
		tap(10050);
		assertEquals(16, NdkUiEventManager.getMainState());
	}

	@Test
	public void continueLoadsTheSlotThatWasSaved() {
		newGame(1);
		touch(269, 210);
		chooseClass();
		// Money is set before the save and cleared after, so 4321 after Continue can only come
		// from the loaded slot.
		EngineStandIn.money = 4321;
		saveAndLeave();
		EngineStandIn.money = 0;
		tap(101);
		tap(1);
		assertEquals(11, NdkUiEventManager.getMainState());
		assertEquals(3, EngineStandIn.job);
		assertEquals(4321, EngineStandIn.money);
	}

	@Test
	public void hardwareKeysAndThePadReachTheEngine() {
		newGame(0);
		chooseClass();
		EngineStandIn.meetMonster("slime", 1, 1000);
		// The monster starts at 1000 HP, and the S key and then the fire button must each lower it
		// further.
		key(KeyEvent.KEYCODE_S);
		int afterKey = EngineStandIn.monsterHp;
		assertTrue(afterKey < 1000);
		View fire = find(10001);
		int[] xy = new int[2];
		fire.getLocationInWindow(xy);
		touch(xy[0] + fire.getWidth() / 2, xy[1] + fire.getHeight() / 2);
		assertTrue(EngineStandIn.monsterHp < afterKey);

		// a finger that slides from the pad's top to its centre lets go of up
		View pad = find(10000);
		pad.getLocationInWindow(xy);
		View decor = KingdomsHost.activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		int x = xy[0] + pad.getWidth() / 2;
		// The finger lands 5 pixels below the pad's top edge and holds a key. The slide to the
		// centre must release every held key before any UP is sent.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, xy[1] + 5, 0));
		frames(2);
		assertFalse(EngineStandIn.held.isEmpty());
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, xy[1] + pad.getHeight() / 2, 0));
		frames(2);
		assertTrue(EngineStandIn.held.isEmpty());
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, xy[1] + pad.getHeight() / 2, 0));
	}
}
