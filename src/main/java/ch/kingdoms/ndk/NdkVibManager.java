package ch.kingdoms.ndk;

import android.content.Context;
import android.os.Vibrator;

public final class NdkVibManager {

	private static final int VIBE_TIME = 100;
	private static Vibrator f_vib;
	
	public static void init (Context _context) {
		f_vib = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * @param _time vibration time in units of VIBE_TIME milliseconds
	 */
	public static void vibe (int _time) {
		f_vib.vibrate(_time * VIBE_TIME);
	}
}
