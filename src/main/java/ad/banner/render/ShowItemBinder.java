/*
 * Binds each page that JadBannerView passes to onBindItem through BannerAdView.bindItemView, using
 * the activity and runtime slot fixed at construction.
 */
package ad.banner.render;

import android.app.Activity;
import android.view.View;

import com.jd.ad.sdk.adapter.banner.view.JadBannerView;

import ad.sdk.core.internal.model.AdSlot;

/** Binds the banner's pages to the ad passed to showAd. */
class ShowItemBinder implements JadBannerView.ItemAdapter {
    private final BannerAdView owner;
    private final Activity activity;
    private final AdSlot runtimeSlot;

    ShowItemBinder(BannerAdView owner, Activity activity, AdSlot runtimeSlot) {
        this.owner = owner;
        this.activity = activity;
        this.runtimeSlot = runtimeSlot;
    }

    @Override
    public void onBindItem(View page, int position) {
        // The shown ad is read from the owner on every bind rather than stored, so pages bound
        // later use whatever showAd last set.
        BannerAdView.bindItemView(owner, activity, position, runtimeSlot, BannerAdView.shownAdOf(owner), page);
    }
}
