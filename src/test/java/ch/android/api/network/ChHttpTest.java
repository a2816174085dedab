/*
 * Checks ChHttp.post against a real HTTP server on the loopback interface: the method and body
 * that arrive, true for a 200 answer, and false for a 500 answer or for a port where nothing
 * listens.
 */
package ch.android.api.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChHttpTest {
	private HttpServer server;
	private String method;
	private String body;

	/** Starts a loopback server that records the request and answers <code>status</code>. */
	private String serve(final int status) throws Exception {
		// Port 0 lets the system pick a free port, which is then read back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/seedpointlog", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				method = exchange.getRequestMethod();
				InputStream is = exchange.getRequestBody();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads the request body to its end, so the whole JSON text is compared.
				for (int b; (b = is.read()) != -1;) {
					bytes.write(b);
				}
				body = bytes.toString("UTF-8");
				// A length of -1 sends no response body.
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/seedpointlog";
	}

	@After
	public void tearDown() {
		// The field is null in a test that never called serve.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void postSendsTheBodyAndReportsItTaken() throws Exception {
		String url = serve(200);
		assertTrue(ChHttp.post(url, "{\"point\":1000}"));
		assertEquals("POST", method);
		assertEquals("{\"point\":1000}", body);
	}

	@Test
	public void refusedPostReportsFalse() throws Exception {
		assertFalse(ChHttp.post(serve(500), "{}"));

		// Opening and then closing a socket yields a port where nothing listens, so the connection
		// fails.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		assertFalse(ChHttp.post("http://127.0.0.1:" + port + "/seedpointlog", "{}"));
	}
}
