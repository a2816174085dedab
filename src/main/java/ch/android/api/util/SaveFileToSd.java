/*
 * Writes a byte array to a file in the KingdomsSave folder on external storage, and does nothing
 * when that storage is not mounted.
 */
package ch.android.api.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveFileToSd {

    public static void wirte(String fileName, byte[] data) {

        String mSdPath;
        boolean sdChecked = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (sdChecked) {
            mSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(mSdPath + "/KingdomsSave");
            // mkdir returns false when the folder already exists; the result is ignored, so
            // repeated saves reuse the folder.
            dir.mkdir();
            File saveFile = new File(mSdPath + "/KingdomsSave/" + fileName);
            FileOutputStream fos = null;
            try {
                // Opening without append replaces any earlier file of the same name. Errors are
                // printed, not thrown, so callers get no sign of failure.
                fos = new FileOutputStream(saveFile);
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                        Log.d(Consts.LOG_TAG, "save complete " + fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
