package ad.gateway.sdk.core.bean.type;

/** Ad types of the gateway; the ordinal is the type's number. */
public enum AdType {
    /**
     * The order is the type's number: only append, and never reorder or insert.
     */
    UNKNOWN,
    SPLASH,
    BANNER,
    INTERSTITIAL,
    FEED,
    REWARD
}
