package ad.gateway.request;

import android.util.Log;

import ad.gateway.sdk.core.bean.type.AdType;

/** Records the size of the slot an ad is loaded for. */
public class SlotSizeRecorder {
    public static final String TAG = "SlotSizeRecorder";

    /**
     * Arguments come height then width, but the log prints width x height.
     */
    public static void record(AdType type, String placementId, int height, int width) {
        Log.i(TAG, "type=" + type + " placementId=" + placementId + " size=" + width + "x" + height);
    }
}
