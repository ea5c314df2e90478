/*
 * Answers requestAdWithListener like the base class but logs its load and error events with FEED's
 * codes from GwAdLoader; results still reach the listener's onAdLoaded and onError.
 */
package ad.gateway.request;

import android.app.Activity;

import java.lang.ref.WeakReference;

import ad.gateway.sdk.core.bean.type.AdType;

/** The answer to requestAdWithListener. */
public class ExtraAdRequestCallback extends AdRequestCallback {

    public ExtraAdRequestCallback(GwAdLoader loader, long startTime, String requestId, ExtraAdListener listener,
                                  int positionId, WeakReference<Activity> activityRef) {
        super(loader, AdType.FEED, startTime, requestId, listener, positionId, activityRef);
    }
}
