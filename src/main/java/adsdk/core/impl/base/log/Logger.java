/*
 * Writes debug-level messages under the shared AdSdk tag.
 */
package adsdk.core.impl.base.log;

import android.util.Log;

public class Logger {
    public static final String TAG = "AdSdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
