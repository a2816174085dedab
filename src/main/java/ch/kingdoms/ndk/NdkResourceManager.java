/*
 * Indexes packaged assets at startup and streams one into native memory on request. init lists
 * each top-level asset folder and gives every file in it the next id, starting from 1, keyed by
 * its name before the first dot. Lookups by name or id go through the shared ResourceHash, and
 * loadResourceToBytes reads the asset into a buffer that Memory hands to native code.
 */
package ch.kingdoms.ndk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class NdkResourceManager {
	
    private static final ResourceHash 	s_resourcesHash = new ResourceHash();
	private static final Memory 		s_memory = new Memory();
	private static AssetManager 		s_asset;
	
	
	public static void init (Context _context) {
		
		// The native side is set up before any id exists.
		initNdkResource();
		
		s_asset = _context.getAssets();
		
		try {
			// Counting starts at 1, so getResourceID can use 0 to mean not found.
			int id = 1;
			String dirs[] = s_asset.list("");
			
			for (String dir : dirs) {
				
				String files[] = s_asset.list(dir);

				for (String file : files) {

					String path = dir + "/" + file;
					InputStream is = s_asset.open(path);
					int size = is.available();
					// For "hero.png" the key is "hero"; a file with the same stem in another
					// folder replaces the earlier entry for that name.
					String fs[] = file.split("[.]");
					
					// The size is whatever available() reports on the freshly opened stream.
					s_resourcesHash.put(fs[0], id++, size, path);
					is.close();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public static int getResourceID (String _name) {
	
		Resource resource = s_resourcesHash.getResource(_name);
		int id = 0;
		
		if (resource == null) {
			Log.e("KD", "NdkResourceManager.getResourceID : Resource(" + _name + ") is not found.");
		}
		else {
			id = resource.id;
		}
		return id;
	}
	
	public static int getResourceSize (String _name) {
		// No not-found check is made here, so the name must already be indexed.
		return s_resourcesHash.getResource(_name).size;
	}
	
	public static void loadResourceToBytes (int _resId, int _memId, int _size) {
		
		String name 	= s_resourcesHash.getName(_resId);
		Resource res 	= s_resourcesHash.getResource(name);
		
		try {
			InputStream is 	= s_asset.open(res.path);
			byte data[] 	= new byte[_size];
			int nRead 		= 0;
			
			// Reads continue until the stream ends or the buffer is full, where a zero-length read
			// returns 0. At most _size bytes are read, and a shorter asset leaves the remaining
			// bytes zero.
			while (true) {
				int len = is.read(data, nRead, data.length - nRead);
				
				if (len <= 0)
					break;
				nRead += len;
			}
			is.close();
			s_memory.pushDataToNative(_memId, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private native static void initNdkResource ();
}
