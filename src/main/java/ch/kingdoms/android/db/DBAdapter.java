/*
 * Owns one SQLite database, opened at init and shared through a static instance. Raw blobs and
 * purchase flags are handled here with parameterized queries; the options and the id go to table
 * objects built on the same connection. The name column is the primary key in both tables, so
 * writes use replace and each name holds at most one row.
 */
package ch.kingdoms.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

/**
 * The app's SQLite store: the options (OptionTable), the generated id (UuidTable), named data
 * blobs (the engine's save files and the other keys) and the purchase flags. The UI, GL and banner
 * threads share the one instance, so every method is synchronized.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "kingdoms.db";

	private static final String DATA_TABLE_NAME = "data_table";
	private static final String CREATE_DATA_TABLE = //
			"CREATE TABLE IF NOT EXISTS " + DATA_TABLE_NAME //
					+ "(name text primary key not null, data blob)";

	private static final String PURCHASE_TABLE_NAME = "purchase_table";
	private static final String CREATE_PURCHASE_TABLE = //
			"CREATE TABLE IF NOT EXISTS " + PURCHASE_TABLE_NAME //
					+ "(name text primary key not null, purchased integer)";

	public final static String KEY_NAME = "name";
	public final static String KEY_DATA = "data";
	public final static String KEY_PURCHASED = "purchased";

	/**
	 * Each init call replaces this, and anyone holding an earlier instance keeps using that
	 * instance's connection.
	 */
	private static DBAdapter s_instance;

	private final SQLiteDatabase DB;
	private final OptionTable OPTION_TABLE;
	private final UuidTable UUID_TABLE;

	/**
	 * Opens the database and makes it the shared instance. Call it on the UI thread after
	 * DisplayInfo.getInstance(WindowManager), because OptionTable builds a Dpad for its defaults.
	 */
	public static synchronized DBAdapter init(Context context) {
		s_instance = new DBAdapter(context);
		return s_instance;
	}

	/**
	 * Null until init has run.
	 */
	public static synchronized DBAdapter getInstance() {
		return s_instance;
	}

	private DBAdapter(Context context) {
		// MODE_PRIVATE keeps the file to this app; an existing file is opened rather than
		// recreated, so stored data survives restarts.
		DB = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// IF NOT EXISTS makes these statements harmless on every open after the first.
		DB.execSQL(CREATE_DATA_TABLE);
		DB.execSQL(CREATE_PURCHASE_TABLE);
		// OptionTable gets the same connection, so its rows live in this same file.
		OPTION_TABLE = new OptionTable(DB, context);
		UUID_TABLE = new UuidTable(DB);
	}

	/**
	 * @return The data stored under <code>_name</code>, or null when there is none.
	 */
	public synchronized byte[] getData(String _name) {
		byte[] result = null;
		// The primary key allows at most one matching row, so only the first row is read.
		final Cursor cursor = DB.query(DATA_TABLE_NAME, new String[] { KEY_DATA }, //
				KEY_NAME + " = ?", new String[] { _name }, null, null, null);
		if (cursor.moveToFirst()) {
			result = cursor.getBlob(0);
		}
		// The cursor is closed on both paths, whether or not a row was found.
		cursor.close();

		return result;
	}

	/**
	 * Stores <code>_data</code> under <code>_name</code>, replacing what was there.
	 */
	public synchronized boolean setData(String _name, byte[] _data) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, _name);
		cv.put(KEY_DATA, _data);
		// replace is insert-or-replace on the name key, so a second call for the same name
		// overwrites the blob; -1 means the row could not be written.
		return DB.replace(DATA_TABLE_NAME, null, cv) != -1;
	}

	/**
	 * @return false when nothing was stored under <code>_name</code>.
	 */
	public synchronized boolean deleteData(String _name) {
		// delete returns the number of rows removed, which is 0 or 1 here.
		return DB.delete(DATA_TABLE_NAME, KEY_NAME + " = ?", new String[] { _name }) > 0;
	}

	/**
	 * @return true once <code>_name</code> ("COLOSSEUM", "WARPGATE") was set purchased.
	 */
	public synchronized boolean isPurchased(String _name) {
		boolean result = false;
		final Cursor cursor = DB.query(PURCHASE_TABLE_NAME, new String[] { KEY_PURCHASED }, //
				KEY_NAME + " = ?", new String[] { _name }, null, null, null);
		if (cursor.moveToFirst()) {
			// Any stored value other than 1 reads as not purchased.
			result = (cursor.getInt(0) == 1);
		}
		cursor.close();

		return result;
	}

	/**
	 * Writes 1 or 0 under the name, replacing any earlier flag; returns false only when the write
	 * fails.
	 */
	public synchronized boolean setPurchase(String _name, boolean _isPurchased) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, _name);
		cv.put(KEY_PURCHASED, _isPurchased ? 1 : 0);
		return DB.replace(PURCHASE_TABLE_NAME, null, cv) != -1;
	}

	/**
	 * The option accessors below only wrap the OptionTable call in this object's lock.
	 */
	public synchronized boolean isSoundOn() {
		return OPTION_TABLE.isSoundOn();
	}

	public synchronized void setSoundOn(boolean isOn) {
		OPTION_TABLE.setSoundOn(isOn);
	}

	public synchronized boolean isAutoRoutingOn(int slotNum) {
		return OPTION_TABLE.isAutoRoutingOn(slotNum);
	}

	public synchronized boolean setAutoRouting(int slotNum, boolean isOn) {
		return OPTION_TABLE.setAutoRouting(slotNum, isOn);
	}

	public synchronized boolean isPurchaseAutoRouting(int slotNum) {
		return OPTION_TABLE.isPurchaseAutoRouting(slotNum);
	}

	public synchronized boolean purchaseAutoRouting(int slotNum) {
		return OPTION_TABLE.purchaseAutoRouting(slotNum);
	}

	public synchronized Point getDirPosition() {
		return OPTION_TABLE.getDirPosition();
	}

	public synchronized void setDirPosition(Point point) {
		OPTION_TABLE.setDirPosition(point);
	}

	public synchronized Point getFirePosition() {
		return OPTION_TABLE.getFirePosition();
	}

	public synchronized void setFirePosition(Point point) {
		OPTION_TABLE.setFirePosition(point);
	}

	public synchronized Point[] getSlotPositions() {
		return OPTION_TABLE.getSlotPositions();
	}

	public synchronized void setSlotPosition(Point[] points) {
		OPTION_TABLE.setSlotPosition(points);
	}

	public synchronized int getAlpha() {
		return OPTION_TABLE.getAlpha();
	}

	public synchronized void setAlpha(int alpha) {
		OPTION_TABLE.setAlpha(alpha);
	}
}
