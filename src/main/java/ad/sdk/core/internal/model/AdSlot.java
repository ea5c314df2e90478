package ad.sdk.core.internal.model;

/**
 * Where an ad is rendered: its type and its size in dp.
 */
public class AdSlot {
    private final int adType;
    private final float width;
    private final float height;

    /**
     * Width and height are in dp. Convert them with ScreenUtils.dp2px before sizing a view.
     */
    public AdSlot(int adType, float width, float height) {
        this.adType = adType;
        this.width = width;
        this.height = height;
    }

    public int getAdType() {
        return adType;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
