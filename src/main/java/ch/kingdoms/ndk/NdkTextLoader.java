/*
 * Collects localised UI strings in six lists: init runs six native initializers, and each private
 * add method decodes one UTF-16 string given as a short array and appends it to its list. The
 * getters index those lists, so an index is the position at which the string was added.
 * getChangeTownPortalTxt instead fetches and decodes a single string from native code on each
 * call.
 */
package ch.kingdoms.ndk;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NdkTextLoader {
	
	/**
	 * Order of insertion defines each string's index; nothing is ever removed.
	 */
	private static final ArrayList<String> OPTION_TXTS 		= new ArrayList<String>();
	private static final ArrayList<String> SKILL_TXTS 		= new ArrayList<String>();
	private static final ArrayList<String> STAT_EX_TXTS 	= new ArrayList<String>();
	private static final ArrayList<String> GAMEMENU_TXTS 	= new ArrayList<String>();
	private static final ArrayList<String> NETWORK_TXTS 	= new ArrayList<String>();
	private static final ArrayList<String> SCRIPT_TXTS 		= new ArrayList<String>();
	
	
	/**
	 * Each add method turns the shorts into big-endian bytes and decodes them as UTF-16, which
	 * reads them as big-endian when no byte-order mark is present.
	 */
	private static void addScriptTxt (short[] _txts) {
		try {
			SCRIPT_TXTS.add(new String(shortArrayToByteArray(_txts), "UTF-16"));
		}
		catch (UnsupportedEncodingException e) {
			// A string that fails to decode is skipped, so every later string in that list moves
			// down one index.
			e.printStackTrace();
		}
	}

	
	private static void addNetworkTxt (short[] _txts) {
		try {
			NETWORK_TXTS.add(new String(shortArrayToByteArray(_txts), "UTF-16"));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	private static void addGameMenuTxt (short[] _txts) {
		try {
			String str = new String(shortArrayToByteArray(_txts), "UTF-16");
			GAMEMENU_TXTS.add(str);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	private static void addOptionTxt (short[] _txts) {
		try {
			OPTION_TXTS.add(new String(shortArrayToByteArray(_txts), "UTF-16"));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	private static void addSkillTxt (short[] _txts) {
		try {
			SKILL_TXTS.add(new String(shortArrayToByteArray(_txts), "UTF-16"));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	

	private static void addStatExTxt (short[] _txts) {
		try {
			STAT_EX_TXTS.add(new String(shortArrayToByteArray(_txts), "UTF-16"));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Writes each short high byte first, so n shorts give 2n bytes; for example 0x0041 becomes
	 * 0x00, 0x41, which decodes to "A".
	 */
	public static byte[] shortArrayToByteArray (short[] _shorts) {
		
		final byte[] bytes = new byte[_shorts.length * 2];
		
	    for (int i = 0; i < _shorts.length; i++)
	    {
	        // Masking before the shift drops the sign extension, so 0xFF41 gives 0xFF here, not -1
	        // shifted.
	        bytes[i * 2] = (byte) ((_shorts[i] & 0xff00) >> 8);
	        bytes[i * 2 + 1] = (byte) (_shorts[i] & 0xff);
	    }
	    return bytes;
	}
	
	
	/**
	 * Fills the lists in a fixed order; the getters need init to have run first.
	 */
	public static void init () {
		
		initOptionTxts();
		initSkillTxts();
		
		initStatExTxts();
		initGameMenuTxts();
		
		initNetworkTxts();
		initScriptTxt();
	}
	
	
	public static String getOptionTxt (int _index) {
		// An out-of-range index throws IndexOutOfBoundsException, as in the other getters except
		// getSkillTxt.
		return OPTION_TXTS.get(_index);
	}
	

	public static String getSkillTxt (int _index) {
		
		// Only a too-large index returns null here; a negative index still throws.
		if (_index >= SKILL_TXTS.size()) {
			return null;
		}
		return SKILL_TXTS.get(_index);
	}
	
	
	public static String getStatExTxt (int _index) {
		return STAT_EX_TXTS.get(_index);
	}
	
	
	public static String getGameMenuTxt (int _index) {
		return GAMEMENU_TXTS.get(_index);
	}
	
	
	public static String getNetworkTxt (int _index) {
		return NETWORK_TXTS.get(_index);
	}
	
	
	public static String getScriptTxt (int _index) {
		return SCRIPT_TXTS.get(_index);
	}
	
	
	public static String getChangeTownPortalTxt ()
	{
		try 
		{
			// Not cached: native code is asked again each time, and null comes back if decoding
			// fails.
			return new String(shortArrayToByteArray(callNativegetChangeTownPortalTxt()), "UTF-16");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private static native short[] callNativegetChangeTownPortalTxt();
	private static native void 	initGameMenuTxts();
	private static native void 	initNetworkTxts();
	private static native void 	initOptionTxts();
	private static native void 	initScriptTxt();
	private static native void 	initSkillTxts();
	private static native void 	initStatExTxts();
}
