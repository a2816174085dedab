/*
 * Builds binary request packets for a game server and turns the server's replies into
 * ChResultPacket objects delivered to a caller-supplied listener. Each create method constructs
 * one inner ChPacket subclass, and nothing goes on the wire until the caller passes a ChNetwork to
 * sendPacket. That call runs the subclass's send, which encodes its fields into a payload and
 * wraps it with create. The shared final send then writes the bytes and reads the reply in the
 * same call, so each request is a blocking write followed by a read. ChPacket.onResult parses the
 * reply header, and the subclass's onResponse maps the server's result code and body to a client
 * code and values.
 */
package ch.kingdoms.android.network;

import android.app.Activity;
import android.util.Log;

import ch.android.api.network.ChByte;
import ch.android.api.network.ChDataInput;
import ch.android.api.network.ChNetwork;
import ch.android.api.network.ChNetworkItemData;
import ch.android.api.network.ChResultPacket;
import ch.android.api.network.ChTime;
import ch.android.api.util.Consts;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Groups byte codes that callers pass into requests together with one factory method per request
 * type. Every request class is an inner, non-static class, so it can only be built through an
 * instance of this factory. Through that enclosing instance the requests also read
 * ANDROID_TELECOM.
 */
public class ChPacketFactory {

	/***
	 * class 
	 */
	public static final byte CLASS_KNIGHT = 3;
	public static final byte CLASS_WARRIOR = 4;
	public static final byte CLASS_ARCHER = 5;
	public static final byte CLASS_MAGE = 6;

	/**
	 * Fixed telecom byte (4) that RegisterMember, InfoUpdateRequest and InquireRankList write into
	 * their payloads. It is an instance field, so the requests reach it through their enclosing
	 * factory rather than statically.
	 */
	private final byte ANDROID_TELECOM = 4; 
	/**
	 * Event selectors for createInquireEventRank; InquireEvents sends the chosen one as the only
	 * byte of its payload.
	 */
	public static final byte CURRENT_EVENT = 3;
	public static final byte PREVIOUS_EVENT = 4;
	/**
	 * Values for the one-byte rank type that RegisterRank, InquireRank and InquireRankList write
	 * right after the phone number, or after the counts in the rank-list request.
	 */
	public static final byte RANK_TYPE_TOTAL = 3;
	public static final byte RANK_TYPE_ARENA1 = 4;
	public static final byte RANK_TYPE_ARENA2 = 5;
	public static final byte RANK_TYPE_ARENA3 = 6;
	public static final byte RANK_TYPE_ARENA4 = 7;
	public static final byte RANK_TYPE_ARENA5 = 8;
	public static final byte RANK_TYPE_ARENA6 = 9;
	public static final byte RANK_TYPE_ARENA7 = 10;
	public static final byte RANK_TYPE_ARENA8 = 11;

	/**
	 * Values for the single notice-type byte that ShowNotice appends after the phone number.
	 */
	public static final byte NOTICE_TYPE_TOTAL = 2;
	public static final byte NOTICE_TYPE_RANK = 3;
	public static final byte NOTICE_TYPE_ARENA = 4;
	
	/**
	 * Values for the search-type byte that InquireRank and InquireRankList write right after the
	 * rank type.
	 */
	public static final byte SEARCH_TYPE_TOTAL = 2;
	public static final byte SEARCH_TYPE_TELECOM = 3;
	public static final byte SEARCH_TYPE_CLASS= 4;
	public static final byte SEARCH_TYPE_EVENT = 5;
	public static final byte SEARCH_TYPE_PREVIOUS_EVENT = 6;
	
 	/**
 	 * Values for the order byte, which InquireRankList writes as the last byte of its 11-byte
 	 * payload.
 	 */
 	public static final byte ORDER_ASCENDING = 3;
 	public static final byte ORDER_DESCENDING = 4;
 	
 	public static final byte DELETE_ALL_DATA = -1;
 	
 	/**
 	 * SmsAgreement's onResponse compares the byte returned on code 0 against SMS_AGREEMENT_YES;
 	 * the same values are what callers pass as the agreement byte.
 	 */
 	public static final byte SMS_AGREEMENT_YES = 0;
 	public static final byte SMS_AGREEMENT_NO = 1;
 	
	/**
	 * Values for the order byte written by the auction searches right after their option byte.
	 */
	public static final byte AUCTION_ORDER_LATEST = 3;
	public static final byte AUCTION_ORDER_EXPENSIVE = 4;
	public static final byte AUCTION_ORDER_CHEAP = 5;

	/**
	 * Called at most once per sent request with the decoded result. When sending or reading fails,
	 * it gets a packet with code 10035. It is not called at all when onResponse returns null, when
	 * the listener is null, or for Disconnect.
	 */
	public interface OnResultListener {
		public void onResult(ChResultPacket _chPacket);
	}

	/**
	 * The Activity argument is not stored, so the factory holds no state besides the telecom byte.
	 */
	public ChPacketFactory(Activity _activity) {
	}

	/**
	 * Each create method only builds the request object with its arguments; the caller must still
	 * call sendPacket on it with a connected ChNetwork.
	 */
	public Connect createConnect(OnResultListener _orl, String _phoneNumber) {
		return new Connect(_orl, _phoneNumber);
	}

	public Disconnect createDisconnect(OnResultListener _orl, String _phoneNumber) {
		return new Disconnect(_orl, _phoneNumber);
	}

	/**
	 * Member registration; _userId is later encoded as UTF-16 while the phone number and device
	 * are encoded with ChByte.valueOfMBCS.
	 */
	public RegisterMember createRegisterMember(OnResultListener _orl,
			String _phoneNumber, String _userId, String _device, int _version) {
		return new RegisterMember(_orl, _phoneNumber, _userId, _device, _version);
	}

	public Synchronize createSynchronize(OnResultListener _orl, String _phoneNumber) {
		return new Synchronize(_orl, _phoneNumber);
	}

	public InfoUpdateRequest createInfoUpdateRequest(OnResultListener _orl,
			String _phoneNumber, String _device, int _version) {
		return new InfoUpdateRequest(_orl, _phoneNumber, _device, _version);
	}

	/**
	 * _score is stored once but written as five consecutive ints in the RegisterRank payload.
	 */
	public RegisterRank createRegisterRank(OnResultListener _orl,
			String _phoneNumber, byte _rankType, byte _class, int _score) {
		return new RegisterRank(_orl, _phoneNumber, _rankType, _class, _score);
	}

	public InquireRank createInquireRank(OnResultListener _orl, String _phoneNumber, byte _rankType, byte _searchType, byte _class) {
		return new InquireRank(_orl, _phoneNumber, _rankType, _searchType, _class);
	}
	
	/**
	 * Builds the same InquireRank as createInquireRank with the same five arguments; both send
	 * main type 1001, sub type 113.
	 */
	public InquireRank createMyRank(OnResultListener _orl, String _phoneNumber, byte _rankType, byte _searchType, byte _class){
		return new InquireRank(_orl, _phoneNumber, _rankType, _searchType, _class);
	}
	

