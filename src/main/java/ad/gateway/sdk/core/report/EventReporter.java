/*
 * Writes each gateway event as one info line to the Android log under the tag EventReporter.
 * Nothing is sent anywhere else; each method only joins its arguments into key=value text.
 */
package ad.gateway.sdk.core.report;

import android.util.Log;

import ad.gateway.sdk.core.bean.type.AdType;
import ad.gateway.sdk.core.bean.type.Source;

/** Logs the gateway requests' events. */
public class EventReporter {
    public static final String TAG = "EventReporter";
    /**
     * These are the status values passed to logEvent; AdRequestCallback uses STATUS_LOAD after a
     * parsed ad and STATUS_ERROR on every failure.
     */
    public static final int STATUS_LOAD = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_REQUEST = 3;
    public static final String DEFAULT_REQUEST_ID = "default";

    public static void reportAdSize(String appId, String requestId, String placementId, Source source, AdType type,
                                    int positionId, int width, int height, int code) {
        // The size is written width first; for example, width 320 and height 50 log "size=320x50".
        Log.i(TAG, "size appId=" + appId + " requestId=" + requestId + " placementId=" + placementId + " source="
                + source + " type=" + type + " positionId=" + positionId + " size=" + width + "x" + height + " code=" + code);
    }

    /**
     * Takes the same size fields as reportAdSize, plus slotType and status.
     */
    public static void reportAdSizeStatus(String requestId, int slotType, int status, int positionId, String appId,
                                          String placementId, Source source, AdType type, int width, int height, int code) {
        Log.i(TAG, "sizeStatus requestId=" + requestId + " slotType=" + slotType + " status=" + status + " positionId="
                + positionId + " appId=" + appId + " placementId=" + placementId + " source=" + source + " type=" + type
                + " size=" + width + "x" + height + " code=" + code);
    }

    public static void reportAdLoad(String appId, String requestId, String placementId, Source source, AdType type,
                                    int positionId) {
        Log.i(TAG, "load appId=" + appId + " requestId=" + requestId + " placementId=" + placementId + " source="
                + source + " type=" + type + " positionId=" + positionId);
    }

    /**
     * code is whatever the caller passes, such as the GwAdLoader success or error code for the
     * request's format.
     */
    public static void logEvent(String requestId, int status, int code, String message) {
        Log.i(TAG, "event requestId=" + requestId + " status=" + status + " code=" + code + " message=" + message);
    }
}
