/*
 * Converts between Java values and byte layouts: length-prefixed EUC-KR and UTF-16 strings, 2- and
 * 4-byte integers, and matching decoders. The encoders write the high byte first. toShort reads
 * the low byte first and toInt reads the high byte first, so callers must match each reader to the
 * byte order of the data.
 */
package ch.android.api.network;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ChByte
{
	public static final String MBCS = "EUC-KR";
	public static final String UTF_16 = "UTF-16";
	
	/**
	 * Keeps only the low 16 bits, high byte first: 70000 (0x11170) becomes 4464, bytes 0x11 0x70.
	 */
	public static byte[] toShortBytes(int _data)
	{
		short shortData = (short) (_data & 0xffff);

		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.putShort(shortData);
		((Buffer) buffer).flip();
		byte[] bytes = buffer.array();

		return bytes;
	}

	/**
	 * Four bytes, most significant first: 258 gives 00 00 01 02.
	 */
	public static byte[] valueOf(int _data)
	{
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(_data);
		((Buffer) buffer).flip();
		byte[] bytes = buffer.array();

		return bytes;
	}

	public static byte[] valueOfMBCS(String _data) throws UnsupportedEncodingException
	{
		// The prefix counts encoded bytes, not characters, and keeps only the low 16 bits of that
		// count.
		byte[] mbcsBytes = _data.getBytes(MBCS);

		// 2-byte length prefix followed by the string bytes
		ByteBuffer buffer = ByteBuffer.allocate(2 + mbcsBytes.length);
		buffer.put(toShortBytes(mbcsBytes.length));
		buffer.put(mbcsBytes);

		return buffer.array();
	}

	public static byte[] valueOfUTF16(String _data) throws UnsupportedEncodingException
	{
		byte[] utf16Bytes = _data.getBytes(UTF_16);

		// the 2-byte BOM is replaced by a 2-byte length prefix
		ByteBuffer buffer = ByteBuffer.allocate(utf16Bytes.length);
		// Unlike valueOfMBCS, the prefix is the char count: "ab" gives 00 02 00 61 00 62.
		buffer.put(toShortBytes(_data.length()));
		buffer.put(utf16Bytes, 2, utf16Bytes.length - 2);

		return buffer.array();
	}

	/**
	 * Reads two bytes, low byte first: {0x34, 0x12} gives 0x1234 = 4660. The mask keeps the result
	 * within 0 to 65535.
	 */
	public static int toShort(byte[] _bytes, int _offset)
	{
		short data = (short)_bytes[1+_offset];
		data = (short) (data << 8 | (_bytes[0+_offset] & 0xff));

		return (int)(data & 0xffff);
	}

	/**
	 * Reads four bytes from _offset, high byte first: {0, 0, 1, 2} gives 258.
	 */
	public static int toInt(byte[] _bytes, int _offset)
	{
		int value = 0;

		for (int i = 0; i < 4; i++)
		{
			int shift = (4 - 1 - i) * 8;
			value += (_bytes[i + _offset] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * _len is a byte count; an unsupported charset returns the failure text rather than null.
	 */
	public static String toMbcsString(byte[] _bytes, int _offset, int _len)
	{
		String data = null;
		try
		{
			data = new String(_bytes, _offset, _len, MBCS);
			if (data == null)
			{
				data = "ChByte.toMbcsString : FAILED";
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (data == null)
			{
				data = "ChByte.toMbcsString : FAILED";
			}
		}

		return data;
	}

	/**
	 * Decodes _len bytes as little-endian UTF-16 with no BOM or length prefix; on failure it
	 * returns the marker text.
	 */
	public static String toUnicodeString(byte[] _bytes, int _offset, int _len)
	{
		String data = null;
		try
		{
			data = new String(_bytes, _offset, _len, "UTF-16LE");
			if (data == null)
			{
				data = "ChByte.toUnicodeString : FAILED";
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (data == null)
			{
				data = "ChByte.toUnicodeString : FAILED";
			}
		}

		return data;
	}
}
