package adsdk.core.impl.base.model.item;

import android.text.TextUtils;

import adsdk.core.impl.base.tracking.AdReporter;

/** The tracking URLs to send for an item; none for a null item. */
public class AdItemUtil {

    /** The show URLs. */
    public static String[] getParams(AdItem item) {
        // Requires a non-null show list. An empty list gives an empty array.
        return item == null ? new String[0] : item.getShowUrls().toArray(new String[0]);
    }

    /** The click URL, with the touches the reporter recorded. */
    public static String[] getParams(AdItem item, AdReporter reporter) {
        // A null or empty click URL gives no URL to send.
        if (item == null || TextUtils.isEmpty(item.getClickUrl())) {
            return new String[0];
        }
        String url = item.getClickUrl();
        // Appends with "&" when a query already exists. For example, "a?x=1" becomes
        // "a?x=1&down_x=…", while "a" becomes "a?down_x=…". reporter must not be null.
        return new String[]{url + (url.contains("?") ? "&" : "?") + reporter.getTouchParams()};
    }
}
