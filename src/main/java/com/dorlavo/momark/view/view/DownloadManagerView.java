/*
 * Builds a download manager screen in code. The constructor treats its last argument as either a
 * URL or a file path, and for a URL it either installs the file or starts downloading it before
 * building the layout. checkDownload and refreshList both read the files in /sdcard/momark/
 * through listDownloadedFiles and ask the shared DownloadManager which URLs are in progress. The
 * built layout is kept in container rather than added to this view, so callers fetch it with
 * getContainer.
 */
package com.dorlavo.momark.view.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavo.momark.util.BitmapLoader;
import com.dorlavo.momark.util.DisplayUtil;
import com.dorlavo.momark.util.ProgressNotifier;
import com.dorlavo.momark.util.download.DownloadManager;
import com.dorlavo.momark.util.download.DownloadNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerView extends RelativeLayout {
	public Context context;
	String fileName;
	int mode = 1;
	boolean autoInstall = false;
	String folderName = ".donsonmomark";
	/**
	 * Singleton shared with other users of DownloadManager, so its list of in-progress URLs is the
	 * same for every view.
	 */
	public DownloadManager downloader = DownloadManager.getInstance();
	private RelativeLayout container;
	private ExpandableListView listView;
	private List groupList;
	private List childList;
	ImageView exitButton;
	String filePath;
	private String url;

	public DownloadManagerView(Context context, String isUrl, boolean autoInstall, String value) {
		super(context);
		this.context = context;
		this.autoInstall = autoInstall;
		if ("true".equals(isUrl)) {
			this.url = value;
		} else {
			this.filePath = value;
		}

		// With a file path, url stays null and checkDownload returns at once; listView is still
		// null here, and checkDownload does not use it.
		checkDownload(this.url);
		buildLayout();
	}

	// Entry point for the helper classes in this package; getMimeType stays private.
	static String callGetMimeType(DownloadManagerView view, File file) {
		return view.getMimeType(file);
	}

	private String getMimeType(File file) {
		String name = file.getName();
		String pubType = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();

		String mime = "*";
		if (pubType.equals("m4a") || pubType.equals("mp3") || pubType.equals("mid") || pubType.equals("xmf") || pubType.equals("ogg")
				|| pubType.equals("wav")) {
			mime = "audio";
		} else if (pubType.equals("3gp") || pubType.equals("mp4")) {
			mime = "video";
		} else if (pubType.equals("jpg") || pubType.equals("gif") || pubType.equals("png") || pubType.equals("jpeg") || pubType.equals("bmp")) {
			mime = "image";
		} else if (pubType.equals("apk")) {
			mime = "application/vnd.android.package-archive";
		}
		if (!pubType.equals("apk")) {
			mime = mime + "/*";
		}
		return (mime);
	}

	/**
	 * Needs listView from buildLayout. The groups are "downloading" and "downloaded", and
	 * childList must stay in the same order as groupList, because the adapter pairs them by index.
	 */
	public void refreshList() {
		groupList = new ArrayList();
		Map dataList = new HashMap();
		dataList.put("group", "正在下载");
		Map dataList1 = new HashMap();
		dataList1.put("group", "已下载");
		groupList.add(dataList);
		groupList.add(dataList1);

		List childData = new ArrayList();
		if (downloader.getDownloadingCount() != 0) {
			for (int i = 0; i < downloader.getDownloadingList().size(); i++) {
				Map dataList2 = new HashMap();
				dataList2.put("child", (String) downloader.getDownloadingList().get(i));
				childData.add(dataList2);
			}
		}
		List childData2 = new ArrayList();
		// Each entry is already a map with key "child", so entries are copied as they are.
		List child = listDownloadedFiles();
		if (child.size() != 0) {
			for (int j = 0; j < child.size(); j++) {
				childData2.add((Map) child.get(j));
			}
		}

		childList = new ArrayList();
		childList.add(childData);
		childList.add(childData2);
		DownloadListAdapter adapter = new DownloadListAdapter(this, context, groupList, childList);
		listView.setAdapter(adapter);
		int groupCount = adapter.getGroupCount();
		// Expands every group so both sections show their files without a tap.
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}

	public void setContainer(RelativeLayout container) {
		this.container = container;
	}

	/**
	 * A null path throws here; only an empty path returns quietly. The file opened is rebuilt from
	 * /sdcard/momark/ plus the name after the last slash, so "/other/a.apk" opens
	 * "/sdcard/momark/a.apk".
	 */
	public void installApk(String filePath) {
		if (filePath.equals("")) {
			return;
		}
		String pubType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
		if (pubType.equals("apk")) {
			String pubName = filePath.substring(filePath.lastIndexOf("/") + 1);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File file = new File("/sdcard/momark/" + pubName);
			String type = getMimeType(file);
			intent.setDataAndType(Uri.fromFile(file), type);

			context.startActivity(intent);
		}
	}

	public void buildLayout() {
		RelativeLayout mainView = new RelativeLayout(context);

		RelativeLayout.LayoutParams paramBanner = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayUtil.dipToPx(context, 50));
		paramBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout banner = new RelativeLayout(context);
		// Id 100 is what the list's ABOVE rule refers to, keeping the list above the bottom
		// banner.
		banner.setId(100);
		BitmapDrawable bmpBanner = new BitmapDrawable(BitmapLoader.loadBitmap(context, "momark_banner.png"));
		banner.setBackgroundDrawable(bmpBanner);

		exitButton = new ImageView(context);
		Bitmap btBmpExit = BitmapLoader.loadBitmap(context, "momark_exit.png");
		exitButton.setImageBitmap(btBmpExit);
		RelativeLayout.LayoutParams paramButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramButton.rightMargin = DisplayUtil.dipToPx(context, 20);
		paramButton.topMargin = DisplayUtil.dipToPx(context, 16);
		exitButton.setOnClickListener(new ExitClickListener(this));

		banner.addView(exitButton, paramButton);

		mainView.addView(banner, paramBanner);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		listView = new ExpandableListView(context);
		listView.setId(111);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		linearLayout.addView(listView);

		// getHeight is 0 before layout, so the height is FILL_PARENT minus 0, which is
		// FILL_PARENT; the ABOVE rule is what keeps the list clear of the banner.
		RelativeLayout.LayoutParams paramList = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT - banner.getHeight());
		paramList.addRule(RelativeLayout.ABOVE, 100);
		mainView.addView(linearLayout, paramList);

		// Must run after listView is created, since refreshList sets its adapter.
		refreshList();

		// The title call that follows casts context to Activity, so this view must be built with
		// an Activity context.
		setContainer(mainView);
		((Activity) context).setTitle("下载管理");
	}

	public void checkDownload(String url) {
		if ((url == null) || (url.equals(""))) {
			return;
		}

		File dir = new File("/sdcard/momark/");
		if (!dir.exists()) {
			// mkdir creates only the last level, so this depends on /sdcard existing.
			dir.mkdir();
		}
		fileName = url.substring(url.lastIndexOf("/") + 1);

		List DownList = new ArrayList();
		List DownList1 = listDownloadedFiles();
		if (DownList1.size() != 0) {
			for (int i = 0; i < DownList1.size(); i++) {
				DownList.add(((Map) DownList1.get(i)).get("child"));
			}
		}
		// true once the file is already in the download folder
		boolean isSame = false;
		for (int j = 0; j < DownList.size(); j++) {
			String url1 = (String) DownList.get(j);
			// Compares names only, so a different URL ending in the same file name counts as
			// already downloaded.
			if (url1.equals(fileName)) {
				isSame = true;
			}
		}

		if (isSame) {
			if (!downloader.isDownloading(url)) {
				installApk("/sdcard/momark/" + fileName);
			}
			return;
		}

		if (!downloader.isDownloading(url)) {
			String pubType = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
			if (pubType.equals("apk")) {
				DownloadNotifier notify = new DownloadNotifier(this.context);
				ProgressNotifier progress = new ProgressNotifier(this.context);
				TextView text = new TextView(this.context);
				// The TextView is new and never added to a layout here; it is only passed to the
				// manager.
				downloader.startDownload(this, url, progress, notify, text);
			}
		}
	}

	/**
	 * Returns one map per plain file, with key "child", in whatever order listFiles gives. A
	 * missing or unreadable folder makes listFiles return null, which gives an empty list.
	 */
	public List listDownloadedFiles() {
		File root = new File("/sdcard/momark/");
		File[] files = root.listFiles();
		List child = new ArrayList();
		if (files != null) {
			for (File f : files) {
				if (!f.isDirectory()) {
					Map item = new HashMap();
					item.put("child", f.getName());
					child.add(item);
				}
			}
		} else {
			return child;
		}
		return child;
	}

	/**
	 * Null until buildLayout runs; the constructor calls it, so the container is set once
	 * construction finishes.
	 */
	public RelativeLayout getContainer() {
		return this.container;
	}
}
