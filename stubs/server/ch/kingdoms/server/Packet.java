// Stands in for the game's server (TCP game-server.example:10217): one request frame of
// ChPacketFactory's protocol as the server reads it, and the reply built for it.
package ch.kingdoms.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Calendar;

class Packet {
	private static final Charset MBCS = Charset.forName("EUC-KR");
	private static final Charset UTF16_IN = Charset.forName("UTF-16BE");
	private static final Charset UTF16_OUT = Charset.forName("UTF-16LE");

	/** Size of an item record without its index (ChNetworkItemData.getBytes()). */
	static final int ITEM_SIZE = 104;

	final int main;
	final int sub;
	private final ByteBuffer in;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream(body);
	int rc;

	Packet(int _main, int _sub, byte[] _body) {
		main = _main;
		sub = _sub;
		in = ByteBuffer.wrap(_body);
	}

	byte i8() {
		return in.get();
	}

	int i32() {
		return in.getInt();
	}

	/** u16 byte count, then EUC-KR bytes. */
	String s8() {
		byte[] b = new byte[in.getShort() & 0xffff];
		in.get(b);
		return new String(b, MBCS);
	}

	/** u16 code-unit count, then UTF-16 big-endian (ChByte.valueOfUTF16). */
	String s16() {
		byte[] b = new byte[(in.getShort() & 0xffff) * 2];
		in.get(b);
		return new String(b, UTF16_IN);
	}

	byte[] bytes(int n) {
		byte[] b = new byte[n];
		in.get(b);
		return b;
	}

	void s8(String s) throws IOException {
		byte[] b = s.getBytes(MBCS);
		out.writeShort(b.length);
		out.write(b);
	}

	/** The client reads UTF-16 little-endian (ChByte.toUnicodeString). */
	void s16(String s) throws IOException {
		out.writeShort(s.length());
		out.write(s.getBytes(UTF16_OUT));
	}

	/** ChTime: year, month, day, hour, minute, second as u16. */
	void time(long millis) throws IOException {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		out.writeShort(c.get(Calendar.YEAR));
		out.writeShort(c.get(Calendar.MONTH) + 1);
		out.writeShort(c.get(Calendar.DAY_OF_MONTH));
		out.writeShort(c.get(Calendar.HOUR_OF_DAY));
		out.writeShort(c.get(Calendar.MINUTE));
		out.writeShort(c.get(Calendar.SECOND));
	}

	/** Reply frame: i32 size (12 + body), echoed main and sub, i32 result code, body. */
	byte[] reply() {
		ByteBuffer b = ByteBuffer.allocate(12 + body.size());
		b.putInt(12 + body.size());
		b.putShort((short) main);
		b.putShort((short) sub);
		b.putInt(rc);
		b.put(body.toByteArray());
		return b.array();
	}
}