	/**
	 * Arguments are stored as given and sent in the fixed order rank, high count, low count, rank
	 * type, search type, telecom, class, order.
	 */
	public InquireRankList createInquireRankList(OnResultListener _orl,
			String _phoneNumber, int _rank, byte _highCount, byte _lowCount,
			byte _rankType, byte _searchType, byte _class, byte _order) {
		return new InquireRankList(_orl, _phoneNumber, _rank, _highCount,
				_lowCount, _rankType, _searchType, _class, _order);
	}

	public InquireEvents createInquireEventRank(OnResultListener _orl,
			String _phoneNumber, byte _eventType) {
		return new InquireEvents(_orl, _phoneNumber, _eventType);
	}

	public ShowFence createShowFence(OnResultListener _orl, String _phoneNumber) {
		return new ShowFence(_orl, _phoneNumber);
	}

	public DepositFence createDepositFence(OnResultListener _orl,
			String _phoneNumber, int _money) {
		return new DepositFence(_orl, _phoneNumber, _money);
	}

	public DrawFence createDrawFence(OnResultListener _orl,
			String _phoneNumber, int _money) {
		return new DrawFence(_orl, _phoneNumber, _money);
	}

	public ShowNetworkInven createNetworkInven(OnResultListener _orl,
			String _phoneNumber) {
		return new ShowNetworkInven(_orl, _phoneNumber);
	}

	/**
	 * The item is serialized through ChNetworkItemData.getBytes only when send runs, not here.
	 */
	public DepositItem createDepositItem(OnResultListener _orl,
			String _phoneNumber, String name, ChNetworkItemData _item) {
		return new DepositItem(_orl, _phoneNumber, name, _item);
	}

	public DrawItem createDrawItem(OnResultListener _orl, String _phoneNumber,
			int _dbIndex, int _qauntity) {
		return new DrawItem(_orl, _phoneNumber, _dbIndex, _qauntity);
	}

	public RegisterSaleItem createRegisterSaleItem(OnResultListener _orl,
			String _phoneNumber, int _dbIndex, int _quantity, int _coast) {
		return new RegisterSaleItem(_orl, _phoneNumber, _dbIndex, _quantity,
				_coast);
	}

	public ShowSaleItems createShowSaleItems(OnResultListener _orl,
			String _phoneNumber) {
		return new ShowSaleItems(_orl, _phoneNumber);
	}

	public CancelSaleItem createCancelSaleItem(OnResultListener _orl,
			String _phoneNumber, int _dbIndex) {
		return new CancelSaleItem(_orl, _phoneNumber, _dbIndex);
	}

	public ExtendSaleItem createExtendSaleItem(OnResultListener _orl,
			String _phoneNumber, int _dbIndex) {
		return new ExtendSaleItem(_orl, _phoneNumber, _dbIndex);
	}

	/**
	 * Only the key, option and order come from the caller. The item-name search fills the
	 * start-point and list-count slots with fixed values in its send.
	 */
	public AuctionSearchByItemName createAuctionSearchByItemName(
			OnResultListener _orl, String _phoneNumber, String _key,
			byte _optionNum, byte _order) {
		return new AuctionSearchByItemName(_orl, _phoneNumber, _key, _optionNum,
				_order);
	}

	public AuctionSearchByType createAuctionSearchByType(
			OnResultListener _orl, String _phoneNumber, byte _mainType,
			byte _subType1, byte _subType2, byte _subType3,
			byte _option, byte _order, int _startPoint,
			byte _listNum) {
		return new AuctionSearchByType(_orl, _phoneNumber, _mainType,
				_subType1, _subType2, _subType3, _option, _order,
				_startPoint, _listNum);
	}

	public AuctionSearchByUserName createAuctionSearchByUserName(
			OnResultListener _orl, String _phoneNumber, String _userId,
			byte _option, byte _order, int _startPoint,
			byte _listNum) {
		return new AuctionSearchByUserName(_orl, _phoneNumber, _userId, _option,
				_order, _startPoint, _listNum);
	}

	public GiveFence createGiveFence(OnResultListener _orl,
			String _phoneNumber, String _userId, int _fence) {
		return new GiveFence(_orl, _phoneNumber, _userId, _fence);
	}

	public PurchaseItem createPurchaseItem(OnResultListener _orl,
			String _phoneNumber, int _dbIndex) {
		return new PurchaseItem(_orl, _phoneNumber, _dbIndex);
	}

	public GiveItem createGiveItem(OnResultListener _orl, String _phoneNumber,
			String _userId, int _dbIndex, int _numItems) {
		return new GiveItem(_orl, _phoneNumber, _userId, _dbIndex, _numItems);
	}

	public ShowNotice createShowNotice(OnResultListener _orl,
			String _phoneNumber, byte _noticeType) {
		return new ShowNotice(_orl, _phoneNumber, _noticeType);
	}

	public CheckReceivedFence createReceivedFence(OnResultListener _orl,
			String _phoneNumber) {
		return new CheckReceivedFence(_orl, _phoneNumber); 
	}

	public CheckReceivedItem createReceivedItem(OnResultListener _orl, String _phoneNumber) {
		return new CheckReceivedItem(_orl, _phoneNumber);
	}

	public CheckSaleItems createCheckSaleItems(OnResultListener _orl, String _phoneNumber) {
		return new CheckSaleItems(_orl, _phoneNumber);
	}

	/**
	 * The SaveData constructor stores the array reference itself. Changes made to _data before
	 * sendPacket therefore appear in the payload, and _data must not be null, because send reads
	 * its length.
	 */
	public SaveData createSaveData(OnResultListener _orl, String _phoneNumber, byte _dataNum, byte[] _data) {
		return new SaveData(_orl, _phoneNumber, _dataNum, _data);
	}

	public GetDataSize createGetDataSize(OnResultListener _orl, String _phoneNumber, byte _dataNum) {
		return new GetDataSize(_orl, _phoneNumber, _dataNum);
	}

	public LoadData createLoadData(OnResultListener _orl, String _phoneNumber, byte _dataNum) {
		return new LoadData(_orl, _phoneNumber, _dataNum);
	}

	public DeleteData createDeleteData(OnResultListener _orl, String _phoneNumber, byte _dataNum) {
		return new DeleteData(_orl, _phoneNumber, _dataNum);
	}
	
	public SmsAgreement createSmsAgreement(OnResultListener _orl, String _phoneNumber, byte _agreement) {
		return new SmsAgreement(_orl, _phoneNumber, _agreement);
	}
	
	public CheckGiftCashPoint createCheckGiftCashPoint(OnResultListener _orl, String _phoneNumber) {
		return new CheckGiftCashPoint(_orl, _phoneNumber);
	}
	
	public CheckCashPoint createCheckCashPoint(OnResultListener _orl, String _phoneNumber) {
		return new CheckCashPoint(_orl, _phoneNumber);
	}
	
