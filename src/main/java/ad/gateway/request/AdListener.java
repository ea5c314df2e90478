package ad.gateway.request;

import ad.sdk.core.internal.model.entity.AdModel;

/** Hears the answer to an ad request. */
public interface AdListener {

    /**
     * Through AdRequestCallback, this is called on the main thread.
     */
    void onAdLoaded(AdModel model);

    /**
     * code is the ad type's request error code, not an HTTP status.
     */
    void onError(int code, String message);
}
