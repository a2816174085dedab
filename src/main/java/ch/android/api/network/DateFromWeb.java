/*
 * Fetches a web page over HTTP, finds lines holding a fixed table-cell marker, and parses the text
 * between that marker and the closing tags as a yyyy-MM-dd HH:mm:ss date. It blocks the calling
 * thread while the page is read, and returns null if no line matches or a URL, I/O or parse error
 * is caught.
 */
package ch.android.api.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFromWeb {
	public static Date getTodayDate() {
		Date curDate = null;
		final StringBuffer buffer = new StringBuffer();
		try {
			Log.i("NETWORK", "start");
			final URL url = new URL("http://www.xav.com/time.cgi");
			final InputStream is = url.openStream();
			final InputStreamReader isr = new InputStreamReader(is);
			final BufferedReader br = new BufferedReader(isr);
			String readedStr = null;
			Log.i("NETWORK", "read start");
			while ((readedStr = br.readLine()) != null) {
				if (readedStr.contains("<td nowrap=\"nowrap\"><tt>")) {
					Log.e("NETWORK", "find date");
					// The marker is 24 characters long, so a line that starts with it gives
					// startIndex 24; the end is the first closing-tag pair in the same line.
					final int startIndex = readedStr.lastIndexOf("<td nowrap=\"nowrap\"><tt>")
							+ "<td nowrap=\"nowrap\"><tt>".length();
					final int endIndex = readedStr.indexOf("</tt></td>");
					final String DateStriso8601 = readedStr.substring(startIndex, endIndex);
					Log.e("NETWORK", readedStr.substring(startIndex, endIndex));

					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// If several lines match, each parse overwrites curDate, so the last match
					// wins.
					curDate = sdf.parse(DateStriso8601);
				}
				buffer.append(readedStr);
			}
			Log.i("NETWORK", "read end");
			br.close();
			isr.close();
			is.close();

		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		return curDate;
	}
}
