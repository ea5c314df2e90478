package ad.banner.render;

import com.jd.ad.sdk.adapter.banner.view.JadBannerView;

/** Reports an exposure when another page of the banner comes into view. */
class BannerPageChangeListener implements JadBannerView.OnPageChangeListener {
    private final BannerAdView owner;

    BannerPageChangeListener(BannerAdView owner) {
        this.owner = owner;
    }

    /**
     * Each page change reports one exposure of the whole banner view, not of the page.
     */
    @Override
    public void onPageSelected(int position) {
        BannerAdView.dispatchExposure(owner, BannerAdView.bannerViewOf(owner), BannerAdView.adModelOf(owner));
    }
}
