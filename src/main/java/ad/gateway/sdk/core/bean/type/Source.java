package ad.gateway.sdk.core.bean.type;

/** Where an ad comes from. */
public enum Source {
    /**
     * Passed to EventReporter and printed by name in its logs.
     */
    AN
}
