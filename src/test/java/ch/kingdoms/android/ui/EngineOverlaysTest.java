/*
 * Exercises overlays that the native side opens by calling NdkUiEventManager, KingdomsActivity and
 * ChGamePlayMessage callbacks directly. After each call the test advances the UI with frames(),
 * then checks views by id, shown text, game state and the event layer level. Each test starts with
 * play(), often followed by walkTo(), and sets EngineStandIn fields before making the calls;
 * KingdomsHost.stop() runs after every test. Submitted OpenFeint scores are read through
 * lastScore(), and shown() searches the decor view for a visible view of a given class.
 */
package ch.kingdoms.android.ui;

import static ch.kingdoms.android.ui.GameMenuUiTest.play;
import static ch.kingdoms.android.ui.GameMenuUiTest.state;
import static ch.kingdoms.android.ui.NpcScreensTest.shows;
import static ch.kingdoms.android.ui.NpcScreensTest.walkTo;
import static ch.kingdoms.kor.KingdomsActivityTest.field;
import static ch.kingdoms.kor.KingdomsHost.find;
import static ch.kingdoms.kor.KingdomsHost.frames;
import static ch.kingdoms.kor.KingdomsHost.key;
import static ch.kingdoms.kor.KingdomsHost.screen;
import static ch.kingdoms.kor.KingdomsHost.tap;
import static ch.kingdoms.kor.KingdomsHost.touch;
import static ch.kingdoms.ndk.EngineStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import ch.android.api.ui.ChCaptionView;
import ch.android.api.ui.ChGamePlayMessage;
import ch.android.api.ui.ChTypingAndScrollTextView;
import ch.android.api.ui.ChViewGen;
import ch.kingdoms.kor.KingdomsActivity;
import ch.kingdoms.kor.KingdomsHost;
import ch.kingdoms.ndk.EngineStandIn;
import ch.kingdoms.ndk.EngineStandIn.Item;
import ch.kingdoms.ndk.NdkUiEventManager;

import com.openfeint.api.OpenFeint;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The overlays the engine starts: each test calls the Java callbacks as the engine would. */
@RunWith(RobolectricTestRunner.class)
public class EngineOverlaysTest {

	@After
	public void stop() throws Exception {
		KingdomsHost.stop();
	}

	/**
	 * Gives the most recently submitted score; with no score submitted, get(-1) throws, so the
	 * test fails there.
	 */
	static OpenFeint.Score lastScore() {
		List<OpenFeint.Score> scores = OpenFeint.getSubmittedScores();
		return scores.get(scores.size() - 1);
	}

	@Test
	public void colosseumFightShowsItsResultAndOkLeaves() throws Exception {
		play();
		EngineStandIn.level = 20;
		walkTo(25);
		// The colosseum view with id 20001 must appear before any fight updates are sent.
		NdkUiEventManager.showColosseumView();
		frames(10);
		assertNotNull(find(20001));
		NdkUiEventManager.updateColosseumFightWaitFrm(0, 30);
		// States 2, 5 and 6 are sent in rising order with time and score updates between them; the
		// view with id 20002 is expected only after state 6.
		NdkUiEventManager.updateColosseumState(2);
		NdkUiEventManager.updateColosseumTimeAndScore(40, 120);
		EngineStandIn.inven[3] = new Item(30, 1, true);
		// The score set here, together with the item placed in inventory slot 3, is in place
		// before state 5, and the submitted leaderboard score must equal it below.
		EngineStandIn.colosseumScore = 120;
		NdkUiEventManager.updateColosseumState(5);
		NdkUiEventManager.updateColosseumFightScoreFrm(10, 20, 120);
		NdkUiEventManager.updateColosseumScore(300, 3, 0);
		NdkUiEventManager.updateColosseumState(6);
		frames(10);
		assertNotNull(find(20002));
		assertEquals("1116957", lastScore().leaderboardId);
		assertEquals(120, lastScore().score);
		// A touch at 400, 240 dismisses the result: the state returns to 11, both colosseum views
		// go away and the event layer level drops to 0.
		touch(400, 240);
		frames(10);
		assertEquals(11, state());
		assertNull(find(20001));
		assertNull(find(20002));
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}

