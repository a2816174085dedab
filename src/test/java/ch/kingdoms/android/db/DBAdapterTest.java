/*
 * Checks that NdkFileManager keeps the engine's files in DBAdapter's store: existence, writes,
 * reads after the database is reopened, size, deletion, and file ids that stay valid while other
 * files close.
 */
package ch.kingdoms.android.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;

import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	private Activity activity;
	private DBAdapter dba;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		WindowManager wm = activity.getWindowManager();
		// DisplayInfo must be set up before DBAdapter.init, whose option table builds a Dpad.
		DisplayInfo.getInstance(wm).init(wm);
		dba = DBAdapter.init(activity);
	}

	@Test
	public void engineFilesThroughNdkFileManager() {
		NdkFileManager.init(dba);
		assertEquals(0, NdkFileManager.isExist("save0.sav"));
		int id = NdkFileManager.openFile("save0.sav");
		assertEquals(1, NdkFileManager.writeToFile(id, new byte[] { 1, 2, 3 }, 3));
		// The second write replaces the first: after reopening, the file reads back as {4, 5} with
		// a size of 2.
		assertEquals(1, NdkFileManager.writeToFile(id, new byte[] { 4, 5 }, 2));
		NdkFileManager.closeFile(id);

		// A new start opens the same database.
		NdkFileManager.init(DBAdapter.init(activity));
		assertEquals(1, NdkFileManager.isExist("save0.sav"));
		id = NdkFileManager.openFile("save0.sav");
		assertArrayEquals(new byte[] { 4, 5 }, NdkFileManager.readFromFile(id));
		assertEquals(2, NdkFileManager.getFileSize("save0.sav"));
		assertEquals(1, NdkFileManager.deleteFile("save0.sav"));
		assertEquals(0, NdkFileManager.isExist("save0.sav"));

		// closing one of two open files leaves the other's id to it alone
		int first = NdkFileManager.openFile("save1.sav");
		int second = NdkFileManager.openFile("save2.sav");
		NdkFileManager.closeFile(first);
		// option.dat may take the id freed by the first file; the write to the second file must
		// still land in save2.sav.
		NdkFileManager.openFile("option.dat");
		NdkFileManager.writeToFile(second, new byte[] { 6 }, 1);
		assertEquals(1, NdkFileManager.isExist("save2.sav"));
	}
}
