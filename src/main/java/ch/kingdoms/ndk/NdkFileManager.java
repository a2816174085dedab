package ch.kingdoms.ndk;

import ch.kingdoms.android.db.DBAdapter;

import java.util.HashMap;

/**
 * NdkFileManager.
 */
public class NdkFileManager {

	/**
	 * Maps file IDs from openFile to names. It is null until init runs, so every method fails
	 * before then.
	 */
	private static HashMap<Integer, String> s_fileHash;
	private static DBAdapter 				s_dba;
	private static int						s_lastId;
	
	public static void init (DBAdapter _dba) {
		s_dba 		= _dba;
		s_fileHash 	= new HashMap<Integer, String>();
	}

	/**
	 * It registers the file <code>_name</code> and returns its file ID.
	 * @param _name A name of the file.
	 * @return A ID used for file I/O in callNative function.
	 */
	public static int openFile(String _name) {

		// IDs come from a counter that only grows, so an ID is never handed out twice.
		int id = ++s_lastId;
		s_fileHash.put(id, _name);
		return id;
	}

	/**
	 * It closes the File associated with FileID <code>_id</code>.
	 * @param _id A ID used for file I/O in callNative function.
	 * @return 1 if the file was open, otherwise 0.
	 */
	public static int closeFile(int _id) {
		return (s_fileHash.remove(_id) == null) ? 0 : 1;
	}

	/**
	 * @return 1 if data for <code>_name</code> exists, otherwise 0.
	 */
	public static int isExist(String _name) {
		// Checks the database by name. It does not look at files opened through openFile.
		return ((s_dba.getData(_name) != null) ? 1 : 0);
	}

	/**
	 * It saves <code>_data</code> to the database.
	 * @param _id A ID used for file I/O in callNative function.
	 * Native code converts this data (byte to char).
	 * @param _len A length of <code>_data</code>.
	 * @return 1 on success, otherwise 0.
	 */
	public static int writeToFile(int _id, byte[] _data, int _len) {

		// An ID that was never opened, or was already closed, gives a null name, which is then
		// passed to the database. The _len argument is not used; the whole array is stored.
		String name = s_fileHash.get(_id);
		return (s_dba.setData(name, _data) ? 1 : 0);
	}

	/**
	 * It gets such a data from the database.
	 * @param _id A ID used for file I/O in callNative function.
	 * Native code converts this data (char to byte).
	 * @return The stored data.
	 */
	public static byte[] readFromFile(int _id) {

		String name = s_fileHash.get(_id);
		return s_dba.getData(name);
	}

	/**
	 * It gets length of data placed in this file.
	 * @param _name A name of the file.
	 * @return The length of the stored data.
	 */
	public static int getFileSize(String _name) {

		// Throws NullPointerException when no data exists under the name. Call isExist first.
		byte[] data = s_dba.getData(_name);
		int size = data.length;
		return size;
	}
	
	/**
	 * It deletes such a data in the database.
	 * @param _name A name of the file.
	 * @return 1 on success, otherwise 0.
	 */
	public static int deleteFile(String _name) {
		return (s_dba.deleteData(_name) ? 1 : 0);
	}
}
