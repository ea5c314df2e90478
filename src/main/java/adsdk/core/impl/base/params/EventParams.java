/*
 * Carries only the placement id, made through create. toString renders it as "placementId=<id>",
 * which AdEventSender appends to its log line.
 */
package adsdk.core.impl.base.params;

/** The parameters reported with an event. */
public class EventParams {
    private final String placementId;

    private EventParams(String placementId) {
        this.placementId = placementId;
    }

    public static EventParams create(String placementId) {
        return new EventParams(placementId);
    }

    @Override
    public String toString() {
        return "placementId=" + placementId;
    }
}
