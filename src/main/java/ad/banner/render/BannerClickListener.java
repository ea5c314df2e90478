/*
 * Handles a click on a banner page: it reports the click through BannerAdView, then opens the
 * model's first click URL, after BannerAdView.processUrlOf, as an ACTION_VIEW intent started from
 * the activity it was built with.
 */
package ad.banner.render;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ad.sdk.core.internal.model.AdSlot;
import ad.sdk.core.internal.model.entity.AdModel;

/** A page's click: tells the listener and opens the creative's landing page. */
class BannerClickListener implements View.OnClickListener {
    private final BannerAdView owner;
    private final AdModel model;
    private final Activity activity;
    private final View view;

    BannerClickListener(BannerAdView owner, AdModel model, AdSlot runtimeSlot, Activity activity, View view) {
        this.owner = owner;
        this.model = model;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The click is reported before the URL check, so the listener hears every click even when
        // no landing page opens.
        BannerAdView.dispatchClick(owner, view, model);
        String[] clickUrls = owner.getClickUrls(model);
        if (clickUrls == null || clickUrls.length == 0) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(BannerAdView.processUrlOf(owner, clickUrls[0]))));
    }
}
