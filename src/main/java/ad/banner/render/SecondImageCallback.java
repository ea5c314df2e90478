/*
 * Receives the second page's drawable once it loads and sets on the image view the value that
 * BannerAdView.assignSecondDrawable returns for it, so that method decides what the page displays.
 */
package ad.banner.render;

import android.graphics.drawable.Drawable;
import android.webkit.ValueCallback;
import android.widget.ImageView;

/** Keeps the second page's image for later binds and shows it. */
class SecondImageCallback implements ValueCallback<Drawable> {
    private final BannerAdView owner;
    private final ImageView imageView;

    SecondImageCallback(BannerAdView owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onReceiveValue(Drawable drawable) {
        imageView.setImageDrawable(BannerAdView.assignSecondDrawable(owner, drawable));
    }
}
