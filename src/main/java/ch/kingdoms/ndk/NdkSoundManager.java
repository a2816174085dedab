/*
 * Plays the game's sounds through two lookup tables that link file stems to one-byte indexes.
 * Background tracks SND_Bg0 to SND_Bg25 use indexes 1 to 26, and effects SND_Eff0 to SND_Eff37 use
 * 30 to 67. Because the ranges do not overlap, playSound picks the player from the index alone.
 * init must run first: it preloads every effect into a SoundPool and reads the maximum volume.
 * Background tracks are opened in a MediaPlayer only when requested, and onPause and onResume pass
 * the playing state between them.
 */
package ch.kingdoms.ndk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import ch.android.api.util.Consts;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class NdkSoundManager {

	private static AssetManager 				f_asset;
	private static AudioManager					f_audio;
	
	private static SoundHash 					f_bgmHash;
	private static SoundHash 					f_effectHash;
	
	private static SoundPool 					f_effectPlayer;
	private static MediaPlayer 					f_bgmPlayer;
	
	/**
	 * Maps an effect index to the sample id that SoundPool.load returned for it.
	 */
	private static HashMap<Byte, Integer> 		f_loadedIdHash;
	
	private static boolean isOn, isBgmPlaying;
	/**
	 * Index of the track currently loaded in f_bgmPlayer, or -1 before any track has been loaded.
	 */
	private static int bgmIndex = -1;
	private static int MAX_VOL = -1;
	
	public static void init (Context _context) {
		
		f_asset 		= _context.getAssets();
		f_audio 		= (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		f_bgmHash 		= createBgmHash();
		f_effectHash 	= createEffectHash();
		// At most five effect streams can play at once.
		f_effectPlayer 	= new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		f_loadedIdHash 	= new HashMap<Byte, Integer>();
		
		try {
			// The try encloses the whole loop, so one missing file stops the loading of every
			// effect after it.
			for (Byte value : f_effectHash.getValues()) {
				
				// For example, index 32 maps back to key SND_Eff2, which gives "snd/SND_Eff2.ogg".
				String 				name = "snd/" + f_effectHash.getKey(value) + ".ogg"; 
				AssetFileDescriptor afd = f_asset.openFd(name);
			
				f_loadedIdHash.put(value, f_effectPlayer.load(afd, 1));
				afd.close();	
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e("KD", "SoundManager.SoundManager : SoundEffect AssetFileDescripter open is failed.");
		}
		
		isBgmPlaying 	= true;
		MAX_VOL 		= f_audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		isOn 			= true;
	}
	
	public static void setSoundOn (boolean _isOn) {
		isOn 			= _isOn;
	}
	
	private static SoundHash createBgmHash () {
		SoundHash sh = new SoundHash();
		
		for (int i = 0; i < 26; i++) {
			// For i = 0 the key is SND_Bg0 with index 1, and for i = 25 it is SND_Bg25 with index
			// 26.
			sh.put("SND_Bg" + i, (byte)(1 + i));
		}
		return sh;
	}
	
	private static SoundHash createEffectHash () {
		SoundHash sh = new SoundHash();
		
		for (int i = 0; i < 38; i++) {
			// For i = 0 the key is SND_Eff0 with index 30, and for i = 37 it is SND_Eff37 with
			// index 67.
			sh.put("SND_Eff" + i, (byte)(30 + i));
		}
		return sh;
	}
	
	/**
	 * @param _index An index associated with a media file.
	 * @param _isLoop plays in a loop.
	 */
	public static void playSound (byte _index, int _isLoop) {

		if (Consts.DEBUG) {
			Log.d("KD", "NdkSoundManager.playSound : " + _index + ", " + _isLoop);
		}
		
		// While sound is off, requests are dropped rather than queued.
		if (isOn == false) {
			// Do nothing
		}
		else {
			
			try {
				// Effects always play once at full volume with normal rate, and _isLoop is ignored
				// for them.
				if (f_effectHash.containsValue(_index)) {	        	
					f_effectPlayer.play(f_loadedIdHash.get(_index).intValue(), 1.0f, 1.0f, 0, 0, 1.0f);
				}
				else if (f_bgmHash.containsValue(_index)) {
					
					if (f_bgmPlayer != null) {
						// When the same track is requested again, the existing player resumes
						// without reloading, and the looping flag set by the first call is kept.
						if (bgmIndex == _index) {
							f_bgmPlayer.start();
							return;
						}
						// A different track replaces the old player, which is stopped and released
						// first.
						f_bgmPlayer.stop();
						f_bgmPlayer.release();
					}
					
					f_bgmPlayer = new MediaPlayer();
					String fileName = "snd/" + f_bgmHash.getKey(_index) + ".ogg";
					
					AssetFileDescriptor afd = f_asset.openFd(fileName);
					
					f_bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// The descriptor is closed once setDataSource has it.
					afd.close();
					
					f_bgmPlayer.prepare();
					f_bgmPlayer.setLooping((_isLoop != 0));
					f_bgmPlayer.start();
					bgmIndex = _index;
				}
				else {
					Log.e("KD", "SoundManager.playSound : no such sound id : " + _index);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				Log.e("KD", "SoundManager.playSound : Bgm AssetFileDescripter open is failed.");
			}
		}
	}
	
	/**
	 * Records whether music was actually playing, so onResume restarts it only in that case.
	 */
	public static void onPause () {
		
		if (f_bgmPlayer != null && f_bgmPlayer.isPlaying()) {
			f_bgmPlayer.pause();
			isBgmPlaying = true;
		} else {
			isBgmPlaying = false;
		}
	}
	
	public static void onResume () {
		
		if (f_bgmPlayer != null && isBgmPlaying) {
			f_bgmPlayer.start();
			isBgmPlaying = true;
		}
	}

	/**
	 * Resumes the current track without checking isOn.
	 */
	public static void stratSound () {
		
		if (f_bgmPlayer != null) {
			f_bgmPlayer.start();
		}
	}
	
	public static void stopSound () {
		
		if (f_bgmPlayer != null) {
			f_bgmPlayer.pause();
		}
	}
	
	public static void releaseResources () {
		
		f_effectPlayer.release();
		
		if (f_bgmPlayer != null) {
			f_bgmPlayer.release();
		}
	}
	
	/**
	 * The effect table is checked first; for example, "SND_Bg3" returns 4, and an unknown name
	 * returns -1.
	 */
	public static byte getSoundIndex(String _name) {
		if (f_effectHash.containsKey(_name)) {
			return f_effectHash.getValue(_name);
		}
		else if (f_bgmHash.containsKey(_name)) {
			return f_bgmHash.getValue(_name);
		}
		return -1;
	}
	
	public static int getVolume () {
		return f_audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Passing 0 as the flags sets the volume without showing any system UI.
	 */
	public static void setVolume (int _vol) {
		f_audio.setStreamVolume(AudioManager.STREAM_MUSIC, _vol, 0);
	}
	
	public static int getMaxVolume () {
		return MAX_VOL;
	}
	
	/**
	 * Keeps two maps in step, name to index and index to name; put writes both, so a repeated
	 * index points back to the last name given.
	 */
	private static class SoundHash {

		private final HashMap<String, Byte> 	f_siHash;
		private final HashMap<Byte, String> 	f_isHash;
		
		public SoundHash () {
			
			f_siHash = new HashMap<String, Byte>();
			f_isHash = new HashMap<Byte, String>();
		}
		
		public void put (String _key, Byte _value) {
			f_siHash.put(_key, _value);
			f_isHash.put(_value, _key);
		}
		
		/**
		 * Returns -1 for a missing name, which lies outside both index ranges.
		 */
		public byte getValue (String _key) {
			return f_siHash.containsKey(_key)? f_siHash.get(_key).byteValue() : -1;
		}
		
		public Collection<Byte> getValues () {
			return f_siHash.values();
		}
		
		public String getKey (byte _value) {
			return f_isHash.get(_value);
		}
		
		public boolean containsKey (String _key) {
			return f_siHash.containsKey(_key);
		}
		
		public boolean containsValue (byte _value) {
			return f_isHash.containsKey(_value);
		}
	}
}
