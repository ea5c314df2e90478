/*
 * Holds one item's identifiers and tracking URLs as given. The show URL list is stored by
 * reference, not copied. AdItemUtil turns that list into the array sent on show, and appends touch
 * parameters to the click URL.
 */
package adsdk.core.impl.base.model.item;

import java.util.List;

/** One item of a native ad, with its click URL and show tracking URLs. */
public class AdItem {
    private final String requestId;
    private final String placementId;
    private final String clickUrl;
    private final List<String> showUrls;

    public AdItem(String requestId, String placementId, String clickUrl, List<String> showUrls) {
        this.requestId = requestId;
        this.placementId = placementId;
        this.clickUrl = clickUrl;
        this.showUrls = showUrls;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getShowUrls() {
        return showUrls;
    }
}
