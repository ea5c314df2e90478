package com.jd.ad.sdk.core.an;

import com.jd.ad.sdk.model.JadNativeSlot;

import java.util.List;

import adsdk.core.impl.base.model.item.AdItem;

/**
 * A native ad: its id, its items and the slot it was requested for.
 */
public class JadNativeAd {
    private final String id;
    private final List<AdItem> items;
    private final JadNativeSlot slot;
    /**
     * Long rather than long, so null can mean not loaded.
     */
    private final Long loadedAt;

    /**
     * @param loadedAt when the ad was loaded, in milliseconds; null for an ad not loaded
     */
    public JadNativeAd(String id, List<AdItem> items, JadNativeSlot slot, Long loadedAt) {
        this.id = id;
        this.items = items;
        this.slot = slot;
        this.loadedAt = loadedAt;
    }

    /** The ad type, the slot's. */
    public int getAdType() {
        // Requires a slot. A null slot throws here.
        return slot.getAdType();
    }

    /** The ad's items. */
    public List<AdItem> getItems() {
        return items;
    }

    /** The slot the ad was requested for. */
    public JadNativeSlot getSlot() {
        return slot;
    }

    /** When the ad was loaded, or null. */
    public Long jad_vy() {
        return loadedAt;
    }

    /** The ad's id. */
    public String getAdId() {
        return id;
    }
}
