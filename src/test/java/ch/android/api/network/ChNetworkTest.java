/*
 * Lets a local thread play the server over a real socket and reads its bytes back through
 * ChNetwork as a ChDataInput: an EUC-KR string, a UTF-16 string, a ChTime and an int.
 */
package ch.android.api.network;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChNetworkTest {
	@Test
	public void readsStringsAndNumbersThroughChDataInput() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final Thread writer = new Thread(new Runnable() {
			public void run() {
				try {
					Socket socket = server.accept();
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.write(ChByte.valueOfMBCS("상점 열림"));
					// 3 is the count of UTF-16 code units; the three characters take 6 bytes,
					// little-endian.
					out.writeShort(3);
					byte[] name = "용사A".getBytes("UTF-16LE");
					// the string comes in two TCP segments
					out.write(name, 0, 3);
					out.flush();
					// The pause makes the reader wait partway through the string for its second
					// half.
					Thread.sleep(200);
					out.write(name, 3, 3);
					// Six 16-bit time fields; ChTime reads the first as the year and the last as
					// the second.
					for (int field : new int[] { 2011, 3, 5, 14, 7, 9 }) {
						out.writeShort(field);
					}
					out.writeInt(-123456);
					out.flush();
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		writer.start();

		ChNetwork network = new ChNetwork("127.0.0.1", server.getLocalPort());
		assertEquals(true, network.connect());
		ChDataInput in = network;
		assertEquals("상점 열림", in.readChMbcsString());
		assertEquals("용사A", in.readChUTF16String());
		ChTime time = new ChTime(in);
		assertEquals(2011, time.getYEAR());
		assertEquals(9, time.getSECOND());
		assertEquals(-123456, in.readInt());

		network.disconnect();
		writer.join();
		server.close();
	}
}