	public WithdrawCashPoint createWithdrawCashPoint(OnResultListener _orl, String _phoneNumber, int point) {
		return new WithdrawCashPoint(_orl, _phoneNumber, point);
	}

	/**
	 * Prepends an 8-byte header: the total length from ChByte.valueOf, then the main type and sub
	 * type as two short-sized fields from ChByte.toShortBytes. For example, a 5-byte payload gives
	 * packet_length 13, and a null payload gives 8 with no body. The buffer is sized exactly, so
	 * those helpers must yield 4 and 2 bytes, or the puts overflow the buffer.
	 */
	public static byte[] create(int _mainType, int _subType, byte[] _data) {
		int packet_length = 8 + (_data == null ? 0 : _data.length);
		byte[] packetSize = ChByte.valueOf(packet_length);
		ByteBuffer byteBuffer = ByteBuffer.allocate(packet_length);
		byteBuffer.put(packetSize);
		byteBuffer.put(ChByte.toShortBytes(_mainType));
		byteBuffer.put(ChByte.toShortBytes(_subType));
		if (_data != null) {
			byteBuffer.put(_data);
		}
		// The buffer is filled to its exact capacity, so the backing array is the complete packet.
		return byteBuffer.array();
	}

	/**
	 * Base of every request. Subclasses supply the payload in send(ChNetwork) and the reply
	 * decoding in onResponse. The base handles writing, reading the reply header and delivering
	 * the result to the listener.
	 */
	public abstract class ChPacket {
		/**
		 * May be replaced with setOnResultListener before sending. When it is null, results are
		 * still read from the stream but then dropped.
		 */
		private OnResultListener RESULT_LISTENER;
		/**
		 * Kept as a String and encoded by each subclass at send time; some requests, such as the
		 * auction searches and InquireEvents, do not send it at all.
		 */
		protected final String PHONE_NUMBER;

		public ChPacket(OnResultListener _orl, String _phoneNumber) {
			RESULT_LISTENER = _orl;
			PHONE_NUMBER = _phoneNumber;
		}

		public void setOnResultListener(OnResultListener orl) {
			RESULT_LISTENER = orl;
		}

		/**
		 * Entry point for callers. It runs the subclass's send, which builds the bytes and ends in
		 * the final send below, so the reply is read before this call returns.
		 */
		public void sendPacket(ChNetwork network) {
			send(network);
		}

		/**
		 * The order is: check the connection, write, then read the reply on the same stream. A
		 * null _data skips the write but still reads a reply. An unconnected network or an
		 * IOException on write both go to onResult(null), which reports code 10035 without
		 * touching the stream.
		 */
		public final void send(ChNetwork _network, byte[] _data) {
			if (_network.isConnected()) {
				boolean isSend = true;
				if (_data != null) {
					try {
						_network.write(_data);
					} catch (IOException e) {
						e.printStackTrace();
						isSend = false;
					}
				}
				if (isSend) {
					onResult(_network);
				} else {
					onResult(null);
				}
			} else {
				onResult(null);
			}
		}

		/**
		 * Decodes one reply from the stream that was just written to. A null network stands for
		 * any send-side failure; otherwise the header is consumed here and the body is left for
		 * onResponse.
		 */
		public void onResult(ChNetwork _network) {
			if (_network == null) {
				// 10035 is the only code produced locally, covering no connection, a failed write
				// and a failed read.
				ChResultPacket resultPacket = new ChResultPacket(10035);
				if (RESULT_LISTENER != null && resultPacket != null) {
					RESULT_LISTENER.onResult(resultPacket);
				}
			} else {
				try {
					// header: total size, main type, sub type, result code
					int totalSize = _network.readInt();
					// The value passed on as leftSize is totalSize minus 8. For example, a
					// totalSize of 40 gives size 36 and leftSize 32. Only LoadData uses it, as an
					// upper bound on a length it reads.
					int size = totalSize - 4;
					// readShort is sign-extended, and the mask turns it back into an unsigned
					// 16-bit value; for example 0x8000 becomes 32768 instead of -32768.
					int mainType = 0xffff & _network.readShort();
					int subType = 0xffff & _network.readShort();
					int result = _network.readInt();
					Log.d("NETWORK", "ResultCode : " + result);
					// Result codes -1 and 255 are logged and then handed to onResponse like any
					// other code.
					switch (result) {
					case -1:
						Log.e("NETWORK", "Failed");
					case 255:
						if (result == 255) Log.e("NETWORK", "DB error");
					default :
						// Every code, zero included, goes to the subclass, which picks the
						// ChResultPacket code. A null return from onResponse is dropped silently.
						ChResultPacket resultPAcket = onResponse(result, _network, size - 4);
						if (RESULT_LISTENER != null && resultPAcket != null) {
							Log.d("NETWORK", "read : " + resultPAcket.toString());
							RESULT_LISTENER.onResult(resultPAcket);
						}
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					onResult(null);
				}
			}
		}

		/**
		 * Receives the server's result code as mainNumber and a stream positioned at the reply
		 * body. Implementations must read every field in wire order, because each read consumes
		 * bytes. The method returns the packet for the listener, and returning null suppresses the
		 * callback.
		 */
		protected abstract ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException;

		/**
		 * Encodes the request's fields and must end by calling the final send with the packet from
		 * create; otherwise no reply is read and the listener never hears back.
		 */
		protected abstract void send(ChNetwork _network);
	}

	/***
	 * Member
	 *
	 */
	public class Connect extends ChPacket {

		public Connect(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}

		/**
		 * Sends main type 1000, sub type 101 with the encoded phone number as the whole payload.
		 */
		public void send(ChNetwork _network) {			
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				Log.d("KD", "phonenumber:"+PHONE_NUMBER+",len:"+phone.length);
				
				super.send(_network, ChPacketFactory.create(1000, 101, phone));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("incomplete-switch")
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _ChDataInput, int leftSize) throws IOException {
			ChResultPacket resultPacket = null;
			switch (mainNumber) {
			case 0:
				resultPacket = new ChResultPacket(10001);
				break; 	
			case 1:
				resultPacket = new ChResultPacket(10002);
				break;
			case 2:
				resultPacket = new ChResultPacket(10003);
				break;
			default :
				resultPacket = new ChResultPacket(10029);
				break;
		}
			return resultPacket;
		}
	}

	public class Disconnect extends ChPacket {

		public Disconnect(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}

