/*
 * Reads one image's "url"; a null object or a missing key gives an empty string, never null.
 */
package ad.sdk.core.internal.model.entity;

import org.json.JSONObject;

public class AdCreativeImage {
    private final String url;

    public AdCreativeImage(JSONObject json) {
        url = json == null ? "" : json.optString("url");
    }

    public String getUrl() {
        return url;
    }
}
