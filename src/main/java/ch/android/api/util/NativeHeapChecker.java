/*
 * Logs native heap size, allocated bytes and free bytes, in that order after HEAP:, only while
 * Consts.DEBUG is true.
 */
package ch.android.api.util;

import android.os.Debug;
import android.util.Log;

public class NativeHeapChecker {

    public static void log() {
        if (Consts.DEBUG) {
            long size = Debug.getNativeHeapSize();
            long freeSize = Debug.getNativeHeapFreeSize();
            long allocSize = Debug.getNativeHeapAllocatedSize();

            Log.d(Consts.LOG_TAG, "HEAP:" + size + "/" + allocSize + "/" + freeSize);
        }
    }
}
