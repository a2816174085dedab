package com.dorlavo.momark.util.download;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the momark SDK's notice at the end of a download: logs where the file is, or that it failed.
 */
public class DownloadNotifier {

	public DownloadNotifier(Context context) {
	}

	public void done(String url, String path) {
		if (path == null) {
			Log.w("momark", "download failed: " + url);
		} else {
			Log.i("momark", "downloaded " + url + " to " + path);
		}
	}
}
