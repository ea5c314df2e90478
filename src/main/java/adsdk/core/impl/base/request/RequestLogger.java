/*
 * Logs one request line under its own tag; the size prints as widthxheight, e.g. 640x100.
 */
package adsdk.core.impl.base.request;

import android.util.Log;

import adsdk.core.impl.base.ad.types.AdType;

public class RequestLogger {
    public static final String TAG = "RequestLogger";

    public static void logRequest(AdType type, String placementId, int width, int height) {
        Log.i(TAG, "type=" + type + " placementId=" + placementId + " size=" + width + "x" + height);
    }
}
