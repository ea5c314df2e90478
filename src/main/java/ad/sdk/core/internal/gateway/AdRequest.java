package ad.sdk.core.internal.gateway;

import java.util.List;

import ad.sdk.core.internal.model.entity.AdCreative;
import ad.sdk.core.internal.model.entity.AdCreativeImage;
import ad.sdk.core.internal.model.entity.AdModel;

/**
 * An ad answered by the gateway, with the lookups its renderers share.
 */
public class AdRequest {
    /** Macro in tracking and landing URLs that is replaced by the current time in milliseconds. */
    public static final String TIMESTAMP_MACRO = "__TS__";

    protected AdModel adModel;

    public AdRequest(AdModel adModel) {
        this.adModel = adModel;
    }

    public AdModel getData() {
        return adModel;
    }

    public List<AdCreativeImage> getImages(AdCreative creative) {
        return creative == null ? null : creative.getImages();
    }

    /**
     * The first creative of the model's first unit, or null when any step is missing.
     */
    public AdCreative findCreative(AdModel model) {
        if (model == null || model.getResponse() == null || model.getResponse().getUnits().isEmpty()) {
            return null;
        }
        // Only the first unit is looked at; creatives of later units are ignored.
        List<AdCreative> creatives = model.getResponse().getUnits().get(0).getContent().getCreatives();
        return creatives.isEmpty() ? null : creatives.get(0);
    }

    /**
     * Every occurrence gets the same time value: a=__TS__&b=__TS__ carries one number twice. A
     * null URL stays null.
     */
    public String processUrl(String url) {
        return url == null ? null : url.replace(TIMESTAMP_MACRO, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The result has the same length and order as urls, and null entries stay null. Each URL reads
     * the clock separately.
     */
    public String[] processUrls(String[] urls) {
        if (urls == null) {
            return null;
        }
        String[] processed = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            processed[i] = processUrl(urls[i]);
        }
        return processed;
    }
}
