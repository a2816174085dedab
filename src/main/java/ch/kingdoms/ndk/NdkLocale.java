/*
 * Sorts the device's default language into one of three codes, with English used for any other
 * language, and pushes the result to native code.
 */
package ch.kingdoms.ndk;

import android.util.Log;

import ch.android.api.util.Consts;

import java.util.Locale;

public class NdkLocale {

	public static final int KOREAN	= 1000;
	public static final int ENGLISH	= 1001;
	public static final int CHINESE	= 1002;
	
	/**
	 * Stays 0 until init runs, so isKorean returns false before then.
	 */
	private static int curLocale;
	
	public static void init () {
		
		Locale 	locale 		= Locale.getDefault();
		String 	language	= locale.getLanguage();
		
		// Only the language part is compared, so any Korean region variant maps to KOREAN.
		if (language.equalsIgnoreCase(Locale.KOREAN.getLanguage())) {
			curLocale = KOREAN;
		}
		else if (language.equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
			curLocale = CHINESE;
		}
		else {
			curLocale = ENGLISH;
		}
		
		if (Consts.DEBUG) {
			Log.i("KD", "Locale : " + locale.getLanguage() + "/" + curLocale);
		}
		
		// Native code receives the same value that isKorean later checks.
		setLocaleToNdk(curLocale);
	}
	
	
	public static boolean isKorean () {
		
		return (curLocale == KOREAN);
	}
	
	public native static void setLocaleToNdk (int _localeType);
}
