/*
 * Fills all three lists through AdResponse's helpers, so a null json or a missing key yields empty
 * lists, never null.
 */
package ad.sdk.core.internal.model.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One creative: its images, the landing (click) URLs and the exposure tracking URLs.
 */
public class AdCreative {
    private final List<String> clickUrls;
    private final List<String> exposureUrls;
    private final List<AdCreativeImage> images = new ArrayList<>();

    public AdCreative(JSONObject json) {
        // Each array element becomes one string, so the URLs keep their array positions and order.
        clickUrls = AdResponse.strings(json, "clickUrls");
        exposureUrls = AdResponse.strings(json, "exposureUrls");
        JSONArray array = AdResponse.array(json, "images");
        for (int i = 0; i < array.length(); i++) {
            // Images keep array order too; a non-object element becomes an image whose URL is the
            // empty string.
            images.add(new AdCreativeImage(array.optJSONObject(i)));
        }
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public List<String> getExposureUrls() {
        return exposureUrls;
    }

    public List<AdCreativeImage> getImages() {
        return images;
    }
}
