/*
 * Wraps one TCP client socket and exposes it as a big-endian binary reader and writer. connect
 * resolves the host, opens the socket with a 3500 ms timeout and creates the data streams, and
 * after that every read and write method forwards directly to those streams. The socket and
 * streams are created only in connect, so connect must be called before isConnected, disconnect or
 * any read or write. Two extra readers decode length-prefixed strings through ChByte.
 */
package ch.android.api.network;

import android.util.Log;

import ch.android.api.util.Consts;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class ChNetwork implements DataOutput, ChDataInput {
	/**
	 * Connect timeout in milliseconds, passed only to Socket.connect, so it does not bound later
	 * reads.
	 */
	private final static int TIME_OUT = 3500;
	private Socket m_clientSocket;

	private DataInputStream m_input;
	private DataOutputStream m_output;
	private final String ADDR;
	private final int PORT;
	/**
	 * Cached result of the last connect or isConnected call.
	 */
	private boolean isConnected;

	public ChNetwork(String _addr, int _port) {
		super();
		ADDR = _addr;
		PORT = _port;
		isConnected = false;
	}

	public boolean isConnected() {
		// Recomputes the flag from the live socket on each call instead of returning the cached
		// value, so a socket closed after connect reports false.
		isConnected = m_clientSocket.isConnected() && !m_clientSocket.isClosed();
		return isConnected;
	}

	/** 연결 시도 */
	public boolean connect() {

		// Assumes success up front and lets each catch branch reset it to false, so the method
		// returns true only when host resolution, the socket connect and both stream creations all
		// complete.
		isConnected = true;

		try {
			InetAddress address = InetAddress.getByName(ADDR);
			Log.d("KD", "ip:" + address.toString());

			m_clientSocket = new Socket();

			SocketAddress addr = new InetSocketAddress(address, PORT);

			// Blocks until connected or until the timeout elapses; a timeout surfaces as an
			// IOException and is handled by the catch below.
			m_clientSocket.connect(addr, TIME_OUT);

			m_output = new DataOutputStream(m_clientSocket.getOutputStream());
			m_input = new DataInputStream(m_clientSocket.getInputStream());

			if (Consts.DEBUG) {
				Log.d("KD", "connect success");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			isConnected = false;
		} catch (IOException e) {
			e.printStackTrace();
			isConnected = false;
		}
		return isConnected;
	}

	/** 연결 해제 */
	public void disconnect() {
		// Any IOException from the three closes is printed and swallowed, so callers get no
		// failure signal.
		try {
			m_clientSocket.close();
			m_output.close();
			m_input.close();

			if (Consts.DEBUG) {
				Log.d("KD", "connect success");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String readChMbcsString() throws IOException {
		// The wire format is an unsigned 16-bit big-endian byte count (0 to 65535) followed by
		// that many bytes. A count of 0 passes an empty array to ChByte.toMbcsString, and
		// readFully throws EOFException if the stream ends before len bytes arrive.
		int len = m_input.readUnsignedShort();

		byte[] mbcsBytes = new byte[len];

		m_input.readFully(mbcsBytes, 0, len);

		return ChByte.toMbcsString(mbcsBytes, 0, len);
	}

	@Override
	public String readChUTF16String() throws IOException {
		// Here the prefix counts 2-byte units, so it is doubled: a prefix of 5 reads 10 bytes, and
		// the largest possible read is 131070 bytes.
		int len = m_input.readUnsignedShort() * 2;
		byte[] utfBytes = new byte[len];

		m_input.readFully(utfBytes, 0, len);
		return ChByte.toUnicodeString(utfBytes, 0, len);
	}

	@Override
	public void read(byte[] buffer) throws IOException {
		m_input.readFully(buffer);
	}

	@Override
	public void read(byte[] buffer, int offset, int length) throws IOException {
		m_input.readFully(buffer, offset, length);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return m_input.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return m_input.readByte();
	}

	@Override
	public char readChar() throws IOException {
		return m_input.readChar();
	}

	@Override
	public double readDouble() throws IOException {
		return m_input.readDouble();
	}

	@Override
	public float readFloat() throws IOException {
		return m_input.readFloat();
	}

	@Override
	public void readFully(byte[] dst) throws IOException {
		m_input.readFully(dst);
	}

	@Override
	public void readFully(byte[] dst, int offset, int byteCount) throws IOException {
		m_input.readFully(dst, offset, byteCount);
	}

	@Override
	public int readInt() throws IOException {
		return m_input.readInt();
	}

	@Override
	public String readLine() throws IOException {
		return m_input.readLine();
	}

	@Override
	public long readLong() throws IOException {
		return m_input.readLong();
	}

	@Override
	public short readShort() throws IOException {
		return m_input.readShort();
	}

	@Override
	public String readUTF() throws IOException {
		return m_input.readUTF();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return m_input.readUnsignedByte();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return m_input.readUnsignedShort();
	}

	@Override
	public int skipBytes(int count) throws IOException {
		// May skip fewer bytes than count and returns the number actually skipped.
		return m_input.skipBytes(count);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		m_output.write(buffer);
	}

	@Override
	public void write(int oneByte) throws IOException {
		m_output.write(oneByte);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		m_output.write(buffer, offset, count);
	}

	@Override
	public void writeBoolean(boolean val) throws IOException {
		m_output.writeBoolean(val);
	}

	@Override
	public void writeByte(int val) throws IOException {
		m_output.writeByte(val);
	}

	@Override
	public void writeBytes(String str) throws IOException {
		m_output.writeBytes(str);
	}

	@Override
	public void writeChar(int val) throws IOException {
		m_output.writeChar(val);
	}

	@Override
	public void writeChars(String str) throws IOException {
		m_output.writeChars(str);
	}

	@Override
	public void writeDouble(double val) throws IOException {
		m_output.writeDouble(val);
	}

	@Override
	public void writeFloat(float val) throws IOException {
		m_output.writeFloat(val);
	}

	@Override
	public void writeInt(int val) throws IOException {
		m_output.writeInt(val);
	}

	@Override
	public void writeLong(long val) throws IOException {
		m_output.writeLong(val);
	}

	@Override
	public void writeShort(int val) throws IOException {
		m_output.writeShort(val);
	}

	@Override
	public void writeUTF(String str) throws IOException {
		m_output.writeUTF(str);
	}

}
