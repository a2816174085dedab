/*
 * Keeps one identifier string in the row whose name is 0, creating it on first demand. getValue
 * reads that row; if it is missing, it inserts a new value through setValue and queries again. The
 * value is the decimal form of the most significant 64 bits of a random UUID.
 */
package ch.kingdoms.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.android.api.util.Consts;

import java.util.UUID;

public class UuidTable {

	private final SQLiteDatabase m_db;

	private static final String DATABASE_TABLE_NAME = "uuid_table";
	private static final String CREATE_TABLE = //
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NAME //
					+ "(name integer, value varchar)";

	public final static String KEY_NAME = "name";
	public final static String KEY_DATA = "value";

	public UuidTable(SQLiteDatabase db_) {
		m_db = db_;
		m_db.execSQL(CREATE_TABLE);
		if (Consts.DEBUG) {
			printTable();
		}
	}

	/**
	 * Visits each row and reads both columns without keeping or printing them.
	 */
	public void printTable() {

		final Cursor cursor = m_db.query(//
				DATABASE_TABLE_NAME, null, null, null, null, null, null);
		final int size = cursor.getCount();
		for (int i = 0; i < size; ++i) {
			cursor.moveToPosition(i);
			cursor.getInt(0);
			cursor.getString(1);
		}
		cursor.close();
	}

	public String getValue() {

		String result = null;
		Cursor cursor = m_db.query(DATABASE_TABLE_NAME, new String[] { KEY_DATA }, //
				KEY_NAME + " = '0'", null, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();

			// When the insert fails the method returns null, and no row is created.
			if (!setValue()) {
				Log.e("DB", "LOAD : SELECT : UUID load is failed");
				return result;
			}
			cursor = m_db.query(DATABASE_TABLE_NAME, new String[] { KEY_DATA }, //
					KEY_NAME + " = '0'", null, null, null, null);
		}
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);

			if (Consts.DEBUG) {
				Log.i("DB", "LOAD : SELECT : UUID : " + result);
			}
		}
		cursor.close();

		return result;
	}

	private synchronized boolean setValue() {

		boolean success = false;

		ContentValues cv = new ContentValues();
		// Only 64 of the UUID's 128 bits are kept, and a negative long is written with a leading
		// minus sign.
		String data = String.valueOf(UUID.randomUUID().getMostSignificantBits());
		cv.put(KEY_NAME, 0);
		cv.put(KEY_DATA, data);
		// SQLiteDatabase.insert returns -1 on error and the new row id otherwise.
		if (m_db.insert(DATABASE_TABLE_NAME, null, cv) > -1) {
			if (Consts.DEBUG) {
				Log.i("DB", "SAVE : INSERT : UUID " + data);
			}
			success = true;
		}

		return success;
	}
}
