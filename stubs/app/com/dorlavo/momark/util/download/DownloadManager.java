package com.dorlavo.momark.util.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dorlavo.momark.util.ProgressNotifier;
import com.dorlavo.momark.view.view.DownloadManagerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the momark SDK's download manager: downloads each url on its own thread into
 * the "momark" folder of the external storage (the view's /sdcard/momark/), and keeps the list
 * of urls being downloaded. At the end the view's list is refreshed.
 */
public class DownloadManager {
	private static DownloadManager instance;
	private final List downloading = new ArrayList();

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized int getDownloadingCount() {
		return downloading.size();
	}

	public synchronized List getDownloadingList() {
		return new ArrayList(downloading);
	}

	public synchronized boolean isDownloading(String url) {
		return downloading.contains(url);
	}

	public synchronized void startDownload(final DownloadManagerView view, final String url, final ProgressNotifier progress,
			final DownloadNotifier notifier, TextView text) {
		downloading.add(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String name = url.substring(url.lastIndexOf("/") + 1);
				File file = new File(new File(Environment.getExternalStorageDirectory(), "momark"), name);
				String path = null;
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int done = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						if (total > 0) {
							progress.show(name, done * 100 / total);
						}
					}
					out.close();
					in.close();
					path = file.getPath();
				} catch (IOException e) {
					file.delete();
				}
				synchronized (DownloadManager.this) {
					downloading.remove(url);
				}
				notifier.done(url, path);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						view.refreshList();
					}
				});
			}
		}).start();
	}
}
