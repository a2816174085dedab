package com.dorlavo.momark.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the momark SDK's progress notice of a download: logs the progress.
 */
public class ProgressNotifier {

	public ProgressNotifier(Context context) {
	}

	public void show(String name, int percent) {
		Log.i("momark", name + ": " + percent + "%");
	}
}
