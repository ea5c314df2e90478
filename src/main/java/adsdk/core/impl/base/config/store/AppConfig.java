package adsdk.core.impl.base.config.store;

import ad.gateway.sdk.core.manager.storage.ConfigStore;

/** The app's settings: the SDK's one store. */
public class AppConfig {
    /**
     * Every reader shares this one ConfigStore instance.
     */
    public static final ConfigStore config = ConfigStore.INSTANCE;
}
