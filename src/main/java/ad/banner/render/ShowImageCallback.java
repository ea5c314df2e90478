package ad.banner.render;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.jd.ad.sdk.R;

/** Shows the image of the ad passed to showAd on the first page and tells the listener. */
class ShowImageCallback implements ValueCallback<Drawable> {
    private final BannerAdView owner;

    ShowImageCallback(BannerAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(Drawable drawable) {
        View bannerView = BannerAdView.bannerViewOf(owner);
        // With no banner view the image is dropped and no loaded event is sent.
        if (bannerView == null) {
            return;
        }
        ImageView imageView = bannerView.findViewById(R.id.jad_image);
        imageView.setImageDrawable(BannerAdView.assignFirstDrawable(owner, drawable));
        // Loaded is reported with the shown ad, not with the model adModelOf returns.
        BannerAdView.dispatchLoaded(owner, bannerView, BannerAdView.shownAdOf(owner));
    }
}
