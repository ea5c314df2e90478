package ad.gateway.sdk.core.bean;

import ad.gateway.sdk.core.bean.type.AdType;

public class AdTypeConverter {

    /** The ad type with this number, or UNKNOWN. */
    public static AdType toAdType(int type) {
        // 2 gives BANNER; 0, 6 and negatives give UNKNOWN.
        return type > 0 && type < AdType.values().length ? AdType.values()[type] : AdType.UNKNOWN;
    }
}
