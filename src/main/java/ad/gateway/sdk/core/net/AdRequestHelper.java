/*
 * Builds what a gateway request needs. The URL comes from the app's SdkSettings, and each body is
 * a UTF-8 JSON object with appId, requestId, placementId and the activity's package name; native
 * requests also add the slot's ad type, width and height.
 */
package ad.gateway.sdk.core.net;

import android.app.Activity;

import com.jd.ad.sdk.model.JadNativeSlot;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import ad.gateway.sdk.core.manager.SdkManager;
import ad.gateway.sdk.core.manager.storage.ConfigStore;
import ad.gateway.sdk.core.model.AdSlot;
import ad.gateway.sdk.core.model.config.SdkSettings;

/** The gateway URL and the JSON bodies of ad requests. */
public class AdRequestHelper {

    /** The gateway URL the app set, or "" when none is set. */
    public static String getRequestUrl(String placementId) {
        SdkSettings settings = SdkManager.getSdkSettings();
        // Returns an empty string both when no settings were given and when the settings hold no
        // URL.
        return settings == null || settings.getGatewayUrl() == null ? "" : settings.getGatewayUrl();
    }

    public static byte[] buildRequestBody(Activity activity, AdSlot slot, String requestId) throws JSONException {
        return toBytes(body(activity, slot.getPlacementId(), requestId));
    }

    public static byte[] buildNativeRequestBody(Activity activity, JadNativeSlot slot, String requestId) throws JSONException {
        return toBytes(body(activity, slot.getPlacementId(), requestId)
                .put("adType", slot.getAdType())
                .put("width", slot.getWidth())
                .put("height", slot.getHeight()));
    }

    private static JSONObject body(Activity activity, String placementId, String requestId) throws JSONException {
        // appId comes from ConfigStore's "AppId" entry and is null when that entry is unset or is
        // not a String.
        return new JSONObject()
                .put("appId", ConfigStore.INSTANCE.get("AppId", String.class))
                .put("requestId", requestId)
                .put("placementId", placementId)
                .put("packageName", activity.getPackageName());
    }

    private static byte[] toBytes(JSONObject json) {
        // The UTF-8 encoding here matches the charset named in the JSON content type that
        // RequestConfigFactory sets.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