	@Test
	public void dungeonRewardHidesThePadAndATapEndsIt() throws Exception {
		play();
		// inDungeon starts true so the check after the touch shows that the tap cleared it.
		EngineStandIn.inDungeon = true;
		walkTo(41);
		EngineStandIn.inven[3] = new Item(186, 1, true);
		NdkUiEventManager.showDungeonReward(3, 186, 1, 777);
		frames(10);
		// While the reward shows, the view with id 10001 is gone; it is expected back only some
		// frames after the tap.
		assertNull(find(10001));
		// 100 more frames pass before the score of 777 passed to showDungeonReward is checked as
		// submitted.
		frames(100);
		assertEquals("1117027", lastScore().leaderboardId);
		assertEquals(777, lastScore().score);
		touch(400, 240);
		assertFalse(EngineStandIn.inDungeon);
		assertEquals(0, ChViewGen.getEventLayerLevel());
		frames(10);
		assertNotNull(find(10001));
	}

	@Test
	public void raceCountsDownTakesTheButtonsAndShowsTheResult() throws Exception {
		play();
		walkTo(30);
		NdkUiEventManager.showRaceUi();
		// The count is sent as 9 and then 2, followed by the left button, after which the view
		// with id 50000 is expected.
		NdkUiEventManager.raceCountUpdate(9);
		frames(10);
		NdkUiEventManager.raceCountUpdate(2);
		NdkUiEventManager.showRaceLeftBtn();
		frames(10);
		assertNotNull(find(50000));
		// Tapping ids 101 and then 103 must leave raceSpeed at 2, which is fed back through
		// updateSpeed as the native side would do.
		tap(101);
		tap(103);
		assertEquals(2, EngineStandIn.raceSpeed);
		NdkUiEventManager.updateSpeed(EngineStandIn.raceSpeed);
		NdkUiEventManager.hideRaceDirBtns();
		frames(10);
		assertNull(find(103));
		// After the result the event layer level is 3, and 110 frames later it is 1; closeRaceUi
		// and closePopUp together bring it to 0.
		NdkUiEventManager.setRaceResult(true);
		frames(10);
		assertEquals(3, ChViewGen.getEventLayerLevel());
		frames(110);
		assertEquals(1, ChViewGen.getEventLayerLevel());
		NdkUiEventManager.closeRaceUi();
		NdkUiEventManager.closePopUp();
		frames(10);
		assertNull(find(101));
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}

	@Test
	public void huntingCounterPrisonBreakTimerAndStaffRollComeAndGo() throws Exception {
		play();
		NdkUiEventManager.showHuntingView();
		NdkUiEventManager.updateHuntingView(3, 2, 10);
		frames(10);
		// Ten frames after the update the counter is still not visible, but it is after 150 more,
		// so its appearance is delayed.
		assertFalse(NdkUiEventManager.s_huntingView.isShown());
		frames(150);
		assertTrue(NdkUiEventManager.s_huntingView.isShown());
		assertEquals(3, field(NdkUiEventManager.s_huntingView, "heroCnt"));
		// Calling showHuntingView again while the view exists removes it, leaving s_huntingView
		// null.
		NdkUiEventManager.showHuntingView();
		frames(10);
		assertNull(NdkUiEventManager.s_huntingView);

		// Two updates, 60 and then 59, must leave the view's time field at the later value.
		NdkUiEventManager.updatePrisionBreakTime(60, 90);
		NdkUiEventManager.updatePrisionBreakTime(59, 90);
		frames(10);
		assertTrue(NdkUiEventManager.s_prisonBreakTimeView.isShown());
		assertEquals(59, field(NdkUiEventManager.s_prisonBreakTimeView, "time"));
		NdkUiEventManager.closePrisonBreakTimeView();
		frames(10);
		assertNull(NdkUiEventManager.s_prisonBreakTimeView);

		// The staff roll raises the event layer level to 1 while it shows; closing it brings the
		// level back to 0.
		NdkUiEventManager.showStaffRollUi();
		frames(10);
		assertEquals(1, ChViewGen.getEventLayerLevel());
		NdkUiEventManager.updateStaffRollUi();
		NdkUiEventManager.closeStaffRollUi();
		frames(10);
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}

