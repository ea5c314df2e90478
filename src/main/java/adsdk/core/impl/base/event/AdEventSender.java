/*
 * Formats every event field into one info-level line under the AdEventSender tag; these methods
 * only log and return nothing.
 */
package adsdk.core.impl.base.event;

import android.util.Log;

import adsdk.core.impl.base.ad.types.ActionType;
import adsdk.core.impl.base.ad.types.AdSource;
import adsdk.core.impl.base.ad.types.AdType;
import adsdk.core.impl.base.params.EventParams;

/** Logs native ad events: a show without an action, a click (AD) or a close (CLOSE). */
public class AdEventSender {
    public static final String TAG = "AdEventSender";

    public static void send(String appId, String requestId, String placementId, AdSource source,
                            AdType type, int code, EventParams params) {
        // The form without an action passes null, which the full form prints as SHOW.
        send(appId, requestId, placementId, source, type, code, null, params);
    }

    public static void send(String appId, String requestId, String placementId, AdSource source,
                            AdType type, int code, ActionType action, EventParams params) {
        // A non-null action prints by its enum name, AD or CLOSE. Params print through
        // EventParams.toString, e.g. "placementId=p1". Any null argument prints as "null" through
        // string concatenation.
        Log.i(TAG, "event=" + (action == null ? "SHOW" : action) + " appId=" + appId + " requestId=" + requestId
                + " placementId=" + placementId + " source=" + source + " type=" + type + " code=" + code
                + " " + params);
    }
}
