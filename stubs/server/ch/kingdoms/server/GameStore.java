// Stands in for the game's server (TCP game-server.example:10217): the in-memory store of members,
// network storage (items and money), gifts, notices, auction lots, cash points, ranks and saved
// data, and the answer to every request of ChPacketFactory, in the reply shape its packets parse.
package ch.kingdoms.server;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class GameStore {
	static final int NETWORK_INVEN_MAX = 32;
	static final int MAX_FENCE = 999999999;
	static final int MAX_SELL_PRICE = 99999000;
	static final int MAX_SELLING = 10;
	static final long LOT_TIME = 3 * 86400000L;
	static final long NOTICE_TIME = 7 * 86400000L;

	// lot states as ShowSaleItems reports them: on sale (the client allows extend and cancel), sold,
	// ended and returned to network storage
	static final byte ON_SALE = 4;
	static final byte SOLD = 5;
	static final byte RETURNED = 3;
	// CheckSaleItems statuses: back in network storage, sold, ended with storage full so still listed
	static final byte NOTE_RETURNED = 3;
	static final byte NOTE_SOLD = 4;
	static final byte NOTE_REMAINED = 5;

	static class Member {
		final String phone;
		// empty until the member registers
		String userId = "";
		byte telecom;
		String device = "";
		int version;
		int fence;
		int cashPoint;
		byte agreement = -1;
		final List<Item> inven = new ArrayList<Item>();
		final List<Gift> fenceGifts = new ArrayList<Gift>();
		final List<Gift> itemGifts = new ArrayList<Gift>();
		final List<Gift> pointGifts = new ArrayList<Gift>();
		final List<Gift> saleNotes = new ArrayList<Gift>();
		final Map<Byte, byte[]> saves = new HashMap<Byte, byte[]>();

		Member(String _phone) {
			phone = _phone;
		}
	}

	/** An item record (104 bytes, as the client sends it) under a db index. */
	static class Item {
		final int dbIndex;
		final String name;
		final byte[] data;

		Item(int _dbIndex, String _name, byte[] _data) {
			dbIndex = _dbIndex;
			name = _name;
			data = _data;
		}

		int count() {
			return ByteBuffer.wrap(data).getInt(9);
		}
	}

	static class Lot {
		final Member seller;
		final Item item;
		final int price;
		long end;
		byte state = ON_SALE;

		Lot(Member _seller, Item _item, int _price, long _end) {
			seller = _seller;
			item = _item;
			price = _price;
			end = _end;
		}
	}

	/** One line of a report list: money, an item or cash points from a sender, or a sale result. */
	static class Gift {
		final String sender;
		final int amount;
		final byte[] item;
		final byte status;
		final long time = System.currentTimeMillis();

		Gift(String _sender, int _amount, byte[] _item, byte _status) {
			sender = _sender;
			amount = _amount;
			item = _item;
			status = _status;
		}
	}

	static class Notice {
		final int id;
		final String title;
		final String body;
		final long end;

		Notice(int _id, String _title, String _body, long _end) {
			id = _id;
			title = _title;
			body = _body;
			end = _end;
		}
	}

	static class Score {
		final Member member;
		final byte rankType;
		final byte job;
		int score;

		Score(Member _member, byte _rankType, byte _job, int _score) {
			member = _member;
			rankType = _rankType;
			job = _job;
			score = _score;
		}
	}

	private final Map<String, Member> members = new HashMap<String, Member>();
	private final List<Lot> lots = new ArrayList<Lot>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<Score> scores = new ArrayList<Score>();
	private int nextIndex = 1;

	synchronized void addNotice(String title, String body) {
		long now = System.currentTimeMillis();
		notices.add(new Notice(notices.size() + 1, title, body, now + NOTICE_TIME));
	}

	synchronized boolean giveCashPoint(String sender, String userId, int point) {
		Member r = byUserId(userId);
		if (r == null) {
			return false;
		}
		r.cashPoint += point;
		r.pointGifts.add(new Gift(sender, point, null, (byte) 0));
		return true;
	}

	private Member member(String phone) {
		Member m = members.get(phone);
		if (m == null) {
			m = new Member(phone);
			members.put(phone, m);
		}
		return m;
	}

	private Member byUserId(String userId) {
		for (Member m : members.values()) {
			if (userId.equals(m.userId)) {
				return m;
			}
		}
		return null;
	}

	private static Item find(List<Item> inven, int dbIndex) {
		for (Item item : inven) {
			if (item.dbIndex == dbIndex) {
				return item;
			}
		}
		return null;
	}

	private Lot lot(int dbIndex) {
		for (Lot lot : lots) {
			if (lot.item.dbIndex == dbIndex) {
				return lot;
			}
		}
		return null;
	}

	/** Takes qty of the item out of the storage; returns the record of the part taken. */
	private static byte[] take(List<Item> inven, Item item, int qty) {
		int count = item.count();
		byte[] taken = item.data.clone();
		ByteBuffer.wrap(taken).putInt(9, qty);
		if (qty == count) {
			inven.remove(item);
		} else {
			ByteBuffer.wrap(item.data).putInt(9, count - qty);
		}
		return taken;
	}

	/** Ends lots past their time: back to the seller's storage, or kept listed while it is full. */
	private void expireLots(long now) {
		for (Lot lot : lots) {
			if (lot.state == ON_SALE && lot.end < now) {
				if (lot.seller.inven.size() < NETWORK_INVEN_MAX) {
					lot.seller.inven.add(lot.item);
					lot.state = RETURNED;
					lot.seller.saleNotes.add(new Gift(null, 0, lot.item.data, NOTE_RETURNED));
				} else {
					lot.end = now + LOT_TIME;
					lot.seller.saleNotes.add(new Gift(null, 0, lot.item.data, NOTE_REMAINED));
				}
			}
		}
	}

	/**
	 * Answers one request into p (result code and body). Returns false for Disconnect, which gets
	 * no reply.
	 */
	synchronized boolean handle(Packet p) throws IOException {
		long now = System.currentTimeMillis();
		expireLots(now);
		switch (p.main * 1000 + p.sub) {
		case 1001115: // InquireRankList
			rankList(p);
			return true;
		case 1001117: // InquireEvents: the store holds no events
			p.i8();
			p.rc = 1;
			return true;
		case 1005151: { // AuctionSearchByType
			byte mainType = p.i8();
			byte sub1 = p.i8();
			byte sub2 = p.i8();
			byte sub3 = p.i8();
			byte option = p.i8();
			List<Lot> found = new ArrayList<Lot>();
			for (Lot lot : lots) {
				byte[] d = lot.item.data;
				if (lot.state == ON_SALE && matches(mainType, d[5]) && matches(sub1, d[6])
						&& matches(sub2, d[7]) && matches(sub3, d[8]) && matches(option, d[27])) {
					found.add(lot);
				}
			}
			search(p, found);
			return true;
		}
		case 1005153: { // AuctionSearchByItemName
			String key = p.s16();
			byte option = p.i8();
			List<Lot> found = new ArrayList<Lot>();
			for (Lot lot : lots) {
				if (lot.state == ON_SALE && lot.item.name.contains(key) && matches(option, lot.item.data[27])) {
					found.add(lot);
				}
			}
			search(p, found);
			return true;
		}
		case 1005155: { // AuctionSearchByUserName
			String userId = p.s16();
			byte option = p.i8();
			List<Lot> found = new ArrayList<Lot>();
			for (Lot lot : lots) {
				if (lot.state == ON_SALE && userId.equals(lot.seller.userId) && matches(option, lot.item.data[27])) {
					found.add(lot);
				}
			}
			search(p, found);
			return true;
		}
		}

		Member m = member(p.s8());
		switch (p.main * 1000 + p.sub) {
		case 1000100: // Disconnect
			return false;
		case 1000101: // Connect
			p.rc = m.userId.isEmpty() ? 1 : 0;
			break;
		case 1000107: { // RegisterMember
			String userId = p.s16();
			Member other = byUserId(userId);
			if (other != null && other != m) {
				p.rc = 1;
			} else {
				m.userId = userId;
				m.telecom = p.i8();
				m.device = p.s8();
				m.version = p.i32();
			}
			break;
		}
		case 1000103: // Synchronize
			p.s16(m.userId);
			p.out.writeByte(m.telecom);
			p.s8(m.device);
			p.out.writeInt(m.version);
			break;
		case 1000105: // InfoUpdateRequest
			m.telecom = p.i8();
			m.device = p.s8();
			m.version = p.i32();
			break;

		case 1001111: { // RegisterRank: five score slots, all the same
			byte rankType = p.i8();
			byte job = p.i8();
			int score = p.i32();
			Score s = score(m, rankType, job);
			if (s == null) {
				scores.add(new Score(m, rankType, job, score));
			} else if (score > s.score) {
				s.score = score;
			} else {
				p.rc = 1;
			}
			break;
		}
		case 1001113: { // InquireRank
			byte rankType = p.i8();
			byte searchType = p.i8();
			byte job = p.i8();
			Score s = score(m, rankType, job);
			if (s == null) {
				p.rc = 1;
			} else {
				p.out.writeInt(table(rankType, searchType, job).indexOf(s) + 1);
				p.out.writeInt(s.score);
				// no earlier seasons are kept
				for (int i = 0; i < 4; i++) {
					p.out.writeInt(0);
				}
			}
			break;
		}

		case 1002121: // ShowFence
			p.out.writeInt(m.fence);
			break;
		case 1002123: { // DepositFence
			int amount = p.i32();
			if ((long) m.fence + amount > MAX_FENCE) {
				p.rc = 1;
			} else {
				m.fence += amount;
			}
			p.out.writeInt(m.fence);
			break;
		}
		case 1002125: { // DrawFence
			int amount = p.i32();
			if (amount > m.fence) {
				p.rc = 1;
			} else {
				m.fence -= amount;
				p.out.writeInt(m.fence);
			}
			break;
		}

		case 1003131: // ShowNetworkInven
			p.out.writeByte(m.inven.size());
			for (Item item : m.inven) {
				p.out.writeInt(item.dbIndex);
				p.out.write(item.data);
			}
			break;
		case 1003133: { // DepositItem
			String name = p.s16();
			byte[] data = p.bytes(Packet.ITEM_SIZE);
			if (m.inven.size() >= NETWORK_INVEN_MAX) {
				p.rc = 1;
			} else {
				m.inven.add(new Item(nextIndex++, name, data));
			}
			break;
		}
		case 1003135: { // DrawItem
			Item item = find(m.inven, p.i32());
			int qty = p.i32();
			if (item == null) {
				p.rc = 3;
			} else if (qty < 1 || qty > item.count()) {
				p.rc = 2;
			} else {
				take(m.inven, item, qty);
			}
			break;
		}
		case 1003137: { // RegisterSaleItem
			Item item = find(m.inven, p.i32());
			int qty = p.i32();
			int price = p.i32();
			if (item == null) {
				p.rc = 5;
			} else if (qty < 1 || qty > item.count()) {
				p.rc = 2;
			} else if (price > MAX_SELL_PRICE) {
				p.rc = 3;
			} else if (selling(m) >= MAX_SELLING) {
				p.rc = 4;
			} else {
				Item sold = new Item(nextIndex++, item.name, take(m.inven, item, qty));
				lots.add(new Lot(m, sold, price, now + LOT_TIME));
			}
			break;
		}

		case 1004141: { // ShowSaleItems; ended lots are listed once, then dropped
			List<Lot> mine = new ArrayList<Lot>();
			for (Lot lot : lots) {
				if (lot.seller == m) {
					mine.add(lot);
				}
			}
			p.out.writeByte(mine.size());
			for (Lot lot : mine) {
				p.out.writeInt(lot.item.dbIndex);
				p.out.write(lot.item.data);
				p.time(lot.end);
				p.out.writeInt(lot.price);
				p.out.writeByte(lot.state);
				if (lot.state != ON_SALE) {
					lots.remove(lot);
				}
			}
			break;
		}
		case 1004143: { // CancelSaleItem
			Lot lot = lot(p.i32());
			if (lot == null || lot.seller != m || lot.state == RETURNED) {
				p.rc = 2;
			} else if (lot.state == SOLD) {
				p.rc = 3;
			} else if (m.inven.size() >= NETWORK_INVEN_MAX) {
				p.rc = 1;
			} else {
				lots.remove(lot);
				m.inven.add(lot.item);
			}
			break;
		}
		case 1004145: { // ExtendSaleItem
			Lot lot = lot(p.i32());
			if (lot == null || lot.seller != m || lot.state == RETURNED) {
				p.rc = 1;
			} else if (lot.state == SOLD) {
				p.rc = 2;
			} else {
				lot.end += LOT_TIME;
				p.time(lot.end);
			}
			break;
		}

		case 1005157: { // PurchaseItem
			Lot lot = lot(p.i32());
			if (lot == null || lot.state != ON_SALE) {
				p.rc = 4;
			} else if (lot.seller == m) {
				p.rc = 3;
			} else if (m.inven.size() >= NETWORK_INVEN_MAX) {
				p.rc = 1;
			} else if (lot.price > m.fence) {
				p.rc = 2;
			} else {
				m.fence -= lot.price;
				lot.seller.fence += lot.price;
				m.inven.add(new Item(nextIndex++, lot.item.name, lot.item.data));
				lot.state = SOLD;
				lot.seller.saleNotes.add(new Gift(null, 0, lot.item.data, NOTE_SOLD));
			}
			break;
		}

		case 1006161: { // GiveFence
			String userId = p.s16();
			int amount = p.i32();
			Member r = byUserId(userId);
			if (r == m) {
				p.rc = 2;
			} else if (r == null) {
				p.rc = 3;
			} else if (amount > m.fence) {
				p.rc = 4;
			} else if ((long) r.fence + amount > MAX_FENCE) {
				p.rc = 1;
			} else {
				m.fence -= amount;
				r.fence += amount;
				r.fenceGifts.add(new Gift(m.userId, amount, null, (byte) 0));
			}
			break;
		}
		case 1006163: { // GiveItem
			Member r = byUserId(p.s16());
			Item item = find(m.inven, p.i32());
			int qty = p.i32();
			if (r == m) {
				p.rc = 2;
			} else if (r == null) {
				p.rc = 4;
			} else if (item == null) {
				p.rc = 6;
			} else if (qty < 1 || qty > item.count()) {
				p.rc = 5;
			} else if (r.inven.size() >= NETWORK_INVEN_MAX) {
				p.rc = 3;
			} else {
				byte[] given = take(m.inven, item, qty);
				r.inven.add(new Item(nextIndex++, item.name, given));
				r.itemGifts.add(new Gift(m.userId, 0, given, (byte) 0));
			}
			break;
		}

		case 1007171: { // ShowNotice (notice type 2, all)
			p.i8();
			List<Notice> live = new ArrayList<Notice>();
			for (Notice n : notices) {
				if (n.end > now) {
					live.add(n);
				}
			}
			p.out.writeByte(live.size());
			for (Notice n : live) {
				p.out.writeInt(n.id);
				p.s16(n.title);
				p.s16(n.body);
				p.time(n.end);
			}
			break;
		}
		case 1007175: // CheckReceivedFence
			p.out.writeInt(m.fenceGifts.size());
			for (Gift g : m.fenceGifts) {
				p.s16(g.sender);
				p.out.writeInt(g.amount);
				p.time(g.time);
			}
			m.fenceGifts.clear();
			break;
		case 1007177: // CheckReceivedItem
			p.out.writeInt(m.itemGifts.size());
			for (Gift g : m.itemGifts) {
				p.s16(g.sender);
				p.out.write(g.item);
				p.time(g.time);
			}
			m.itemGifts.clear();
			break;
		case 1007179: // CheckSaleItems
			p.out.writeInt(m.saleNotes.size());
			for (Gift g : m.saleNotes) {
				p.out.writeByte(g.status);
				p.out.write(g.item);
				p.time(g.time);
			}
			m.saleNotes.clear();
			break;
		case 1007181: // CheckGiftCashPoint
			p.out.writeInt(m.pointGifts.size());
			for (Gift g : m.pointGifts) {
				p.s16(g.sender);
				p.out.writeInt(g.amount);
				p.time(g.time);
			}
			m.pointGifts.clear();
			break;

		case 1008181: { // SaveData; 1 tells that a slot was overwritten
			byte slot = p.i8();
			byte[] data = p.bytes(p.i32());
			p.rc = m.saves.put(slot, data) != null ? 1 : 0;
			break;
		}
		case 1008183: { // GetDataSize
			byte[] data = m.saves.get(p.i8());
			if (data == null) {
				p.rc = 1;
			} else {
				p.out.writeInt(data.length);
			}
			break;
		}
		case 1008185: { // LoadData: the data length and bytes follow whatever the result
			byte[] data = m.saves.get(p.i8());
			if (data == null) {
				p.rc = 1;
				data = new byte[0];
			} else {
				p.out.writeInt(data.length);
			}
			p.out.writeInt(data.length);
			p.out.write(data);
			break;
		}
		case 1008187: { // DeleteData
			byte slot = p.i8();
			if (slot == -1) {
				p.rc = m.saves.isEmpty() ? 1 : 0;
				m.saves.clear();
			} else if (m.saves.remove(slot) == null) {
				p.rc = 1;
			}
			break;
		}
		case 1008189: { // SmsAgreement
			p.i32();
			byte agreement = p.i8();
			if (agreement == m.agreement) {
				p.rc = 1;
			} else {
				m.agreement = agreement;
				p.out.writeByte(agreement);
			}
			break;
		}
		case 1008191: // CheckCashPoint
			p.out.writeInt(m.cashPoint);
			break;
		case 1008193: { // WithdrawCashPoint
			int amount = p.i32();
			if (amount > m.cashPoint) {
				p.rc = 1;
			} else {
				m.cashPoint -= amount;
				p.out.writeInt(m.cashPoint);
			}
			break;
		}
		default:
			throw new IOException("unknown packet " + p.main + "/" + p.sub);
		}
		return true;
	}

	private static boolean matches(byte wanted, byte value) {
		return wanted == -1 || wanted == value;
	}

	private int selling(Member m) {
		int n = 0;
		for (Lot lot : lots) {
			if (lot.seller == m && lot.state == ON_SALE) {
				n++;
			}
		}
		return n;
	}

	/** Sorts by order (3 latest, 4 cheapest first, 5 dearest first) and writes one page of rows. */
	private void search(Packet p, List<Lot> found) throws IOException {
		byte order = p.i8();
		int start = p.i32();
		int count = p.i8() & 0xff;
		Comparator<Lot> c;
		if (order == 4) {
			c = Comparator.comparingInt(lot -> lot.price);
		} else if (order == 5) {
			c = Comparator.comparingInt(lot -> -lot.price);
		} else {
			c = Comparator.comparingInt(lot -> -lot.item.dbIndex);
		}
		found.sort(c);
		List<Lot> page = found.subList(Math.min(start, found.size()), Math.min(start + count, found.size()));
		p.out.writeInt(found.size());
		p.out.writeInt(page.size());
		for (Lot lot : page) {
			p.s16(lot.seller.userId);
			p.out.writeInt(lot.price);
			p.out.writeInt(lot.item.dbIndex);
			p.out.write(lot.item.data);
			p.time(lot.end);
		}
	}

	private Score score(Member m, byte rankType, byte job) {
		for (Score s : scores) {
			if (s.member == m && s.rankType == rankType && s.job == job) {
				return s;
			}
		}
		return null;
	}

	/** Scores of one rank type, best first; search type 4 keeps only the given class. */
	private List<Score> table(byte rankType, byte searchType, byte job) {
		List<Score> t = new ArrayList<Score>();
		for (Score s : scores) {
			if (s.rankType == rankType && (searchType != 4 || s.job == job)) {
				t.add(s);
			}
		}
		t.sort(Comparator.comparingInt(s -> -s.score));
		return t;
	}

	/** Rows from high above the start rank to low below it; no rows: the count and 3 filler bytes. */
	private void rankList(Packet p) throws IOException {
		int start = p.i32();
		int high = p.i8();
		int low = p.i8();
		byte rankType = p.i8();
		byte searchType = p.i8();
		p.i8();
		byte job = p.i8();
		p.i8();
		List<Score> t = table(rankType, searchType, job);
		int from = Math.max(start - 1 - high, 0);
		int to = Math.min(start + low, t.size());
		int n = Math.max(to - from, 0);
		p.out.writeByte(n);
		if (n == 0) {
			p.out.write(new byte[3]);
		}
		for (int i = from; i < to; i++) {
			Score s = t.get(i);
			p.out.writeInt(i + 1);
			p.s8(s.member.device);
			p.s16(s.member.userId);
			p.out.writeInt(s.score);
			for (int d = 0; d < 4; d++) {
				p.out.writeInt(s.score);
			}
		}
	}
}
