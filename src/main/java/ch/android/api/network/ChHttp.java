/*
 * Posts a JSON body to a URL and reduces the whole exchange to one boolean; the call blocks until
 * the server answers or the connection fails.
 */
package ch.android.api.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChHttp {
	/**
	 * Sends <code>_body</code> (JSON) as the body of an HTTP POST to <code>_url</code> on the
	 * calling thread.
	 * @return true when the server answered 200 OK; any other answer or a failed connection gives
	 * false.
	 */
	public static boolean post(String _url, String _body) {
		boolean result = false;
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

			final OutputStream os = conn.getOutputStream();
			os.write(_body.getBytes("UTF-8"));
			// Closing the stream ends the request body before the status is read.
			os.close();

			// Only 200 counts as success; 201 or 500 both give false.
			result = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
