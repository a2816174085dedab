package cn.evranex.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Stand-in for the evranex SDK's handler of AdClickListener's messages:
 * 1 closes the ad dialog if it is still open, 3 shows the toast in the message's data,
 * 4 stops waiting for the installed app.
 */
class ClickHandler extends Handler {
	private final AdClickListener listener;

	ClickHandler(AdClickListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (listener.dialog != null) {
				listener.dialog.dismiss();
			}
			break;
		case 3:
			Toast.makeText(listener.context, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
			break;
		case 4:
			if (listener.receiver != null) {
				listener.context.unregisterReceiver(listener.receiver);
				listener.receiver = null;
			}
			break;
		}
	}
}
