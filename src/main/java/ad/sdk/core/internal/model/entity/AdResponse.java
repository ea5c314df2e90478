package ad.sdk.core.internal.model.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "response" of a gateway answer: its ad units, none when there is no ad.
 */
public class AdResponse {
    private final List<AdUnit> units = new ArrayList<>();

    /**
     * A null json or a missing units array leaves units empty. This is the no-ad answer.
     */
    public AdResponse(JSONObject json) {
        JSONArray array = array(json, "units");
        for (int i = 0; i < array.length(); i++) {
            units.add(new AdUnit(array.optJSONObject(i)));
        }
    }

    public List<AdUnit> getUnits() {
        return units;
    }

    /** The named object of json, or an empty one when json or the value is missing. */
    static JSONObject object(JSONObject json, String name) {
        JSONObject value = json == null ? null : json.optJSONObject(name);
        return value == null ? new JSONObject() : value;
    }

    /** The named array of json, or an empty one when json or the value is missing. */
    static JSONArray array(JSONObject json, String name) {
        JSONArray value = json == null ? null : json.optJSONArray(name);
        return value == null ? new JSONArray() : value;
    }

    /**
     * The named array's entries as strings, in order. A missing array gives an empty list, never
     * null.
     */
    static List<String> strings(JSONObject json, String name) {
        JSONArray array = array(json, name);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }
}
