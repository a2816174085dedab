/*
 * Passes a byte array, tagged with an id, to native code.
 */
package ch.kingdoms.ndk;

class Memory {

	public void pushDataToNative (int _id, byte[] _data) {
		callNativePushData(_id, _data);
	}
	
	private native void callNativePushData (int id, byte[] data);
}
