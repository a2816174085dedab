package com.dorlavo.momark.view.view;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the momark SDK's exit button of the download screen: closes the screen's activity.
 */
class ExitClickListener implements View.OnClickListener {
	private final DownloadManagerView view;

	ExitClickListener(DownloadManagerView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		((Activity) view.context).finish();
	}
}
