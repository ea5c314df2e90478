/*
 * Writes error-level messages under the "dsp" tag.
 */
package mobi.melvono.dsp.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "dsp";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
