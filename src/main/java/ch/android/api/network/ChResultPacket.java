/*
 * Carries one server result: a result code fixed at construction, three ordered lists of strings,
 * ChTime values and ChNetworkItemData, and a separate raw byte payload set with setData. The add
 * methods fill the lists and the getters read them back by index. The lists and the payload are
 * independent, so an index in one list says nothing about another. getAllItemdatas turns the item
 * list into one byte array with a leading count, and toString prints the string list.
 */
package ch.android.api.network;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ChResultPacket {
	/**
	 * Result codes run consecutively by one, from 10000 for RESULT_SUCCESS up to 10036 for
	 * RESULT_LACK_POINT, so each value names exactly one outcome.
	 */
	public final static int RESULT_SUCCESS = 10000;
	public final static int RESULT_MEMBER = 10001;
	public final static int RESULT_NEW_MEMBNER = 10002;
	public final static int RESULT_BANNED_MEMBER = 10003;
	public final static int RESULT_FAIL = 10004;
	public final static int RESULT_DB_ERROR = 10005;
	public final static int RESULT_DUPLICATE_ID = 10006;
	public final static int RESULT_BANNED_TEXT = 10007;
	public final static int RESULT_NOT_REGISTERED = 10008;
	public final static int RESULT_NO_EVENT = 10009;

	public final static int RESULT_EXCEED_MAX_DEPOSIT = 10010;
	public final static int RESULT_LOW_GAME_VERSION = 10011;
	public final static int RESULT_LACK_FENCE = 10012;
	public final static int RESULT_INVEN_FULL = 10013;
	public final static int RESULT_INVEN_SUCCESS = 10014;

	public final static int RESULT_RECEIVER_INVEN_FULL = 10015;
	public final static int RESULT_NO_EQUAL_ITEM = 10016;
	public final static int RESULT_EXCEED_NUM_ITEMS = 10017;
	public final static int RESULT_EXCEED_MAX_SELL_PRICE = 10018;
	public static final int RESULT_EXCEED_MAX_SELL_ITEM = 10019;

	public final static int RESULT_NETWORK_INVEN_FULL = 10020;
	public final static int RESULT_NOT_SELLING = 10021;
	public final static int RESULT_SOLD_OUT = 10022;
	public final static int RESULT_LACK_NETWORK_FENCE = 10023;

	public final static int RESULT_EXCEED_RECEIVER_FENCE = 10024;
	public final static int RESULT_GIFT_SELF = 10025;
	public final static int RESULT_NOT_EXIST_RECEIVER = 10026;
	public final static int RESULT_OVERWRITE = 10027;

	public final static int RESULT_NO_DATA = 10028;
	public final static int RESULT_UNKNOWN = 10029;
	public final static int RESULT_LOW_SCORE = 10030;
	public final static int RESULT_YOUR_ITEM = 10031;

	public final static int RESULT_LACK_YOUR_ITEMS = 10032;
	public final static int RESULT_RETURN_TO_INVEN = 10033;
	public final static int RESULT_ALREADY_AGREE = 10034;
	public final static int RESULT_NETWORK_DISCONNECTED = 10035;

	public final static int RESULT_LACK_POINT = 10036;

	/**
	 * Set once in the constructor; any int is accepted, including values outside the constants
	 * above.
	 */
	private final int RESULT;
	private final ArrayList<String> datas;
	private final ArrayList<ChTime> times;
	private final ArrayList<ChNetworkItemData> items;

	/**
	 * Null until setData is called; the constructor does not touch it.
	 */
	private byte[] saveData;

	public ChResultPacket(final int _result) {
		RESULT = _result;
		datas = new ArrayList<String>();
		times = new ArrayList<ChTime>();
		items = new ArrayList<ChNetworkItemData>();
	}

	public int getResult() {
		return RESULT;
	}

	public int getDataSize() {
		return datas.size();
	}

	public void add(final String _data) {
		datas.add(_data);
	}

	/**
	 * An index equal to or past the list size returns the four-letter text "null", not a null
	 * reference; getTime and getItemData instead throw for out-of-range indexes.
	 */
	public String get(final int _index) {
		if (_index >= getDataSize()) {
			return "null";
		} else {
			return datas.get(_index);
		}
	}

	public int getTimeCount() {
		return times.size();
	}

	public void addTime(final ChTime _time) {
		times.add(_time);
	}

	public ChTime getTime(final int _index) {
		return times.get(_index);
	}

	public int getItemCount() {
		return items.size();
	}

	public void addItem(final ChNetworkItemData _item) {
		items.add(_item);
	}

	public ChNetworkItemData getItemData(final int _index) {
		return items.get(_index);
	}

	// One count byte followed by every item's bytes; null when there are no items.
	public byte[] getAllItemdatas() {
		// The count is the list size masked to its low eight bits and stored in a single byte.
		final byte allItemCount = (byte) (items.size() & 0xff);
		if (allItemCount > 0) {
			// The size is the first item's byte length times the count plus one, e.g. three items
			// of 10 bytes each give 31 bytes: the count byte, then the items in list order.
			final ByteBuffer byteBuffer = ByteBuffer.allocate(items.get(0).getBytesWithDbIndex().length
					* allItemCount + 1);
			byteBuffer.put(allItemCount);
			for (final ChNetworkItemData item : items) {
				byteBuffer.put(item.getBytesWithDbIndex());
			}
			return byteBuffer.array();
		} else {
			return null;
		}
	}

	public void setData(final byte[] _saveData) {
		saveData = _saveData;
	}

	public byte[] getData() {
		return saveData;
	}

	@Override
	public String toString() {
		// Each string is followed by a newline, so an empty list yields an empty string and two
		// entries a and b give a, newline, b, newline.
		final StringBuffer strBuffer = new StringBuffer();
		for (final String str : datas) {
			strBuffer.append(str);
			strBuffer.append("\n");
		}
		return strBuffer.toString();
	}

}
