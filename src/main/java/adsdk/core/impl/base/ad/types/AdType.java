package adsdk.core.impl.base.ad.types;

/** Ad types; the ordinal is the type's number. */
public enum AdType {
    /**
     * Keep this order. fromType maps numbers to ordinals, so 2 is BANNER, and 0, negatives and
     * out-of-range numbers give UNKNOWN.
     */
    UNKNOWN,
    SPLASH,
    BANNER,
    INTERSTITIAL,
    FEED,
    REWARD;

    /** The type with this number, or UNKNOWN. */
    public static AdType fromType(int type) {
        return type > 0 && type < values().length ? values()[type] : UNKNOWN;
    }
}
