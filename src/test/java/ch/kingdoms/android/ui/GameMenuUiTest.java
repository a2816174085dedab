/*
 * Plays a knight in slot 0 through the top bar and the tab menu. Each test checks EngineStandIn's
 * stats, inventory and equipment, the saved slot, the OpenFeint scores or the screen text. play,
 * tab, page and state are shared helpers, and other test classes start from play and read state.
 * page opens the hero panel before touching a tab, so tab on its own works only while the tab menu
 * is already open.
 */
package ch.kingdoms.android.ui;

import static ch.kingdoms.kor.KingdomsActivityTest.field;
import static ch.kingdoms.kor.KingdomsHost.find;
import static ch.kingdoms.kor.KingdomsHost.screen;
import static ch.kingdoms.kor.KingdomsHost.tap;
import static ch.kingdoms.kor.KingdomsHost.touch;
import static ch.kingdoms.ndk.EngineStandIn.equip;
import static ch.kingdoms.ndk.EngineStandIn.inven;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import ch.android.api.ui.ChStatusInfoView;

import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.kor.KingdomsActivityTest;
import ch.kingdoms.kor.KingdomsHost;
import ch.kingdoms.ndk.EngineStandIn;
import ch.kingdoms.ndk.EngineStandIn.Item;
import ch.kingdoms.ndk.NdkUiEventManager;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The top bar and the six pages of the tab menu, in play as a knight. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuUiTest {

	@After
	public void stop() throws Exception {
		KingdomsHost.stop();
	}

	/** A knight in play in slot 0, who carries potions (0), his sword (1, worn) and armour (2, worn). */
	static void play() {
		KingdomsActivityTest.newGame(0);
		KingdomsActivityTest.chooseClass();
	}

	/** Touches tab i of the tab menu: 0 status, 1 equipment, 2 items, 3 skills, 4 quests, 5 system. */
	static void tab(int i) {
		// Tabs sit 84 pixels apart starting at x 190, so tab 5, system, is touched at x 610, y
		// 406.
		touch(190 + 84 * i, 406);
	}

	static int state() {
		return NdkUiEventManager.getMainState();
	}

	/** Opens the tab menu on the status page (the hero panel), then page i. */
	static void page(int i) {
		tap(10080);
		if (i != 0)
			tab(i);
	}

	@Test
	public void topBarButtonsOpenTheirScreenOnceTheEngineIsInTheGamePopupState() {
		play();
		tap(10030);
		// The quests button puts the engine in state 13 before its page lists quest 101.
		assertEquals(13, state());
		assertTrue(screen().contains("QuestElement #1 \"quest 101\""));
		tap(10040);
		assertEquals(11, state());
		tap(10080);
		assertTrue(screen().contains("\"Stat Point 0\""));
		tap(10040);
		tap(10033);
		assertTrue(screen().contains("ChTextSlimButton #100 \"menu 144\""));
		tap(10052);
		assertEquals(11, state());
		assertNull(find(100));
	}

	@Test
	public void quickSaveWritesTheSlotAndSendsTheScore() {
		play();
		EngineStandIn.exp = 42;
		assertNull(DBAdapter.getInstance().getData("save0"));
		tap(10032);
		// The quick save writes save0 and submits 1042 with exp at 42, a score that here is exp
		// plus 1000.
		assertNotNull(DBAdapter.getInstance().getData("save0"));
		List<OpenFeint.Score> scores = OpenFeint.getSubmittedScores();
		assertEquals("1116937", scores.get(scores.size() - 1).leaderboardId);
		assertEquals(1042, scores.get(scores.size() - 1).score);
		assertEquals(11, state());
	}

	@Test
	public void worldMapNamesAnAreaOpensItsMapOnASecondTapAndNamesItsSubAreas() {
		play();
		tap(10031);
		assertEquals(13, state());
		touch(345, 203); // tile 23
		assertTrue(screen().contains("\"area 0\""));
		// A second touch on the same tile opens that area's map, where tile 11 names a sub area.
		touch(345, 203);
		touch(289, 180); // tile 11
		assertTrue(screen().contains("\"sub area 0\""));
		tap(10052);
		touch(401, 249); // tile 45, on the world map again
		assertTrue(screen().contains("\"area 1\""));
		tap(10052);
		assertEquals(11, state());
	}

	@Test
	public void statusPageSpendsPointsWhileThereAreAnyAndAsksToKeepThemOnLeaving() throws Exception {
		play();
		EngineStandIn.statPoints = 1;
		page(0);
		Bitmap badge = (Bitmap) field(EngineOverlaysTest.shown(KingdomsHost.activity.getWindow().getDecorView(),
				ChStatusInfoView.class), "classBmp");
		assertTrue(badge.sameAs(BitmapFactory.decodeResource(KingdomsHost.activity.getResources(),
				R.drawable.class_knight_txt)));
		// With one stat point, two taps raise str only once, to 9, and leave no points.
		tap(100);
		tap(100);
		assertEquals(9, EngineStandIn.str);
		assertEquals(0, EngineStandIn.statPoints);
		tab(1);
		assertFalse(screen().contains("EquipItemButton"));
		// Leaving with the point spent asks first. Answering with 10050 keeps str at 9 and opens
		// equipment, whose title image is then checked.
		tap(10050);
		assertEquals(9, EngineStandIn.str);
		assertTrue(screen().contains("EquipItemButton"));
		ImageView title = (ImageView) field(StaticTabMenu.getInstance(KingdomsHost.activity, null, null), "titleView");
		assertEquals(KingdomsHost.activity.getResources().getDrawable(R.drawable.equipment_txt).getConstantState(),
				title.getDrawable().getConstantState());

		EngineStandIn.statPoints = 1;
		tab(0);
		tap(103);
		assertEquals(3, EngineStandIn.intel);
		tap(10040);
		// Answering with 10051 undoes the spend: intel goes back from 3 to 2, the point returns
		// and the menu closes to state 11.
		tap(10051);
		assertEquals(2, EngineStandIn.intel);
		assertEquals(1, EngineStandIn.statPoints);
		assertEquals(11, state());
	}

	@Test
	public void classFiveMayNotOpenEquipmentItemsOrSkillsAndClassSixNotSkills() {
		play();
		EngineStandIn.job = 5;
		page(0);
		// Job 5 gets the menu 70 refusal on equipment, items and skills, each dismissed by the
		// centre touch before the next tab.
		for (int i = 1; i <= 3; i++) {
			tab(i);
			assertTrue(screen().contains("\"menu 70\""));
			touch(400, 240);
		}
		tap(10040);
		EngineStandIn.job = 6;
		page(1);
		assertTrue(screen().contains("EquipItemButton"));
		tab(3);
		assertTrue(screen().contains("\"menu 70\""));
	}

	@Test
	public void equipmentPageFillsEachSlotFromItsListWithAStatPreview() {
		play();
		// Each row holds slot, x, y and item number. The item goes to inven[3 + slot], so slot 6
		// uses inven[9], touched at 265/273.
		int[][] slots = {{0, 195, 147, 20}, {1, 195, 210, 21}, {2, 195, 273, 30}, {3, 335, 147, 10},
				{4, 335, 210, 22}, {5, 335, 273, 30}, {6, 265, 273, 23}};
		for (int[] s : slots)
			inven[3 + s[0]] = new Item(s[3], 1, true);
		page(1);
		for (int[] s : slots) {
			touch(s[1], s[2]);
			touch(s[1], s[2]);
			// In slots 1, 3 and 5 the new item is the list's second row, so row 1 is picked there
			// and row 0 everywhere else.
			int row = s[0] == 1 || s[0] == 3 || s[0] == 5 ? 1 : 0;
			tap(row);
			if (s[0] == 0)
				assertTrue(screen().contains("TextView \"17\"")); // DEF 14 with the helmet's 3
			tap(row);
			tap(10061);
			// The slot must now wear the new item; for example, equip[2] becomes 5.
			assertEquals(3 + s[0], equip[s[0]]);
		}
	}

	@Test
	public void aWizardsWeaponSlotListsHisOrbs() {
		play();
		EngineStandIn.job = 3;
		// Item 13 is the first row of a wizard's weapon slot, at index 0.
		inven[3] = new Item(13, 1, true);
		page(1);
		touch(335, 147);
		touch(335, 147);
		tap(0);
		tap(0);
		tap(10061);
		assertEquals(3, equip[3]);
	}

	@Test
	public void equipmentAboveTheHeroLevelIsRefusedAndDeletingAsksFirst() {
		play();
		inven[3] = new Item(84, 1, true);
		page(1);
		touch(335, 147);
		touch(335, 147);
		tap(1);
		tap(1);
		tap(10061);
		// Item 84 in the weapon slot is refused with the level message, and the sword, inven[1],
		// stays worn.
		assertTrue(screen().contains("level is too low"));
		touch(400, 240);
		assertEquals(1, equip[3]);
		tap(1);
		tap(1);
		tap(10063);
		// Deleting asks first: 10051 keeps the item and 10050 removes it. After that, row 0 is the
		// sword again.
		tap(10051);
		assertNotNull(inven[3]);
		tap(10063);
		tap(10050);
		assertNull(inven[3]);
		tap(0); // the sword's preview
		assertTrue(screen().contains("TextView \"28 ~ 32\""));
	}

	@Test
	public void itemsPageUsesEquipsPutsARingLeftOrRightDeletesAndFilters() throws Exception {
		play();
		EngineStandIn.hp = 10;
		inven[3] = new Item(20, 1, true);
		inven[4] = new Item(30, 1, true);
		page(2);
		tap(0);
		tap(10060);
		// The potion raises hp from 10 to 60 and brings the count to 4, and the top bar's view
		// 10010 shows the same 4.
		assertEquals(60, EngineStandIn.hp);
		assertEquals(4, inven[0].count);
		tap(10040);
		assertEquals(4, field(find(10010), "count"));
		page(2);
		tap(3);
		tap(10061);
		assertEquals(3, equip[0]);
		tap(4);
		tap(10061);
		// The ring, inven[4], goes into equip[5] once tap 2 picks its side.
		tap(2);
		assertEquals(4, equip[5]);
		tap(1001); // sword, armour and helmet; rings have their own filter
		assertNotNull(find(2));
		assertNull(find(3));
		tap(1003);
		assertNotNull(find(0));
		assertNull(find(1));
		tap(0);
		tap(10063);
		tap(10051);
		assertNotNull(inven[0]);
		tap(10063);
		tap(10050);
		assertNull(inven[0]);
	}

	@Test
	public void itemsPageIdentifiesThenOpensAndResetsASocket() {
		play();
		inven[3] = new Item(5, 1, true);
		inven[4] = new Item(20, 1, false);
		inven[5] = new Item(70, 1, true);
		inven[6] = new Item(71, 1, true);
		page(2);
		// The scroll at row 3, used on list row 0, identifies inven[4].
		tap(3);
		tap(10060);
		tap(0);
		assertTrue(inven[4].identity);
		tap(10064);
		assertTrue(screen().contains("\"menu 57\""));
		touch(400, 240);
		tap(4); // the socket open scroll, now that the identify scroll is used up
		tap(10060);
		tap(2); // the helmet, after the sword and the armour
		assertEquals(1, inven[4].sockets);
		// After the socket is opened, the scroll at row 4 used on row 0 and confirmed resets
		// sockets to 0 and uses up inven[6].
		tap(10064);
		touch(400, 240);
		tap(4);
		tap(10060);
		tap(0);
		tap(10050);
		assertEquals(0, inven[4].sockets);
		assertNull(inven[6]);
	}

	@Test
	public void itemsPageGamblesForASetPieceTheWholeSetAndAnotherRing() {
		play();
		inven[3] = new Item(276, 1, true);
		inven[4] = new Item(277, 1, true);
		inven[5] = new Item(74, 1, true);
		inven[6] = new Item(30, 1, true);
		page(2);
		tap(3);
		tap(10060);
		// Item 276 turns into set piece 80 in place. Item 277 then fills the inventory up to five
		// pieces numbered 80 to 83.
		assertEquals(80, inven[3].num);
		tap(4);
		tap(10060);
		int pieces = 0;
		for (Item it : inven)
			pieces += it != null && it.num >= 80 && it.num <= 83 ? 1 : 0;
		assertEquals(5, pieces);
		tap(5);
		tap(10060);
		// Ring 74 at row 5 turns ring 30 into 31 and is used up.
		assertEquals(31, inven[6].num);
		assertNull(inven[5]);
	}

	@Test
	public void skillsPageSpendsASkillPointOnAnUnlockedSkillOnly() throws Exception {
		play();
		page(3);
		// Skill 13 offers no spend button 1005 but skill 12 does, and one point takes that skill
		// to level 1.
		tap(13);
		assertNull(find(1005));
		tap(12);
		tap(1005);
		tap(10050);
		assertEquals(1, EngineStandIn.actSkillLvs[0]);
		assertEquals(0, EngineStandIn.aSkillPoints);
		tap(10040);
		assertFalse(((boolean[]) field(find(10080), "icons"))[7]); // the hero panel's skill-point alarm
	}

	@Test
	public void questsPageShowsASubQuestAndGivesItUp() {
		play();
		tap(10030);
		tap(1);
		assertTrue(screen().contains("quest 101 explain"));
		tap(10000);
		tap(10050);
		// Giving up sets quests[1] to 0 and drops quest 101 from the page.
		assertEquals(0, EngineStandIn.quests[1]);
		assertFalse(screen().contains("quest 101"));
	}

	@Test
	public void systemPageSavesShowsHelpAndSettingsAndGoesBackToTheMainMenu() {
		play();
		page(5);
		// Save shows menu 72 and writes save0 at once.
		tap(1000);
		assertTrue(screen().contains("\"menu 72\""));
		assertNotNull(DBAdapter.getInstance().getData("save0"));
		touch(400, 240);
		tap(1002);
		assertTrue(screen().contains("\"Game Screen\""));
		tap(10052);
		tap(1003);
		assertTrue(screen().contains("ChBackAnimationButton at 625/95"));
		touch(625, 95);
		// Going back to the main menu after confirming ends in state 2 with view 100 shown.
		tap(1005);
		tap(10050);
		assertEquals(2, state());
		assertNotNull(find(100));
	}
}
