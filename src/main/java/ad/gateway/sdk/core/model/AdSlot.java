package ad.gateway.sdk.core.model;

/** The placement an ad is requested for. */
public class AdSlot {
    /**
     * Sent as the request body's placementId.
     */
    private final String placementId;

    public AdSlot(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
