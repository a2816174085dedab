/*
 * Stores game options as rows of an SQLite table keyed by an integer option id, with each value
 * held as a big-endian byte blob built with ByteBuffer. The constructor creates the table and
 * inserts a default row for each id that has none yet, taking the default control positions from a
 * newly built Dpad. Setters encode a value and update the existing row, and getters read the blob
 * back and decode it. setValue only updates, so writes and reads both depend on the constructor
 * having seeded the row for that id.
 */
package ch.kingdoms.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.Log;

import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.android.dpad.Dpad;

import java.nio.ByteBuffer;

class OptionTable {
	/**
	 * Shared by every query here; the constructor runs CREATE_TABLE on it before any other access.
	 */
	private final SQLiteDatabase DB;

	private static final String DATABASE_TABLE_NAME = "option_values";
	private static final String CREATE_TABLE = //
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NAME //
					+ "(option_id integer, data blob)";

	public final static String KEY_OPTION_ID = "option_id";
	public final static String KEY_VALUE = "data";

	/**
	 * Values stored in the option_id column; initCol inserts a row for an id only when none
	 * matches, so each seeded id gets one row.
	 */
	private static final int ID_SOUND = 0;
	private static final int ID_AUTO_ROUTING = 1;
	private static final int ID_DIR_POSITION = 2;
	private static final int ID_FIRE_POSITION = 3;
	private static final int ID_SLOT_POSITIONS = 4;
	private static final int ID_ALPHA = 5;

	/**
	 * Per-slot pairs of purchased and enabled flags, reached for slots 0 to 3 through
	 * getAutoRoutingPurchaseId and getAutoRoutingOnId.
	 */
	private static final int ID_1ST_AUTO_ROUTING_PURCHASE = 10;
	private static final int ID_1ST_AUTO_ROUTING = 11;
	private static final int ID_2ND_AUTO_ROUTING_PURCHASE = 12;
	private static final int ID_2ND_AUTO_ROUTING = 13;
	private static final int ID_3RD_AUTO_ROUTING_PURCHASE = 14;
	private static final int ID_3RD_AUTO_ROUTING = 15;
	private static final int ID_4TH_AUTO_ROUTING_PURCHASE = 16;
	private static final int ID_4TH_AUTO_ROUTING = 17;

	public OptionTable(SQLiteDatabase db_, Context context) {
		DB = db_;
		DB.execSQL(CREATE_TABLE);

		// initialize if the program runs at first time(intall)
		initCol(ID_SOUND, intToByte(1));
		// Booleans are stored as a 4-byte int of 1 or 0, and the getters test for exactly 1.
		initCol(ID_AUTO_ROUTING, intToByte(0));

		// use dpad object as default value source
		Dpad dpad = new Dpad(context, DisplayInfo.getInstance(), null);

		initCol(ID_DIR_POSITION, pointToByteArray(dpad.getOriginDirPosition()));
		initCol(ID_FIRE_POSITION, pointToByteArray(dpad.getOriginFirePosition()));
		initCol(ID_SLOT_POSITIONS, pointArrayToByteArray(dpad.getOriginSlotPositions()));
		// 0xFF is 255, the largest 8-bit alpha.
		initCol(ID_ALPHA, intToByte(0xFF));

		initCol(ID_1ST_AUTO_ROUTING_PURCHASE, intToByte(0));
		initCol(ID_1ST_AUTO_ROUTING, intToByte(0));
		initCol(ID_2ND_AUTO_ROUTING_PURCHASE, intToByte(0));
		initCol(ID_2ND_AUTO_ROUTING, intToByte(0));
		initCol(ID_3RD_AUTO_ROUTING_PURCHASE, intToByte(0));
		initCol(ID_3RD_AUTO_ROUTING, intToByte(0));
		initCol(ID_4TH_AUTO_ROUTING_PURCHASE, intToByte(0));
		initCol(ID_4TH_AUTO_ROUTING, intToByte(0));

	}

