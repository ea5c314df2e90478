/*
 * Answers requestAdWithType and requestAdDefault like the base class, with events logged under
 * SPLASH's codes; results go to the typed listener's onAdLoaded and onError.
 */
package ad.gateway.request;

import android.app.Activity;

import java.lang.ref.WeakReference;

import ad.gateway.sdk.core.bean.type.AdType;
import ad.gateway.sdk.core.model.AdSlot;

/** The answer to requestAdWithType and requestAdDefault. */
public class TypedAdRequestCallback extends AdRequestCallback {

    public TypedAdRequestCallback(GwAdLoader loader, long startTime, String requestId, TypedAdListener listener,
                                  int positionId, AdSlot adSlot, WeakReference<Activity> activityRef) {
        super(loader, AdType.SPLASH, startTime, requestId, listener, positionId, activityRef);
    }
}
