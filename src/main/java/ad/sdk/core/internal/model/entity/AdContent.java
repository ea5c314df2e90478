/*
 * Builds a content's creatives from its "creatives" array, in array order; a missing array leaves
 * the list empty.
 */
package ad.sdk.core.internal.model.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdContent {
    private final List<AdCreative> creatives = new ArrayList<>();

    public AdContent(JSONObject json) {
        JSONArray array = AdResponse.array(json, "creatives");
        for (int i = 0; i < array.length(); i++) {
            // A non-object element gives null here, which AdCreative turns into a creative with
            // empty lists.
            creatives.add(new AdCreative(array.optJSONObject(i)));
        }
    }

    public List<AdCreative> getCreatives() {
        return creatives;
    }
}