		@Override
		public final void send(ChNetwork _network) {
			try {
				super.send(_network, ChPacketFactory.create(1000, 100, ChByte.valueOfMBCS(PHONE_NUMBER)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Overridden to do nothing, so no reply is read from the stream and the listener is never
		 * called, even when the write fails or there is no connection.
		 */
		@Override
		public void onResult(ChNetwork _network) { }

		/**
		 * Never reached through onResult, because that method is overridden empty.
		 */
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			return null;
		}
	}

	public class RegisterMember extends ChPacket {
		private final String USER_ID;
		private final String DEVICE_NAME;
		private final int VERSION;

		public RegisterMember(OnResultListener _orl, String _phoneNumer,
				String _userId, String _device, int _version) {
			super(_orl, _phoneNumer);
			USER_ID = _userId;
			DEVICE_NAME = _device;
			VERSION = _version;
			// Logs the registration fields only when Consts.DEBUG is set.
			if (Consts.DEBUG)
				Log.d("KD", USER_ID+","+DEVICE_NAME+","+VERSION);
		}

		@Override
		public void send(ChNetwork _network) {
			// Payload layout: MBCS phone, UTF-16 user id, one telecom byte (ANDROID_TELECOM), MBCS
			// device name, then the version from ChByte.valueOf. It is sent as main type 1000, sub
			// type 107.
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				byte[] userid = ChByte.valueOfUTF16(USER_ID);
				byte[] device = ChByte.valueOfMBCS(DEVICE_NAME);
				byte[] version = ChByte.valueOf(VERSION);

				// The 1 in the allocation is the telecom byte; every other term is the length of
				// an encoded field, so the buffer ends exactly full.
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length
						+ userid.length + 1 + device.length + version.length);
				byteBuffer.put(phone);
				byteBuffer.put(userid);
				byteBuffer.put(ANDROID_TELECOM);
				byteBuffer.put(device);
				byteBuffer.put(version);
				// flip does not change what array() returns; the whole backing array is sent, and
				// that is correct here only because the buffer is filled exactly.
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1000, 107, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) {
			ChResultPacket resultPacket = null;
			switch(mainNumber){
				case 0:
					resultPacket = new ChResultPacket(10000);
					break;
				case 1:
					resultPacket = new ChResultPacket(10006);
					break;
				case 2:
					resultPacket = new ChResultPacket(10007);
					break;
				default :
					resultPacket = new ChResultPacket(10029);
					break;
			}
			return resultPacket;
		}
	}

	public class Synchronize extends ChPacket {

		public Synchronize(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}

		@Override
		public void send(ChNetwork _network) {
			try {
				super.send(_network, ChPacketFactory.create(1000, 103, ChByte.valueOfMBCS(PHONE_NUMBER)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			String userId = _dataInput.readChUTF16String();
			byte telecom = _dataInput.readByte();
			String device = _dataInput.readChMbcsString();
			int version = _dataInput.readInt();
			ChResultPacket resultPacket = new ChResultPacket(10000);
			resultPacket.add(userId);
			resultPacket.add(String.valueOf(telecom));
			resultPacket.add(device);
			resultPacket.add(String.valueOf(version));
			return resultPacket;
		}
	}

	public class InfoUpdateRequest extends ChPacket {
		private final String DEVICE_NAME;
		private final int VERSION;

		public InfoUpdateRequest(OnResultListener _orl, String _phoneNumber,
				String _device, int _version) {
			super(_orl, _phoneNumber);
			DEVICE_NAME = _device;
			VERSION = _version;
		}

		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				byte telecom = ANDROID_TELECOM;
				byte[] device = ChByte.valueOfMBCS(DEVICE_NAME);
				byte[] version = ChByte.valueOf(VERSION);

				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 1 + device.length + version.length);
				byteBuffer.put(phone);
				byteBuffer.put(telecom);
				byteBuffer.put(device);
				byteBuffer.put(version);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1000, 105, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			return new ChResultPacket(10000);
		}
	}

	/***
	 * Rank
	 *
	 */
	public class InquireEvents extends ChPacket {
		private final byte EVENT_TYPE;

		public InquireEvents(OnResultListener _orl, String _phoneNumber, byte _eventType) {
			super(_orl, _phoneNumber);
			EVENT_TYPE = _eventType;
		}

		@Override
		protected void send(ChNetwork _network) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(1);
			byteBuffer.put(EVENT_TYPE);
			byteBuffer.flip();
			super.send(_network, ChPacketFactory.create(1001, 117, byteBuffer.array()));
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket resultPacket = null;
			if (mainNumber == 0) {
				String title = _dataInput.readChUTF16String();
				resultPacket = new ChResultPacket(10000);
				resultPacket.add(title);
				ChTime startTime = new ChTime(_dataInput);
				ChTime endTime = new ChTime(_dataInput);
				resultPacket.addTime(startTime);
				resultPacket.addTime(endTime);
			}else if(mainNumber == 1){
				resultPacket = new ChResultPacket(10009);
			}
			else
				resultPacket = new ChResultPacket(10029);
			return resultPacket;
		}
	}

	/***
	 * 
	 * rank
	 * 
	 *
	 */
	public class InquireRank extends ChPacket {
		private final byte RANK_TYPE;
		private final byte SEARCH_TYPE;
		private final byte CLASS;

		public InquireRank(OnResultListener _orl, String _phoneNumber, byte _rankType, byte _searchType, byte _class) {
			super(_orl, _phoneNumber);
			RANK_TYPE = _rankType;
			SEARCH_TYPE = _searchType;
			CLASS = _class;
		}

		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 1 + 1 + 1);
				byteBuffer.put(phone);
				byteBuffer.put(RANK_TYPE);
				byteBuffer.put(SEARCH_TYPE);
				byteBuffer.put(CLASS);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1001, 113, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket resultPacket = null;
			switch(mainNumber){
				case 0:
					//success
					int currentRank = _dataInput.readInt();
					int currentScore = _dataInput.readInt();
					int previous1 = _dataInput.readInt();
					int previous2 = _dataInput.readInt();
					int previous3 = _dataInput.readInt();
					int previous4 = _dataInput.readInt();
					
					resultPacket = new ChResultPacket(10000);
					resultPacket.add(String.valueOf(currentRank));
					resultPacket.add(String.valueOf(currentScore));
					
					break;
				case 1:
					//데이터 없음.
					resultPacket = new ChResultPacket(10008);
					break;
				default :
					resultPacket = new ChResultPacket(10029);
					break;
			}
			return resultPacket;
		}
	}

	public class InquireRankList extends ChPacket {
		private final int RANK;
		private final byte HIGH_COUNT;
		private final byte LOW_COUNT;
		private final byte RANK_TYPE;
		private final byte SEARCH_TYPE;
		private final byte CLASS;
		private final byte ORDER;

