/*
 * Receives a banner's lifecycle events, each with the view and the ad model involved.
 */
package ad.sdk.core.internal.gateway.event;

import android.view.View;

import ad.sdk.core.internal.model.entity.AdModel;

public interface AdEventListener {

    void onAdExposed(View view, AdModel model);

    void onAdClicked(View view, AdModel model);

    void onAdClosed(View view, AdModel model);

    void onAdLoaded(View view, AdModel model);

    /**
     * Errors add a code and message, such as 20077 from a failed image load.
     */
    void onAdError(View view, AdModel model, int code, String message);
}
