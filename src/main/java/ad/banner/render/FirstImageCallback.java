/*
 * Receives the first page's drawable once it loads and sets on the image view the value that
 * BannerAdView.assignFirstDrawable returns for it, so that method decides what the page displays.
 */
package ad.banner.render;

import android.graphics.drawable.Drawable;
import android.webkit.ValueCallback;
import android.widget.ImageView;

/** Keeps the first page's image for later binds and shows it. */
class FirstImageCallback implements ValueCallback<Drawable> {
    private final BannerAdView owner;
    private final ImageView imageView;

    FirstImageCallback(BannerAdView owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onReceiveValue(Drawable drawable) {
        imageView.setImageDrawable(BannerAdView.assignFirstDrawable(owner, drawable));
    }
}
