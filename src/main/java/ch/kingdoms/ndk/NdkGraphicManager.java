/*
 * Keeps static state for native rendering: init records the application context and display
 * metrics, and the other methods forward timer and GL setup calls to native code.
 */
package ch.kingdoms.ndk;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class NdkGraphicManager {

	private static Context 			s_context;
	private static DisplayMetrics 	s_dm;
	
	/**
	 * Starts at 0 and becomes 1 once init runs.
	 */
	private static int sleepTime = 0;
	
	/**
	 * Initializes the instance.
	 * @param _activity
	 */
	public static void init (Activity _activity) {
	
		s_context 	= _activity.getApplicationContext();
		s_dm 		= new DisplayMetrics();
		
		_activity.getWindowManager().getDefaultDisplay().getMetrics(s_dm);
		
		sleepTime = 1;
	}
	
	public static void callNativeTimerCallback () {
		timercallback();
	}
	
	public static void callNativeGLinit () {
		initNdkGL();
	}
	
	/**
	 * A byte argument holds -128 to 127, and negative values stay negative once widened to int.
	 */
	public static void setSleepTime (byte _delay) {
		
		sleepTime = _delay;
	}
	
	public static int getSleepTime () {
		return sleepTime;
	}
	
	private static native void initNdkGL();	
	private static native void timercallback();
}
