/*
 * Wraps a unit's "content" object; when it is absent, an empty object is parsed, giving no
 * creatives.
 */
package ad.sdk.core.internal.model.entity;

import org.json.JSONObject;

public class AdUnit {
    private final AdContent content;

    public AdUnit(JSONObject json) {
        content = new AdContent(AdResponse.object(json, "content"));
    }

    public AdContent getContent() {
        return content;
    }
}