	private byte[] pointArrayToByteArray(Point[] points) {
		// Integer.SIZE * 2 / Byte.SIZE is 32 * 2 / 8 = 8 bytes per point, x then y; three points
		// make a 24-byte blob.
		ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE * 2 / Byte.SIZE * points.length);
		for (Point point : points) {
			buffer.putInt(point.x);
			buffer.putInt(point.y);
		}
		return buffer.array();
	}

	private byte[] pointToByteArray(Point point) {
		ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE * 2 / Byte.SIZE);
		buffer.putInt(point.x);
		buffer.putInt(point.y);
		return buffer.array();
	}

	private byte[] intToByte(int integer) {
		// Four bytes in ByteBuffer's default big-endian order, so 1 is stored as {0, 0, 0, 1}.
		ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
		buffer.putInt(integer);
		return buffer.array();
	}

	/**
	 * Returns true when a row for optionId already exists and leaves it unchanged, so values saved
	 * earlier survive later constructions; otherwise it inserts the default and returns false.
	 */
	private boolean initCol(int optionId, byte[] value) {
		boolean isAlreadyInitialized = true;

		final Cursor cursor = DB.query(DATABASE_TABLE_NAME, null, //
				KEY_OPTION_ID + " = '" + optionId + "'", null, null, null, null);
		if (cursor.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_OPTION_ID, optionId);
			cv.put(KEY_VALUE, value);
			DB.insert(DATABASE_TABLE_NAME, null, cv);
			cursor.close();
			isAlreadyInitialized = false;
		}
		cursor.close();

		return isAlreadyInitialized;
	}

	/**
	 * Returns null when no row matches; the getters pass the result straight to ByteBuffer.wrap,
	 * so they require the row to exist.
	 */
	private byte[] getValue(int optionId) {
		byte[] reuslt = null;
		final Cursor cursor = DB.query(DATABASE_TABLE_NAME, new String[] { KEY_VALUE }, //
				KEY_OPTION_ID + " = '" + optionId + "'", null, null, null, null);
		if (cursor.moveToFirst()) {
			reuslt = cursor.getBlob(0);
		}
		cursor.close();

		return reuslt;
	}

	private boolean setValue(int optionId, byte[] value) {
		boolean success = false;

		ContentValues cv = new ContentValues();
		cv.put(KEY_VALUE, value);
		// update returns the number of rows changed, which is 0 when no row has this id; nothing
		// is inserted here, so the call then only logs the failure and returns false.
		if (DB.update(DATABASE_TABLE_NAME, cv, KEY_OPTION_ID + " = '" + optionId + "'", null) > 0) {
			Log.i("DB", "SAVE : " + optionId + ", " + value.toString());
			success = true;
		} else {
			Log.e("DB", "save failed. " + optionId + ", " + value.toString());
		}

		return success;
	}

	public void setSoundOn(boolean isOn) {
		setValue(ID_SOUND, intToByte(isOn ? 1 : 0));
	}

	public void setAutoRouting(boolean isOn) {
		setValue(ID_AUTO_ROUTING, intToByte(isOn ? 1 : 0));
	}

	public void setDirPosition(Point point) {
		setValue(ID_DIR_POSITION, pointToByteArray(point));
	}

	public void setFirePosition(Point point) {
		if (Consts.DEBUG) {
			Log.d("KD", point.toString());
		}
		setValue(ID_FIRE_POSITION, pointToByteArray(point));
	}

	public void setSlotPosition(Point[] points) {
		setValue(ID_SLOT_POSITIONS, pointArrayToByteArray(points));
	}

	public void setAlpha(int alpha) {
		setValue(ID_ALPHA, intToByte(alpha));
	}

	public boolean isSoundOn() {
		byte[] bytes = getValue(ID_SOUND);
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		return buffer.getInt() == 1;
	}

	public boolean isAutoRoutingOn() {
		byte[] bytes = getValue(ID_AUTO_ROUTING);
		ByteBuffer buffer = ByteBuffer.wrap(bytes);

		return buffer.getInt() == 1;
	}

	public Point getDirPosition() {
		ByteBuffer buffer = ByteBuffer.wrap(getValue(ID_DIR_POSITION));

		// Absolute reads at byte offsets 0 and 4, matching the x-then-y layout written by
		// pointToByteArray.
		return new Point(buffer.getInt(0), buffer.getInt(Integer.SIZE / Byte.SIZE * 1));
	}

	public Point getFirePosition() {
		ByteBuffer buffer = ByteBuffer.wrap(getValue(ID_FIRE_POSITION));

		return new Point(buffer.getInt(0), buffer.getInt(Integer.SIZE / Byte.SIZE * 1));
	}

	public Point[] getSlotPositions() {
		ByteBuffer buffer = ByteBuffer.wrap(getValue(ID_SLOT_POSITIONS));
		// The point count is the blob length over 8; a 24-byte blob gives 3 points, and point 2 is
		// read at offsets 16 and 20.
		Point[] points = new Point[buffer.capacity() / (Integer.SIZE * 2 / Byte.SIZE)];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point(buffer.getInt(Integer.SIZE * 2 / Byte.SIZE * i),
					buffer.getInt(Integer.SIZE * 2 / Byte.SIZE * i + Integer.SIZE / Byte.SIZE));
		}

		return points;
	}

	public int getAlpha() {
		ByteBuffer buffer = ByteBuffer.wrap(getValue(ID_ALPHA));
		return buffer.getInt();
	}

	/**
	 * Maps slots 0 to 3 to ids 10, 12, 14 and 16; any other slot gives -1, which matches no seeded
	 * row, so reads get null and writes update nothing.
	 */
	private int getAutoRoutingPurchaseId(int slotNum) {
		int id = -1;
		switch (slotNum) {
		case 0:
			id = ID_1ST_AUTO_ROUTING_PURCHASE;
			break;
		case 1:
			id = ID_2ND_AUTO_ROUTING_PURCHASE;
			break;
		case 2:
			id = ID_3RD_AUTO_ROUTING_PURCHASE;
			break;
		case 3:
			id = ID_4TH_AUTO_ROUTING_PURCHASE;
			break;
		default:
			break;
		}

		return id;
	}

	/**
	 * Maps slots 0 to 3 to ids 11, 13, 15 and 17; any other slot gives -1, handled the same way as
	 * by getAutoRoutingPurchaseId.
	 */
	private int getAutoRoutingOnId(int slotNum) {
		int id = -1;
		switch (slotNum) {
		case 0:
			id = ID_1ST_AUTO_ROUTING;
			break;
		case 1:
			id = ID_2ND_AUTO_ROUTING;
			break;
		case 2:
			id = ID_3RD_AUTO_ROUTING;
			break;
		case 3:
			id = ID_4TH_AUTO_ROUTING;
			break;
		default:
			break;
		}

		return id;
	}

	public boolean isPurchaseAutoRouting(int slotNum) {
		ByteBuffer buffer = ByteBuffer.wrap(getValue(getAutoRoutingPurchaseId(slotNum)));
		int result = buffer.getInt();
		return result == 1;
	}

	public boolean purchaseAutoRouting(int slotNum) {
		// Writes 1 as the purchased flag and returns whether the update changed a row.
		return setValue(getAutoRoutingPurchaseId(slotNum), intToByte(1));
	}

	public boolean isAutoRoutingOn(int slotNum) {
		ByteBuffer buffer = ByteBuffer.wrap(getValue(getAutoRoutingOnId(slotNum)));
		return buffer.getInt() == 1;
	}

	public boolean setAutoRouting(int slotNum, boolean isOn) {
		return setValue(getAutoRoutingOnId(slotNum), intToByte(isOn ? 1 : 0));
	}

}