		public InquireRankList(OnResultListener _orl, String _phoneNumber, int _rank, byte _highCount, byte _lowCount, byte _rankType, byte _searchType, byte _class, byte _order) {
			super(_orl, _phoneNumber);
			RANK = _rank;
			HIGH_COUNT = _highCount;
			LOW_COUNT = _lowCount;
			RANK_TYPE = _rankType;
			SEARCH_TYPE = _searchType;
			CLASS = _class;
			ORDER = _order;
		}
		@Override
		protected void send(ChNetwork _network) {
			// Fixed 11-byte payload: a 4-byte rank, then seven single bytes, with the telecom byte
			// sitting between search type and class. No phone number is sent. It goes out as main
			// type 1001, sub type 115.
			ByteBuffer byteBuffer = ByteBuffer.allocate(4 + 1 + 1 + 1 + 1 + 1 + 1 + 1);
			byteBuffer.putInt(RANK);
			byteBuffer.put(HIGH_COUNT);
			byteBuffer.put(LOW_COUNT);
			byteBuffer.put(RANK_TYPE);
			byteBuffer.put(SEARCH_TYPE);
			byteBuffer.put(ANDROID_TELECOM);
			byteBuffer.put(CLASS);
			byteBuffer.put(ORDER);
			byteBuffer.flip();
			super.send(_network, ChPacketFactory.create(1001, 115, byteBuffer.array()));
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			byte rankerCount = _dataInput.readByte();
			// When the count is zero, three more bytes follow in the reply and are consumed here.
			if (rankerCount == 0) {
				for (int i = 0; i < 3; i++) {
					_dataInput.readByte();
				}
			}
			ChResultPacket resultPAcket = new ChResultPacket(10000);
			// Each ranker adds four strings in the order int, MBCS string, UTF-16 string, int. A
			// listener walks them in groups of four, for example eight strings for a count of 2.
			for (int i = 0; i < rankerCount; i++) {
				resultPAcket.add(String.valueOf(_dataInput.readInt()));
				resultPAcket.add(_dataInput.readChMbcsString());
				resultPAcket.add(_dataInput.readChUTF16String());
				resultPAcket.add(String.valueOf(_dataInput.readInt()));
                _dataInput.readInt();//day1
                _dataInput.readInt();//day2
                _dataInput.readInt();//day3
                _dataInput.readInt();//day4
			}
			return resultPAcket;
		}
	}

	public class RegisterRank extends ChPacket {
		private final byte RANK_TYPE;
		private final byte CLASS;
		private final int SCORE;

		public RegisterRank(OnResultListener _orl, String _phoneNumber, byte _rankType, byte _class, int _score) {
			super(_orl, _phoneNumber);
			RANK_TYPE = _rankType;
			CLASS = _class;
			SCORE = _score;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 1 + 1 + 4 + 4 + 4 + 4 + 4);
				byteBuffer.put(phone);
				byteBuffer.put(RANK_TYPE);
				byteBuffer.put(CLASS);
				byteBuffer.putInt(SCORE);
				byteBuffer.putInt(SCORE);
				byteBuffer.putInt(SCORE);
				byteBuffer.putInt(SCORE);
				byteBuffer.putInt(SCORE);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1001, 111, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			// Only code 0 maps to 10000; every other code, including -1 and 255, gives 10030. No
			// body is read.
			return  mainNumber == 0 ? new ChResultPacket(10000) 
									: new ChResultPacket(10030);
		}
	}

	public class DepositFence extends ChPacket {
		private final int MONEY;

