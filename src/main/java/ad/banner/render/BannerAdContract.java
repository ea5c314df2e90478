package ad.banner.render;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import ad.sdk.core.internal.gateway.event.AdEventListener;
import ad.sdk.core.internal.model.AdSlot;

/**
 * A banner ad's view: created for an activity, rendered for a slot and attached to a container.
 */
public interface BannerAdContract {

    void destroy();

    View getView();

    View createBannerView(Activity activity, int index);

    View getOrCreateView(Activity activity, int index);

    void setBannerView(View view);

    /**
     * The listener is told of this banner's exposures, clicks, loads and errors.
     */
    void setAdListener(AdEventListener listener);

    void renderAd(Activity activity, AdSlot runtimeSlot);

    void attachTo(Activity activity, ViewGroup container);
}
