/*
 * Checks that ChByte packs strings and numbers into the protocol's byte layouts and reads them
 * back.
 */
package ch.android.api.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChByteTest {

	@Test
	public void mbcsStringsCarryTheirByteLengthAndComeBackWhole() throws Exception {
		byte[] packed = ChByte.valueOfMBCS("\uAE30\uC0ACA");
		// two EUC-KR characters of two bytes each and one ASCII byte, after a 2-byte length
		assertEquals(7, packed.length);
		// The length prefix is big-endian: bytes 0 and 5 give 5.
		assertEquals(5, ((packed[0] & 0xff) << 8) | (packed[1] & 0xff));
		assertEquals("\uAE30\uC0ACA", ChByte.toMbcsString(packed, 2, 5));
	}

	@Test
	public void utf16StringsTradeTheirByteOrderMarkForTheCharCount() throws Exception {
		// A big-endian count of 2, then each char with its high byte first, and no byte order
		// mark.
		assertArrayEquals(new byte[] {0, 2, 0, 'h', 0, 'i'}, ChByte.valueOfUTF16("hi"));
		// Decoding reads the low byte of each char first.
		assertEquals("hi", ChByte.toUnicodeString(new byte[] {'h', 0, 'i', 0}, 0, 4));
	}

	@Test
	public void numbersAreReadInTheByteOrderTheServerSends() {
		assertEquals(0x01020304, ChByte.toInt(ChByte.valueOf(0x01020304), 0));
		// shorts come from the server low byte first
		assertEquals(0x0201, ChByte.toShort(new byte[] {1, 2}, 0));
	}
}
