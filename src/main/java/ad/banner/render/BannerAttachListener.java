package ad.banner.render;

import android.view.View;

/** Reports an exposure each time the banner view comes on screen. */
class BannerAttachListener implements View.OnAttachStateChangeListener {
    private final BannerAdView owner;

    BannerAttachListener(BannerAdView owner) {
        this.owner = owner;
    }

    /**
     * Every attach reports again, so a view that is detached and reattached is exposed twice.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        BannerAdView.dispatchExposure(owner, v, BannerAdView.adModelOf(owner));
    }

    /**
     * Detaching reports nothing.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
