package ch.kingdoms.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import ch.android.api.util.DisplayInfo;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.ndk.data.SaveSlotInfo;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineStandInTest {

	@Test
	public void textTablesReachTheLastIndexReadAndASaveComesBackFromTheDbAsASlotInfo() {
		NdkTextLoader.init();
		assertEquals("menu 297", NdkTextLoader.getGameMenuTxt(297));
		assertEquals("network 208", NdkTextLoader.getNetworkTxt(208));
		assertEquals("option 90", NdkTextLoader.getOptionTxt(90));

		Application app = RuntimeEnvironment.getApplication();
		DisplayInfo.getInstance((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		NdkFileManager.init(DBAdapter.init(app));
		EngineStandIn.reset();
		NdkUiEventManager.startNewGame(3);
		NdkInputManager.callNativeHandleCletKeyEvent(1000, 1101);
		NdkInputManager.callNativeHandleCletKeyEvent(1000, 1115);
		assertTrue(NdkUiEventManager.saveGame());

		assertNotNull(DBAdapter.getInstance().getData("save3"));
		SaveSlotInfo[] infos = NdkUiEventManager.getSaveSlotInfos();
		assertFalse(infos[0].exist);
		assertTrue(infos[3].exist);
		assertEquals(3, infos[3].classType);
		assertEquals(1, infos[3].classLv);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), infos[3].year);
	}
}