	@Test
	public void gameTipTypingAndScrollingTextAnswerTheEngine() throws Exception {
		play();
		walkTo(26);
		NdkUiEventManager.showGameTipPopUp();
		frames(10);
		assertTrue(shows("game tip"));
		// One touch closes the tip, and the state goes back to 11.
		touch(400, 240);
		assertEquals(11, state());

		walkTo(20);
		// Typing mode takes two strings through putString and then starts; scriptStep stays 0
		// until the text has finished.
		NdkUiEventManager.setTypingText();
		NdkUiEventManager.putString(text("once upon"));
		NdkUiEventManager.putString(text("a time"));
		NdkUiEventManager.startTypingAndScrollText();
		frames(10);
		View typing = shown(KingdomsHost.activity.getWindow().getDecorView(), ChTypingAndScrollTextView.class);
		assertEquals(0, EngineStandIn.scriptStep);
		int lastLineShown = 0;
		// Steps one frame at a time for 150 frames and records the furthest curIndex reached while
		// curLine is 1, so the check below proves the whole second line was typed out.
		for (int i = 0; i < 150; i++, frames(1))
			if ((Integer) field(typing, "curLine") == 1)
				lastLineShown = Math.max(lastLineShown, (Integer) field(typing, "curIndex"));
		assertEquals("a time".length(), lastLineShown);
		// Finishing the typed text advances scriptStep by one and takes the view off screen.
		assertEquals(1, EngineStandIn.scriptStep);
		assertNull(shown(KingdomsHost.activity.getWindow().getDecorView(), ChTypingAndScrollTextView.class));
		NdkUiEventManager.setScrollText();
		NdkUiEventManager.putString(text("the end"));
		NdkUiEventManager.startTypingAndScrollText();
		frames(10);
		// the scroll moves with time, drawn or not (Robolectric draws nothing by itself)
		View scroll = shown(KingdomsHost.activity.getWindow().getDecorView(), ChTypingAndScrollTextView.class);
		// Steps three frames at a time, up to 600 frames in all, until the scroll view is no
		// longer shown.
		for (int i = 0; i < 200 && scroll.isShown(); i++)
			frames(3);
		assertEquals(2, EngineStandIn.scriptStep);
		assertFalse(scroll.isShown());
	}

	/** The first shown view of this class under v. */
	static View shown(View v, Class<?> type) {
		// Depth-first search: a hidden view ends its branch with null, because nothing under a
		// hidden parent is shown, and a visible view of the type is returned; otherwise the
		// children are searched in order and the first hit wins.
		if (!v.isShown() || type.isInstance(v))
			return v.isShown() ? v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void captionShowsTheSpeakerAndAnswersTapsNpcNamesAndMessagesShow() throws Exception {
		play();
		walkTo(20);
		KingdomsActivity.updateCaption(true, 0, 5, 6, 3);
		KingdomsActivity.showSkipBtn();
		frames(10);
		// The caption view is reached as the parent of the view with id 100.
		ChCaptionView caption = (ChCaptionView) find(100).getParent();
		assertEquals("script text 5", caption.getCaptionText());
		// a line break with one letter after it makes a second line
		caption.showCaption(true, "script text 5\nx", 0, "speaker");
		// The line break is dropped from the text the caption reports, so both lines read back
		// joined.
		assertEquals("script text 5x", caption.getCaptionText());
		assertTrue(shows("\"speaker\""));
		assertNotNull(field(find(99), "characterBmp"));
		// After two taps on the view with id 99, scriptStep is 1; a tap on id 100 then leaves the
		// state at 11.
		tap(99);
		tap(99);
		assertEquals(1, EngineStandIn.scriptStep);
		tap(100);
		assertEquals(11, state());
		NdkUiEventManager.closeCaption();
		KingdomsActivity.hideSkipBtn();
		frames(10);
		assertNull(find(99));

		NdkUiEventManager.showNpcName(3, 200, 120);
		frames(10);
		assertTrue(shows("\"npc 3\""));
		NdkUiEventManager.closeNpcName();
		// The NPC name is closed before the map and item names pop up, so only those two must be
		// shown.
		ChGamePlayMessage.popUpMapName(text("area 1"));
		ChGamePlayMessage.popUpItemNameNative(text("item 1"));
		frames(10);
		assertTrue(shows("\"area 1\""));
		assertTrue(shows("\"item 1\""));
		assertFalse(shows("\"npc 3\""));
	}

	@Test
	public void dyingPlaysTheGameOverAndTheHeroWakesInTown() throws Exception {
		play();
		// With townPortal 2 and hp 1, pressing S against this monster moves the state to 18; after
		// the game-over the area must equal townPortal.
		EngineStandIn.townPortal = 2;
		EngineStandIn.hp = 1;
		EngineStandIn.meetMonster("ogre", 50, 100000);
		key(KeyEvent.KEYCODE_S);
		assertEquals(18, state());
		frames(10);
		assertEquals(1, ChViewGen.getEventLayerLevel());
		assertNull(find(10001));
		frames(100);
		assertEquals(11, state());
		assertEquals(2, EngineStandIn.area);
		// The m_hp field of the view with id 10080 must hold EngineStandIn.hp as it stands after
		// the hero wakes.
		assertEquals(EngineStandIn.hp, field(find(10080), "m_hp"));
		frames(10);
		assertNotNull(find(10001));
		assertEquals(0, ChViewGen.getEventLayerLevel());
	}
}
