/*
 * Declares what the packet parsers read from a connection: DataInput's primitives, two
 * length-prefixed string forms and reads into a buffer. ChNetwork is one, so the tests read a live
 * socket through it.
 */
package ch.android.api.network;

import java.io.DataInput;
import java.io.IOException;

/**
 * The input side of a ChNetwork connection as the packet parsers read it: DataInput plus the
 * length-prefixed strings of the game's protocol and plain reads into a buffer.
 */
public interface ChDataInput extends DataInput {
	/**
	 * An unsigned 16-bit byte count, then that many EUC-KR bytes.
	 */
	String readChMbcsString() throws IOException;

	/**
	 * An unsigned 16-bit count of UTF-16 code units, then twice that many bytes.
	 */
	String readChUTF16String() throws IOException;

	void read(byte[] buffer) throws IOException;

	void read(byte[] buffer, int offset, int length) throws IOException;
}
