/*
 * Declares the ways of asking the gateway for an ad. Each method takes an activity, a slot, a
 * callback and a request id, and the variants differ in the listener type, a timeout interval or a
 * format.
 */
package ad.gateway.request;

import android.app.Activity;

import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;

import ad.gateway.sdk.core.bean.type.AdType;
import ad.gateway.sdk.core.model.AdSlot;

/** Requests ads from the gateway. */
public interface AdLoader {

    void requestAd(Activity activity, AdSlot adSlot, AdListener callback, String requestId);

    void requestAdWithTimeout(Activity activity, int interval, AdSlot adSlot, AdListener callback, String requestId);

    void requestAdDefault(Activity activity, AdSlot adSlot, TypedAdListener callback, String requestId);

    void requestAdWithType(Activity activity, AdSlot adSlot, TypedAdListener callback, int formatType, String requestId);

    void requestAdWithListener(Activity activity, AdSlot adSlot, ExtraAdListener callback, String requestId);

    /**
     * Native requests answer through a JadNativeAdCallback rather than through an AdListener.
     */
    void requestNativeAd(Activity activity, JadNativeSlot slot, JadNativeAdCallback adCallback, String requestId, AdType format);
}
