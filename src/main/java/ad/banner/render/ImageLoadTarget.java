/*
 * Adapts an ImageLoader result to the banner: a loaded drawable goes to the callback unchanged,
 * while a failure goes to BannerAdView.dispatchError instead.
 */
package ad.banner.render;

import android.graphics.drawable.Drawable;
import android.webkit.ValueCallback;

import ad.sdk.core.internal.image.ImageLoader;
import ad.sdk.core.internal.model.entity.AdModel;

/** Hands a loaded banner image to its callback, or reports that it failed to load (20077). */
class ImageLoadTarget implements ImageLoader.Target {
    private final BannerAdView owner;
    private final ValueCallback<Drawable> callback;
    private final AdModel model;

    ImageLoadTarget(BannerAdView owner, ValueCallback<Drawable> callback, AdModel model) {
        this.owner = owner;
        this.callback = callback;
        this.model = model;
    }

    @Override
    public void onLoaded(Drawable drawable) {
        callback.onReceiveValue(drawable);
    }

    @Override
    public void onFailed(String message) {
        // The callback does not run on failure; the error is reported against the current banner
        // view, with this target's model and the loader's message.
        BannerAdView.dispatchError(owner, BannerAdView.bannerViewOf(owner), model, 20077, message);
    }
}
