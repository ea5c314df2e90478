package ad.gateway.sdk.core.manager;

import ad.gateway.sdk.core.model.config.SdkSettings;

/** Holds the settings the app gives the SDK. */
public class SdkManager {
    /**
     * volatile, so settings set on one thread are seen by request threads. It is null until set.
     */
    private static volatile SdkSettings sdkSettings;

    public static SdkSettings getSdkSettings() {
        return sdkSettings;
    }

    public static void setSdkSettings(SdkSettings settings) {
        sdkSettings = settings;
    }
}
