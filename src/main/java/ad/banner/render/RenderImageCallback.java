package ad.banner.render;

import android.graphics.drawable.Drawable;
import android.webkit.ValueCallback;

/** Tells the listener that the rendered banner's image has loaded. */
class RenderImageCallback implements ValueCallback<Drawable> {
    private final BannerAdView owner;

    RenderImageCallback(BannerAdView owner) {
        this.owner = owner;
    }

    /**
     * The drawable is ignored. The loaded event carries the model that is current when the image
     * arrives.
     */
    @Override
    public void onReceiveValue(Drawable drawable) {
        BannerAdView.dispatchLoaded(owner, BannerAdView.bannerViewOf(owner), BannerAdView.adModelOf(owner));
    }
}
