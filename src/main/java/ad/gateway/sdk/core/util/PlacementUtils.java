package ad.gateway.sdk.core.util;

public class PlacementUtils {

    /** The position id of a numeric placement id, or -1 for any other. */
    public static int getPositionId(String placementId) {
        // "42" gives 42; "abc", null, and numbers outside the int range give -1.
        try {
            return Integer.parseInt(placementId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
