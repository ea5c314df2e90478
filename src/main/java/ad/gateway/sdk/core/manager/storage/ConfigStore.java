package ad.gateway.sdk.core.manager.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's one key-value store of settings, such as the app's "AppId".
 */
public enum ConfigStore {
    INSTANCE;

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /** The value of key, or null when it is not set or not of that type. */
    public <T> T get(String key, Class<T> type) {
        // A value stored under another type reads as null rather than throwing.
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Sets key to value; a null value removes it. */
    public void put(String key, Object value) {
        // ConcurrentHashMap rejects null values, so a null value removes the key instead.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
