package com.jd.ad.sdk.model;

/**
 * Where a native ad is requested for: placement, type, size in dp, deep-link support and the
 * seconds before it may be skipped.
 */
public class JadNativeSlot {
    private final String placementId;
    private final int adType;
    private final float width;
    private final float height;
    private final boolean supportDeepLink;
    private final int skipTime;

    /**
     * skipTime is in seconds. SkipHelper starts no countdown for 0 or less.
     */
    public JadNativeSlot(String placementId, int adType, float width, float height,
                         boolean supportDeepLink, int skipTime) {
        this.placementId = placementId;
        this.adType = adType;
        this.width = width;
        this.height = height;
        this.supportDeepLink = supportDeepLink;
        this.skipTime = skipTime;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAdType() {
        return adType;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isSupportDeepLink() {
        return supportDeepLink;
    }

    public int getSkipTime() {
        return skipTime;
    }
}
