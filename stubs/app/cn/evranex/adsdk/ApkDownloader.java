package cn.evranex.adsdk;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the evranex SDK's APK downloader: downloads the url to the SD card
 * (or the app's files), starts its install and waits for the installed app.
 */
class ApkDownloader implements Runnable {
	private final AdClickListener listener;
	private final String url;

	ApkDownloader(AdClickListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		String dir = listener.getSdCardPath();
		if (dir == null) {
			dir = listener.context.getFilesDir().getPath();
		}
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		try {
			InputStream in = new URL(url).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			Log.e("AD-SDK", "download failed: " + url, e);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		listener.context.startActivity(intent);
		if (listener.receiver == null) {
			listener.registerInstallReceiver();
		}
	}
}
