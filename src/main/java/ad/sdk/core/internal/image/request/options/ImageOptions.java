package ad.sdk.core.internal.image.request.options;

/**
 * How an image is decoded: its largest width and height in pixels, 0 for no limit.
 */
public class ImageOptions {
    /**
     * Both limits are 0, so neither side is capped.
     */
    public static final ImageOptions DEFAULT = new ImageOptions(0, 0);

    public final int maxWidth;
    public final int maxHeight;

    private ImageOptions(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
