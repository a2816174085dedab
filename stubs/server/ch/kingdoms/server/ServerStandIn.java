// Stands in for the game's server: TCP 127.0.0.1:10217 speaking ChPacketFactory's protocol (the
// client dials game-server.example:10217), and HTTP 127.0.0.1:80 with the paths the code fetches:
// GET /bannerinfo and the banner image it names, POST /seedpointlog, GET /time.cgi.
// Tests call start() and stop(); main() runs it by hand.
package ch.kingdoms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ServerStandIn {
	public static final int PORT = 10217;
	public static final int HTTP_PORT = 80;

	private final GameStore store = new GameStore();
	private final List<String> seedPointLog = Collections.synchronizedList(new ArrayList<String>());
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final ServerSocket serverSocket;
	private final HttpServer http;
	private final Thread acceptThread;
	private final byte[] bannerPng;

	public static ServerStandIn start() throws IOException {
		return new ServerStandIn();
	}

	public static void main(String[] args) throws Exception {
		ServerStandIn server = start();
		System.out.println("game server stand-in: tcp 127.0.0.1:" + PORT + ", http://127.0.0.1:" + HTTP_PORT + "/");
		server.acceptThread.join();
	}

	private ServerStandIn() throws IOException {
		bannerPng = drawBanner();
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress("127.0.0.1", PORT));
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		} catch (IOException e) {
			serverSocket.close();
			throw e;
		}
		http.createContext("/bannerinfo", ex -> answer(ex, "application/json",
				("[{\"imageSrc\":\"http://game-server.example/banner.png\","
				+ "\"link\":\"market://details?id=ch.example.banner\"}]").getBytes("UTF-8")));
		http.createContext("/banner.png", ex -> answer(ex, "image/png", bannerPng));
		http.createContext("/seedpointlog", ex -> {
			seedPointLog.add(new String(readAll(ex.getRequestBody()), "UTF-8"));
			answer(ex, "text/plain", new byte[0]);
		});
		// DateFromWeb takes the text of the line's <td nowrap="nowrap"><tt> cell
		http.createContext("/time.cgi", ex -> answer(ex, "text/html",
				("<html><body><table><tr>\n<td nowrap=\"nowrap\"><tt>"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ "</tt></td>\n</tr></table></body></html>\n").getBytes("UTF-8")));
		http.start();

		acceptThread = new Thread(() -> accept(), "ServerStandIn");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Socket s : clients) {
			close(s);
		}
		http.stop(0);
	}

	/** A notice that ShowNotice lists for a week. */
	public void addNotice(String title, String body) {
		store.addNotice(title, body);
	}

	/** Credits cash points to a registered member, reported once by CheckGiftCashPoint. */
	public boolean giveCashPoint(String sender, String userId, int point) {
		return store.giveCashPoint(sender, userId, point);
	}

	/** Bodies posted to /seedpointlog, oldest first. */
	public List<String> getSeedPointLog() {
		return new ArrayList<String>(seedPointLog);
	}

	private void accept() {
		try {
			while (true) {
				final Socket s = serverSocket.accept();
				clients.add(s);
				Thread t = new Thread(() -> serve(s), "ServerStandIn client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** Request, reply, until the client closes the socket (between frames or in the middle of one). */
	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			while (true) {
				int size = in.readInt();
				int main = in.readUnsignedShort();
				int sub = in.readUnsignedShort();
				byte[] body = new byte[size - 8];
				in.readFully(body);
				Packet p = new Packet(main, sub, body);
				if (!store.handle(p)) {
					break;
				}
				// one write per reply
				out.write(p.reply());
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(s);
			close(s);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void answer(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// a body of known length: ChBanner sizes its image buffer from Content-Length
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static byte[] drawBanner() throws IOException {
		BufferedImage img = new BufferedImage(480, 75, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x20, 0x30, 0x60));
		g.fillRect(0, 0, 480, 75);
		g.setColor(new Color(0xf0, 0xd0, 0x60));
		g.drawRect(3, 3, 473, 68);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.drawString("banner", 190, 48);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