		public DepositFence(OnResultListener _orl, String _phoneNumber, int _money) {
			super(_orl, _phoneNumber);
			MONEY = _money;
		}
		
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);

				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 4);
				byteBuffer.put(phone);
				byteBuffer.putInt(MONEY);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1002, 123, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket resultPacket = null;
			int changedMoney = _dataInput.readInt();
			switch (mainNumber) {
				case 0:
					resultPacket = new ChResultPacket(10000);
					break;
				case 1:
					resultPacket = new ChResultPacket(10010);
					break;
				case -2:
					resultPacket = new ChResultPacket(10011);
					break;
				default :
					resultPacket = new ChResultPacket(10029);
					break;
			}
			resultPacket.add(String.valueOf(changedMoney));
			return resultPacket;
		}
	}

	public class DrawFence extends ChPacket {
		private final int MONEY;

		public DrawFence(OnResultListener _orl, String _phoneNumber, int _money) {
			super(_orl, _phoneNumber);
			MONEY = _money;
		}

		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 4);
				byteBuffer.put(phone);
				byteBuffer.putInt(MONEY);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1002, 125, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {

			int changedMoney;
			ChResultPacket resultPacket;
			switch (mainNumber) {
			case 0:
				changedMoney = _dataInput.readInt();
				resultPacket = new ChResultPacket(10000);
				resultPacket.add(String.valueOf(changedMoney));
				break;
			case 1:
				resultPacket = new ChResultPacket(10023);
				break;
			default :
				resultPacket = new ChResultPacket(10029);
				break;
			}
			return resultPacket;
		}
	}

	public class ShowFence extends ChPacket {

		public ShowFence(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				super.send(_network, ChPacketFactory.create(1002, 121, ChByte.valueOfMBCS(PHONE_NUMBER)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			int money = _dataInput.readInt();
			ChResultPacket resultPacket = new ChResultPacket(10000);
			resultPacket.add(String.valueOf(money));return resultPacket;
		}
	}

	/***
	 * networkitem
	 * 
	 *
	 */
	public class ShowNetworkInven extends ChPacket {

		public ShowNetworkInven(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				super.send(_network, ChPacketFactory.create(1003, 131, ChByte.valueOfMBCS(PHONE_NUMBER)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			int size = (int) _dataInput.readByte();
			ChResultPacket result = new ChResultPacket(10000);
			if (size > 0) {
				ArrayList<ChNetworkItemData> items = new ArrayList<ChNetworkItemData>();
				String txt = "";
				for (int i = 0; i < size; i++) {
					ChNetworkItemData item = new ChNetworkItemData(_dataInput);
					items.add(item);
					txt += item.toString() + "\n";
					result.addItem(item);
				}
			}
			return result;
		}
	}

	public class DepositItem extends ChPacket {

		private final String NAME;
		private final ChNetworkItemData ITEM;
		public DepositItem(OnResultListener _orl, String _phoneNumber, String name, ChNetworkItemData _item) {
			super(_orl, _phoneNumber);
			NAME = name;
			ITEM = _item;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				byte[] name = ChByte.valueOfUTF16(NAME);
				byte[] itemBytes = ITEM.getBytes();

				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + name.length + itemBytes.length);
				byteBuffer.put(phone);
				byteBuffer.put(name);
				byteBuffer.put(itemBytes);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1003, 133, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				result = new ChResultPacket(10020);
				break;
			case -2:
				result = new ChResultPacket(10011);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class DrawItem extends ChPacket {
		private final int DB_INDEX;
		private final int QAUNTITY;

		public DrawItem(OnResultListener _orl, String _phoneNumber, int _dbIndex, int _qauntity) {
			super(_orl, _phoneNumber);
			DB_INDEX = _dbIndex;
			QAUNTITY = _qauntity;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 4 + 4);
				byteBuffer.put(phone);
				byteBuffer.putInt(DB_INDEX);
				byteBuffer.putInt(QAUNTITY);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1003, 135, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				String ret = "Draw Item Success. exist moved item to network";
				ChNetworkItemData item = ChNetworkItemData.newInstanceWithoutDbIndex(_dataInput);
				ret += item.toString();
				result = new ChResultPacket(10014);
				result.addItem(item);
				break;
			case 2:
				result = new ChResultPacket(10017);
				break;
			case 3:
				result = new ChResultPacket(10016);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	/***
	 * saleItem
	 * 
	 *
	 */
	public class RegisterSaleItem extends ChPacket {
		private final int DB_INDEX;
		private final int QAUNTITY;
		private final int COAST;

		public RegisterSaleItem(OnResultListener _orl, String _phoneNumber, int _dbIndex, int _quantity, int _coast) {
			super(_orl, _phoneNumber);
			DB_INDEX = _dbIndex;
			QAUNTITY = _quantity;
			COAST = _coast;
		}

		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 4 + 4 + 4);
				byteBuffer.put(phone);
				byteBuffer.putInt(DB_INDEX);
				byteBuffer.putInt(QAUNTITY);
				byteBuffer.putInt(COAST);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1003, 137, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				String ret = "Register Success. exist moved item to network";
				ChNetworkItemData item = ChNetworkItemData.newInstanceWithoutDbIndex(_dataInput);
				ret += item.toString();
				result = new ChResultPacket(10014);
				result.addItem(item);
				break;
			case 2:
				result = new ChResultPacket(10017);
				break;
			case 3:
				result = new ChResultPacket(10018);
				break;
			case 4:
				result = new ChResultPacket(10019);
				break;
			case 5:
				result = new ChResultPacket(10016);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class ShowSaleItems extends ChPacket {

		public ShowSaleItems(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				super.send(_network, ChPacketFactory.create(1004, 141, ChByte.valueOfMBCS(PHONE_NUMBER)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			byte count = _dataInput.readByte();
			ChResultPacket result = new ChResultPacket(10000);
			for (int i = 0; i < count; i++) {
				ChNetworkItemData itemData = new ChNetworkItemData(_dataInput);
				ChTime registeredData = new ChTime(_dataInput);
				int coast = _dataInput.readInt();
				byte isSold = _dataInput.readByte();
				result.addItem(itemData);
				result.addTime(registeredData);
				result.add(String.valueOf(coast));
				result.add(String.valueOf(isSold));
			}
			return result;
		}
	}

	public class CancelSaleItem extends ChPacket {
		private final int DB_INDEX;

		public CancelSaleItem(OnResultListener _orl, String _phoneNumber, int _dbIndex) {
			super(_orl, _phoneNumber);
			DB_INDEX = _dbIndex;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 4);
				byteBuffer.put(phone);
				byteBuffer.putInt(DB_INDEX);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1004, 143, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				result = new ChResultPacket(10020);
				break;
			case 2:
				result = new ChResultPacket(10021);
				break;
			case 3:
				result = new ChResultPacket(10022);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class ExtendSaleItem extends ChPacket {
		private final int DB_INDEX;

		public ExtendSaleItem(OnResultListener _orl, String _phoneNumber, int _dbIndex) {
			super(_orl, _phoneNumber);
			DB_INDEX = _dbIndex;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 4);
				byteBuffer.put(phone);
				byteBuffer.putInt(DB_INDEX);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1004, 145, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {

			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				ChTime nextTime = new ChTime(_dataInput);
				result.addTime(nextTime);
				String ret = "Cancel SaleItem Success. " + nextTime.toString();
				break;
			case 1:
				result = new ChResultPacket(10021);
				break;
			case 2:
				result = new ChResultPacket(10022);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	/***
	 * saleItem계열.
	 * 
	 *
	 */
	public class AuctionSearchByItemName extends ChPacket {
		private final String KEY;
		private final byte OPTION_NUM;
		private final byte ORDER;

		public AuctionSearchByItemName(OnResultListener _orl, String _phoneNumber, String _key, byte _optionNum, byte _order) {
			super(_orl, _phoneNumber);
			KEY = _key;
			OPTION_NUM = _optionNum;
			ORDER = _order;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] key = ChByte.valueOfUTF16(KEY);
				// The allocation is key length + 7: the three 1s cover the option and order bytes
				// and the trailing byte, and the 4 covers the int.
				ByteBuffer byteBuffer = ByteBuffer.allocate(key.length + 1 + 1+1+4);
				byteBuffer.put(key);
				byteBuffer.put(OPTION_NUM);
				byteBuffer.put(ORDER);
				byteBuffer.putInt(1);
				byteBuffer.put((byte) 12);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1005, 153, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			return SearchResult.read(_dataInput);
		}
	}

	public class AuctionSearchByType extends ChPacket {
		private final byte MAIN_TYPE;
		private final byte SUB_TYPE1;
		private final byte SUB_TYPE2;
		private final byte SUB_TYPE3;
		private final byte OPTION;
		private final byte ORDER;
		private final int START_POINT;
		private final byte LIST_NUM;

		public AuctionSearchByType(OnResultListener _orl, String _phoneNumber, byte _mainType, byte _subType1, byte _subType2,
				byte _subType3, byte _option, byte _order, int _startPoint, byte _listNum) {
			super(_orl, _phoneNumber);
			MAIN_TYPE = _mainType;
			SUB_TYPE1 = _subType1;
			SUB_TYPE2 = _subType2;
			SUB_TYPE3 = _subType3;
			OPTION = _option;
			ORDER = _order;
			START_POINT = _startPoint;
			LIST_NUM = _listNum;
		}
		@Override
		protected void send(ChNetwork _network) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(1 + 1 + 1 + 1 + 1 + 1 + 4 + 1);
			byteBuffer.put(MAIN_TYPE);
			byteBuffer.put(SUB_TYPE1);
			byteBuffer.put(SUB_TYPE2);
			byteBuffer.put(SUB_TYPE3);
			byteBuffer.put(OPTION);
			byteBuffer.put(ORDER);
			byteBuffer.putInt(START_POINT);
			byteBuffer.put(LIST_NUM);
			byteBuffer.flip();
			super.send(_network, ChPacketFactory.create(1005, 151, byteBuffer.array()));
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			return SearchResult.read(_dataInput);
		}
	}

	public class AuctionSearchByUserName extends ChPacket {
		private final String USER_ID;
		private final byte OPTION;
		private final byte ORDER;
		private final int START_POINT;
		private final byte LIST_NUM;

		public AuctionSearchByUserName(OnResultListener _orl, String _phoneNumber, String _userId, byte _option, byte _order, int _startPoint, byte _listNum) {
			super(_orl, _phoneNumber);
			USER_ID = _userId;
			OPTION = _option;
			ORDER = _order;
			START_POINT = _startPoint;
			LIST_NUM = _listNum;
		}

		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] key = ChByte.valueOfUTF16(USER_ID);
				ByteBuffer byteBuffer = ByteBuffer.allocate(key.length + 1 + 1 + 4 + 1);
				byteBuffer.put(key);
				byteBuffer.put(OPTION);
				byteBuffer.put(ORDER);
				byteBuffer.putInt(START_POINT);
				byteBuffer.put(LIST_NUM);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1005, 155, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			ChResultPacket result = new SearchResult().read(_dataInput);
			return result;
		}
	}

	/***
	 * 
	 * NoticeData
	 * 
	 *
	 */
	public class ShowNotice extends ChPacket {

		private final byte NOTICE_TYPE;

		public ShowNotice(OnResultListener _orl, String _phoneNumber, byte _noticeType) {
			super(_orl, _phoneNumber);
			NOTICE_TYPE = _noticeType;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 1);
				byteBuffer.put(phone);
				byteBuffer.put(NOTICE_TYPE);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1007, 171, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			String ret = "";
			byte count = _dataInput.readByte();
			ChResultPacket result = new ChResultPacket(10000);
			result.add(String.valueOf(count));
			for (int i = 0; i < count; i++) {
				int id = _dataInput.readInt();
				String title = _dataInput.readChUTF16String();
				String body = _dataInput.readChUTF16String();
				ChTime end_time = new ChTime(_dataInput);
				ret += id + "/" + title + "/" + body + "/" + end_time.toString() + "\n";
				result.add(String.valueOf(id));
				result.add(title);
				result.add(body);
				result.addTime(end_time);
			}
			return result;
		}
	}

	/***
	 * inGameData
	 * 
	 */
	public class SaveData extends ChPacket {
		private final byte DATA_NUM;
		private final byte[] DATA;

		public SaveData(OnResultListener _orl, String _phoneNumber, byte _dataNum, byte[] _data) {
			super(_orl, _phoneNumber);
			DATA_NUM = _dataNum;
			DATA = _data;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 1 + 4 + DATA.length);
				byteBuffer.put(phone);
				byteBuffer.put(DATA_NUM);
				byteBuffer.putInt(DATA.length);
				byteBuffer.put(DATA);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1008, 181, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				result = new ChResultPacket(10027);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class GetDataSize extends ChPacket {
		private final byte DATA_NUM;

		public GetDataSize(OnResultListener _orl, String _phoneNumber, byte _dataNum) {
			super(_orl, _phoneNumber);
			DATA_NUM = _dataNum;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 1);
				byteBuffer.put(phone);
				byteBuffer.put(DATA_NUM);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1008, 183, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)  throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				int size = _dataInput.readInt();
				result.add(String.valueOf(size));
				break;
			case 1:
				String ret = "no data[" + DATA_NUM + "]";
				result = new ChResultPacket(10028);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class LoadData extends ChPacket {
		private final byte DATA_NUM;

		public LoadData(OnResultListener _orl, String _phoneNumber, byte _dataNum) {
			super(_orl, _phoneNumber);
			DATA_NUM = _dataNum;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 1);
				byteBuffer.put(phone);
				byteBuffer.put(DATA_NUM);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1008, 185, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				int size = _dataInput.readInt();
				result.add(String.valueOf(size));
				break;
			case 1:
				String ret = "no data[" + DATA_NUM + "]";
				result = new ChResultPacket(10028);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			// A length-prefixed block is read after the code-specific part for every result code.
			// A length below zero or above leftSize throws, and onResult turns that into 10035.
			// For example, a totalSize of 40 gives leftSize 32, so a length of 33 is rejected.
			int dataSize = _dataInput.readInt();
			if (dataSize < 0 || dataSize > leftSize) {
				throw new IOException("invalid data size : " + dataSize);
			}
			byte[] bytes = new byte[dataSize];
			_dataInput.read(bytes);
			result.setData(bytes);
			return result;
		}
	}

	public class DeleteData extends ChPacket {
		private final byte DATA_NUM;

		public DeleteData(OnResultListener _orl, String _phoneNumber, byte _dataNum) {
			super(_orl, _phoneNumber);
			DATA_NUM = _dataNum;
		}
		@Override
		protected void send(ChNetwork _network) {
			// Same phone-plus-data-number layout, sent as main type 1008, sub type 187.
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 1);
				byteBuffer.put(phone);
				byteBuffer.put(DATA_NUM);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1008, 187, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				String ret = "no data[" + DATA_NUM + "]";
				result = new ChResultPacket(10028);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class SmsAgreement extends ChPacket {
		/**
		 * Fixed int written after the phone number in every agreement request.
		 */
		private final int GAME_NUMBER = 20111000;
		private final byte AGREEMENT;
		
		public SmsAgreement(OnResultListener _orl, String _phoneNumber, byte _agreement) {
			super(_orl, _phoneNumber);
			AGREEMENT = _agreement;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 4 + 1);
				byteBuffer.put(phone);
				byteBuffer.putInt(GAME_NUMBER);
				byteBuffer.put(AGREEMENT);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1008, 189, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				byte agreement = _dataInput.readByte();
				String retString = "Success : "
						+ (agreement == ChPacketFactory.SMS_AGREEMENT_YES ? "FIRST" : "ALREADY YES");
				result = new ChResultPacket(10000);
				result.add(String.valueOf(agreement));
				break;
			case 1:
				result = new ChResultPacket(10034);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}
	public class CheckGiftCashPoint extends ChPacket {

		public CheckGiftCashPoint(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length);
				byteBuffer.put(phone);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1007, 181, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				String ret = "";
				int dataCount = _dataInput.readInt();
				for(int i=0;i<dataCount;i++){
					String user_id = _dataInput.readChUTF16String();
					int fence = _dataInput.readInt();
					ChTime time = new ChTime(_dataInput);
					ret += user_id+"/"+fence+"/"+time.toString()+"\n";
					result.add(user_id);
					result.add(String.valueOf(fence));
					result.addTime(time);
				}
				break;
			case 255:
				result = new ChResultPacket(10005);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}
	
	public class CheckCashPoint extends ChPacket {

		public CheckCashPoint(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length);
				byteBuffer.put(phone);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1008, 191, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				int cashPoint = _dataInput.readInt();
				result = new ChResultPacket(10000);
				result.add(String.valueOf(cashPoint));
				break;
			case 255:
				result = new ChResultPacket(10005);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class WithdrawCashPoint extends ChPacket {

		/**
		 * Requested amount, sent in the payload and also echoed back in the result on code 0.
		 */
		private final int withdrawCashPoint;

		public WithdrawCashPoint(OnResultListener _orl, String _phoneNumber, int cashPoint) {
			super(_orl, _phoneNumber);
			this.withdrawCashPoint = cashPoint;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length+4);
				byteBuffer.put(phone);
				byteBuffer.putInt(this.withdrawCashPoint);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1008, 193, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				int currentCashPoint = _dataInput.readInt();
				result = new ChResultPacket(10000);
				result.add(String.valueOf(currentCashPoint));
				result.add(String.valueOf(this.withdrawCashPoint));
				break;
			case 255:
				result = new ChResultPacket(10005);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}
	
	public class GiveFence extends ChPacket {

		private final String USER_ID;
		private final int FENCE;

		public GiveFence(OnResultListener _orl, String _phoneNumber, String _userId, int _fence) {
			super(_orl, _phoneNumber);
			USER_ID = _userId;
			FENCE = _fence;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				byte[] userId = ChByte.valueOfUTF16(USER_ID);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + userId.length + 4);
				byteBuffer.put(phone);
				byteBuffer.put(userId);
				byteBuffer.putInt(FENCE);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1006, 161, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				result = new ChResultPacket(10024);
				break;
			case 2:
				result = new ChResultPacket(10025);
				break;
			case 3:
				result = new ChResultPacket(10026);
				break;
			case 4:
				result = new ChResultPacket(10012);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class PurchaseItem extends ChPacket {
		private final int DB_INDEX;

		public PurchaseItem(OnResultListener _orl, String _phoneNumber, int _dbIndex) {
			super(_orl, _phoneNumber);
			DB_INDEX = _dbIndex;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + 4);
				byteBuffer.put(phone);
				byteBuffer.putInt(DB_INDEX);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1005, 157, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				result = new ChResultPacket(10020);
				break;
			case 2:
				result = new ChResultPacket(10023);
				break;
			case 3:
				result = new ChResultPacket(10031);
				break;
			case 4:
				result = new ChResultPacket(10022);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class GiveItem extends ChPacket {
		private final String USER_ID;
		private final int DB_INDEX;
		private final int NUM_ITEMS;

		public GiveItem(OnResultListener _orl, String _phoneNumber, String _userId, int _dbIndex, int _numItems) {
			super(_orl, _phoneNumber);
			USER_ID = _userId;
			DB_INDEX = _dbIndex;
			NUM_ITEMS = _numItems;
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				byte[] userId = ChByte.valueOfUTF16(USER_ID);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length + userId.length + 4 + 4);
				byteBuffer.put(phone);
				byteBuffer.put(userId);
				byteBuffer.putInt(DB_INDEX);
				byteBuffer.putInt(NUM_ITEMS);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1006, 163, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			ChResultPacket result;
			switch (mainNumber) {
			case 0:
				result = new ChResultPacket(10000);
				break;
			case 1:
				String ret = "Give Item Success";
				ChNetworkItemData item = ChNetworkItemData.newInstanceWithoutDbIndex(_dataInput);
				ret += item.toString();
				result = new ChResultPacket(10014);
				result.addItem(item);
				break;
			case 2:
				result = new ChResultPacket(10025);
				break;
			case 3:
				result = new ChResultPacket(10015);
				break;
			case 4:
				result = new ChResultPacket(10026);
				break;
			case 5:
				result = new ChResultPacket(10032);
				break;
			case 6:
				result = new ChResultPacket(10016);
				break;
			default :
				result = new ChResultPacket(10029);
				break;
			}
			return result;
		}
	}

	public class CheckReceivedFence extends ChPacket {

		public CheckReceivedFence(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length);
				byteBuffer.put(phone);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1007, 175, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			String ret = "";
			
			ChResultPacket result = new ChResultPacket(10000);
			int dataCount = _dataInput.readInt();
			for(int i=0;i<dataCount;i++){
				String user_id = _dataInput.readChUTF16String();
				int fence = _dataInput.readInt();
				ChTime time = new ChTime(_dataInput);
				ret += user_id+"/"+fence+"/"+time.toString()+"\n"; 
				result.add(user_id);
				result.add(String.valueOf(fence));
				result.addTime(time);
			}
			return result;
		}
	}
	public class CheckReceivedItem extends ChPacket {

		public CheckReceivedItem(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length);
				byteBuffer.put(phone);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1007, 177, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize)
				throws IOException {
			String ret = "";
			int dataCount = _dataInput.readInt();
			ChResultPacket result = new ChResultPacket(10000);
			for(int i=0;i<dataCount;i++){
				String user_id = _dataInput.readChUTF16String();
				ChNetworkItemData item = ChNetworkItemData.newInstanceWithoutDbIndex(_dataInput);
				ChTime time = new ChTime(_dataInput);
				ret += user_id+"/"+item.getITEM_NUM()+"/"+time.toString()+"\n";
				result.add(user_id);
				result.addItem(item);
				result.addTime(time);
			}
			return result;
		}
	}

	public class CheckSaleItems extends ChPacket {

		public CheckSaleItems(OnResultListener _orl, String _phoneNumber) {
			super(_orl, _phoneNumber);
		}
		@Override
		protected void send(ChNetwork _network) {
			try {
				byte[] phone = ChByte.valueOfMBCS(PHONE_NUMBER);
				ByteBuffer byteBuffer = ByteBuffer.allocate(phone.length);
				byteBuffer.put(phone);
				byteBuffer.flip();
				super.send(_network, ChPacketFactory.create(1007, 179, byteBuffer.array()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected ChResultPacket onResponse(int mainNumber, ChDataInput _dataInput, int leftSize) throws IOException {
			String ret = "";
			byte status;
			int dataCount = _dataInput.readInt();
			ChResultPacket result = new ChResultPacket(10000);
			for(int i=0;i<dataCount;i++){
				status =_dataInput.readByte(); 
				result.add(String.valueOf(status));
				switch(status){
				case 5:
					ret += "remained. networkInven is full";
					break;
				case 4:
					ret += "sold out";
					break;
				case 3:
					ret += "return to networkInven";
					break;
				}
				ChNetworkItemData item = ChNetworkItemData.newInstanceWithoutDbIndex(_dataInput);
				ChTime time = new ChTime(_dataInput);
				ret += "/"+item.getITEM_NUM()+"/"+time.toString()+"\n";
				result.addItem(item);
				result.addTime(time);
			}
			return result;
		}
	}

	/**
	 * Shared parser for the auction search replies; it is static, so no request state is involved.
	 */
	private static class SearchResult { 
		/**
		 * Reads an int total count and an int count of entries in this reply. Both go in first as
		 * strings. Each entry then adds its user id, price and db index as three strings, plus one
		 * item and one time. For example, two entries give 8 strings, 2 items and 2 times.
		 */
		public static ChResultPacket read(ChDataInput _dataInput) throws IOException {
			int totalCount = _dataInput.readInt();
			int itemCount = _dataInput.readInt();
			
			String ret = "total : " + totalCount + "\n";
			ChResultPacket result = new ChResultPacket(10000);
			result.add(String.valueOf(totalCount));
			result.add(String.valueOf(itemCount));
			for (int i = 0; i < itemCount; i++) {
				String user_id = _dataInput.readChUTF16String();
				int cash_coast = _dataInput.readInt();
				int db_index = _dataInput.readInt();
				ChNetworkItemData item = ChNetworkItemData.newInstanceWithoutDbIndex(_dataInput);
				ChTime nextTime = new ChTime(_dataInput);
				ret += user_id + ", " + cash_coast + ", " + db_index + ", " + item.getITEM_NUM() + ", " + nextTime.toString() + "\n";
				result.add(user_id);
				result.add(String.valueOf(cash_coast));
				result.add(String.valueOf(db_index));
				result.addItem(item);
				result.addTime(nextTime);
			}
			return result;
		}

	}
	
	
	
}
