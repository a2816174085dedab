/*
 * Holds one inventory item in a fixed binary layout and converts it between that layout and Java
 * fields. Records come from a ChDataInput through the public stream constructor, which reads a
 * leading 4-byte database index, or through newInstanceWithoutDbIndex, which reads no index and
 * sets DB_INDEX to -1. Records can also be built from an Inven.Item or as a placeholder with no
 * arguments. getBytes writes the record back without the index and getBytesWithDbIndex writes it
 * with the index, so both parsing constructors and getBytes must list the fields in the same order
 * and widths.
 */
package ch.android.api.network;

import ch.kingdoms.ndk.data.Inven;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ChNetworkItemData {
	/**
	 * Database index, or -1 when the record was built locally or parsed without an index.
	 */
	private final int DB_INDEX;
	private final int ITEM_NUM;
	private final byte IS_IDENFIED;
	private final byte MAIN_TYPE;
	private final byte SUB_TYPE1;
	private final byte SUB_TYPE2;
	private final byte SUB_TYPE3;
	private final int COUNT;
	private final int MAX_COUNT;
	private final byte UPGRADE_LEVEL;
	/**
	 * When parsed, the fields ending in _USHORT hold unsigned 16-bit values from 0 to 65535, kept
	 * in int so that values above 32767 stay positive.
	 */
	private final int UPGRADE_DATA_USHORT;
	private final byte BLOCK_RATE;
	private final int OPTION_BOX_WIDTH_USHORT;
	private final int OPTION_BOX_HEIGHT_USHORT;
	private final int UNDEFINED_OPTION_BOX_WIDTH_USHORT;
	private final byte NUM_OPTION;
	/**
	 * Every constructor allocates 32 entries, independent of NUM_OPTION, and all 32 are read and
	 * written whether or not they are in use.
	 */
	private final short OPTIONS[];
	private final byte EXIST_FIRST_SOCKET;
	private final byte FIRST_SOCKET_MAIN_TYPE;
	private final byte FIRST_SOCKET_SUB_TYPE;
	private final int FIRST_SOCKET_DATA_USHORT;
	private final byte EXIST_SECOND_SOCKET;
	private final byte SECOND_SOCKET_MAIN_TYPE;
	private final byte SECOND_SOCKET_SUB_TYPE;
	private final int SECOND_SOCKET_DATA_USHORT;
	private final byte DUMMY1;
	private final byte DUMMY2;

	
	/**
	 * Reads the same layout as the public stream constructor minus the leading 4-byte index, which
	 * is the form getBytes produces.
	 */
	public static ChNetworkItemData newInstanceWithoutDbIndex(ChDataInput _dataInput) throws IOException {
		ChNetworkItemData item = new ChNetworkItemData(-1, _dataInput);
		return item;
	}
	
	/**
	 * 사용자 기본 아이템 생성용
	 */
	public ChNetworkItemData(Inven.Item item, int quantity) {
		// Items built here carry DB_INDEX -1. The narrowing casts to byte keep only the low 8
		// bits, so a mainType of 300 becomes 44.
		DB_INDEX = -1;
		ITEM_NUM = item.num;
		IS_IDENFIED = (byte) (item.identity ? 1 : 0);
		MAIN_TYPE = (byte) item.mainType;
		SUB_TYPE1 = (byte) item.subType;
		SUB_TYPE2 = (byte) item.secondSubType;
		SUB_TYPE3 = (byte) item.thirdSubType;
		COUNT = quantity;
		// MAX_COUNT is 1 for main type 1 and 99 for every other main type.
		MAX_COUNT = (item.mainType == 1) ? 1 : 99;
		UPGRADE_LEVEL = (byte) item.upgradeLv;
		UPGRADE_DATA_USHORT = item.upLv;
		BLOCK_RATE = (byte) item.upBlockNum;
		// The three option box dimensions are fixed at 1 rather than taken from the item.
		OPTION_BOX_WIDTH_USHORT = 1;
		OPTION_BOX_HEIGHT_USHORT = 1;
		UNDEFINED_OPTION_BOX_WIDTH_USHORT = 1;
		NUM_OPTION = (byte) item.equipOptionCount;
		OPTIONS = new short[32];

		// Copies exactly 32 entries, so item.equipOption must hold at least 32 elements or this
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 32; i++) {
			OPTIONS[i] = item.equipOption[i];
		}

		EXIST_FIRST_SOCKET = (byte) (item.firstExist ? 1 : 0);
		FIRST_SOCKET_MAIN_TYPE = (byte) (item.firstSocketMainType);
		FIRST_SOCKET_SUB_TYPE = (byte) (item.firstSocketSubType);
		FIRST_SOCKET_DATA_USHORT = (item.firstSocketData);
		EXIST_SECOND_SOCKET = (byte) ((item.secondExist) ? 1 : 0);
		SECOND_SOCKET_MAIN_TYPE = (byte) (item.secondSocketMainType);
		SECOND_SOCKET_SUB_TYPE = (byte) (item.secondSocketSubType);
		SECOND_SOCKET_DATA_USHORT = (item.secondSocketData);

		DUMMY1 = 0;
		DUMMY2 = 0;
	}

	private ChNetworkItemData(int _dbIndex, ChDataInput _dataInput) throws IOException {
		DB_INDEX = _dbIndex;
		// With ChNetwork as the input, these fields span 104 bytes. The item number, five type
		// bytes and two counts take 17 bytes, the upgrade, block and option box data bring the
		// total to 28, the options add 64, and the sockets and the two trailing bytes add 12.
		ITEM_NUM = _dataInput.readInt();
		IS_IDENFIED = _dataInput.readByte();
		MAIN_TYPE = _dataInput.readByte();
		SUB_TYPE1 = _dataInput.readByte();
		SUB_TYPE2 = _dataInput.readByte();
		SUB_TYPE3 = _dataInput.readByte();
		COUNT = _dataInput.readInt();
		MAX_COUNT = _dataInput.readInt();
		UPGRADE_LEVEL = _dataInput.readByte();
		UPGRADE_DATA_USHORT = _dataInput.readUnsignedShort();
		BLOCK_RATE = _dataInput.readByte();
		OPTION_BOX_WIDTH_USHORT = _dataInput.readUnsignedShort();
		OPTION_BOX_HEIGHT_USHORT = _dataInput.readUnsignedShort();
		UNDEFINED_OPTION_BOX_WIDTH_USHORT = _dataInput.readUnsignedShort();
		NUM_OPTION = _dataInput.readByte();
		OPTIONS = new short[32];

		for (int i = 0; i < 32; i++) {
			OPTIONS[i] = _dataInput.readShort();
		}

		EXIST_FIRST_SOCKET = _dataInput.readByte();
		FIRST_SOCKET_MAIN_TYPE = _dataInput.readByte();
		FIRST_SOCKET_SUB_TYPE = _dataInput.readByte();
		FIRST_SOCKET_DATA_USHORT = _dataInput.readUnsignedShort();
		EXIST_SECOND_SOCKET = _dataInput.readByte();
		SECOND_SOCKET_MAIN_TYPE = _dataInput.readByte();
		SECOND_SOCKET_SUB_TYPE = _dataInput.readByte();
		SECOND_SOCKET_DATA_USHORT = _dataInput.readUnsignedShort();

		DUMMY1 = _dataInput.readByte();
		DUMMY2 = _dataInput.readByte();
	}

	/**
	 * DataInput 에서 아이템 정보를 읽고 바로 생성할 경우
	 */
	public ChNetworkItemData(ChDataInput _dataInput) throws IOException {
		// Reads the 4-byte index first, so the stream must carry 4 more bytes per item than
		// newInstanceWithoutDbIndex reads; this is the layout getBytesWithDbIndex produces.
		DB_INDEX = _dataInput.readInt();

		ITEM_NUM = _dataInput.readInt();
		IS_IDENFIED = _dataInput.readByte();
		MAIN_TYPE = _dataInput.readByte();
		SUB_TYPE1 = _dataInput.readByte();
		SUB_TYPE2 = _dataInput.readByte();
		SUB_TYPE3 = _dataInput.readByte();
		COUNT = _dataInput.readInt();
		MAX_COUNT = _dataInput.readInt();
		UPGRADE_LEVEL = _dataInput.readByte();
		UPGRADE_DATA_USHORT = _dataInput.readUnsignedShort();
		BLOCK_RATE = _dataInput.readByte();
		OPTION_BOX_WIDTH_USHORT = _dataInput.readUnsignedShort();
		OPTION_BOX_HEIGHT_USHORT = _dataInput.readUnsignedShort();
		UNDEFINED_OPTION_BOX_WIDTH_USHORT = _dataInput.readUnsignedShort();
		NUM_OPTION = _dataInput.readByte();
		OPTIONS = new short[32];

		for (int i = 0; i < 32; i++) {
			OPTIONS[i] = _dataInput.readShort();
		}

		EXIST_FIRST_SOCKET = _dataInput.readByte();
		FIRST_SOCKET_MAIN_TYPE = _dataInput.readByte();
		FIRST_SOCKET_SUB_TYPE = _dataInput.readByte();
		FIRST_SOCKET_DATA_USHORT = _dataInput.readUnsignedShort();
		EXIST_SECOND_SOCKET = _dataInput.readByte();
		SECOND_SOCKET_MAIN_TYPE = _dataInput.readByte();
		SECOND_SOCKET_SUB_TYPE = _dataInput.readByte();
		SECOND_SOCKET_DATA_USHORT = _dataInput.readUnsignedShort();

		DUMMY1 = _dataInput.readByte();
		DUMMY2 = _dataInput.readByte();
	}

	/**
	 * Placeholder record in which every field is 1, including all 32 options, except DB_INDEX,
	 * which is -1, and the two trailing bytes, which are 0.
	 */
	public ChNetworkItemData() {
		DB_INDEX = -1;
		ITEM_NUM = 1;
		IS_IDENFIED = 1;
		MAIN_TYPE = 1;
		SUB_TYPE1 = 1;
		SUB_TYPE2 = 1;
		SUB_TYPE3 = 1;
		COUNT = 1;
		MAX_COUNT = 1;
		UPGRADE_LEVEL = 1;
		UPGRADE_DATA_USHORT = 1;
		BLOCK_RATE = 1;
		OPTION_BOX_WIDTH_USHORT = 1;
		OPTION_BOX_HEIGHT_USHORT = 1;
		UNDEFINED_OPTION_BOX_WIDTH_USHORT = 1;
		NUM_OPTION = 1;
		OPTIONS = new short[32];

		for (int i = 0; i < 32; i++) {
			OPTIONS[i] = 1;
		}

		EXIST_FIRST_SOCKET = 1;
		FIRST_SOCKET_MAIN_TYPE = 1;
		FIRST_SOCKET_SUB_TYPE = 1;
		FIRST_SOCKET_DATA_USHORT = 1;
		EXIST_SECOND_SOCKET = 1;
		SECOND_SOCKET_MAIN_TYPE = 1;
		SECOND_SOCKET_SUB_TYPE = 1;
		SECOND_SOCKET_DATA_USHORT = 1;

		DUMMY1 = 0;
		DUMMY2 = 0;
	}

	/**
	 * Prepends DB_INDEX as a big-endian int to the getBytes result, so the output is 4 bytes
	 * longer and can be parsed by the public stream constructor.
	 */
	public byte[] getBytesWithDbIndex() {
		byte[] bytes = getBytes();
		ByteBuffer b = ByteBuffer.allocate(bytes.length + 4);

		b.putInt(DB_INDEX);
		b.put(bytes);

		return b.array();
	}
	public byte[] getBytes() {
		// The buffer is sized to the 104-byte layout counted in the parsing constructors.
		// ByteBuffer writes ints and shorts big-endian by default, which matches what
		// DataInputStream reads on the other side.
		ByteBuffer b = ByteBuffer.allocate(4 + 100);

		b.putInt(ITEM_NUM);
		b.put(IS_IDENFIED);
		b.put(MAIN_TYPE);
		b.put(SUB_TYPE1);
		b.put(SUB_TYPE2);
		b.put(SUB_TYPE3);
		b.putInt(COUNT);
		b.putInt(MAX_COUNT);
		b.put(UPGRADE_LEVEL);

		byte[] upgradeDataBytes = ChByte.toShortBytes(UPGRADE_DATA_USHORT);
		b.put(upgradeDataBytes);
		b.put(BLOCK_RATE);

		byte[] optionBoxWidthBytes = ChByte.toShortBytes(OPTION_BOX_WIDTH_USHORT);
		b.put(optionBoxWidthBytes);

		byte[] optionBoxHeightBytes = ChByte.toShortBytes(OPTION_BOX_HEIGHT_USHORT);
		b.put(optionBoxHeightBytes);

		byte[] undefinedOptionBoxWIDTHBytes = ChByte.toShortBytes(UNDEFINED_OPTION_BOX_WIDTH_USHORT);
		b.put(undefinedOptionBoxWIDTHBytes);

		b.put(NUM_OPTION);

		// All 32 options are written even beyond NUM_OPTION, so the record length stays fixed.
		for (int i = 0; i < 32; i++) {
			b.putShort(OPTIONS[i]);
		}

		b.put(EXIST_FIRST_SOCKET);
		b.put(FIRST_SOCKET_MAIN_TYPE);
		b.put(FIRST_SOCKET_SUB_TYPE);

		byte[] firstSocketDataBytes = ChByte.toShortBytes(FIRST_SOCKET_DATA_USHORT);
		b.put(firstSocketDataBytes);

		b.put(EXIST_SECOND_SOCKET);
		b.put(SECOND_SOCKET_MAIN_TYPE);
		b.put(SECOND_SOCKET_SUB_TYPE);

		byte[] secondSocketDataBytes = ChByte.toShortBytes(SECOND_SOCKET_DATA_USHORT);
		b.put(secondSocketDataBytes);

		b.put(DUMMY1);
		b.put(DUMMY2);

		// array() returns the whole backing array, so the result is always 104 bytes long.
		return b.array();
	}

	@Override
	public String toString() {
		// Logs only some of the fields: index, item number, the four type bytes, count, second
		// socket data and the two trailing bytes.
		String txt;
		txt = DB_INDEX + ", " + ITEM_NUM + ", " + MAIN_TYPE + ", " + SUB_TYPE1 + ", " + SUB_TYPE2 + ", " + SUB_TYPE3 + ", " + COUNT
				+ ", " + SECOND_SOCKET_DATA_USHORT + ", " + DUMMY1 + ", " + DUMMY2;
		return txt;
	}
	
	public final int getDB_INDEX() {
		return DB_INDEX;
	}

	public final int getITEM_NUM() {
		return ITEM_NUM;
	}

	public final byte getIS_IDENFIED() {
		return IS_IDENFIED;
	}

	public final byte getMAIN_TYPE() {
		return MAIN_TYPE;
	}

	public final byte getSUB_TYPE1() {
		return SUB_TYPE1;
	}

	public final byte getSUB_TYPE2() {
		return SUB_TYPE2;
	}

	public final byte getSUB_TYPE3() {
		return SUB_TYPE3;
	}

	public final int getCOUNT() {
		return COUNT;
	}

	public final int getMAX_COUNT() {
		return MAX_COUNT;
	}

	public final byte getUPGRADE_LEVEL() {
		return UPGRADE_LEVEL;
	}

	public final int getUPGRADE_DATA_USHORT() {
		return UPGRADE_DATA_USHORT;
	}

	public final byte getBLOCK_RATE() {
		return BLOCK_RATE;
	}

	public final int getOPTION_BOX_WIDTH_USHORT() {
		return OPTION_BOX_WIDTH_USHORT;
	}

	public final int getOPTION_BOX_HEIGHT_USHORT() {
		return OPTION_BOX_HEIGHT_USHORT;
	}

	public final int getUNDEFINED_OPTION_BOX_WIDTH_USHORT() {
		return UNDEFINED_OPTION_BOX_WIDTH_USHORT;
	}

	public final byte getNUM_OPTION() {
		return NUM_OPTION;
	}

	/**
	 * _index must be 0 to 31, and NUM_OPTION does not limit which entries can be read.
	 */
	public final short getOPTION(int _index) {
		return OPTIONS[_index];
	}

	public final byte getEXIST_FIRST_SOCKET() {
		return EXIST_FIRST_SOCKET;
	}

	public final byte getFIRST_SOCKET_MAIN_TYPE() {
		return FIRST_SOCKET_MAIN_TYPE;
	}

	public final byte getFIRST_SOCKET_SUB_TYPE() {
		return FIRST_SOCKET_SUB_TYPE;
	}

	public final int getFIRST_SOCKET_DATA_USHORT() {
		return FIRST_SOCKET_DATA_USHORT;
	}

	public final byte getEXIST_SECOND_SOCKET() {
		return EXIST_SECOND_SOCKET;
	}

	public final byte getSECOND_SOCKET_MAIN_TYPE() {
		return SECOND_SOCKET_MAIN_TYPE;
	}

	public final byte getSECOND_SOCKET_SUB_TYPE() {
		return SECOND_SOCKET_SUB_TYPE;
	}

	public final int getSECOND_SOCKET_DATA_USHORT() {
		return SECOND_SOCKET_DATA_USHORT;
	}

	public final byte getDUMMY1() {
		return DUMMY1;
	}

	public final byte getDUMMY2() {
		return DUMMY2;
	}

}
