package ad.sdk.core.internal.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad as the gateway answers it: {"response": {"units": [{"content":
 * {"creatives": [{"clickUrls": [..], "exposureUrls": [..], "images": [{"url"}]}]}}]}}.
 */
public class AdModel {
    private final AdResponse response;

    /**
     * A missing response object becomes a response with no units, so getResponse is never null.
     */
    public AdModel(JSONObject json) {
        response = new AdResponse(AdResponse.object(json, "response"));
    }

    /**
     * Malformed text throws. A valid object without the expected keys gives an ad with no units.
     */
    public static AdModel parse(String json) throws JSONException {
        return new AdModel(new JSONObject(json));
    }

    public AdResponse getResponse() {
        return response;
    }
}
