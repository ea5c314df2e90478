/*
 * Answers requestNativeAd. The parsing and no-ad checks come from the base class, while deliver
 * flattens every creative of every unit into AdItems for one JadNativeAd, and deliverError builds
 * an error through JadErrorBuilder for the native callback.
 */
package ad.gateway.request;

import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadErrorBuilder;

import java.util.ArrayList;
import java.util.List;

import ad.gateway.sdk.core.bean.type.AdType;
import ad.sdk.core.internal.model.entity.AdCreative;
import ad.sdk.core.internal.model.entity.AdModel;
import ad.sdk.core.internal.model.entity.AdUnit;
import adsdk.core.impl.base.model.item.AdItem;

/** The answer to requestNativeAd: a JadNativeAd with an AdItem for each creative. */
public class NativeAdRequestCallback extends AdRequestCallback {
    private final JadNativeAdCallback adCallback;
    private final JadNativeSlot slot;

    public NativeAdRequestCallback(GwAdLoader loader, long startTime, String requestId, AdType format,
                                   JadNativeAdCallback adCallback, int positionId, JadNativeSlot slot) {
        // No listener and no activity reference are passed, so the activity check is skipped and
        // both deliver methods must stay overridden.
        super(loader, format, startTime, requestId, null, positionId, null);
        this.adCallback = adCallback;
        this.slot = slot;
    }

    @Override
    protected void deliver(AdModel model) {
        List<AdItem> items = new ArrayList<>();
        for (AdUnit unit : model.getResponse().getUnits()) {
            for (AdCreative creative : unit.getContent().getCreatives()) {
                // Only the first click URL is kept; a creative without any click URL gets null.
                String clickUrl = creative.getClickUrls().isEmpty() ? null : creative.getClickUrls().get(0);
                // For example, units with three and one creatives give four items, all under this
                // slot's placement id.
                items.add(new AdItem(requestId, slot.getPlacementId(), clickUrl, creative.getExposureUrls()));
            }
        }
        adCallback.nativeAdDidLoad(new JadNativeAd(requestId, items, slot, System.currentTimeMillis()));
    }

    @Override
    protected void deliverError(int code, String message) {
        adCallback.nativeAdDidFail(null, JadErrorBuilder.buildError(code, message));
    }
}
